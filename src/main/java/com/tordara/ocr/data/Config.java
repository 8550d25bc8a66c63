/*
 * App-wide constants: two compile-time boolean flags, a private static counter, string keys and a
 * request code. Most string constants equal their own field name; SpName and APP_ID do not.
 */
package com.tordara.ocr.data;

public class Config {
    /**
     * These two flags are static final literals, so the compiler inlines them and any branch on
     * them is fixed at build time.
     */
    public static final boolean isDebug = true;
    public static final boolean isVip = false;
    /**
     * Mutable static state shared by the whole process, starting at zero.
     */
    private static int freeCount = 0;

    public static final String SpName = "isSingleTakePhoto";
    public static final String export_high = "export_high";
    public static final String precision = "precision";
    public static final String freeTimes = "freeTimes";
    public static final String vip_type = "vip_type";
    public static final String vip_expired_date = "vip_expired_date";

    public static final String platform = "platform";
    public static final String uniqid = "uniqid";
    public static final String token = "token";
    public static final String status = "status";
    public static final String phone = "phone";


    public static final String isSingle = "isSingle";
    public static final String IsFirstStart = "IsFirstStart";

    public static final String IsFirst = "IsFirst";
    public static final String CookieKey = "CookieKey";
    public static final String userId = "userId";

    public static final int RETAKEPHOTO = 2001;
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

}
