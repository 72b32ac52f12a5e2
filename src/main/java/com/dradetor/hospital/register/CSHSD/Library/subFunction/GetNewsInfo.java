/*
 * Downloads compressed news data for the current unit over HTTP and parses it with Gson into a map
 * from string keys to lists of UrlItem. startToGetData queues getNewsInfo on the one executor, so
 * repeated starts run in order. The map is read through getList after the callback reports 200.
 */
package com.dradetor.hospital.register.CSHSD.Library.subFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.hospital.register.CSHSD.Library.Common.ZipUtils;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.hospital.register.CSHSD.Library.data.UrlItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetNewsInfo {
    private Context context;
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private Callback callback;
    /**
     * This stays null until the first successful fetch, and a failed fetch keeps the previous map.
     */
    private HashMap<String, ArrayList<UrlItem>> list;


    public interface Callback {
        public void getDataDidFinish(int responseCode, String message);
    }

    public void startToGetData(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        final Runnable runnableGetNews = new Runnable() {
            @Override
            public void run() {
                getNewsInfo();
            }
        };
        singleThreadExecutor.execute(runnableGetNews);
    }


    /**
     * Reports on the worker thread: 200 with an empty message on success, the server code with a
     * message for other codes, and -1 with the exception message, which may be null, when anything
     * throws. The callback is used without a null check, so startToGetData needs a non-null one.
     */
    private void getNewsInfo() {
        String urlString = "http://hospital-api.example:8080/shownews/" + Databall.Share().getUnitName();
        TaskParams tp = new TaskParams();
        tp.setUrlString(urlString);
        tp.setTag(101);

        try {
            TaskReturn tr = NetworkHelper.get(tp);
            if (tr.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String infoString = ZipUtils.decompress(tr.getResponseMessage());
                Databall.Share().nslog(infoString);
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, ArrayList<UrlItem>>>() {
                }.getType();
                this.list = gson.fromJson(infoString, type);
                callback.getDataDidFinish(tr.getResponseCode(), "");
            } else {
                //ServerCode不是200，表示發生預期外的問題
                callback.getDataDidFinish(tr.getResponseCode(), "發生未預期的網路問題，Code = "+ String.valueOf(tr.getResponseCode()));
            }
        } catch (Exception e) {
            Databall.Share().nslog(e.getLocalizedMessage());
            callback.getDataDidFinish(-1, e.getMessage());
        }
    }

    public void nslog(String msg) {
        if (msg != null) {
            Log.d(getClass().getSimpleName(), msg);
        }
    }

    public HashMap<String, ArrayList<UrlItem>> getList() {
        return list;
    }
}
