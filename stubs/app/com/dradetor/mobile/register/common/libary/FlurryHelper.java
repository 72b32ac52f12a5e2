// Stand-in for the Flurry analytics helper: the Flurry SDK is not available to this build, so
// starting and stopping a logging session records nothing.
package com.dradetor.mobile.register.common.libary;

import android.content.Context;

public class FlurryHelper {

    private FlurryHelper() {
    }

    public static void startLoging(Context context, String name) {
    }

    public static void stopLoging(Context context) {
    }
}
