/*
 * Shows a dialog with three NumberPicker wheels for a birth date counted in Republic of China
 * years, labelled "民國N年", "N月" and "N日", and never later than today. The constructor pulls the
 * supplied date back to today and builds the first label arrays. After that, each change on the
 * year or month wheel calls adjustPicker, which rereads today's date and rebuilds the month and
 * day wheels. mMonthOldSize and mDayOldSize hold the label counts now shown, which decide the
 * order of range and label updates. OK passes the wheel positions to the listener and closes;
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

public class FMBirthdayPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the chosen date: year as the ROC year (year wheel index + 1), month as a 0-based
     * Calendar.MONTH value, and day as the 1-based day of the month.
     */
    public interface OnDateSetListener {
        public abstract void onDateSet(FMBirthdayPickerDialog view, int year, int month, int day);
    }

    private final OnDateSetListener callback;

    private final NumberPicker mYearPicker,  mMonthPicker,  mDayPicker;

    /**
     * Label count now on the day wheel; adjustPicker compares a new list's length with it to
     * choose whether labels or range change first.
     */
    private int mDayOldSize;

    private int mMonthOldSize;
    /**
     * ROC year = Gregorian year − 1911, so Gregorian 2024 is ROC 113.
     */
    private final int twYearOffset = 1911;

    public FMBirthdayPickerDialog(Context context, OnDateSetListener callback, int inputYear, int inputMonth, int inputDay) {
        super(context);
        // The no-title feature has to be requested before setContentView adds content, or the
        // window throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.fm_birthday_picker_dialog);
        this.callback = callback;
        ImageButton cancelButton = (ImageButton) this.findViewById(R.id.cancelIB),okButton=(ImageButton)findViewById(R.id.okIB);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        /// Init data
        Calendar c=Calendar.getInstance(Locale.TAIWAN);
        int currYear=c.get(Calendar.YEAR);
        int currMonth= c.get(Calendar.MONTH);
        int currDay = c.get(Calendar.DAY_OF_MONTH);

        boolean bNeedShortMonth = false, bNeedShortDay = false;

        /// Calculate year list
        int yearSize = currYear - twYearOffset;
        // yearSize is the current ROC year and the year list's length. An input year at or past it
        // is set to it, and only months up to now are offered: in Gregorian 2024 yearSize is 113,
        // and an input of 115 becomes 113.
        if (inputYear >= yearSize) {
            bNeedShortMonth = true;
            inputYear = yearSize;
        }
        String[] yearList = new String[yearSize];
        for (int i = 0; i < yearSize; ++i) {
            yearList[i] = "民國" + (i + 1) + "年";
        }

        /// Calculate month list
        int monthSize = 12;
        // In the current year the month list stops at the current month, so currMonth 4 gives 1月
        // to 5月. An input month at or after it becomes the current month, and the day list is then
        // cut to today.
        if (bNeedShortMonth) {
            monthSize = currMonth+1;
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
        String[] dayList = genDayList(inputYear + twYearOffset,  inputMonth);
        // The full list above took the Gregorian year, inputYear + twYearOffset; it is replaced
        // when days must end at today.
        if (bNeedShortDay) {
            dayList = new String[currDay];
        for (int i = 0; i < currDay; ++i) {
            dayList[i] = (i + 1) + "日";
        }
            // A day past today is pulled back to today so setValue below stays inside the
            // shortened range.
            if (inputDay > currDay) {
               inputDay = currDay;
            }
        }
        /// Create year picker
        mYearPicker = (NumberPicker) findViewById(R.id.yearPicker);
        mYearPicker.setMinValue(0);
        // Equals yearSize − 1, so wheel value i shows yearList[i], "民國(i+1)年".
        mYearPicker.setMaxValue(currYear - 1 - twYearOffset);
        mYearPicker.setDisplayedValues(yearList);
        // Wheel values are 0-based, so ROC year 113 sits at value 112.
        mYearPicker.setValue(inputYear-1);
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
        mDayPicker.setValue(inputDay-1);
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
                // Year index + 1 gives the ROC year, the month index is passed as is, and day
                // index + 1 gives the day of the month.
                callback.onDateSet(this, mYearPicker.getValue() + 1,  mMonthPicker.getValue(),  mDayPicker.getValue()+1);
            }
            dismiss();
        } else if (id == R.id.cancelIB) {
            dismiss();
        }
    }

    /**
     * Builds "1日" through "N日", where N is the day count of the given Gregorian year and 0-based
     * month; 2024 with month 1 gives 29 labels.
     */
    private String[] genDayList(int year, int month) {

        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // The instance starts at today's date; keeping a day such as 31 with February would roll
        // over into March and count March's length.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        int daySize = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] dayList = new String[daySize];
        for (int i = 0; i < daySize; ++i) {
            dayList[i] = (i + 1) + "日";
        }
        return dayList;
    }

    /**
     * Runs after each year or month change. In the current ROC year the month and day wheels stop
     * at today; in any other year the month wheel has 12 entries and the day wheel the full
     * selected month.
     */
    private void adjustPicker() {
        Calendar c=Calendar.getInstance(Locale.TAIWAN);
        int yearNow=c.get(Calendar.YEAR)-twYearOffset;
        final int monthNow= c.get(Calendar.MONTH);
        final int dayNow = c.get(Calendar.DAY_OF_MONTH);
        int yearNew = mYearPicker.getValue() + 1;
        int monthNew = mMonthPicker.getValue();
        int dayNew = mDayPicker.getValue() + 1;

        // yearNew is the ROC year chosen, compared with today's ROC year.
        if (yearNow == yearNew) {
            /// Reload month list
            int nMonthOfYear = monthNow+1;
            boolean bNeedShortDay = false;
              // A month at or after the current one is set to the current month, and the days are
              // then cut to today.
              if (monthNew >= monthNow) {
                  bNeedShortDay = true;
                  monthNew=monthNow;//強制設定為當月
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
            }
            else {
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(monthNow);
                mMonthPicker.setDisplayedValues(monthList);
            }
            mMonthPicker.setValue(monthNew);
            mMonthOldSize = nMonthOfYear;

            // A selected day past today is pulled back to today.
            if (bNeedShortDay) {
                /// Reload short day list
                int nDayOfMonth = dayNow;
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
                }
                else {
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(maxValue);
                    mDayPicker.setDisplayedValues(dayList);
                }
                mDayPicker.setValue(dayNew - 1);
                mDayOldSize = dayList.length;
                return;
            }

            /// Full day list of the selected month
            String[] dayList = genDayList(mYearPicker.getValue() + twYearOffset+1, mMonthPicker.getValue());
            // The list above uses Gregorian year wheel value + 1 + 1911 and the month the wheel
            // now holds.
            final int maxValue = dayList.length - 1;
            if (dayList.length > mDayOldSize) {
                mDayPicker.setDisplayedValues(dayList);
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(maxValue);
            }
            else {
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(maxValue);
                mDayPicker.setDisplayedValues(dayList);
            }
            // Keeps the day index inside the new list: index 30 (31日) in a 30-day month becomes
            // 29.
            if (mDayPicker.getValue() > maxValue) {
                mDayPicker.setValue(maxValue);
            }
            else {
                mDayPicker.setValue(mDayPicker.getValue());
            }
            mDayOldSize = dayList.length;
            return;
        }

        /// Default load 12 month list
        int nMonthOfYear = 12;
        // Any other year offers all twelve months, so the chosen month index stays valid.
        String[] monthList = new String[nMonthOfYear];
        for (int i = 0; i < nMonthOfYear; ++i) {
            monthList[i] = (i + 1) + "月";
        }
            if (nMonthOfYear > mMonthOldSize) {
                mMonthPicker.setDisplayedValues(monthList);
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(nMonthOfYear - 1);
            }
            else {
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(nMonthOfYear - 1);
                mMonthPicker.setDisplayedValues(monthList);
            }
        mMonthOldSize = nMonthOfYear;

        /// Longer day list for default
        String[] dayList = genDayList(mYearPicker.getValue() + twYearOffset+1, mMonthPicker.getValue());
            // Day count follows the selected year and month: February in a common year gives 28
            // labels, and a chosen 29日 drops to 28日.
            final int maxValue = dayList.length - 1;
            if (dayList.length > mDayOldSize) {
                mDayPicker.setDisplayedValues(dayList);
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(maxValue);
            }
            else {
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(maxValue);
                mDayPicker.setDisplayedValues(dayList);
            }
            if (mDayPicker.getValue() > maxValue) {
                mDayPicker.setValue(maxValue);
            }
            else {
                mDayPicker.setValue(mDayPicker.getValue());
            }
        mDayOldSize = dayList.length;
    }
}
