package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以名稱(例如 "UserInfo.ini")指定的 SharedPreferences 讀寫字串。
 */
public class SharedPerferenceHelper {
    private final SharedPreferences sharedPreferences;

    public SharedPerferenceHelper(Context context, String name) {
        this.sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 讀取 key 的值；沒有存過時傳回字串 "null"。
     */
    public String getData(String key) {
        return sharedPreferences.getString(key, "null");
    }

    /**
     * 將 value 存到 key。
     */
    public void saveItTo(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
