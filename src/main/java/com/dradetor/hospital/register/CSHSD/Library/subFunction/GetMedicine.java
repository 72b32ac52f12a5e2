/*
 * Loads a medicine data file, caches it on disk and searches its rows. When the cached file
 * exists, startToGetData reads it directly on the caller's thread, so the callback fires before
 * the method returns. Otherwise it queues a download on a single worker thread that decompresses,
 * saves and then reads the file, and the callback comes from that thread. readData turns the file
 * into medicineList plus the nameMap and fieldKeyList lookups. search depends on those, so it must
 * only run after a successful load.
 */
package com.dradetor.hospital.register.CSHSD.Library.subFunction;

import android.content.Context;

import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.hospital.register.CSHSD.Library.Common.ZipUtils;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMedicine {
    private final ExecutorService singleThreadExecutor;
    private Context context;
    private Callback callback;

    /**
     * Slot i holds the data field key whose label in the file's name object equals listName[i]. A
     * slot stays empty when no label matches, and slots are not cleared between loads.
     */
    public String[] nameMap = new String[]{"","","","","",""};
    public String[] listName = {"藥名","藥品外觀描述","臨床用途","中文名","圖示","仿單"};
    public JSONObject medicineList;
    /**
     * Icon field key first, then the other med_ keys present in the file.
     */
    public ArrayList<String> fieldKeyList;
    public HashMap<String, String> fieldNameMap;
    public ArrayList<JSONObject> searchAnswer = new ArrayList<JSONObject>();

    // 等待被回覆
    public interface Callback {
        /**
         * statusCode is 200 on success, -2 when the saved file cannot be read or parsed, -1 when
         * the download throws, and otherwise the HTTP response code.
         */
        public void getMedicineDidFinish(int statusCode, String memo);
    }

    public GetMedicine() {
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    /*
    * (startToGetData):
    * ---- startToGetData（藥品搜尋）
    * 1. 判斷有無藥品總檔，若有則執行 4，若無則執行 2
    * 2. 執行 getMedicine()
    * 3. 存檔至 files/doctorV2 目錄
    * 4. 執行 readData() 讀入 JSONObject medicineList
    * 5. 調整 nameMap[]
    *
    * 應用在：
    * 1. 載入藥品的 .json 檔
    * */
    public void startToGetData(Context theContext, Callback theCallback) {
        context = theContext;
        callback = theCallback;

        // 先檢查有沒有
        String path = context.getFilesDir() + "/doctorV2/" + Databall.Share().getMemoList.memoItem.getMedicine();
        File file = new File(path);
        if (file.exists()) {    //直接讀取就好
            if (readData()){
                callback.getMedicineDidFinish(200, "");
            } else {
                callback.getMedicineDidFinish(-2, "取得藥品資訊檔案錯誤，錯誤代碼: -2");
            }
        } else {    //下載、存起來再讀
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    getMedicine();
                }
            };
            singleThreadExecutor.execute(runnable);
        }
    }

    /**
     * Overwrites the cached file. Failures are only printed, including a missing doctorV2
     * directory, which FileWriter cannot create, and the read that follows then reports -2.
     */
    private void saveIt(String jsonData) {
        try{
            String path = context.getFilesDir() + "/doctorV2/" + Databall.Share().getMemoList.memoItem.getMedicine();
            File file = new File(path);
            FileWriter writer = new FileWriter(file);
            writer.append(jsonData);
            writer.flush();
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file name in the request URL and the cache path both come from the same memo item value.
     */
    private void getMedicine() {
        String startURLString = "https://files.example/team/clinic/";
        startURLString += Databall.Share().getMemoList.memoItem.getMedicine();
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(startURLString);
        taskParams.setTag(101);
        try {
            TaskReturn taskReturn = NetworkHelper.get(taskParams);
            if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String jsonData = ZipUtils.decompress(taskReturn.getResponseMessage());

                //寫入檔案
                saveIt(jsonData);

                if (readData()){
                    callback.getMedicineDidFinish(200, "");
                } else {
                    callback.getMedicineDidFinish(-2, "取得藥品資訊檔案錯誤，錯誤代碼: -2");
                }

            } else {
                String startMessage = "下載資訊檔發生錯誤，錯誤代碼:";
                startMessage += String.valueOf(taskReturn.getResponseCode());
                callback.getMedicineDidFinish(taskReturn.getResponseCode(), startMessage);
            }
        } catch (Exception e) {
            callback.getMedicineDidFinish(-1, String.format("%s，錯誤代碼: -1", e.getMessage()));
        }

    }

    public ArrayList<JSONObject> getSearchAnswer(){
        return searchAnswer;
    }

    /**
     * Reads the file with its line breaks dropped, parses it and indexes the name object, which
     * maps field keys to labels. Returns false on any read or JSON error, and by then medicineList
     * and fieldNameMap may already have been replaced.
     */
    public boolean readData() {
        String path = context.getFilesDir() + "/doctorV2/" + Databall.Share().getMemoList.memoItem.getMedicine();
        File file = new File(path);
        try {
            //jsonData 讀取
            BufferedReader bufReader = new BufferedReader(new FileReader(file));
            StringBuilder builder = new StringBuilder();
            String line ;
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
            bufReader.close();

            medicineList = new JSONObject(builder.toString());
            fieldNameMap = new HashMap<String, String>();
            JSONObject nameMapJSONObject = medicineList.getJSONObject("name");
            Iterator<String> jsonKeys = nameMapJSONObject.keys();
            while (jsonKeys.hasNext()) {
                String key = jsonKeys.next();
                fieldNameMap.put(key, nameMapJSONObject.getString(key));
            }

            //建制 namemap;
            for (String key: fieldNameMap.keySet())
            {
                // If a label matches more than one entry, the slot keeps whichever key the map
                // iteration reaches last.
                for (int i = 0; i < listName.length; i ++){
                    if (fieldNameMap.get(key).equals(listName[i])) {
                        nameMap[i] = key;
                    }
                }
            }

            //建制全文搜尋 key List;
            fieldKeyList = new ArrayList<String>();
            fieldKeyList.add(nameMap[4]);    //nameMap4 是 圖示
            // Keys are tried as med_a, med_b and so on, one per entry in the name map. With three
            // entries only med_a through med_c are checked, so a key such as med_e is never added.
            for (int i = 0; i < fieldNameMap.size(); i ++){
                String fieldKey = String.format("med_%c", 97 + i);
                if (!fieldKey.equals(nameMap[4]) && fieldNameMap.get(fieldKey) != null){
                    fieldKeyList.add(fieldKey);
                }
            }
            return true;

        } catch (IOException ioException) {

        } catch (JSONException jsonException) {

        }
        return false;
    }

    /**
     * Keeps rows whose name, appearance and clinical-use fields each contain the matching search
     * key, ignoring case; an empty key matches every row. searchKeys needs at least three entries.
     * A row missing one of those fields throws JSONException, which stops the scan and leaves only
     * the matches found so far.
     */
    public void search(String[] searchKeys){
        searchAnswer.clear();
        try{
            JSONArray dataList = medicineList.getJSONArray("data");
            for (int i = 0; i < dataList.length(); i ++) {
                JSONObject rowData = dataList.getJSONObject(i);
                boolean[] searched = {true, true, true};
                for (int j = 0; j < 3; j ++) {
                    if (searchKeys[j].length() > 0) {
                        String searchKeyTmp = searchKeys[j].toLowerCase(Locale.ROOT);
                        String valueTmp = rowData.getString(nameMap[j]).toLowerCase(Locale.ROOT);
                        searched[j] = valueTmp.contains(searchKeyTmp);
                    }
                }
                if (searched[0] && searched[1] && searched[2]) {
                    searchAnswer.add(rowData);
                }
            }
        }catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }
}
