/*
 * Holds one member's profile, login flags and related records, and derives masked and reformatted
 * views of the ID number and birthday for display and for requests. The birthday is a string whose
 * length decides each conversion. The masked view accepts 8- or 7-digit forms. getBirthday's
 * reformatting types read an 8-digit YYYYMMDD value and subtract 1911 to give the 民國 year shown in
 * its own format string. toDetailData sends the separately set birthdayCH instead of birthday, so
 * that field must be filled before building a request from it.
 */
package com.dradetor.hospital.register.CSHSD.Library.data;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserItem {
    private String pregnants;
    private ArrayList<Baby> babies;
    private int no;
    private String name;
    private String idNumber; // 身分證號
    private String birthday; // 生日 YYYYMMDD
    private String phone; // 行動電話
    private String email; // eMail 位址
    private String pwd; // 密碼
    private String confirmPwd; // 確認密碼
    private String memberNewPwd;
    private String memo; // 備註區
    private int pushnews_no; // 推播訊息編號
    private boolean isLogin; // 是否已登入
    private boolean isRememberPwd; // 是否已記住密碼

    /**
     * Birthday text placed under "birthdate" by toDetailData; it is set on its own and is never
     * derived from birthday here.
     */
    private String birthdayCH;

    private String admin;

    /**
     * Masks the middle of the ID number. A 10-character value keeps three leading characters and
     * everything from index 6, so A123456789 becomes A12xxx789. Any other length above 5 keeps two
     * leading characters and everything from index 5, so 1234567 becomes 12xxx67. Five or fewer
     * characters come back unmasked, and a null idNumber throws.
     */
    public String toHideUserIDString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (idNumber.length() == 10) {
            stringBuilder.append(idNumber.substring(0, 3));
            stringBuilder.append("xxx");
            stringBuilder.append(idNumber.substring(6));
        } else if (idNumber.length() > 5) {
            stringBuilder.append(idNumber.substring(0, 2));
            stringBuilder.append("xxx");
            stringBuilder.append(idNumber.substring(5));
        } else {
            stringBuilder.append(idNumber);
        }

        return stringBuilder.toString();
    }

    /**
     * Masks the month. An 8-digit YYYYMMDD value has 1911 subtracted from its year, so 19850312
     * gives 074/xx/12. A 7-digit value is taken as already in that era, so 0740312 also gives
     * 074/xx/12. Any other length gives 000/xx/00, and non-digit text makes parseInt throw.
     */
    public String toHideBirthdayString() {
        int year = 0;
        int day;
        if (birthday.length() == 8) {
            year = Integer.parseInt(birthday.substring(0, 4)) - 1911;
            day = Integer.parseInt(birthday.substring(6, 8));
        } else if (birthday.length() == 7) {
            year = Integer.parseInt(birthday.substring(0, 3));
            day = Integer.parseInt(birthday.substring(5, 7));
        } else {
            day = 0;
        }
        return String.format("%03d/xx/%02d", year, day);
    }

    /**
     * Builds the request body from the raw idNumber, not the padded form from getIdNumber, and
     * from birthdayCH. A put failure is only printed, so the object may come back with fewer keys.
     */
    public JSONObject toDetailData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", idNumber);
            jsonObject.put("birthdate", birthdayCH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

  /**
   * Upper-cases the ID with the default locale and left-pads it with zeros to seven characters, so
   * 12345 gives 0012345. Values of seven or more characters are only upper-cased.
   */
  public String getIdNumber() {
        String paddedId = idNumber.toUpperCase(Locale.getDefault());
        for (int i = idNumber.length() ; i < 7 ; i ++) {
            paddedId = "0" + paddedId;
        }
        return paddedId;
  }

    public String getBirthday() {
        return getBirthday(0);
    }

    /**
     * Type 1 gives the compact era form, so 19850312 becomes 0740312. Type 2 gives the spelled-out
     * form 民國74年3月12日 without zero padding. Any other type returns the stored string unchanged.
     * Types 1 and 2 need at least eight digits, or substring or parseInt throws.
     */
    public String getBirthday(int type) {
        switch (type) {
            case 1: {
                return String.format(
                        "%03d%02d%02d",
                        Integer.parseInt(birthday.substring(0, 4)) - 1911,
                        Integer.parseInt(birthday.substring(4, 6)),
                        Integer.parseInt(birthday.substring(6, 8))
                );
            }
            case 2: {
                return String.format(
                        "民國%d年%d月%d日",
                        Integer.parseInt(birthday.substring(0, 4)) - 1911,
                        Integer.parseInt(birthday.substring(4, 6)),
                        Integer.parseInt(birthday.substring(6, 8))
                );
            }
            default: {
                return birthday;
            }
        }
    }

    public String getBirthdayCH() {
        return birthdayCH;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBirthdayCH(String birthdayCH) {
        this.birthdayCH = birthdayCH;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getConfirmPwd() {
        return confirmPwd;
    }

    public void setConfirmPwd(String confirmPwd) {
        this.confirmPwd = confirmPwd;
    }

    public String getMemberNewPwd() {
        return memberNewPwd;
    }

    public void setMemberNewPwd(String memberNewPwd) {
        this.memberNewPwd = memberNewPwd;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getPushnews_no() {
        return pushnews_no;
    }

    public void setPushnews_no(int pushnews_no) {
        this.pushnews_no = pushnews_no;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isRememberPwd() {
        return isRememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        isRememberPwd = rememberPwd;
    }

    public String getPregnants() {
        return pregnants;
    }

    public void setPregnants(String pregnants) {
        this.pregnants = pregnants;
    }

    public ArrayList<Baby> getBabies() {
        return babies;
    }

    public void setBabies(ArrayList<Baby> babies) {
        this.babies = babies;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }
}
