package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

import com.dradetor.mobile.register.common.libary.data.ClinichHourList;
import com.dradetor.mobile.register.common.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.common.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;

import java.util.ArrayList;

/**
 * 畫面(Activity)接收 CommonFunction 轉來的服務回覆時所用的介面。
 * CommonFunction 以 (CommonFunctionCallBack) context 取得呼叫它的畫面；
 * CommonFunctionCallBackActivity 提供全部方法的空實作，各畫面只覆寫需要的部分。
 */
public interface CommonFunctionCallBack {

    void callBackFunction(String strSelectItem);

    /**
     * 服務回覆的訊息代碼(沒有附帶資料的回覆)。
     */
    void callBackFunction(int messageID);

    /**
     * 服務回覆的完整資料，代碼在 "Intent.Flag"。
     */
    void callBackFunction(Bundle bundle);

    /**
     * 背景服務已重新啟動(訊息 1902)，畫面需要重新要求資料。
     */
    void callBackFunctionRestart();

    void callBackfunctionRegisterClinicList(ArrayList<ClinichRegisterItem> registerClinichList, int iDays, int iYear, int iMonth, int iDay);

    void callBackFunctionArrayListString(ArrayList<String> strList);

    void callBackFunctionRegister(ArrayList<RegisterItem> registerList);

    /**
     * 使用者在提示視窗按下確定，要回到上一頁。
     */
    void callBackFunctionReturn();

    void callBackFunctionClinicRestList(ArrayList<ClinichRestHourList> listRestHour);

    void callBackFunctionNewsList(String strJSONNewsList);

    void callBackFunction(ArrayList<ClinichHourList> clinicList);
}
