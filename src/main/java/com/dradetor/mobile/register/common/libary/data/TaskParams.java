package com.dradetor.mobile.register.common.libary.data;

import java.util.HashMap;

/**
 * 一次網路要求(NetworkHelper.get / post ...)的參數。
 */
public class TaskParams {
    private String urlString;
    private int tag;
    // 送出參數與解讀回覆所用的編碼，舊的 ASP 頁面使用 "big5"
    private String charsetString = "utf-8";
    // 額外的 HTTP 標頭，NetworkHelper 會逐一加入，所以不可為 null
    private HashMap<String, String> header = new HashMap<String, String>();
    // 表單參數，可為 null(沒有參數)
    private HashMap<String, String> params;

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getCharsetString() {
        return charsetString;
    }

    public void setCharsetString(String charsetString) {
        this.charsetString = charsetString;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }

    public void setHeader(HashMap<String, String> header) {
        this.header = header;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
