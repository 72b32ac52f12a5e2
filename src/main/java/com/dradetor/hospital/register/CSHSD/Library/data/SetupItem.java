/*
 * Keeps the list of saved users and the logged-in position, persisted in SharedPreferences as Gson
 * JSON compressed by ZipUtils. load replaces the in-memory list with the stored one, while add,
 * changePassword and logout write back through save. findLoginUser must run before changePassword,
 * because it sets the index that changePassword reads. Transient fields stay out of the JSON,
 * while userItems, userPwd and indexOfLoginUser are written.
 */
package com.dradetor.hospital.register.CSHSD.Library.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradetor.hospital.register.CSHSD.Library.ApplicationShare;
import com.dradetor.hospital.register.CSHSD.Library.Common.ZipUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

public class SetupItem {
    private ArrayList<UserItem> userItems;
    private String userPwd;
    private final transient String PreferencesFileName = "FMSetup";
    private final transient String PreferencesKey = "Setup";
    public static final transient int UserIdMaxLength = 10;
    public static final transient int PasswordMaxLength = 12;

    private int indexOfLoginUser = -1;//-1 when no user is logged in.

    /**
     * Only userItems is taken from the stored copy, and the stored indexOfLoginUser is ignored.
     * userPwd is cleared only when saved data exists; otherwise it is left as it was.
     */
    public SetupItem load(){
        SharedPreferences sp = ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName, Context.MODE_PRIVATE);
        String prefsString = sp.getString(PreferencesKey, "");
        if (!TextUtils.isEmpty(prefsString)) {
            prefsString = ZipUtils.gxunzip(prefsString);
            SetupItem saved = new Gson().fromJson(prefsString, SetupItem.class);

            // getUserItems never returns null, so JSON lacking the list still iterates. Dropping
            // entries with a null ID keeps the getIdNumber().equals calls in isUserExist and add
            // from hitting null on the stored side.
            Iterator<UserItem> iterator = saved.getUserItems().iterator();
            while (iterator.hasNext()){
                if (iterator.next().getIdNumber() == null){
                    iterator.remove();//drop entries without an ID number.
                }
            }
            this.userItems = saved.getUserItems();//renew each time.
            userPwd = "";
        } else {
            this.userItems = new ArrayList<>();
        }
        return this;
    }

    public SetupItem save(){
        SharedPreferences sp = ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String arrayString = gson.toJson(this);
        arrayString = ZipUtils.gxzip(arrayString);
        // apply writes asynchronously, so storage may lag briefly behind this object.
        sp.edit().putString(PreferencesKey, arrayString).apply();
        return this;
    }

    public ArrayList<UserItem> getUserItems() {
        // Lazy creation covers a Gson-built object whose JSON had no list.
        if(userItems==null){
            userItems = new ArrayList<>();
        }
        return userItems;
    }

    public String getUserPwd() {
        return userPwd;
    }

    /**
     * Matches on ID number alone, unlike add, which also needs the birthday to match.
     */
    public boolean isUserExist(UserItem userItem){
        boolean exists = false;
        for(UserItem userItem1:this.getUserItems()){
            if (userItem1.getIdNumber().equals(userItem.getIdNumber())){
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Replaces the entry with the same ID and birthday, otherwise appends, then saves. For
     * example, an existing ID with a different birthday is appended, leaving two entries that
     * isUserExist both treats as that ID.
     */
    public void add(UserItem userItem){
        int index = -1;
        // The first getUserItems call in the loop condition creates the list if needed, so
        // userItems below is non-null.
        for (int i = 0; i <getUserItems().size(); i++){
            if(getUserItems().get(i).getIdNumber().equals(userItem.getIdNumber())
                    && getUserItems().get(i).getBirthday().equals(userItem.getBirthday())){
                index = i;
                break;
            }
        }
        if(index == -1){
            userItems.add(userItem);
        }else{
            userItems.set(index,userItem);
        }
        save();
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    /**
     * Picks the first entry flagged as logged in. With none, it returns false and leaves
     * indexOfLoginUser unchanged.
     */
    public boolean findLoginUser(){//records the index of the logged-in user
        for(int x = 0; x<userItems.size(); x++){
            if (userItems.get(x).isLogin()){
                indexOfLoginUser = x;
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the flags only. Neither the index nor storage is touched; logout adds both.
     */
    public void resetLoginUser(){
        for(UserItem userItem:userItems ){
            userItem.setLogin(false);
        }
    }

    public void logout(){
        resetLoginUser();
        indexOfLoginUser = -1;
        save();
    }

    public void changePassword(String pwd){
        // indexOfLoginUser must point at a valid entry; at -1 this throws
        // IndexOutOfBoundsException.
        UserItem userItem = userItems.get(indexOfLoginUser);
        userItem.setPwd(pwd);
        // add finds this same entry by ID and birthday, sets it back in place and saves.
        add(userItem);
    }

    public int getIndexOfLoginUser() {
        return indexOfLoginUser;
    }


}
