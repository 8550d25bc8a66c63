// Stand-in for the Baidu Mobile Statistics SDK (its API as this app calls it), written for this project.
package com.baidu.mobstat;

import android.content.Context;

/**
 * Statistics are not collected: these calls record nothing.
 */
public class StatService {

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void start(Context context) {
    }
}
