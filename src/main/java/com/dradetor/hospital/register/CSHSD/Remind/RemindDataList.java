/*
 * Lists the reminders stored by RemindHelper, one row per BookingItem, plus a trailing row with an
 * add button. Tapping a reminder row records its index and opens RemindDataSetup with that item as
 * an extra; the add button opens RemindDataSetup with no item, and both close this page. Deleting
 * goes through ShowCancelConfirmDialog and then cancelRemindItem, which shows a cancelable
 * progress dialog while RemindHelper removes the item. addNewItem dismisses that dialog and
 * rebuilds the list from RemindHelper. Back, home and the return button all lead to MainMenu.
 */
package com.dradetor.hospital.register.CSHSD.Remind;

import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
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
import com.dradetor.mobile.register.common.libary.data.BookingItem;

public class RemindDataList extends CommonFunctionCallBackActivity {
    /**
     * 常用參數
     */
    private ListView base;
    private CommonFunction cf;
    /**
     * Number of stored reminders. getView treats the row at exactly this position as the add row,
     * so the count is refreshed before each adapter is built.
     */
    private int totalItemCount;
    /**
     * Holds the reminder list; every read here goes through getAllremind, so rows show its
     * contents at draw time.
     */
    RemindHelper remindHelper;
    private int nowSelectIndex;
    /**
     * Progress dialog of a pending delete; it stays null until cancelRemindItem runs.
     */
    public ProgressDialog statusShower=null;

    /**
     * other
     */
    final Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonview);

        // cf is built before anything else uses it; the lifecycle methods call it without null
        // checks.
        cf = new CommonFunction(this.getClass().getSimpleName(),this, false, 2011, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);

        ImageButton ret = (ImageButton) this.findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);


        final String remindFileName = "RemindPlst";
        final String tempPushID = "tempPushID";
        // The file name and push ID are fixed strings passed to RemindHelper. remindListReader
        // loads the saved list before the count is taken.
        remindHelper = new RemindHelper(tempPushID, this, remindFileName);
        remindHelper.remindListReader();
        totalItemCount = remindHelper.getAllremind().size();
        // -1 means no reminder is selected yet. ShowCancelConfirmDialog reads this index, so a click
        // must set it first.
        nowSelectIndex = -1;

        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, int index, long id)
            {
                nowSelectIndex = index;
                final BookingItem bi = remindHelper.getAllremind().get(index);
                Intent intent = new Intent();
                intent.setClass(RemindDataList.this, RemindDataSetup.class);
                // The BookingItem is passed whole as an extra, so it must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("remindSetupDataString", bi);
                startActivity(intent);
                finish();
            }
        });

        // Builds the first adapter from the list read above.
        addNewItem();
    }

    @Override
    protected void onStart(){
        super.onStart();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    /**
     * 確定要到下一頁時才通知服務
     */
    @Override
    protected void onStop(){
        super.onStop();
        // stopService is sent here only when the flag on cf is set, while onPause sends it
        // unconditionally.
        if(cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
    }

    @Override
    protected void onResume(){
        super.onResume();
        cf.checkService();
    }

    /**
     * 切換到背景
     */
    @Override
    protected void onPause(){
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    /**
     * 離開頁面刪除 handler註冊訊息
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        cf.stopIntent();
    }

    /**
     * 按下back任何時候都會回到選單
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                returnSelectPage();
                // KEYCODE_0 replaces the back or home code so the superclass's default back
                // handling does not run after returnSelectPage.
                keyCode = KeyEvent.KEYCODE_0;
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 回上一頁 or 回到選單
     */
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };


    /**
     * 回到選單
     */
    private void returnSelectPage()
    {
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        // Starts MainMenu explicitly, then finishes this page.
        startActivity(intent);
        finish();
    }

     /**
     * 當使用者點選取消時要做的事
     */
    protected void cancel(boolean aBoolean) {
        // statusShower is set in cancelRemindItem, the only caller in this class, before its
        // cancel listener can run.
        statusShower.dismiss();
        // Canceling the delete dialog also leaves the page for MainMenu.
        returnSelectPage();
    }


    /**
     * call back function fore autoRestart
     */
    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(RemindDataList.this, MainMenu.class);
        startActivity(intent);
        if(cf != null)
            cf.setGoToNextPage(true);
        finish();
    }

    /**
     * 將增加項目顯示
     */
    public void addNewItem(){
        // Closes the delete progress dialog, when one is showing, before the list is rebuilt.
        if(statusShower !=null && statusShower.isShowing())
            statusShower.dismiss();

        totalItemCount = remindHelper.getAllremind().size();
        // One row per reminder plus the add row. Two reminders give 3 rows, with the add button at
        // position 2; no reminders give only the add row. The null strings just set the count.
        String[] temp = new String[totalItemCount + 1];
        base.setAdapter(new MyCustomAdapter(this, R.layout.registerlistitem, temp));
    }

    /**
     * 現在要去到下一頁
     */
    private void goToNextPage()
    {
        Intent intent = new Intent();
        intent.setClass(RemindDataList.this, RemindDataSetup.class);
        startActivity(intent);
        finish();
    }

    /** Create a custom ListAdapter */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater machine = getLayoutInflater();

            final View customView = machine.inflate(R.layout.reminditem,
                    parent, false);

            // The row at totalItemCount is the add-new row, and its button opens the setup page
            // with no reminder passed.
            if(position == totalItemCount){
                LinearLayout memo = (LinearLayout)customView.findViewById(R.id.memoArea);
                memo.setVisibility(View.GONE);

                ImageButton set = (ImageButton)customView.findViewById(R.id.addNewRemind);
                set.setVisibility(View.VISIBLE);
                set.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToNextPage();
                    }
                });


            }
            else{
                // Reminder rows read the item at the same position from RemindHelper.
                BookingItem item = remindHelper.getAllremind().get(position);
                TextView remindIndex = (TextView)customView.findViewById(R.id.remindIndex);
                // Rows are numbered from 1, so position 0 shows 提醒 1.
                remindIndex.setText( String.format("提醒 %d", position + 1 ));

                TextView dateString = (TextView)customView.findViewById(R.id.dateString);
                dateString.setText(AboutTimeClass.getDateAndWeekOfDay(item.getOpdDate()));

                TextView startTime = (TextView)customView.findViewById(R.id.startTime);
                // getStartTime must hold a whole number; otherwise Integer.parseInt throws
                // NumberFormatException before createStringByInt formats it.
                startTime.setText("開診時間:" + item.createStringByInt(Integer.parseInt(item.getStartTime())));

                TextView deptName = (TextView)customView.findViewById(R.id.deptName);
                deptName.setText(item.getDeptName());

                TextView docName = (TextView)customView.findViewById(R.id.docName);
                docName.setText(String.format("%s 醫師", item.getDocName()));

                TextView registerNO = (TextView)customView.findViewById(R.id.registerNO);
                registerNO.setText(String.format("看診號碼: %d", item.getRegisterNo()));


            }

            return customView;
        }

    }

    /**
     * 警告框，按取消表示並不取消
     */
    private void ShowCancelConfirmDialog(String title, String message)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                cf.nslog("Cancal it");
                // Reads the item at nowSelectIndex when the dialog is confirmed, so the index must
                // still match the list at that point.
                BookingItem bi = remindHelper.getAllremind().get(nowSelectIndex);
                cancelRemindItem(bi);
            }
        };

        // The positive button, labelled 取消, only closes the dialog; deletion is on the neutral 確定
        // button.
        alert.setPositiveButton("取消", (dialogInterface, which) -> {
            // Do nothing
        });

        //確定按下時，刪除選取的提醒
        alert.setNeutralButton("確定", ok);
        alert.show();
    }

    private void cancelRemindItem(BookingItem item)
    {
        // The two true arguments make the dialog indeterminate and cancelable. Canceling it runs
        // cancel(true), which dismisses it and returns to MainMenu.
        statusShower = ProgressDialog.show(RemindDataList.this, "刪除提醒", 
                "刪除提醒作業進行中，請稍候", true, true,new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        // The dialog is shown first and the removal runs after it. addNewItem is the method here
        // that dismisses the dialog and redraws the list.
        remindHelper.remindListRemove(this, item);
    }

}
