/*
 * Static helpers that build and show AlertDialog and ProgressDialog windows in the Holo light
 * theme, with Chinese default titles and button labels. The confirm dialogs report the chosen
 * button through iCallBack. The message dialogs have a single button that does nothing but close.
 * showSetNetDialog opens system settings. The progress helper replaces any dialog that is still
 * showing, and the caller must keep the one it returns so that it can later pass it to
 * dismissProgressDialog.
 */
package com.tordara.ocr.ui.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class DialogUtils {

    /**
     * Receives true from the positive button and false from the negative button.
     */
    public interface iCallBack{
        void isRight(boolean yesOrNo);
    }

    public static void showCallBackDialog(Context mContext, String title,String msg,iCallBack back){
        BaseCallBackDialog(mContext,title,msg,back);
    }
    public static void showUploadOverDialog(Context mContext,iCallBack back){
        showUploadOverDialog(mContext,"",back);
    }
    public static void showUploadOverDialog(Context mContext,String msg,iCallBack back){
         // The extra text goes on a new line only when it holds more than whitespace. For example,
         // "a.txt" gives the fixed text, a newline, then "a.txt"; null or "  " gives the fixed
         // text alone.
         BaseCallBackDialog(mContext,"提示","数据已经传输完成"+(msg==null ||msg.trim().isEmpty()?"":"\n"+msg),back);
    }


    private static void BaseCallBackDialog(Context mContext, String title,String msg,iCallBack back){
        // A null title is replaced by the default title, but an empty string is kept and shown as
        // is.
        String s = title==null?"提示":title;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(s).setMessage(msg);
        // Back and outside taps cannot close the dialog, so it closes only through one of the two
        // buttons and the callback always gets an answer.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // back is dereferenced only at click time, so a null callback fails only when a
                // button is pressed.
                back.isRight(true);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                back.isRight(false);
            }
        });
        builder.create().show();
    }

    public static void ShowMsgDialog(Context mContext, String msg) {
        BaseShowMsgDialog(mContext, null, null, msg);
    }
    /**
     * Returns the shown dialog so the caller can dismiss it from code.
     */
    public static AlertDialog ShowMsgRetAlertDialog(Context mContext, String msg) {
        return BaseShowMsgDialog(mContext, null, null, msg);
    }

    private static AlertDialog BaseShowMsgDialog(Context mContext, String title, String positive, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title==null?"提示":title).setMessage(msg);
        // The empty listener still closes the dialog, because AlertDialog buttons dismiss by
        // default.
        builder.setPositiveButton(positive==null?"确认":positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }

    // 网络设置窗口,进入系统网络设置界面
    public static void showSetNetDialog(final Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("网络状态").setMessage("当前网络不可用，是否设置网络！");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent("/");
                // API levels above 10 open the generic settings action; older ones target the
                // Settings activity directly by component name.
                if(Build.VERSION.SDK_INT > 10 ) {
                    intent = new Intent(Settings.ACTION_SETTINGS);      //android 3以上
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings","com.android.settings.Settings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                // mContext must be able to start activities; a non-Activity context would need
                // FLAG_ACTIVITY_NEW_TASK.
                mContext.startActivity(intent);
            }
        });
        // A null listener leaves the default behaviour, so the button only closes the dialog.
        builder.setNegativeButton("取消",null);
        builder.create().show();
    }

    public static ProgressDialog showProgressHorizontalDialog(ProgressDialog dialog, String title,  String msg,Context context, int max) {
        // The old dialog is closed before its reference is replaced, so two progress windows never
        // stay on screen at once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new ProgressDialog(context, 5);
        dialog.setCanceledOnTouchOutside(false);
        // Neither outside taps nor the back key can close it; only dismissProgressDialog or the
        // caller can.
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress values passed later to setProgress are measured against this maximum.
        dialog.setMax(max);// 最大量
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.show();
        return dialog;
    }

    public static void dismissProgressDialog(ProgressDialog mProgressDialog){
        // Safe to call with null or with a dialog that is already closed; both cases do nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
