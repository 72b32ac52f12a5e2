/*
 * Read-only data shape for one team member entry, combining department and group details with
 * profile text. It has getters only, so after the empty constructor each String field reads null
 * and groupID reads 0.
 */
package com.dradetor.mobile.register.common.libary.data;

/**
 * 團隊V2資料的結構
 */
public class TeamItemV2 {
    private String deptName;
    private String speciality;
    private String groupName;
    private String fullTitle;
    private String educational;
    private String pictureID;
    /**
     * groupID is the only numeric field, so a missing value reads as 0 rather than null and cannot
     * be told apart from a group numbered 0.
     */
    private int groupID;
    private String name;
    private String deptID;
    private String id;
    private String title;
    private String experience;
    private String information;

    public TeamItemV2() {
    }

    public String getDeptName() {
        return deptName;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getFullTitle() {
        return fullTitle;
    }

    public String getEducational() {
        return educational;
    }

    public String getPictureID() {
        return pictureID;
    }

    public int getGroupID() {
        return groupID;
    }

    public String getName() {
        return name;
    }

    public String getDeptID() {
        return deptID;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getExperience() {
        return experience;
    }

    public String getInformation() {
        return information;
    }
}
