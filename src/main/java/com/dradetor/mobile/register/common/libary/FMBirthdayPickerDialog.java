/*
 * Shows a dialog with three NumberPickers for choosing a birth date in the Minguo calendar
 * (Gregorian year minus 1911). In the current year the month and day lists are capped at today.
 * The constructor clamps the date it is given to today, builds label arrays and sets each picker
 * to a zero-based index into its labels. Changing the year or month calls adjustPicker, which
 * rebuilds the month and day lists. OK sends the Minguo year, the zero-based month and the day to
 * OnDateSetListener and then dismisses the dialog.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.dradetor.hospital.register.CSHSD.R;

import java.util.Calendar;
import java.util.Locale;

public class FMBirthdayPickerDialog extends Dialog implements View.OnClickListener{

    /**
     * Gregorian year = Minguo year + 1911.
     */
    private final int twYearOffset = 1911;
    private OnDateSetListener callback;
    private NumberPicker mYearPicker, mMonthPicker, mDayPicker;
    /**
     * Sizes of the label arrays now on the month and day pickers. adjustPicker compares new lists
     * against them to decide the order in which it updates each picker.
     */
    private int mMonthOldSize, mDayOldSize;

    public interface OnDateSetListener {
        void onDateSet(FMBirthdayPickerDialog view, int year, int month, int day);
    }

    /**
     * year is a Minguo year, month is zero-based like Calendar.MONTH, and day starts at 1.
     */
    public FMBirthdayPickerDialog(Context context, OnDateSetListener callBack, int year, int month, int day) {
        super(context);

        int nowYear, nowMonth, nowDay;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fm_birthday_picker_dialog);
        callback = callBack;

        ImageButton cancelIB = findViewById(R.id.cancelIB);
        ImageButton okIB = findViewById(R.id.okIB);
        cancelIB.setOnClickListener(this);
        okIB.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        nowYear = calendar.get(Calendar.YEAR);
        nowMonth = calendar.get(Calendar.MONTH);
        nowDay = calendar.get(Calendar.DAY_OF_MONTH);

        boolean adjustYear = false;
        boolean adjustMonth = false;

        int twNowYear = nowYear - twYearOffset;
        // A year at or after the current Minguo year is clamped to it, which also limits the month
        // list below.
        if(year>=twNowYear){
            adjustYear = true;
            year = twNowYear;
        }
        // One label per year from 1 up to the current Minguo year. Index i stands for year i+1, so
        // the picker index is year-1.
        String[] yearList = new String[twNowYear];
        for (int i=0; i<twNowYear; i++){
            yearList[i] = "民國"+(i+1)+"年";
        }
        String[] monthList;
        if(adjustYear) {
            // nowMonth is zero-based, so the current year offers nowMonth+1 months, up to this
            // month.
            monthList = new String[nowMonth+1];
            // Choosing this month or a later one clamps to this month, and the day list is then
            // cut to today.
            if(month>=nowMonth){
                adjustMonth = true;
                month = nowMonth;
            }
        } else {
            monthList = new String[12];
        }
        for (int i=0; i<monthList.length; i++){
            monthList[i] = (i+1)+"月";
        }
        // genDayList needs a Gregorian year, so the offset is added back.
        String[] dayList = genDayList(year+twYearOffset, month);
        if(adjustMonth){
            // In the current month of the current year, only days 1 through today are offered.
            dayList = new String[nowDay];
            for (int i=0; i<dayList.length; i++){
                dayList[i] = (i+1)+"日";
            }
            if(day>dayList.length){
                day = dayList.length;
            }
        }

        mYearPicker = findViewById(R.id.yearPicker);
        mYearPicker.setMinValue(0);
        mYearPicker.setMaxValue(twNowYear-1);
        mYearPicker.setDisplayedValues(yearList);
        mYearPicker.setValue(year-1);
        mYearPicker.setWrapSelectorWheel(false);
        // Blocking descendants keeps focus off the picker's text field, so values change only by
        // scrolling.
        mYearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                adjustPicker();
            }
        });

        mMonthOldSize = monthList.length;
        mMonthPicker = findViewById(R.id.monthPicker);
        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(monthList.length-1);
        mMonthPicker.setDisplayedValues(monthList);
        // month is already zero-based, so it is used directly as the index.
        mMonthPicker.setValue(month);
        mMonthPicker.setWrapSelectorWheel(false);
        mMonthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                adjustPicker();
            }
        });

        mDayOldSize = dayList.length;
        mDayPicker = findViewById(R.id.dayPicker);
        mDayPicker.setMinValue(0);
        mDayPicker.setMaxValue(dayList.length-1);
        mDayPicker.setDisplayedValues(dayList);
        mDayPicker.setValue(day-1);
        mDayPicker.setWrapSelectorWheel(false);
        mDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Changing the day needs no rebuild of the other pickers.
        mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.okIB) {
            if (callback != null) {
                // Index+1 restores the Minguo year and the day. The month stays zero-based.
                callback.onDateSet(this, mYearPicker.getValue()+1, mMonthPicker.getValue(), mDayPicker.getValue()+1);
            }
            dismiss();
        } else if (id == R.id.cancelIB) {
            dismiss();
        }
    }

    /**
     * Takes a Gregorian year and a zero-based month. Setting the day to 1 before asking for the
     * maximum stops overflow. For example, on the 31st, setting month 1 would roll into March and
     * report 31 days instead of February's 28 or 29.
     */
    private String[] genDayList(int year, int month) {
        String[] dayList;

        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int maxDay  = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        dayList = new String[maxDay];
        for (int i=0; i<dayList.length; i++){
            dayList[i] = (i+1)+"日";
        }

        return dayList;
    }

    /**
     * Runs after the year or month picker changes. It converts the picker indices back to values,
     * offers only months up to today in the current year (12 months otherwise), and rebuilds the
     * day list for the chosen month.
     */
    private void adjustPicker(){
        int nowYear, nowMonth, nowDay;

        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        nowYear = calendar.get(Calendar.YEAR) - twYearOffset;
        nowMonth = calendar.get(Calendar.MONTH);
        nowDay = calendar.get(Calendar.DAY_OF_MONTH);

        int year, month, day;
        year = mYearPicker.getValue() + 1;
        month = mMonthPicker.getValue();
        day = mDayPicker.getValue() + 1;

        // The current Minguo year is being shown.
        if(nowYear == year) {
            boolean adjustMonth = false;
            if(month>=nowMonth) {
                adjustMonth = true;
                month = nowMonth;
            }
            // For example, nowMonth 4 gives 5 labels, indices 0 to 4.
            String[] monthList = new String[nowMonth+1];
            for (int i=0; i<monthList.length; i++){
                monthList[i] = (i+1)+"月";
            }
            // When the list grows, labels are set before the maximum is raised. When it shrinks,
            // the maximum is lowered before the shorter labels are set. Either way the labels stay
            // at least as long as the picker's range at every step.
            if(monthList.length>mMonthOldSize){
                mMonthPicker.setDisplayedValues(monthList);
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(monthList.length-1);
            } else {
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(monthList.length-1);
                mMonthPicker.setDisplayedValues(monthList);
            }
            mMonthPicker.setValue(month);
            mMonthOldSize = monthList.length;

            // The month was at or beyond this month, so days stop at today and a later day is
            // pulled back to today.
            if(adjustMonth){
                String[] dayList = new String[nowDay];
                for (int i=0; i<dayList.length; i++){
                    dayList[i] = (i+1)+"日";
                }
                if(day>dayList.length){
                    day = dayList.length;
                }

                int maxIndex = dayList.length-1;
                if(dayList.length>mDayOldSize){
                    mDayPicker.setDisplayedValues(dayList);
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(maxIndex);
                } else {
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(maxIndex);
                    mDayPicker.setDisplayedValues(dayList);
                }
                mDayPicker.setValue(day-1);
                mDayOldSize = dayList.length;
            } else {
                // Index+1912 equals the Minguo year plus 1911, i.e. the Gregorian year. The month
                // is read back after setValue.
                String[] dayList = genDayList(mYearPicker.getValue()+1912, mMonthPicker.getValue());
                int maxIndex = dayList.length-1;
                if(dayList.length>mDayOldSize){
                    mDayPicker.setDisplayedValues(dayList);
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(maxIndex);
                } else {
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(maxIndex);
                    mDayPicker.setDisplayedValues(dayList);
                }
                // Keeps the selected day inside the new month. For example, index 30 (the 31st)
                // moving into a 30-day month becomes index 29.
                if (mDayPicker.getValue()>maxIndex) {
                    mDayPicker.setValue(maxIndex);
                } else {
                    mDayPicker.setValue(mDayPicker.getValue());
                }
                mDayOldSize = dayList.length;
            }
        } else {
            // Any earlier year gets all 12 months. The month picker's value is not reset, because
            // every index from 0 to 11 stays valid.
            String[] monthList = new String[12];
            for (int i=0; i<monthList.length; i++){
                monthList[i] = (i+1)+"月";
            }
            if(monthList.length>mMonthOldSize){
                mMonthPicker.setDisplayedValues(monthList);
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(monthList.length-1);
            } else {
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(monthList.length-1);
                mMonthPicker.setDisplayedValues(monthList);
            }
            mMonthOldSize = monthList.length;

            // The day list follows the chosen month's real length, including leap-year February.
            String[] dayList = genDayList(mYearPicker.getValue()+1912, mMonthPicker.getValue());
            int maxIndex = dayList.length-1;
            if(dayList.length>mDayOldSize){
                mDayPicker.setDisplayedValues(dayList);
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(maxIndex);
            } else {
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(maxIndex);
                mDayPicker.setDisplayedValues(dayList);
            }
            if (mDayPicker.getValue()>maxIndex) {
                mDayPicker.setValue(maxIndex);
            } else {
                mDayPicker.setValue(mDayPicker.getValue());
            }
            mDayOldSize = dayList.length;
        }
    }
}
