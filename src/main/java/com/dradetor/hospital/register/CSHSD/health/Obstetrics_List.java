/*
 * Shows the member's pregnancy summary and a list of insurance and payment rows. onCreate covers
 * the screen and asks the shared member helper for obstetrics data, parses the JSON reply on the
 * UI thread, fills the name, due-date and week headers, and builds an adapter whose row count
 * follows the first health entry's pays list. A failed request, or a reply with an empty health
 * list, sends the user to Pregnant_Add in obstetrics mode so a new due date can be entered. The
 * reset button asks for confirmation, removes the due date through the member helper and returns
 * to MainMenu. The lifecycle callbacks forward to the shared CommonFunction object for the service
 * keep-alive and logging.
 */
package com.dradetor.hospital.register.CSHSD.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Library.Common.DateHelper;
import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Obstetrics_Data;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Obstetrics_Pay_Data;
import com.dradetor.hospital.register.CSHSD.Library.data.Obstetrics_WeekData;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.MemberHelper;
import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The context field and the showCover, hideCover and showAlertDialog helpers are not declared
 * here, so they come from CommonFunctionCallBackActivity.
 */
public class Obstetrics_List extends CommonFunctionCallBackActivity {
    /**
     * Created in onCreate and then used by every lifecycle callback and by onKeyDown.
     */
    private CommonFunction cf;
    private ProgressDialog progressDialog = null;
    private ListView base;
    private MyCustomAdapter myCustomAdapter;
    /**
     * The first health entry of the first week entry, set just before the adapter is built;
     * MyCustomAdapter.getView reads its insurance and pays, so it must be assigned before
     * setAdapter.
     */
    private Health_Obstetrics_Data health_Obstetrics_Data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before anything else in onCreate so that keepAlive can be sent at once and the
        // later lifecycle callbacks find it set.
        cf = new CommonFunction(getClass().getSimpleName(), this, false, 2036, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);
        setContentView(R.layout.obstetrics_list);
        base = (ListView)this.findViewById(R.id.base);
        // Covers the screen until the reply arrives; each branch of the callback calls hideCover
        // first, whether the request worked or not.
        showCover("", "");
        // The callback's work is posted with runOnUiThread because it hides the cover, sets views
        // and opens dialogs.
        Databall.Share().memberHelper.getObstetrics(new MemberHelper.MemberCallback() {
            @Override
            public void DidFinish(boolean isSuccessful, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCover();
                        if (isSuccessful){
                            Gson gson = new Gson();
                            Log.d("aa", message);
                            // The message is parsed as a JSON array of week objects; only element
                            // 0 is used further on.
                            ArrayList<Obstetrics_WeekData> obstetrics_weekDataArrayList =
                                    gson.fromJson(message, new TypeToken<ArrayList<Obstetrics_WeekData>>(){
                                    }.getType());
                            // An empty array leaves the header fields and the list unset, and no
                            // message is shown. An empty health list means the due date has passed.
                            if (obstetrics_weekDataArrayList.size()>0 && obstetrics_weekDataArrayList.get(0).getHealthList().size()==0){
                                showAlertDialog("", "所填寫的預產期已過，請重新填寫", new FMActivate.Callback() {
                                    @Override
                                    public void userSelect(boolean isResult) {
                                        gotoPregnant_Add();
                                    }
                                });
                            }else if (obstetrics_weekDataArrayList.size()>0){
                                // Only the first week entry and its first health entry feed the
                                // screen; any later entries are ignored.
                                Obstetrics_WeekData obstetrics_weekData = obstetrics_weekDataArrayList.get(0);
                                health_Obstetrics_Data =
                                        obstetrics_weekData.getHealthList().get(0);
                                //Set basic data.
                                ((TextView)findViewById(R.id.nameTextView)).setText(obstetrics_weekData.getName());
                                ((TextView)findViewById(R.id.dueTextView)).setText("預產期："+ DateHelper.toROCShowString(obstetrics_weekData.getDue(), 1));
                                ((TextView)findViewById(R.id.pregantTextView)).setText("妊娠期：" + obstetrics_weekData.getWeek()+"週");
                                // Every value is 1 because only the list's size matters to the
                                // adapter: one insurance row, then one pay-title row when pays is
                                // non-empty, then one row per pay. For example, 3 pays give 1 + 1
                                // + 3 = 5 rows, and null or empty pays give a single insurance
                                // row.
                                ArrayList<Integer> rowArray = new ArrayList<>();
                                rowArray.add(1);
                                if (health_Obstetrics_Data.getPays()!=null) {
                                    if (health_Obstetrics_Data.getPays().size()>0){
                                        rowArray.add(1);
                                    }
                                    for (int i=0; i<health_Obstetrics_Data.getPays().size(); i++) {
                                        rowArray.add(1);
                                    }
                                }
                                // The layout given here is not what the rows use, because getView
                                // picks a layout by position.
                                myCustomAdapter =  new MyCustomAdapter(context, R.layout.obstetrics_pay_title_cell, rowArray);
                                base.setAdapter(myCustomAdapter);
                            }
                        }else {
                            // On failure the server message is shown, and closing it moves on to
                            // Pregnant_Add just as an expired due date does.
                            showAlertDialog("", message, new FMActivate.Callback() {
                                @Override
                                public void userSelect(boolean isResult) {
                                    gotoPregnant_Add();
                                }
                            });
                        }
                    }
                });
            }
        });
        ImageButton reset = (ImageButton)findViewById(R.id.resetBtn);
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isResult is true only for the first button; the second button, or closing the
                // dialog some other way, leaves the data untouched.
                popupMessage("清除資料", "是否確定要清除預產期資訊", "我要清除資料", "我按錯了", new FMActivate.Callback() {
                    @Override
                    public void userSelect(boolean isResult) {
                        if (isResult){
                            showCover("", "");
                            Databall.Share().memberHelper.removeDueDate(new MemberHelper.MemberCallback() {
                                @Override
                                public void DidFinish(boolean isSuccessful, String errormessage) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideCover();
                                            if (isSuccessful){
                                                // After a successful removal the user is sent to
                                                // MainMenu and this screen is finished, so Back does
                                                // not return to the stale summary.
                                                showAlertDialog("清除預產期", "預產期資訊已經清除完成。", new FMActivate.Callback() {
                                                    @Override
                                                    public void userSelect(boolean isResult) {
                                                        Intent intent = new Intent();
                                                        intent.setClass(Obstetrics_List.this, MainMenu.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                            }else {
                                                // On failure a dialog with a single button is shown
                                                // and the user stays on this screen.
                                                ShowAlertDialog("清除資料失敗", errormessage);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });
        ImageButton ret = (ImageButton)findViewById(R.id.retBtn);
        ret.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //返回選單
                Intent intent = new Intent();
                intent.setClass(Obstetrics_List.this, MainMenu.class);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * The obstetrics function type is passed so that Pregnant_Add.gotoNextpage returns to this
     * list after a save instead of opening Education_List; finish keeps this screen off the back
     * stack.
     */
    private void gotoPregnant_Add(){
        Bundle bundle = null;
        Intent intent = new Intent();
        bundle = new Bundle();
        bundle.putInt(Pregnant_Add.PregantFunctionType, MainMenu.MainMenuTypeObstetrics);
        intent.setClass(Obstetrics_List.this, Pregnant_Add.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }
    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }
    @Override
    protected void onPause() {
        // stopService is sent before super.onPause, on every pause, whatever screen comes next.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (progressDialog != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {
                progressDialog.dismiss();
                cf.nslog("back");
            } else if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_HOME) {
                returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_HOME) {
                returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // stopService is sent again here only when CommonFunction reports that the app is moving
        // to another page.
        if (cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        cf.stopLog();
    }
    //回選單
    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(Obstetrics_List.this, MainMenu.class);
        startActivity(intent);
        finish();
    }
    //Normal Dialog
    private void ShowAlertDialog(String title, String message)
    {
        // Nothing is shown when the inherited context is not an Activity or is already finishing,
        // so a late callback does not open a dialog on a closing screen.
        if (!(context instanceof Activity) || (((Activity)context).isFinishing())){
            return;
        }
        //建立AlertDialog.Builder物件
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        //設定標題
        builder.setTitle(title);
        //設定顯示訊息
        builder.setMessage(message);
        //設定按鈕
        builder.setPositiveButton("好的，我瞭解了", null);
        //顯示Dialog
        builder.show();
    }
    /**
     * Either button is left out when its text is null; callback receives true from the positive
     * button and false from the negative one, and closing the dialog without a button calls
     * neither.
     */
    protected void popupMessage(String title, String message, String Ok_String, String Cancel_String, final FMActivate.Callback callback){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        if (Ok_String != null) {
            builder.setPositiveButton(Ok_String, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.userSelect(true);
                }
            });
        }
        if (Cancel_String != null) {
            builder.setNegativeButton(Cancel_String, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.userSelect(false);
                }
            });
        }
        builder.show();
    }
    public class MyCustomAdapter extends ArrayAdapter<Integer> {
        public MyCustomAdapter(Context context, int resource,
                               ArrayList<Integer> objects) {
            super(context, resource, objects);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            if (position == 0){    //Show insurance
                View view=inflater.inflate(R.layout.obstetrics_title_cell, parent, false);
                ((TextView)view.findViewById(R.id.memoTextView)).setText(health_Obstetrics_Data.getInsurance());
                return view;
            }else if (position == 1){   //Show pay title
                return inflater.inflate(R.layout.obstetrics_pay_title_cell, parent, false);
            }else { //Show pay item list
                View view = inflater.inflate(R.layout.obstetrics_pay_memo_cell, parent, false);
                // Rows after the two fixed rows map to pays starting at 0; position 4 reads
                // pays.get(2).
                int arrayIndex = position -2;
                Health_Obstetrics_Pay_Data health_Obstetrics_Pay_Data =
                        health_Obstetrics_Data.getPays().get(arrayIndex);
                ((TextView)view.findViewById(R.id.payItemTextView)).setText(health_Obstetrics_Pay_Data.getPayitem());
                ((TextView)view.findViewById(R.id.memoTextView)).setText(health_Obstetrics_Pay_Data.getMemo());
                return view;
            }
        }
    }
}
