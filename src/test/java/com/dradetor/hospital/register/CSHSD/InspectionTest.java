/*
 * Robolectric tests of the lab report list and the lab-query profile screen. For the list, a
 * member is saved on the phone through CommonFunction, with the birth year in ROC years, before
 * launch; the menu entry is then tapped. Rows are read with row(), which builds them from the
 * adapter. The profile screen is started by an Intent carrying the patient as Gson JSON, and its
 * fields are filled through their input dialogs by type(). heldProfile reads back what the patient
 * service holds with the app's own PatientHelper. Waiting is done by polling helpers that try up
 * to 50 times, 100 ms apart, before asserting.
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Inspection.InspectionList;
import com.dradetor.hospital.register.CSHSD.Inspection.InspectionProfileDetail;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.data.PatientItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.subfunction.PatientHelper;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * 1009 檢驗報告 (InspectionLogin with the member saved on the phone, then InspectionList) and the lab-query
 * profile (InspectionProfileDetail started by its Intent), against LabService and PatientService.
 */
public class InspectionTest extends AppTest {

    @Test
    public void savedMembersReportDatesUnfoldToMarkedValuesAndFoldAgain() {
        tap(menuWithSavedUser("A123456789", 75, 3, 12, "PW1234"), MainMenu.MainMenuTypeInspection);
        InspectionList list = host.waitFor(InspectionList.class, 10000);
        assertEquals("王小明", text(list, R.id.patientName));
        ListView rows = list.findViewById(R.id.base);
        // Three reports, one row each, before any is unfolded.
        assertEquals(3, rows.getCount());
        View second = row(rows, 1);
        assertEquals("2024/03/05 09:10", text(second, R.id.reqDateTime));
        assertEquals("2024/03/05 09:42", text(second, R.id.arrivalDateTime));
        assertEquals("D1021", text(second, R.id.docCode));
        assertEquals("家醫科", text(second, R.id.discipline));

        tapRow(rows, 1);
        // 3 + 1 + 5 = 9: the three reports plus a header row at position 2 and five values at
        // positions 3 to 7; the third report moves down to position 8.
        waitForCount(rows, 3 + 1 + 5);
        View wbc = row(rows, 3);
        assertEquals("1", text(wbc, R.id.itemIndex));
        assertEquals("WBC 白血球 (10^3/uL)", text(wbc, R.id.name));
        assertEquals("6.2", text(wbc, R.id.value));
        assertEquals("4.0-10.0", text(wbc, R.id.range));
        // A value in range has no background; the one out of range carries the insidereport0802
        // mipmap, checked through the drawable's resource id.
        assertNull(wbc.findViewById(R.id.value).getBackground());
        View hb = row(rows, 4);
        assertEquals("11.8", text(hb, R.id.value));
        assertEquals(R.mipmap.insidereport0802,
                Shadows.shadowOf(hb.findViewById(R.id.value).getBackground()).getCreatedFromResId());
        assertNotNull(row(rows, 5).findViewById(R.id.value).getBackground()); // 126 above 70-99
        assertNull(row(rows, 6).findViewById(R.id.value).getBackground()); // 182 under 200
        assertNull(row(rows, 7).findViewById(R.id.value).getBackground()); // Negative as required

        // The first tap folds back to the three reports; the next unfolds the same report again to
        // 9 rows.
        tapRow(rows, 1);
        assertEquals(3, rows.getCount());
        tapRow(rows, 1);
        assertEquals(9, rows.getCount());
    }

    @Test
    public void aPatientWithoutReportsSeesOnlyTheNameAndAWrongPasswordReturnsToTheMenu() {
        tap(menuWithSavedUser("B223456789", 79, 7, 1, "LAB5678"), MainMenu.MainMenuTypeInspection);
        InspectionList list = host.waitFor(InspectionList.class, 10000);
        assertEquals("陳美華", text(list, R.id.patientName));
        assertEquals(0, ((ListView) list.findViewById(R.id.base)).getCount());

        list.findViewById(R.id.ret).performClick();
        MainMenu menu = host.waitFor(MainMenu.class, 5000);
        // Overwrites the saved member with a wrong password between the two visits.
        saveUser("B223456789", 79, 7, 1, "WRONG1");
        tap(menu, MainMenu.MainMenuTypeInspection);
        waitForMessage("目前無法查詢，可能是網路問題，請檢查網路設定或是稍候再試。");
        clickDialogButton("確定");
        host.waitFor(MainMenu.class, 5000);
    }

    @Test
    public void aGuestIsAskedToLogInAndStaysInTheApp() {
        host.app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("privacypage", false).commit();
        host.launch();
        tap(host.waitFor(MainMenu.class, 10000), MainMenu.MainMenuTypeInspection);
        waitForMessage("請先登入會員。");
        clickDialogButton("確定");
        host.waitFor(MainMenu.class, 5000);
    }

    @Test
    public void aFailedDetailTakesTheSpinnerDownAndLeavesTheRowFolded() {
        tap(menuWithSavedUser("A123456789", 75, 3, 12, "PW1234"), MainMenu.MainMenuTypeInspection);
        InspectionList list = host.waitFor(InspectionList.class, 10000);
        ListView rows = list.findViewById(R.id.base);
        tapRow(rows, 0); // 2024/06/18: the report is not finished
        waitForMessage("目前無法查詢，可能是網路問題，請檢查網路設定或是稍候再試。");
        clickDialogButton("確定");
        // No dialog with a message is left showing once the failure message is dismissed.
        assertNull(dialogMessage());
        tapRow(rows, 2);
        // 3 + 1 + 3: unfolding report 2 inserts a header at 3 and three values from 4. Had report
        // 0 been unfolded too, its rows would sit in front and row 4 would hold another name.
        waitForCount(rows, 3 + 1 + 3);
        assertEquals("BUN 尿素氮 (mg/dL)", text(row(rows, 4), R.id.name)); // row 0 stayed folded
    }

    @Test
    public void openingTheLabQueryKeepsTheProfileAndTheReportsOpenWithIt() {
        saveUser("C123450000", 64, 11, 20, "OPEN99");
        InspectionProfileDetail screen = profile(patient("C123450000", "1975/11/20", "0641120"), false);
        // The birthday button shows the ROC birthday from the patient extra, "0641120" for ROC
        // year 64 (1975 in the Gregorian calendar), November 20.
        assertEquals("0641120", text(screen, R.id.birthdayBtn));
        type(screen, R.id.phoneBtn, "0987654321");
        type(screen, R.id.emailBtn, "Lin@Mail.example");
        type(screen, R.id.passwordBtn, "open99");
        type(screen, R.id.confirmPasswordBtn, "open99");
        // A lower-case password is shown upper-cased, and the service then knows it only in upper
        // case.
        assertEquals("OPEN99", text(screen, R.id.passwordBtn));
        screen.findViewById(R.id.base).findViewWithTag("1020").performClick();
        waitForMessage("已開通檢驗查詢功能");
        // Read back under the upper-cased password: isValid 0, then phone, then e-mail.
        assertEquals("0 0987654321 Lin@Mail.example", heldProfile("C123450000", "1975/11/20", "OPEN99"));

        clickDialogButton("確定");
        InspectionList list = host.waitFor(InspectionList.class, 10000);
        assertEquals("林志明", text(list, R.id.patientName));
        assertEquals(1, ((ListView) list.findViewById(R.id.base)).getCount());
    }

    @Test
    public void changingPhoneAndPasswordIsKeptAndTheNewPasswordOpensTheReports() {
        PatientItem item = patient("D223456780", "1968/05/05", "0570505");
        item.setPassword("CHANGE1");
        item.setEmail("shufen@mail.example");
        item.setPhone("0933111222");
        InspectionProfileDetail screen = profile(item, true);
        assertEquals("0933111222", text(screen, R.id.phoneBtn));
        assertEquals("shufen@mail.example", text(screen, R.id.emailBtn));
        type(screen, R.id.phoneBtn, "0955666777");
        type(screen, R.id.passwordBtn, "newpw2");
        type(screen, R.id.confirmPasswordBtn, "newpw2");
        screen.findViewById(R.id.base).findViewWithTag("1020").performClick();
        waitForMessage("資料已更新");
        assertEquals("0 0955666777 shufen@mail.example", heldProfile("D223456780", "1968/05/05", "NEWPW2"));
        // Under the old password the service answers isValid 1 with an empty phone and e-mail,
        // hence the two trailing spaces.
        assertEquals("1  ", heldProfile("D223456780", "1968/05/05", "CHANGE1")); // the old password is refused

        // The new password is saved on the phone before the dialog is confirmed, since the report
        // list then opens with the saved member.
        saveUser("D223456780", 57, 5, 5, "NEWPW2");
        clickDialogButton("確定");
        assertEquals("張淑芬", text(host.waitFor(InspectionList.class, 10000), R.id.patientName));
    }

    @Test
    public void cancellingTheSpinnerLeavesOnceAndTheLateAnswerShowsNothing() {
        saveUser("B223456789", 79, 7, 1, "LAB5678");
        PatientItem item = patient("B223456789", "1990/07/01", "0790701");
        item.setPassword("LAB5678");
        item.setEmail("meihua@mail.example");
        item.setPhone("0922333444");
        InspectionProfileDetail screen = profile(item, true);
        // The app's background worker is held, so the request is still pending when the spinner is cancelled.
        CountDownLatch held = new CountDownLatch(1);
        // The worker task blocks on the latch, so the profile request queued behind it cannot
        // start until countDown.
        onWorker(() -> held.await(), () -> { });
        screen.findViewById(R.id.base).findViewWithTag("1020").performClick();
        // Cancels the spinner dialog the send button just showed, while the request is still held.
        ShadowDialog.getLatestDialog().cancel();
        held.countDown();
        boolean[] answered = {false};
        onWorker(() -> { }, () -> answered[0] = true); // ends after the request's answer
        // The list is reached once the spinner is cancelled, not after the answer.
        InspectionList list = host.waitFor(InspectionList.class, 10000);
        // Polls until the marker task queued after the request has finished, so the request's
        // answer has been handled before the checks.
        for (int i = 0; i < 50 && !answered[0]; i++) {
            host.run(100);
        }
        assertTrue(answered[0]);
        // Dialogs without a message view are read as "", so only a shown success message fails the
        // check.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = shown.findViewById(android.R.id.message);
            assertNotEquals("資料已更新", message == null ? "" : message.getText().toString());
        }
        assertSame(list, host.current());
    }

    @Test
    public void theProfileChecksComeOneByOneAndTheServerRefusesAnOpenedQuery() {
        InspectionProfileDetail screen = profile(patient("A123456789", "1986/03/12", "0750312"), false);
        View send = screen.findViewById(R.id.base).findViewWithTag("1020");
        // A step of two strings sends with nothing typed. A step of three types its value into the
        // field named first, then sends; the last string is always the message expected.
        String[][] steps = {
                {"", "請輸入行動電話"},
                {"phoneBtn", "0812345678", "請輸入正確的行動電話號碼"},
                {"phoneBtn", "0912345678", "請輸入E-Mail"},
                {"emailBtn", "ming@mail.example", "請輸入密碼"},
                {"passwordBtn", "abc123", "請輸入確認密碼"},
                {"confirmPasswordBtn", "abc124", "密碼和確認密碼不相同"},
        };
        for (String[] step : steps) {
            if (step.length == 3) {
                // Finds the field's id from its resource name at run time, so the table can hold
                // names instead of R.id constants.
                type(screen, screen.getResources().getIdentifier(step[0], "id", screen.getPackageName()), step[1]);
            }
            send.performClick();
            host.run(100);
            assertEquals(step[step.length - 1], dialogMessage());
            clickDialogButton("確定");
        }
        // With a matching confirmation, every local check passes and the request reaches the
        // service, which answers with the failure message.
        type(screen, R.id.confirmPasswordBtn, "abc123");
        send.performClick();
        waitForMessage("開通檢驗查詢功能失敗");
    }

    /** The menu after the privacy page, with this member saved on the phone as member Login saves it. */
    MainMenu menuWithSavedUser(String id, int rocYear, int month, int day, String password) {
        // Clearing "privacypage" lets the launch go straight to the menu.
        host.app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("privacypage", false).commit();
        saveUser(id, rocYear, month, day, password);
        host.launch();
        return host.waitFor(MainMenu.class, 10000);
    }

    /**
     * The birth year is in ROC years: 75 with month 3 and day 12 is 1986/03/12, since ROC year
     * plus 1911 gives the Gregorian year. Legal and havePassword are both set, as for a member who
     * has logged in.
     */
    void saveUser(String id, int rocYear, int month, int day, String password) {
        UserInfo user = new UserInfo();
        user.setUserID(id);
        user.setBirthday_Year(rocYear);
        user.setBirthday_Month(month);
        user.setBirthday_Day(day);
        user.setPassword(password);
        user.setLegal(true);
        user.setHavePassword(true);
        new CommonFunction("test", host.app).writeUserInfo(user);
    }

    /**
     * Builds the minimal patient the profile screen reads: id, Gregorian birthday and ROC birthday
     * in "YYYMMDD" form such as "0750312".
     */
    static PatientItem patient(String id, String birthday, String birthdayROC) {
        PatientItem item = new PatientItem();
        item.setUserID(id);
        item.setBirthday(birthday);
        item.setBirthdayROC(birthdayROC);
        return item;
    }

    /** InspectionProfileDetail started by its Intent with the extras it reads. */
    InspectionProfileDetail profile(PatientItem item, boolean change) {
        Intent intent = new Intent(host.app, InspectionProfileDetail.class);
        // The patient travels as Gson JSON under the screen's own extra key; the boolean picks
        // changing a profile (true) or opening the query (false).
        intent.putExtra(InspectionProfileDetail.PatientItemJsonString, new Gson().toJson(item));
        intent.putExtra(InspectionProfileDetail.IsChangeProfile, change);
        host.start(intent);
        return host.waitFor(InspectionProfileDetail.class, 5000);
    }

    /** Types into the input dialog that this button opens. */
    void type(Activity screen, int button, String text) {
        // Clicking the field's button opens an input dialog. The text is set in its
        // editTextDialogUserInput and then confirmed, the way a user would type it.
        screen.findViewById(button).performClick();
        host.run(100);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogUserInput)).setText(text);
        clickDialogButton("確定");
    }

    /** What the patient service holds, read with the app's PatientHelper: "isValid phone email". */
    String heldProfile(String id, String birthday, String password) {
        String[] held = new String[1];
        // The reply is asked for with empty phone, e-mail and a third empty field; the callback
        // writes "isValid phone email", with phone before e-mail although the callback passes
        // e-mail first.
        PatientHelper.getPatientDetail(new PatientItem(id, birthday, password, "", "", ""), new PatientHelper.PatientHelperCallback() {
            @Override
            public void getPatientDetailDidFinish(boolean isSuccessful, int isValid, String email, String phone) {
                held[0] = isValid + " " + phone + " " + email;
            }
        });
        // Returns null if no answer arrives within 50 polls of 100 ms.
        for (int i = 0; i < 50 && held[0] == null; i++) {
            host.run(100);
        }
        return held[0];
    }

    /**
     * Lets a lambda throw checked exceptions, such as InterruptedException from
     * CountDownLatch.await.
     */
    interface Work {
        void run() throws Exception;
    }

    /** Runs work on the app's background worker (where PatientHelper's requests queue), then done on the main thread. */
    static void onWorker(Work work, Runnable done) {
        // Uses the app's own AsyncTask class, so this work queues on the same background worker as
        // PatientHelper's requests.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                try {
                    work.run();
                } catch (Exception e) {
                    // A checked exception from the work is rethrown unchecked, since
                    // doInBackground cannot declare it.
                    throw new IllegalStateException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                done.run();
            }
        }.execute();
    }

    /** Taps the menu entry with this tag. */
    void tap(MainMenu menu, int tag) {
        // setSelection scrolls the grid so that the tagged entry's view exists before
        // findViewWithTag, which finds only built views.
        ListView grid = menu.findViewById(R.id.functionsSelectBase);
        // Row index at three entries per row: tag 1009 gives (1009 - 1001) / 3 = 2.
        grid.setSelection((tag - 1001) / 3);
        host.run(100);
        grid.findViewWithTag(tag).performClick();
    }

    void tapRow(ListView rows, int position) {
        // The position doubles as the item id, and a view built by row() stands in for the clicked
        // view.
        rows.performItemClick(row(rows, position), position, position);
        host.run(300);
    }

    static View row(ListView rows, int position) {
        // Builds a fresh view from the adapter instead of reading an on-screen child, so rows
        // outside the visible area can also be read.
        return rows.getAdapter().getView(position, null, rows);
    }

    void waitForCount(ListView rows, int count) {
        // Polls up to 50 times, 100 ms apart, then asserts, so a count that never arrives fails
        // with both numbers shown.
        for (int i = 0; i < 50 && rows.getCount() != count; i++) {
            host.run(100);
        }
        assertEquals(count, rows.getCount());
    }

    void waitForMessage(String message) {
        // Polls until the current dialog shows exactly this message, then asserts; a different or
        // missing message fails after about 5 s.
        for (int i = 0; i < 50 && !message.equals(dialogMessage()); i++) {
            host.run(100);
        }
        assertEquals(message, dialogMessage());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Overloaded for a whole screen; throws ClassCastException if the view is not a TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
