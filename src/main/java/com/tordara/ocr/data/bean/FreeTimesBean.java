package com.tordara.ocr.data.bean;

/**
 * Answer of api/freetimes: only the code and the message are read.
 */
public class FreeTimesBean {
    private int error;
    private String msg;

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }
}
