package com.dradetor.hospital.register.CSHSD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Run by StartApp (not a test): launches the app as a fresh install (with -Dstart.agreed=true as a user who
 * already agreed to the disclaimer) and shows what its first screen is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen {
    @Test
    public void launch() throws Exception {
        AppHost host = new AppHost();
        if (Boolean.getBoolean("start.agreed")) {
            // a user who already chose 同意 → 不再顯示 on the disclaimer
            host.app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("privacypage", false).commit();
        }
        host.launch();
        Activity shown = host.run(4000);
        System.out.println("screen shown: " + AppHost.describe(shown));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("dialog: " + (message == null ? "" : message.getText()));
        }
        File png = host.screenshot(AppHost.describe(shown));
        System.out.println("picture: " + png.getPath());
    }
}
