// Stand-in for the ad service's data helper: there is no ad service in this build, so it never
// becomes ready and has no ads to hand out (the service then answers 99012, "no ad").
package com.dradetor.mobile.register.common.libary.adhelper;

import android.content.Context;
import android.os.Parcelable;

import java.util.ArrayList;

public class ADHelper {

    public ADHelper(Context context, String name) {
    }

    public void startToGetAD() {
    }

    public boolean isReady() {
        return false;
    }

    public ArrayList<Parcelable> getAllADItems() {
        return new ArrayList<>();
    }

    public int getFirstShowIndex() {
        return 0;
    }

    public int getNormalShowTime() {
        return 0;
    }

    public ArrayList<Integer> getPercentArray() {
        return new ArrayList<>();
    }
}
