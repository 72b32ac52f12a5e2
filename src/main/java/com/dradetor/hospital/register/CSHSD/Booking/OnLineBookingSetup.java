/*
 * Drives a three-step appointment booking screen on Android that talks to a background service
 * through CommonFunction. On start it asks the service for the clinic schedule. The reply arrives
 * in callBackFunction(Bundle), which parses the stored schedule text into maps of sessions and
 * doctors keyed by department ID. In mode 0 the user picks a date, then a department with sessions
 * that day, then a session and doctor; in mode 1 the user picks a department, then a doctor, then
 * one of that doctor's sessions. Each step sets one flag in isReady and clears the later ones, and
 * submit sends the chosen BookingItem to the service only when all three are set.
 */
package com.dradetor.hospital.register.CSHSD.Booking;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.hospital.register.CSHSD.Remind.RemindHelper;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.DeptItem;
import com.dradetor.mobile.register.common.libary.data.DoctorItem;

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

/**
 * share, showCover and hideCover are used here without being declared, so they come from
 * CommonFunctionCallBackActivity. Service replies reach this screen through that base class's
 * callBackFunction overloads.
 */
public class OnLineBookingSetup extends CommonFunctionCallBackActivity
{

    /**
     * Bound to this activity with its activity and hospital IDs. It carries service messages and
     * logging, and holds the go-to-next-page flag that onStop reads.
     */
    private CommonFunction cf;
    /**
     * Date chosen in mode 0: year, month as a 0-based Calendar month, day, and a weekday index
     * with Sunday as 0. A step1[0] of 0 means no date has been chosen yet, and getDate then opens
     * at tomorrow.
     */
    private final int[] step1 = {0, 0, 0, 0};
    /**
     * step2 and step3 are only zeroed by changeFunctionArea in this class.
     */
    private final int[] step2 = {0, 0, 0};
    private final int[] step3 = {0, 0};
    /**
     * One flag per step, set to 1 when that step holds a valid choice. Steps 2 and 3 check the
     * flag before them, and submit needs all three, so any code that changes an earlier choice
     * must zero the later flags.
     */
    private final int[] isReady = {0, 0, 0};
    /**
     * 0 selects the date-first flow and 1 the department-and-doctor flow. It decides which handler
     * each step button calls and which artwork changeFunctionArea shows.
     */
    private int nowType;
    /**
     * Department picked at step 1 in mode 1. Its ID is the key getDoctorType2 uses in both
     * doctorList and bookingList.
     */
    private DeptItem nowSelectDeptItem;
    private DoctorItem nowSelectDoctorItem;
    /**
     * The session that submit sends and gotoDataInputPage passes on. It is set by the session
     * pickers and cleared by changeFunctionArea.
     */
    private BookingItem nowSelectItem;
    //type1 
    private ArrayList<String> singleDeptDate;
    /**
     * Maps department ID to its parsed sessions. It is null until the schedule reply arrives and
     * is then replaced as a whole by settingBookingListAndDoctorList.
     */
    private HashMap<String, ArrayList<BookingItem>> bookingList;
    /**
     * Maps department ID to its doctors, sorted by doctor ID. It is built with the same keys as
     * bookingList, so a key found here is also found there.
     */
    private HashMap<String, ArrayList<DoctorItem>> doctorList;
    /**
     * Department IDs with at least one session on the date picked in mode 0, in ascending order;
     * getDayClinicHour fills it.
     */
    private ArrayList<Integer> deptInDate;
    /**
     * Sessions offered at step 3. In mode 0 these are the chosen department's sessions on the
     * chosen date; in mode 1 they are the chosen doctor's sessions. Both are sorted by start time.
     */
    private ArrayList<BookingItem> clinicHourLists;
    /**
     * Labels of the most recent list dialog. Each click handler uses the clicked position to index
     * the list the labels were built from.
     */
    private String[] items;
    //type2
    private ArrayList<DoctorItem> doctorArray;
    private ArrayList<String> backResult;
    private RemindHelper remindHelper;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Android rejects a window feature requested after content is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingsetup);
        cf = new CommonFunction(this.getClass().getSimpleName(), OnLineBookingSetup.this, false, CommandPool.HospitalRegisterBookingClinicRegisterActivityID, CommandPool.HospitalID);
        nowType = 0;
        singleDeptDate = new ArrayList<>();
        deptInDate = new ArrayList<>();
        clinicHourLists = new ArrayList<>();

        // 加入提醒功能 assign RemindHelper
        remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), this, "RemindPlst");

        // Every button shares one listener, which switches on the view's tag rather than its ID.
        // The layout tags must therefore match the cases in functionButton.
        int[] imagesID =
        {
            R.id.step1, R.id.step2, R.id.step3, R.id.ret
        };

        int[] imageButtonID =
        {
            R.id.sure, R.id.cancel, R.id.about01, R.id.about02
        };

        for (int i = 0; i < imagesID.length; i++)
        {
            ImageButton btn = (ImageButton) findViewById(imagesID[i]);
            btn.setOnClickListener(functionButton);
        }

        for (int i = 0; i < imageButtonID.length; i++)
        {
            ImageButton btn = (ImageButton) findViewById(imageButtonID[i]);
            btn.setOnClickListener(functionButton);

            // Index 2 is about01, so the date-first tab starts highlighted to match nowType 0.
            if (i == 2)
            {
                btn.setSelected(true);
            }
        }

        // The cover stays up until a service reply reaches one of the callBackFunction overloads,
        // and both of them hide it.
        showCover("線上掛號", "等待最新可掛號時刻表");
        // The reply to this request carries the flag getRegisterClinicList, and that reply is what
        // fills bookingList and doctorList.
        cf.sendMessageToService(CommandPool.getRegisterClinicList);
    }

    private final View.OnClickListener functionButton = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A view with no tag fails at toString, and a tag that is not a whole number throws
            // NumberFormatException. Tag 3 and any other value without a case fall to default and
            // leave for the main menu.
            switch (Integer.parseInt(v.getTag().toString()))
            {
                // Step 1 has no precondition: it opens the date picker in mode 0 and the
                // department list in mode 1.
                case 0:
                    if (nowType == 0)
                    {
                        getDate((ImageButton) v);
                    }
                    else
                    {
                        getDeptType2((ImageButton) v);
                    }
                    break;
                case 1:
                    // Step 2 stays shut until step 1's flag is set, and the alert asks for a date
                    // first.
                    if (isReady[0] == 1)
                    {
                        if (nowType == 0)
                        {
                            getDeptType1((ImageButton) v);
                        }
                        else
                        {
                            getDoctorType2((ImageButton) v);
                        }
                    }
                    else
                    {
                        ShowAlertDialog(1);
                    }
                    break;
                case 2:
                    // Step 3 needs step 2's flag, and its alert asks for both earlier choices.
                    if (isReady[1] == 1)
                    {
                        if (nowType == 0)
                        {
                            getDoctorType1((ImageButton) v);
                        }
                        else
                        {
                            getTimeType2((ImageButton) v);
                        }
                    }
                    else
                    {
                        ShowAlertDialog(12);
                    }
                    cf.nslog("GGG");
                    break;
                case 4:
                    // Each flag only ever holds 0 or 1, so a total of 3 means every step is
                    // filled.
                    int readyCount = 0;
                    for (int i = 0; i < isReady.length; i++)
                    {
                        readyCount += isReady[i];
                    }
                    if (readyCount == 3)
                    {
                        showCover("線上掛號", "讀取目前最新就診號中，請稍候");

                        // The service starts its first booking stage with the chosen session. Its
                        // reply comes back as isGetStartOnlineBookingStep1_Finish or
                        // isGetStartOnlineBookingStep1_Error in callBackFunction(Bundle).
                        Bundle b = new Bundle();
                        b.putInt("Intent.Flag", CommandPool.AsyncTask_OnlineBooking_Step1);
                        b.putParcelable("Online booking Para Value", nowSelectItem);
                        cf.sendMessageToService(b);
                    }
                    else
                    {
                        showInputNullAlertDialog();
                    }
                    break;
                // Tag 5 restarts the current mode, while tags 6 and 7 set the mode first. Every
                // one of these paths clears all earlier choices.
                case 5:
                    changeFunctionArea();
                    break;
                case 6:
                    nowType = 0;
                    changeFunctionArea();
                    break;
                case 7:
                    nowType = 1;
                    changeFunctionArea();
                    break;
                default:
                    backToMenu();
            }
        }
    };

    /**
     * Resets the screen for the current nowType: it swaps the tab highlight and step artwork,
     * drops the chosen session, and blanks the step texts and all flags. clinicHourLists and the
     * chosen department are left as they are, but they cannot be reached again until the flags are
     * set anew.
     */
    private void changeFunctionArea()
    {
        ImageButton about01 = (ImageButton) findViewById(R.id.about01);
        ImageButton about02 = (ImageButton) findViewById(R.id.about02);
        ImageButton step01 = (ImageButton) findViewById(R.id.step1);
        ImageButton step02 = (ImageButton) findViewById(R.id.step2);
        ImageButton step03 = (ImageButton) findViewById(R.id.step3);
        TextView step01Text = (TextView) findViewById(R.id.step1Text);
        TextView step02Text = (TextView) findViewById(R.id.step2Text);
        TextView step03Text = (TextView) findViewById(R.id.step3Text);
        if (nowType == 0)
        {
            about01.setSelected(true);
            about02.setSelected(false);
            step01.setBackgroundResource(R.drawable.abooking0300);
            step02.setBackgroundResource(R.drawable.abooking0400);
            step03.setBackgroundResource(R.drawable.abooking0500);
        }
        else
        {
            about01.setSelected(false);
            about02.setSelected(true);
            step01.setBackgroundResource(R.drawable.bbooking0300);
            step02.setBackgroundResource(R.drawable.bbooking0400);
            // Step 3 uses the same background in both modes.
            step03.setBackgroundResource(R.drawable.abooking0500);
        }
        nowSelectItem = null;
        step01Text.setText("");
        step02Text.setText("");
        step03Text.setText("");
        // Zeroing step1[0] makes the next date picker open at tomorrow again.
        Arrays.fill(step1, 0);
        Arrays.fill(step2, 0);
        Arrays.fill(step3, 0);
        Arrays.fill(isReady, 0);
    }

    private void showInputNullAlertDialog()
    {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle("輸入錯誤");
        d.setMessage("各選項都不可空白，不便之處還請見諒，謝謝");
        d.setNeutralButton("確定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        d.show();
    }

    /**
     * Leaves for the main menu. setGoToNextPage(true) tells onStop not to send stopService for
     * this exit.
     */
    private void backToMenu()
    {
        Intent intent = new Intent();
        intent.setClass(this,
                MainMenu.class);
        this.startActivity(intent);
        cf.setGoToNextPage(true);
        this.finish();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (!cf.isGoToNextPage())
        { //如果不是跳到下一頁
            cf.sendMessageToService(CommandPool.stopService);
        }
        cf.stopLog();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onPause sends stopService on every pause, so each resume calls checkService before the
        // screen is used again.
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    /*
     * If want to leave the page, onPause will start. Before OnStop
     */
    @Override
    protected void onPause()
    {
        // Sent before super.onPause on every pause, whatever the go-to-next-page flag says, unlike
        // the check in onStop.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Both Back and Home send the user to the main menu through returnSelectPage.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME))
        {
            // Replacing the key code keeps super.onKeyDown from running its own Back handling on
            // top of returnSelectPage. The value returned is whatever super gives for KEYCODE_0.
            keyCode = KeyEvent.KEYCODE_0;
            returnSelectPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unlike backToMenu, this does not set the go-to-next-page flag, so onStop will still send
     * stopService.
     */
    private void returnSelectPage()
    {
        Intent intent = new Intent();
        intent.setClass(this,
                MainMenu.class);
        this.startActivity(intent);
        finish();
    }

    /**
     * Shows the mode 0 date picker, opened at the last chosen date or else at tomorrow. It accepts
     * only a date from tomorrow up to 60 days ahead. A valid date fills step1, shows the date with
     * its weekday, and then either filters departments for it or, if no schedule has arrived yet,
     * asks the service for one.
     */
    protected void getDate(final ImageButton button)
    {
        int y, m, d;
        Calendar now = Calendar.getInstance(Locale.TAIWAN);
        // todays is fixed when the picker opens and is the baseline for both the past-date and
        // range checks.
        final Calendar todays = Calendar.getInstance(Locale.TAIWAN);
        final Date mytime = new Date();
        todays.setTime(mytime);
        if (step1[0] > 0)
        {
            y = step1[0];
            m = step1[1]; //因為Alert選項下備會已經將month+1，所以他可能因為連Alert都沒選，它就自個+1，所以在這邊java的基準也要把它加回來，(+1-1)=0。
            d = step1[2];
            // step1[1] is 0-based, so m+1 gives the calendar month the pattern expects; month
            // index 2 becomes "-3-".
            String date = y + "-" + (m + 1) + "-" + d;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
            // The saved date is parsed as midnight in the Taipei zone, and only its fields are
            // then handed to the picker.
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            Date myDate;
            try
            {
                myDate = sdf.parse(date);

                // If parsing fails, now keeps the current time rather than tomorrow, because the
                // else branch below is not taken.
                if (myDate != null)
                {
                    now.setTime(myDate);
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // With no earlier choice, the picker starts one day ahead, which is the first date the
            // checks below accept.
            now.setTime(mytime);
            now.add(Calendar.DATE, 1);

        }

        y = now.get(Calendar.YEAR);
        m = now.get(Calendar.MONTH); //*這邊MOTH會自動-1*
        d = now.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog d1 = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(final DatePicker view, final int year, final int month, final int day)
                    {
                        // Only the date is changed, so selectsDateNow keeps the current time of
                        // day. For today's date it is therefore at or after todays and passes the
                        // past check.
                        Calendar selectsDateNow = Calendar.getInstance();
                        selectsDateNow.set(year, month, day);

                        if (todays.after(selectsDateNow))
                        {
                            ShowAlertDialog(0);
                        }
                        else
                        {
                            // Whole days by integer division. Picking tomorrow gives 86400 seconds
                            // plus the seconds since the picker opened, so len is 1; picking today
                            // gives less than a day, so len is 0 and alert 10 rejects it.
                            long len = (selectsDateNow.getTimeInMillis() - todays.getTimeInMillis()) / 1000 / 86400;
                            // A date 60 days ahead is still accepted; 61 days ahead is rejected.
                            if (len > 60)
                            {
                                ShowAlertDialog(4);
                            }
                            else if (len == 0)
                            {
                                ShowAlertDialog(10);
                            }
                            else
                            {
                                button.setBackgroundResource(R.drawable.booking0302);
                                TextView tview = (TextView) findViewById(R.id.step1Text);
                                tview.setTextColor(Color.WHITE);
                                // weekday is indexed by DAY_OF_WEEK, which runs from 1 (Sunday) to
                                // 7, so the array needs entries up to index 7.
                                tview.setText(year + "年" + (month + 1) + "月" + day + "日" + CommandPool.weekday[selectsDateNow.get(Calendar.DAY_OF_WEEK)]);
                                step1[0] = year;
                                step1[1] = month;
                                step1[2] = day;
                                // Sunday maps to 0 and Saturday to 6.
                                step1[3] = selectsDateNow.get(Calendar.DAY_OF_WEEK) - 1;
                                if (step1[3] < 0)
                                {
                                    step1[3] = 7;
                                }
                                isReady[0] = 1;
                                // With no parsed schedule there is nothing to filter, so the
                                // service is asked for clinic hours and the user is told to wait.
                                if (bookingList == null || bookingList.isEmpty())
                                {
                                    cf.sendMessageToService(CommandPool.getClinicHourListData);
                                    ShowAlertDialog(2);
                                }
                                else
                                {
                                    // getDayClinicHour expects a 1-based month, hence month + 1.
                                    getDayClinicHour(year, month + 1, day);
                                }
                            }
                        }

                    }
                }, y, m, d);
        // Replaces the positive button's label. Passing the dialog itself as the listener keeps
        // DatePickerDialog's own handling, which calls onDateSet.
        d1.setButton(DialogInterface.BUTTON_POSITIVE, "確定", d1);
        d1.show();
    }

    /**
     * Collects into deptInDate every department that has a session on the given date, then resets
     * steps 2 and 3. A date with no sessions clears all three flags and shows alert 3.
     */
    private void getDayClinicHour(int year, int month, int day)
    {
        // Zero-padded, so month 3 and day 7 become "/03/07". Session dates must use exactly this
        // form, because the test below is string equality.
        String selectDate = String.format(Locale.getDefault(), "%04d/%02d/%02d", year, month, day);
        boolean result = false;
        deptInDate.clear();

        for (String item : bookingList.keySet())
        {
            ArrayList<BookingItem> items = bookingList.get(item);
            for (BookingItem tmpitem : items)
            {
                if (tmpitem.getOpdDate().equals(selectDate))
                {
                    // The key is parsed as a number, so department keys must be decimal. The break
                    // adds each department at most once.
                    deptInDate.add(Integer.parseInt(item));
                    result = true;
                    break;
                }
            }
        }

        if (result)
        {
            // Sorted numerically, so 12 comes before 598.
            Collections.sort(deptInDate);
            ImageButton step2Button = (ImageButton) findViewById(R.id.step2);
            step2Button.setBackgroundResource(R.drawable.abooking0400);
            TextView tview = (TextView) findViewById(R.id.step2Text);
            tview.setTextColor(Color.WHITE);
            tview.setText("");

            ImageButton step3Button = (ImageButton) findViewById(R.id.step3);
            step3Button.setBackgroundResource(R.drawable.abooking0500);
            TextView tview3 = (TextView) findViewById(R.id.step3Text);
            tview3.setTextColor(Color.WHITE);
            tview3.setText("");

            isReady[1] = 0;
            isReady[2] = 0;
        }
        else
        {
            // Step 1's flag is cleared as well, so another date must be picked before steps 2 and
            // 3 will open.
            isReady[0] = 0;
            isReady[1] = 0;
            isReady[2] = 0;
            ShowAlertDialog(3);
        }
    }

    /**
     * Picks a fixed title and message by type. A type with no case gives a dialog with only the OK
     * button.
     */
    private void ShowAlertDialog(int type)
    {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        switch (type)
        {
            case 10:
                d.setTitle("日期錯誤");
                d.setMessage("不接受當日門診掛號，請重新選擇");
                break;
            case 9:
                d.setTitle("輸入錯誤");
                d.setMessage("請詳細檢查是否有欄位尚未輸入");
                break;
            case 8:
                d.setTitle("掛號失敗");
                d.setMessage("可能原因有\n"
                        + "1.開放預約號已滿,請掛現場號.\n"
                        + "2.當診可預約時間已超過,請掛現場號.\n"
                        + "3.該醫師請假或調整看診時段,請於門診時間電洽02-12345678~9服務檯查詢");
                break;

            case 7:

                d.setTitle("日期錯誤");
                d.setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
                break;
            case 6:
                d.setTitle("掛號失敗");
                d.setMessage(String.format("錯誤訊息：%s", backResult.get(0)));
                break;
            case 12:
                d.setTitle("順序錯誤");
                d.setMessage("請先選擇看診日期、科別");
                break;
            case 4:
                d.setTitle("日期錯誤");
                d.setMessage("選擇提示時間過久，請重新選擇");
                break;
            case 5:
                d.setTitle("傳輸錯誤");
                d.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
                break;
            case 1:
                d.setTitle("順序錯誤");
                d.setMessage("請先選擇看診日期");
                break;
            case 2:
                d.setTitle("請稍候");
                d.setMessage("目前尚未取得門診表，請稍候再試");
                break;
            case 3:
                d.setTitle("門診時間錯誤");
                d.setMessage("該時段無醫生門診資訊，請重新填寫");
                break;

            case 11:
                d.setTitle("掛號失敗");
                d.setMessage("發生不明錯誤，請稍候再試");
                break;
            case 0:
                d.setTitle("日期錯誤");
                d.setMessage("選擇時間已過，請重新選擇");
                break;
        }
        d.setNeutralButton("確定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        d.show();
    }

    /**
     * Lists the departments in deptInDate by name. On a choice it loads that department's sessions
     * for the step 1 date into clinicHourLists, sorted by start time.
     */
    protected void getDeptType1(final ImageButton button)
    {
        ArrayList<String> listString = new ArrayList<>();
        // temps is trimmed in step with listString, so position i names the same department in
        // both lists. items is sized from temps for that reason.
        final ArrayList<Integer> temps = new ArrayList<>(deptInDate);
        for (int i = 0; i < deptInDate.size(); i++)
        {
            // Names come from the memo's department map, keyed by the ID as a string.
            DeptItem temp = share.getMemo.getDeptItemByDeptID().get(String.valueOf(deptInDate.get(i)));
            if (temp == null)
            {
                if (deptInDate.get(i) == 598)
                {
                    listString.add("放射科");
                }
                else
                {
                    // deptInDate.get returns an Integer, so this calls remove(Object) and drops
                    // that value, not the entry at that index.
                    temps.remove(deptInDate.get(i));
                    continue;
                }
            }
            else
            {
                listString.add(temp.getDeptName());
            }
        }
        // This local array shadows the field items, and the click handler below reads this local
        // one.
        String[] items = new String[temps.size()];
        for (int i = 0; i < temps.size(); i++)
        {
            items[i] = listString.get(i);
        }
        AlertDialog.Builder d = new AlertDialog.Builder(this);

        d.setTitle("請選擇看診科別");
        d.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                DeptItem temp = share.getMemo.getDeptItemByDeptID().get(String.valueOf(temps.get(which)));
                TextView tview = (TextView) findViewById(R.id.step2Text);
                tview.setText(items[which]);
                tview.setTextSize(18f);
                ImageButton btn = (ImageButton) findViewById(R.id.step2);
                btn.setBackgroundResource(R.drawable.booking0402);
                clinicHourLists.clear();
                // temp is null for 598 without a DeptItem, so the list name and ID are used.
                ArrayList<BookingItem> lists = bookingList.get(String.valueOf(temps.get(which)));

                // step1[1] is 0-based, hence the +1 to match the session date format used in
                // getDayClinicHour.
                String selectDate = String.format(Locale.getDefault(), "%04d/%02d/%02d", step1[0], step1[1] + 1, step1[2]);

                for (BookingItem list : lists)
                {
                    if (list.getOpdDate().equals(selectDate))
                    {
                        clinicHourLists.add(list);
                    }
                }
                // Start times are compared as integers, so they must be numeric strings; "0900"
                // and "1330" sort as 900 before 1330.
                Collections.sort(clinicHourLists, new Comparator<BookingItem>()
                {
                    @Override
                    public int compare(BookingItem o1, BookingItem o2)
                    {
                        return (Integer.parseInt(o1.getStartTime()) - Integer.parseInt(o2.getStartTime()));
                    }
                });
                // A department is now chosen, which opens step 3 over the freshly filled
                // clinicHourLists.
                isReady[1] = 1;
                // A new department voids the session chosen in the one before.
                ((ImageButton) findViewById(R.id.step3)).setBackgroundResource(R.drawable.abooking0500);
                ((TextView) findViewById(R.id.step3Text)).setText("");
                isReady[2] = 0;
            }
        });
        d.create().show();
    }

    /**
     * Lists each session in clinicHourLists as a start time and doctor name. The chosen one
     * becomes nowSelectItem and completes step 3.
     */
    protected void getDoctorType1(ImageButton button)
    {
        items = new String[clinicHourLists.size()];
        for (int i = 0; i < clinicHourLists.size(); i++)
        {
            BookingItem temp = clinicHourLists.get(i);
            items[i] = String.format("%s %s 醫師", temp.createStringByInt(Integer.parseInt(temp.getStartTime())), temp.getDocName());
        }

        AlertDialog.Builder d = new AlertDialog.Builder(this);

        d.setTitle("請選擇看診時段與醫生");
        d.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                cf.nslog(String.valueOf(which));
                // which is the dialog position, and it matches clinicHourLists because items was
                // built from that list in the same order.
                nowSelectItem = clinicHourLists.get(which);
                cf.nslog(nowSelectItem.toString());
                TextView tview = (TextView) findViewById(R.id.step3Text);
                String timeTag = CommandPool.timeList[nowSelectItem.getTime()];
                tview.setText(String.format("%s %s 醫師", nowSelectItem.createStringByInt(Integer.parseInt(nowSelectItem.getStartTime())), nowSelectItem.getDocName()));
                tview.setTextSize(18f);
                ImageButton btn = (ImageButton) findViewById(R.id.step3);
                btn.setBackgroundResource(R.drawable.booking0502);
                isReady[2] = 1;
            }
        });
        d.create().show();
    }

    /**
     * Mode 1 step 3 lists each of the chosen doctor's sessions as a short date with weekday and a
     * start time. The chosen one becomes nowSelectItem.
     */
    protected void getTimeType2(ImageButton button)
    {
        items = new String[clinicHourLists.size()];
        for (int i = 0; i < clinicHourLists.size(); i++)
        {
            BookingItem temp = clinicHourLists.get(i);
            items[i] = String.format("%s %s", AboutTimeClass.getShortDateAndWeekOfDay(temp.getOpdDate()), temp.createStringByInt(Integer.parseInt(temp.getStartTime())));
        }

        AlertDialog.Builder d = new AlertDialog.Builder(this);

        d.setTitle("請選擇看診日期與時段");
        d.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                cf.nslog(String.valueOf(which));
                nowSelectItem = clinicHourLists.get(which);
                cf.nslog(nowSelectItem.toString());
                TextView tview = (TextView) findViewById(R.id.step3Text);
                tview.setText(String.format("%s %s", AboutTimeClass.getShortDateAndWeekOfDay(nowSelectItem.getOpdDate()), nowSelectItem.createStringByInt(Integer.parseInt(nowSelectItem.getStartTime()))));
                tview.setTextSize(18f);
                ImageButton btn = (ImageButton) findViewById(R.id.step3);
                btn.setBackgroundResource(R.drawable.booking0502);
                isReady[2] = 1;
            }
        });
        d.create().show();
    }

    /**
     * Mode 1 step 1 lists every department in the memo, not only those with sessions, so the user
     * can pick a department that has no entry in doctorList.
     */
    protected void getDeptType2(ImageButton button)
    {
        items = new String[share.getMemo.getDeptItemList().size()];
        int index = 0;
        for (DeptItem tmp : share.getMemo.getDeptItemList())
        {
            items[index] = tmp.getDeptName();
            index++;
        }
        AlertDialog.Builder d = new AlertDialog.Builder(this);

        d.setTitle("請選擇看診科別");
        d.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The memo list is read in the same order that built items, so which selects the
                // labelled department.
                nowSelectDeptItem = share.getMemo.getDeptItemList().get(which);
                TextView tview = (TextView) findViewById(R.id.step1Text);
                tview.setText(nowSelectDeptItem.getDeptName());
                tview.setTextSize(18f);
                tview.setTextColor(Color.WHITE);
                ImageButton btn = (ImageButton) findViewById(R.id.step1);
                btn.setBackgroundResource(R.drawable.booking0302);
                // A new department sets step 1 and clears steps 2 and 3, along with their texts.
                isReady[0] = 1;
                isReady[1] = 0;
                isReady[2] = 0;
                btn = (ImageButton) findViewById(R.id.step2);
                btn.setBackgroundResource(R.drawable.bbooking0400);
                tview = (TextView) findViewById(R.id.step2Text);
                tview.setTextColor(Color.WHITE);
                tview.setText("");
                btn = (ImageButton) findViewById(R.id.step3);
                btn.setBackgroundResource(R.drawable.bbooking0500);
                tview = (TextView) findViewById(R.id.step3Text);
                tview.setTextColor(Color.WHITE);
                tview.setText("");
            }
        });
        d.create().show();
    }

    protected void getDoctorType2(ImageButton button)
    {
        if (doctorList == null)
        {
            // The schedule has not arrived yet: its cover was closed before the reply.
            ShowAlertDialog(2);
            return;
        }
        // The key is the department ID; doctorList keys come from the second doctor field of each
        // schedule line.
        ArrayList<DoctorItem> temp = doctorList.get(nowSelectDeptItem.getDeptID());
        if (temp == null)
        {
            // A memo department without bookable slots has no doctors here.
            ShowAlertDialog(7);
            return;
        }
        items = new String[temp.size()];
        for (int i = 0; i < temp.size(); i++)
        {
            items[i] = temp.get(i).getName() + "醫師";
        }
        AlertDialog.Builder d = new AlertDialog.Builder(this);

        d.setTitle("請選擇看診醫師");
        d.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                cf.nslog(String.valueOf(which));
                // The list is looked up again at click time with the same key.
                ArrayList<DoctorItem> temp = doctorList.get(nowSelectDeptItem.getDeptID());
                nowSelectDoctorItem = temp.get(which);
                clinicHourLists.clear();
                // bookingList has an entry for every key in doctorList, so this lookup is not null
                // here. Sessions are matched by doctor name, so two doctors with the same name in
                // one department would share sessions.
                for (BookingItem item : bookingList.get(nowSelectDeptItem.getDeptID()))
                {
                    if (item.getDocName().equals(nowSelectDoctorItem.getName()))
                    {
                        clinicHourLists.add(item);
                    }
                }
                Collections.sort(clinicHourLists, new Comparator<BookingItem>()
                {
                    @Override
                    public int compare(BookingItem o1, BookingItem o2)
                    {
                        return (Integer.parseInt(o1.getStartTime()) - Integer.parseInt(o2.getStartTime()));
                    }
                });
                TextView tview = (TextView) findViewById(R.id.step2Text);
                tview.setText(temp.get(which).getName() + "醫師");
                tview.setTextColor(Color.WHITE);
                ImageButton img = (ImageButton) findViewById(R.id.step2);
                img.setBackgroundResource(R.drawable.booking0402);
                isReady[1] = 1;

                img = (ImageButton) findViewById(R.id.step3);
                img.setBackgroundResource(R.drawable.bbooking0500);

                tview = (TextView) findViewById(R.id.step3Text);
                tview.setTextColor(Color.WHITE);
                tview.setText("");
                // clinicHourLists now holds a different doctor's sessions, so any earlier step 3
                // choice is cleared.
                isReady[2] = 0;

            }
        });
        d.create().show();
    }

    /**
     * Lists the sessions in clinicHourLists with full date, weekday and session label, with the
     * label taken from timeList by getTime(). A choice sets nowSelectItem and the step 2 flag.
     */
    protected void getDateType2(Button button)
    {
        items = new String[clinicHourLists.size()];
        for (int i = 0; i < clinicHourLists.size(); i++)
        {
            BookingItem temp = clinicHourLists.get(i);
            String timeTag = CommandPool.timeList[temp.getTime()];
            items[i] = String.format("%d年%d月%d日 %s %s診", temp.getYear(), temp.getMonth(), temp.getDay(), temp.getWeekDayName(), timeTag);
        }

        AlertDialog.Builder d = new AlertDialog.Builder(this);

        d.setTitle("請選擇看診時間與時段");
        d.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                cf.nslog(String.valueOf(which));
                nowSelectItem = clinicHourLists.get(which);
                cf.nslog(nowSelectItem.toString());
                TextView tview = (TextView) findViewById(R.id.step2Text);
                String timeTag = CommandPool.timeList[nowSelectItem.getTime()];
                tview.setText(String.format("%d年%d月%d日 %s %s診", nowSelectItem.getYear(), nowSelectItem.getMonth(), nowSelectItem.getDay(), nowSelectItem.getWeekDayName(), timeTag));
                tview.setTextSize(16f);
                ImageButton btn = (ImageButton) findViewById(R.id.step2);
                btn.setBackgroundResource(R.drawable.booking0402);
                isReady[1] = 1;
            }
        });
        d.create().show();
    }

    @Override
    public void callBackFunctionRestart()
    {
        // When the service sends a restart message, the screen returns to the main menu.
        super.callBackFunctionRestart();
        if (cf != null)
        {
            cf.nslog("Get restart message");
        }
        returnSelectPage();
    }

    @Override
    public void callBackFunction(int errorCode)
    {
        // Every error code hides the cover. Schedule and first-stage failures are shown as alert
        // 7, and any other code is ignored.
        super.callBackFunction(errorCode);
        hideCover();
        switch (errorCode)
        {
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
     * Rebuilds the schedule maps from the "booking" entry of the private "booking" preferences.
     * Each line holds doctor fields and sessions separated by "@@". Doctor fields are comma
     * separated, with the department ID at index 1 and its name at index 3. Sessions are separated
     * by "#", and each has five comma fields.
     */
    void settingBookingListAndDoctorList()
    {
        HashMap<String, ArrayList<BookingItem>> newBookingList = new HashMap<>();
        HashMap<String, ArrayList<DoctorItem>> newDoctorList = new HashMap<>();
        HashMap<String, DoctorItem> newDoctorItems = new HashMap<>();
        HashMap<String, String> newDeptItems = new HashMap<>();

        SharedPreferences preferences = getSharedPreferences("booking", MODE_PRIVATE);
        // When nothing is stored, the default "null" forms one line with no "@@", so that line is
        // skipped and both maps end up empty.
        String bookingClinicList = preferences.getString("booking", "null");
        String[] clinics = bookingClinicList.split("\n");

        for (int i = 0; i < clinics.length; ++i)
        {
            String[] data = clinics[i].split("@@");
            String[] doctor = data[0].split(",");
            String[] clinicHour = new String[0];
            // A line that does not split into exactly two parts keeps no sessions and is skipped
            // below.
            if (data.length == 2)
            {
                clinicHour = data[1].split("#");
            }
            // A line is kept only if its first session has more than two characters. A kept line
            // needs at least four doctor fields, or doctor[3] throws.
            if ((clinicHour.length >= 1) && (clinicHour[0].length() > 2))
            {
                String deptID = doctor[1];
                String deptName = doctor[3];
                newDeptItems.put(deptID, deptName);
                DoctorItem docItem = new DoctorItem(doctor);
                ArrayList<DoctorItem> docsItems = newDoctorList.get(deptID);
                if (docsItems == null)
                {
                    docsItems = new ArrayList<>();
                }

                docsItems.add(docItem);
                newDoctorList.put(deptID, docsItems);

                newDoctorItems.put(docItem.getDocID(), docItem);

                ArrayList<BookingItem> clinicHours = newBookingList.get(deptID);
                if (clinicHours == null)
                {
                    clinicHours = new ArrayList<>();
                }
                // Sessions without exactly five fields are dropped, so a department key can still
                // end up with an empty list.
                for (int j = 0; j < clinicHour.length; j++)
                {
                    String[] tmp = clinicHour[j].split(",");
                    if (tmp.length == 5)
                    {
                        // Each session takes its department name, doctor name and doctor ID from
                        // the DoctorItem of its own line.
                        BookingItem item = new BookingItem(tmp);
                        item.setDeptName(docItem.getDeptName());
                        item.setDocName(docItem.getName());
                        item.setDoctorNO(docItem.getDocID());

                        clinicHours.add(item);
                    }
                }

                // The same deptID goes into both maps in this branch, and getDoctorType2 relies on
                // that.
                newBookingList.put(deptID, clinicHours);
            }
        }

        for (String item : newDoctorList.keySet())
        {
            ArrayList<DoctorItem> temp = newDoctorList.get(item);
            Collections.sort(temp, new Comparator<DoctorItem>()
            {
                @Override
                public int compare(DoctorItem o1, DoctorItem o2)
                {
                    // Doctor IDs are compared as strings, so "10" sorts before "9".
                    return (o1.getDocID().compareTo(o2.getDocID()));
                }
            });
            newDoctorList.put(item, temp);
        }
        // Both fields are replaced together at the end, so readers see either the old maps or the
        // new ones.
        bookingList = newBookingList;
        doctorList = newDoctorList;
    }

    @Override
    public void callBackFunction(Bundle bundle)
    {
        super.callBackFunction(bundle);
        // Every reply except getRegisterListData hides the cover.
        int flag = bundle.getInt("Intent.Flag");
        if (flag != CommandPool.getRegisterListData)
        {
            hideCover();
        }
        switch (flag)
        {
            case CommandPool.getRegisterClinicList:
                settingBookingListAndDoctorList();
                // singleDeptDate ends up holding each session date once across all departments, in
                // string order. That is date order for the yyyy/MM/dd form matched in
                // getDayClinicHour.
                singleDeptDate.clear();
                doctorArray = new ArrayList<>();

                for (String item : bookingList.keySet())
                {
                    ArrayList<BookingItem> items = bookingList.get(item);

                    for (int i = 0; i < items.size(); i++)
                    {
                        Boolean check = true;
                        BookingItem temp = items.get(i);
                        for (int j = 0; j < singleDeptDate.size(); j++)
                        {
                            if (singleDeptDate.get(j).equals(temp.getOpdDate()))
                            {
                                check = false;
                            }
                        }
                        if (check)
                        {
                            singleDeptDate.add(temp.getOpdDate());
                        }
                    }
                    Collections.sort(singleDeptDate);
                }

                for (String item : doctorList.keySet())
                {
                    ArrayList<DoctorItem> items = doctorList.get(item);
                    for (DoctorItem doc : items)
                    {
                        doctorArray.add(doc);
                    }
                }
                // Sorts doctorArray by the department number padded to two digits, followed by the
                // doctor ID. Department "3" with doctor "A1" gives "03A1", which sorts ahead of
                // every department 12 key. getDeptNO must therefore parse as an int.
                Collections.sort(doctorArray, new Comparator<DoctorItem>()
                {
                    @Override
                    public int compare(DoctorItem o1, DoctorItem o2)
                    {
                        String checkO1 = String.format(Locale.getDefault(), "%02d%s", Integer.parseInt(o1.getDeptNO()), o1.getDocID());
                        String checkO2 = String.format(Locale.getDefault(), "%02d%s", Integer.parseInt(o2.getDeptNO()), o2.getDocID());
                        return checkO1.compareTo(checkO2);
                    }
                });

                break;
            case CommandPool.isGetStartOnlineBookingStep1_Error:
                // Two dialogs appear: the fixed failure alert and a second one with the service's
                // message from the bundle.
                ShowAlertDialog(11);
                ShowAlertDialog("掛號錯誤", bundle.getString("Online booking Para Value"));
                break;
            case CommandPool.isGetStartOnlineBookingStep1_Finish:
                cf.nslog("goood");
                // When the first booking stage succeeds, the data-input page opens with the chosen
                // session.
                gotoDataInputPage();
                break;
        }
    }

    /**
     * Shows the given text with two buttons: confirm opens the data-input page, and abandon only
     * closes the dialog.
     */
    private void showRegisterNoDialog(String showNumberStr)
    {
        AlertDialog.Builder d = new AlertDialog.Builder(this);

        d.setTitle("掛號回覆");
        d.setMessage(showNumberStr);
        d.setNeutralButton("確定掛號",
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int which)
                    {
                        gotoDataInputPage();
                    }
                });
        d.setNegativeButton("放棄掛號", null);
        d.show();
    }

    /**
     * Hands nowSelectItem to the data-input screen as an extra. The go-to-next-page flag is set
     * before finish so that the following onStop does not send stopService.
     */
    private void gotoDataInputPage()
    {
        Intent intent = new Intent();
        intent.setClass(OnLineBookingSetup.this,
                OnLineBookingSetupDataInput.class);
        intent.putExtra("Online booking Para Value", nowSelectItem);
        cf.setGoToNextPage(true);
        OnLineBookingSetup.this.startActivity(intent);
        OnLineBookingSetup.this.finish();
    }

    private void ShowAlertDialog(String title, String msg)
    {
        // The cover is hidden first so it does not stay over the message.
        hideCover();
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle(title);
        d.setMessage(msg);
        d.setNeutralButton("確定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        d.show();
    }
}
