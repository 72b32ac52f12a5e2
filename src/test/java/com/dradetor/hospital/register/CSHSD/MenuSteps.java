package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Steps a user takes on the home menu, shared by the tests of the menu and of the screens it opens. */
public abstract class MenuSteps extends AppTest {

    /** Launches the app as someone who agreed to the disclaimer before and answers the startup message. */
    protected MainMenu openMenu() {
        host.app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("privacypage", false).commit();
        host.launch();
        MainMenu menu = host.waitFor(MainMenu.class, 10000);
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest.isShowing() && latest.findViewById(android.R.id.message) != null) {
            pressDialogButton("好的，我瞭解了");
        }
        return menu;
    }

    /** Taps the home-menu icon with this tag (its row scrolled into view first) and runs the host (not at all for 0). */
    protected Activity tapMenu(MainMenu menu, int tag, long runMillis) {
        ListView grid = menu.findViewById(R.id.functionsSelectBase);
        grid.setSelection((tag - 1001) / 3);
        host.run(100);
        View icon = grid.findViewWithTag(tag);
        assertNotNull("no menu icon " + tag, icon);
        icon.performClick();
        return runMillis > 0 ? host.run(runMillis) : host.current();
    }

    /** The department names the menu's picker lists, waiting for it at most timeout milliseconds. */
    protected List<String> pickerNames(MainMenu menu, long timeout) {
        ListView picker = menu.findViewById(R.id.subfunctionsSelectBase);
        long end = System.currentTimeMillis() + timeout;
        while (menu.findViewById(R.id.subfunctionsSelectView).getVisibility() != View.VISIBLE
                || picker.getAdapter() == null || picker.getChildCount() == 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the department picker did not show");
            }
            host.run(100);
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < picker.getChildCount(); i++) {
            names.add(((TextView) picker.getChildAt(i).findViewById(R.id.btmText)).getText().toString());
        }
        return names;
    }

    /** Taps the department of this name in the menu's picker and runs the host. */
    protected Activity pickDepartment(MainMenu menu, String name, long runMillis) {
        int row = pickerNames(menu, 10000).indexOf(name);
        if (row < 0) {
            throw new AssertionError("no department " + name + " in " + pickerNames(menu, 0));
        }
        ListView picker = menu.findViewById(R.id.subfunctionsSelectBase);
        picker.getChildAt(row).findViewById(R.id.btm).performClick();
        return host.run(runMillis);
    }

    /** Taps the button showing this text on the screen and runs the host. */
    protected Activity tapButton(Activity screen, String text, long runMillis) {
        Button button = findButton(screen.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        return host.run(runMillis);
    }

    /** Taps a button of the dialog shown last without running the host (so an intent it starts stays to be read). */
    protected void pressDialogButton(String text) {
        Button button = findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no button " + text + " in dialog " + dialogMessage(), button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app asked for last and no screen of it has taken yet, or null. */
    protected Intent nextStartedActivity() {
        return shadowOf(host.app).peekNextStartedActivity();
    }

    /** Sends a command to the service as the screens do. */
    protected void sendToService(int flag) {
        Intent intent = new Intent("com.firhed.Hospital.Register.CSH.sned.to.service").setPackage(host.app.getPackageName());
        host.app.sendBroadcast(intent.putExtra("Intent.Flag", flag));
    }

    /** The body the replacement server gives for <host>/<path and query>. */
    protected String serverText(String hostAndPath) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "/" + hostAndPath).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
