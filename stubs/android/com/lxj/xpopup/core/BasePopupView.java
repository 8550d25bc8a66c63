// Stand-in for the XPopup library (its API as this app calls it), written for this project.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.animator.PopupAnimator;

/**
 * A popup is this full-size dimmed view laid over the activity content, holding the popup's
 * layout. The layout is inflated and onCreate runs on the first show, before show returns.
 */
public class BasePopupView extends FrameLayout {
    /** Set by XPopup.Builder. */
    public boolean dismissOnTouchOutside = true, dismissOnBackPressed = true;
    /** Remembered only: the popup shows centred or at the bottom, never next to it. */
    public View atView;
    int gravity = Gravity.CENTER;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setFocusableInTouchMode(true);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                if (event.getAction() == KeyEvent.ACTION_UP && dismissOnBackPressed) dismiss();
                return true;
            }
        });
    }

    /** Outer layout; 0 means getImplLayoutId is used. */
    protected int getPopupLayoutId() {
        return 0;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** 0: no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    /** Popups here appear without animation. */
    protected PopupAnimator getPopupAnimator() {
        return null;
    }

    protected void onCreate() {
    }

    public BasePopupView show() {
        if (getParent() != null) return this;
        if (!created) {
            int id = getPopupLayoutId() != 0 ? getPopupLayoutId() : getImplLayoutId();
            if (id != 0) addView(LayoutInflater.from(getContext()).inflate(id, this, false));
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Touches inside the popup must not reach the dim background.
                child.setClickable(true);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.gravity == LayoutParams.UNSPECIFIED_GRAVITY) lp.gravity = gravity;
            }
        }
        ViewGroup root = findActivity(getContext()).findViewById(android.R.id.content);
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        if (!created) {
            created = true;
            onCreate();
        }
        return this;
    }

    public void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouchOutside) dismiss();
        return true;
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) throw new IllegalStateException("popup needs an Activity context");
        return (Activity) context;
    }
}
