/*
 * Holds one decoded account answer. Gson fills the private fields by reflection, matching each
 * field name to a JSON key, so renaming a field silently loses that value, and keys missing from
 * the reply leave 0 or null. The account itself sits in the nested DataBean reached through
 * getData.
 */
package com.tordara.ocr.data.bean;

/**
 * Answer of /api/user, /api/login and /api/logout: the caller's account in data.
 */
public class LoginBean {
    private int error;
    private String msg;
    private DataBean data;

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * getData returns null when the reply has no data object, so check for null before reading the
     * account.
     */
    public static class DataBean {
        /**
         * Counts such as free_times are ints, while word_count and save_time are kept as strings
         * in the form the server sends them.
         */
        private int free_times;
        private String id;
        private String vip_expired_date;
        private String uniqid;
        private String phone;
        private int vip_type;
        private int precision;
        private int export_high;
        private int status;
        private String cookiekey;
        private String save_time;
        private String word_count;

        public int getFree_times() {
            return free_times;
        }

        public String getId() {
            return id;
        }

        public String getVip_expired_date() {
            return vip_expired_date;
        }

        public String getUniqid() {
            return uniqid;
        }

        public String getPhone() {
            return phone;
        }

        public int getVip_type() {
            return vip_type;
        }

        public int getPrecision() {
            return precision;
        }

        public int getExport_high() {
            return export_high;
        }

        public int getStatus() {
            return status;
        }

        public String getCookiekey() {
            return cookiekey;
        }

        public String getSave_time() {
            return save_time;
        }

        public String getWord_count() {
            return word_count;
        }
    }
}
