/*
 * Shows the disclaimer text and asks the user to agree or decline. Agreeing asks whether to show
 * the page next time. 不再顯示 stores false under "privacypage" in MyPrefs, the flag MainActivity
 * reads to route past this page, and both answers then open MainMenu. Declining shows a dialog
 * that cannot be cancelled, whose only button dismisses it and leaves the user on the disclaimer.
 */
package com.dradetor.hospital.register.CSHSD;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.member.Login;

public class PrivacyPage extends FMActivate {

    @Override
    protected  void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypage);
        TextView tv = (TextView)findViewById(R.id.privaceText);
        tv.setText(R.string.privacy_text);
    }


    public void sureButton(View vw){
        new AlertDialog.Builder(context)
                .setMessage("下次是否還需要顯示本設定頁?")
                .setPositiveButton("不再顯示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The prefs file and key must match what MainActivity.afterCheckInput
                        // reads, or the page keeps appearing.
                        SharedPreferences prefs  = PrivacyPage.this.getSharedPreferences("MyPrefs",MODE_PRIVATE);
                        SharedPreferences.Editor helpEditor = prefs.edit();
                        helpEditor.putBoolean("privacypage", false);
                        helpEditor.apply();
                        afterCheckInput();
                    }
                })

                .setNegativeButton("再次顯示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        afterCheckInput();
                    }
                })
                .setCancelable(false)
                .show();
    }



    public void deniedButton(View vw){

        // This dialog has only one button, so declining never leaves the page.
        new AlertDialog.Builder(context)
                .setMessage("很抱歉，若是不同意本院的免責聲明將無法使用本App。請關閉App或是選擇同意")
                .setPositiveButton("我再看一下免責聲明", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }


    private void afterCheckInput(){
            gotoFunctionsSelecter();
    }

    private void gotoMemberLogin(){
        Intent i = new Intent();
        i.setClass(this, Login.class);
        i.putExtra("IS for DefaultLogin", true);
        startActivity(i);
        this.finish();
    }


    /**
     * Finishing here keeps the disclaimer off the back stack once MainMenu opens.
     */
    private void gotoFunctionsSelecter(){
        Intent i = new Intent();
        i.setClass(this, MainMenu.class);
        startActivity(i);
        this.finish();
    }


}
