/*
 * Checks a doctor code against the server before opening the doctor search screen. Tapping OK
 * builds a JSON request from the logged-in member's ID number, birthday and password plus the
 * typed code, and passes it to the shared DoctorHelper held in Databall. A return code of 0 starts
 * DoctorSearch, and any other code shows the server message in a dialog. Reset clears the field,
 * and Back returns to MainMenu and finishes this screen. The lifecycle methods forward to the
 * CommonFunction helper created first in onCreate.
 */
package com.dradetor.hospital.register.CSHSD.Doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.DoctorHelper;

import org.json.JSONObject;

public class DoctorCheck extends CommonFunctionCallBackActivity {
    private CommonFunction cf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else in onCreate because every lifecycle override below calls
        // into it, so it must be set before onStart and onResume run.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2036, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);
        // 設定顯示的畫面
        this.setContentView(R.layout.doctor_check);
        // EditView
        EditText doctorEdit = findViewById(R.id.inputEdit);
        // 送出驗證
        ImageButton okBtn = findViewById(R.id.okBtn);
        okBtn.setOnClickListener(v -> {
            this.showCover("", "載入中...");
            // The helper is created lazily and kept on the shared Databall, so DoctorSearch later
            // reads this same instance and the data this check loads into it.
            if (Databall.Share().doctorHelper == null) {
                Databall.Share().doctorHelper = new DoctorHelper();
            }
            try {
                JSONObject params = new JSONObject();
                // The credentials are read from memberHelper's login user each time OK is tapped,
                // not once in onCreate.
                params.put("userid", Databall.Share().memberHelper.getLoginUserItem().getIdNumber());
                params.put("birthdate", Databall.Share().memberHelper.getLoginUserItem().getBirthday(1));
                params.put("password", Databall.Share().memberHelper.getLoginUserItem().getPwd());
                params.put("code", doctorEdit.getText());

                Databall.Share().doctorHelper.checkAdmin(params, new DoctorHelper.DoctorCallback() {
                    @Override
                    public void getDataDidFinish(int returnCode, String loginMessage) {
                        // The cover is taken down first in the callback, before either the success
                        // branch or the failure branch runs.
                        DoctorCheck.this.hideCover();
                        Intent intent = new Intent();
                        // Only returnCode 0 counts as success. This screen is not finished here,
                        // so it stays in the back stack under DoctorSearch.
                        if(returnCode == 0){
                            intent.setClass(DoctorCheck.this, DoctorSearch.class);
                            startActivity(intent);
                        }else{
                            // The dialog is built through runOnUiThread so it is created on the UI
                            // thread whichever thread delivers the callback. Its button has an
                            // empty listener, so it only closes the dialog.
                            runOnUiThread(() -> {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DoctorCheck.this);
                                builder.setTitle("驗證失敗");
                                builder.setMessage(loginMessage);
                                builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.show();
                            });
                        }
                    }
                });
            } catch (Exception ex) {
                Log.e("TAG", "Error:", ex);
            }
        });
        // Reset
        ImageButton resetBtn = findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(v -> {
            doctorEdit.setText("");
        });

        // Back
        ImageButton retBtn = findViewById(R.id.retBtn);
        retBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DoctorCheck.this, MainMenu.class);
                startActivity(intent);
                // Finishing after starting MainMenu removes this screen, so going back from the
                // menu does not return here.
                DoctorCheck.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopService is sent here only when the helper reports moving to another page, while
        // onPause sends it on every pause.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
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
}
