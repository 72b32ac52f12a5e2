package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

/**
 * 取得網路資料的輔助類別(subfunction 下的各 Helper)完成工作時，
 * 以此介面通知建立它的物件(背景服務 HospitalServices 或 ApplicationShare)。
 */
public interface GetInternetDataCallBack {

    /**
     * 只有結果代碼的通知。
     */
    void getMessageFromSubClass(int messageID);

    /**
     * 帶資料的通知，代碼在 "Intent.Flag"，資料也放在同一個 Bundle 內。
     */
    void getMessageFromSubClassByBundle(Bundle bundle);
}
