package com.tordara.ocr.data.bean.event;

/**
 * A plain message posted on EventBus; the share screens react to "发送成功".
 */
public class MessageEvent {
    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
