/*
 * Lets the member pick a pregnancy due date and save it. The date button opens a picker limited to
 * tomorrow through 280 days ahead and keeps both the displayed and the raw date string. The shared
 * functionClick listener either sends the raw string through memberHelper.updateDueDate or clears
 * the choice; after a successful save it copies the date into the cached login user and opens
 * Obstetrics_List or Education_List, depending on the function type in the intent. The lifecycle
 * and key handling mirror Obstetrics_List, with CommonFunction managing the service and logging.
 */
package com.dradetor.hospital.register.CSHSD.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Library.Common.InputHelper;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.MemberHelper;
import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Locale;

public class Pregnant_Add  extends CommonFunctionCallBackActivity {
    private CommonFunction cf;
    private ProgressDialog progressDialog = null;
    private TextView dueDateTextView;
    private ImageButton dueImageButton;
    /**
     * The raw string from the picker and the only value that gets saved; an empty string means no
     * date is chosen, and the update path refuses it.
     */
    private String dueDateString = "";
    public final static String PregantFunctionType = "Type of Function";
    /**
     * Stays -1 when no extra is given; any value other than MainMenuTypeObstetrics sends a
     * successful save to Education_List.
     */
    private int functionType = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cf = new CommonFunction(getClass().getSimpleName(), this, false, 2036, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);
        setContentView(R.layout.pregnant_add);
        // getIntExtra also falls back to -1 when the bundle exists but lacks this key.
        if (getIntent().getExtras() != null) {
            functionType = getIntent().getIntExtra(PregantFunctionType, -1);
        }
        ((TextView)findViewById(R.id.nameTextView)).setText(
                Databall.Share().memberHelper.getLoginUserItem().getName());
        dueDateTextView = (TextView)findViewById(R.id.bithdayTextview);
        dueImageButton = (ImageButton)findViewById(R.id.dueImageButton);
        dueImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bounds are counted from the moment of the click: opened on day D, the
                // earliest date that can be picked is D+1 and the latest is D+280, so today and
                // past dates are excluded.
                Calendar minDate = Calendar.getInstance(Locale.TAIWAN);
                minDate.add(Calendar.DATE, 1);//Tomorrow
                Calendar maxDate = Calendar.getInstance(Locale.TAIWAN);
                maxDate.add(Calendar.DATE, 280);
                // The current display text is passed in as the starting value, so reopening the
                // picker begins at the date last chosen.
                InputHelper.getBookingDate(context,
                        dueDateTextView.getText().toString(),
                        InputHelper.InputHelperDateDisplayType.TW,
                        minDate.getTime(),
                        maxDate.getTime(),
                        new InputHelper.DateCallback() {
                            @Override
                            public void inputCompletion(View view,
                                                        String inputDateString,
                                                        String selectBookingDateString,
                                                        String selectBookingRawDateString, String displayBookingdateString) {
                                // Specify the date format that matches the given date.
                                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
                                // inputDateString must be in yyyyMMdd form, or parsing throws. diff
                                // is today minus the chosen date, so a date 20 days ahead gives
                                // -20. It is only printed.
                                LocalDate firstDate = LocalDate.parse(inputDateString, formatter);
                                LocalDate secondDate = LocalDate.now();
                                long diff = ChronoUnit.DAYS.between(firstDate, secondDate);
                                System.out.println("Days: " + diff);
                                // The display form goes to the screen while the raw form is stored
                                // for the server; the two strings are kept separately and only the
                                // raw one is sent.
                                dueDateTextView.setText(displayBookingdateString);
                                dueDateString = selectBookingRawDateString;
                            }
                        });
            }
        });
        ImageButton updateDueButton = (ImageButton)findViewById(R.id.updateDueButton);
        ImageButton refillButton = (ImageButton)findViewById(R.id.refillButton);
        updateDueButton.setOnClickListener(functionClick);
        refillButton.setOnClickListener(functionClick);
        ImageButton ret = (ImageButton)findViewById(R.id.retBtn);
        ret.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //返回選單
                Intent intent = new Intent();
                intent.setClass(Pregnant_Add.this, MainMenu.class);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Leaves this screen for the list that matches the function type received in onCreate, and
     * finishes this screen so Back does not return to the form.
     */
    private void gotoNextpage(){
        Intent intent = new Intent();
        if (functionType == MainMenu.MainMenuTypeObstetrics){
            intent.setClass(Pregnant_Add.this, Obstetrics_List.class);
        }else{
            intent.setClass(Pregnant_Add.this, Education_List.class);
        }
        startActivity(intent);
        finish();
    }
    /**
     * The update and refill buttons share this listener and are told apart by their tag string:
     * "101" takes the save path and any other tag clears the form. Each view given this listener
     * needs a tag, since getTag().toString() is called on it unchecked.
     */
    private View.OnClickListener functionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag().toString().equals("101")){
                if (dueDateString.length()>0){
                    // The cover stays up until the update callback runs, and it is hidden on both
                    // success and failure.
                    showCover("", "");
                    Databall.Share().memberHelper.updateDueDate(dueDateString, new MemberHelper.MemberCallback() {
                        @Override
                        public void DidFinish(boolean isSuccessful, String errormessage) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideCover();
                                    if (isSuccessful){
                                        // The cached login user gets the same raw string that was
                                        // saved, so code reading that item sees the new date
                                        // without fetching it again.
                                        Databall.Share().memberHelper.getLoginUserItem().setPregnants(dueDateString);
                                        gotoNextpage();
                                    }else{
                                        // On failure the form keeps its chosen date so the user
                                        // can try again.
                                        ShowAlertDialog("更新預產期", errormessage);
                                    }
                                }
                            });
                        }
                    });
                }else {
                    ShowAlertDialog("更新預產期", "預產期資訊不可空白");
                }
            }else{
                // Clearing both the stored string and the text makes the next update attempt hit
                // the empty-date message.
                dueDateString = "";
                dueDateTextView.setText("");
            }
        }
    };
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
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }
    /**
     * Same handling as Obstetrics_List: Back or Home opens MainMenu, and KEYCODE_0 is passed to
     * the superclass in place of the original key.
     */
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
        // stopService is sent here only when CommonFunction reports that the app is moving to
        // another page; onPause has already sent it once.
        if (cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        cf.stopLog();
    }
    //回選單
    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(Pregnant_Add.this, MainMenu.class);
        startActivity(intent);
        finish();
    }

    //Normal Dialog
    private void ShowAlertDialog(String title, String message)
    {
        // Nothing is shown when the inherited context is not an Activity or is already finishing.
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
}
