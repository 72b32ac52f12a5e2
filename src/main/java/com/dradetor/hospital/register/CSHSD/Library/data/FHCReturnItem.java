package com.dradetor.hospital.register.CSHSD.Library.data;

import org.json.JSONObject;

/**
 * The reply envelope of the FHC services: {"code": 0, "data": {...}}. data may also come as the
 * text of a JSON object. Text that is not such an envelope gives code -1 and null data.
 */
public class FHCReturnItem {
    private int code = -1;
    private JSONObject data;

    public FHCReturnItem(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Object value = jsonObject.opt("data");
            if (value instanceof JSONObject) {
                data = (JSONObject) value;
            } else if (value instanceof String) {
                data = new JSONObject((String) value);
            }
            code = jsonObject.getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCode() {
        return code;
    }

    public JSONObject getData() {
        return data;
    }
}
