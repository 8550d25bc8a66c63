/*
 * Holds download progress and total as two public mutable ints, with no range checks.
 */
package com.tordara.ocr.data.network.http;

public class DownloadProgressEvent {

    public int progress;
    public int total;
}
