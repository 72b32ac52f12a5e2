package com.dradetor.hospital.register.CSHSD.Library.data;

public class TGReportItem {
    private String index;
    private String titleName;

    public String getIndex() {
        return index;
    }

    public String getTitleName() {
        return titleName;
    }
}
