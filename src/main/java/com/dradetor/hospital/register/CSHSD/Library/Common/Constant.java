/*
 * Holds the app-wide result codes, message texts, label tables and server URLs, plus a helper that
 * fetches the register list in the background. DownloadImageHelper.startToGetData stores the
 * context and callback, then queues getRegister on the helper's single-thread executor.
 * getRegister sends a GET to the showregister endpoint for the current unit name, decompresses the
 * body with ZipUtils and parses it with Gson into a RegisterItem list. It then reports the status
 * code through the callback, and callers read the parsed result with getList.
 */
package com.dradetor.hospital.register.CSHSD.Library.Common;

import android.content.Context;

import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.RegisterItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Constant {

    /**
     * Result codes sent with setResult and checked by FMActivate's launcher: Result_Finish (9901)
     * makes the parent screen go back to the menu, and Result_BackToLastPage (9902) makes it close
     * itself.
     */
    public static int Result_BackToLastPage               = (9900 + 2);
    public static int Result_Finish                       = (9900 + 1);
    public static final String NETWORK_ERR_MSG = "發生不明錯誤，可能是網路問題，請稍後再試。";
    /**
     * Format template whose %d is filled with an HTTP response code through String.format.
     */
    public static final String NetworkErrorMessage = "網路通訊失敗。 Code = %d";

    public static final String NO_Password_Input = "沒有輸入密碼";

    public static final String azureUrl = "";


    /**
     * Index 0 is an empty placeholder, so these tables are read from 1; DateHelper maps Monday to
     * 1 and Sunday to 7 for the weekday arrays.
     */
    public static final String[] Short_ShiftName = new String[]{"", "早", "午", "晚"};
    public static final String[] Short_WeekDayName = new String[]{"", "週一", "週二", "週三", "週四", "週五", "週六", "週日"};
    public static final String[] WeekDayName = new String[]{"", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};



    public static final String baseUrl = "http://clinic-register.example:8080";
    /**
     * The token, invoke and fromAPP endpoints are all built on baseUrl, so changing baseUrl moves
     * all of them together.
     */
    public static final String tokenUrl = baseUrl + "/register";
    public static final String azureURL = "https://blobstore.example/team/unit";
    public static final String fhcID = "CSH";
    public static final String fhcUrl = baseUrl + "/invoke";
    public static final String fhcAskUrl = baseUrl + "/fromAPP";
    public static final String[] UnitName = new String[] { fhcID, "" };






    public static enum InputFunctionType {
        Setup,
        Booing,
        Reading,
    }



    public static class DownloadImageHelper {

        public interface Callback {

            void getSyncFlag(int flag, String msg);
        }

        private Context context;
        private Callback callback;
        /**
         * One executor per helper instance, so repeated startToGetData calls run their fetches one
         * after another rather than overlapping, and each successful fetch replaces list.
         */
        private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        private ArrayList<RegisterItem> list = new ArrayList<RegisterItem>();

        /**
         * Returns at once; the callback fires later on the executor thread, not the UI thread, so
         * any UI work inside it must be posted to the main thread.
         */
        public void startToGetData(Context context, final Callback syncCallback) {
            this.context = context;
            this.callback = syncCallback;
            final Runnable runnableTask = new Runnable() {
                @Override
                public void run() {
                    getRegister();
                }
            };
            singleThreadExecutor.execute(runnableTask);

        }

        private void getRegister() {
            String urlString = baseUrl + "/showregister/" + Databall.Share().getUnitName();

            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(urlString);
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if(taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK ) {

                    // The response body is treated as compressed text and must be decompressed
                    // before it can be parsed as JSON.
                    String string = ZipUtils.decompress(taskReturn.getResponseMessage());
                    Databall.Share().nslog(string);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<RegisterItem>>() { }.getType();
                    // list is replaced only on a 200 response; on another code or an exception it
                    // keeps its previous contents, which start as an empty list.
                    list = gson.fromJson(string, type);
                    // On success the callback gets 200 and an empty message; the data itself is
                    // read afterwards through getList.
                    callback.getSyncFlag(taskReturn.getResponseCode(), "");

                } else {

                    callback.getSyncFlag(taskReturn.getResponseCode(), "發生未預期的網路問題，Code = " + taskReturn.getResponseCode());

                }
            } catch (Exception exception) {

                Databall.Share().nslog(exception.getLocalizedMessage());
                // -1 marks a thrown exception, so callers can tell it apart from any HTTP status;
                // the message passed may be null.
                callback.getSyncFlag(-1, exception.getMessage());
            }

        }


        //---------- getter & setter --------
        public Callback getCallback() {
            return callback;
        }

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        /**
         * Returns the field itself, so changes the caller makes to it are seen by this helper.
         */
        public ArrayList<RegisterItem> getList() {
            return list;
        }

    }

}
