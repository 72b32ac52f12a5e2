package com.dradetor.hospital.register.CSHSD.Library.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Baby {
    private String name;
    private int no;
    private String birthday;

    public Baby(JSONObject jsonObject) throws JSONException {
        this.name = jsonObject.getString("name");
        this.no = jsonObject.getInt("no");
        this.birthday = jsonObject.getString("birthday");
    }

    public String getName() {
        return name;
    }

    public int getNo() {
        return no;
    }

    public String getBirthday() {
        return birthday;
    }
}
