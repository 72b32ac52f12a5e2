/*
 * Shows modal dialogs that collect typed text, a number, a check code shown as an image, or a
 * date, and hands the result back through one of several callback interfaces or, for some methods,
 * writes it into the button that opened the dialog. Text dialogs inflate a layout, set the field's
 * length filter and keyboard type, add cancel and confirm buttons, request focus and raise the
 * soft keyboard, then pass the trimmed text on confirm. Date methods seed a picker from today,
 * from a given minimum date, or from date text already shown, reading either Gregorian text or
 * Republic of China (ROC, year minus 1911) text. On a pick they build four strings: yyyyMMdd, a
 * Gregorian 年月日 form, ROC yyyMMdd and a 民國 form. The single instance holds no fields, so calls
 * share no state; instance methods need getInstance, while static ones are called on the class.
 */
package com.dradetor.hospital.register.CSHSD.Library.Common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradetor.hospital.register.CSHSD.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Groups the dialog helpers; it declares no instance fields, so the one instance carries no state
 * between dialogs.
 */
@SuppressWarnings("all")
public class InputHelper {
    /**
     * Private so that callers cannot create instances; getInstance returns the single one built by
     * the holder class.
     */
    private InputHelper() {

    }

    /**
     * The holder class is only initialised on the first call here, and JVM class initialisation
     * runs once, so every caller gets the same instance.
     */
    public static InputHelper getInstance() {
        return InputHelperHolder.instance;
    }

    @SuppressWarnings("unused")
    private static class InputHelperHolder {
        /**
         * Created once, when InputHelperHolder is first initialised.
         */
        private static final InputHelper instance = new InputHelper();
    }

    /**
     * Offers the numeric keyboard and caps the field at length characters; with a null callback
     * the trimmed result is written into inputView.
     */
    public void inputNumber(final Context context, final Button inputView, String title, int length, final Callback callback) {
        inputDataDialog(context, inputView, InputType.TYPE_CLASS_NUMBER, new InputFilter[] { new InputFilter.LengthFilter(length) }, title, callback);
    }

    /**
     * ImageButton variant; unlike the Button one, a null callback here means the typed text is
     * dropped, because the ImageButton dialog has no fallback.
     */
    public void inputNumber(final Context context, final ImageButton inputView, String title, int length, final ImageButtonCallback callback) {
        inputDataDialog(context, inputView, InputType.TYPE_CLASS_NUMBER, new InputFilter[] { new InputFilter.LengthFilter(length) }, title, callback);
    }

    /**
     * Same as inputNumber but with the plain text keyboard; a null callback writes the result into
     * the button.
     */
    public void inputText(final Context context, final Button inputView, String title, int length, final Callback callback) {
        inputDataDialog(context, inputView, InputType.TYPE_CLASS_TEXT, new InputFilter[] { new InputFilter.LengthFilter(length) }, title, callback);
    }

    /**
     * Static, so it can be called without getInstance; it delegates to the static ImageButton
     * dialog.
     */
    public static void inputText(final Context context, final ImageButton inputView, String title, int length, final ImageButtonCallback callback) {
        inputDataDialog(context, inputView, InputType.TYPE_CLASS_TEXT, new InputFilter[] { new InputFilter.LengthFilter(length) }, title, callback);
    }

    /**
     * Receives the ImageButton that opened the dialog together with the trimmed text, which may be
     * empty.
     */
    public interface ImageButtonCallback {
        void inputCompletion(ImageButton inputImageButton, String input);
    }

    /**
     * Builds and shows the single-field dialog for an ImageButton; the result only leaves through
     * callback, and the cancel button closes the dialog without any call.
     */
    private static void inputDataDialog(final Context context, final ImageButton inputView, int inputType, InputFilter[] inputFilter, String title, final ImageButtonCallback callback) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the dialog becomes its container, so the lint warning
        // about a null root is suppressed.
        @SuppressLint("InflateParams") final View dialogDataInputView = inflater.inflate(R.layout.datainputdialog, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(
                context, R.style.AlertDialogStyle
        );
        dialog.setView(dialogDataInputView);
        ((TextView) dialogDataInputView.findViewById(R.id.textView1)).setText(title);
        // The field whose text becomes the result; it is also the view that receives focus and the
        // keyboard.
        final EditText userInput = dialogDataInputView.findViewById(R.id.editTextDialogUserInput);
        // Replaces any filters from the layout; a LengthFilter of 10 keeps at most 10 characters,
        // cutting longer pasted text.
        userInput.setFilters(inputFilter);
        // Only sets the content type reported to the keyboard; it installs no key listener, so on
        // its own it does not reject characters typed by other means.
        userInput.setRawInputType(inputType);
        // With cancelable false, back or an outside touch does not close the dialog; only the two
        // buttons do, and cancel has no listener, so nothing is reported.
        dialog
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Trimmed, so input made only of spaces arrives as an empty
                                // string.
                                String inputText = userInput.getText().toString().trim();
                                if (callback != null) {
                                    callback.inputCompletion(inputView, inputText);
                                }
                            }
                        });

        // 顯示Dialog
        // editText不要get不到focus,所以主動跳鍵盤
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Runs both when the field gains and when it loses focus, and each time it asks for
            // the keyboard.
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Posting defers the request to a later pass of the UI thread, by which time the
                // dialog has been shown.
                userInput.post(new Runnable() {
                    @Override public void run() {
                        // Uses the passed context to reach the system input service.
                        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // The focus listener is set first so that this request, made before show(), can trigger
        // the keyboard.
        userInput.requestFocus();
        // create() builds the dialog from the builder, and show() displays it; input is then
        // handled by the button listeners.
        dialog.create().show();
    }

    /**
     * Receives the ImageButton and the trimmed text of both fields, in field order.
     */
    public interface ImageButtonTwoInputCallback {
        void inputCompletion(ImageButton inputImageButton, String input, String input2);
    }

    /**
     * Two-field version; the one filter array and input type are applied to both fields, and only
     * the first field gets focus and the keyboard request.
     */
    public static void inputTwoDataDialog(final Context context, final ImageButton inputView, int inputType, InputFilter[] inputFilter, String title1, String title2, final ImageButtonTwoInputCallback callback) {

        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") final View dialogDataInputView = inflater.inflate(R.layout.two_data_inputdialog, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(
                context, R.style.AlertDialogStyle
        );
        dialog.setView(dialogDataInputView);
        ((TextView) dialogDataInputView.findViewById(R.id.textView1)).setText(title1);
        ((TextView) dialogDataInputView.findViewById(R.id.textView2)).setText(title2);
        final EditText userInput = dialogDataInputView.findViewById(R.id.editTextDialogUserInput);
        userInput.setFilters(inputFilter);
        userInput.setRawInputType(inputType);

        // Takes the same filters and keyboard type as the first field, so both share one length
        // limit.
        final EditText userInput2 = dialogDataInputView.findViewById(R.id.editTextDialogUserInput2);
        userInput2.setFilters(inputFilter);
        userInput2.setRawInputType(inputType);

        dialog
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Both values are trimmed independently; either may be empty.
                                String inputText = userInput.getText().toString().trim();
                                String inputText2 = userInput2.getText().toString().trim();
                                // With a null callback both values are dropped.
                                if (callback != null) {
                                    callback.inputCompletion(inputView, inputText, inputText2);
                                }
                            }
                        });

        // 顯示Dialog
        // editText不要get不到focus,所以主動跳鍵盤
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                userInput.post(new Runnable() {
                    @Override public void run() {
                        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        userInput.requestFocus();
        dialog.create().show();
    }

    /**
     * Receives the Button that opened the dialog and the trimmed text.
     */
    public interface Callback {
        void inputCompletion(Button inputButton, String input);
    }

    /**
     * Button version of the single-field dialog; when callback is null the trimmed text replaces
     * the button's label instead.
     */
    private void inputDataDialog(final Context context, final Button inputView, int inputType, InputFilter[] inputFilter, String title, final Callback callback) {

        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") final View dialogDataInputView = inflater.inflate(R.layout.datainputdialog, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(
                context, R.style.AlertDialogStyle
        );
        dialog.setView(dialogDataInputView);
        ((TextView) dialogDataInputView.findViewById(R.id.textView1)).setText(title);
        final EditText userInput = dialogDataInputView.findViewById(R.id.editTextDialogUserInput);
        userInput.setFilters(inputFilter);
        userInput.setRawInputType(inputType);
        dialog
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String inputText = userInput.getText().toString().trim();
                                if (callback != null) {
                                    callback.inputCompletion(inputView, inputText);
                                } else {
                                    // Reached only when no callback was given, so the button
                                    // itself shows the result.
                                    inputView.setText(inputText);
                                }
                            }
                        });

        // 顯示Dialog
        // editText不要get不到focus,所以主動跳鍵盤
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                userInput.post(new Runnable() {
                    @Override public void run() {
                        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        userInput.requestFocus();
        dialog.create().show();
    }

    /**
     * Shows the given bitmap above the field for the user to copy; no length filter is set, so
     * input length is bounded only by the layout.
     */
    public void inputCheckCodeDialog(final Context context, final Button inputView, String title, int inputType, Bitmap bitmap, final Callback callback) {

        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") final View dialogDataInputView = inflater.inflate(R.layout.checkcodeinputdialog, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(
                context, R.style.AlertDialogStyle
        );
        dialog.setView(dialogDataInputView);
        TextView textView = dialogDataInputView.findViewById(R.id.textView1);
        final EditText userInput = dialogDataInputView.findViewById(R.id.editTextDialogUserInput);
        ImageView checkCodeImg = dialogDataInputView.findViewById(R.id.checkCodeImg);
        textView.setText(title);
        // The caller chooses the keyboard type here, since the check code may be digits or
        // letters.
        userInput.setRawInputType(inputType);
        // The bitmap is displayed as given, with no scaling in this method.
        checkCodeImg.setImageBitmap(bitmap);
        dialog
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String inputText = userInput.getText().toString().trim();
                                if (callback != null) {
                                    // With a callback, the button is passed along but left
                                    // unchanged.
                                    callback.inputCompletion(inputView, inputText);
                                } else {
                                    inputView.setText(inputText);
                                }
                            }
                        });

        // 顯示Dialog
        // editText不要get不到focus,所以主動跳鍵盤
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                userInput.post(new Runnable() {
                    @Override public void run() {
                        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        userInput.requestFocus();
        dialog.create().show();
    }

    /**
     * The view passed in is the DatePicker, not the button that opened it.
     */
    public interface BirthdayCallback {
        //元件,yyyyMMdd格式,yyyy年M月d日格式,民國yyyMMdd格式,民國yyy年M月d日格式
        void inputCompletion(View view, String birthdayDateFormat, String birthdayDateFormat2, String rocBirthDateFormat, String rocBirthTWDateFormat);
    }

    /**
     * Gregorian picker bounded from 1 January 1912 to now; it opens on today minus 40 years, or on
     * the date already shown on inputView if that text matches the pattern chosen by type.
     */
    public void getBirthday(final Context context, final Button inputView, InputHelperDateDisplayType type, final BirthdayCallback callback) {

        //定義生日的日曆範圍
        Calendar maxDateCal = Calendar.getInstance(Locale.TAIWAN);
        // 設置為民國1年
        Calendar minDateCal = Calendar.getInstance(Locale.TAIWAN);
        // 1912 is 1911 plus 1, the first ROC year; month 0 is January, and the time of day stays
        // at the current time.
        minDateCal.set(Calendar.YEAR, 1912);
        minDateCal.set(Calendar.MONTH, 0);
        minDateCal.set(Calendar.DATE, 1);
        //用現在的日期計算出生日的範圍
        Calendar cal = Calendar.getInstance(Locale.TAIWAN);
        //default showed birthday : today－40years
        int firstPickerDateYear = cal.get(Calendar.YEAR) - 40;
        // Month is zero-based, as Calendar returns it.
        int firstPickerDateMonth = cal.get(Calendar.MONTH);
        int firstPickerDateDay = cal.get(Calendar.DAY_OF_MONTH);
        //Using this line to set birthday editText text to show.
        final String birthDateText = inputView.getText().toString();
        //If field is setting content, passing it to dialog (according to formatset)
        if (birthDateText.length() != 0) {
            // Normal expects text such as 1996年03月15日; TW expects 民國85年03月15日, matching the text
            // this method writes when there is no callback.
            String dateFormat = InputHelperDateFormat.Date.getDescription();
            if (type == InputHelperDateDisplayType.TW) {
                dateFormat = InputHelperDateFormat.DateTW.getDescription();
            }
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.TAIWAN);
            try {
                // setTime runs only if parse succeeds, so a failed parse leaves cal at today.
                cal.setTime(sdf.parse(birthDateText));
                //指定傳入的出生年、月、日
                firstPickerDateYear = cal.get(Calendar.YEAR);
                // The ROC pattern reads 85 as the year 85, so adding 1911 gives 1996 for the
                // picker.
                if (type == InputHelperDateDisplayType.TW) {
                    //轉成西元年
                    firstPickerDateYear = 1911 + cal.get(Calendar.YEAR);
                }
                firstPickerDateMonth = cal.get(Calendar.MONTH);
                firstPickerDateDay = cal.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                // On a parse failure the picker opens on the default date of today minus 40 years.
                e.printStackTrace();
            }
        }
        //產生生日Dialog
        DatePickerDialog datepickerdialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month,
                                          int day) {
                        // The picker month is zero-based; for 15 March 1996 (month 2) this gives
                        // 19960315 and 1996年3月15日.
                        String birthDateyyyyMMdd = String.format(Locale.TAIWAN, "%04d%02d%02d", year, (month + 1), day);
                        String birthDateSecond = String.format(Locale.TAIWAN, "%d年%d月%d日", year, (month + 1), day);
                        // For the same date, the ROC year is 1996 minus 1911, giving 0850315 and
                        // 民國85年3月15日; the 1912 minimum keeps the ROC year at 1 or above.
                        String rocBirthdayyyMMdd = String.format(Locale.TAIWAN, "%03d%02d%02d", (year - 1911), (month + 1), day);
                        String rocBirthdaySecond = String.format(Locale.TAIWAN, "民國%d年%d月%d日", (year - 1911), (month + 1), day);
                        if (callback != null) {
                            callback.inputCompletion(view, birthDateyyyyMMdd, birthDateSecond, rocBirthdayyyMMdd, rocBirthdaySecond);
                        } else {
                            // The Gregorian text is written first and overwritten with the ROC
                            // text for TW, so the label matches the pattern that the next call
                            // parses.
                            inputView.setText(birthDateSecond);
                            if (type == InputHelperDateDisplayType.TW) {
                                inputView.setText(rocBirthdaySecond);
                            }
                        }

                    }
                }, firstPickerDateYear, firstPickerDateMonth, firstPickerDateDay);

        // Picker limits are in epoch milliseconds.
        datepickerdialog.getDatePicker().setMinDate(minDateCal.getTime().getTime());
        // The upper limit is the moment this method ran, so future birthdays cannot be picked.
        datepickerdialog.getDatePicker().setMaxDate(maxDateCal.getTime().getTime());
        datepickerdialog.show();
    }

    /**
     * bookingDateText must not be null, as its length is read; minDate and maxDate may be null, in
     * which case the picker has no limit on that side.
     */
    public static void getBookingDate(final Context context, String bookingDateText, InputHelperDateDisplayType type, final Date minDate, final Date maxDate, final DateCallback callback) {

        //用最早可選日期計算預設日期
        Calendar cal = Calendar.getInstance(Locale.TAIWAN);
        // Without a minDate the default date stays at today.
        if (minDate != null) {
            cal.setTime(minDate);
        }
        //default showed date : minDate
        int firstPickerDateYear = cal.get(Calendar.YEAR);
        int firstPickerDateMonth = cal.get(Calendar.MONTH);
        int firstPickerDateDay = cal.get(Calendar.DAY_OF_MONTH);
        //If field is setting content, passing it to dialog (according to formatset)
        if (bookingDateText.length() != 0) {
            // Same pattern choice as getBirthday: Normal reads 年月日 text, TW reads 民國 text.
            String dateFormat = InputHelperDateFormat.Date.getDescription();
            if (type == InputHelperDateDisplayType.TW) {
                dateFormat = InputHelperDateFormat.DateTW.getDescription();
            }
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.TAIWAN);
            try {
                // On success the existing text overrides the minDate default.
                cal.setTime(sdf.parse(bookingDateText));
                //指定傳入的年、月、日
                firstPickerDateYear = cal.get(Calendar.YEAR);
                // The ROC pattern reads the ROC year literally, so 1911 is added back.
                if (type == InputHelperDateDisplayType.TW) {
                    //轉成西元年
                    firstPickerDateYear = 1911 + cal.get(Calendar.YEAR);
                }
                firstPickerDateMonth = cal.get(Calendar.MONTH);
                firstPickerDateDay = cal.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                // On failure the picker opens on minDate, or today if minDate is null.
                e.printStackTrace();
            }
        }
        //產生日期Dialog
        DatePickerDialog datepickerdialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // A fresh Calendar set to the picked day, kept only to find its weekday.
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, day);
                        String birthDateyyyyMMdd = String.format(Locale.TAIWAN, "%04d%02d%02d", year, (month + 1), day);
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is used
                        // directly as the index into the weekday names, after the date text.
                        String birthDateSecond = String.format(Locale.TAIWAN, "%d年%d月%d日%s", year, (month + 1), day, Constant.WeekDayName[cal.get(Calendar.DAY_OF_WEEK)]);
                        String rocBirthdayyyMMdd = String.format(Locale.TAIWAN, "%03d%02d%02d", (year - 1911), (month + 1), day);
                        // The ROC form gets the same weekday suffix as the Gregorian form.
                        String rocBirthdaySecond = String.format(Locale.TAIWAN, "民國%d年%d月%d日%s", (year - 1911), (month + 1), day, Constant.WeekDayName[cal.get(Calendar.DAY_OF_WEEK)]);
                        // With no callback the picked date goes nowhere; this method has no view
                        // to write into.
                        if (callback != null) {
                            callback.inputCompletion(view, birthDateyyyyMMdd, birthDateSecond, rocBirthdayyyMMdd, rocBirthdaySecond);
                        }
                    }
                }, firstPickerDateYear, firstPickerDateMonth, firstPickerDateDay);
        // Limits are set only when given, so either side may stay open.
        if (minDate != null) {
            datepickerdialog.getDatePicker().setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            datepickerdialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        // The dialog's buttons exist only once it is shown, so the color changes must follow
        // show().
        datepickerdialog.show();
        //修改按鈕
        Button negative = datepickerdialog.getButton(DatePickerDialog.BUTTON_NEGATIVE);
        // Both buttons are recolored with the same app color.
        negative.setTextColor(ContextCompat.getColor(context, R.color.defaultTextColor));
        Button positive = datepickerdialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
        positive.setTextColor(ContextCompat.getColor(context, R.color.defaultTextColor));
    }

    /**
     * Same four strings as BirthdayCallback but without a view.
     */
    public interface BirthdayTWCallback {
        //yyyyMMdd格式,yyyy年M月d日格式,民國yyyMMdd格式,民國yyy年M月d日格式
        void inputCompletion(String birthdayDateFormat, String birthdayDateFormat2, String rocBirthDateFormat, String rocBirthTWDateFormat);
    }

    /**
     * Uses the FMBirthdayPickerDialog, which is given and returns ROC years; it opens on the ROC
     * year 40 years back, or on the date read from the button's 民國 text.
     */
    public static void getBirthdayTW(final Context context, final Button inputView, final BirthdayTWCallback callback) {

        //用現在的日期計算出生日的範圍
        Calendar cal = Calendar.getInstance(Locale.TAIWAN);
        //default showed birthday : today－40years
        int firstPickerDateYear = cal.get(Calendar.YEAR) - 1911 - 40;
        int firstPickerDateMonth = cal.get(Calendar.MONTH);
        int firstPickerDateDay = cal.get(Calendar.DAY_OF_MONTH);
        //Using this line to set birthday editText text to show.
        final String birthDateText = inputView.getText().toString();
        //If field is setting content, passing it to dialog (according to format set))
        if (birthDateText.length() != 0) {
            // The parsed parts are rebuilt as a Gregorian yyyyMMdd string before parsing.
            String dateFormat = "yyyyMMdd";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.TAIWAN);
            // The text must look like 民國85年3月15日. The splits give "85", "3" and "15", which become
            // "1996", "03" and "15", joined as "19960315". Text without 民國, 年, 月 or 日, or with
            // non-digits, falls back to the default date.
            try {
                String year = String.format(Locale.TAIWAN, "%04d", 1911 + Integer.parseInt(birthDateText.split("年")[0].split("民國")[1]));
                String month = String.format(Locale.TAIWAN, "%02d", Integer.parseInt(birthDateText.split("月")[0].split("年")[1]));
                String day = String.format(Locale.TAIWAN, "%02d", Integer.parseInt(birthDateText.split("日")[0].split("月")[1]));
                String birthdayFormat = String.format(Locale.TAIWAN, "%s%s%s", year, month, day);
                // SimpleDateFormat is lenient by default, so an impossible day rolls over:
                // 民國85年2月31日 becomes 19960231 and then 2 March 1996.
                cal.setTime(sdf.parse(birthdayFormat));
                // Back to the ROC year for the picker; 1996 gives 85.
                firstPickerDateYear = cal.get(Calendar.YEAR) - 1911;
                firstPickerDateMonth = cal.get(Calendar.MONTH);
                firstPickerDateDay = cal.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // Any of the three exceptions keeps the default date.
                e.printStackTrace();
            }
        }
        //產生生日Dialog
        new FMBirthdayPickerDialog(context,
                new FMBirthdayPickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(FMBirthdayPickerDialog dialog, int year, int month, int day) {
                        // The picker reports an ROC year, so 1911 is added: 85, month 2, day 15
                        // gives 19960315 and 1996年3月15日.
                        String birthDateyyyyMMdd = String.format(Locale.TAIWAN, "%04d%02d%02d", (1911 + year), (month + 1), day);
                        String birthDateSecond = String.format(Locale.TAIWAN, "%d年%d月%d日", (1911 + year), (month + 1), day);
                        // The ROC forms use the year as reported, padded to three digits: 0850315.
                        String rocBirthdayyyMMdd = String.format(Locale.TAIWAN, "%03d%02d%02d", year, (month + 1), day);
                        String rocBirthdaySecond = String.format(Locale.TAIWAN, "民國%d年%d月%d日", year, (month + 1), day);
                        if (callback != null) {
                            callback.inputCompletion(birthDateyyyyMMdd, birthDateSecond, rocBirthdayyyMMdd, rocBirthdaySecond);
                        } else {
                            // With no callback the button shows the 民國 text, which the parsing
                            // above reads back on the next call.
                            inputView.setText(rocBirthdaySecond);
                        }

                    }
                }, firstPickerDateYear, firstPickerDateMonth, firstPickerDateDay).show();
    }

    /**
     * Same as the Button overload but reads the starting date from text, which must not be null;
     * with a null callback the result goes nowhere.
     */
    public static void getBirthdayTW(final Context context, String text, final BirthdayTWCallback callback) {

        //用現在的日期計算出生日的範圍
        Calendar cal = Calendar.getInstance(Locale.TAIWAN);
        //default showed birthday : today－40years
        int firstPickerDateYear = cal.get(Calendar.YEAR) - 1911 - 40;
        int firstPickerDateMonth = cal.get(Calendar.MONTH);
        int firstPickerDateDay = cal.get(Calendar.DAY_OF_MONTH);
        //Using this line to set birthday editText text to show.
        final String birthDateText = text;
        //If field is setting content, passing it to dialog (according to format set))
        if (birthDateText.length() != 0) {
            // Parsed as a Gregorian date after the ROC year is converted below.
            String dateFormat = "yyyyMMdd";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.TAIWAN);
            try {
                // Missing 民國, 年, 月 or 日 makes an index past the end of a split and throws
                // ArrayIndexOutOfBoundsException, which is caught below.
                String year = String.format(Locale.TAIWAN, "%04d", 1911 + Integer.parseInt(birthDateText.split("年")[0].split("民國")[1]));
                String month = String.format(Locale.TAIWAN, "%02d", Integer.parseInt(birthDateText.split("月")[0].split("年")[1]));
                String day = String.format(Locale.TAIWAN, "%02d", Integer.parseInt(birthDateText.split("日")[0].split("月")[1]));
                String birthdayFormat = String.format(Locale.TAIWAN, "%s%s%s", year, month, day);
                // Lenient parsing rolls out-of-range days or months forward, as in the Button
                // overload.
                cal.setTime(sdf.parse(birthdayFormat));
                firstPickerDateYear = cal.get(Calendar.YEAR) - 1911;
                firstPickerDateMonth = cal.get(Calendar.MONTH);
                firstPickerDateDay = cal.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // The picker then opens 40 years before today, in ROC years.
                e.printStackTrace();
            }
        }
        //產生生日Dialog
        new FMBirthdayPickerDialog(context,
                new FMBirthdayPickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(FMBirthdayPickerDialog dialog, int year, int month, int day) {
                        // Adds 1911 because the picker reports ROC years.
                        String birthDateyyyyMMdd = String.format(Locale.TAIWAN, "%04d%02d%02d", (1911 + year), (month + 1), day);
                        String birthDateSecond = String.format(Locale.TAIWAN, "%d年%d月%d日", (1911 + year), (month + 1), day);
                        String rocBirthdayyyMMdd = String.format(Locale.TAIWAN, "%03d%02d%02d", year, (month + 1), day);
                        String rocBirthdaySecond = String.format(Locale.TAIWAN, "民國%d年%d月%d日", year, (month + 1), day);
                        if (callback != null) {
                            // No view is passed, since this overload has none.
                            callback.inputCompletion(birthDateyyyyMMdd, birthDateSecond, rocBirthdayyyMMdd, rocBirthdaySecond);
                        }
                    }
                }, firstPickerDateYear, firstPickerDateMonth, firstPickerDateDay).show();
    }

    /**
     * Parse patterns for existing date text; the Chinese characters are not pattern letters, so
     * SimpleDateFormat matches them as literal text.
     */
    @SuppressWarnings("unused")
    public enum InputHelperDateFormat {
        Date {
            @Override
            public String getDescription() {
                return "yyyy年MM月dd日";
            }
        },
        /**
         * yyy parses the number literally, so 民國85年 yields year 85, and callers add 1911
         * themselves.
         */
        DateTW {
            @Override
            public String getDescription() {
                return "民國yyy年MM月dd日";
            }
        };

        /**
         * Each constant returns its own pattern.
         */
        public abstract String getDescription();
    }

    /**
     * TW picks the ROC pattern for parsing and the 民國 text for display; Normal uses the Gregorian
     * ones.
     */
    @SuppressWarnings("unused")
    public enum InputHelperDateDisplayType {
        Normal,
        TW
    }

    /**
     * view is the DatePicker from getBookingDate and null from getDateTW.
     */
    public interface DateCallback {
        void inputCompletion(View view, String yyyyMMdd, String yyyyMMddSecond, String rocYYYMMDD, String rocYYYMMDDSecond);
    }

    /**
     * ROC date picker for any date; text must not be null, and nDaysAhead and durationDays go on
     * to FMROCDatePickerDialog.
     */
    public static void getDateTW(final Context context, String text, int nDaysAhead, int durationDays, final DateCallback callback) {

        //用現在的日期計算預設日期
        Calendar cal = Calendar.getInstance(Locale.TAIWAN);
        // A negative durationDays moves the default forward: -7 opens the picker 7 days after
        // today.
        if (durationDays < 0) {
            cal.add(Calendar.DATE, durationDays * -1);
        }
        // Converted to the ROC year the picker expects, such as 2024 giving 113.
        int firstPickerDateYear = cal.get(Calendar.YEAR) - 1911;
        int firstPickerDateMonth = cal.get(Calendar.MONTH);
        int firstPickerDateDay = cal.get(Calendar.DAY_OF_MONTH);
        // Parsed the same way as in getBirthdayTW, expecting 民國 text.
        final String birthDateText = text;
        //If field is setting content, passing it to dialog (according to format set))
        if (birthDateText.length() != 0) {
            String dateFormat = "yyyyMMdd";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.TAIWAN);
            try {
                // A parsed date replaces the default, including any shift made from durationDays.
                String newYear = String.format(Locale.TAIWAN, "%04d", 1911 + Integer.parseInt(birthDateText.split("年")[0].split("民國")[1]));
                String month = String.format(Locale.TAIWAN, "%02d", Integer.parseInt(birthDateText.split("月")[0].split("年")[1]));
                String day = String.format(Locale.TAIWAN, "%02d", Integer.parseInt(birthDateText.split("日")[0].split("月")[1]));
                String birthdayFormat = String.format(Locale.TAIWAN, "%s%s%s", newYear, month, day);
                cal.setTime(sdf.parse(birthdayFormat));
                firstPickerDateYear = cal.get(Calendar.YEAR) - 1911;
                firstPickerDateMonth = cal.get(Calendar.MONTH);
                firstPickerDateDay = cal.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // On failure the picker opens on today or the shifted default.
                e.printStackTrace();
            }
        }

        //產生日期Dialog
        new FMROCDatePickerDialog(context,
                new FMROCDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(FMROCDatePickerDialog dialog, int year, int month, int day) {
                        // The picker year is ROC, so 1911 is added for the Gregorian strings.
                        String birthDateyyyyMMdd = String.format(Locale.TAIWAN, "%04d%02d%02d", (1911 + year), (month + 1), day);
                        String birthDateSecond = String.format(Locale.TAIWAN, "%d年%d月%d日", (1911 + year), (month + 1), day);
                        String rocBirthdayyyMMdd = String.format(Locale.TAIWAN, "%03d%02d%02d", year, (month + 1), day);
                        String rocBirthdaySecond = String.format(Locale.TAIWAN, "民國%d年%d月%d日", year, (month + 1), day);
                        if (callback != null) {
                            // null is passed as the view, so callbacks must not rely on it.
                            callback.inputCompletion(null, birthDateyyyyMMdd, birthDateSecond, rocBirthdayyyMMdd, rocBirthdaySecond);
                        }
                    }
                }, firstPickerDateYear, firstPickerDateMonth, firstPickerDateDay, nDaysAhead, durationDays).show();
    }

    /**
     * An inner class holding only constants that number year, month and day as 0, 1 and 2; as
     * compile-time constants they can be read without an InputHelper instance.
     */
    public class InputHelperSplitDate {
        public static final int DAY_OF_MONTH = 2;
        public static final int MONTH = 1;
        public static final int YEAR = 0;
    }
}
