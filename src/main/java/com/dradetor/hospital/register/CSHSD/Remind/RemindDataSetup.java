/*
 * A screen for creating or editing one visit reminder in four steps: visit date, department,
 * doctor time slot and register number. On creation it asks the background service through cf for
 * the clinic-hour table and keeps a cover shown until callBackFunction(Bundle) stores it in
 * bookingList. Picking a date filters that table by weekday into someDayBookingList and
 * deptInDate. A department pick copies that department's slots into clinicHourLists, and a slot
 * pick sets nowSelectItem. isReady marks each finished step, and confirming needs all four before
 * the reminder is saved through remindHelper.
 */
package com.dradetor.hospital.register.CSHSD.Remind;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.DeptItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class RemindDataSetup extends CommonFunctionCallBackActivity{

    private CommonFunction cf;
    /**
     * Clinic-hour table from the service, keyed by department ID and then by weekday number as a
     * string (1 for Monday to 7 for Sunday, matching step1[3]). Stays null until the service
     * answers.
     */
    private HashMap<String, HashMap<String, ArrayList<ClinicItem>>> bookingList;
    /**
     * Departments that hold at least one slot on the chosen weekday, with that weekday's slots for
     * each. Keys are the same as in bookingList.
     */
    private HashMap<String, ArrayList<ClinicItem>> someDayBookingList;
    private ArrayList<ClinicItem> clinicHourLists;
    /**
     * Numeric department IDs from someDayBookingList. Its order is the order of the department
     * dialog, so a tapped index maps back to an ID.
     */
    private ArrayList<Integer> deptInDate;
    private RemindHelper remindHelper;
    /**
     * Slot confirmed by the doctor dialog or matched from a stored reminder. Confirming is refused
     * while it is null, even if every step is marked ready.
     */
    private ClinicItem nowSelectItem;
    /**
     * Reminder passed in for editing, or null when a new one is being made. When set, it is
     * removed before the new one is added, so an edit replaces the old reminder instead of
     * duplicating it.
     */
    private BookingItem oldSelectItem;
    private int registerNo;
    /**
     * Chosen date as year, zero-based month, day of month and weekday, where weekday runs 1 for
     * Monday to 7 for Sunday. A year of 0 means no date has been picked yet.
     */
    private final int[] step1={0,0,0,0};
    private final int[] step2={0,0,0};
    private final int[] step3={0,0};
    /**
     * One flag per step: date, department, doctor slot and register number. A value of 1 means the
     * step is filled, and confirming needs the flags to add up to 4.
     */
    private final int[] isReady = {0,0,0,0};
    private final View.OnClickListener functionButton=new View.OnClickListener() {

        public void onClick(View v) {
            // Button tags are parsed as integers, so every bound button needs a numeric tag. A tag
            // of 3 or any other unlisted value just returns to the list.
            switch (Integer.parseInt(v.getTag().toString())){
                case 0:
                    //date
                    getDate((ImageButton)v);
                    break;
                case 1:
                    //dept
                    getDeptType1((ImageButton)v);
                    break;
                case 2:
                    //doctor
                    getDoctorType1((ImageButton)v);
                    break;
                case 4:
                    int itemReadyCount=0;
                    for(int i=0; i<isReady.length; ++i){
                        itemReadyCount+=isReady[i];
                    }
                    // Example: after date, department and slot are picked, the flags are 1,1,1,0
                    // and sum to 3, so the error dialog appears until a register number is
                    // entered.
                    if(itemReadyCount==4 && nowSelectItem!=null){
                        if(oldSelectItem!=null)
                            remindHelper.remindListRemove(oldSelectItem);
                        // The reminder text is built from the chosen slot plus the step1 date
                        // array and the register number.
                        BookingItem bookingItem = new BookingItem(nowSelectItem.toRemindString(step1,registerNo), true);
                        remindHelper.remindListAdd(bookingItem);

                        backToMenu();
                    }else{
                        showInputNullAlertDialog();
                    }
                    break;
                // After removing the old reminder this case falls through to default, so it also
                // returns to the list. With no old reminder it only returns.
                case 5:
                    if(oldSelectItem!=null)
                        remindHelper.remindListRemove(oldSelectItem);
                default:
                    backToMenu();
                    break;
            }
        }
    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remindsetup);

        // The service link is created before anything is sent through it. Its goToNextPage flag
        // controls whether onStop stops the service.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterRemindSetupActivityID, CommandPool.HospitalID);
        someDayBookingList = new HashMap<String, ArrayList<ClinicItem>>();
        // Reminders are stored through a helper built from the device token held by
        // share.fcmHelper and a fixed store name.
        remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), this, "RemindPlst");

        // The cover stays up until a service callback calls hideCover.
        showCover("加入新的提醒","等待最新門診時刻表");
        clinicHourLists = new ArrayList<ClinicItem>();
        deptInDate=new ArrayList<Integer>();

        // Asynchronous request. The table arrives later in callBackFunction(Bundle) with the same
        // flag.
        cf.sendMessageToService(CommandPool.getClinicHourListData);

        int[] buttonID = {R.id.step1, R.id.step2, R.id.step3, R.id.ret};
        int[] smallButtonID= {R.id.sure, R.id.cancel};

        //綁定事件
        for (int i = 0; i < buttonID.length; i++)
            ((ImageButton) findViewById(buttonID[i])).setOnClickListener(functionButton);
        // The small confirm and cancel buttons share the same listener, so they are told apart
        // only by their tags.
        for (int i = 0; i < smallButtonID.length; i++)
            ((ImageButton) findViewById(smallButtonID[i])).setOnClickListener(functionButton);

        oldSelectItem = getIntent().getParcelableExtra("remindSetupDataString");
        if (oldSelectItem != null) {
            step1[0] = oldSelectItem.getYear();
            // The stored month is one-based, while step1 and Calendar use zero-based months. For
            // example, a stored 3 (March) becomes 2.
            step1[1] = oldSelectItem.getMonth() - 1;
            step1[2] = oldSelectItem.getDay();
            step1[3] = oldSelectItem.getWeekday();
            // Every step is pre-filled here, but nowSelectItem is only matched once the
            // clinic-hour table arrives.
            resetItem();
        }
    }

    /**
     * Shows the stored reminder in all three step buttons and the register number field, then
     * marks all four steps ready.
     */
    private void resetItem(){
        ImageButton buttonStep1 = (ImageButton)findViewById(R.id.step1);
        ImageButton buttonStep2 = (ImageButton)findViewById(R.id.step2);
        ImageButton buttonStep3 = (ImageButton)findViewById(R.id.step3);
        TextView step1= (TextView)findViewById(R.id.step1Text);

        buttonStep1.setBackgroundResource(R.drawable.booking0302);
        step1.setTextColor(Color.WHITE);
        // Builds the date label from the stored values, using the one-based stored month directly.
        step1.setText(oldSelectItem.getYear() + "年" + oldSelectItem.getMonth() + "月" + oldSelectItem.getDay() + "日" + CommandPool.weekday[oldSelectItem.getWeekday() + 1]);

        buttonStep2.setBackgroundResource(R.drawable.booking0402);
        TextView step2 = (TextView)findViewById(R.id.step2Text);
        step2.setTextColor(Color.WHITE);
        step2.setText(oldSelectItem.getDeptName());


        TextView step3 = (TextView)findViewById(R.id.step3Text);
        // BookingItem keeps the start time as a string, so it is parsed to an int before being
        // formatted.
        step3.setText(String.format("%s %s 醫師",oldSelectItem.createStringByInt(Integer.parseInt(oldSelectItem.getStartTime())), oldSelectItem.getDocName()));
        step3.setTextSize(18);
        step3.setTextColor(Color.WHITE);
        buttonStep3.setBackgroundResource(R.drawable.booking0502);

        ((TextView)findViewById(R.id.registerNo)).setText(String.valueOf(oldSelectItem.getRegisterNo()));
        registerNo = oldSelectItem.getRegisterNo();

        // All four flags are set to 1, so confirming depends only on nowSelectItem being matched.
        Arrays.fill(isReady,1);
    }

    private void showInputNullAlertDialog(){
        AlertDialog.Builder newDialog = new AlertDialog.Builder(this);
        newDialog.setTitle("輸入錯誤");
        newDialog.setMessage("各選項都不可空白，不便之處還請見諒，謝謝");
        newDialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        newDialog.show();
    }
    /**
     * Opens the reminder list and closes this screen. Setting goToNextPage first keeps onStop from
     * stopping the service during this switch.
     */
    private void backToMenu() {
        cf.setGoToNextPage(true);
        Intent intent = new Intent();
        intent.setClass(RemindDataSetup.this, RemindDataList.class);
        startActivity(intent);
        RemindDataSetup.this.finish();
    }

    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    protected void onStop() {
        super.onStop();
        // The service is stopped only when the screen is left by some route other than backToMenu.
        if (!cf.isGoToNextPage()){
            cf.sendMessageToService(CommandPool.stopService);
        }
        cf.stopLog();
    }


    protected void onResume() {
        super.onResume();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }


    /**
     * Runs on every pause, even when the screen is moving on to the next page.
     */
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }


    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            // Changing the key code makes the superclass treat the press as an ordinary key, so it
            // does not also run its own back handling after the jump to MainMenu.
            keyCode=KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Goes to the main menu rather than the reminder list. It is used by the back and home keys
     * and by the service restart callback.
     */
    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(RemindDataSetup.this, MainMenu.class);
        startActivity(intent);
        RemindDataSetup.this.finish();
    }

    /**
     * Opens a date picker set to the last chosen date, or to today when none has been chosen. It
     * then checks the pick, records it in step1 and narrows the clinic table to that weekday.
     */
    protected void getDate(final ImageButton button) {
        Calendar c = Calendar.getInstance(Locale.TAIWAN);
        Calendar today = Calendar.getInstance(Locale.TAIWAN);
        Date d = new Date();
        today.setTime(d);
        //如果選過日期，就把日期帶回上次值，反之帶今日日期
        if (step1[0] > 0) {
            // step1 holds a zero-based month, so 1 is added to fit the yyyy-MM-dd pattern. If
            // parsing fails, c keeps the current time.
            String date = step1[0] + "-" + (step1[1] + 1) + "-" + step1[2];
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            try {
                d = sdf.parse(date);
                if (d != null) c.setTime(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else
            c.setTime(d);
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // selectTime keeps the time of day at which the pick was made. That is later than
                // today's stored time, so picking today's date passes the past-date check.
                Calendar selectTime = Calendar.getInstance();
                selectTime.set(year, monthOfYear, dayOfMonth);
                if (today.after(selectTime)) {
                    ShowAlertDialog(0);//顯示選擇時間已過
                    return;
                }
                long diff = selectTime.getTimeInMillis() - today.getTimeInMillis();
                // Whole days: milliseconds / 1000 / 86400. A pick 61 days ahead
                // is rejected and one 60 days ahead is accepted.
                long days = diff / 1000 / 86400;
                if (days > 60) {
                    ShowAlertDialog(4);
                    return;
                }

                button.setBackgroundResource(R.drawable.booking0302);
                TextView step1Text = (TextView) findViewById(R.id.step1Text);
                step1Text.setTextColor(Color.WHITE);
                // The label shows monthOfYear plus 1. The weekday name is read with Calendar's
                // DAY_OF_WEEK, which runs 1 for Sunday to 7 for Saturday.
                step1Text.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日" + CommandPool.weekday[selectTime.get(Calendar.DAY_OF_WEEK)]);

                step1[0] = year;
                step1[1] = monthOfYear;
                step1[2] = dayOfMonth;
                // Shifts to 1 for Monday through 7 for Sunday. Example: Sunday is 1, minus 1 gives
                // 0, which becomes 7.
                step1[3] = selectTime.get(Calendar.DAY_OF_WEEK) - 1;
                if (step1[3] == 0) step1[3] = 7;
                isReady[0] = 1;
                // Without a table, the date is still kept as ready. The table is requested again,
                // and the user must pick the date once more to filter it.
                if (bookingList == null || bookingList.isEmpty()) {
                    cf.sendMessageToService(CommandPool.getClinicHourListData);
                    ShowAlertDialog(2);
                } else {
                    getDayClinicHour(year, monthOfYear + 1, dayOfMonth);
                }
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, mYear, mMonth, mDay);
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "確定", dialog);

        dialog.show();
    }

    /**
     * Rebuilds the per-day department lists from bookingList using only step1[3], not the year,
     * month and day arguments. It then clears the department and slot steps so an earlier choice
     * from another weekday cannot stay selected.
     */
    private void getDayClinicHour(int year, int month, int day) {
        someDayBookingList.clear();
        deptInDate.clear();
        for (String key : bookingList.keySet()) {
            // Each key of bookingList must be a numeric string, because it is parsed as an integer
            // below.
            ArrayList<ClinicItem> bookingDay = bookingList.get(key).get(String.valueOf(step1[3]));
            if (bookingDay != null && bookingDay.size() > 0) {
                someDayBookingList.put(key, bookingDay);
                deptInDate.add(Integer.parseInt(key));
            }
        }
        if (someDayBookingList.size() > 0) {
            // Sorting puts the department dialog in ascending department ID order.
            Collections.sort(deptInDate);
            ImageButton step2Button = (ImageButton) findViewById(R.id.step2);
            step2Button.setBackgroundResource(R.drawable.abooking0400);
            TextView step2 = (TextView) findViewById(R.id.step2Text);
            step2.setTextColor(Color.WHITE);
            step2.setText("");
            ImageButton step3Button = (ImageButton) findViewById(R.id.step3);
            step3Button.setBackgroundResource(R.drawable.abooking0500);
            TextView step3 = (TextView) findViewById(R.id.step3Text);
            step3.setTextColor(Color.WHITE);
            step3.setText("");
            isReady[1] = 0;
            isReady[2] = 0;
        } else {
            // No department has a slot on that weekday, so the date is also marked not ready and
            // must be picked again.
            isReady[0] = 0;
            isReady[1] = 0;
            isReady[2] = 0;
            ShowAlertDialog(3);
        }
    }

    /**
     * Shows a one-button dialog for the given message ID. An ID with no case shows a dialog with
     * only the confirm button.
     */
    private void ShowAlertDialog(int alertID) {
        AlertDialog.Builder newDialog = new AlertDialog.Builder(this);
        switch (alertID) {
            case 0:
                newDialog.setTitle("日期錯誤");
                newDialog.setMessage("選擇時間已過，請重新選擇");
                break;
            case 1:
                newDialog.setTitle("順序錯誤");
                newDialog.setMessage("請先選擇看診日期");
                break;
            case 2:
                newDialog.setTitle("請稍候");
                newDialog.setMessage("目前尚未取得門診表，請稍候再試");
                break;
            case 3:
                newDialog.setTitle("門診時間錯誤");
                newDialog.setMessage("該時段無醫生門診資訊，請重新填寫");
                break;
            case 4:
                newDialog.setTitle("日期錯誤");
                newDialog.setMessage("選擇提示時間過久，請重新選擇");
                break;
            case 5:
                newDialog.setTitle("傳輸錯誤");
                newDialog.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
                break;
            case 7:
                newDialog.setTitle("日期錯誤");
                newDialog.setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
                break;
            case 8:
                newDialog.setTitle("掛號失敗");
                newDialog.setMessage("可能原因有\n1.開放預約號已滿,請掛現場號.\n2.當診可預約時間已超過,請掛現場號.\n3.該醫師請假或調整看診時段,請於門診時間電洽02-55501234~9服務檯查詢");
                break;
            case 9:
                newDialog.setTitle("輸入錯誤");
                newDialog.setMessage("請詳細檢查是否有欄位尚未輸入");
                break;
            case 10:
                newDialog.setTitle("日期錯誤");
                newDialog.setMessage("不接受當日門診掛號，請重新選擇");
                break;
            case 11:
                newDialog.setTitle("掛號失敗");
                newDialog.setMessage("發生不明錯誤，請稍候再試");
                break;
            case 12:
                newDialog.setTitle("順序錯誤");
                newDialog.setMessage("請先選擇看診日期、科別");
                break;
        }
        newDialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        newDialog.show();
    }


    /**
     * Lists the departments for the chosen weekday. Before a date is picked, deptInDate is empty
     * and the dialog has no items.
     */
    protected void getDeptType1(ImageButton button) {
        final String[] mString = new String[deptInDate.size()];
        for (int i = 0; i < deptInDate.size(); i++) {
            // Names follow deptInDate order, so the tapped index maps straight back to a
            // department ID. A department the memo lacks (radiology) takes its clinics' name.
            DeptItem memoDept = share.getMemo.getDeptItemByDeptID().get(String.valueOf(deptInDate.get(i)));
            mString[i] = memoDept != null ? memoDept.getDeptName() : someDayBookingList.get(String.valueOf(deptInDate.get(i))).get(0).getDeptName();
        }
        AlertDialog.Builder newDialog = new AlertDialog.Builder(this);
        newDialog.setTitle("請選擇提醒科別");
        newDialog.setItems(mString, new DialogInterface.OnClickListener() {// 加上下拉表單
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TextView departmentText = (TextView) findViewById(R.id.step2Text);
                departmentText.setText(mString[which]);
                departmentText.setTextSize(18);
                ImageButton departmentButton = (ImageButton) findViewById(R.id.step2);
                departmentButton.setBackgroundResource(R.drawable.booking0402);
                clinicHourLists.clear();
                // Copies the chosen department's slots so that sorting clinicHourLists does not
                // reorder someDayBookingList.
                for (ClinicItem item : someDayBookingList.get(String.valueOf(deptInDate.get(which)))) {
                    clinicHourLists.add(item);
                }
                // Sorts ascending by start time, so the doctor dialog lists earlier slots first.
                Collections.sort(clinicHourLists, new Comparator<ClinicItem>() {
                    @Override
                    public int compare(ClinicItem now, ClinicItem go) {
                        return now.getStartTime() - go.getStartTime();
                    }
                });

                ImageButton step3 = (ImageButton) findViewById(R.id.step3);
                step3.setBackgroundResource(R.drawable.abooking0500);
                TextView doctorText = (TextView) findViewById(R.id.step3Text);
                doctorText.setTextColor(Color.WHITE);
                doctorText.setText("");
                isReady[1] = 1;
                // A new department invalidates any slot chosen before, so the doctor step must be
                // done again.
                isReady[2] = 0;
            }
        });
        AlertDialog mAlertDialog = newDialog.create();
        mAlertDialog.show();
    }

    /**
     * Lists the slots in clinicHourLists, which is filled only after a department pick or after a
     * stored reminder is restored. The dialog index maps straight back into that list.
     */
    protected void getDoctorType1(ImageButton button) {
        String[] mString = new String[clinicHourLists.size()];
        for (int i = 0; i < clinicHourLists.size(); i++) {
            ClinicItem temp = clinicHourLists.get(i);
            mString[i] = String.format("%s %s 醫師",temp.createStringByInt(temp.getStartTime()), temp.getDocName());
        }
        AlertDialog.Builder newDialog = new AlertDialog.Builder(this);
        newDialog.setTitle("請選擇提醒時段與醫生");
        newDialog.setItems(mString, new DialogInterface.OnClickListener() {// 加上下拉表單
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cf.nslog(String.valueOf(which));
                // Takes the slot from the same list and order that built the labels, so the index
                // matches.
                nowSelectItem = clinicHourLists.get(which);
                cf.nslog(nowSelectItem.toString());
                TextView doctorText = (TextView) findViewById(R.id.step3Text);
                doctorText.setText(String.format("%s %s 醫師",nowSelectItem.createStringByInt(nowSelectItem.getStartTime()), nowSelectItem.getDocName()));
                doctorText.setTextSize(18);

                ImageButton doctorButton = (ImageButton) findViewById(R.id.step3);
                doctorButton.setBackgroundResource(R.drawable.booking0502);
                isReady[2] = 1;

            }
        });
        AlertDialog mAlertDialog = newDialog.create();
        mAlertDialog.show();

    }


    /**
     * Asks for the register number in a dialog built from the context inherited from the
     * superclass. Cancelling leaves the previous number and its ready flag unchanged.
     */
    public void inputDataDialog(View v) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setView(view);
        TextView title = (TextView) view.findViewById(R.id.textView1);
        final EditText userInput = (EditText) view.findViewById(R.id.editTextDialogUserInput);
        userInput.setRawInputType(Configuration.KEYBOARD_12KEY);
        title.setText("請輸入就診號");

        mBuilder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((TextView) findViewById(R.id.registerNo)).setText(userInput.getText());
                // Empty input, or input that is not a number (the phone keypad also offers * and
                // #), is stored as register number 0. It still counts as filled.
                if (!userInput.getText().toString().matches("[0-9]{1,9}"))
                    registerNo = 0;
                else
                    registerNo = Integer.parseInt(userInput.getText().toString());
                isReady[3] = 1;
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.show();
    }


    /**
     * A restart message from the service sends the user to the main menu, and whatever was entered
     * here is discarded.
     */
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        if (cf != null) cf.nslog("Get restart message");
        returnSelectPage();
    }


    /**
     * Any error callback removes the cover. The listed clinic-list and booking errors show the
     * date error dialog, and other codes show nothing.
     */
    @Override
    public void callBackFunction(int errorno) {
        super.callBackFunction(errorno);
        hideCover();
        switch (errorno) {
            case CommandPool.isGetRegisterClinicList_False:
            case CommandPool.isGetRegisterClinicList_Unknown:
            case CommandPool.isGetStartOnlineBookingStep1_Error:
                ShowAlertDialog(7);
                break;
            case CommandPool.isGetStartOnlineBookingStep1_Error_WrongDate:
                ShowAlertDialog(7);
                break;
        }
    }

    /**
     * Receives the clinic-hour table. When editing, it rebuilds the per-day lists for the stored
     * weekday and finds the stored slot in them.
     */
    @Override
    public void callBackFunction(Bundle data) {
        super.callBackFunction(data);
        int flag = data.getInt("Intent.Flag");
        String deptID = "";
        switch (flag) {
            case CommandPool.getClinicHourListData:
                bookingList = (HashMap<String, HashMap<String, ArrayList<ClinicItem>>>) data.getSerializable("new Clinic Hour list");
                // Only runs when editing. For a new reminder, the filtering waits until a date is
                // picked.
                if(oldSelectItem!=null){
                    someDayBookingList.clear();
                    deptInDate.clear();
                    for (String key : bookingList.keySet()) {
                        ArrayList<ClinicItem> bookingDay = bookingList.get(key).get(String.valueOf(step1[3]));
                        if (bookingDay != null && bookingDay.size() > 0) {
                            someDayBookingList.put(key, bookingDay);
                            deptInDate.add(Integer.parseInt(key));
                        }
                    }
                    if(clinicHourLists==null) clinicHourLists=new ArrayList<ClinicItem>();
                    clinicHourLists.clear();
                    // The stored reminder keeps only the department name, so the ID is found by
                    // matching names. If nothing matches, deptID stays "".
                    for (DeptItem item : share.getMemo.getDeptItemList()) {
                        if (item.getDeptName().equals(oldSelectItem.getDeptName())) {
                            deptID = item.getDeptID();
                            break;
                        }
                    }
                    // If the department name had no match, deptID is "" and the default empty list
                    // is used. clinicHourLists then stays empty and nowSelectItem stays null.
                    for (ClinicItem clinicItem : someDayBookingList.getOrDefault(deptID, new ArrayList<ClinicItem>())) {
                        clinicHourLists.add(clinicItem);
                        // A slot matches when both the start time and the doctor name equal the
                        // stored ones. If several match, the last one in the list is kept.
                        if(clinicItem.getStartTime()==Integer.parseInt(oldSelectItem.getStartTime())
                                && clinicItem.getDocName().equals(oldSelectItem.getDocName())){
                            nowSelectItem=clinicItem;
                            registerNo=oldSelectItem.getRegisterNo();
                        }
                    }
                    // Sorted by start time so the doctor dialog order is the same as after a
                    // normal department pick.
                    Collections.sort(clinicHourLists, new Comparator<ClinicItem>() {
                        @Override
                        public int compare(ClinicItem now, ClinicItem go) {
                            return now.getStartTime() - go.getStartTime();
                        }
                    });
                }
                // Hides the cover shown since onCreate, now that the table is in.
                hideCover();
                break;
            default:
                break;
        }
    }
}
