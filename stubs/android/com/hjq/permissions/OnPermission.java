// Stand-in for the XXPermissions library (its API as this app calls it), written for this project.
package com.hjq.permissions;

import java.util.List;

/**
 * Exactly one method is called per request: hasPermission when at least one permission is
 * granted (isAll when all are), otherwise noPermission.
 */
public interface OnPermission {
    void hasPermission(List<String> granted, boolean isAll);

    /** quick: at least one was denied for good (the system no longer asks). */
    void noPermission(List<String> denied, boolean quick);
}
