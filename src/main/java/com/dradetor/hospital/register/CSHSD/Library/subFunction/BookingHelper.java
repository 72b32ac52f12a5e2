/*
 * Runs the clinic schedule download and the appointment add, first-add, list and cancel requests
 * one at a time on a private single-thread executor. Each outcome goes to a Callback on that
 * worker thread rather than the caller's. A start method only queues a task; the task stores its
 * callback, performs the request and leaves results in shared fields: schedule and schedule_Date
 * after a schedule fetch, bookingList after a list read, and fhcReturnItem after any posted
 * request. getScheduleItem reads the schedule fields, so it only works after a schedule fetch has
 * reported success. The four posted requests share one exchange: a compressed JSON envelope goes
 * out, and a status line plus a compressed payload line come back.
 */
package com.dradetor.hospital.register.CSHSD.Library.subFunction;

import android.content.Context;

import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.hospital.register.CSHSD.Library.Common.ZipUtils;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.Booking_Item;
import com.dradetor.hospital.register.CSHSD.Library.data.FHCReturnItem;
import com.dradetor.hospital.register.CSHSD.Library.data.Schedule_Day;
import com.dradetor.hospital.register.CSHSD.Library.data.Schedule_Item;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BookingHelper {
    /**
     * One worker thread, so queued requests run strictly in submission order and never overlap
     * while writing the shared result fields.
     */
    private final ExecutorService singleThreadExecutor;

    private Context context;
    /**
     * Each queued task sets this field to its own callback when it runs, so a start call made
     * while an earlier task runs does not redirect that task's result.
     */
    private Callback callback;

    /**
     * Maps each date key to that day's shifts; it is replaced on each successful schedule fetch
     * and may be narrowed to one doctor.
     */
    public HashMap<String , Schedule_Day> schedule;
    /**
     * Keys of schedule sorted as strings; a position in this list is the dateIndex accepted by
     * getScheduleItem.
     */
    public ArrayList<String> schedule_Date;
    /**
     * Appointments from the last list read that carried getList, ordered by date.
     */
    public ArrayList<Booking_Item> bookingList;
    private FHCReturnItem fhcReturnItem;
    /**
     * Set by each schedule task; null means no doctor filtering.
     */
    private String doctorName;


    public BookingHelper() {
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * statusCode is the HTTP code for schedule fetches and for non-2xx replies to posted requests.
     * For posted requests with a 2xx reply it is the server's isValid value, and it is -1 when an
     * exception escapes. theData is non-null only for 2xx posted requests, and for list reads only
     * when getList was present.
     */
    public interface Callback {
        public void getDataDidFinish(int statusCode, String message, FHCReturnItem theData);
    }

    /**
     * Passing null as theDoctorName keeps the full schedule. The name is stored inside the task
     * rather than here, so a queued fetch keeps its own name even if another fetch is started
     * before it runs.
     */
    public void startToGetData(Context theContext, String theDoctorName, Callback theCallback) {
        context = theContext;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback = theCallback;
                doctorName = theDoctorName;
                getSchedule();
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * Fetches the whole unit's schedule, decompresses the body and parses it into the date map. On
     * success the callback receives the HTTP code, an empty message and null data, and callers
     * then read schedule and schedule_Date.
     */
    private void getSchedule() {
        String startURLString = "http://ehealthpay.schedule.example:8080/showschedule/" + Databall.Share().getUnitName();
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(startURLString);
        taskParams.setTag(101);
        try {
            TaskReturn  taskReturn = NetworkHelper.get(taskParams);
            if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String jsonData = ZipUtils.decompress(taskReturn.getResponseMessage());
                schedule = new Gson().fromJson(jsonData, new TypeToken<HashMap<String , Schedule_Day>>(){}.getType());

                //如果有醫師名稱，則整理清單
                if (doctorName != null) {
                    // Rebuilds the map, keeping only items whose doctor name equals doctorName
                    // exactly. Shifts left with no items and dates left with no shifts are
                    // dropped. For example, filtering for A a day whose shift 1 holds A and B and
                    // whose shift 2 holds only B keeps just shift 1 with A, while a day with only
                    // B disappears.
                    HashMap<String , Schedule_Day> newSchedule = new HashMap<>();
                    for (String key : schedule.keySet()) {
                        Schedule_Day schedule_day = schedule.get(key);
                        Schedule_Day newSchedule_day = new Schedule_Day();
                        for (int shiftNo : schedule_day.getShifts().keySet()) {
                            ArrayList<Schedule_Item> schedule_items = schedule_day.getShifts().get(shiftNo);
                            ArrayList<Schedule_Item> newSchedule_items = new ArrayList<>();
                            for (Schedule_Item schedule_item : schedule_items) {
                                if (schedule_item.getDoctorName().equals(doctorName)) {
                                    newSchedule_items.add(schedule_item);
                                }
                            }
                            if (newSchedule_items.size() > 0) {
                                // A new Schedule_Day starts without a shifts map, so it is created
                                // on the first matching shift. The check below relies on it
                                // staying null for days with no match.
                                if (newSchedule_day.getShifts() == null) {
                                    newSchedule_day.setShifts(new HashMap<>());
                                }
                                newSchedule_day.getShifts().put(shiftNo, newSchedule_items);
                            }
                        }

                        if (newSchedule_day.getShifts() != null && newSchedule_day.getShifts().size() > 0) {
                            newSchedule.put(key, newSchedule_day);
                        }
                    }
                    schedule = newSchedule;
                }

                // Rebuilt after filtering so the dates and their indices match the narrowed map.
                schedule_Date = new ArrayList<>();
                for (String date : schedule.keySet()) {
                    schedule_Date.add(date);
                }
                Collections.sort(schedule_Date);

                callback.getDataDidFinish(taskReturn.getResponseCode(), "", null);
            } else {
                String startMessage = "發生未預期的網路問題，Code = ";
                startMessage += taskReturn.getResponseCode();
                callback.getDataDidFinish(taskReturn.getResponseCode(), startMessage, null);
            }
        } catch (Exception e) {
            // Any failure, including a malformed body or a null doctor name in an item, ends here
            // and is reported as -1 with the exception message.
            Databall.Share().nslog(e.getLocalizedMessage());
            callback.getDataDidFinish(-1, e.getMessage(), null);
        }
    }

    public void startToBooking(Context theContext, JSONObject detailData, Callback theCallback) {
        context = theContext;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback = theCallback;
                booking(detailData);
            }
        };
        singleThreadExecutor.execute(runnable);
    }
    /**
     * Wraps detailData in an envelope of request type, key and data, where key is the current time
     * in whole seconds. It compresses the envelope with gxzip and posts it to the unit's path.
     * Errors while building the envelope are only printed, so the post still goes out with
     * whatever was filled in.
     */
    private void booking(JSONObject detailData) {
        JSONObject jsonObject = new JSONObject();
        try {
            long key = new Date().getTime() / 1000;
            jsonObject.put("type", "appointment_add");
            jsonObject.put("key", key);
            jsonObject.put("data", detailData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String postData = ZipUtils.gxzip(jsonObject.toString());
            String startURLString = "/";
            startURLString += Databall.Share().getUnitName();

            String returnValue = NetworkHelper.postFHC(startURLString, postData);
            // The first line of the reply holds the status and the last line holds the compressed
            // payload, so a one-line reply uses the same line for both. The payload is decoded
            // before the status is checked, so a non-2xx reply whose last line cannot be decoded
            // is reported as -1 rather than with its status.
            String[] replyLines = returnValue.split("\n");
            fhcReturnItem = new FHCReturnItem(ZipUtils.gxunzip(replyLines[replyLines.length - 1]));
            int statusCode = Integer.parseInt(replyLines[0]);

            // For a 2xx reply the callback's status is isValid parsed as an integer and its
            // message is desc. A reply starting with 200 whose payload has isValid 1 reports 1,
            // not 200.
            if (statusCode >= 200 && statusCode < 300) {
                callback.getDataDidFinish(Integer.parseInt(fhcReturnItem.getData().getString("isValid")), fhcReturnItem.getData().getString("desc"), fhcReturnItem);
            } else {
                String startMessage = String.format("網路通訊失敗。 Code = %d", statusCode);
                callback.getDataDidFinish(statusCode, startMessage, null);
            }

        } catch (Exception e) {
            Databall.Share().nslog(e.getLocalizedMessage());
            callback.getDataDidFinish(-1, e.getMessage(), null);
        }
    }

    public void startToFirstBooking(Context theContext, JSONObject detailData, Callback theCallback) {
        context = theContext;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback = theCallback;
                firstBooking(detailData);
            }
        };
        singleThreadExecutor.execute(runnable);
    }
    /**
     * Same exchange and result handling as booking, differing only in the request type.
     */
    private void firstBooking(JSONObject detailData) {
        JSONObject jsonObject = new JSONObject();
        try {
            long key = new Date().getTime() / 1000;
            jsonObject.put("type", "appointment_firstadd");
            jsonObject.put("key", key);
            jsonObject.put("data", detailData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String postData = ZipUtils.gxzip(jsonObject.toString());
            String startURLString = "/";
            startURLString += Databall.Share().getUnitName();

            String returnValue = NetworkHelper.postFHC(startURLString, postData);
            String[] replyLines = returnValue.split("\n");
            fhcReturnItem = new FHCReturnItem(ZipUtils.gxunzip(replyLines[replyLines.length - 1]));
            int statusCode = Integer.parseInt(replyLines[0]);

            if (statusCode >= 200 && statusCode < 300) {
                callback.getDataDidFinish(Integer.parseInt(fhcReturnItem.getData().getString("isValid")), fhcReturnItem.getData().getString("desc"), fhcReturnItem);
            } else {
                String startMessage = String.format("網路通訊失敗。 Code = %d", statusCode);
                callback.getDataDidFinish(statusCode, startMessage, null);
            }

        } catch (Exception e) {
            Databall.Share().nslog(e.getLocalizedMessage());
            callback.getDataDidFinish(-1, e.getMessage(), null);
        }
    }

    public void startToReadBooking(Context theContext, JSONObject detailData, Callback theCallback) {
        context = theContext;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback = theCallback;
                reading(detailData);
            }
        };
        singleThreadExecutor.execute(runnable);
    }
    /**
     * Same exchange as booking with the list request type; a 2xx reply may also carry the
     * appointment list.
     */
    private void reading(JSONObject detailData) {
        JSONObject jsonObject = new JSONObject();
        try {
            long key = new Date().getTime() / 1000;
            jsonObject.put("type", "appointment_getlist");
            jsonObject.put("key", key);
            jsonObject.put("data", detailData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String postData = ZipUtils.gxzip(jsonObject.toString());
            String startURLString = "/";
            startURLString += Databall.Share().getUnitName();

            String returnValue = NetworkHelper.postFHC(startURLString, postData);
            String[] replyLines = returnValue.split("\n");
            fhcReturnItem = new FHCReturnItem(ZipUtils.gxunzip(replyLines[replyLines.length - 1]));
            int statusCode = Integer.parseInt(replyLines[0]);

            if (statusCode >= 200 && statusCode < 300) {
                // Without getList the callback gets null data, and bookingList keeps whatever an
                // earlier read left in it.
                if (fhcReturnItem.getData().has("getList")) {
                    String strData = fhcReturnItem.getData().getString("getList");
                    bookingList = new Gson().fromJson(strData, new TypeToken<ArrayList<Booking_Item>>(){}.getType());

                    // Orders appointments by ascending getDate value, using that value's
                    // compareTo.
                    Collections.sort(bookingList, (o1, o2) -> o1.getDate().compareTo(o2.getDate()));

                    callback.getDataDidFinish(Integer.parseInt(fhcReturnItem.getData().getString("isValid")), fhcReturnItem.getData().getString("desc"), fhcReturnItem);
                } else {
                    callback.getDataDidFinish(Integer.parseInt(fhcReturnItem.getData().getString("isValid")), fhcReturnItem.getData().getString("desc"), null);
                }

            } else {
                String startMessage = String.format("網路通訊失敗。 Code = %d", statusCode);
                callback.getDataDidFinish(statusCode, startMessage, null);
            }

        } catch (Exception e) {
            Databall.Share().nslog(e.getLocalizedMessage());
            callback.getDataDidFinish(-1, e.getMessage(), null);
        }
    }

    public void startToCancelBooking(Context theContext, JSONObject detailData, Callback theCallback) {
        context = theContext;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback = theCallback;
                cancel(detailData);
            }
        };
        singleThreadExecutor.execute(runnable);
    }
    /**
     * Same exchange and result handling as booking, with the cancel request type.
     */
    private void cancel(JSONObject detailData) {
        JSONObject jsonObject = new JSONObject();
        try {
            long key = new Date().getTime() / 1000;
            jsonObject.put("type", "appointment_cancel");
            jsonObject.put("key", key);
            jsonObject.put("data", detailData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String postData = ZipUtils.gxzip(jsonObject.toString());
            String startURLString = "/";
            startURLString += Databall.Share().getUnitName();

            String returnValue = NetworkHelper.postFHC(startURLString, postData);
            String[] replyLines = returnValue.split("\n");
            fhcReturnItem = new FHCReturnItem(ZipUtils.gxunzip(replyLines[replyLines.length - 1]));
            int statusCode = Integer.parseInt(replyLines[0]);

            if (statusCode >= 200 && statusCode < 300) {
                callback.getDataDidFinish(Integer.parseInt(fhcReturnItem.getData().getString("isValid")), fhcReturnItem.getData().getString("desc"), fhcReturnItem);
            } else {
                String startMessage = String.format("網路通訊失敗。 Code = %d", statusCode);
                callback.getDataDidFinish(statusCode, startMessage, null);
            }

        } catch (Exception e) {
            Databall.Share().nslog(e.getLocalizedMessage());
            callback.getDataDidFinish(-1, e.getMessage(), null);
        }
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * index[0] is a shift number used as a map key, not a position, and index[1] is the item's
     * position within that shift's list. A missing date or shift throws NullPointerException.
     */
    public Schedule_Item getScheduleItem(String date, int[] index) {
        return schedule.get(date).getShifts().get(index[0]).get(index[1]);
    }
    /**
     * Resolves dateIndex through the sorted schedule_Date list, so index 0 is the lexically
     * smallest date of the last fetched, possibly filtered, schedule.
     */
    public Schedule_Item getScheduleItem(int dateIndex, int[] index) {
        String date = schedule_Date.get(dateIndex);
        return schedule.get(date).getShifts().get(index[0]).get(index[1]);
    }
}
