/*
 * Resolves the storage root the app writes under and the folders built on top of it. The chosen
 * root is stored under key "sdPath" in the "sdConfig" preferences through CachePut and read back
 * through CacheGet. When the chosen or saved value is empty, GetSdcardPath.getSDCardPath()
 * supplies the root, both when saving and when reading. The path helpers only append ROOTDIR and a
 * subfolder and create nothing, while getSDPathForLog ignores the saved root and creates its own
 * folder.
 */
package com.tordara.ocr.ui.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

public class SDCardConfig {

    public static final String ROOTDIR = "cn.net.communal.cpzshandset";
    private static final String CACHE_ROOT_PATH = "CpzsCommonHandset";

    private static final String CACHE_SDCONFIG = "sdConfig";
    /**
     * 获得所有的sd卡列表,返回Map集合
     */
    public static Map<String, String> getSDList() {
        return GetSdcardPath.getExternalStorageDirectory();
    }

    /**
     * 保存当前选中的sd卡路径,如果是空,则默认获取根目录路径
     */
    public static void saveSDPath(Context context, String sdPath) {

        // Both null and an empty string fall back, so the saved value is never empty unless the
        // fallback itself is empty.
        String s = TextUtils.isEmpty(sdPath) ? GetSdcardPath.getSDCardPath() : sdPath;
        CachePut cacheP = new CachePut();
        cacheP.putCacheStringG(context,CACHE_SDCONFIG,"sdPath",s);
    }

    /**
     * 获得保存在本地的sd卡路径
     */
    public static String getSDcardPath(Context context) {
        CacheGet cacheG = new CacheGet();
        String path = cacheG.getCacheStringG(context,CACHE_SDCONFIG,"sdPath");

        // CacheGet returns an empty string for an absent key, which brings this fallback into play
        // on first use.
        if (TextUtils.isEmpty(path)) {
            path = GetSdcardPath.getSDCardPath();
        }
        return path;
    }

    /**
     * 获得日志文件的目录路径,用于保存日志文件
     */
    public static String getSDPathForLog() {
        // The log folder goes on external storage only when its state is MEDIA_MOUNTED; otherwise
        // it goes under the fixed app data folder.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String sdDir ;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory() + "/" + CACHE_ROOT_PATH + "/"
                    + "cashLog/";
        } else {
            sdDir = "/data/data/" + ROOTDIR + "/cashLog/";
        }
        File file = new File(sdDir);
        // mkdirs also creates any missing parent folders; its result is not checked, so the
        // returned path may not exist.
        if (!file.exists()){
            file.mkdirs();
        }
        return sdDir;
    }

    public static String getStartSavePath(Context context) {
        // With a saved root of "/sd" this gives "/sd/cn.net.communal.cpzshandset/flush".
        return getSDcardPath(context) + "/" + ROOTDIR + "/flush";
    }

    public static String getCachePath(Context context) {
        return getSDcardPath(context) + "/" + ROOTDIR + "/cache";
    }


    public static String getBasePath(Context context) {
        return getSDcardPath(context) + "/" + ROOTDIR ;
    }

    public static String getFileCachePath(Context context) {
        return getSDcardPath(context) + "/" + ROOTDIR + "/files";
    }

    public static String getImageCachePath(Context context) {
        // Nested under the folder from getCachePath, e.g.
        // "/sd/cn.net.communal.cpzshandset/cache/image".
        return getSDcardPath(context) + "/" + ROOTDIR + "/cache/image";
    }

}
