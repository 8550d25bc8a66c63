// Stand-in for the XPopup library (its API as this app calls it), written for this project.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

/**
 * Shows getImplLayoutId() at the bottom of the screen.
 */
public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
        gravity = Gravity.BOTTOM;
    }
}
