// Stand-in for the XPopup library (its API as this app calls it), written for this project.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
