package com.dradetor.hospital.register.CSHSD;

import com.dradetor.hospital.register.CSHSD.Library.ApplicationShare;
import com.dradetor.hospital.register.CSHSD.Library.Databall;

import java.lang.reflect.Field;

/**
 * The app's Application as a new process starts it: Robolectric runs every test in one JVM, so the
 * app's process-wide holder (Databall) is emptied before the Application is created, as it is when
 * Android starts the app's process.
 */
public class FreshProcessApplication extends ApplicationShare {
    @Override
    public void onCreate() {
        try {
            Field holder = Databall.class.getDeclaredField("databall");
            holder.setAccessible(true);
            holder.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
