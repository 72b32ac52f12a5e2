/*
 * Holds a user's login profile and moves it between three forms: an Android Parcel, a plain
 * comma-separated record, and an AES-encrypted Base64 string. toWriteString builds the record and
 * encrypts it, while the String constructor decrypts such a string and parses the record back.
 * Both call settinga1a2 first to get key material from the native library. The Parcel constructor
 * and writeToParcel must keep the same field order, and a1 and a2 are never parcelled.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UserInfo implements Parcelable {
    static {
        // The native library has to be loaded before encCodeP1 or encCodeP2 can run, and the
        // static block ties that load to class initialization.
        System.loadLibrary("native-lib");
    }
    public native String encCodeP1();

    public native String encCodeP2();

    /**
     * a1 is passed as the IV and a2 as the AES key; both are refilled from native code before each
     * encrypt or decrypt rather than kept from construction.
     */
    private String a1 = "";
    private String a2 = "";
    private String userID;
    private boolean preInput;
    private boolean havePassword;
    private boolean isLegal;
    private int birthday_Year;
    private int birthday_Month;
    private int birthday_Day;
    private String password;
    private String userName;

    public UserInfo() {
        preInput = false;
        isLegal = false;
        havePassword = false;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; booleans arrive as single bytes
     * where any non-zero value means true.
     */
    public UserInfo(Parcel in) {
        userID = in.readString();
        preInput = in.readByte() != 0;
        havePassword = in.readByte() != 0;
        isLegal = in.readByte() != 0;
        birthday_Year = in.readInt();
        birthday_Month = in.readInt();
        birthday_Day = in.readInt();
        password = in.readString();
        userName = in.readString();
    }

    public UserInfo(String groupKey) {
        settinga1a2();
        byte[] contentByte = DecryptAES(a1.getBytes(StandardCharsets.UTF_8), a2.getBytes(StandardCharsets.UTF_8), Base64.decode(groupKey.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        String content = new String(contentByte, StandardCharsets.UTF_8);
        // The limit of 8 leaves password and userName joined in fields[7], so the password may
        // contain commas while userName and userID may not; for example
        // "A1,1,0,1,1990,5,7,pa,ss,Amy" gives password "pa,ss" and userName "Amy".
        String[] fields = content.split(",", 8);
        userID = fields[0];
        preInput = Integer.parseInt(fields[1]) != 0;
        havePassword = Integer.parseInt(fields[2]) != 0;
        isLegal = Integer.parseInt(fields[3]) != 0;
        birthday_Year = Integer.parseInt(fields[4]);
        birthday_Month = Integer.parseInt(fields[5]);
        birthday_Day = Integer.parseInt(fields[6]);
        password = fields[7].substring(0, fields[7].lastIndexOf(','));
        userName = fields[7].substring(fields[7].lastIndexOf(',') + 1);
    }

    private void settinga1a2() {
        //從原生程式庫取得金鑰與IV 並去掉 # 字元
        a1 = encCodeP1();
        a1 = a1.replaceAll("#", "");
        a2 = encCodeP2();
        a2 = a2.replaceAll("#", "");
    }

    @Override
    public String toString() {
        return  userID + "," + (preInput ? 1 : 0) + "," + (havePassword ? 1 : 0) + "," + (isLegal ? 1 : 0) + "," + birthday_Year + "," + birthday_Month + "," + birthday_Day + "," + password + "," + userName;
    }

    public String toBirthdayString() {
        // Only month and day are zero padded, so year 1990, month 5 and day 7 give "19900507".
        return birthday_Year + String.format("%02d", birthday_Month) + String.format("%02d", birthday_Day);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userID);
        dest.writeByte((byte) (preInput ? 1 : 0));
        dest.writeByte((byte) (havePassword ? 1 : 0));
        dest.writeByte((byte) (isLegal ? 1 : 0));
        dest.writeInt(birthday_Year);
        dest.writeInt(birthday_Month);
        dest.writeInt(birthday_Day);
        dest.writeString(password);
        dest.writeString(userName);
    }

    public String toWriteString() {
        // Same layout as toString; booleans become 1 or 0 so the String constructor can read them
        // back with parseInt.
        String record = userID + "," + (preInput ? 1 : 0) + "," + (havePassword ? 1 : 0) + "," + (isLegal ? 1 : 0) + "," + birthday_Year + "," + birthday_Month + "," + birthday_Day + "," + password + "," + userName;
        settinga1a2();
        byte[] encryptBytes = EncryptAES(a1.getBytes(StandardCharsets.UTF_8), a2.getBytes(StandardCharsets.UTF_8), record.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encryptBytes, Base64.DEFAULT);
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isPreInput() {
        return preInput;
    }

    public void setPreInput(boolean preInput) {
        this.preInput = preInput;
    }

    public boolean isHavePassword() {
        return havePassword;
    }

    public void setHavePassword(boolean havePassword) {
        this.havePassword = havePassword;
    }

    public boolean isLegal() {
        return isLegal;
    }

    public void setLegal(boolean legal) {
        isLegal = legal;
    }

    public int getBirthday_Year() {
        return birthday_Year;
    }

    public void setBirthday_Year(int birthday_Year) {
        this.birthday_Year = birthday_Year;
    }

    public int getBirthday_Month() {
        return birthday_Month;
    }

    public void setBirthday_Month(int birthday_Month) {
        this.birthday_Month = birthday_Month;
    }

    public int getBirthday_Day() {
        return birthday_Day;
    }

    public void setBirthday_Day(int birthday_Day) {
        this.birthday_Day = birthday_Day;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Parameter keys is used as the IV and key as the AES key; AES/CBC/PKCS5Padding needs a
     * 16-byte IV and a 16, 24 or 32-byte key. Any exception, including a wrong length, makes it
     * return null.
     */
    private static byte[] EncryptAES(byte[] keys, byte[] key, byte[] content){
        // Defining AES algorithm.
        try {
            IvParameterSpec iv = new IvParameterSpec(keys);
            SecretKeySpec newKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, newKey, iv);
            return cipher.doFinal(content);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Mirrors EncryptAES with the same argument roles; a wrong key or corrupted input makes
     * doFinal throw, which is turned into a null result.
     */
    private static byte[] DecryptAES(byte[] keys, byte[] key, byte[] content)
    {
        // Defining AES algorithm.
        try {
            IvParameterSpec iv = new IvParameterSpec(keys);
            SecretKeySpec newKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, newKey, iv);
            return cipher.doFinal(content);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
