/*
 * Drives the doctor part of the app, end to end against the stub member and doctor services. A
 * member is stored on the phone as logged in with admin "01", and the app is launched. The doctor
 * entry on MainMenu is then tapped, which leads through DoctorCheck and its code, DoctorSearch and
 * its patient list, to DoctorShow and its records. Lists are read by asking their adapters for
 * fresh row views. Every wait goes through host.run, so the main looper, started activities and
 * server answers move only while a helper or waitFor is polling.
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Doctor.DoctorCheck;
import com.dradetor.hospital.register.CSHSD.Doctor.DoctorSearch;
import com.dradetor.hospital.register.CSHSD.Doctor.DoctorShow;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.Common.DateHelper;
import com.dradetor.hospital.register.CSHSD.Library.data.SetupItem;
import com.dradetor.hospital.register.CSHSD.Library.data.UserItem;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MemberService;

/** 1020 醫師: MainMenu's check_admin, DoctorCheck, DoctorSearch and DoctorShow against DoctorService. */
public class DoctorTest extends AppTest {

    @Test
    public void aDoctorGivesTheCodeOnceThenSearchesAPatientAndReadsItsRecordsByType() {
        MainMenu menu = menuAsDoctor("R120000001", "0700101", "doc111");
        tap(menu, MainMenu.MainMenuTypeDoctor);
        DoctorCheck check = host.waitFor(DoctorCheck.class, 10000);
        ((EditText) check.findViewById(R.id.inputEdit)).setText("CSH2468");
        // No host.run follows this click; waitFor runs the host until DoctorSearch is started and
        // shown.
        check.findViewById(R.id.okBtn).performClick();
        DoctorSearch search = host.waitFor(DoctorSearch.class, 10000);
        ListView patients = search.findViewById(R.id.base);
        // Before any search the list holds four patients; the search below narrows it to one.
        waitForCount(patients, 4);

        ((EditText) search.findViewById(R.id.SearchEditView)).setText("王");
        search.findViewById(R.id.SearchButton).performClick();
        waitForCount(patients, 1);
        View row = row(patients, 0);
        assertEquals("王小明　0012345", text(row, R.id.textLabel));
        row.findViewById(R.id.imageButton).performClick();
        DoctorShow show = host.waitFor(DoctorShow.class, 10000);
        assertEquals("王小明　0012345", text(show, R.id.dataTextView));
        ListView records = show.findViewById(R.id.base);
        assertEquals(4, records.getCount());
        assertEquals("門診紀錄", text(row(records, 0), R.id.textLabel));
        assertEquals("檢驗報告 2024/03/05 09:10", text(row(records, 1), R.id.textLabel));
        assertEquals("檢驗報告 2023/09/20 10:15", text(row(records, 2), R.id.textLabel));
        assertEquals("影像報告", text(row(records, 3), R.id.textLabel));

        // Expanding the lab report of row 1 inserts its rows beneath it, so the list grows from 4
        // to 7 rows. Row 1 then carries the doctor code, row 2 a value without a background, and
        // row 3 the Hb value with the doctor_20 background.
        row(records, 1).findViewById(R.id.imageButton).performClick();
        assertEquals(1 + 1 + 5, records.getCount());
        assertEquals("D1021", text(row(records, 1), R.id.docCode));
        View hb = row(records, 3);
        assertEquals("Hb 血色素 (g/dL)", text(hb, R.id.name));
        assertEquals(R.mipmap.doctor_20, Shadows.shadowOf(hb.findViewById(R.id.value).getBackground()).getCreatedFromResId());
        assertNull(row(records, 2).findViewById(R.id.value).getBackground());
        // The label button of row 0 collapses the lab rows, and the image button expands the visit
        // record, leaving three rows.
        row(records, 0).findViewById(R.id.labelBtn).performClick();
        row(records, 0).findViewById(R.id.imageButton).performClick();
        assertEquals(3, records.getCount());
        assertEquals("家醫科 D1021 2024/03/05", text(row(records, 1), R.id.textLabel));
        assertEquals("空腹血糖偏高，建議飲食控制，三個月後複檢。", text(row(records, 1), R.id.textArea));

        // The first return only goes back from the expanded rows to the four record types on the
        // same screen; the second one leaves DoctorShow.
        show.findViewById(R.id.retBtn).performClick();
        assertEquals(4, records.getCount());
        show.findViewById(R.id.retBtn).performClick();
        host.waitFor(DoctorSearch.class, 5000).findViewById(R.id.retBtn).performClick();
        tap(host.waitFor(MainMenu.class, 5000), MainMenu.MainMenuTypeDoctor);
        // The second entry from the menu lands on DoctorSearch directly, with no DoctorCheck in
        // between.
        host.waitFor(DoctorSearch.class, 10000); // the server knows the code was given
    }

    @Test
    public void aWrongCodeFailsASearchWithoutMatchShowsNoDataAndAPatientWithoutRecordsHasNone() {
        tap(menuAsDoctor("R120000002", "0680202", "doc222"), MainMenu.MainMenuTypeDoctor);
        DoctorCheck check = host.waitFor(DoctorCheck.class, 10000);
        EditText code = check.findViewById(R.id.inputEdit);
        code.setText("1234");
        check.findViewById(R.id.okBtn).performClick();
        // The wrong code shows the 驗證失敗 alert with the message 驗證碼錯誤; 確定 closes it so the reset
        // and the retry can run on DoctorCheck.
        waitForAlert("驗證失敗");
        assertEquals("驗證碼錯誤", dialogMessage());
        clickDialogButton("確定");
        check.findViewById(R.id.resetBtn).performClick();
        assertEquals("", code.getText().toString());
        code.setText("CSH2468");
        check.findViewById(R.id.okBtn).performClick();
        DoctorSearch search = host.waitFor(DoctorSearch.class, 10000);

        ListView patients = search.findViewById(R.id.base);
        ((EditText) search.findViewById(R.id.SearchEditView)).setText("黃");
        search.findViewById(R.id.SearchButton).performClick();
        // A name that matches nobody empties the list and shows the noData view. Searching by ID
        // number afterwards finds one patient and hides that view again.
        waitForCount(patients, 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.noData).getVisibility());

        ((EditText) search.findViewById(R.id.SearchEditView)).setText("B223456789");
        search.findViewById(R.id.SearchButton).performClick();
        waitForCount(patients, 1);
        assertEquals(View.GONE, search.findViewById(R.id.noData).getVisibility());
        row(patients, 0).findViewById(R.id.imageButton).performClick();
        // This patient has no records, so the 查無資料 alert shows and the host stays on DoctorSearch
        // instead of starting DoctorShow.
        waitForAlert("查無資料");
        assertEquals(search, host.current());
    }

    /**
     * The menu of a member whose admin is "01", logged in and stored on the phone as MemberHelper stores it
     * (SetupItem), in a new process: the launch verifies the member with the member server.
     */
    private MainMenu menuAsDoctor(String id, String rocBirthday, String password) {
        // The admin field is set while holding the lock of server.members(), so a server thread
        // reading under that lock sees it.
        MemberService.Member member = server.members().add(id, rocBirthday, password, "李醫師", "0911000111", "");
        synchronized (server.members()) {
            member.admin = "01";
        }
        // The shared helpers are cleared so the launch builds them again from the SetupItem stored
        // below, and not from objects left by another test.
        Databall.Share().memberHelper = null;
        Databall.Share().setupItem = null;
        Databall.Share().doctorHelper = null;
        UserItem user = new UserItem();
        user.setIdNumber(id);
        user.setBirthday(DateHelper.fromROCToDCString(rocBirthday));
        user.setBirthdayCH(DateHelper.fromROCToROCShowString(rocBirthday));
        user.setPwd(password);
        user.setName("李醫師");
        user.setAdmin("01");
        user.setRememberPwd(true);
        user.setLogin(true);
        new SetupItem().load().add(user);
        // With privacypage false the launch goes straight to MainMenu, and there is no privacy
        // page to agree to.
        host.app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("privacypage", false).commit();
        host.launch();
        return host.waitFor(MainMenu.class, 20000);
    }

    private void tap(MainMenu menu, int tag) {
        ListView grid = menu.findViewById(R.id.functionsSelectBase);
        // ListView only makes views for rows it lays out, so the row holding the tag is scrolled
        // into place first. This assumes three tags per row, counted from 1001; tag 1020, for
        // example, gives row (1020 - 1001) / 3 = 6.
        grid.setSelection((tag - 1001) / 3);
        host.run(100);
        grid.findViewWithTag(tag).performClick();
    }

    private void waitForCount(ListView list, int count) {
        // This polls at most 50 times with 100 ms runs, about five seconds. It keeps waiting while
        // no adapter is set, so an expected count of 0 is not met by a list whose search has not
        // answered yet.
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getCount() != count); i++) {
            host.run(100);
        }
        assertEquals(count, list.getCount());
    }

    private void waitForAlert(String title) {
        for (int i = 0; i < 50 && !title.equals(alertTitle()); i++) {
            host.run(100);
        }
        assertEquals(title, alertTitle());
    }

    private static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This is null when no alert exists or the latest one is closed. String.valueOf turns a
        // missing title into the text "null", which never equals a real title.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(Shadows.shadowOf(dialog).getTitle());
    }

    private static View row(ListView list, int position) {
        // The view is built fresh with no convertView, so it reflects the adapter's data whether
        // or not the row is on screen. Clicking its buttons calls the listeners that the adapter
        // set on it.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
