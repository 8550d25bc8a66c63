/*
 * Holds MIME type patterns as constants; SOURCE retention keeps uses of this annotation out of
 * compiled class files.
 */
package com.tordara.ocr.ui.utils.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 功能描述：Android 调用其他应用分享文本
 */
@Retention(RetentionPolicy.SOURCE)public @interface ShareContentType
{
    String FILE  = "*/*";
     String TEXT  = "text/plain";
    String AUDIO = "audio/*";
    String VIDEO = "video/*";
    String IMAGE = "image/*";
}
