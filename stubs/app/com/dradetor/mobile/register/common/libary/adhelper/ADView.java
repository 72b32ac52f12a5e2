// Stand-in for the ad service's banner view: there is no ad service in this build, so the view
// shows nothing and stays GONE; its timer calls only track whether it is stopped.
package com.dradetor.mobile.register.common.libary.adhelper;

import android.content.Context;
import android.view.View;

public class ADView extends View {

    private boolean stop;

    public ADView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public boolean isStop() {
        return stop;
    }

    public void restartAD() {
        stop = false;
    }

    public void stopTimer() {
        stop = true;
    }
}
