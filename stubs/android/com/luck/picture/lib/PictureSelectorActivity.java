// Stand-in for the PictureSelector library (its API as this app calls it), written for this project.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's images (newest first) with a check box each. "确定" returns the checked
 * paths, "取消" returns RESULT_CANCELED. At most EXTRA_MAX images can be checked.
 */
public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MAX = "maxSelectNum";
    static final String EXTRA_MODE = "selectionMode";
    static final String EXTRA_RESULT = "selectPaths";

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;
    private TextView title;
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(EXTRA_MAX, 9);
        boolean single = getIntent().getIntExtra(EXTRA_MODE, PictureConfig.MULTIPLE) == PictureConfig.SINGLE;

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths) names.add(new File(path).getName());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        title = new TextView(this);
        title.setGravity(android.view.Gravity.CENTER);
        Button sure = new Button(this);
        sure.setText("确定");
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        bar.addView(sure);
        root.addView(bar);

        list = new ListView(this);
        list.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateTitle();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                    Toast.makeText(PictureSelectorActivity.this, "你最多可以选择" + max + "张图片", Toast.LENGTH_SHORT).show();
                }
                updateTitle();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<>();
                for (int i = 0; i < paths.size(); i++) {
                    if (list.isItemChecked(i)) chosen.add(paths.get(i));
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, chosen));
                finish();
            }
        });
    }

    private void updateTitle() {
        title.setText("已选" + list.getCheckedItemCount() + (max == Integer.MAX_VALUE ? "" : "/" + max));
    }
}
