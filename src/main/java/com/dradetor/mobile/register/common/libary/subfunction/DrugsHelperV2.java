/*
 * Runs three drug-lookup requests on background tasks: fetching the category list, searching drugs
 * by query parameters, and fetching one drug's detail by its item code. Each task sends an HTTP
 * GET through NetworkHelper. A body is accepted only when the status is 200 and its "result_code"
 * is "0000", and the parsed result is then stored in a field of the enclosing helper. The caller
 * learns the outcome through the matching Callback method in onPostExecute, and should read
 * getMediTypeName, getResult_list or getDrugDetail only after that call. Each kind of task writes
 * its own field, so overlapping runs of the same kind replace each other's result.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import com.dradetor.mobile.register.common.libary.data.Drug_Detail;
import com.dradetor.mobile.register.common.libary.data.Drug_Title;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrugsHelperV2 {

    /**
     * Each method is called once per finished task of the matching kind, and a null callback skips
     * the report. The msg argument carries the server's "result_msg" when the server rejects the
     * request; otherwise it keeps the task's default error text, even on success.
     */
    public interface Callback{
        void getMediCateBack(boolean isSuccessful);
        void getSearchCateBack(boolean isSuccessful, String msg);
        void getDetailBack(boolean isSuccessful, String msg);
    }

    /**
     * Set only by a successful detail query. It is null until then and keeps its previous value
     * when a later query fails.
     */
    private Drug_Detail drugDetail;
    /**
     * Set only by a successful search, so it is null before the first one and keeps the last good
     * result after a failed search.
     */
    private ArrayList<Drug_Title> result_list;
    private final ArrayList<String> mediTypeName = new ArrayList<>();

    public DrugsHelperV2(){}

    public void getMediCateList(Callback callback){
        new GetMediCateList(callback).execute();
    }

    public void startQueryDrug(Callback callback, HashMap<String,String> data){
        new StartQueryDrug(callback,data).execute();
    }

    public void startQueryDetail(Callback callback, Drug_Title data){
        new StartQueryDeltail(callback,data).execute();
    }

    /**
     * Copies the names into a new array, so callers cannot change the stored list through it.
     * Before a successful category fetch the array is empty.
     */
    public String[] getMediTypeName() {
        String[] strings = new String[mediTypeName.size()];
        return mediTypeName.toArray(strings);
    }

    public ArrayList<Drug_Title> getResult_list() {
        return result_list;
    }

    public Drug_Detail getDrugDetail() {
        return drugDetail;
    }

    /**
     * On a non-200 status, or on any exception such as a missing "medi_detail" key, isSuccessful
     * stays false and message keeps its default text.
     */
    private class StartQueryDeltail extends AsyncTask<Void,Void,Void>{
        private final Callback callback;
        private final Drug_Title drugItem;
        private boolean isSuccessful;
        private String message;
        public StartQueryDeltail(Callback callback, Drug_Title drugItem){
            this.callback = callback;
            this.drugItem = drugItem;
            isSuccessful = false;
            message = "發生異常，請稍候再試!!";
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                String item_code = drugItem.getItem_code();
                TaskParams params = new TaskParams();
                params.setUrlString("https://www.clinic-portal.example/appapi/queryMediDetail.php?version=1.0&item_code=" + item_code);
                TaskReturn tr = NetworkHelper.get(params);
                if(tr.getResponseCode() == 200){
                    JSONObject jsonObject = new JSONObject(tr.getResponseMessage());
                    // The isNull test comes before getString, so a missing or JSON-null
                    // result_code goes to the else branch instead of throwing.
                    if (!jsonObject.isNull("result_code") && jsonObject.getString("result_code").equals("0000")){
                        Gson gson = new Gson();
                        drugDetail = gson.fromJson(jsonObject.getString("medi_detail"), Drug_Detail.class);
                        isSuccessful = true;
                    }else{
                        isSuccessful = false;
                        // If "result_msg" is missing, getString throws, the catch below logs it,
                        // and the default message is kept.
                        message = jsonObject.getString("result_msg");
                    }
                }
            }catch (Exception exception){
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs after doInBackground, so the fields set in the background are already final
            // when the callback reads them.
            if(callback != null){
                callback.getDetailBack(isSuccessful,message);
            }
        }
    }

    private class StartQueryDrug extends AsyncTask<Void,Void,Void>{
        private final Callback callback;
        private boolean isSuccessful;
        private String message;
        private final HashMap<String,String> inputData;

        public StartQueryDrug(Callback callback, HashMap<String, String> inputData){
            this.callback = callback;
            this.inputData = inputData;
            isSuccessful = false;
            message = "發生異常，請稍候再試!!";
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{

                // Each inputData entry is appended as &key=value with the value URL-encoded
                // (UTF-8), in HashMap iteration order. For example, {"kw":"a b"} gives
                // "...queryMediSearch.php?version=1.0&kw=a+b". An empty map sends only the
                // version.
                StringBuilder buffer = new StringBuilder();
                buffer.append("https://www.clinic-portal.example/appapi/queryMediSearch.php?version=1.0");
                for (String key:inputData.keySet()) {
                    buffer.append("&").append(key).append("=").append(URLEncoder.encode(inputData.get(key), "UTF-8"));
                }
                TaskParams params = new TaskParams();
                params.setUrlString(buffer.toString());

                TaskReturn tr = NetworkHelper.get(params);
                if(tr.getResponseCode() == 200){
                    JSONObject jsonObject = new JSONObject(tr.getResponseMessage());
                    if(!jsonObject.isNull("result_code") && jsonObject.getString("result_code").equals("0000")){
                        Gson gson = new Gson();
                        // The TypeToken supplies the generic List<Drug_Title> type that Gson
                        // needs. Gson builds an ArrayList for a List target, which fits this
                        // ArrayList field.
                        result_list = gson.fromJson(jsonObject.getString("result_list"),
                                new TypeToken<List<Drug_Title>>(){}.getType());
                        isSuccessful = true;
                    }else{
                        isSuccessful = false;
                        message = jsonObject.getString("result_msg");
                    }
                }
            }catch (Exception exception){
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (callback != null){
                callback.getSearchCateBack(isSuccessful,message);
            }
        }

    }

    private class GetMediCateList extends AsyncTask<Void,Void,Void>{
        private boolean isSuccessful;
        private final Callback callback;

        public GetMediCateList(Callback callback){
            this.callback = callback;
            isSuccessful = false;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            try{
                TaskParams params = new TaskParams();
                params.setUrlString("https://www.clinic-portal.example/appapi/getMediCateList.php?version=1.0");

                TaskReturn tr = NetworkHelper.get(params);
                if (tr.getResponseCode() == 200){
                    JSONObject jsonObject = new JSONObject(tr.getResponseMessage());
                    if (!jsonObject.isNull("result_code") && jsonObject.getString("result_code").equals("0000")){

                        // Clearing first stops a repeated fetch from duplicating names. If parsing
                        // throws partway, the list keeps the entries added so far and isSuccessful
                        // stays false.
                        mediTypeName.clear();
                        for(int i = 0; i < jsonObject.getJSONArray("cate_list").length(); i++){
                            JSONObject cateJsonObject = jsonObject.getJSONArray("cate_list").getJSONObject(i);
                            String main_title = cateJsonObject.getString("main_title");
                            JSONArray sub_list = cateJsonObject.getJSONArray("sub_list");
                            for(int j = 0; j < sub_list.length(); j++){
                                JSONObject sub_item = sub_list.getJSONObject(j);
                                // Flattens every sub title under its main title, joined by a
                                // full-width dash. For example, main_title "X" with sub titles "a"
                                // and "b" adds "X－a" and then "X－b".
                                mediTypeName.add(main_title + "－" + sub_item.getString("sub_title"));
                            }
                        }
                        // There is no else branch, because getMediCateBack takes no message. A
                        // rejected result is reported only as false.
                        isSuccessful = true;
                    }
                }
            }catch (Exception exception){
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (callback != null){
                callback.getMediCateBack(isSuccessful);
            }
        }
    }
}
