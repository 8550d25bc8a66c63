package com.tordara.ocr.data.bean;

/**
 * Answer of /api/checkphone: error 1002 means the phone has no account yet.
 */
public class CheckPhoneBean {
    private int error;
    private String msg;

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }
}
