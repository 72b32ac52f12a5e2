/*
 * Robolectric tests of the reminder feature, driven the way a user goes through the list screen
 * RemindDataList and the setup screen RemindDataSetup. Setup uses a date picker, list dialogs for
 * department and doctor, and a dialog for the number. Reminders are stored as newline-separated,
 * '#'-joined lines under "remindList" in the "RemindPlst" preferences. The tests seed and read
 * that store through store, stored and line, and check armed alarms through the shadow
 * AlarmManager in Asia/Taipei time. RemindHelper and RemindNotification are also exercised
 * directly, including the copy of reminders the stub server keeps per push token.
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Library.ApplicationShare;
import com.dradetor.hospital.register.CSHSD.Remind.RemindDataList;
import com.dradetor.hospital.register.CSHSD.Remind.RemindDataSetup;
import com.dradetor.hospital.register.CSHSD.Remind.RemindHelper;
import com.dradetor.hospital.register.CSHSD.Remind.RemindNotification;
import com.dradetor.mobile.register.common.libary.data.BookingItem;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReminderService;
import stubserver.StubServer;

public class RemindTest extends AppTest {

    /**
     * TemporalAdjusters.next gives the Monday strictly after today, so MONDAY is always 1 to 7
     * days ahead: inside the 60-day window and never today.
     */
    private static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));

    @Test
    public void addedReminderIsListedWithItsAlarmTwoHoursBeforeAndTheAlarmPostsTheNotice() throws Exception {
        RemindDataList list = openReminders();
        assertEquals(0, rows(list).size());

        // The step texts are checked after each step, so a wrong default or a step that does not
        // update its label fails at that step.
        RemindDataSetup setup = openNewReminder(list);
        pickDate(setup, MONDAY);
        assertEquals(MONDAY.getYear() + "年" + MONDAY.getMonthValue() + "月" + MONDAY.getDayOfMonth() + "日星期一",
                text(setup, R.id.step1Text));
        // Step 2 offers the departments holding clinics on the picked Monday; index 0 picks the
        // first.
        assertEquals(List.of("家醫科", "一般內科", "小兒科", "婦產科"), pick(setup, R.id.step2, 0));
        assertEquals(List.of("8:30 王大明 醫師", "13:30 李美華 醫師"), pick(setup, R.id.step3, 0));
        enterNumber(setup, "12");
        setup.findViewById(R.id.sure).performClick();

        list = host.waitFor(RemindDataList.class, 5000);
        assertEquals(List.of(List.of("提醒 1", MONDAY.getYear() + "年" + MONDAY.getMonthValue() + "月" + MONDAY.getDayOfMonth()
                + "日星期一", "開診時間:8:30", "家醫科", "王大明 醫師", "看診號碼: 12")), rows(list));
        // The alarm is armed two hours before the clinic start: a start of 8:30 gives 6:30 on that
        // day.
        assertEquals(List.of(alarmAt(MONDAY, 6, 30)), alarms());

        // Firing the next scheduled alarm and running 300 ms lets the alarm path post notification
        // 1001. Its text repeats the month and day, the department, the doctor and the number.
        alarmManager().fireAlarm(alarmManager().peekNextScheduledAlarm());
        host.run(300);
        Notification notice = notificationManager().getNotification(1001);
        assertEquals(String.format("提醒您今日(%d/%d)預約掛號的資訊為家醫科王大明醫生，就診號為12",
                MONDAY.getMonthValue(), MONDAY.getDayOfMonth()), notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("reminder_channel", notice.getChannelId());
    }

    @Test
    public void editingReplacesTheReminderAndItsAlarmAndDeletingRemovesBoth() {
        // The line is stored before the list opens, so the list loads it as row 0.
        store(line("王大明", "家醫科", MONDAY, 830, 1200, 12));
        RemindDataList list = openReminders();
        RemindDataSetup setup = openRow(list, 0);
        assertEquals(MONDAY.getYear() + "年" + MONDAY.getMonthValue() + "月" + MONDAY.getDayOfMonth() + "日星期一",
                text(setup, R.id.step1Text));
        assertEquals("家醫科", text(setup, R.id.step2Text));
        assertEquals("8:30 王大明 醫師", text(setup, R.id.step3Text));
        assertEquals("12", text(setup, R.id.registerNo));

        // Index 1 of step 3 is the 13:30 doctor. The stored line must become line("李美華", …, 1330,
        // 1700, 12), whose session works out to 2 because 1330 is below 1700.
        pick(setup, R.id.step3, 1);
        setup.findViewById(R.id.sure).performClick();
        list = host.waitFor(RemindDataList.class, 5000);
        assertEquals(List.of(line("李美華", "家醫科", MONDAY, 1330, 1700, 12)), stored());
        assertEquals("開診時間:13:30", rows(list).get(0).get(2));
        // The edit replaces the alarm rather than adding one: 13:30 minus two hours gives one
        // alarm at 11:30.
        assertEquals(List.of(alarmAt(MONDAY, 11, 30)), alarms());

        setup = openRow(list, 0);
        // On an existing reminder the cancel button deletes it, so the row, the stored line and
        // the alarm must all be gone.
        setup.findViewById(R.id.cancel).performClick();
        list = host.waitFor(RemindDataList.class, 5000);
        assertEquals(0, rows(list).size());
        assertEquals(List.of(), stored());
        assertEquals(List.of(), alarms());
    }

    @Test
    public void editingAReminderOfADepartmentNotInTheMemoAsksForTheDepartmentAgain() {
        // 牙科 is not among the departments the setup offers. The saved name is shown, but
        // confirming must be refused with the blank-field message and must leave the store
        // unchanged.
        store(line("王大明", "牙科", MONDAY, 830, 1200, 12));
        RemindDataSetup setup = openRow(openReminders(), 0);
        assertEquals("牙科", text(setup, R.id.step2Text));

        setup.findViewById(R.id.sure).performClick();
        host.run(200);
        assertEquals("各選項都不可空白，不便之處還請見諒，謝謝", dialogMessage());
        assertEquals(List.of(line("王大明", "牙科", MONDAY, 830, 1200, 12)), stored());

        // Only after re-picking a department and a doctor is the line rewritten with 家醫科.
        clickDialogButton("確定");
        pick(setup, R.id.step2, 0);
        pick(setup, R.id.step3, 0);
        setup.findViewById(R.id.sure).performClick();
        host.waitFor(RemindDataList.class, 5000);
        assertEquals(List.of(line("王大明", "家醫科", MONDAY, 830, 1200, 12)), stored());
    }

    @Test
    public void aDepartmentMissingFromTheMemoIsListedByItsClinicsName() {
        RemindDataSetup setup = openNewReminder(openReminders());
        ((ApplicationShare) host.app).getMemo.getDeptItemByDeptID().remove("598"); // a memo whose team list lacks radiology
        // MONDAY plus two days is a Wednesday. With 598 gone from the memo's map, the radiology
        // clinic must still be listed, fifth, by its clinic name.
        pickDate(setup, MONDAY.plusDays(2));
        assertEquals(List.of("家醫科", "一般內科", "小兒科", "婦產科", "放射科"), pick(setup, R.id.step2, 4));
        assertEquals("放射科", text(setup, R.id.step2Text));
        assertEquals(List.of("13:30 許文彥 醫師"), pick(setup, R.id.step3, 0));
    }

    @Test
    public void dateMustBeFromTodayToSixtyDaysAheadAndAKeypadSymbolInTheNumberIsNoCrash() {
        RemindDataSetup setup = openNewReminder(openReminders());
        LocalDate today = LocalDate.now();

        // Yesterday and 61 days ahead are both refused with their own messages, and the step label
        // stays at its placeholder.
        pickDate(setup, today.minusDays(1));
        assertEquals("選擇時間已過，請重新選擇", dialogMessage());
        clickDialogButton("確定");
        pickDate(setup, today.plusDays(61));
        assertEquals("選擇提示時間過久，請重新選擇", dialogMessage());
        clickDialogButton("確定");
        assertEquals("選擇看診日期", text(setup, R.id.step1Text));

        // Both ends of the window are accepted: 60 days ahead and today itself.
        pickDate(setup, today.plusDays(60));
        assertTrue(text(setup, R.id.step1Text).startsWith(today.plusDays(60).getYear() + "年"));
        pickDate(setup, today);
        assertTrue(text(setup, R.id.step1Text).startsWith(today.getYear() + "年" + today.getMonthValue() + "月"
                + today.getDayOfMonth() + "日"));

        // The number field keeps the typed text as is, '#' included, and the screen goes on
        // without a crash.
        enterNumber(setup, "12#");
        assertEquals("12#", text(setup, R.id.registerNo));
    }

    @Test
    public void setupWaitsForTheClinicTableAndRefusesAWeekdayWithoutClinics() throws Exception {
        // The weekly clinic table arrives only when the gate opens, and without its Sunday clinics.
        CountDownLatch gate = new CountDownLatch(1);
        // served lets the test know the blocked reply was built after the gate opened, before it
        // waits for the app to take it in.
        CountDownLatch served = new CountDownLatch(1);
        server.route("clinic-schedule.example", "/api/showWeeklyClinicListV2", request -> {
            // The stub's thread waits here for up to 5 minutes, so the app sees no table until the
            // test calls gate.countDown().
            gate.await(5, TimeUnit.MINUTES);
            StubServer.Reply reply = server.schedule().weeklyClinicList(request);
            // The stub's normal reply is built first and its private body is read by reflection,
            // so the Sunday records can be cut from the real table.
            java.lang.reflect.Field body = StubServer.Reply.class.getDeclaredField("body");
            body.setAccessible(true);
            served.countDown();
            return StubServer.Reply.text(200, withoutWeekday(new String((byte[]) body.get(reply), "UTF-8"), "7"));
        });
        try {
            // The screen is opened with the shorter 200 ms run, so the table is still pending and
            // a covering dialog is showing. The test cancels it to reach the date step.
            RemindDataSetup setup = openNewReminder(openReminders(), false);
            Dialog cover = ShadowDialog.getLatestDialog();
            assertTrue(cover.isShowing());
            cover.cancel();
            pickDate(setup, MONDAY);
            assertEquals("目前尚未取得門診表，請稍候再試", dialogMessage());
            clickDialogButton("確定");

            gate.countDown();
            assertTrue(served.await(30, TimeUnit.SECONDS));
            // After the reply is served, the 2 s run gives the app time to take in the table
            // before the next pick.
            host.run(2000);
            // MONDAY plus six days is the Sunday whose records withoutWeekday removed, so that day
            // has no clinics.
            pickDate(setup, MONDAY.plusDays(6));
            assertEquals("該時段無醫生門診資訊，請重新填寫", dialogMessage());
            clickDialogButton("確定");
            pickDate(setup, MONDAY);
            assertEquals(List.of("家醫科", "一般內科", "小兒科", "婦產科"), pick(setup, R.id.step2, 0));
        } finally {
            // The gate is opened again in finally so a stub thread still waiting cannot hang. The
            // default route is restored for later tests even when an assertion fails.
            gate.countDown();
            server.route("clinic-schedule.example", "/api/showWeeklyClinicListV2", server.schedule()::weeklyClinicList);
        }
    }

    @Test
    public void pastRemindersAreDroppedAndTheOthersReArmed() {
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // Two lines are dated yesterday, one of them an evening clinic with number 0, whose last
        // field becomes max(1, -5) = 1. Only the Monday line may survive opening the list, and it
        // must have its alarm armed again.
        store(line("陳志強", "一般內科", yesterday, 830, 1200, 5), line("王大明", "家醫科", MONDAY, 830, 1200, 12),
                line("林怡君", "一般內科", yesterday, 1800, 2100, 0));
        RemindDataList list = openReminders();
        assertEquals(1, rows(list).size());
        assertEquals("王大明 醫師", rows(list).get(0).get(4));
        assertEquals(List.of(line("王大明", "家醫科", MONDAY, 830, 1200, 12)), stored());
        assertEquals(List.of(alarmAt(MONDAY, 6, 30)), alarms());
    }

    @Test
    public void removingAReminderRemovesEveryEqualEntry() {
        String same = line("王大明", "家醫科", MONDAY, 830, 1200, 12);
        String other = line("李美華", "家醫科", MONDAY, 1330, 1700, 3);
        store(same, same, other);
        // RemindHelper is built directly on the same preferences name. The item is parsed from the
        // duplicated line, and both equal copies must go while the other line stays.
        new RemindHelper("token", host.app, "RemindPlst").remindListRemove(new BookingItem(same, true));
        assertEquals(List.of(other), stored());
    }

    @Test
    public void remindNotificationPostsItsTextOpeningTheApp() {
        Intent intent = new Intent(host.app, RemindNotification.class);
        intent.putExtra("notification content", "提醒您今日(1/5)預約掛號的資訊為家醫科王大明醫生，就診號為12");
        // RemindNotification is started with the text under the "notification content" extra. It
        // must post notification 10 with that ticker text and an immutable intent that opens
        // MainActivity.
        host.start(intent);
        host.run(300);
        Notification notice = notificationManager().getNotification(10);
        assertEquals("提醒您今日(1/5)預約掛號的資訊為家醫科王大明醫生，就診號為12", notice.tickerText.toString());
        assertTrue(shadowOf(notice.contentIntent).isImmutable());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void remoteRemindersAreKeptPerPushToken() {
        BookingItem item = new BookingItem(line("王大明", "家醫科", MONDAY, 830, 1200, 12), true);
        item.setTokenString("push:token-1");
        RemindHelper helper = new RemindHelper("push:token-1", host.app, "RemindPlst");
        helper.remoteRemindListAdd(item);
        host.run(1000);
        // The server keys reminders by the clinic date as yyyyMMdd. The rest of the record is
        // compared as the stub renders it.
        String key = String.format("%04d%02d%02d", MONDAY.getYear(), MONDAY.getMonthValue(), MONDAY.getDayOfMonth());
        // The stub keeps this reminder under "push#token-1" for the token "push:token-1" the
        // helper was given.
        List<ReminderService.Reminder> kept = server.reminders().reminders("push#token-1");
        assertEquals(1, kept.size());
        assertEquals(key + ",3,家醫科,830,1200,王大明,12,7", kept.get(0).toString());

        // Removing with the same item must leave that token with no reminders after a 1 s run.
        helper.remoteRemindListRemove(item);
        host.run(1000);
        assertEquals(0, server.reminders().reminders("push#token-1").size());
    }

    // ---- the screens, as a user goes through them

    private RemindDataList openReminders() {
        // The launch passes the privacy page by its sure button and the "不再顯示" dialog, then opens
        // the menu cell tagged 1002.
        host.launch();
        PrivacyPage page = host.waitFor(PrivacyPage.class, 10000);
        page.sureButton(null);
        clickDialogButton("不再顯示");
        MainMenu menu = host.waitFor(MainMenu.class, 10000);
        ListView grid = menu.findViewById(R.id.functionsSelectBase);
        menu.functionClick(grid.findViewWithTag(1002));
        return host.waitFor(RemindDataList.class, 5000);
    }

    private RemindDataSetup openNewReminder(RemindDataList list) {
        return openNewReminder(list, true);
    }

    private RemindDataSetup openNewReminder(RemindDataList list, boolean waitForTable) {
        ListView base = list.findViewById(R.id.base);
        // The add button sits in the last row of the list adapter. A fresh view of that row is
        // built with getView and its button is clicked.
        base.getAdapter().getView(base.getAdapter().getCount() - 1, null, base).findViewById(R.id.addNewRemind).performClick();
        RemindDataSetup setup = host.waitFor(RemindDataSetup.class, 5000);
        // 500 ms normally lets the clinic table load; 200 ms is used when the test wants to catch
        // it still pending.
        host.run(waitForTable ? 500 : 200);
        return setup;
    }

    private RemindDataSetup openRow(RemindDataList list, int index) {
        ListView base = list.findViewById(R.id.base);
        // The row's view is built fresh and clicked through performItemClick, with the index as
        // both position and id.
        base.performItemClick(base.getAdapter().getView(index, null, base), index, index);
        RemindDataSetup setup = host.waitFor(RemindDataSetup.class, 5000);
        host.run(500);
        return setup;
    }

    private void pickDate(RemindDataSetup setup, LocalDate date) {
        setup.findViewById(R.id.step1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, hence the -1; January of LocalDate is 1 here.
        picker.getDatePicker().updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        host.run(200);
    }

    /** Taps the step button, returns the choices its list offers and taps the one at index. */
    private List<String> pick(RemindDataSetup setup, int step, int index) {
        setup.findViewById(step).performClick();
        // The step's choices are read from the adapter of the latest AlertDialog, each by
        // toString, before the tap.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            choices.add(items.getAdapter().getItem(i).toString());
        }
        // The item is clicked with a null view, so only its position and id reach the app's
        // listener.
        items.performItemClick(null, index, index);
        host.run(200);
        return choices;
    }

    private void enterNumber(RemindDataSetup setup, String number) {
        setup.findViewById(R.id.registerNo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(200);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The reminder rows the list shows (without the last row, the add button), each as its texts. */
    private static List<List<String>> rows(RemindDataList list) {
        ListView base = list.findViewById(R.id.base);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < base.getAdapter().getCount() - 1; i++) {
            View row = base.getAdapter().getView(i, null, base);
            List<String> texts = new ArrayList<>();
            for (int id : new int[]{R.id.remindIndex, R.id.dateString, R.id.startTime, R.id.deptName, R.id.docName, R.id.registerNO}) {
                texts.add(((TextView) row.findViewById(id)).getText().toString());
            }
            rows.add(texts);
        }
        return rows;
    }

    // ---- what the app keeps

    /** A stored reminder line as the app writes it. */
    private static String line(String doctor, String dept, LocalDate date, int start, int end, int number) {
        // The session comes from the start time: below 1200 gives 1, below 1700 gives 2, otherwise
        // 3. So 830 gives 1, 1330 gives 2 and 1800 gives 3.
        int time = start < 1200 ? 1 : start < 1700 ? 2 : 3;
        // The fields are doctor, department, year, month, day, ISO weekday (Monday is 1), start,
        // end, session, number and max(1, number - 5), each followed by '#'. A number of 12 gives
        // 7 in the last field; a number of 0 gives 1.
        return String.join("#", doctor, dept, String.valueOf(date.getYear()), String.valueOf(date.getMonthValue()),
                String.valueOf(date.getDayOfMonth()), String.valueOf(date.getDayOfWeek().getValue()), String.valueOf(start),
                String.valueOf(end), String.valueOf(time), String.valueOf(number), String.valueOf(Math.max(1, number - 5))) + "#";
    }

    private void store(String... lines) {
        // commit writes before returning, so a screen opened next reads the seeded lines. Each
        // line, the last included, ends with "\n".
        host.app.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).edit()
                .putString("remindList", String.join("\n", lines) + "\n").commit();
    }

    private List<String> stored() {
        String list = host.app.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).getString("remindList", "");
        // An empty store gives an empty list, and split drops the trailing empty piece after the
        // last "\n".
        return list.isEmpty() ? List.of() : List.of(list.split("\n"));
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
    }

    private org.robolectric.shadows.ShadowNotificationManager notificationManager() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The scheduled alarms as Taipei times to the second. */
    private List<String> alarms() {
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            // Trigger times are shown in Asia/Taipei with nanoseconds dropped.
            // LocalDateTime.toString then matches what alarmAt builds for the same hour and
            // minute.
            times.add(java.time.Instant.ofEpochMilli(alarm.getTriggerAtMs()).atZone(ZoneId.of("Asia/Taipei"))
                    .toLocalDateTime().withNano(0).toString());
        }
        return times;
    }

    private static String alarmAt(LocalDate date, int hour, int minute) {
        return date.atTime(hour, minute, 0).toString();
    }

    /** The weekly clinic list without the clinics held on this weekday. */
    private static String withoutWeekday(String body, String weekday) {
        List<String> depts = new ArrayList<>();
        // The body splits into departments on '&', each "head:doctors". Doctors split on '#',
        // records on '*' and fields on ','.
        for (String dept : body.split("&")) {
            String[] parts = dept.split(":");
            List<String> doctors = new ArrayList<>();
            for (String doctor : parts[1].split("#")) {
                List<String> records = new ArrayList<>();
                for (String record : doctor.split("\\*")) {
                    // Records whose field 4 equals the weekday are dropped. For example,
                    // "1:a,b,c,d,7*a,b,c,d,1" with "7" becomes "1:a,b,c,d,1". A doctor left with
                    // no records becomes an empty string.
                    if (!record.split(",")[4].equals(weekday)) {
                        records.add(record);
                    }
                }
                doctors.add(String.join("*", records));
            }
            depts.add(parts[0] + ":" + String.join("#", doctors));
        }
        return String.join("&", depts);
    }
}
