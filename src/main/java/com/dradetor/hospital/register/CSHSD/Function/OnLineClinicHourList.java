/*
 * Shows one department's clinic hours for a chosen weekday, grouped under time-of-day headers.
 * onCreate reads the department from a JSON extra, asks the service for clinic hour data and shows
 * a cancellable progress dialog. callBackFunction later receives a map from department ID to
 * weekday key to clinic items, disables weekday buttons that have no items and shows today's
 * weekday. showItemDetail sorts that day's items and inserts a header item before the first item
 * of each time slot into nowShowListItemByType, which MyCustomAdapter renders; NullToday shows a
 * message instead when the day has no items. changeDay switches days through the buttons in
 * functionArea, tagged 1001 to 1007.
 */
package com.dradetor.hospital.register.CSHSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.DeptItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class OnLineClinicHourList extends CommonFunctionCallBackActivity {

    /**
     * Intent extra key whose value is the department as a Gson JSON string of DeptItem.
     */
    public static final String DEPT_ITEM = "Dept Item";

    private ListView base;

    private LinearLayout functionArea;
    private CommonFunction cf;

    /**
     * Maps weekday keys "1" to "7" to that day's clinic items for the shown department; it stays
     * null until callBackFunction runs.
     */
    private HashMap<String, ArrayList<ClinicItem>> nowSelectClinicList;
    private String nowShowDeptID;
    /**
     * Tag of the selected weekday button, from 1001 to 1007; subtracting 1000 gives the key into
     * nowSelectClinicList.
     */
    private int nowShowIndex;
    /**
     * Rows for the current day: real clinic items, plus header items with day time 41 to 43
     * inserted before the first item of each time slot.
     */
    private ArrayList<ClinicItem> nowShowListItemByType;
    private ProgressDialog statusShower;
    /**
     * Intrinsic width of the data02 image, used to cap the width of the memo2 text.
     */
    private int width;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterBookingClinicHourListActivityID, CommandPool.HospitalID);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookinglist);
        Gson gson = new Gson();
        Intent intent = getIntent();
        DeptItem deptItem = gson.fromJson(intent.getStringExtra(OnLineClinicHourList.DEPT_ITEM), DeptItem.class);

        nowShowDeptID = deptItem.getDeptID();
        nowShowListItemByType = new ArrayList<>();

        cf.sendMessageToService(CommandPool.getClinicHourListData);

        // Touches outside the dialog are ignored, so only a cancel such as the back key reaches
        // cancel, which dismisses the dialog and leaves the screen.
        statusShower = ProgressDialog.show(OnLineClinicHourList.this, "更新門診資訊", "等待最新門診資訊", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        statusShower.setCanceledOnTouchOutside(false);

        width = getResources().getDrawable(R.mipmap.data02).getIntrinsicWidth();

        ImageButton back = findViewById(R.id.ret);
        back.setOnClickListener(returnToLastPage);

        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        base = findViewById(R.id.base);
        functionArea = findViewById(R.id.functionArea);
    }

    /**
     * Runs when the progress dialog is cancelled; the boolean argument is not read.
     */
    protected void cancel(boolean b) {
        statusShower.dismiss();
        returnSelectPage();
    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }

    /**
     * Sets the go-to-next-page flag before finishing, so onStop skips its stopService message.
     */
    private void returnSelectPage() {
        cf.setGoToNextPage(true);
        Intent newIntent = new Intent();
        newIntent.setClass(this, MainMenu.class);
        newIntent.putExtra("type", 1);
        this.finish();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The stop message is sent here only while the go-to-next-page flag is clear; onPause has
        // already sent the same message.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            // 處理完後，不在往下傳遞
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles a tap on a weekday button whose tag string gives its index; for example, "1003"
     * selects key "3". The previous button is deselected before the new one is selected, and
     * nothing happens when the tapped day is already shown.
     */
    public void changeDay(View v) {
        int select = Integer.parseInt(v.getTag().toString());
        if (nowShowIndex != select) {
            ImageButton oldSelectBtn = functionArea.findViewWithTag(String.valueOf(nowShowIndex));
            oldSelectBtn.setSelected(false);
            nowShowIndex = Integer.parseInt(v.getTag().toString());
            ImageButton nowSelectBtn = (ImageButton) v;
            nowSelectBtn.setSelected(true);
            showItemDetail();
        }
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context c, int resource, String[] objects) {
            super(c, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            LayoutInflater inflater = getLayoutInflater();

            // The adapter holds one more row than nowShowListItemByType, and that extra last
            // position gets the plain onlineclinichourlistitem layout.
            if (position == nowShowListItemByType.size()) {
                return inflater.inflate(R.layout.onlineclinichourlistitem, container, false);
            }

            ClinicItem clinicItem = nowShowListItemByType.get(position);
            // Header items carry day time 41 to 43. Subtracting 40 picks the image named
            // timetable0901 to timetable0903; a name with no mipmap resource yields 0, and the
            // image is then left unset.
            if (clinicItem.getDayTime() > 40) {
                View headerView = inflater.inflate(R.layout.onlineclinichourlistitem2, container, false);
                ImageView imageView = headerView.findViewById(R.id.weekday);

                int dayTimes = clinicItem.getDayTime() - 40;
                String fileName = String.format(Locale.US, "timetable09%02d", dayTimes);
                int resID = getResources().getIdentifier(fileName, "mipmap", getPackageName());

                if (resID > 0) {
                    imageView.setImageResource(resID);
                }

                return headerView;
            }

            convertView = inflater.inflate(R.layout.onlineclinichourlistitem1, container, false);

            TextView docID = convertView.findViewById(R.id.docID);
            docID.setText(clinicItem.getDoctorID());

            TextView docName = convertView.findViewById(R.id.docName);
            docName.setText(clinicItem.getDocName());

            TextView memo = convertView.findViewById(R.id.memo);
            // Shows the room number in parentheses with its line breaks removed, then the clinic's
            // time string on the next line.
            memo.setText(String.format("(%s)\n%s", clinicItem.getRoomNO().replaceAll("\n", ""), clinicItem.getTimeString()));

            // memo2 is shown only for a non-empty memo, and its width is capped 10 pixels below
            // the data02 image width.
            if ((clinicItem.getMemo() != null) && (clinicItem.getMemo().length() > 0)) {
                TextView memo2 = convertView.findViewById(R.id.memo2);
                memo2.setMaxWidth(width - 10);
                memo2.setText(clinicItem.getMemo());
                memo2.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Single-row adapter used when the selected day has no clinic items. It names that day from
     * nowShowIndex, so tag 1001 maps to the first entry of the array and 1007 to the last.
     */
    public class NullToday extends ArrayAdapter<String> {

        public NullToday(Context c, int resource, String[] objects) {
            super(c, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            LayoutInflater inflater = getLayoutInflater();
            convertView = inflater.inflate(R.layout.onlineclinichourlistitem3, container, false);
            TextView memo = convertView.findViewById(R.id.memo);

            String[] day = new String[]{"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
            String dayofString = day[nowShowIndex - 1001];
            memo.setText(String.format("本日(%s)無看診時段，可以點選上方日期按鍵(深色者)切換日期。", dayofString));

            return convertView;
        }
    }

    /**
     * Only the clinic hour data reply is handled. The code expects the map to hold the department
     * and all seven weekday keys; a day with an empty list gets its button disabled, so changeDay
     * cannot be reached from it.
     */
    @Override
    public void callBackFunction(Bundle bundle) {
        int command = bundle.getInt("Intent.Flag");
        if (command == CommandPool.getClinicHourListData) {
            HashMap<String, HashMap<String, ArrayList<ClinicItem>>> clinicHourList = (HashMap<String, HashMap<String, ArrayList<ClinicItem>>>) bundle.getSerializable("new Clinic Hour list");
            nowSelectClinicList = clinicHourList.get(nowShowDeptID);

            boolean nowRecord = false;
            for (int i = 0; i < 7; i++) {
                if (nowSelectClinicList.get(String.valueOf(i + 1)).size() == 0) {
                    ImageButton nowSelectBtn = functionArea.findViewWithTag(String.valueOf(i + 1001));
                    nowSelectBtn.setEnabled(false);
                } else if (!nowRecord) {
                    nowShowIndex = i + 1001;
                    nowRecord = true;
                }
            }

            // The day shown first is today's weekday from AboutTimeClass, offset by 1000 to match
            // the button tags; if today has no items, showItemDetail falls back to NullToday.
            int nowWeekDay = AboutTimeClass.getNowWeekDay();
            nowShowIndex = nowWeekDay + 1000;
            showItemDetail();

            // The dialog is dismissed only after the list is built, and only if it is still
            // showing.
            if ((statusShower != null) && statusShower.isShowing()) {
                statusShower.dismiss();
            }
        }
    }

    /**
     * Builds the rows for nowShowIndex. A day that is absent or empty goes to NullToday and
     * returns before any button is selected.
     */
    private void showItemDetail() {
        String key = String.valueOf(nowShowIndex - 1000);
        ArrayList<ClinicItem> clinicItems = nowSelectClinicList.get(key);

        if ((clinicItems == null) || (clinicItems.size() == 0)) {
            base.setAdapter(new NullToday(this, R.layout.onlineclinichourlistitem1, new String[1]));
            return;
        }

        ImageButton nowSelectBtn = functionArea.findViewWithTag(String.valueOf(nowShowIndex));
        nowSelectBtn.setSelected(true);

        // Sorting by day time groups the items by slot, which the header insertion below relies
        // on.
        Collections.sort(clinicItems, new Comparator<ClinicItem>() {
            @Override
            public int compare(ClinicItem o1, ClinicItem o2) {
                return o1.getDayTime() - o2.getDayTime();
            }
        });

        nowShowListItemByType.clear();

        // first list position of each of the three day times; 999 marks a day time without items
        int[] insertTimeKey = new int[3];
        insertTimeKey[0] = 999;
        insertTimeKey[1] = 999;
        insertTimeKey[2] = 999;

        // Records the first index of each day time. Each item's day time must be 1, 2 or 3, since
        // that value minus one indexes the array.
        int i = 0;
        for (ClinicItem item : clinicItems) {
            if (i < insertTimeKey[item.getDayTime() - 1]) {
                insertTimeKey[item.getDayTime() - 1] = i;
            }
            i = i + 1;
        }

        // Walks the sorted items, skipping slots marked 999 and adding a header just before the
        // item that starts the next slot. For day times 1, 1, 3 the keys are 0, 999, 2, and the
        // rows become header 41, item, item, header 43, item.
        int timeIndex = 0;
        for (i = 0; i < clinicItems.size(); i++) {
            ClinicItem clinicItem = clinicItems.get(i);

            if (timeIndex < 3) {
                while (insertTimeKey[timeIndex] == 999) {
                    timeIndex = timeIndex + 1;
                    if (timeIndex == 3)
                        break;
                }
                if (timeIndex < 3) {
                    if (insertTimeKey[timeIndex] == i) {
                        ClinicItem headerItem = new ClinicItem();
                        headerItem.setDayTime(timeIndex + 41);
                        nowShowListItemByType.add(headerItem);
                        timeIndex = timeIndex + 1;
                    }
                }
            }

            nowShowListItemByType.add(clinicItem);
        }

        // The extra array slot adds the trailing row that MyCustomAdapter draws at the position
        // equal to the list size.
        if (nowShowListItemByType.size() > 0) {
            base.setAdapter(new MyCustomAdapter(this, R.layout.onlineclinichourlistitem1, new String[nowShowListItemByType.size() + 1]));
        }
    }

    /**
     * A restart message leaves this screen through returnSelectPage, which also sets the
     * go-to-next-page flag.
     */
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        cf.nslog("Get restart message");
        returnSelectPage();
    }
}
