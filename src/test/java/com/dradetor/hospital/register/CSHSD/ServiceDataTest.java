/*
 * Every reply the service broadcasts is gathered in replies by listenToService, keyed by its flag.
 * tap clears that map, clicks menu cells and runs the host for 2 s, and last fails when a flag
 * never arrived. Expected tables are rebuilt from the stub server's schedule: weeklyClinics for
 * the week and todaysClinicByRoom for the register list. They are compared with bundles brought
 * into the same sorted form by clinicHours. Tests that change the server URL or a route put it
 * back in a finally block, so later tests use the default stub.
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import com.dradetor.hospital.register.CSHSD.Library.Common.ZipUtils;
import com.dradetor.hospital.register.CSHSD.Library.data.FHCReturnItem;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.BookingHelper;
import com.dradetor.mobile.register.common.libary.CSHServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.net.ServerSocket;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ClinicSchedule;
import stubserver.DataFiles;
import stubserver.FhcEndpoint;
import stubserver.StubServer;

/**
 * The background data of the app against the replacement servers: the memo the launch downloads, and
 * the service HospitalServices answering the home menu's commands with the tables it loads.
 */
public class ServiceDataTest extends AppTest {

    /**
     * This is the dialog the menu shows when the clinic table cannot be fetched.
     */
    private static final String CLINIC_ERROR = "尚未取得門診資訊，請檢查網路連線是否可以使用並稍候再試!!";

    /** The service's replies (action send.to.userinterface) by flag, latest last. */
    private final Map<Integer, List<Bundle>> replies = new HashMap<>();

    @Test
    public void launchShowsTheServedStartupMessageOncePerLaunch() {
        // The expected startup message is read from the memo file the stub serves.
        String served = DataFiles.json(server.dataDir(), "memo.json").optString("startupMessage");

        launchToMenu(host);
        assertEquals(served, dialogMessage());
        clickDialogButton("好的，我瞭解了");

        // Another home screen in the same launch (as every screen's return opens one) shows nothing.
        host.start(new Intent(host.app, MainMenu.class));
        host.waitFor(MainMenu.class, 5000);
        assertNull(dialogMessage());

        // A new AppHost acts as a new launch, so the message must come back once more.
        AppHost again = new AppHost();
        again.launch();
        again.waitFor(MainMenu.class, 10000);
        assertEquals(served, dialogMessage());
    }

    @Test
    public void serviceAnswersTimetableAndRegisterFromTodaysSchedule() throws Exception {
        MainMenu menu = launchToMenu(host);
        listenToService();

        tap(menu, 1005);
        // Tapping 1005 must bring a 10041 reply as well as the 4001 table bundle.
        assertTrue(replies.containsKey(10041));
        assertEquals(weeklyClinics(), clinicHours(last(4001)));
        // On a device the broadcast is parcelled, which serializes the table.
        Parcel.obtain().writeSerializable(last(4001).getSerializable("new Clinic Hour list"));

        tap(menu, 1001);
        assertTrue(replies.containsKey(10031));
        Bundle register = last(4002);
        // The expected register list uses the stub's clock, so both sides agree on which clinics
        // have started.
        int nowMinutes = minutes(ClinicSchedule.now());
        Map<String, ClinicSchedule.Clinic> byRoom = todaysClinicByRoom(nowMinutes);
        List<String> depts = new ArrayList<>();
        depts.add("所有科別");
        // A TreeMap keyed by numeric department ID orders the names by ID after the leading "所有科別"
        // entry. Rooms of the same department add one name only.
        Map<Integer, String> deptNames = new TreeMap<>();
        for (ClinicSchedule.Clinic clinic : byRoom.values()) {
            deptNames.put(Integer.parseInt(clinic.doctor.deptID), clinic.doctor.deptName);
        }
        depts.addAll(deptNames.values());
        assertEquals(depts, register.getStringArrayList("all dept List of register"));

        @SuppressWarnings("unchecked")
        List<RegisterItem> all = ((HashMap<String, ArrayList<RegisterItem>>) register.getSerializable("new Register List")).get("所有科別");
        assertEquals(byRoom.size(), all.size());
        for (RegisterItem item : all) {
            ClinicSchedule.Clinic clinic = byRoom.get(item.getRoom());
            assertNotNull("room " + item.getRoom(), clinic);
            assertEquals(clinic.doctor.name, item.getDoctor());
            assertEquals(clinic.doctor.deptName, item.getDeptName());
            // The number the server called when asked: now, or a minute ago when the minute turned since.
            assertTrue(item.getNo() == ClinicSchedule.callNumber(clinic, nowMinutes)
                    || item.getNo() == ClinicSchedule.callNumber(clinic, nowMinutes - 1));
        }
        // The home screen offers the register list's departments.
        ListView picker = menu.findViewById(R.id.subfunctionsSelectBase);
        // The picker counts the "所有科別" entry too, as depts does.
        assertEquals(depts.size(), picker.getAdapter().getCount());
    }

    @Test
    public void bookingListAskedOfTheServiceArrivesAndIsStored() throws Exception {
        launchToMenu(host);
        listenToService();

        // As the online booking screen asks: the first 4005 builds the helper, which fetches the list.
        sendToService(4005);
        // The 2 s run gives the helper time to fetch. last then fails if no 4005 reply came back.
        host.run(2000);
        last(4005);
        String stored = host.app.getSharedPreferences("booking", Context.MODE_PRIVATE).getString("booking", "");
        ClinicSchedule.Doctor first = server.schedule().doctors().get(0);
        // The stored booking list must begin with the first doctor as "name,deptID,id,deptName@@".
        assertTrue(stored.startsWith(first.name + "," + first.deptID + "," + first.id + "," + first.deptName + "@@"));
    }

    @Test
    public void twoScheduleRequestsInARowEachAnswerTheirOwnCaller() {
        BookingHelper helper = new BookingHelper();
        List<String> answered = Collections.synchronizedList(new ArrayList<>());
        helper.startToGetData(host.app, "王醫師", (code, message, data) -> answered.add("first"));
        helper.startToGetData(host.app, "李醫師", (code, message, data) -> answered.add("second"));
        // The loop runs the host in 50 ms steps, at most 100 times, until both callbacks have
        // fired. The assertion then needs each fired once and in request order.
        for (int i = 0; i < 100 && answered.size() < 2; i++) {
            host.run(50);
        }
        assertEquals(List.of("first", "second"), answered);
    }

    @Test
    public void postFhcWithAnUnknownTypeGetsTheEnvelopesError() throws Exception {
        // key is the current epoch time in seconds.
        JSONObject request = new JSONObject().put("type", "no_such_operation")
                .put("key", System.currentTimeMillis() / 1000).put("data", new JSONObject());

        // The request travels gxzip-compressed. The reply puts the HTTP status on its first line
        // and the compressed envelope on its last.
        String reply = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP", "CSH", ZipUtils.gxzip(request.toString()));

        String[] lines = reply.split("\n");
        assertEquals("200", lines[0]);
        FHCReturnItem envelope = new FHCReturnItem(ZipUtils.gxunzip(lines[lines.length - 1]));
        assertEquals(FhcEndpoint.CODE_UNKNOWN_TYPE, envelope.getCode());
        assertEquals(1, envelope.getData().getInt("isValid"));
        assertTrue(envelope.getData().getString("desc").contains("no_such_operation"));
    }

    @Test
    public void whileTheServerIsDownTheMenuShowsItsErrorsAndRecoversAfter() throws Exception {
        String serverUrl = System.getProperty("server.url");
        int closedPort;
        // Port 0 gives a free port that is closed again at once, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MainMenu menu;
        try {
            // The server URL points at the closed port only for the launch and the first taps.
            // finally restores it even when an assertion fails.
            System.setProperty("server.url", "http://127.0.0.1:" + closedPort);
            menu = launchToMenu(host);
            listenToService();

            tap(menu, 1005);
            assertEquals(CLINIC_ERROR, dialogMessage());
            clickDialogButton("確定");

            tap(menu, 1001);
            Dialog cover = ShadowDialog.getLatestDialog();
            // Tapping 1001 with no register list yet leaves a progress dialog covering the menu.
            assertTrue(cover instanceof ProgressDialog && cover.isShowing());
        } finally {
            System.setProperty("server.url", serverUrl);
        }

        // The service refreshes the register list every 30 s; today's clinics are fetched again too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        host.run(2000);
        // After the refresh the register bundle 4002 must arrive and the covering dialog must be
        // closed.
        assertTrue(replies.containsKey(4002));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // Tapped twice before the table arrives: two fetches, each clinic still once.
        tap(menu, 1005, 1005);
        assertEquals(weeklyClinics(), clinicHours(last(4001)));
    }

    @Test
    public void aServiceStoppedBeforeItsIdleCountdownEndsStopsTickingAndAStartedOneTicksAgain() {
        listenToService();
        ServiceController<HospitalServices> stopped = Robolectric.buildService(HospitalServices.class).create();
        sendToService(1001); // no screen in front: the stop countdown of 10 s runs
        host.run(100);
        // The service is destroyed before its 10 s countdown ends. After 15 s of main-looper time,
        // no 1902 reply may have come.
        stopped.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(replies.containsKey(1902));

        // A newly created service that gets 1001 must send 1902 within the same 15 s.
        Robolectric.buildService(HospitalServices.class).create();
        sendToService(1001);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(replies.containsKey(1902));
        awaitBackgroundWork(); // the services' first fetches end in this test
    }

    @Test
    public void aBookingListAskedBeforeAnyBookingStepIsAnswered() {
        listenToService();
        Robolectric.buildService(HospitalServices.class).create();
        sendToService(10154);
        // The loop polls for a 10121 reply for up to 5 s, running the host in 100 ms steps.
        for (long end = System.currentTimeMillis() + 5000; !replies.containsKey(10121) && System.currentTimeMillis() < end; ) {
            host.run(100);
        }
        last(10121); // the old booking list page is not served here
    }

    @Test
    public void aRefusedWeeklyScheduleKeepsTheSavedDepartmentList() {
        SharedPreferences dept = host.app.getSharedPreferences("dept", Context.MODE_PRIVATE);
        // The saved department list is seeded and the weekly schedule route answers 500. After the
        // service's fetch ends, the saved list must be unchanged.
        dept.edit().putString("deptList", "1,家醫科,").commit();
        server.route("clinic-schedule.example", "/api/showWeeklyClinicListV2", request -> StubServer.Reply.text(500, "維護中"));
        try {
            Robolectric.buildService(HospitalServices.class).create();
            awaitBackgroundWork(); // the service's schedule fetch is done
        } finally {
            server.route("clinic-schedule.example", "/api/showWeeklyClinicListV2", server.schedule()::weeklyClinicList);
        }
        assertEquals("1,家醫科,", dept.getString("deptList", null));
    }

    /** Runs the host until the background work queued so far (one task after another) is done. */
    private void awaitBackgroundWork() {
        AtomicBoolean done = new AtomicBoolean();
        // A marker task is queued behind the work already started. Its doInBackground only sets
        // the flag.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                done.set(true);
                return null;
            }
        }.execute();
        // The host is run in 100 ms steps for up to 5 s, and the test fails if the marker never
        // ran.
        for (long end = System.currentTimeMillis() + 5000; !done.get() && System.currentTimeMillis() < end; ) {
            host.run(100);
        }
        assertTrue(done.get());
    }

    private MainMenu launchToMenu(AppHost appHost) {
        // Presetting "privacypage" to false in MyPrefs lets the launch reach MainMenu directly, as
        // the wait below expects.
        appHost.app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("privacypage", false).commit();
        appHost.launch();
        return appHost.waitFor(MainMenu.class, 10000);
    }

    /** Taps the home screen's entries with these tags (one after another, the host not run between). */
    private void tap(MainMenu menu, int... tags) {
        replies.clear();
        for (int tag : tags) {
            View cell = menu.findViewById(R.id.functionsSelectBase).findViewWithTag(tag);
            cell.performClick();
        }
        host.run(2000);
    }

    private void listenToService() {
        // The receiver is registered on the application context with RECEIVER_NOT_EXPORTED. It
        // stays registered for the rest of the test, adding every reply by its "Intent.Flag".
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                replies.computeIfAbsent(extras.getInt("Intent.Flag"), k -> new ArrayList<>()).add(extras);
            }
        }, new IntentFilter("com.firhed.Hospital.Register.CSH.send.to.userinterface"), Context.RECEIVER_NOT_EXPORTED);
    }

    private void sendToService(int flag) {
        Intent intent = new Intent("com.firhed.Hospital.Register.CSH.sned.to.service");
        // setPackage limits the broadcast to this app's own receivers.
        intent.setPackage(host.app.getPackageName());
        intent.putExtra("Intent.Flag", flag);
        host.app.sendBroadcast(intent);
    }

    private Bundle last(int flag) {
        List<Bundle> bundles = replies.get(flag);
        assertNotNull("no reply " + flag + " among " + replies.keySet(), bundles);
        return bundles.get(bundles.size() - 1);
    }

    /** This week's clinics of the schedule file: dept ID -> weekday -> sorted "doctor,id,session,start,end,room". */
    private Map<String, Map<String, List<String>>> weeklyClinics() {
        // The expected week runs from Monday of the stub's current date, and only days with
        // clinics add entries.
        LocalDate monday = ClinicSchedule.now().toLocalDate().with(DayOfWeek.MONDAY);
        Map<String, Map<String, List<String>>> expected = new TreeMap<>();
        for (int day = 0; day < 7; day++) {
            for (ClinicSchedule.Clinic c : server.schedule().clinicsOn(monday.plusDays(day))) {
                // The department ID goes through parseInt so leading zeros drop ("01" becomes
                // "1"). Nested TreeMaps and the sort below make the comparison independent of
                // order.
                expected.computeIfAbsent(String.valueOf(Integer.parseInt(c.doctor.deptID)), k -> new TreeMap<>())
                        .computeIfAbsent(String.valueOf(c.weekday), k -> new ArrayList<>())
                        .add(String.join(",", c.doctor.name, c.doctor.id, String.valueOf(c.session.no),
                                String.valueOf(c.session.start), String.valueOf(c.session.end), c.room));
            }
        }
        expected.values().forEach(days -> days.values().forEach(Collections::sort));
        return expected;
    }

    /** The 4001 bundle's clinic hours in the form of weeklyClinics (weekdays without clinics left out). */
    private static Map<String, Map<String, List<String>>> clinicHours(Bundle bundle) {
        @SuppressWarnings("unchecked")
        Map<String, HashMap<String, ArrayList<ClinicItem>>> table =
                (Map<String, HashMap<String, ArrayList<ClinicItem>>>) bundle.getSerializable("new Clinic Hour list");
        Map<String, Map<String, List<String>>> result = new TreeMap<>();
        // Weekdays and departments with no items add nothing, matching weeklyClinics, which leaves
        // out empty days too.
        table.forEach((dept, days) -> days.forEach((weekday, items) -> {
            for (ClinicItem i : items) {
                result.computeIfAbsent(dept, k -> new TreeMap<>()).computeIfAbsent(weekday, k -> new ArrayList<>())
                        .add(String.join(",", i.getDocName(), i.getDoctorID(), String.valueOf(i.getDayTime()),
                                String.valueOf(i.getStartTime()), String.valueOf(i.getEndTime()), i.getRoomNO()));
            }
        }));
        result.values().forEach(days -> days.values().forEach(Collections::sort));
        return result;
    }

    /** Today's clinic of each room: the one started most recently, else the next to start. */
    private Map<String, ClinicSchedule.Clinic> todaysClinicByRoom(int nowMinutes) {
        Map<String, ClinicSchedule.Clinic> byRoom = new TreeMap<>();
        for (ClinicSchedule.Clinic c : server.schedule().clinicsOn(ClinicSchedule.now().toLocalDate())) {
            ClinicSchedule.Clinic chosen = byRoom.get(c.room);
            int start = ClinicSchedule.toMinutes(c.session.start);
            if (chosen == null) {
                byRoom.put(c.room, c);
                continue;
            }
            int chosenStart = ClinicSchedule.toMinutes(chosen.session.start);
            boolean started = start <= nowMinutes;
            boolean chosenStarted = chosenStart <= nowMinutes;
            // The rule for each room: a started clinic beats one not yet started. Among started
            // clinics the later start wins; among those not started, the earlier start wins. With
            // clinics at 8:30 and 13:30, now 10:00 picks 8:30, 14:00 picks 13:30 and 7:00 picks
            // 8:30.
            if (started != chosenStarted ? started : (started ? start > chosenStart : start < chosenStart)) {
                byRoom.put(c.room, c);
            }
        }
        return byRoom;
    }

    private static int minutes(ZonedDateTime time) {
        // The time becomes minutes since midnight, so 14:05 gives 845.
        return time.getHour() * 60 + time.getMinute();
    }
}
