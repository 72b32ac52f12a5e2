package com.dradetor.mobile.register.common.libary.data;

/**
 * 檢驗報告查詢的病患資料。
 * 畫面之間與背景服務之間以 Gson 的 JSON 字串("Patient Item Json String")傳遞。
 */
public class PatientItem {
    private String userID;// 身分證字號(病歷號)
    private String birthday;// 西元生日 yyyy/MM/dd
    private String birthdayROC;// 民國生日 yyyMMdd
    private String password;
    private String confirmPassword;
    private String email;
    private String phone;// 行動電話

    public PatientItem() {
    }

    public PatientItem(String userID, String birthday, String password, String confirmPassword, String email, String phone) {
        this.userID = userID;
        this.birthday = birthday;
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.email = email;
        this.phone = phone;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthdayROC() {
        return birthdayROC;
    }

    public void setBirthdayROC(String birthdayROC) {
        this.birthdayROC = birthdayROC;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
