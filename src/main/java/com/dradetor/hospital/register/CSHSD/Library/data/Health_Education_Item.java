/*
 * Read-only record for one education entry: all seven values are set once by the constructor and
 * only read afterwards.
 */
package com.dradetor.hospital.register.CSHSD.Library.data;

public class Health_Education_Item {
    private String growth;//生長發育指標
    private boolean now;//所在周數
    private String educationURL;//衛教網址
    private int week;//至第幾週的衛教
    private String reminder;
    private int beforeDay;
    private int index;

    /**
     * Arguments are stored exactly as given. beforeDay, week and index are bare ints with no range
     * checks, so negative or zero values pass through unchanged.
     */
    public Health_Education_Item(String growth, boolean now, String educationURL, int week, String reminder, int beforeDay,int index) {
        this.growth = growth;
        this.now = now;
        this.educationURL = educationURL;
        this.week = week;
        this.reminder = reminder;
        this.beforeDay = beforeDay;
        this.index = index;
    }

    public String getGrowth() {
        return growth;
    }

    public boolean isNow() {
        return now;
    }

    public String getEducationURL() {
        return educationURL;
    }

    public int getWeek() {
        return week;
    }

    public String getReminder() {
        return reminder;
    }

    public int getBeforeDay() {
        return beforeDay;
    }

    public int getIndex() {
        return index;
    }

}
