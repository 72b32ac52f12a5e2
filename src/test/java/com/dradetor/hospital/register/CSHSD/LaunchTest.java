/*
 * Checks the app's first start from two sides. A fresh install shows the privacy page, and
 * choosing 不再顯示 there makes a later launch open the menu directly. A back press on the launching
 * screen still leads to the privacy page, with nothing left under it.
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void freshInstallShowsPrivacyPageAndOnceAgreedTheMenu() {
        host.launch();
        PrivacyPage page = host.waitFor(PrivacyPage.class, 10000);
        TextView text = page.findViewById(R.id.privaceText);
        assertEquals(page.getString(R.string.privacy_text), text.getText().toString());

        page.sureButton(null);
        assertEquals("下次是否還需要顯示本設定頁?", dialogMessage());
        clickDialogButton("不再顯示");
        host.waitFor(MainMenu.class, 10000);

        // A second host is a new launch that sees the preference stored by the first one, so it
        // skips the privacy page.
        AppHost again = new AppHost();
        again.launch();
        MainMenu menu = again.waitFor(MainMenu.class, 10000);
        ListView grid = menu.findViewById(R.id.functionsSelectBase);
        assertEquals(7, grid.getAdapter().getCount());
        assertNotNull(grid.findViewWithTag(1001));
    }

    @Test
    public void backWhileTheLaunchWorksWaitsForItsNextScreen() {
        // Started from the launcher intent by hand, so the back key reaches the launching screen
        // before it moves on.
        Activity launch = host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        launch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.waitFor(PrivacyPage.class, 10000).finish();
        host.run(300);
        assertNull(host.current()); // no menu under the privacy page
    }
}
