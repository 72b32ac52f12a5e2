/*
 * Sends three kinds of server request, check_admin, search_data and all_data, and queues them on
 * one private worker thread, so they run one at a time in the order they were called. Each request
 * wraps the caller's userInfo in a JSON envelope with a type and a seconds timestamp, compresses
 * it with ZipUtils.gxzip and posts it. The status code is read from the first line of the response
 * and the compressed payload from the last line. When the server answers with isValid 0, the
 * result is stored in data, searchData or showData for later reads through the getters.
 * DoctorCallback is invoked on the worker thread.
 */
package com.dradetor.mobile.register.common.libary;

import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.hospital.register.CSHSD.Library.Common.ZipUtils;
import com.dradetor.hospital.register.CSHSD.Library.data.FHCReturnItem;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorHelper {
    //Thread
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public interface DoctorCallback {
        /**
         * result is the server's isValid value, or -1 for a bad HTTP code, an exception or (in
         * GetAllData) an empty report list. It runs on the worker thread, so UI code must switch
         * threads itself.
         */
        void getDataDidFinish(int result, String Msg);
    }
    /**
     * Empty until checkAdmin succeeds. It is replaced only when isValid is 0.
     */
    private JSONArray data = new JSONArray();
    private JSONArray searchData = new JSONArray();
    private String showTitle = "";
    private JSONArray showData = new JSONArray();
    private JSONObject showDataDetail = new JSONObject();
    public void checkAdmin(JSONObject userInfo ,DoctorCallback callback)
    {
        Runnable checkAdmin = ()->{
            JSONObject insideData = new JSONObject();
            JSONObject result;
            try
            {
                // Unix time in seconds, e.g. 1234567890 ms / 1000 = 1234567.
                long timeStamp = new Date().getTime() / 1000;
                insideData.put("type", "check_admin");
                insideData.put("key", timeStamp);
                insideData.put("data", userInfo);
                // The response is split on newlines. If there is only one line, strList.length-1
                // is 0 and the code line is also read as the payload.
                String[] strList = NetworkHelper.postFHC("http://api.clinic.example:8080/fromAPP", "CSH", ZipUtils.gxzip(insideData.toString())).split("\n");
                // A first line that is not a number throws NumberFormatException, which the catch
                // below reports as -1.
                int iCode = Integer.parseInt(strList[0]);
                // Any 2xx code counts as success, e.g. 201. Other codes are reported with the code
                // in the message.
                if (iCode >= 200 && iCode < 300) {
                    //取出data(第一行是API code)
                    result = new FHCReturnItem(ZipUtils.gxunzip(strList[strList.length-1])).getData();
                    int isValid = result.getInt("isValid");
                    String desc = result.getString("desc");
                    // Any other isValid value is passed to the caller together with desc, and the
                    // previously stored data is kept.
                    if (0 == isValid){
                        data = result.getJSONArray("allName");
                    }
                    callback.getDataDidFinish(isValid, desc);
                }
                else
                {
                    callback.getDataDidFinish(-1, "發生未預期的網路問題，Code = " + iCode);
                }
            } catch (Exception e) {
                // Covers missing JSON keys and decompression errors as well. e.getMessage() may be
                // null.
                callback.getDataDidFinish(-1, e.getMessage());
            }
        };
        // Returns at once; the outcome arrives only through the callback.
        singleThreadExecutor.execute(checkAdmin);
    }
    public void searchData(JSONObject userInfo ,DoctorCallback callback)
    {
        // Same request and response handling as checkAdmin, but of type search_data. On success,
        // allName is stored in searchData.
        Runnable searchTask = ()->{
            JSONObject insideData = new JSONObject();
            JSONObject result;
            try
            {
                long timeStamp = new Date().getTime() / 1000;
                insideData.put("type", "search_data");
                insideData.put("key", timeStamp);
                insideData.put("data", userInfo);
                String[] strList = NetworkHelper.postFHC("http://api.clinic.example:8080/fromAPP", "CSH", ZipUtils.gxzip(insideData.toString())).split("\n");
                int iCode = Integer.parseInt(strList[0]);
                if (iCode >= 200 && iCode < 300) {
                    //取出data(第一行是API code)
                    result = new FHCReturnItem(ZipUtils.gxunzip(strList[strList.length-1])).getData();
                    int isValid = result.getInt("isValid");
                    String desc = result.getString("desc");
                    if (0 == isValid){
                        searchData = result.getJSONArray("allName");
                    }
                    callback.getDataDidFinish(isValid, desc);
                }
                else
                {
                    callback.getDataDidFinish(-1, "發生未預期的網路問題，Code = " + iCode);
                }
            } catch (Exception e) {
                callback.getDataDidFinish(-1, e.getMessage());
            }
        };
        singleThreadExecutor.execute(searchTask);
    }
    public void GetAllData(JSONObject userInfo ,DoctorCallback callback){
        // Same exchange again, of type all_data. On success, allReport is stored in showData.
        Runnable getData = ()->{
            JSONObject inside_data = new JSONObject();
            JSONObject Resultdata;
            try
            {
                long timeStamp = new Date().getTime() / 1000;
                inside_data.put("type", "all_data");
                inside_data.put("key", timeStamp);
                inside_data.put("data", userInfo);
                String[] strList = NetworkHelper.postFHC("http://api.clinic.example:8080/fromAPP", "CSH", ZipUtils.gxzip(inside_data.toString())).split("\n");
                int iCode = Integer.parseInt(strList[0]);
                if (iCode >= 200 && iCode < 300) {
                    //取出data(第一行是API code)
                    Resultdata = new FHCReturnItem(ZipUtils.gxunzip(strList[strList.length-1])).getData();

                    int isValid = Resultdata.getInt("isValid");
                    String desc = Resultdata.getString("desc");
                    if (0 == isValid){
                        showData = Resultdata.getJSONArray("allReport");
                        // An empty report list is reported as -1 with the server's desc even
                        // though isValid was 0. showData has still been replaced by the empty
                        // array.
                        if(showData.length()==0){
                            callback.getDataDidFinish(-1, desc);
                            // Returning here stops the success callback below from also running.
                            return;
                        }
                    }
                    callback.getDataDidFinish(isValid, desc);
                }
                else
                {
                    callback.getDataDidFinish(-1, "發生未預期的網路問題，Code = " + iCode);
                }
            } catch (Exception e) {
                callback.getDataDidFinish(-1, e.getMessage());
            }
        };
        singleThreadExecutor.execute(getData);
    }
    public JSONArray getData() {
        return data;
    }

    public JSONArray getSearchData() {
        return searchData;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public JSONArray getShowData() {
        return showData;
    }

    public JSONObject getShowDataDetail() {
        return showDataDetail;
    }

    public void setShowDataDetail(JSONObject showDataDetail) {
        this.showDataDetail = showDataDetail;
    }
}
