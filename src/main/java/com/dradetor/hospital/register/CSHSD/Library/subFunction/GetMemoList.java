/*
 * Downloads a compressed memo text on a background thread, saves it in the app's doctorV2 files
 * directory and parses it with Gson into an AppMemoItem. Callers then read that item through
 * getMemoItem or showPopupMessage. The constructor first unpacks a bundled zip when that directory
 * is missing. Each start runs getMemoList, which passes the decompressed text to saveIt; saveIt
 * writes the file, rereads it through readMemoAndTeam and fires the callback. The context,
 * callback and file name are shared instance state, so a unit-specific start changes which file
 * every later read uses.
 */
package com.dradetor.hospital.register.CSHSD.Library.subFunction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.register.common.libary.subfunction.UnzipAssets;
import com.dradetor.hospital.register.CSHSD.Library.Common.ZipUtils;
import com.dradetor.hospital.register.CSHSD.Library.data.AppMemoItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetMemoList {

    private Context context;
    /**
     * Set to true as soon as a fetch is queued, not when it ends, so it means a load was started
     * rather than that memoItem is filled.
     */
    private boolean isHaveInfo = false;
    /**
     * Cleared by the first showPopupMessage call for tag 0, as isShowBooking is for tag 1, so each
     * message is offered at most once per instance.
     */
    private boolean isShowStartUP = true;
    private boolean isShowBooking = true;
    private ExecutorService singleThreadExecutor;
    private Callback callback;
    public AppMemoItem memoItem;
    private String unitName;
    /**
     * The unit overload of startToGetData replaces this name and nothing resets it, so a later
     * plain start keeps reading the unit file.
     */
    private String memoFileName = "memo.txt";

    /**
     * Runs checkTeamFile on the calling thread, so the context must already answer getFilesDir.
     */
    public GetMemoList(Context context) {
        this.context = context;
        checkTeamFile();
    }

    public void startToGetData(Context context, Callback callback) {
        setContext(context);
        this.callback = callback;
        isHaveInfo = true;
        // A new single-thread executor is made on every call, so two starts can run getMemoList at
        // the same time on separate threads.
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        final Runnable runnableGetMemo = new Runnable() {
            @Override
            public void run() {
                getMemoList();
            }
        };
        singleThreadExecutor.execute(runnableGetMemo);
    }

    public void startToGetData(Context context, String unitName, Callback callback) {
        setContext(context);
        this.callback = callback;
        this.unitName = unitName;
        // For unitName "A" this gives memo-A.txt, which saveIt and readMemoAndTeam both use from
        // now on.
        memoFileName = String.format("memo-%s.txt", unitName);
        isHaveInfo = true;
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        final Runnable runnableGetMemo = new Runnable() {
            @Override
            public void run() {
                getMemoList();
            }
        };
        singleThreadExecutor.execute(runnableGetMemo);
    }


    private void checkTeamFile () {
        this.nslog("checkTeamFile");
        String dirRoot = context.getFilesDir() + "/doctorV2/";
        File fileDirectory = new File(dirRoot);
        if (fileDirectory.exists() && fileDirectory.isDirectory()) {
            //if directory exists, do nothing
            return;
        }else{
            //if directory does not exist, unzip doctorV2.zip
            try {
                // An IOException while unpacking is only printed and construction goes on.
                UnzipAssets.unZip(context, "doctorV2.zip", context.getFilesDir().toString(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the worker thread with the decompressed text. After writing, it rereads the file so
     * memoItem matches what was saved, then fires the callback. A write failure still fires the
     * callback and leaves memoItem unchanged.
     */
    private void saveIt (String memoList) {
        try {


            String dirRoot = context.getFilesDir() + "/doctorV2/";


            String memoFilePath = dirRoot + memoFileName;
            Log.d("dev",memoFilePath);
            File memoJsonFile = new File(memoFilePath);
            // Written whole beside it, then put in place: lib GetMemo writes the same file.
            File part = new File(memoFilePath + ".new");
            FileWriter out = new FileWriter(part);
            out.append(memoList);
            out.flush();
            out.close();
            part.renameTo(memoJsonFile);

            this.nslog("get new team and memo");
            this.readMemoAndTeam();

            if (this.callback != null) {

                this.callback.getMemoDidFinish();
            }


        } catch (IOException e) {
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.getMemoDidFinish();
            }
        }
    }

    /**
     * The callback gets no result and is called on success and failure alike, including a non-200
     * code or any exception. Callers must therefore check getMemoItem to learn what loaded.
     */
    private void getMemoList() {

        TaskParams tp = new TaskParams();
        String urlString = "https://memo-storage.example/team/app/memov2.txt";

        tp.setUrlString(urlString);
        tp.setTag(101);
        try {

            TaskReturn tr = NetworkHelper.get(tp);
            if (tr.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String memoString = ZipUtils.decompress(tr.getResponseMessage());
                // This loads whatever memo file is already on disk before the new text is saved;
                // saveIt reads the file again after writing.
                readMemoAndTeam();
                saveIt(memoString);
            } else {
                if (this.callback != null) {
                    this.callback.getMemoDidFinish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            nslog(e.getLocalizedMessage());
            if (this.callback != null) {
                this.callback.getMemoDidFinish();
            }

        }
    }

    public interface Callback {
        public void getMemoDidFinish();
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Replaces memoItem with the Gson parse of the whole file. A missing or unreadable file is
     * caught as an IOException and keeps the previous memoItem.
     */
    public void readMemoAndTeam() {
        nslog("reload memo and team");
        String dirRoot = context.getFilesDir() + "/doctorV2/";
        String memoFilepath = dirRoot + memoFileName;

        File memoJsonFile = new File(memoFilepath);

        try {
            BufferedReader in =
                    new BufferedReader(new FileReader(memoJsonFile));
            StringBuilder jsonData = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {

                jsonData.append(line);
            }
            in.close();
            Gson gson = new Gson();
            memoItem = gson.fromJson(jsonData.toString(), AppMemoItem.class);


            // This is a plain substring test on the raw JSON: when the key appears nowhere in the
            // text, the lock is forced to 1 instead of staying as parsed.
            if (!jsonData.toString().contains("memberLoginLock")) {
                memoItem.setMemberLoginLock(1);
            }
        } catch (IOException e) {
            nslog("Here is get memo");
            e.printStackTrace();
        }
    }

    /**
     * Tag 0 picks the startup message and tag 1 the booking message; any other tag leaves msg null
     * and shows nothing. Because it builds an AlertDialog, it needs an activity context and the UI
     * thread.
     */
    public void showPopupMessage(Context context, int msgTag) {
        String msg = null;
        //msgTag = 0 = startup, 1 = booking

        switch (msgTag) {
            case 0: {
                msg = memoItem.getStartupMessage();
                if (isShowStartUP) {
                    isShowStartUP = false;
                } else {
                    msg = null;
                }

                break;
            }
            case 1: {
                msg = memoItem.getBookingMessage();
                if (isShowBooking) {
                    isShowBooking = false;
                } else {
                    msg = null;
                }

                break;
            }
        }
        // Text of four characters or fewer is not shown: "none" stays hidden while "Hello"
        // appears. The one-shot flag was already cleared above, so a hidden message also uses up
        // its turn.
        if ((msg != null) && (msg.length() > 4)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("特別通知");
            builder.setMessage(msg);
            builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    public void nslog(String msg) {
        if (msg != null) {
            Log.d(getClass().getSimpleName(), msg);
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AppMemoItem getMemoItem() {
        return memoItem;
    }

    public boolean isHaveInfo() {
        return isHaveInfo;
    }
}
