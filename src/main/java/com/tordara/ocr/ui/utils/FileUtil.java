package com.tordara.ocr.ui.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.UUID;

public class FileUtil {

    /**
     * A new, not yet existing JPEG file in the app's files folder, for a shot or a cropped page.
     */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic_" + System.currentTimeMillis() + "_"
                + UUID.randomUUID().toString().substring(0, 8) + ".jpg");
    }

    /**
     * Writes content as UTF-8 to filePath + fileName, creating the folder and replacing an
     * existing file. A failure is only logged.
     */
    public static void writeTxtToFile(String content, String filePath, String fileName) {
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(filePath + fileName)), "UTF-8");
            writer.write(content == null ? "" : content);
        } catch (IOException e) {
            LogUtil.e("FileUtil", "writeTxtToFile: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
