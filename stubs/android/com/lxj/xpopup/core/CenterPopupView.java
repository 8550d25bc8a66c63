// Stand-in for the XPopup library (its API as this app calls it), written for this project.
package com.lxj.xpopup.core;

import android.content.Context;

/**
 * Shows getImplLayoutId() in the middle of the screen.
 */
public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }
}
