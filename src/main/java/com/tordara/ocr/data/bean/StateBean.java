package com.tordara.ocr.data.bean;

/**
 * Answer of api/sendvcode: data is the server's text for the sent code.
 */
public class StateBean {
    private int error;
    private String msg;
    private String data;

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
