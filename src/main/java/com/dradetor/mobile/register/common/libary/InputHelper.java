/*
 * Shows modal Android dialogs that collect a short text value, an answer typed against a supplied
 * image, or a date. The result goes to a caller-supplied callback or, when none is given, straight
 * into the Button that opened the dialog. The three text dialogs share one sequence: inflate a
 * layout, set the title, restrict the EditText, add an OK button that trims the input, then
 * request focus so a posted task raises the soft keyboard. The date pickers start from the
 * button's current text when it parses. They report the chosen date in Gregorian and Republic of
 * China forms, where the ROC year is the Gregorian year minus 1911.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class InputHelper {
    /**
     * Holder idiom: the single instance is created when InputHelperHolder is first initialized,
     * which happens on the first call here. JVM class initialization guarantees it is created
     * once, even across threads.
     */
    public static InputHelper getInstance() {
        return InputHelper.InputHelperHolder.instance;
    }

    /**
     * Picks a numeric keyboard and caps the length, so length 10 admits at most ten characters.
     * The type is applied with setRawInputType, which chooses the keyboard layout but installs no
     * digit-only key listener.
     */
    public void inputNumber(final Context context, final Button inputView, String title, int length, Callback callback) {
        inputDataDialog(context, inputView, InputType.TYPE_CLASS_NUMBER, new InputFilter[]{new InputFilter.LengthFilter(length)}, title, callback);
    }

    public void inputText(final Context context, final Button inputView, String title, int length, Callback callback) {
        inputDataDialog(context, inputView, InputType.TYPE_CLASS_TEXT, new InputFilter[]{new InputFilter.LengthFilter(length)}, title, callback);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap and has only an OK button, so the
     * user leaves only by confirming. The value passed on is trimmed and may be empty.
     */
    private void inputDataDialog(final Context context, final Button inputView, int inputType, InputFilter[] inputFilters, String title, final Callback callback) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        TextView textView = (TextView) promptsView.findViewById(R.id.textView1);
        textView.setText(title);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setFilters(inputFilters);
        userInput.setRawInputType(inputType);
        // Exactly one output happens. A non-null callback receives the button and text and must
        // update the button itself if it wants to; otherwise the text is written into the button.
        alertDialogBuilder.setCancelable(false).setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String input = userInput.getText().toString().trim();
                        if (callback != null)
                            callback.inputCompletion(inputView, input);
                        else
                            inputView.setText(input);
                    }
                });
        // The listener ignores hasFocus, so it asks for the keyboard on every focus change.
        // Posting runs the request later on the UI thread, after the dialog below has been shown.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Focus is requested before show() so the field starts focused and the listener above can
        // queue the keyboard request.
        userInput.requestFocus();
        alertDialogBuilder.create().show();
    }

    /**
     * Like inputText, but a key listener admits only ASCII letters and digits. For example, typing
     * "A-1 b" with length 5 keeps "A1b".
     */
    public void inputTextDataDialog(final Context context, final Button inputView, int length, String title, final Callback callback) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        TextView textView = (TextView) promptsView.findViewById(R.id.textView1);
        textView.setText(title);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        // Subclassing DigitsKeyListener replaces its digit set with the 62 characters returned
        // below.
        DigitsKeyListener keyListener = new DigitsKeyListener(false, true) {
            @Override
            protected char[] getAcceptedChars() {
                String text = "abcdefghijklmnopqrstuvwxyz";  //小寫字
                text += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";  //大寫字
                text += "1234567890";                  //數字
                return text.toCharArray();
            }

            // Reporting TYPE_CLASS_TEXT makes the input method show a normal text keyboard rather
            // than a numeric one.
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        };
        // setKeyListener takes the field's input type from this listener, so no separate
        // setRawInputType call is made here.
        userInput.setKeyListener(keyListener);
        alertDialogBuilder.setCancelable(false).setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String input = userInput.getText().toString().trim();
                        if (callback != null)
                            callback.inputCompletion(inputView, input);
                        else
                            inputView.setText(input);
                    }
                });
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        userInput.requestFocus();
        alertDialogBuilder.create().show();
    }

    /**
     * Same flow as the text dialog, but the layout also shows the supplied bitmap above the field.
     * The caller chooses the keyboard type, and no length filter is set.
     */
    public void inputCheckCodeDialog(final Context context, final Button inputView, String title, int inputType, Bitmap checkCode, final Callback callback) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.checkcodeinputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        TextView textView = (TextView) promptsView.findViewById(R.id.textView1);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        ImageView imageView = (ImageView) promptsView.findViewById(R.id.checkCodeImg);
        textView.setText(title);
        userInput.setRawInputType(inputType);
        imageView.setImageBitmap(checkCode);
        alertDialogBuilder.setCancelable(false).setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String input = userInput.getText().toString().trim();
                        if (callback != null)
                            callback.inputCompletion(inputView, input);
                        else
                            inputView.setText(input);
                    }
                });
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        userInput.requestFocus();
        alertDialogBuilder.create().show();
    }

    /**
     * By default the picker opens at today's month and day forty years back, so on 2024-03-05 it
     * opens at 1984-03-05. This default is replaced when the button already holds a date in the
     * chosen style's format.
     */
    public void getBirthday(final Context context, final Button inputView, InputHelperDateDisplayType style, final BirthdayCallback callback) {
        Calendar maxDate = Calendar.getInstance(Locale.TAIWAN);
        final Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        Calendar minDate = Calendar.getInstance(Locale.TAIWAN);
        // The earliest pickable day is 1 January 1912, which is ROC year 1 under the minus-1911
        // conversion used below. The latest is now. Both bounds keep the current time of day.
        minDate.set(Calendar.YEAR, 1912);
        minDate.set(Calendar.MONTH, 0);
        minDate.set(Calendar.DAY_OF_MONTH, 1);
        int year = calendar.get(Calendar.YEAR) - 40;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String text = inputView.getText().toString();
        if (text.length() != 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(InputHelperDateFormat.Date.getDescription(), Locale.TAIWAN);
            // For TW, the pattern parses the ROC year as a plain year, so "民國80年05月03日" gives year
            // 80, which the branch below lifts to 1991. If parsing fails, the stack trace is
            // printed and the defaults stand.
            if (style == InputHelperDateDisplayType.TW)
                simpleDateFormat = new SimpleDateFormat(InputHelperDateFormat.DateTW.getDescription(), Locale.TAIWAN);
            try {
                calendar.setTime(simpleDateFormat.parse(text));
                year = calendar.get(Calendar.YEAR);
                if (style == InputHelperDateDisplayType.TW)
                    year = calendar.get(Calendar.YEAR) + 1911;
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // DatePicker months are zero-based, hence the +1. Picking 1991, month index 4, day 3
        // yields "19910503", "1991年5月3日", "民國80年5月3日" and "0800503". The seven-digit form pads ROC
        // years below 100 to three digits.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int yearOfBirth, int monthOfYear, int dayOfMonth) {
                String dayOfBirth = String.format(Locale.TAIWAN, "%04d%02d%02d", yearOfBirth, monthOfYear + 1, dayOfMonth);
                String dayOfBirthForDisplay = String.format(Locale.TAIWAN, "%d年%d月%d日", yearOfBirth, monthOfYear + 1, dayOfMonth);
                String dayOfBirthForTW = String.format(Locale.TAIWAN, "民國%d年%d月%d日", yearOfBirth - 1911, monthOfYear + 1, dayOfMonth);
                String dayOfBirth7 = String.format(Locale.TAIWAN, "%03d%02d%02d", yearOfBirth - 1911, monthOfYear + 1, dayOfMonth);
                if (callback != null)
                    callback.inputCompletion(datePicker, dayOfBirth, dayOfBirthForDisplay, dayOfBirth7, dayOfBirthForTW);
                else {
                    // Without a callback, the button shows the Gregorian text, which is
                    // overwritten by the ROC text when style is TW.
                    inputView.setText(dayOfBirthForDisplay);
                    if (style == InputHelperDateDisplayType.TW)
                        inputView.setText(dayOfBirthForTW);
                }
            }
        }, year, month, day);
        datePickerDialog.getDatePicker().setMinDate(minDate.getTime().getTime());
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime().getTime());
        datePickerDialog.show();
    }

    /**
     * Takes the seed text directly rather than from a button, and has no fallback writer, so with
     * a null callback the selection is discarded. The start date is the parsed text, else minDate,
     * else today. The text must not be null, since length() is called on it. A null bound leaves
     * the picker unbounded on that side.
     */
    public static void getBookingDate(final Context context, String text, InputHelperDateDisplayType style, final Date minDate, final Date maxDate, final DateCallback callback) {
        final Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        if (minDate != null)
            calendar.setTime(minDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (text.length() != 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(InputHelperDateFormat.Date.getDescription(), Locale.TAIWAN);
            if (style == InputHelperDateDisplayType.TW)
                simpleDateFormat = new SimpleDateFormat(InputHelperDateFormat.DateTW.getDescription(), Locale.TAIWAN);
            try {
                calendar.setTime(simpleDateFormat.parse(text));
                year = calendar.get(Calendar.YEAR);
                if (style == InputHelperDateDisplayType.TW)
                    year = calendar.get(Calendar.YEAR) + 1911;
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int monthOfYear, int dayOfMonth) {
                // A fresh Calendar is set to the picked date only to read its weekday. DAY_OF_WEEK
                // runs from 1 (Sunday) to 7 (Saturday) and indexes CommandPool.weekday directly,
                // so that array is read at indices 1 to 7. For example, 2024-03-05 gives
                // "20240305" and "1130305", plus the two display strings with the weekday
                // appended.
                Calendar calendar = Calendar.getInstance();
                calendar.set(selectedYear, monthOfYear, dayOfMonth);
                String date = String.format(Locale.TAIWAN, "%04d%02d%02d", selectedYear, monthOfYear + 1, dayOfMonth);
                String dateForDisplay = String.format(Locale.TAIWAN, "%d年%d月%d日%s", selectedYear, monthOfYear + 1, dayOfMonth, CommandPool.weekday[calendar.get(Calendar.DAY_OF_WEEK)]);
                String dateForTW = String.format(Locale.TAIWAN, "%03d%02d%02d", selectedYear - 1911, monthOfYear + 1, dayOfMonth);
                String dateForTWDisplay = String.format(Locale.TAIWAN, "民國%d年%d月%d日%s", selectedYear - 1911, monthOfYear + 1, dayOfMonth, CommandPool.weekday[calendar.get(Calendar.DAY_OF_WEEK)]);
                if (callback != null)
                    callback.inputCompletion(datePicker, date, dateForDisplay, dateForTW, dateForTWDisplay);
            }
        }, year, month, day);
        if (minDate != null)
            datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        if (maxDate != null)
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
        datePickerDialog.show();
    }

    /**
     * Uses FMBirthdayPickerDialog with ROC years in both directions: the seed year is converted by
     * minus 1911, and the callback adds 1911 back. The default year is the current year minus
     * 1951, which is the ROC year forty years back; 2024 gives 73, that is ROC 113 minus 40.
     */
    public static void getBirthdayTW(final Context context, final Button inputView, final BirthdayTWCallback callback) {
        final Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        int year = calendar.get(Calendar.YEAR) - 1951;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String text = inputView.getText().toString();
        if (text.length() != 0) {
            // The button text must look like "民國80年5月3日". Splitting on 年 then 民國 gives "80", on 月
            // then 年 gives "5", and on 日 then 月 gives "3", building "19910503". Text missing any
            // marker throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
            // NumberFormatException. Only ParseException is caught below.
            String dateString = String.format(Locale.TAIWAN, "%04d%02d%02d", Integer.parseInt(text.split("年")[0].split("民國")[1]) + 1911, Integer.parseInt(text.split("月")[0].split("年")[1]), Integer.parseInt(text.split("日")[0].split("月")[1]));
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
            try {
                calendar.setTime(inputDateFormat.parse(dateString));
                year = calendar.get(Calendar.YEAR) - 1911;
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        FMBirthdayPickerDialog datePickerDialog = new FMBirthdayPickerDialog(context, new FMBirthdayPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(FMBirthdayPickerDialog view, int yearOfBirth, int monthOfYear, int dayOfMonth) {
                // The picker reports an ROC year, so picking 80, month index 4, day 3 yields
                // "19910503", "1991年5月3日", "0800503" and "民國80年5月3日". Without a callback, only the
                // last is written to the button.
                String dayOfBirth = String.format(Locale.TAIWAN, "%04d%02d%02d", yearOfBirth + 1911, monthOfYear + 1, dayOfMonth);
                String dayOfBirthForDisplay = String.format(Locale.TAIWAN, "%d年%d月%d日", yearOfBirth + 1911, monthOfYear + 1, dayOfMonth);
                String dayOfBirthForTW = String.format(Locale.TAIWAN, "%03d%02d%02d", yearOfBirth, monthOfYear + 1, dayOfMonth);
                String dayOfBirthForTWDisplay = String.format(Locale.TAIWAN, "民國%d年%d月%d日", yearOfBirth, monthOfYear + 1, dayOfMonth);
                if (callback != null)
                    callback.inputCompletion(dayOfBirth, dayOfBirthForDisplay, dayOfBirthForTW, dayOfBirthForTWDisplay);
                else
                    inputView.setText(dayOfBirthForTWDisplay);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    private static class InputHelperHolder {
        private final static InputHelper instance = new InputHelper();
    }

    /**
     * Private, so the holder's instance is the only one. getBookingDate and getBirthdayTW are
     * static and need no instance.
     */
    private InputHelper() {
    }

    /**
     * Chooses Gregorian (Normal) or ROC (TW) for parsing the seed text and, in getBirthday, for
     * the text written back.
     */
    public enum InputHelperDateDisplayType {
        Normal, TW
    }

    /**
     * Each constant supplies the SimpleDateFormat pattern used to parse a button's existing date.
     * Chinese characters are not pattern letters, so they are matched literally.
     */
    public enum InputHelperDateFormat {
        Date {
            @Override
            public String getDescription() {
                return "yyyy年MM月dd日";
            }
        },
        DateTW {
            @Override
            public String getDescription() {
                return "民國yyy年MM月dd日";
            }
        };

        public abstract String getDescription();
    }

    /**
     * Receives the trimmed text and the Button it came from. Supplying a callback replaces the
     * default setText.
     */
    public interface Callback {
        void inputCompletion(View view, String data);
    }

    /**
     * Receives four renderings of one date, in this order: yyyyMMdd digits, Gregorian text with
     * weekday, seven-digit ROC digits, and ROC text with weekday. The view is the DatePicker, not
     * the caller's button.
     */
    public interface DateCallback {
        void inputCompletion(View view, String yyyyMMdd, String dateTimeString, String yyyMMdd, String dateTimeTWString);
    }

    /**
     * Receives the same four forms as DateCallback, without a weekday; the view is again the
     * DatePicker.
     */
    public interface BirthdayCallback {
        void inputCompletion(View view, String yyyyMMdd, String dateTimeString, String yyyMMdd, String dateTimeTWString);
    }

    /**
     * Has no view argument. The order is Gregorian digits, Gregorian text, seven-digit ROC digits,
     * then ROC text.
     */
    public interface BirthdayTWCallback {
        void inputCompletion(String yyyyMMdd, String dateTimeString, String yyyMMdd, String dateTimeTWString);
    }
}
