/*
 * Shows a pregnancy health-education screen. onCreate asks memberHelper.getEducation for JSON and
 * parses it with Gson, then fills in the member's name, due date and week, and lists two memo rows
 * taken from the first health item. If the request fails, or the first record has an empty health
 * list, an alert sends the user to Pregnant_Add. The reset button confirms, calls removeDueDate
 * and on success returns to MainMenu, while the more button opens a WebView with the item's
 * education URL. A CommonFunction instance, cf, is created first and then sends service messages
 * and starts and stops logging through the lifecycle callbacks.
 */
package com.dradetor.hospital.register.CSHSD.health;

import android.app.Activity;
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
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Function.WebView;
import com.dradetor.hospital.register.CSHSD.Library.Common.DateHelper;
import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Education_Data;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Education_Item;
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

public class Education_List extends CommonFunctionCallBackActivity {
    /**
     * Holds the first item of the first record's health list; it is assigned only on a successful
     * load and is read by the more button and by the adapter rows.
     */
    private Health_Education_Item health_Education_Item;
    private ProgressDialog progressDialog = null;
    private CommonFunction cf;
    private ListView base;
    private MyCustomAdapter myCustomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any lifecycle callback runs, since onStart, onResume, onPause, onStop and
        // onDestroy all dereference cf.
        cf = new CommonFunction(getClass().getSimpleName(), this, false, 2036, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);
        this.setContentView(R.layout.education_list);
        base=findViewById(R.id.base);
        // The cover stays up until the callback runs; it is hidden first in both the success and
        // failure branches.
        showCover("","");
        Databall.Share().memberHelper.getEducation(new MemberHelper.MemberCallback() {
            @Override
            public void DidFinish(boolean isSuccess, String message) {
                // The callback may arrive off the UI thread, so all view work is posted through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCover();
                        if(isSuccess){
                            Gson gson=new Gson();
                            // Expects message to be a JSON array of Health_Education_Data; only
                            // index 0 is ever used.
                            ArrayList<Health_Education_Data> dataArrayList=gson.fromJson(message
                                    ,new TypeToken<ArrayList<Health_Education_Data>>(){}.getType());
                            // When the array is empty, only the cover is hidden; no alert appears
                            // and the screen stays empty.
                            if(dataArrayList.size()>0){
                                Health_Education_Data data= dataArrayList.get(0);

                                if(data.getHealthList().size()>0){
                                    health_Education_Item = data.getHealthList().get(0);
                                    ((TextView)findViewById(R.id.nameTextView)).setText(data.getName());
                                    TextView dueTextView=findViewById(R.id.dueTextView);
                                    // The due date is formatted by DateHelper.toROCShowString
                                    // before it is shown.
                                    dueTextView.setText("預產期："+ DateHelper.toROCShowString(data.getDue(),1));
                                    TextView pregantTextView=findViewById(R.id.pregantTextView);
                                    pregantTextView.setText("妊娠期："+data.getWeek()+"週");
                                    // The two entries serve only to give exactly two rows. The
                                    // adapter ignores their values and picks content by position:
                                    // row 0 shows the reminder and row 1 shows the growth text.
                                    ArrayList<Integer> sectionArray=new ArrayList<>();
                                    sectionArray.add(new Integer(1));
                                    sectionArray.add(new Integer(1));
                                    // The adapter is attached only after health_Education_Item is
                                    // assigned, so getView never reads it while it is null.
                                    myCustomAdapter=new MyCustomAdapter(context,R.layout.education_memo_cell,sectionArray);
                                    base.setAdapter(myCustomAdapter);
                                }else{
                                    showAlertDialog("", "所填寫的預產期已過，請重新填寫", new FMActivate.Callback() {
                                        @Override
                                        public void userSelect(boolean isOK) {
                                            gotoPregnant_Add();
                                        }
                                    });
                                }
                            }
                        }else{
                            // On failure the server's message is shown, and the callback moves to
                            // Pregnant_Add whatever isOK is.
                            showAlertDialog("", message, new FMActivate.Callback() {
                                @Override
                                public void userSelect(boolean isOK) {
                                    gotoPregnant_Add();
                                }
                            });
                        }
                    }
                });
            }
        });
        ImageButton button=findViewById(R.id.resetBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirm button reports true and the cancel button false; only true starts
                // the removal.
                popupMessage("清除資料",
                        "是否確定要清除預產期資訊",
                        "我要清除資料",
                        "我按錯了",
                        new FMActivate.Callback() {
                            @Override
                            public void userSelect(boolean isOK) {

                                if(isOK){
                                    showCover("","");
                                    // On success an alert is shown, and its callback opens
                                    // MainMenu and finishes this screen. On failure the message
                                    // appears in a single-button dialog and the user stays here.
                                    Databall.Share().memberHelper.removeDueDate(new MemberHelper.MemberCallback() {
                                        @Override
                                        public void DidFinish(boolean isSuccess, String message) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideCover();
                                                    if(isSuccess){
                                                        showAlertDialog("清除預產期","預產期資訊已經清除完成。", new FMActivate.Callback() {
                                                            @Override
                                                            public void userSelect(boolean isOK) {
                                                                Intent intent = new Intent();
                                                                intent.setClass(Education_List.this, MainMenu.class);
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                        });
                                                    }else{
                                                        ShowAlertDialog("清除資料失敗", message);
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
        // health_Education_Item is read at click time and is only set once a load has returned a
        // non-empty health list; until then the button does nothing.
        ImageButton moreButton=findViewById(R.id.moreBtn);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(health_Education_Item==null) return;
                Bundle bundle=new Bundle();
                bundle.putString("Detail Url String",health_Education_Item.getEducationURL());
                bundle.putString("FunctionName String","衛教資訊");
                Intent intent = new Intent();
                intent.setClass(context, WebView.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        ImageButton backButton=findViewById(R.id.retBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Education_List.this, MainMenu.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Starts Pregnant_Add with "Type of Function" set to MainMenuTypeHealthEducation and finishes
     * this activity, so Back will not return to this screen.
     */
    private void gotoPregnant_Add() {
        Bundle bundle = new Bundle();
        bundle.putInt("Type of Function", MainMenu.MainMenuTypeHealthEducation);
        Intent intent = new Intent();
        intent.setClass(Education_List.this, Pregnant_Add.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // startLog is called both here and in onResume, so a fresh start calls it twice.
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the service again on every resume, pairing with the stopService message sent in
        // onPause.
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onPause() {
        // Sends stopService before super.onPause, while cf is still usable in this pause.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The intent is stopped after super.onDestroy; cf is not used after this.
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When progressDialog is showing, Back only dismisses it. Otherwise Back or Home calls
        // returnSelectPage and replaces keyCode with KEYCODE_0, so super.onKeyDown does not handle
        // the original key.
        if (progressDialog != null) {
            if ((keyCode == KeyEvent.KEYCODE_BACK && progressDialog
                    .isShowing())) {
                progressDialog.dismiss();
                cf.nslog("back");
            } else if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_HOME) {
                returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopService is sent on stop only when cf reports a move to another page; stopLog always
        // runs.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        cf.stopLog();
    }

    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(Education_List.this, MainMenu.class);
        startActivity(intent);
        finish();
    }

    private void ShowAlertDialog(String titleString, String messageString) {
        // The dialog is shown only while context is an Activity that is not finishing, so no
        // window is opened on a screen that is closing.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this,
                        R.style.AlertDialogStyle);

                dialog.setTitle(titleString);
                dialog.setMessage(messageString);
                dialog.setPositiveButton("好的，我瞭解了", null);
                dialog.show();
            }
        }

    }

    /**
     * Either button label may be null to leave that button out; callback must be non-null whenever
     * a button is present, since both listeners call it directly.
     */
    protected void popupMessage(String titleString,String msgCText,String confirmString,String cancelString, final FMActivate.Callback callback){
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(
                this, R.style.AlertDialogStyle);

        dialog.setTitle(titleString);
        dialog.setMessage(msgCText);
        if(confirmString!=null) {
            dialog.setPositiveButton(confirmString, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    callback.userSelect(true);
                }
            });
        }
        if(cancelString!=null) {
            dialog.setNegativeButton(cancelString,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.userSelect(false);
                        }
                    });
        }
        dialog.show();
    }
    public class MyCustomAdapter extends ArrayAdapter<Integer> {
        public MyCustomAdapter(Context context,int textViewResourceId,ArrayList<Integer> objects){
            super(context,textViewResourceId,objects);
        }
        /**
         * Inflates a new memo row each time. Position 0 gets the first title image and the item's
         * reminder, and any other position gets the second image and the growth text.
         */
        public View getView(final int position,View convertView,ViewGroup parent){
            LayoutInflater inflater=getLayoutInflater();
            View view=inflater.inflate(R.layout.education_memo_cell,parent,false);
            ImageView titleImage=(ImageView) view.findViewById(R.id.titleImageView);
            TextView memoTextView=(TextView)view.findViewById(R.id.memoTextView);
            if(position==0){
                titleImage.setBackgroundResource(R.mipmap.healthedu_11_01);
                memoTextView.setText(health_Education_Item.getReminder());
            }else{
                titleImage.setBackgroundResource(R.mipmap.healthedu_11_02);
                memoTextView.setText(health_Education_Item.getGrowth());
            }
            return view;
        }
    }
}
