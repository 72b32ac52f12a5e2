package com.dradetor.mobile.register.common.libary.data;

import java.util.HashMap;

/**
 * 一次網路要求的結果，由 NetworkHelper 建立並填入。
 */
public class TaskReturn {
    // 對應 TaskParams 的 tag
    private int tag;
    // HTTP 狀態碼，連線失敗時維持 0
    private int responseCode;
    private String responseMessage;
    // 回覆的全部 Set-Cookie 原文，各以 ";" 結尾
    private String cookieString;
    // 回覆的 Cookie，名稱 -> "名稱=值"
    private HashMap<String, String> cookieMap;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setCookieString(String cookieString) {
        this.cookieString = cookieString;
    }

    public HashMap<String, String> getCookieMap() {
        return cookieMap;
    }

    public void setCookieMap(HashMap<String, String> cookieMap) {
        this.cookieMap = cookieMap;
    }
}
