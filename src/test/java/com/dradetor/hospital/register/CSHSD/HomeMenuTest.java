/*
 * Robolectric tests that drive the app from launch through the privacy page to the main menu and
 * its sub-screens, checking what each screen shows against the stub server's data. Most tests work
 * out their expected values from the server: the call-number board, the clinic schedule or the
 * image fetch counts. They then compare those values with the rows the screen has drawn. The
 * inherited MenuSteps helpers (openMenu, tapMenu, pickDepartment, dialogMessage and the host) move
 * through the screens. Tests that need a starting state write the "MyPrefs" preferences, members
 * or files before calling host.launch() or host.start().
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Function.OnLineClinicHourList;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.SetupItem;
import com.dradetor.hospital.register.CSHSD.Library.data.UserItem;
import com.dradetor.hospital.register.CSHSD.Register.DepartmentRegisterReader;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.data.UserInfo;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.ClinicSchedule;

public class HomeMenuTest extends MenuSteps {

    /**
     * Indexed by DayOfWeek value minus one, so Monday (1) is index 0 and Sunday (7) is index 6, as
     * the message check in the no-clinic test uses it.
     */
    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    @Test
    public void refusingTheDisclaimerExplainsAndStaysAndAgreeingToSeeItAgainShowsItNextLaunch() {
        host.launch();
        PrivacyPage page = host.waitFor(PrivacyPage.class, 10000);

        tapButton(page, "不同意", 200);
        assertEquals("很抱歉，若是不同意本院的免責聲明將無法使用本App。請關閉App或是選擇同意", dialogMessage());
        clickDialogButton("我再看一下免責聲明");
        // assertSame proves that backing out of the refusal dialog keeps this PrivacyPage instance
        // rather than opening a new screen.
        assertSame(page, host.current());

        tapButton(page, "同意", 200);
        assertEquals("下次是否還需要顯示本設定頁?", dialogMessage());
        clickDialogButton("再次顯示");
        host.waitFor(MainMenu.class, 5000);

        // A second launch has to land on PrivacyPage again because "再次顯示" was chosen; waitFor
        // fails after 10 s if another screen comes up instead.
        host.launch();
        host.waitFor(PrivacyPage.class, 10000);
    }

    @Test
    public void registerProgressShowsTheChosenDepartmentsCallNumbersRefreshedWithThePhotoFetchedOnce() throws Exception {
        MainMenu menu = openMenu();
        tapMenu(menu, 1001, 300);
        List<String> departments = pickerNames(menu, 10000);
        // Takes the second name in the picker, so the picker must offer at least two departments.
        String department = departments.get(1);

        // Counts are snapshotted before the screen opens, so the later checks count only the
        // fetches this screen made.
        Map<String, Integer> fetchesBefore = server.imageFetchCounts();
        DepartmentRegisterReader reader = (DepartmentRegisterReader) pickDepartment(menu, department, 1500);
        host.run(1500);
        ListView list = reader.findViewById(R.id.base);

        // The rooms of that department on the live call-number board, with the number each calls.
        JSONArray board = new JSONObject(serverText("www.hospital.example/appapi/getRoomCallNumbers.php?version=1.0"))
                .getJSONArray("number_list");
        // Both maps are TreeMaps keyed by doctor name, so they compare equal whatever order the
        // rows are drawn in.
        Map<String, String> expected = new TreeMap<>();
        for (int i = 0; i < board.length(); i++) {
            JSONObject room = board.getJSONObject(i);
            for (ClinicSchedule.Doctor doctor : server.schedule().doctors()) {
                // Joins a board room to a schedule doctor by DocCode and keeps only doctors of
                // this department. If one doctor holds two rooms, the later room overwrites the
                // earlier one under the same name.
                if (doctor.id.equals(room.getString("DocCode")) && doctor.deptName.equals(department)) {
                    // RoomCode is parsed as an int to drop leading zeros: RoomCode "07" with SeqNo
                    // "12" gives "7 診 12", which is the same room, text and number the screen's
                    // two views joined by a space produce.
                    expected.put(doctor.name, Integer.parseInt(room.getString("RoomCode")) + " 診 " + room.getString("SeqNo"));
                }
            }
        }
        Map<String, String> shown = new TreeMap<>();
        // The last child is the footer note, so the loop stops one row short of it.
        for (int row = 0; row < list.getChildCount() - 1; row++) {
            View cell = list.getChildAt(row);
            shown.put(text(cell, R.id.doctorName), text(cell, R.id.roomNO) + " " + text(cell, R.id.registerNo));
        }
        // Stops the test passing vacuously when no doctor of this department is on the board,
        // which would make both maps empty.
        assertFalse(expected.isEmpty());
        assertEquals(expected, shown);
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertEquals("以上為各診目前看診號碼，實際看診順序以診間叫號為準。", text(footer, R.id.part2Text));

        // Each doctor's photo was fetched once and cached; the list is rebuilt by the service every 30 s
        // from the cache without fetching again.
        List<String> photos = new ArrayList<>();
        // Only doctors that appear in the list need a photo, so only their ids are checked.
        for (ClinicSchedule.Doctor doctor : server.schedule().doctors()) {
            if (expected.containsKey(doctor.name)) {
                photos.add(doctor.id);
            }
        }
        // The adapter instance is kept so the test can tell that the list was rebuilt: the refresh
        // installs a new adapter rather than updating this one.
        ListAdapter before = list.getAdapter();
        // Advances the main looper's clock by 30 seconds so the refresh scheduled on it runs;
        // host.run then lets the rebuilt rows settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        host.run(2000);
        assertNotSame(before, list.getAdapter());
        for (String id : photos) {
            String path = "/team/doctors/" + id + ".jpg";
            // The path doubles as the assertion message. The difference must be exactly 1: one
            // fetch when the list first appeared, and none after the rebuild.
            assertEquals(path, 1, server.imageFetchCount(path) - fetchesBefore.getOrDefault(path, 0));
            // The fetched photo is cached under the app's files directory at doctorV2/<id>.jpg.
            assertTrue(new File(host.app.getFilesDir(), "doctorV2/" + id + ".jpg").exists());
        }
    }

    @Test
    public void clinicTimetableShowsTodaysClinicsOfTheDepartmentAndDisablesDaysWithout() {
        MainMenu menu = openMenu();
        // Today comes from ClinicSchedule.now(), not the system clock; weekday runs from 1 for
        // Monday to 7 for Sunday.
        LocalDate today = ClinicSchedule.now().toLocalDate();
        int weekday = today.getDayOfWeek().getValue();
        tapMenu(menu, 1005, 300);
        String department = null;
        // Takes the first department, in picker order, that has at least one clinic today.
        for (String name : pickerNames(menu, 10000)) {
            if (!clinicsOf(name, today).isEmpty()) {
                department = name;
                break;
            }
        }
        OnLineClinicHourList hours = (OnLineClinicHourList) pickDepartment(menu, department, 2000);

        View days = hours.findViewById(R.id.functionArea);
        for (int day = 1; day <= 7; day++) {
            // Day buttons carry the tags "1001" to "1007", Monday to Sunday.
            ImageButton button = days.findViewWithTag(String.valueOf(1000 + day));
            // today.plusDays(day - weekday) maps each button to its date in the current week. With
            // today a Wednesday (3), button 1 gets today minus 2 days, the Monday, and is enabled
            // only if that date has clinics.
            assertEquals("day " + day, !clinicsOf(department, today.plusDays(day - weekday)).isEmpty(), button.isEnabled());
            assertEquals("day " + day, day == weekday, button.isSelected());
        }
        // Rows by session (morning, afternoon, evening), each session under its heading.
        List<ClinicSchedule.Clinic> clinics = clinicsOf(department, today);
        // Sorts by session number; List.sort is stable, so clinics within one session keep the
        // order the schedule gave them.
        clinics.sort((a, b) -> a.session.no - b.session.no);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < clinics.size(); i++) {
            // A heading goes before the first clinic and wherever the session number changes.
            // Sessions 1, 1, 2 give heading, clinic, clinic, heading, clinic.
            if (i == 0 || clinics.get(i - 1).session.no != clinics.get(i).session.no) {
                expected.add("heading");
            }
            expected.add(clinics.get(i).doctor.id + " " + clinics.get(i).doctor.name + " (" + clinics.get(i).room + ")");
        }
        List<String> shown = new ArrayList<>();
        ListView list = hours.findViewById(R.id.base);
        for (int row = 0; row < list.getChildCount(); row++) {
            View cell = list.getChildAt(row);
            // Heading rows are told apart by their weekday view and clinic rows by their docName
            // view. Rows with neither are skipped.
            if (cell.findViewById(R.id.weekday) != null) {
                shown.add("heading");
            } else if (cell.findViewById(R.id.docName) != null) {
                // Only the memo's first line is compared; it holds the room, matching the "(room)"
                // part of the expected string.
                shown.add(text(cell, R.id.docID) + " " + text(cell, R.id.docName) + " " + text(cell, R.id.memo).split("\n")[0]);
            }
        }
        assertEquals(expected, shown);
    }

    @Test
    public void clinicTimetableSaysSoWhenTheDepartmentHasNoClinicToday() {
        MainMenu menu = openMenu();
        LocalDate today = ClinicSchedule.now().toLocalDate();
        tapMenu(menu, 1005, 300);
        String department = null;
        // Takes the first department, in picker order, with no clinic today.
        for (String name : pickerNames(menu, 10000)) {
            if (clinicsOf(name, today).isEmpty()) {
                department = name;
                break;
            }
        }
        OnLineClinicHourList hours = (OnLineClinicHourList) pickDepartment(menu, department, 2000);

        ListView list = hours.findViewById(R.id.base);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("本日(" + WEEKDAYS[today.getDayOfWeek().getValue() - 1] + ")無看診時段，可以點選上方日期按鍵(深色者)切換日期。",
                text(list.getChildAt(0), R.id.memo));
    }

    @Test
    public void phoneCallsTheBookingLineWhenAllowedAndOtherwiseOffersTheSettings() {
        MainMenu menu = openMenu();
        tapMenu(menu, 1017, 200);
        assertEquals("很抱歉，您尚未賦予本App撥打電話的權限。\n在設定頁面開啟電話權限即可使用本功能，是否前往設定頁面?", dialogMessage());
        pressDialogButton("我要前往");
        // The settings Intent targets this app's own details page through a "package:" URI built
        // from its package name.
        Intent settings = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", host.app.getPackageName(), null), settings.getData());
        host.run(200);

        // Grants the permission through the Robolectric shadow, so the same tap now takes the
        // calling path.
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE);
        tapMenu(menu, 1017, 200);
        assertEquals("是否要撥打電話到預約掛號專線?", dialogMessage());
        pressDialogButton("是的");
        Intent call = nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:02-2345-6000"), call.getData());
    }

    @Test
    public void systemResetLogsTheMemberOutAndShowsTheDisclaimerAgainNextLaunch() {
        MainMenu menu = openMenu();
        // Sets up a logged-in member in two places: the UserInfo saved through CommonFunction with
        // the legal flag set, and a logged-in UserItem added to Databall's setupItem.
        CommonFunction cf = new CommonFunction("test", host.app);
        UserInfo info = new UserInfo();
        info.setUserID("A123456789");
        info.setLegal(true);
        cf.writeUserInfo(info);
        UserItem member = new UserItem();
        member.setIdNumber("A123456789");
        member.setBirthday("19850315");
        member.setLogin(true);
        Databall.Share().setupItem.add(member);

        tapMenu(menu, 1019, 200);
        assertEquals("請問是否需要重設預設使用者資訊，並且在下次開啟本App時顯示宣告頁與設定頁?", dialogMessage());
        clickDialogButton("確定");

        // The reset leaves the menu showing; it does not restart the app.
        assertSame(menu, host.current());
        // Each check reads a different store: the reloaded UserInfo, the in-memory memberHelper,
        // and a freshly loaded SetupItem. The last one shows that the cleared login was written
        // out, not only dropped from memory.
        assertFalse(cf.reloadUserInfo().isLegal());
        assertFalse(Databall.Share().memberHelper.isLogin());
        assertFalse(new SetupItem().load().findLoginUser());
        host.launch();
        host.waitFor(PrivacyPage.class, 10000);
    }

    @Test
    public void aMenuRestoredWithoutTheLaunchAsksToLogInAndStillResets() {
        // Android restores the menu in a new process: the launch screen, which makes the member helper, did not run.
        host.app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("privacypage", false).putBoolean("openAppFirst", false).commit();
        // The member is saved logged-in through SetupItem, but nothing builds the member helper,
        // as happens when the launch screen is skipped.
        UserItem member = new UserItem();
        member.setIdNumber("A123456789");
        member.setLogin(true);
        new SetupItem().load().add(member);
        // Starts MainMenu directly by its Intent, skipping the launch screen.
        host.start(new Intent(host.app, MainMenu.class));
        MainMenu menu = host.waitFor(MainMenu.class, 5000);
        // Both member entries, 1010 and 1011, answer with a log-in prompt instead of failing when
        // the member helper is missing.
        tapMenu(menu, 1010, 200);
        assertEquals("請先登入會員。", dialogMessage());
        clickDialogButton("好的，我瞭解了");
        tapMenu(menu, 1011, 200);
        assertEquals("尚未登入，請使用右下角功能，登入會員資訊。", dialogMessage());
        clickDialogButton("好的，我瞭解了");

        // The reset still clears the login saved in SetupItem, even though the member helper was
        // never made.
        tapMenu(menu, 1019, 200);
        clickDialogButton("確定");
        assertSame(menu, host.current());
        assertFalse(new SetupItem().load().findLoginUser());
    }

    @Test
    public void aClosedMenuNoLongerReactsToTheService() {
        MainMenu first = openMenu();
        tapMenu(first, 1001, 300);
        pickerNames(first, 10000);
        // The sub-view is hidden before the back press, so the destroyed menu's
        // subfunctionsSelectView starts out GONE; the final check shows that it stayed so.
        first.findViewById(R.id.hideSubView).performClick();
        first.onBackPressed();
        host.run(300);
        assertTrue(first.isDestroyed());

        host.launch();
        MainMenu again = host.waitFor(MainMenu.class, 10000);
        // The second menu asks the service for the department list again; host.run(500) leaves
        // time for any answer to reach a menu that was still listening.
        tapMenu(again, 1001, 300);
        pickerNames(again, 10000);
        host.run(500);
        assertEquals(View.GONE, first.findViewById(R.id.subfunctionsSelectView).getVisibility());
    }

    @Test
    public void launchReachesTheMenuWhenTheMemoCannotBeWritten() throws Exception {
        // A file where the doctorV2 folder goes: neither the memo's write nor the bundled memo's unzip can succeed.
        // The Application's own memo fetch may still be writing in that folder: clear it until the file stands.
        File doctorV2 = new File(host.app.getFilesDir(), "doctorV2");
        // Up to 100 attempts. Each one deletes whatever stands at doctorV2, recursively, and
        // creates an empty file there. createNewFile returns false without throwing if a folder
        // was made again in between, so the loop checks isFile before trying again.
        for (int i = 0; i < 100 && !doctorV2.isFile(); i++) {
            deleteAll(doctorV2);
            doctorV2.createNewFile();
        }
        // Fails here if the Application's own writes won every attempt and no file is standing.
        assertTrue(doctorV2.isFile());
        // Clearing "privacypage" lets the launch go straight to the menu.
        host.app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("privacypage", false).commit();
        host.launch();
        MainMenu menu = host.waitFor(MainMenu.class, 10000);
        // Neither failed write may surface as a dialog.
        assertNull(dialogMessage());
        // The menu's function list is still built in full, with 7 adapter rows.
        assertEquals(7, ((ListView) menu.findViewById(R.id.functionsSelectBase)).getAdapter().getCount());
    }

    @Test
    public void theOlderHomeMenuWorksWhenStartedByItsIntent() {
        // openMenu runs first, so the app's start-up has happened before the older menu is started
        // on its own.
        openMenu();
        host.start(new Intent(host.app, FunctionsSelecter.class));
        FunctionsSelecter older = host.waitFor(FunctionsSelecter.class, 5000);
        host.run(2000);
        // The older menu shows the server's announcement in a dialog that must be dismissed before
        // its entries can be tapped.
        assertEquals("歡迎使用本院行動掛號服務（伺服器公告）", dialogMessage());
        clickDialogButton("好的，我瞭解了");

        ListView grid = older.findViewById(R.id.functionsSelectBase);
        // findViewWithTag only finds views the ListView has built, so the list is scrolled to
        // position 4 first to bring the row with tag 1014 into being.
        grid.setSelection(4);
        host.run(100);
        grid.findViewWithTag(1014).performClick();
        // The older menu keeps no service alive, so the screen it opens may bounce back: read what it started.
        Intent started = org.robolectric.Shadows.shadowOf(host.app).peekNextStartedActivity();
        assertEquals(com.dradetor.hospital.register.CSHSD.Function.About.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Returns a new list of the schedule's clinics on that date whose doctor belongs to the
     * department, so callers may sort it.
     */
    private List<ClinicSchedule.Clinic> clinicsOf(String department, LocalDate date) {
        List<ClinicSchedule.Clinic> clinics = new ArrayList<>();
        for (ClinicSchedule.Clinic clinic : server.schedule().clinicsOn(date)) {
            if (clinic.doctor.deptName.equals(department)) {
                clinics.add(clinic);
            }
        }
        return clinics;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the
     * cell has no view with that id.
     */
    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain file or a missing path, which ends the recursion; delete's result is
     * ignored.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
