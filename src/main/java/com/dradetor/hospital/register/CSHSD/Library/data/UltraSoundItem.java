package com.dradetor.hospital.register.CSHSD.Library.data;

import com.google.gson.annotations.SerializedName;

public class UltraSoundItem {
    private String id;
    private String date;
    private String preView;
    private String url;
    @SerializedName("filetag")
    private String tag;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getPreView() {
        return preView;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }
}
