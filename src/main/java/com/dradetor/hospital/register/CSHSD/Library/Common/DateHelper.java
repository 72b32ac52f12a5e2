/*
 * Converts dates between Gregorian yyyyMMdd strings and ROC strings, whose year is the Gregorian
 * year minus 1911 padded to three digits (for example 1130315). It also formats these dates for
 * display with weekday labels from Constant. Fields are read by substring position, so input must
 * match the expected digit layout exactly; malformed input throws NumberFormatException or
 * StringIndexOutOfBoundsException. The weekday methods are the exception for bad dates: they
 * return empty strings on ParseException. Several methods accept either a 3-digit or a 4-digit
 * year and use 1000 as the threshold to tell them apart.
 */
package com.dradetor.hospital.register.CSHSD.Library.Common;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    /**
     * Example: on 2024-03-15 the year becomes 2024 - 1911 = 113 and the result is "1130315".
     */
    public static String getROC_Today() {

        int year, month, day;
        Date dateObj = Calendar.getInstance().getTime();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String[] dateParts = dateformat.format(dateObj).split("-");
        year = Integer.parseInt(dateParts[0]) - 1911;
        month = Integer.parseInt(dateParts[1]);
        day = Integer.parseInt(dateParts[2]);

        return String.format("%03d%02d%02d", year, month, day);

    }

    /**
     * dcDate must begin with yyyyMMdd, and anything after index 8 is ignored; "20240315" gives
     * "1130315".
     */
    public static String toROCDateString(String dcDate) {

        int year, month, day;
        year  = Integer.parseInt(dcDate.substring(0, 4));
        month = Integer.parseInt(dcDate.substring(4, 6));
        day   = Integer.parseInt(dcDate.substring(6, 8));

        return String.format("%03d%02d%02d", year-1911, month, day);

    }

    /**
     * Parses text such as 民國113年3月15日: the year lies between 民國 and 年, the month between 年 and 月,
     * and the day between 月 and 日. Input without 民國 throws ArrayIndexOutOfBoundsException.
     */
    public static String fromROCShowStringToRocString(String rocShowString) {

        int year, month, day;

        String[] yearParts = rocShowString.split("年");
        year  = Integer.parseInt(yearParts[0].split("民國")[1]);
        String[] monthParts = rocShowString.split("月");
        month  = Integer.parseInt(monthParts[0].split("年")[1]);
        String[] dayParts = rocShowString.split("日");
        day  = Integer.parseInt(dayParts[0].split("月")[1]);
        // A year above 1000 is taken as Gregorian and converted, so 民國2024年3月15日 also yields
        // "1130315".
        if(year > 1000) {
            year -= 1911;
        }
        return String.format(Locale.TAIWAN, "%03d%02d%02d", year, month, day);

    }


    /**
     * Takes a 7-digit ROC date and returns {Gregorian display date, full weekday name}; "1130315"
     * gives "2024年03月15日" and index 5 of WeekDayName, because Friday is DAY_OF_WEEK 6, minus 1.
     */
    public static String[] fromROCDateToString(String _roc) {

        int year, month, day;
        year  = Integer.parseInt(_roc.substring(0, 3));
        month = Integer.parseInt(_roc.substring(3, 5));
        day   = Integer.parseInt(_roc.substring(5, 7));

        String date = String.format("%04d%02d%02d", year + 1911, month, day);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date d = sdf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            // DAY_OF_WEEK is Sunday = 1 ... Saturday = 7; map to Monday = 1 ... Sunday = 7
            int wd = calendar.get(Calendar.DAY_OF_WEEK);
            wd--;
            if(wd == 0) {
                wd = 7;
            }
            return new String[] { String.format("%d年%02d月%02d日", year + 1911, month, day), Constant.WeekDayName[wd] };
        } catch(ParseException e) {
            e.printStackTrace();
        }

        // Reached only when the rebuilt yyyyMMdd string fails to parse.
        return new String[] { "", "" };

    }





    /**
     * A length of 7 means a 3-digit ROC year, and any other length is read as a 4-digit year:
     * "1130315" becomes 113 + 1911 and gives "20240315", while "20240315" keeps 2024 and comes
     * back unchanged.
     */
    public static String fromROCToDCString(String _roc) {

        int year, month, day;
        int base = 4;
        if(_roc.length() == 7) {
            base = 3;
        }
        year  = Integer.parseInt(_roc.substring(0, base));
        month = Integer.parseInt(_roc.substring(base, base + 2));
        day   = Integer.parseInt(_roc.substring(base + 2, base + 4));


        // Only years below 1000 are shifted, so input that is already Gregorian is not converted
        // twice.
        if(year < 1000) {
            year += 1911;
        }

        return String.format("%d%02d%02d", year, month, day);

    }


    /**
     * The reverse of fromROCShowStringToRocString, with no zero padding: "1130315" gives
     * 民國113年3月15日, and a 4-digit input year is first reduced by 1911.
     */
    public static String fromROCToROCShowString(String _roc) {

        int year, month, day;
        int base = 4;
        if(_roc.length() == 7) {
            base = 3;
        }
        year  = Integer.parseInt(_roc.substring(0, base));
        month = Integer.parseInt(_roc.substring(base, base + 2));
        day   = Integer.parseInt(_roc.substring(base + 2, base + 4));

        if(year > 1000) {
            year -= 1911;
        }

        return String.format("民國%d年%d月%d日", year , month, day);

    }


    /**
     * Same steps as fromROCDateToString, but the display keeps the ROC year: "1130315" gives
     * {"113年03月15日", weekday name}. The year is printed without padding, so 099 shows as 99.
     */
    public static String[] toROCShowString(String _roc) {


        int year, month, day;
        year  = Integer.parseInt(_roc.substring(0, 3));
        month = Integer.parseInt(_roc.substring(3, 5));
        day   = Integer.parseInt(_roc.substring(5, 7));

        String date = String.format("%04d%02d%02d", year + 1911, month, day);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date d = sdf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            // DAY_OF_WEEK is Sunday = 1 ... Saturday = 7; map to Monday = 1 ... Sunday = 7
            int wd = calendar.get(Calendar.DAY_OF_WEEK);
            wd--;
            if(wd == 0) {
                wd = 7;
            }
            return new String[] { String.format("%d年%02d月%02d日", year, month, day), Constant.WeekDayName[wd] };

        } catch(ParseException e) {
            e.printStackTrace();
        }

        return new String[] { "", "" };

    }


    /**
     * status 0 gives month, day and short weekday on three lines, for example "03月\n15日\n"
     * followed by the short Friday label. status 1 gives a padded ROC display such as
     * "113年03月15日", and any other status gives the Gregorian yyyyMMdd string.
     */
    public static String toROCShowString(String _roc, int status) {

        int year, month, day;
        year  = Integer.parseInt(_roc.substring(0, 3));
        month = Integer.parseInt(_roc.substring(3, 5));
        day   = Integer.parseInt(_roc.substring(5, 7));

        String date = String.format("%04d%02d%02d", year + 1911, month, day);
        if(status == 0) {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            try {
                Date d = sdf.parse(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);
                // DAY_OF_WEEK is Sunday = 1 ... Saturday = 7; map to Monday = 1 ... Sunday = 7
                int wd = calendar.get(Calendar.DAY_OF_WEEK);
                wd--;
                if(wd == 0) {
                    wd = 7;
                }
                // %S upper-cases its argument, which leaves these CJK labels unchanged.
                return String.format("%02d月\n%02d日\n%S", month, day, Constant.Short_WeekDayName[wd] );

            } catch(ParseException ignored) {
                return "";
            }

        } else if(status == 1){

            return String.format("%03d年%02d月%02d日", year, month, day );

        }

        // For example, "1130315" with status 2 returns "20240315".
        return date;

    }

}
