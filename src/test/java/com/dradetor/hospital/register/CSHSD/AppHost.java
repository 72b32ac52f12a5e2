package com.dradetor.hospital.register.CSHSD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of Android under Robolectric, and no more: it launches the manifest's launcher,
 * starts the activities the app starts (finished ones are destroyed, covered ones paused and stopped; a
 * screen started for a result hands its result to the screen that asked for it when that one comes back),
 * creates the services the app starts (Robolectric only records startService) and reports them running
 * to ActivityManager, and lets the main looper and the clock run.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** Screens started for a result, each with the screen that asked and its request code. */
    private final Map<Activity, ResultRequest> resultRequests = new HashMap<>();
    /** Results of finished screens, waiting for the screen that asked to come back. */
    private final List<ResultRequest> results = new ArrayList<>();

    private static class ResultRequest {
        final Activity caller;
        final int requestCode;
        int resultCode;
        Intent data;

        ResultRequest(Activity caller, int requestCode) {
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** Starts the launcher activity that the manifest declares, then runs the host for a while. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        return run(3000);
    }

    /** Runs the host for about this many milliseconds of real and looper time; returns the screen shown. */
    public Activity run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            serveStartedComponents();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return current();
    }

    /** Runs the host until the screen shown is of this class, at most timeout milliseconds. */
    public <T extends Activity> T waitFor(Class<T> screen, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            Activity shown = run(100);
            if (screen.isInstance(shown)) {
                return screen.cast(shown);
            }
        }
        throw new AssertionError("expected " + screen.getSimpleName() + " but " + describe(current()) + " shows");
    }

    /** The screen shown: the top one, until the host has closed it (a screen that finished shows until then). */
    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** Starts an activity as the app would with startActivity. */
    public Activity start(Intent intent) {
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
        if (top != null && !top.get().isDestroyed()) {
            top.pause().windowFocusChanged(false);
        }
        stack.add(controller);
        controller.setup().windowFocusChanged(true);
        if (top != null && !top.get().isDestroyed()) {
            top.stop();
        }
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serveStartedComponents() {
        // The screens that finished so far; what they started before finishing (maybe on another thread) is started first.
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                finished.add(c);
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Activity caller = current();
            int requestCode = caller == null ? -1 : requestCodeOf(caller, next);
            if (next.getComponent() == null && next.resolveActivity(app.getPackageManager()) == null) {
                continue; // another app's screen (dialer, browser, settings): nothing of this app to run
            }
            Activity started = start(next);
            if (requestCode >= 0) {
                resultRequests.put(started, new ResultRequest(caller, requestCode));
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (finished.contains(c)) {
                ResultRequest request = resultRequests.remove(c.get());
                if (request != null) {
                    request.resultCode = shadowOf(c.get()).getResultCode();
                    request.data = shadowOf(c.get()).getResultIntent();
                    results.add(request);
                }
                c.pause().stop().destroy();
                stack.remove(i);
            }
        }
        Activity shown = current();
        if (shown != null) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get() == shown && !shown.hasWindowFocus()) {
                    c.start();
                    deliverResults(shown);
                    c.resume().visible().windowFocusChanged(true);
                }
            }
        }
        for (int i = services.size() - 1; i >= 0; i--) {
            if (shadowOf(services.get(i).get()).isStoppedBySelf()) {
                services.remove(i).destroy();
                reportRunningServices();
            }
        }
    }

    /** The request code the app gave when it started this intent: -1 for startActivity. */
    private static int requestCodeOf(Activity any, Intent intent) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(any).getNextStartedActivityForResult();
        } while (started != null && started.intent != intent);
        return started == null ? -1 : started.requestCode;
    }

    /** Hands the screen that comes back the results of the screens it started for a result, as Android does before onResume. */
    private void deliverResults(Activity shown) {
        for (Iterator<ResultRequest> it = results.iterator(); it.hasNext(); ) {
            ResultRequest result = it.next();
            if (result.caller == shown) {
                it.remove();
                shadowOf(shown).callOnActivityResult(result.requestCode, result.resultCode, result.data);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        for (ServiceController<? extends Service> s : services) {
            if (s.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                s.get().onStartCommand(intent, 0, services.size() + 1);
                return;
            }
        }
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            services.add(controller);
            reportRunningServices();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void reportRunningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ServiceController<? extends Service> s : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, s.get().getClass());
            info.started = true;
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        for (ServiceController<? extends Service> s : services) {
            if (type.isInstance(s.get())) {
                return (T) s.get();
            }
        }
        return null;
    }

    /** Writes a PNG of the screen shown to target/screens/NAME.png and returns the file. */
    public File screenshot(String name) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    public static String describe(Activity a) {
        return a == null ? "no screen" : a.getClass().getSimpleName();
    }
}
