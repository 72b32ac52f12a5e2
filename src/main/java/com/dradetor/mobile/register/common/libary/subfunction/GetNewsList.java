/*
 * Fetches the hospital news list as JSON in the background and stores it for getNewsItemList.
 * getData starts one GetData task. Success needs a 200 response whose result_code is "0000", after
 * which news_list is parsed with Gson into NewsItem objects and the callback is told the outcome.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import com.dradetor.mobile.register.common.libary.data.NewsItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetNewsList {
    public interface Callback{
        void result(boolean isSuccessful);
    }

    ////////////////
    // Properties
    public List<NewsItem> getNewsItemList() {
        return newsItemList;
    }
    /**
     * Starts as an empty list and is replaced only by a successful parse, so a failed fetch leaves
     * the previous items in place.
     */
    private List<NewsItem> newsItemList=new ArrayList<>();

    ///////////////////////
    // 開始取得
    //////////
    public void getData(Callback callback) {
        new GetData(callback).execute();
    }

    private class GetData extends AsyncTask<Void,Void,Void> {

        //////////////
        // Properties
        private final Callback callback;
        private boolean isSuccessful;
        public GetData(Callback callback) {
            this.callback=callback;
        }


        //////////
        // Functions
        @Override
        protected Void doInBackground(Void... params) {
            try {

                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString("https://hospital-news.example/appapi/getNewsList.php?version=1.0");
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if(taskReturn.getResponseCode()==200){
                    JSONObject jsonObject = new JSONObject(taskReturn.getResponseMessage());
                    // A missing or null result_code, or any code other than "0000", leaves
                    // isSuccessful false and the list unchanged.
                    if (!jsonObject.isNull("result_code")) {
                        if (jsonObject.getString("result_code").equals("0000")) {
                            Gson gson = new Gson();
                            // news_list is read as a string and parsed separately. The anonymous
                            // TypeToken subclass carries the List<NewsItem> element type that Gson
                            // needs.
                            newsItemList = gson.fromJson(jsonObject.getString("news_list"), new TypeToken<List<NewsItem>>() {
                            }.getType());
                            isSuccessful = true;
                        }
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reports from onPostExecute. Exceptions in the background step were only printed and
            // reach the callback as false.
            if(callback!=null) callback.result(isSuccessful);
        }
    }
}
