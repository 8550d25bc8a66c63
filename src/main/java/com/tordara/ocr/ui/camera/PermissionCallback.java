/*
 * Interface declaring one method that takes no arguments and returns a boolean.
 */
package com.tordara.ocr.ui.camera;

public interface PermissionCallback {
    boolean onRequestPermission();
}
