package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingSetup;
import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingSetupDataInput;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;

import stubserver.ClinicSchedule;

/**
 * What the booking tests share: the booking site emptied before each test, and the taps a user makes
 * on the booking screens and their dialogs.
 */
public abstract class BookingScreens extends AppTest {

    @Before
    public void emptyBookingSite() {
        server.bookingSite().clear();
    }

    /** MainMenu (the app launched and its privacy page agreed when no screen shows), then its entry with this tag. */
    protected void openFromMenu(int tag) {
        if (host.current() == null) {
            host.launch();
            ((PrivacyPage) host.waitFor(PrivacyPage.class, 10000)).sureButton(null);
            clickDialogButton("不再顯示");
        }
        MainMenu menu = host.waitFor(MainMenu.class, 10000);
        menu.findViewById(R.id.functionsSelectBase).findViewWithTag(tag).performClick();
        host.run(200);
    }

    /** Runs the host until no dialog (the screen's cover or spinner) shows. */
    protected void awaitNoDialog() {
        long end = System.currentTimeMillis() + 15000;
        while (dialogMessage() != null && System.currentTimeMillis() < end) {
            host.run(100);
        }
        assertEquals(null, dialogMessage());
    }

    /** Runs the host until a dialog starting with the text shows; returns the message shown then. */
    protected String awaitDialog(String start) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            String message = dialogMessage();
            if (message != null && message.startsWith(start)) {
                return message;
            }
            host.run(100);
        }
        return dialogMessage();
    }

    protected void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        host.run(100);
    }

    protected void tapTag(Activity screen, String tag) {
        screen.findViewById(R.id.base).findViewWithTag(tag).performClick();
        host.run(100);
    }

    /** Taps the input button with the tag and types the text into the dialog it opens. */
    protected void type(Activity screen, String tag, String text) {
        tapTag(screen, tag);
        EditText input = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput);
        input.setText(text);
        clickDialogButton("確定");
    }

    /** ID and ROC birth date typed into the year, month and day buttons. */
    protected void typeIdentity(Activity screen, String id, int rocYear, int month, int day) {
        type(screen, "1001", id);
        type(screen, "1002", String.valueOf(rocYear));
        type(screen, "1003", String.valueOf(month));
        type(screen, "1004", String.valueOf(day));
    }

    /** 網路掛號 by date: the date, the department and the session chosen, then 確定 up to the input screen. */
    protected OnLineBookingSetupDataInput openBookingInput(LocalDate date, String dept, String session) {
        openFromMenu(1003);
        OnLineBookingSetup setup = host.waitFor(OnLineBookingSetup.class, 10000);
        awaitNoDialog();
        return confirmSlot(setup, date, dept, session);
    }

    /** On OnLineBookingSetup, by date: the date, the department and the session chosen, then 確定. */
    protected OnLineBookingSetupDataInput confirmSlot(OnLineBookingSetup setup, LocalDate date, String dept, String session) {
        pickDate(setup, date);
        tap(setup, R.id.step2);
        choose(dept);
        tap(setup, R.id.step3);
        choose(session);
        tap(setup, R.id.sure);
        return host.waitFor(OnLineBookingSetupDataInput.class, 10000);
    }

    /** Sets the date picker that the first step opened and taps 確定. */
    protected void pickDate(Activity screen, LocalDate date) {
        tap(screen, R.id.step1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
    }

    /** Taps the first item of the list dialog shown that starts with the text. */
    protected void choose(String start) {
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(list).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().startsWith(start)) {
                shadowOf(list).clickOnItem(i);
                host.run(100);
                return;
            }
        }
        fail("no item " + start + " in " + Arrays.toString(items));
    }

    protected static LocalDate next(DayOfWeek day) {
        return LocalDate.now().with(TemporalAdjusters.next(day));
    }

    /** The clinic of data/schedule.json that the doctor holds in that session on that date. */
    protected static ClinicSchedule.Clinic clinic(String doctorId, int session, LocalDate date) {
        for (ClinicSchedule.Clinic clinic : server.schedule().clinics()) {
            if (clinic.doctor.id.equals(doctorId) && clinic.session.no == session && clinic.isHeldOn(date)) {
                return clinic;
            }
        }
        throw new AssertionError("no clinic of " + doctorId + " on " + date);
    }
}
