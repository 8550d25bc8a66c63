/*
 * Carries a payment message, set at construction or later, and an error text that stays null until
 * setErrInfo is called.
 */
package com.tordara.ocr.data.bean.event;

public class PayEvent {
    private String message;
    private String errInfo;

    public PayEvent(String message) {
        this.message = message;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
