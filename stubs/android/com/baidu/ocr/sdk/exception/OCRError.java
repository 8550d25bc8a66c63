// Stand-in for the Baidu OCR SDK (its API as this app calls it), written for this project.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
