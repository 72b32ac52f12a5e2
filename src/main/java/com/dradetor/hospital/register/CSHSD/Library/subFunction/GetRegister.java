/*
 * Fetches the current unit's register list over HTTP on one background thread, decompresses it and
 * parses it with Gson into RegisterItem objects kept for getList. startToGetData stores the
 * callback and queues getRegister, and the callback's code tells the caller whether the list was
 * refreshed.
 */
package com.dradetor.hospital.register.CSHSD.Library.subFunction;

import android.content.Context;

import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.hospital.register.CSHSD.Library.Common.ZipUtils;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.RegisterItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetRegister {
    private Context context;
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private Callback callback;
    /**
     * The list starts empty and is only ever replaced by a non-null parse result, so getList never
     * returns null. A failed fetch keeps the last list.
     */
    private ArrayList<RegisterItem> list = new ArrayList<>();

    public interface Callback {
        public void getSyncFlag(int responseCode, String message);
    }
    public void startToGetData(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        final Runnable runnableGetRegister = new Runnable() {
            @Override
            public void run() {
                getRegister();
            }
        };
        singleThreadExecutor.execute(runnableGetRegister);
    }
    /**
     * Callback codes are 200 with an empty message on success, the HTTP code with a message
     * otherwise, and -1 with the exception message on any exception. It runs on the executor
     * thread, so a receiver that touches views has to switch to the UI thread.
     */
    private void getRegister() {
        String urlString = "http://hospital-api.example:8080/showregister/" + Databall.Share().getUnitName();
        TaskParams tp = new TaskParams();
        tp.setUrlString(urlString);
        tp.setTag(101);
        try {
            TaskReturn tr = NetworkHelper.get(tp);
            if (tr.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String infoString = ZipUtils.decompress(tr.getResponseMessage());
                Databall.Share().nslog(infoString);

                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<RegisterItem>>() {}.getType();
                this.list = gson.fromJson(infoString, type);
                // Gson gives null for empty input such as an empty body, so the list is reset to
                // empty instead.
                if (this.list == null) {
                    this.list = new ArrayList<RegisterItem>();
                }
                callback.getSyncFlag(tr.getResponseCode(), "");
            } else {
                //ServerCode不是200，表示發生預期外的問題
                callback.getSyncFlag(tr.getResponseCode(), "發生未預期的網路問題，Code = "+ String.valueOf(tr.getResponseCode()));
            }
        } catch (Exception e) {
            Databall.Share().nslog(e.getLocalizedMessage());
            callback.getSyncFlag(-1, e.getMessage());
        }
    }
    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ArrayList<RegisterItem> getList() {
        return list;
    }
}
