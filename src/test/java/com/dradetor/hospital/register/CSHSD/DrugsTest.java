/*
 * Drives drug search from the menu or from its own Intent: a typed field or a chosen category goes
 * to the stub drug service, and the resulting DrugsList and DrugsDetail are read row by row. The
 * static helpers are also used by other tests through AppTest and AppHost. They type into input
 * dialogs, tap views by tag, wait for a titled alert, flatten a row's texts, and compare image
 * colours within a JPEG tolerance. Network failure is made by pointing the server.url property at
 * a closed port for one click and restoring it afterwards. DrugsInteraction is checked only after
 * HospitalServices has been started through the host.
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Drugs.DrugsDetail;
import com.dradetor.hospital.register.CSHSD.Drugs.DrugsInteraction;
import com.dradetor.hospital.register.CSHSD.Drugs.DrugsList;
import com.dradetor.hospital.register.CSHSD.Drugs.DrugsSearch;
import com.dradetor.mobile.register.common.libary.CSHServices.HospitalServices;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Placeholders;

/**
 * Drug search (menu 1008: DrugsSearch -> DrugsList -> DrugsDetail) against the replacement drug
 * service and its data file, and DrugsInteraction started by its Intent.
 */
public class DrugsTest extends AppTest {

    /** Launches the app as a returning user (privacy page already answered) and taps the menu entry. */
    static void openFromMenu(AppHost host, int tag) {
        // With privacypage false the launch skips the privacy page and goes straight to MainMenu.
        host.app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("privacypage", false).commit();
        host.launch();
        MainMenu menu = host.waitFor(MainMenu.class, 10000);
        View entry = ((ListView) menu.findViewById(R.id.functionsSelectBase)).findViewWithTag(tag);
        // functionClick is called directly instead of a click and no host.run follows; the
        // caller's waitFor runs the host until the chosen screen shows.
        menu.functionClick(entry);
    }

    /** Types into the input dialog that a tap on the field opens, as a user would. */
    static void type(AppTest test, Activity screen, String tag, String text) {
        // The tag is searched over the whole decor view, not one container. clickDialogButton then
        // runs the host for 200 ms after 確定.
        screen.getWindow().getDecorView().findViewWithTag(tag).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogUserInput)).setText(text);
        test.clickDialogButton("確定");
    }

    static void tap(AppHost host, Activity screen, String tag) {
        screen.getWindow().getDecorView().findViewWithTag(tag).performClick();
        host.run(200);
    }

    /** Runs the host until an alert with this title shows, at most timeout milliseconds. */
    static AlertDialog waitForAlert(AppHost host, String title, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            // The host runs before each check, so at least 100 ms pass even when the alert already
            // shows. The title is compared as text, because getTitle returns a CharSequence.
            host.run(100);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && title.contentEquals(String.valueOf(shadowOf(dialog).getTitle()))) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog " + title + "; last message: " + dialogMessage());
    }

    /** The texts of the text views in a row, each followed by "|". */
    static String texts(View view) {
        // Buttons are TextViews too, so their labels are included. Children are visited depth
        // first: a row holding text views "A" and "B" gives "A|B|", and a view without text gives
        // "".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The colour at the centre of the picture an image view shows. */
    static int centre(ImageView view) {
        // This expects the image view to hold a BitmapDrawable. For a 5 × 3 bitmap the pixel read
        // is (2, 1).
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colours are the same but for the small error of JPEG. */
    static void assertColour(int expected, int actual) {
        // Shifts 0, 8 and 16 compare the blue, green and red bytes, and alpha is not checked. For
        // expected 0x336699 and actual 0x3a6080, red differs by 7 and green by 6, but blue differs
        // by 25, which is 24 or more and fails.
        for (int shift = 0; shift <= 16; shift += 8) {
            int difference = Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff));
            assertTrue(String.format("colour %06x, expected %06x", actual & 0xffffff, expected & 0xffffff), difference < 24);
        }
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The search screen from the menu entry, or else started by its own Intent (quicker). */
    private DrugsSearch openSearch(boolean fromMenu) {
        if (fromMenu) {
            openFromMenu(host, 1008);
        } else {
            host.start(new Intent(host.app, DrugsSearch.class));
        }
        DrugsSearch search = host.waitFor(DrugsSearch.class, 5000);
        // the cover "用藥類別載入中..." shows until the categories arrive
        long end = System.currentTimeMillis() + 5000;
        // When the categories never arrive, this gives up after five seconds without failing; the
        // test's own assertions then decide.
        while (ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
                && System.currentTimeMillis() < end) {
            host.run(100);
        }
        return search;
    }

    @Test
    public void nameSearchListsTheMatchingDrugsAndTheDetailShowsTheChosenOne() {
        DrugsSearch search = openSearch(true);
        // Tag 1001 is the field this test types the drug name into, and tag 1011 is the button
        // that starts the search.
        type(this, search, "1001", "平壓穩");
        tap(host, search, "1011");

        DrugsList list = host.waitFor(DrugsList.class, 5000);
        ListView rows = list.findViewById(R.id.base);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("FSA080|AX99000100|平壓穩膜衣錠 80 毫克|Fictosartan 80 mg F.C. Tablets|高血壓|", texts(row(rows, 0)));
        assertEquals("FSA160|AX99000200|平壓穩膜衣錠 160 毫克|Fictosartan 160 mg F.C. Tablets|高血壓、心臟衰竭|",
                texts(row(rows, 1)));

        rows.performItemClick(rows.getChildAt(1), 1, 1);
        DrugsDetail detail = host.waitFor(DrugsDetail.class, 5000);
        // 1500 ms lets the detail answer and the photo arrive before the rows are read.
        host.run(1500);
        ListView fields = detail.findViewById(R.id.base);
        StringBuilder shown = new StringBuilder();
        // Row 0 holds the photo, which is read below from that row's title view, so the text
        // fields start at row 1.
        for (int i = 1; i < fields.getAdapter().getCount(); i++) {
            shown.append(texts(row(fields, i)));
        }
        assertEquals("商品名|Fictosartan 160mg|健保代碼|AX99000200|院內代碼|FSA160|藥品全名|Fictosartan 160 mg F.C. Tablets|"
                + "中文名|平壓穩膜衣錠 160 毫克|適應症|高血壓、心臟衰竭|注意事項|懷孕婦女禁用；腎功能不全者應監測血鉀。|"
                + "用法用量|每日一次，每次一錠|藥品備註|避光、乾燥處保存|許可證字號/製造商|範例製藥股份有限公司/衛部藥製字第 900002 號|",
                shown.toString());
        ImageView photo = (ImageView) fields.getChildAt(0).findViewById(R.id.title);
        // The photo is fetched exactly once while the detail is shown.
        assertEquals(1, server.imageFetchCount("/appapi/mediphoto/FSA160.jpg"));
        assertColour(Placeholders.colourOf("FSA160").getRGB(), centre(photo));
    }

    @Test
    public void categoriesComeFromTheServerAndOneWithADashInItsSubtitleSearchesThatCategory() {
        DrugsSearch search = openSearch(false);
        Button category = search.getWindow().getDecorView().findViewWithTag("1006");
        category.performClick();
        AlertDialog picker = waitForAlert(host, "請選擇藥品類別", 2000);
        CharSequence[] names = shadowOf(picker).getItems();
        // The server's list gives eight category names. Choosing index 1 writes its name into the
        // category button, and the search then finds only the two rows of that category.
        assertEquals(8, names.length);
        assertEquals("心臟血管系統－Anti－angiotensin Ⅱ(ARB)", names[1].toString());
        shadowOf(picker).clickOnItem(1);
        assertEquals("心臟血管系統－Anti－angiotensin Ⅱ(ARB)", category.getText().toString());
        tap(host, search, "1011");

        ListView rows = host.waitFor(DrugsList.class, 5000).findViewById(R.id.base);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(texts(row(rows, 0)).startsWith("FSA080|"));
        assertTrue(texts(row(rows, 1)).startsWith("FSA160|"));
    }

    @Test
    public void searchThatFindsNothingShowsTheServersMessage() {
        DrugsSearch search = openSearch(false);
        type(this, search, "1005", "藍色 三角形");
        tap(host, search, "1011");
        waitForAlert(host, "搜尋錯誤", 5000);
        // The alert carries the server's own message, the search screen stays current, and its
        // progress cover is closed.
        assertEquals("查無符合條件的藥品", dialogMessage());
        assertSame(search, host.current());
        assertFalse(search.statusShower.isShowing());
    }

    @Test
    public void detailThatCannotBeFetchedLeavesTheListUsable() {
        DrugsSearch search = openSearch(false);
        type(this, search, "1004", "糖尿病");
        tap(host, search, "1011");
        DrugsList list = host.waitFor(DrugsList.class, 5000);
        ListView rows = list.findViewById(R.id.base);
        assertEquals(1, rows.getAdapter().getCount());

        String serverUrl = System.getProperty("server.url");
        // The detail is fetched only once the row is clicked, so only that request meets the
        // closed port. The finally block puts the stub server's address back, even when no alert
        // shows, so later requests and tests reach it.
        System.setProperty("server.url", "http://127.0.0.1:1"); // nothing listens there
        try {
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            waitForAlert(host, "搜尋錯誤", 5000);
        } finally {
            System.setProperty("server.url", serverUrl);
        }
        assertEquals("發生異常，請稍候再試!!", dialogMessage());
        // After the failure the list's progress cover is closed, and once the alert is dismissed
        // DrugsList is still the screen shown.
        assertFalse(list.statusShower.isShowing());
        clickDialogButton("確定");
        assertSame(list, host.current());
    }

    @Test
    public void interactionScreenShowsTheListItIsGiven() {
        // the service runs, as after the app's start (else the screen leaves for the menu at once)
        host.app.startService(new Intent(host.app, HospitalServices.class));
        // The host creates the started service during this run and reports it running, so the
        // screen started next finds it.
        host.run(300);
        Intent intent = new Intent(host.app, DrugsInteraction.class)
                .putStringArrayListExtra("drugs inter action", new ArrayList<>(Arrays.asList("平壓穩膜衣錠 80 毫克", "降糖適錠 500 毫克")));
        host.start(intent);
        DrugsInteraction screen = host.waitFor(DrugsInteraction.class, 3000);

        ListView rows = screen.findViewById(R.id.base);
        assertEquals(2, rows.getAdapter().getCount());
        View second = row(rows, 1);
        // The second row shows only the drug name given in the extra. Its icon's centre matches
        // the centre of exclude02, compared within the JPEG tolerance.
        assertEquals("降糖適錠 500 毫克|", texts(second));
        Bitmap exclude02 = BitmapFactory.decodeResource(screen.getResources(), R.mipmap.exclude02);
        assertColour(exclude02.getPixel(exclude02.getWidth() / 2, exclude02.getHeight() / 2),
                centre((ImageView) second.findViewById(R.id.title)));
    }
}
