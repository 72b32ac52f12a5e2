/*
 * Process-wide singleton that holds shared state: the current activity, helper objects, the
 * selected unit index, and a per-unit map of schedule reminders stored as JSON in the
 * "FMInformation" preferences. setContext must be called before anything that touches settings,
 * and it immediately runs reset, which reloads the unit and drops reminders that are not after
 * today. setSet and getSetString/getSetInt wrap preference writes and reads.
 */
package com.dradetor.hospital.register.CSHSD.Library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dradetor.hospital.register.CSHSD.Library.Common.Constant;
import com.dradetor.hospital.register.CSHSD.Library.Common.DateHelper;
import com.dradetor.hospital.register.CSHSD.Library.data.Schedule_Item;
import com.dradetor.hospital.register.CSHSD.Library.data.SetupItem;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.BookingHelper;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.GetMedicine;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.GetMemoList;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.GetNewsInfo;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.GetRegister;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.MemberHelper;
import com.dradetor.mobile.register.common.libary.DoctorHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;

public class Databall {
    private static Databall databall = null;

    private int UnitIndex;
    public BookingHelper bookingHelper;
    public DoctorHelper doctorHelper;
    public GetRegister getRegister;
    public GetMemoList getMemoList;
    public GetNewsInfo getNewsInfo;
    public HashMap<String, Schedule_Item> remindInfo;
    public GetMedicine getMedicine;
    public MemberHelper memberHelper;
    public SetupItem setupItem;
    /**
     * Creates the single instance on first call; the null check is repeated inside the lock so two
     * threads racing the first call do not each construct one.
     */
    public static Databall Share(){
        if (databall == null) {
            synchronized (Databall.class) {
                if (databall == null) {
                    databall = new Databall();
                }
            }
        }
        return databall;
    }

    /**
     * Written by the lifecycle listener; it is null between a pause and the next create, start or
     * resume, so callers must handle null.
     */
    private Activity activity;

    private Databall() {
    }

    private Context context;
    public SharedPreferences settings;
    /**
     * settings is assigned before reset because reset reads it; reset or any settings method used
     * before this throws NullPointerException.
     */
    public void setContext(Context context) {
        this.context = context;
        settings = context.getSharedPreferences("FMInformation", Context.MODE_PRIVATE);
        reset();
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void nslog(String str){
        Log.d(this.getClass().getSimpleName(),str);
    }



    /**
     * The unit comes from "Unit", defaulting to 0. A new GetMemoList is created and getRegister
     * and bookingHelper are cleared. If the unit is not -1, the unit's reminders are reloaded.
     */
    public void reset(){
        setUnitIndex(settings.getInt("Unit", 0));
        this.getMemoList = new GetMemoList(context);
        getRegister = null;
        bookingHelper = null;
        // A stored unit of -1 skips reminder loading and leaves remindInfo unchanged.
        if (getUnitIndex() != -1) {
            getRemind();
            String strDate = DateHelper.getROC_Today();
            HashMap<String, Schedule_Item> copy = new HashMap<>();
            Iterator<String> mIterator = remindInfo.keySet().iterator();
            while (mIterator.hasNext()) {
                String key = mIterator.next();
                Schedule_Item item = remindInfo.get(key);
                // Both dates must parse as integers or NumberFormatException is thrown. The
                // comparison is strict, so an item dated today is dropped. The filtered map is
                // only persisted when saveRemind is called.
                if (Integer.parseInt(item.getSchedult_Date()) > Integer.parseInt(strDate))
                    copy.put(key, item);
            }
            remindInfo = copy;
        }
    }
    /**
     * Returns null when the key is missing; getSetInt returns -1 instead.
     */
    public String getSetString(String key){
        return settings.getString(key,null);
    }
    public int getSetInt(String key){
        return settings.getInt(key,-1);
    }

    /**
     * The key is the unit name plus "Remind", so each unit keeps its own map; a missing key gives
     * an empty map.
     */
    public void getRemind() {
        String key = getUnitName() + "Remind";
        if (getSetString(key) != null) {
            String json = getSetString(key);
            Gson gson = new Gson();
            remindInfo = gson.fromJson(json, new TypeToken<HashMap<String, Schedule_Item>>() {
            }.getType());
        } else {
            remindInfo = new HashMap<>();
        }
    }

    /**
     * Serializes the whole map and overwrites the unit's stored entry.
     */
    public void saveRemind() {
        String key = getUnitName() + "Remind";
        Gson gson = new Gson();
        String json = gson.toJson(remindInfo);
        setSet(key, json);
    }


    /**
     * commit writes synchronously and blocks the caller until the preferences are saved.
     */
    public void setSet(String key, int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key,value);
        editor.commit();
    }
    public void setSet(String key,String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public int getUnitIndex() {
        return UnitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        UnitIndex = unitIndex;
    }

    /**
     * Indexes Constant.UnitName directly; an index outside that array, such as -1, throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getUnitName(){
        return Constant.UnitName[getUnitIndex()];
    }

    /**
     * Resolves imagePath by name, first as a mipmap and then as a drawable. An id of 0 means not
     * found, and nothing is changed. isLayout sets the background instead of the image. Other
     * object types are ignored.
     */
    public void setImage(Object object, String imagePath, boolean isLayout) {
        int id = context.getResources().getIdentifier(imagePath, "mipmap", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(imagePath, "drawable", context.getPackageName());
        }
        if (id > 0) {
            if (object instanceof ImageView) {
                ImageView imageView = (ImageView) object;
                if (isLayout) {
                    imageView.setBackgroundResource(id);
                } else imageView.setImageResource(id);
            } else if (object instanceof ImageButton) {
                ImageButton imageButton = (ImageButton) object;
                if (isLayout) {
                    imageButton.setBackgroundResource(id);
                } else imageButton.setImageResource(id);
            }
        }
    }
    /**
     * Kept only in memory and separate from the preference token returned by
     * ApplicationShare.getToken.
     */
    private String tokenString;

    public String getTokenString() {
        return tokenString;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }


}
