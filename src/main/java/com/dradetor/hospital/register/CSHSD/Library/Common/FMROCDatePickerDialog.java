/*
 * Shows a dialog with three NumberPicker wheels for a date in Republic of China years, offering
 * the years from nDaysAgo days before today through nDaysAhead days after it. The year wheel's
 * values are ROC years themselves, not list indexes. The constructor builds the first label lists,
 * and each year or month change runs adjustPicker, which rereads today's date and rebuilds the
 * month and day wheels. mMonthOldSize and mDayOldSize hold the label counts now shown and choose
 * the order of range and label updates. OK hands the wheel values to the listener and closes;
 * cancel only closes.
 */
package com.dradetor.hospital.register.CSHSD.Library.Common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.dradetor.hospital.register.CSHSD.R;

import java.util.Calendar;
import java.util.Locale;

public class FMROCDatePickerDialog extends Dialog implements View.OnClickListener {

    /**
     * year is the ROC year (the year wheel's value) and day is the day wheel index + 1. month is
     * 0-based as in Calendar.MONTH.
     */
    public interface OnDateSetListener {
        void onDateSet(FMROCDatePickerDialog view, int year, int month, int day);
    }

    private final OnDateSetListener callback;

    private final NumberPicker mYearPicker, mMonthPicker, mDayPicker;

    /**
     * Label count on the day wheel; adjustPicker compares new list lengths with it to order its
     * updates.
     */
    private int mDayOldSize;

    private int mMonthOldSize;
    /**
     * ROC year = Gregorian year − 1911.
     */
    private final int twYearOffset = 1911;

    public FMROCDatePickerDialog(Context context, OnDateSetListener callback, int inputYear, int inputMonth, int inputDay,
                                 int nDaysAhead, int nDaysAgo) {
        super(context);
        // The no-title feature must be requested before setContentView adds content, or the window
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.fm_birthday_picker_dialog);
        this.callback = callback;
        ImageButton cancelButton = (ImageButton) this.findViewById(R.id.cancelIB), okButton = (ImageButton) findViewById(R.id.okIB);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        /// Init data
        Calendar c = Calendar.getInstance(Locale.TAIWAN), cFuture = Calendar.getInstance(Locale.TAIWAN),
                cAgo = Calendar.getInstance(Locale.TAIWAN);
        // Only the Gregorian years of these shifted dates are used; nDaysAgo is negated to move
        // back. For example, 30 days ahead from a day in late December reaches the next year.
        cFuture.add(Calendar.DATE, nDaysAhead);
        cAgo.add(Calendar.DATE, nDaysAgo * (-1));
        final int currYear = c.get(Calendar.YEAR), currMonth = c.get(Calendar.MONTH), currDay = c.get(Calendar.DAY_OF_MONTH);
        final int futureYear = cFuture.get(Calendar.YEAR), agoYear = cAgo.get(Calendar.YEAR);

        boolean bNeedShortMonth = false, bNeedShortDay = false;

        /// Calculate year list
        int yearSize = futureYear - agoYear + 1;
        // Counts the Gregorian years from agoYear to futureYear inclusive: 2024 and 2025 give 2
        // entries, 民國113年 and 民國114年, with values 113 and 114.
        String[] yearList = new String[yearSize];
        int[] yearListValue = new int[yearSize];

        for (int i = 0; i < yearSize; ++i) {
            yearList[i] = "民國" + (agoYear - twYearOffset + i) + "年";
            yearListValue[i] = agoYear - twYearOffset + i;
        }

        /// Input year is the first or last year of the range
        if (inputYear == yearListValue[0] || inputYear == yearListValue[yearSize - 1]) {
            bNeedShortMonth = true;
        }

        /// Calculate month list
        int monthSize = 12;
        if (bNeedShortMonth) {
            // currMonth 4 gives five labels, 1月 to 5月; an input month at or after it becomes the
            // current month, and the days are then cut to today.
            monthSize = currMonth + 1;
            if (inputMonth >= currMonth) {
                bNeedShortDay = true;
                inputMonth = currMonth;
            }
        }
        String[] monthList = new String[monthSize];
        for (int i = 0; i < monthSize; ++i) {
            monthList[i] = (i + 1) + "月";
        }

        /// Calculate day list
        String[] dayList = genDayList(inputYear + twYearOffset, inputMonth);
        // The full list above used the Gregorian year, inputYear + twYearOffset; it is replaced
        // when days end at today.
        if (bNeedShortDay) {
            dayList = new String[currDay];
            for (int i = 0; i < currDay; ++i) {
                dayList[i] = (i + 1) + "日";
            }
            // A day past today is pulled back so setValue below stays in range.
            if (inputDay > currDay) {
                inputDay = currDay;
            }
        }
        /// Create year picker
        mYearPicker = (NumberPicker) findViewById(R.id.yearPicker);
        // The wheel's values are the ROC years of the list, so the range matches the displayed
        // array exactly.
        mYearPicker.setMinValue(agoYear - twYearOffset);
        mYearPicker.setMaxValue(futureYear - twYearOffset);
        mYearPicker.setDisplayedValues(yearList);
        // inputYear is already an ROC year, so it is used as the wheel value directly.
        mYearPicker.setValue(inputYear);
        mYearPicker.setWrapSelectorWheel(false);
        mYearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                adjustPicker();
            }
        });
        // These first counts tell the first adjustPicker call whether each wheel grows or shrinks.
        mMonthOldSize = monthSize;
        mMonthPicker = (NumberPicker) findViewById(R.id.monthPicker);
        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(monthSize - 1);
        mMonthPicker.setDisplayedValues(monthList);
        mMonthPicker.setValue(inputMonth);
        mMonthPicker.setWrapSelectorWheel(false);
        mMonthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                adjustPicker();
            }
        });

        mDayOldSize = dayList.length;
        mDayPicker = (NumberPicker) findViewById(R.id.dayPicker);
        mDayPicker.setMinValue(0);
        mDayPicker.setMaxValue(dayList.length - 1);
        mDayPicker.setDisplayedValues(dayList);
        mDayPicker.setValue(inputDay - 1);
        mDayPicker.setWrapSelectorWheel(false);
        mDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Moving the day wheel changes neither other wheel, so this listener does nothing.
        mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.okIB) {
            if (callback != null) {
                // The year wheel value is passed unchanged as the ROC year; day index + 1 gives
                // the day of the month.
                callback.onDateSet(this, mYearPicker.getValue(), mMonthPicker.getValue(), mDayPicker.getValue() + 1);
            }
            dismiss();
        } else if (id == R.id.cancelIB) {
            dismiss();
        }
    }

    /**
     * Builds "1日" through "N日", where N is the day count of the given Gregorian year and 0-based
     * month; 2023 with month 1 gives 28 labels.
     */
    private String[] genDayList(int year, int month) {

        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // Without day 1, today's day such as 31 with February would roll into March and count
        // March's length.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        int daySize = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] dayList = new String[daySize];
        for (int i = 0; i < daySize; ++i) {
            dayList[i] = (i + 1) + "日";
        }
        return dayList;
    }

    /**
     * Runs after each year or month change. Only the current ROC year cuts the month and day
     * wheels at today; the ends of the year range play no part here, and any other year gets 12
     * months and the full selected month.
     */
    private void adjustPicker() {
        Calendar c = Calendar.getInstance(Locale.TAIWAN);
        int yearNow = c.get(Calendar.YEAR) - twYearOffset;
        final int monthNow = c.get(Calendar.MONTH);
        final int dayNow = c.get(Calendar.DAY_OF_MONTH);
        // The wheel value is the ROC year itself, compared directly with today's ROC year.
        int yearNew = mYearPicker.getValue();
        int monthNew = mMonthPicker.getValue();
        int dayNew = mDayPicker.getValue() + 1;

        if (yearNow == yearNew) {
            /// Reload month list
            int nMonthOfYear = monthNow + 1;
            boolean bNeedShortDay = false;
            // A month at or after the current one is set to the current month, and the days are
            // then cut to today.
            if (monthNew >= monthNow) {
                bNeedShortDay = true;
                monthNew = monthNow;//強制設定為當月
            }
            String[] monthList = new String[nMonthOfYear];
            for (int i = 0; i < nMonthOfYear; ++i) {
                monthList[i] = (i + 1) + "月";
            }
            // Growing lists take labels before the larger range, shrinking lists take the smaller
            // range before fewer labels, so the label array is never shorter than the range from
            // min to max.
            if (nMonthOfYear > mMonthOldSize) {
                mMonthPicker.setDisplayedValues(monthList);
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(monthNow);
            } else {
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(monthNow);
                mMonthPicker.setDisplayedValues(monthList);
            }
            mMonthPicker.setValue(monthNew);
            mMonthOldSize = nMonthOfYear;

            if (bNeedShortDay) {
                /// Reload short day list
                int nDayOfMonth = dayNow;
                // A selected day past today is pulled back to today.
                if (dayNew > dayNow) {
                    dayNew = dayNow;
                }
                String[] dayList = new String[nDayOfMonth];
                for (int i = 0; i < nDayOfMonth; ++i) {
                    dayList[i] = (i + 1) + "日";
                }
                final int maxValue = dayList.length - 1;
                if (dayList.length > mDayOldSize) {
                    mDayPicker.setDisplayedValues(dayList);
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(maxValue);
                } else {
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(maxValue);
                    mDayPicker.setDisplayedValues(dayList);
                }
                mDayPicker.setValue(dayNew - 1);
                mDayOldSize = dayList.length;
                return;
            }

            /// Full day list of the selected month
            String[] dayList = genDayList(mYearPicker.getValue() + twYearOffset, mMonthPicker.getValue());
            // The list above uses Gregorian year wheel value + 1911 and the month the wheel now
            // holds.
            final int maxValue = dayList.length - 1;
            if (dayList.length > mDayOldSize) {
                mDayPicker.setDisplayedValues(dayList);
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(maxValue);
            } else {
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(maxValue);
                mDayPicker.setDisplayedValues(dayList);
            }
            // Keeps the day index inside the new list: index 30 (31日) in a 30-day month becomes
            // 29.
            if (mDayPicker.getValue() > maxValue) {
                mDayPicker.setValue(maxValue);
            } else {
                mDayPicker.setValue(mDayPicker.getValue());
            }
            mDayOldSize = dayList.length;
            return;
        }

        /// Default load 12 month list
        int nMonthOfYear = 12;
        // Outside the current year all twelve months are offered, so the chosen month index stays
        // valid.
        String[] monthList = new String[nMonthOfYear];
        for (int i = 0; i < nMonthOfYear; ++i) {
            monthList[i] = (i + 1) + "月";
        }
        if (nMonthOfYear > mMonthOldSize) {
            mMonthPicker.setDisplayedValues(monthList);
            mMonthPicker.setMinValue(0);
            mMonthPicker.setMaxValue(nMonthOfYear - 1);
        } else {
            mMonthPicker.setMinValue(0);
            mMonthPicker.setMaxValue(nMonthOfYear - 1);
            mMonthPicker.setDisplayedValues(monthList);
        }
        mMonthOldSize = nMonthOfYear;

        /// Longer day list for default
        String[] dayList = genDayList(mYearPicker.getValue() + twYearOffset, mMonthPicker.getValue());
        // Day count follows the selected year and month: February of ROC 113 (Gregorian 2024)
        // gives 29 labels, and moving to ROC 114 cuts them to 28.
        final int maxValue = dayList.length - 1;
        if (dayList.length > mDayOldSize) {
            mDayPicker.setDisplayedValues(dayList);
            mDayPicker.setMinValue(0);
            mDayPicker.setMaxValue(maxValue);
        } else {
            mDayPicker.setMinValue(0);
            mDayPicker.setMaxValue(maxValue);
            mDayPicker.setDisplayedValues(dayList);
        }
        if (mDayPicker.getValue() > maxValue) {
            mDayPicker.setValue(maxValue);
        } else {
            mDayPicker.setValue(mDayPicker.getValue());
        }
        mDayOldSize = dayList.length;
    }
}
