package com.dradetor.mobile.register.common.libary;

/**
 * 共用的設定值
 */
public class CommandList {

    /**
     * 使用統計(Flurry)的應用程式金鑰，每個畫面以 cf.startLog(CommandList.FlurryID) 開始記錄。
     */
    public static final String FlurryID = "flurry-id-placeholder";
}
