package com.tordara.ocr.data.bean;

/**
 * Answer of /api/towords: data.file_name is the download URL of the made document.
 */
public class WordBean {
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

    public static class DataBean {
        private String file_name;

        public String getFile_name() {
            return file_name;
        }
    }
}
