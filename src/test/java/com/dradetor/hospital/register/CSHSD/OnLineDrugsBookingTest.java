/*
 * Tests drug refill booking, screen 1007, against the refill site's test prescriptions. A test
 * queries a record number, then follows the dialogs: pick a doctor and visit date, confirm, pick a
 * pickup date, confirm, and read the reply. The bookings the site then holds are checked with
 * bookingsOf. The failure tests make the site refuse one step, either by dropping its sessions or
 * by routing one post to a 500. They check that the progress spinner closes, a dialog explains the
 * problem, and no booking is stored.
 */
package com.dradetor.hospital.register.CSHSD;

import static com.dradetor.hospital.register.CSHSD.DrugsTest.openFromMenu;
import static com.dradetor.hospital.register.CSHSD.DrugsTest.tap;
import static com.dradetor.hospital.register.CSHSD.DrugsTest.type;
import static com.dradetor.hospital.register.CSHSD.DrugsTest.waitForAlert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.dradetor.hospital.register.CSHSD.Booking.OnLineDrugsBooking;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;

import stubserver.RefillSite;
import stubserver.StubServer;

/**
 * Drug refill booking (menu 1007, OnLineDrugsBooking through HospitalServices and DrugsBookingHelper)
 * against the replacement refill site and its prescriptions (data/refills.json).
 */
public class OnLineDrugsBookingTest extends AppTest {

    /**
     * Dates in the dialogs and on the site are zero-padded yyyy/MM/dd, so they are formatted and
     * parsed with this pattern.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    /** The booking screen from the menu entry, or else started by its own Intent (quicker). */
    private OnLineDrugsBooking open(boolean fromMenu) {
        if (fromMenu) {
            openFromMenu(host, 1007);
        } else {
            host.start(new Intent(host.app, OnLineDrugsBooking.class));
        }
        // Both paths wait for the same screen, at most 5 seconds.
        return host.waitFor(OnLineDrugsBooking.class, 5000);
    }

    /** Types the record number and taps 查詢. */
    private void query(OnLineDrugsBooking screen, String regNo) {
        // Field 1001 is the record number and 1011 is the query button.
        type(this, screen, "1001", regNo);
        tap(host, screen, "1011");
    }

    private List<RefillSite.Booking> bookingsOf(String regNo) {
        // Keeps only the bookings whose record number matches; removeIf works on the list the site
        // returns.
        List<RefillSite.Booking> bookings = server.refills().bookings();
        bookings.removeIf(b -> !b.regNo.equals(regNo));
        return bookings;
    }

    @Test
    public void refillBookingEndsWithTheServerHoldingIt() {
        OnLineDrugsBooking screen = open(true);
        query(screen, "0012345");

        // The visit expected for record 0012345 is 20 days before today.
        String opdDate = DATE.format(LocalDate.now().minusDays(20));
        AlertDialog doctors = waitForAlert(host, "請選擇醫師與看診日期", 8000);
        // Exactly one doctor-and-date entry is offered, as "date doctor".
        assertArrayEquals(new CharSequence[] {opdDate + " 王大明"}, shadowOf(doctors).getItems());
        shadowOf(doctors).clickOnItem(0);
        assertEquals("看診日期為" + opdDate + ",看診醫師為王大明", dialogMessage());
        clickDialogButton("確定");

        AlertDialog dates = waitForAlert(host, "請選擇預約日期", 8000);
        CharSequence[] offered = shadowOf(dates).getItems();
        assertTrue(offered.length > 0);
        String chosen = offered[0].toString();
        // The first pickup date offered must be later than today.
        assertTrue(LocalDate.parse(chosen, DATE).isAfter(LocalDate.now()));
        shadowOf(dates).clickOnItem(0);
        assertEquals("所選擇的日期是" + chosen, dialogMessage());
        clickDialogButton("確定");

        waitForAlert(host, "預約領藥回覆", 8000);
        List<RefillSite.Booking> held = bookingsOf("0012345");
        assertEquals(1, held.size());
        assertEquals(chosen, held.get(0).pickupDate);
        assertEquals(opdDate, held.get(0).opdDate);
        // The site stores the doctor as the code 1011, the refill count as 2 and the phone number
        // from the data.
        assertEquals("1011", held.get(0).doctor);
        assertEquals(2, held.get(0).refill);
        assertEquals("0912345678", held.get(0).tel);
        // Only the start of the success text is compared, because the text continues after the
        // date's opening bracket.
        assertTrue(dialogMessage(), dialogMessage().startsWith("預約成功：病歷號0012345，第2次領藥日期為" + chosen + "("));
        clickDialogButton("確定");
        host.waitFor(MainMenu.class, 3000);
    }

    @Test
    public void emptyRecordNumberIsRefusedAndAnUnknownOneGetsTheSitesAnswer() {
        OnLineDrugsBooking screen = open(false);
        // Querying with an empty field is refused at once; the message ends with a newline.
        tap(host, screen, "1011");
        assertEquals("病歷號不可空白\n", dialogMessage());
        clickDialogButton("確定");

        query(screen, "7654321");
        waitForAlert(host, "預約領藥回覆", 8000);
        assertEquals("查無此病歷號，請確認後重新輸入", dialogMessage());
        // After the site's answer for an unknown record, the spinner is closed and the app stays
        // on the booking screen.
        assertFalse(screen.statusShower.isShowing());
        assertSame(screen, host.current());
    }

    @Test
    public void noDateIsOfferedWithoutARefillLeftOrOnceThePickupPeriodIsOver() {
        OnLineDrugsBooking screen = open(false);
        // Record 0034567 has no date to offer. Record 0023456's second refill deadline has passed.
        query(screen, "0034567");
        waitForAlert(host, "預約領藥回覆", 8000);
        assertEquals("查無可預約日期", dialogMessage());
        clickDialogButton("確定");

        query(screen, "0023456");
        AlertDialog doctors = waitForAlert(host, "請選擇醫師與看診日期", 8000);
        shadowOf(doctors).clickOnItem(0);
        clickDialogButton("確定");
        waitForAlert(host, "預約領藥回覆", 8000);
        // The expected deadline is 13 days before today: 40 − 28 + 1.
        String lastDay = DATE.format(LocalDate.now().minusDays(40 - 28 + 1));
        assertEquals("第2次領藥期限已過(" + lastDay + ")，無可預約日期，請回診由醫師重新開立處方", dialogMessage());
        assertFalse(screen.statusShower.isShowing());
        assertTrue(bookingsOf("0023456").isEmpty());
    }

    @Test
    public void aRefusedDateConfirmationClosesTheSpinnerAndSaysSo() {
        OnLineDrugsBooking screen = open(false);
        AlertDialog dates = datesOffered(screen);

        // With sessions dropped, confirming the date is refused, so the app reports a network
        // problem.
        server.refills().dropSessions(); // the site restarts: the open page's postback is refused (500)
        shadowOf(dates).clickOnItem(0);
        clickDialogButton("確定");
        waitForAlert(host, "網路問題", 8000);
        assertFalse(screen.statusShower.isShowing());
        assertTrue(bookingsOf("0045678").isEmpty());
    }

    @Test
    public void aRefusedFinalBookingClosesTheSpinnerAndSaysSo() {
        OnLineDrugsBooking screen = open(false);
        AlertDialog dates = datesOffered(screen);

        // the date is confirmed, then the site fails the final post (btn_OK)
        server.route(RefillSite.HOST, RefillSite.PATH, request -> request.param("btn_OK") != null
                ? StubServer.Reply.text(500, "伺服器錯誤") : server.refills().handle(request));
        try {
            shadowOf(dates).clickOnItem(0);
            clickDialogButton("確定");
            waitForAlert(host, "網路問題", 8000);
        } finally {
            // Puts back the site's own handler even if the wait times out.
            server.route(RefillSite.HOST, RefillSite.PATH, server.refills());
        }
        assertFalse(screen.statusShower.isShowing());
        assertTrue(bookingsOf("0045678").isEmpty());
    }

    /** Queries record 0045678 and picks its first doctor: the dates it offers. */
    private AlertDialog datesOffered(OnLineDrugsBooking screen) {
        // Record 0045678 has a doctor to pick; picking it and confirming leads to the date list.
        query(screen, "0045678");
        shadowOf(waitForAlert(host, "請選擇醫師與看診日期", 8000)).clickOnItem(0);
        clickDialogButton("確定");
        return waitForAlert(host, "請選擇預約日期", 8000);
    }
}
