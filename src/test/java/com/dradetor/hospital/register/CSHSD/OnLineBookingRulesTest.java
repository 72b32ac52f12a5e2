/*
 * Checks how the booking screens refuse bad input and recover from server failures. Each test
 * opens a screen from the home menu (1003 for booking, 1004 for the booking query), drives it with
 * the BookingScreens helpers, and compares the dialog text the app shows. Some tests change the
 * server's state directly or route an endpoint to a failing reply. Those routes are put back in a
 * finally block, so the normal handlers return even when an assertion fails.
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingSetup;
import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingSetupDataInput;
import com.dradetor.hospital.register.CSHSD.Library.ApplicationShare;
import com.dradetor.mobile.register.common.libary.data.DeptItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.ClinicSchedule;
import stubserver.StubServer;

public class OnLineBookingRulesTest extends BookingScreens {

    /**
     * Uses the date-first order. Tapping step 2, or confirming, before a date is chosen raises its
     * own dialog. Dates are refused for yesterday, for today and for 61 days ahead, while 60 days
     * ahead is accepted, so the last bookable day is today plus 60. Each refusal is dismissed
     * before the next tap, because dialogMessage reads the dialog shown last.
     */
    @Test
    public void slotChoiceRefusesStepsOutOfOrderAndPastTodayAndFarDates() {
        openFromMenu(1003);
        OnLineBookingSetup setup = host.waitFor(OnLineBookingSetup.class, 10000);
        // Lets the startup loading finish, so the first tap reaches the setup screen itself and
        // not a cover.
        awaitNoDialog();
        tap(setup, R.id.step2);
        assertEquals("請先選擇看診日期", dialogMessage());
        clickDialogButton("確定");
        tap(setup, R.id.sure);
        assertEquals("各選項都不可空白，不便之處還請見諒，謝謝", dialogMessage());
        clickDialogButton("確定");

        LocalDate today = LocalDate.now();
        pickDate(setup, today.minusDays(1));
        assertEquals("選擇時間已過，請重新選擇", dialogMessage());
        clickDialogButton("確定");
        pickDate(setup, today);
        assertEquals("不接受當日門診掛號，請重新選擇", dialogMessage());
        clickDialogButton("確定");
        pickDate(setup, today.plusDays(61));
        assertEquals("選擇提示時間過久，請重新選擇", dialogMessage());
        clickDialogButton("確定");

        LocalDate last = today.plusDays(60);
        pickDate(setup, last);
        // The chosen date shows in step 1 as year, month and day with no zero padding (month 3,
        // day 7 give 3月7日), and more text may follow it.
        assertTrue(((TextView) setup.findViewById(R.id.step1Text)).getText().toString()
                .startsWith(last.getYear() + "年" + last.getMonthValue() + "月" + last.getDayOfMonth() + "日"));
        // With only a date chosen, step 3 still asks for both the date and the department.
        tap(setup, R.id.step3);
        assertEquals("請先選擇看診日期、科別", dialogMessage());
    }

    @Test
    public void radiologyWithoutItsMemoEntryAnotherDepartmentAndOneWithoutSlotsCanBeChosen() {
        LocalDate wednesday = next(DayOfWeek.WEDNESDAY);
        openFromMenu(1003);
        OnLineBookingSetup setup = host.waitFor(OnLineBookingSetup.class, 10000);
        awaitNoDialog();
        ApplicationShare share = (ApplicationShare) host.app;
        // The department is dropped from the memo before it is chosen, which shows radiology can
        // still be picked from the schedule alone.
        share.getMemo.getDeptItemByDeptID().remove("598"); // a memo whose team list lacks radiology
        pickDate(setup, wednesday);
        tap(setup, R.id.step2);
        choose("放射科");
        assertEquals("放射科", ((TextView) setup.findViewById(R.id.step2Text)).getText().toString());
        tap(setup, R.id.step3);
        choose("13:30 許文彥 醫師");
        assertEquals("13:30 許文彥 醫師", ((TextView) setup.findViewById(R.id.step3Text)).getText().toString());
        // Choosing another department after a session was picked clears step 3, so confirming
        // afterwards is refused as incomplete.
        tap(setup, R.id.step2);
        choose("家醫科"); // the session chosen for radiology is no longer chosen
        assertEquals("", ((TextView) setup.findViewById(R.id.step3Text)).getText().toString());
        tap(setup, R.id.sure);
        assertEquals("各選項都不可空白，不便之處還請見諒，謝謝", dialogMessage());
        clickDialogButton("確定");

        // A department added to the memo with no slot in the schedule is offered in step 1, but
        // step 2 then reports that no dates exist.
        DeptItem infertility = new DeptItem(); // a memo department that has no bookable slot
        infertility.setDeptID("106");
        infertility.setDeptName("不孕症");
        share.getMemo.getDeptItemList().add(infertility);
        // about02 switches to the department-first order, where step 1 picks the department.
        tap(setup, R.id.about02);
        tap(setup, R.id.step1);
        choose("不孕症");
        tap(setup, R.id.step2);
        assertEquals("查無該科別的日期，可能是選擇錯誤，請重新選擇", dialogMessage());
    }

    @Test
    public void aScheduleThatFailedToLoadAsksToWaitInBothOrders() {
        // Every schedule request answers 500, so the slot list never loads.
        server.route("clinic-api.example", "/csh/showBookingList", request -> StubServer.Reply.text(500, "down"));
        try {
            openFromMenu(1003);
            OnLineBookingSetup setup = host.waitFor(OnLineBookingSetup.class, 10000);
            assertEquals("查無該科別的日期，可能是選擇錯誤，請重新選擇", awaitDialog("查無")); // the error hides the cover
            clickDialogButton("確定");
            // With no schedule loaded, both orders stop at their second step with the same wait
            // message: after a date in one order, after a department in the other.
            pickDate(setup, next(DayOfWeek.MONDAY));
            assertEquals("目前尚未取得門診表，請稍候再試", dialogMessage());
            clickDialogButton("確定");
            tap(setup, R.id.about02);
            tap(setup, R.id.step1);
            choose("家醫科");
            tap(setup, R.id.step2);
            assertEquals("目前尚未取得門診表，請稍候再試", dialogMessage());
        } finally {
            server.route("clinic-api.example", "/csh/showBookingList", server.schedule()::bookingList);
        }
    }

    @Test
    public void bookingRefusesAWrongCaptchaAndAWrongBirthDate() {
        LocalDate tuesday = next(DayOfWeek.TUESDAY);
        OnLineBookingSetupDataInput input = openBookingInput(tuesday, "小兒科", "13:30 吳俊傑 醫師");
        typeIdentity(input, "A123456789", 75, 3, 9);
        // The typed captcha always differs from the one the site issued last: 1111 when the last
        // was 0000, otherwise 0000.
        type(input, "1006", server.bookingSite().lastCaptcha().equals("0000") ? "1111" : "0000");
        tapTag(input, "1011");
        assertEquals("驗證碼錯誤，請重新掛號", awaitDialog("驗證碼"));
        clickDialogButton("確定");

        // A new input screen is opened because the refused attempt leaves the first one. Here the
        // captcha is right and only the birth day differs (10 instead of 9), so the mismatch
        // message can come only from the birth date.
        input = openBookingInput(tuesday, "小兒科", "13:30 吳俊傑 醫師");
        typeIdentity(input, "A123456789", 75, 3, 10);
        type(input, "1006", server.bookingSite().lastCaptcha());
        tapTag(input, "1011");
        assertEquals("身分證號或病歷號與出生日期不符，請重新確認", awaitDialog("身分證號"));
        // Neither refused attempt leaves a booking on the site.
        assertTrue(server.bookingSite().bookings().isEmpty());
    }

    @Test
    public void aFullSessionIsRefusedAndLeftOutOfTheBookableSlots() throws Exception {
        LocalDate wednesday = next(DayOfWeek.WEDNESDAY);
        openFromMenu(1003);
        OnLineBookingSetup setup = host.waitFor(OnLineBookingSetup.class, 10000);
        awaitNoDialog(); // the bookable slots are loaded while the session still has numbers
        ClinicSchedule.Clinic radiology = clinic("5981", 2, wednesday);
        // Books the session up to maxNumber with distinct valid IDs from nationalId. The session
        // is then full on the site but still offered by the slot list the screen loaded earlier.
        for (int i = 0; i < radiology.maxNumber; i++) {
            server.bookingSite().book(nationalId(i), "690101", radiology, wednesday);
        }

        OnLineBookingSetupDataInput input = confirmSlot(setup, wednesday, "放射科", "13:30 許文彥 醫師");
        typeIdentity(input, "A123456789", 75, 3, 9);
        type(input, "1006", server.bookingSite().lastCaptcha());
        tapTag(input, "1011");
        // The app's attempt is refused, and the site's booking count stays at maxNumber.
        assertEquals("本診次網路掛號已額滿，請改掛其他診次", awaitDialog("本診次"));
        assertEquals(radiology.maxNumber, server.bookingSite().bookings().size());
        // Reads the slot list straight from the server. The full session's line (doctor, date as
        // yyyy/MM/dd with zero padding, and 1330) must be absent.
        try (InputStream in = new URL(server.baseUrl() + "/clinic-api.example/csh/showBookingList").openStream()) {
            String slots = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertFalse(slots.contains(String.format("許文彥,%d/%02d/%02d,1330", wednesday.getYear(),
                    wednesday.getMonthValue(), wednesday.getDayOfMonth())));
        }
    }

    @Test
    public void queryKeepsACancelledFieldAndAnswersNoneAWrongBirthDateAndASiteRestart() {
        openFromMenu(1004);
        OnLineBookingReaderDataInput input = host.waitFor(OnLineBookingReaderDataInput.class, 10000);
        awaitNoDialog();
        typeIdentity(input, "B220134565", 81, 11, 20);
        // Tapping the ID field opens a dialog. Cancelling it must leave the typed ID as it was.
        tapTag(input, "1001");
        clickDialogButton("取消");
        assertEquals("B220134565", ((TextView) input.findViewById(R.id.base).findViewWithTag("1001")).getText().toString());
        // The site holds no booking for this ID, so the query answers that none was found.
        tapTag(input, "1011");
        assertEquals("查無掛號資訊", awaitDialog("查無"));
        clickDialogButton("確定");

        openFromMenu(1004);
        input = host.waitFor(OnLineBookingReaderDataInput.class, 10000);
        awaitNoDialog();
        // The same ID with birth day 21 instead of 20 is refused as a mismatch.
        typeIdentity(input, "B220134565", 81, 11, 21);
        tapTag(input, "1011");
        assertEquals("身分證號或病歷號與出生日期不符，請重新確認", awaitDialog("身分證號"));
        clickDialogButton("確定");

        openFromMenu(1004);
        input = host.waitFor(OnLineBookingReaderDataInput.class, 10000);
        awaitNoDialog();
        server.bookingSite().restart(); // the page's view state no longer verifies
        typeIdentity(input, "B220134565", 81, 11, 20);
        tapTag(input, "1011");
        // Because the page's state fails to verify, the query ends in the unknown-error message.
        assertEquals("發生不明錯誤，請稍候再試", awaitDialog("發生"));
    }

    @Test
    public void aBookingPostTheSiteFailsEndsInAMessage() {
        OnLineBookingSetupDataInput input = openBookingInput(next(DayOfWeek.TUESDAY), "小兒科", "13:30 吳俊傑 醫師");
        typeIdentity(input, "A123456789", 75, 3, 9);
        type(input, "1006", server.bookingSite().lastCaptcha());
        // The registration post fails only from here on. The page and captcha were fetched through
        // the normal route, so the post is the only request that fails; finally restores the
        // site's handler.
        server.route("www.hospital.example", "/Register/Register.aspx", request -> StubServer.Reply.text(500, "伺服器錯誤"));
        try {
            tapTag(input, "1011");
            assertEquals("掛號過程發生網路錯誤，請重新再試", awaitDialog("掛號過程"));
        } finally {
            server.route("www.hospital.example", "/Register/Register.aspx", server.bookingSite()::register);
        }
        // The failed post leaves no booking on the site.
        assertTrue(server.bookingSite().bookings().isEmpty());
    }

    @Test
    public void aCaptchaThatIsNoPictureIsReportedAndTheNextIsAskedInThePagesSession() {
        // Collects the Cookie header of each captcha request made through the second route.
        List<String> cookies = new ArrayList<>();
        // The first route answers with bytes labelled image/png that are not an image.
        server.route("www.hospital.example", "/Register/ValidateCode.aspx",
                request -> new StubServer.Reply(200, "image/png", "沒有圖".getBytes(StandardCharsets.UTF_8)));
        try {
            openFromMenu(1003);
            OnLineBookingSetup setup = host.waitFor(OnLineBookingSetup.class, 10000);
            awaitNoDialog();
            pickDate(setup, next(DayOfWeek.TUESDAY));
            tap(setup, R.id.step2);
            choose("小兒科");
            tap(setup, R.id.step3);
            choose("13:30 吳俊傑 醫師");
            tap(setup, R.id.sure);
            // Polls the host in 100 ms steps for at most 15 seconds until the unknown-error dialog
            // shows. showing scans every shown dialog, not only the latest.
            for (long end = System.currentTimeMillis() + 15000; !showing("發生不明錯誤，請稍候再試") && System.currentTimeMillis() < end; ) {
                host.run(100);
            }
            assertTrue(showing("發生不明錯誤，請稍候再試"));

            // The second route records the Cookie header, then answers as the site does, so
            // confirming again reaches the data input screen.
            server.route("www.hospital.example", "/Register/ValidateCode.aspx", request -> {
                cookies.add(request.headers.getFirst("Cookie"));
                return server.bookingSite().validateCode(request);
            });
            tap(setup, R.id.sure);
            host.waitFor(OnLineBookingSetupDataInput.class, 10000);
        } finally {
            server.route("www.hospital.example", "/Register/ValidateCode.aspx", server.bookingSite()::validateCode);
        }
        // The first recorded captcha request carried the page's ASP.NET session cookie.
        // String.valueOf keeps a missing header from throwing, and the failure message shows all
        // recorded headers.
        assertTrue(String.valueOf(cookies), String.valueOf(cookies.get(0)).startsWith("ASP.NET_SessionId="));
    }

    /** Whether a dialog with this message shows. */
    private static boolean showing(String message) {
        // Scans all dialogs shown so far, because a later dialog may have opened over the awaited
        // one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // A dialog without a message view is skipped. contentEquals compares against the
            // CharSequence text directly.
            if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }

    /** A valid national ID "A1nnnnnnn" and its check digit. */
    private static String nationalId(int serial) {
        // Builds a nine-character body: "A1" followed by the serial zero-padded to seven digits.
        String body = String.format("A1%07d", serial);
        // Starts the sum with the letter's share, so only the eight digits remain to add.
        int sum = 1; // A = 10: 1 + 0 * 9
        // Adds the digits at positions 1 to 8 with weights 8 down to 1.
        for (int i = 1; i < 9; i++) {
            sum += (body.charAt(i) - '0') * (9 - i);
        }
        // The check digit makes the weighted sum plus the check a multiple of 10. For example,
        // serial 5 gives body A10000005, sum 1 + 1·8 + 5·1 = 14 and check (10 − 4) % 10 = 6, so
        // the ID is A100000056. Serial 0 gives sum 9, check 1 and ID A100000001.
        return body + (10 - sum % 10) % 10;
    }
}
