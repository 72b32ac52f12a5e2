/*
 * Logs every activity lifecycle event and keeps Databall's current activity reference up to date.
 * Created, started and resumed activities are stored there, and pausing clears it to null, so
 * Databall.getActivity() is null while no activity is resumed. ApplicationShare registers this
 * listener by its fully qualified name in onCreate.
 */
package com.dradetor.hospital.register.CSHSD.Library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class AppLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts activities that are started but not yet stopped; during a switch from A to B, B
     * starts (2) before A stops (1).
     */
    private int appCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(getClass().getSimpleName(), "onActivityCreated" + activity.getClass().getSimpleName());
        Databall.Share().setActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        appCount++;
        Log.d(getClass().getSimpleName(), "onActivityStarted" + activity.getClass().getSimpleName());
        Databall.Share().setActivity(activity);

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(getClass().getSimpleName(), "onActivityResumed" + activity.getClass().getSimpleName());
        Databall.Share().setActivity(activity);

    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(getClass().getSimpleName(), "onActivityPaused" + activity.getClass().getSimpleName());
        // Pausing clears the reference; the next activity's create, start or resume callback sets
        // it again.
        Databall.Share().setActivity(null);


    }

    @Override
    public void onActivityStopped(Activity activity) {
        appCount--;
        Log.d(getClass().getSimpleName(), "onActivityStopped" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(getClass().getSimpleName(), "onActivitySaveInstanceState" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(getClass().getSimpleName(), "onActivityDestroyed" + activity.getClass().getSimpleName());
    }

}
