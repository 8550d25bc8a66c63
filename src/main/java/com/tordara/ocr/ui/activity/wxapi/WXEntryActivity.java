/*
 * An empty Activity subclass that adds no fields and overrides no lifecycle methods.
 */
package com.tordara.ocr.ui.activity.wxapi;

import android.app.Activity;

public class WXEntryActivity  extends Activity {
}
