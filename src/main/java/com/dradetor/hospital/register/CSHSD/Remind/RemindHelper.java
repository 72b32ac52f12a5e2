/*
 * Keeps the user's booking reminders in a SharedPreferences list, sets an exact alarm for each one
 * and mirrors them to a remote reminder service. The constructor calls remindListReader, which
 * parses the stored list, drops bookings dated before today, re-arms alarms for the rest and
 * re-registers remotely any item whose token differs from the stored push token. Add and remove
 * methods change the in-memory list first, then rewrite the whole preference string and create or
 * cancel the matching alarm. Remote add and delete run on AsyncTask subclasses that post the
 * booking date and the item's remote string to the same endpoint.
 */
package com.dradetor.hospital.register.CSHSD.Remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingReaderDataInputBak;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.BookingReaderItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class RemindHelper {
    private final Context context;
    private final String sharePreferencesName;
    private String pushID;
    private ArrayList<BookingItem> allremind;

    /**
     * The pushID passed in is replaced almost at once, because remindListReader reloads it from
     * the "token" preference.
     */
    public RemindHelper(String pushID, Context context, String sharePreferencesName) {
        this.context = context;
        this.pushID = pushID;
        this.sharePreferencesName = sharePreferencesName;
        remindListReader();
    }

    public void remindListReader() {
        boolean isChange = false;
        allremind = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePreferencesName,
                Context.MODE_PRIVATE);
        // A missing key yields "null", and the endsWith check then skips parsing, so the list
        // stays empty; only lines containing '#' become items.
        String listString = sharedPreferences.getString("remindList", "null");
        pushID = sharedPreferences.getString("token", "null");
        if (!listString.endsWith("null")) {
            String[] lines = listString.split("\n");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].indexOf("#") > -1) {
                    allremind.add(new BookingItem(lines[i], true));
                }
            }
        }
        //判斷現在時間之前預約的要刪除
        Calendar today = Calendar.getInstance(Locale.TAIWAN);

        // Packs the date into one comparable int as year*1000000 + month*1000 + day, so month 3,
        // day 5 adds 3005 and the year always dominates the comparison.
        int todayint = today.get(Calendar.YEAR) * 1000000 + (today.get(Calendar.MONTH) + 1) * 1000 +
                today.get(Calendar.DAY_OF_MONTH);
        for (int ii = 0; ii < allremind.size(); ii++) {
            BookingItem item = allremind.get(ii);
            if (item.getWeekday() == 0) {
                int weekday = AboutTimeClass.getWeekOfDay(String.format("%d,%d,%d",
                        item.getYear(), item.getMonth(), item.getDay()));
                item.setWeekday(weekday);
            }
            // Items are pruned or rescheduled whatever their register number (0 when none was
            // entered).
            if (item.getRegisterNo() >= 0) {
                int bookingYear = item.getYear();
                // Years below 1000 are shifted by 1911 before comparing, matching the same
                // conversion used by every date method in this class.
                if (bookingYear < 1000) bookingYear += 1911;
                int bookingint = bookingYear * 1000000 + item.getMonth() * 1000 + item.getDay();
                if (bookingint < todayint) {
                    // Decrementing the index after removal keeps the loop from skipping the
                    // element that slides into this slot.
                    allremind.remove(ii);
                    ii--;
                    isChange = true;
                }
                if (bookingint >= todayint) {
                    //延遲時間到時再建立通知.
                    localNotificationCreate(allremind.get(ii));
                    //上傳一次PushID以確保功能正常.
                    if (item.getTokenString() != null && !item.getTokenString().equals(pushID)) {
                        remoteRemindListRemove(item);
                        item.setTokenString(pushID);
                        remoteRemindListAdd(item);
                        isChange = true;
                    }
                }
            }
        }
        // Preferences are rewritten only when an item was dropped or re-tokened.
        if (isChange)
            remindListWriter();
    }

    /**
     * Serialises each item with toRemindString, one per line, in the format remindListReader
     * splits on "\n"; commit writes synchronously.
     */
    public void remindListWriter() {
        StringBuilder writeTo = new StringBuilder();
        for (int i = 0; i < allremind.size(); i++) {
            writeTo.append(allremind.get(i).toRemindString());
            writeTo.append("\n");
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePreferencesName,
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("remindList", writeTo.toString()).commit();
    }

    /**
     * Stamps the current push token on the item before saving and arming its alarm; it does not
     * call the remote service and always returns true.
     */
    public boolean remindListAdd(BookingItem item) {
        item.setTokenString(pushID);
        allremind.add(item);
        remindListWriter();
        localNotificationCreate(item);
        return true;
    }

    public void remoteRemindListAdd(BookingItem item) {
        int bookingYear = item.getYear();
        if (bookingYear < 1000) bookingYear += 1911;
        // With a converted year, month 3 and day 5, the key ends in "0305"; the ':' separator is
        // what doInBackground splits on.
        String theDate = String.format("%04d%02d%02d", bookingYear, item.getMonth(), item.getDay());
        String mData = theDate + ":" + item.toRemoteString();
        new CreateRemoteNotification().execute(mData);
    }

    /**
     * Matches by remind string, so every stored duplicate of the item is removed, not just the
     * first.
     */
    public boolean remindListRemove(BookingItem item) {
        for (int i = 0; i < allremind.size(); i++) {
            if (item.toRemindString().equals(allremind.get(i).toRemindString())) {
                allremind.remove(i);
                i--;
            }
        }
        localNotificationRemove(item);
        remindListWriter();
        return true;
    }

    /**
     * Converts the reader item through its remind string so matching uses the same text as stored
     * items.
     */
    public boolean remindListRemove(BookingReaderItem item) {
        remindListRemove(new BookingItem(item.toRemindString(), true));
        return true;
    }

    public void remindListRemove(RemindDataList remindDataList, BookingItem item) {
        remindListRemove(item);
        // After the removal, the caller's list is asked to add a new item.
        remindDataList.addNewItem();
    }

    public void remoteRemindListRemove(BookingItem item) {
        int bookingYear = item.getYear();
        if (bookingYear < 1000) bookingYear += 1911;
        String theDate = String.format("%04d%02d%02d", bookingYear, item.getMonth(), item.getDay());
        String mData = theDate + ":" + item.toRemoteString();
        new cancalRemoteNotification().execute(mData);
    }

    //创建本地通知.
    public boolean localNotificationCreate(BookingItem item) {
        int bookingYear = item.getYear();
        if (bookingYear < 1000) bookingYear += 1911;
        Calendar aCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        aCal.set(Calendar.YEAR, bookingYear);
        aCal.set(Calendar.MONTH, item.getMonth() - 1);
        aCal.set(Calendar.DAY_OF_MONTH, item.getDay());
        aCal.set(Calendar.HOUR_OF_DAY, item.getRemindHour());
        aCal.set(Calendar.MINUTE, item.getRemindMin());
        aCal.set(Calendar.SECOND, 0);
        String notificationContent = String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d"
                , item.getMonth(), item.getDay(), item.getDeptName(), item.getDocName(),
                item.getRegisterNo());
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        //今天時間之后的提醒事件才建立通知.
        if (aCal.getTimeInMillis() > today.getTimeInMillis()) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("notification content", notificationContent);
            PendingIntent sender;
            if (Build.VERSION.SDK_INT >= 31)
                sender = PendingIntent.getBroadcast(context, item.toLocalRemindID(), intent, PendingIntent.FLAG_MUTABLE);
            else
                sender = PendingIntent.getBroadcast(context, item.toLocalRemindID(), intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am;
            am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // setExactAndAllowWhileIdle with RTC_WAKEUP fires at wall-clock time even while the
            // device is idle.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, aCal.getTimeInMillis(), sender);
        }
        return true;
    }

    public boolean localNotificationRemove(BookingItem item) {
        // Rebuilds the same intent and request code as localNotificationCreate; PendingIntent
        // matching ignores extras, so the request code and receiver class decide which alarm is
        // cancelled.
        String notificationContent = String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d"
                , item.getMonth(), item.getDay(), item.getDeptName(), item.getDocName(),
                item.getRegisterNo());
        PendingIntent sender;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notification content", notificationContent);
        // Must match the PendingIntent built in localNotificationCreate so the alarm is found.
        if (Build.VERSION.SDK_INT >= 31) {
            sender = PendingIntent.getBroadcast(context, item.toLocalRemindID(), intent,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            sender = PendingIntent.getBroadcast(context, item.toLocalRemindID(), intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        AlarmManager am;
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        return true;
    }

    /**
     * Ignores both arguments and always reports success.
     */
    public boolean onLineBookingRemove(String removeResponse, int deptno) {
        return true;
    }

    public void nslog(String string) {
        // A null message is replaced by a fixed text before logging under the class's simple name.
        if (string == null) {
            Log.d(getClass().getSimpleName(), "Get null string");
            return;
        }
        Log.d(getClass().getSimpleName(), string);
    }

    // -- ( Setter/Getter )

    public String getPushID() {
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public ArrayList<BookingItem> getAllremind() {
        // Returns the live list, so changes made by callers affect what remindListWriter later
        // saves.
        return allremind;
    }

    public void setAllremind(ArrayList<BookingItem> allremind) {
        this.allremind = allremind;
    }

    /**
     * Adds each selected booking whose remind string is not already stored, then returns the
     * reader to its selection page.
     */
    public void checkRemindList(OnLineBookingReaderDataInputBak onLineBookingReader,
                                ArrayList<BookingItem> select) {
        for (int i = 0; i < select.size(); i++) {
            BookingItem aItem = select.get(i);
            boolean isAdd = true;
            for (int j = 0; j < allremind.size(); j++) {
                if (allremind.get(j).toRemindString().equals(aItem.toRemindString())) {
                    isAdd = false;
                }
            }
            if (isAdd){
                remindListAdd(aItem);
            }
        }
        onLineBookingReader.returnSelectPage();
    }

    public AsyncTask<String, Void, Void> createRemoteNotification;
    /**
     * Posts an "addRemind" request with the booking date as key and the token taken from the data
     * string; a 200 response message is logged, and any exception is logged instead of rethrown.
     */
    public class CreateRemoteNotification extends AsyncTask<String,Void,Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... mString) {
            // Only the text before the first ':' after the date reaches the token field, since
            // later segments of the split are not used.
            String[] data = mString[0].split(":");
            TaskParams params = new TaskParams();
            params.setUrlString("https://remind-service.example/app/getUserRemindList");
            params.setTag(101);
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("key", data[0]);
            postParams.put("method", "addRemind");
            postParams.put("token", data[1]);
            params.setParams(postParams);
            try {
                TaskReturn taskReturn = NetworkHelper.post(params);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    nslog(taskReturn.getResponseMessage());
                }
            } catch (Exception ex) {
                nslog(ex.getMessage());
            }
            return null;
        }
    }

    private String newPushID;
    public AsyncTask<String, Void, Void> updateRemoteNotification;


    public AsyncTask<String, Void, Void> cancelRemoteNotification;

    /**
     * Same request as CreateRemoteNotification but with method "deleteRemind", built from the same
     * "date:remote string" input.
     */
    public class cancalRemoteNotification extends AsyncTask<String,Void,Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... mString) {
            String[] data = mString[0].split(":");
            TaskParams params = new TaskParams();
            params.setUrlString("https://remind-service.example/app/getUserRemindList");
            params.setTag(101);
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("key", data[0]);
            postParams.put("method", "deleteRemind");
            postParams.put("token", data[1]);
            params.setParams(postParams);
            try {
                TaskReturn taskReturn = NetworkHelper.post(params);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    nslog(taskReturn.getResponseMessage());
                }
            } catch (Exception ex) {
                nslog(ex.getMessage());
            }
            return null;
        }
    }
}
