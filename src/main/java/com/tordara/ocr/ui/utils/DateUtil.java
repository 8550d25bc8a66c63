package com.tordara.ocr.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Now as "yyyyMMddHHmmss", used in export file names.
     */
    public static String getDate() {
        return getDateTimeFormat(System.currentTimeMillis());
    }

    /**
     * The given time as "yyyyMMddHHmmss", safe inside a file name.
     */
    public static String getDateTimeFormat(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Now as "yyyy-MM-dd HH:mm", the time shown on a saved record.
     */
    public static String getThisYearDatetime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
