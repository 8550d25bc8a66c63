/*
 * Holds a decoded payment answer. Gson maps each JSON key to the field of the same name. data
 * points to a DataBean, and its raw field holds a RawBean with the fields of a WeChat pay request.
 */
package com.tordara.ocr.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /api/pay: the Alipay order string in data.orderinfo, the WeChat pay request in
 * data.raw.
 */
public class PayBean {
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
     * data is null when the reply carries no data object, and orderinfo or raw are null when their
     * keys are absent.
     */
    public static class DataBean {
        private String orderinfo;
        private RawBean raw;

        public String getOrderinfo() {
            return orderinfo;
        }

        public RawBean getRaw() {
            return raw;
        }
    }

    public static class RawBean {
        private String appid;
        private String noncestr;
        /**
         * "package" is a Java keyword, so the JSON field is mapped by name.
         */
        @SerializedName("package")
        private String packageX;
        private String prepayid;
        /**
         * timestamp is an int, so a value beyond the int range makes Gson fail the whole answer.
         */
        private int timestamp;
        private String sign;
        private String partnerid;

        public String getAppid() {
            return appid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }

        public String getPartnerid() {
            return partnerid;
        }
    }
}
