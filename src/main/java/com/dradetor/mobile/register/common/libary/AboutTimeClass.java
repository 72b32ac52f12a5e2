package com.dradetor.mobile.register.common.libary;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期與星期的小工具。
 * 星期的數字一律為 週一=1,...週日=7(與 BookingItem.weekday、ClinicItem.weekday 相同)。
 * 日期字串的年份小於 1000 時視為民國年(加 1911)。
 */
public class AboutTimeClass {

    /**
     * 今天是否為單週：以 ISO 週次(週一開始、第一週至少四天)計算，奇數週為單週。
     * 醫師名稱 "A#B" 在單週顯示 A，雙週顯示 B。
     */
    public static boolean isSingleWeek() {
        Calendar today = Calendar.getInstance(Locale.TAIWAN);
        today.setFirstDayOfWeek(Calendar.MONDAY);
        today.setMinimalDaysInFirstWeek(4);
        return today.get(Calendar.WEEK_OF_YEAR) % 2 == 1;
    }

    /**
     * 今天的日期，格式 yyyy/MM/dd。
     */
    public static String getTodayDay() {
        Calendar today = Calendar.getInstance(Locale.TAIWAN);
        return String.format(Locale.TAIWAN, "%04d/%02d/%02d",
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 今天星期幾，週一=1,...週日=7。
     */
    public static int getNowWeekDay() {
        return toWeekDay(Calendar.getInstance(Locale.TAIWAN));
    }

    /**
     * @param dateString "年,月,日"，例如 "2024,3,5"
     * @return 該日星期幾，週一=1,...週日=7
     */
    public static int getWeekOfDay(String dateString) {
        return toWeekDay(toCalendar(dateString.split(",")));
    }

    /**
     * @param dateString "yyyy/M/d"(月、日可不補零)，例如 "2024/3/5"
     * @return 例如 "2024年3月5日星期二"；無法解析時傳回原字串
     */
    public static String getDateAndWeekOfDay(String dateString) {
        try {
            Calendar date = toCalendar(dateString.split("/"));
            return date.get(Calendar.YEAR) + "年" + (date.get(Calendar.MONTH) + 1) + "月"
                    + date.get(Calendar.DAY_OF_MONTH) + "日" + CommandPool.weekday[date.get(Calendar.DAY_OF_WEEK)];
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return dateString;
        }
    }

    /**
     * @param dateString "yyyy/MM/dd"，例如 "2024/03/05"
     * @return 例如 "03/05(週二)"；無法解析時傳回原字串
     */
    public static String getShortDateAndWeekOfDay(String dateString) {
        try {
            Calendar date = toCalendar(dateString.split("/"));
            return String.format(Locale.TAIWAN, "%02d/%02d(%s)", date.get(Calendar.MONTH) + 1,
                    date.get(Calendar.DAY_OF_MONTH), CommandPool.sWeekday[date.get(Calendar.DAY_OF_WEEK)]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return dateString;
        }
    }

    /**
     * 由 {年, 月, 日} 三個字串建立日期，年份小於 1000 視為民國年。
     */
    private static Calendar toCalendar(String[] parts) {
        int year = Integer.parseInt(parts[0].trim());
        int month = Integer.parseInt(parts[1].trim());
        int day = Integer.parseInt(parts[2].trim());
        if (year < 1000)// 民國年轉西元年
            year += 1911;
        Calendar date = Calendar.getInstance(Locale.TAIWAN);
        date.clear();
        date.set(year, month - 1, day);
        return date;
    }

    /**
     * Calendar.DAY_OF_WEEK(週日=1,...週六=7) 轉成 週一=1,...週日=7。
     */
    private static int toWeekDay(Calendar date) {
        int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
    }
}
