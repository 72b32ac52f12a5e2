/*
 * Covers the normal booking flows end to end against the test server. Sessions are pre-booked on
 * the server, the app books, queries and cancels through its screens, and the results are checked
 * in three places: the server's booking list, the reminder line saved in the RemindPlst
 * preferences, and the alarms scheduled in Robolectric's AlarmManager. Two tests call app code
 * directly: the captcha download, and the older query screen's callback. row flattens a list row
 * into one comparable string.
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingList;
import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingReaderDataInputBak;
import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingSetup;
import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingSetupDataInput;
import com.dradetor.mobile.register.common.libary.CSHServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.data.BookingReaderItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import stubserver.BookingSite;

public class OnLineBookingTest extends BookingScreens {

    @Test
    public void bookingASessionShowsTheNextNumberAndSetsItsReminder() {
        LocalDate monday = next(DayOfWeek.MONDAY);
        // One earlier booking on the same session, so the app's booking should get number 2.
        server.bookingSite().book("B220134565", "811120", clinic("1011", 1, monday), monday);

        openFromMenu(1003);
        OnLineBookingSetup setup = host.waitFor(OnLineBookingSetup.class, 10000);
        awaitNoDialog();
        tap(setup, R.id.about02); // by department, doctor, then date
        tap(setup, R.id.step1);
        choose("家醫科");
        tap(setup, R.id.step2);
        choose("王大明醫師");
        tap(setup, R.id.step3);
        // Session labels in the doctor-first list read MM/dd(weekday) then the start time, for
        // example 03/09(週一) 8:30.
        choose(String.format("%02d/%02d(週一) 8:30", monday.getMonthValue(), monday.getDayOfMonth()));
        tap(setup, R.id.sure);

        OnLineBookingSetupDataInput input = host.waitFor(OnLineBookingSetupDataInput.class, 10000);
        ImageView captcha = input.findViewById(R.id.videoCodeImage);
        // A width of 120 pixels shows that the captcha bitmap was decoded from the site's image.
        assertEquals(120, ((BitmapDrawable) captcha.getDrawable()).getBitmap().getWidth());
        typeIdentity(input, "A123456789", 75, 3, 9);
        type(input, "1006", server.bookingSite().lastCaptcha());
        tapTag(input, "1011");
        assertEquals("預約成功，您所預約的號碼為2", awaitDialog("預約成功"));

        // The site now holds the pre-booked entry first and the app's booking second.
        List<BookingSite.Booking> held = server.bookingSite().bookings();
        assertEquals(2, held.size());
        assertEquals("A123456789", held.get(1).patient.id);
        assertEquals(2, held.get(1).number);
        assertEquals(monday, held.get(1).date);
        // The reminder is stored as one '#'-separated line ending in a newline. For this session
        // it holds the doctor, the department, the zero-padded date, 830, 1200 and the number 2,
        // among other fields.
        String remind = host.app.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).getString("remindList", "");
        assertEquals(String.format("王大明#家醫科#%d#%02d#%02d#0#830#1200#0#2#1#\n", monday.getYear(),
                monday.getMonthValue(), monday.getDayOfMonth()), remind);
        // One alarm is expected at 6:30 Taipei time on the session day. Both sides are divided by
        // 1000, so only whole seconds are compared.
        long remindAt = monday.atTime(LocalTime.of(6, 30)).atZone(ZoneId.of("Asia/Taipei")).toInstant().toEpochMilli();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(remindAt / 1000, alarms.getScheduledAlarms().get(0).getTriggerAtMs() / 1000);

        // Dismissing the success dialog returns to the home menu.
        clickDialogButton("確定");
        host.waitFor(MainMenu.class, 5000);
    }

    @Test
    public void theCaptchaDownloadReturnsTheSessionCookieTheServerSends() {
        ImageView captcha = new ImageView(host.app);
        // Calls downloadFile directly. It fills the ImageView with the captcha and returns the
        // cookie named by its third argument, in name=value form.
        String cookie = new CommonFunction("test", host.app).downloadFile(
                "https://www.hospital.example/Register/ValidateCode.aspx?GUID=GUID", captcha, "ASP.NET_SessionId");
        assertTrue(cookie, cookie.startsWith("ASP.NET_SessionId="));
        assertEquals(120, ((BitmapDrawable) captcha.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void queryListsTheBookingsTheServerHolds() {
        // The Thursday booking is made before the Tuesday one, yet the list is expected to show
        // Tuesday in row 0.
        LocalDate tuesday = next(DayOfWeek.TUESDAY);
        LocalDate thursday = tuesday.plusDays(2);
        server.bookingSite().book("F130246805", "470701", clinic("1021", 1, thursday), thursday);
        server.bookingSite().book("F130246805", "470701", clinic("1031", 1, tuesday), tuesday);

        openFromMenu(1004);
        OnLineBookingReaderDataInput input = host.waitFor(OnLineBookingReaderDataInput.class, 10000);
        awaitNoDialog();
        tap(input, R.id.about02); // birth date typed in one piece
        // A lowercase ID and a seven-digit birth date typed in one field are still accepted.
        type(input, "1001", "f130246805");
        type(input, "1005", "0470701");
        tapTag(input, "1011");

        OnLineBookingList list = host.waitFor(OnLineBookingList.class, 10000);
        ListView rows = list.findViewById(R.id.base);
        // Rows are compared through row, which joins the row's seven fields with '|'.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(String.format("%02d/%02d(週二)|上午|830-1200|一般外科|張建國|35|1", tuesday.getMonthValue(),
                tuesday.getDayOfMonth()), row(rows, 0));
        assertEquals(String.format("%02d/%02d(週四)|上午|830-1200|一般內科|陳志強|21|1", thursday.getMonthValue(),
                thursday.getDayOfMonth()), row(rows, 1));
    }

    @Test
    public void cancellingABookingRemovesItFromTheServerTheListAndItsReminder() {
        LocalDate monday = next(DayOfWeek.MONDAY);
        LocalDate wednesday = monday.plusDays(2);
        // A Wednesday booking made directly on the site sets no reminder in the app. The Monday
        // session is empty, so the app's booking there gets number 1.
        server.bookingSite().book("A123456789", "750309", clinic("1011", 1, wednesday), wednesday);
        OnLineBookingSetupDataInput booking = openBookingInput(monday, "家醫科", "8:30 王大明 醫師");
        typeIdentity(booking, "A123456789", 75, 3, 9);
        type(booking, "1006", server.bookingSite().lastCaptcha());
        tapTag(booking, "1011");
        assertEquals("預約成功，您所預約的號碼為1", awaitDialog("預約成功"));
        clickDialogButton("確定");

        openFromMenu(1004);
        OnLineBookingReaderDataInput input = host.waitFor(OnLineBookingReaderDataInput.class, 10000);
        awaitNoDialog();
        typeIdentity(input, "A123456789", 75, 3, 9);
        tapTag(input, "1011");
        OnLineBookingList list = host.waitFor(OnLineBookingList.class, 10000);
        ListView rows = list.findViewById(R.id.base);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 is the Monday booking. Clicking it with a freshly built view opens the cancel
        // confirmation, which names that date.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(String.format("確定要取消 %d月%d日 家醫科王大明醫師 的門診預約掛號?", monday.getMonthValue(),
                monday.getDayOfMonth()), dialogMessage());
        clickDialogButton("確定");
        // Polls for at most 15 seconds until the list drops to one row.
        for (long end = System.currentTimeMillis() + 15000; rows.getAdapter().getCount() != 1 && System.currentTimeMillis() < end; ) {
            host.run(100);
        }

        assertEquals(1, rows.getAdapter().getCount());
        // Only the Wednesday booking remains. Monday's reminder is removed: remindList is expected
        // to be an empty string rather than absent, and no alarm is left.
        assertEquals(wednesday, server.bookingSite().bookings().get(0).date);
        assertEquals(1, server.bookingSite().bookings().size());
        assertEquals("", host.app.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).getString("remindList", null));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theOlderQueryScreenOpensTheListOfTheServicesAnswer() {
        // The service is started before the screen, then the screen's callBackFunction is called
        // directly with a bundle shaped like the service's answer: the flag and an empty result
        // list.
        host.app.startService(new Intent(host.app, HospitalServices.class)); // as after the app's start
        host.run(300);
        OnLineBookingReaderDataInputBak query = (OnLineBookingReaderDataInputBak) host.start(
                new Intent(host.app, OnLineBookingReaderDataInputBak.class));
        Bundle answer = new Bundle(); // the service's answer to a query that found no booking
        answer.putInt("Intent.Flag", 10142);
        answer.putParcelableArrayList("On Line booking result", new ArrayList<BookingReaderItem>());
        query.callBackFunction(answer);
        // That answer opens the booking list with no rows.
        OnLineBookingList list = host.waitFor(OnLineBookingList.class, 5000);
        assertEquals(0, ((ListView) list.findViewById(R.id.base)).getAdapter().getCount());
    }

    /** The texts of a list row: tags 2001-2007 joined with '|'. */
    static String row(ListView rows, int position) {
        // Builds a new row view (convertView is null). The fields are found by the string tags
        // "2001" to "2007", and only the first field has no leading '|'.
        View row = rows.getAdapter().getView(position, null, rows);
        StringBuilder text = new StringBuilder();
        for (int tag = 2001; tag <= 2007; tag++) {
            text.append(tag == 2001 ? "" : "|").append(((TextView) row.findViewWithTag(String.valueOf(tag))).getText());
        }
        return text.toString();
    }
}
