/*
 * Builds the app's home menu as a list of rows with three image buttons each, and routes taps on
 * them to other screens by numeric tag. On creation it loads shared memo data through the Databall
 * singleton, then verifies the member. After that it either sends the user to login or shows an
 * optional startup message followed by runtime permission requests. The adapter sets each button's
 * tag from its row and column, and functionClick parses that tag back into one of the MainMenuType
 * constants, so the icon layout and the constant numbering must stay in step. The member button's
 * picture reflects the pending push-news count once verification succeeds.
 */
package com.dradetor.hospital.register.CSHSD;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingSetup;
import com.dradetor.hospital.register.CSHSD.Function.About;
import com.dradetor.hospital.register.CSHSD.Function.Map;
import com.dradetor.hospital.register.CSHSD.Function.NewsList;
import com.dradetor.hospital.register.CSHSD.Function.info;
import com.dradetor.hospital.register.CSHSD.Inspection.InspectionLogin;
import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.GetMemoList;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.MemberHelper;
import com.dradetor.hospital.register.CSHSD.Remind.RemindDataList;
import com.dradetor.hospital.register.CSHSD.member.Login;
import com.dradetor.hospital.register.CSHSD.member.PushNewsList;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class FunctionsSelecter extends FMActivate {
    /**
     * Set once the startup message dialog has been shown, so a later call to afterGetMemoShouldDo
     * goes straight to the permission check instead of showing it again.
     */
    private boolean isHaveRemoteMessage;
    private ConstraintLayout subView;
    private ImageButton hideMeBtn;
    private ListView base;
    private ListView subViewBase;
    /**
     * One inner array per list row, left to right; the last row holds a single icon, so the
     * adapter hides the middle and right buttons there.
     */
    private int[][] icon_image =
            {
                    //row 1
                    {R.drawable.home_01_00,R.drawable.home_02_00,R.drawable.home_03_00}
                    //row 2
                    ,{R.drawable.home_04_00,R.drawable.home_05_00,R.drawable.home_06_00}
                    //row 3
                    ,{R.drawable.home_07_00,R.drawable.home_08_00,R.drawable.home_09_00}
                    //row 4
                    ,{R.drawable.home_10_00,R.drawable.home_11_00,R.drawable.home_12_00}
                    //row 5
                    ,{R.drawable.home_13_00,R.drawable.home_14_00,R.drawable.home_15_00}
                    //row 6
                    ,{R.drawable.home_16_00,R.drawable.home_17_00,R.drawable.home_18_00}
                    //row 7
                    ,{R.drawable.home_19_00}
            };

    //row 1
    public static final int MainMenuTypeRegister = 1001;
    /**
     * Each constant equals 1001 + 3 × row + column with rows and columns counted from zero,
     * matching the tags set in MyCustomAdapter.getView; for example row 1, column 2 gives 1006.
     */
    public static final int MainMenuTypeReminder = 1002;
    public static final int MainMenuTypeOnlineBooking = 1003;
    //row 2
    public static final int MainMenuTypeOnlineBookingReader = 1004;
    public static final int MainMenuTypeTimetable = 1005;
    public static final int MainMenuTypeClassRoom = 1006;
    //row 3
    public static final int MainMenuTypeDrugsBookingV2 = 1007;
    public static final int MainMenuTypeDrugsReader = 1008;
    public static final int MainMenuTypeInspection = 1009;
    //row 4
    public static final int MainMenuTypeObstetrics = 1010;
    public static final int MainMenuTypeBaby = 1011;
    public static final int MainMenuTypeHealthEducation = 1012;
    //row 5
    public static final int MainMenuTypeTeam = 1013;
    public static final int MainMenuTypeAbout = 1014;
    public static final int MainMenuTypeNews = 1015;
    //row 6
    public static final int MainMenuTypeMap = 1016;
    public static final int MainMenuTypePhone = 1017;
    public static final int MainMenuTypeInfo = 1018;
    //row 7
    public static final int MainMenuTypeSystem = 1019;

    private int selectFunction;
    private ImageButton memberBtn;
    private ImageButton subTitleImageBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.functions_selecter);
        // Registers this activity with the shared Databall instance before anything else reads it.
        Databall.Share().setActivity(this);
        // GetMemoList is kept on the shared instance across activities; an existing one is reused
        // and only rebound to this context rather than recreated.
        if(Databall.Share().getMemoList == null){
            Databall.Share().getMemoList = new GetMemoList(this);
        }
        else{
            Databall.Share().getMemoList.setContext(this);
        }
        if(Databall.Share().memberHelper == null){Databall.Share().memberHelper = new MemberHelper();}

        // The cover stays up until member verification reports back, where hideCover is called on
        // both the success and the failure path.
        showCover();


        //用戶
        memberBtn = (ImageButton)findViewById(R.id.memberBtn);
        // Two-stage startup: memo data for the unit must finish loading before member verification
        // runs, because the failure branch reads the login lock flag from the loaded memo item.
        Databall.Share().getMemoList.startToGetData(this, Databall.Share().getUnitName(), new GetMemoList.Callback() {
            @Override
            public void getMemoDidFinish() {

                Databall.Share().memberHelper.verification(new MemberHelper.MemberCallback() {
                    @Override
                    public void DidFinish(boolean isSuccess,String error) {

                        hideCover();
                        if(isSuccess){   //登入

                            afterGetMemoShouldDo();
                            showMemberNewsCount();

                        }
                        else{   //登入失敗
                            // A lock value of 0 forces the login screen, which also finishes this
                            // activity; any other value lets the user continue to the menu without
                            // being logged in.
                            if(Databall.Share().getMemoList.memoItem.getMemberLoginLock() == 0){
                                toLogin();
                            }
                            else{
                                afterGetMemoShouldDo();
                            }
                        }

                    }
                });

            }
        });
        memberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in members open their push news list. Otherwise Login opens with the
                // default-login flag set to false, unlike toLogin, which passes true.
                if(Databall.Share().memberHelper.isLogin()){
                    Intent intent = new Intent();
                    intent.setClass(FunctionsSelecter.this , PushNewsList.class);
                    startFMActivityForResult.launch(intent);
                }
                else{
                    Intent intent = new Intent();
                    intent.putExtra("IS for DefaultLogin" , false);
                    intent.setClass(FunctionsSelecter.this , Login.class);
                    startFMActivityForResult.launch(intent);
                }
            }
        });

        //處理功能小視窗
        hideMeBtn = (ImageButton) findViewById(R.id.hideSubView);
        subView = (ConstraintLayout) findViewById(R.id.subfunctionsSelectView);
        // Closing the sub-function panel hides both the panel and this close button, so neither
        // stays on screen alone.
        hideMeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMeBtn.setVisibility(View.GONE);
                subView.setVisibility(View.GONE);
            }
        });


        base = (ListView) findViewById(R.id.functionsSelectBase);
        // The string array is empty apart from its length, which only sets the row count (seven,
        // one per icon row); getView draws rows from icon_image and never reads the strings.
        base.setAdapter(new MyCustomAdapter(
                this, R.layout.functions_selecter_cell, new String[icon_image.length]
        ));
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }


    private void showMemberNewsCount(){

        // The count is used directly as an index into the eleven badge drawables, so a count of 3
        // selects join_00_03_00 and valid counts run from 0 to 10.
        int countNews = Databall.Share().memberHelper.getPushNewsCount();
        memberBtn.setBackgroundResource(new int[]{
                R.drawable.join_00_00_00
                ,R.drawable.join_00_01_00
                ,R.drawable.join_00_02_00
                ,R.drawable.join_00_03_00
                ,R.drawable.join_00_04_00
                ,R.drawable.join_00_05_00
                ,R.drawable.join_00_06_00
                ,R.drawable.join_00_07_00
                ,R.drawable.join_00_08_00
                ,R.drawable.join_00_09_00
                ,R.drawable.join_00_10_00
        }[countNews]);

    }

    /**
     * Receives a tapped menu button and parses its tag, an Integer set by the adapter, back into a
     * MainMenuType value to choose the screen to open.
     */
    public void functionClick(View sender){
        Intent intent = new Intent();
        switch (Integer.parseInt(sender.getTag().toString())){
            //row 1
            case MainMenuTypeRegister:
                break;
            case MainMenuTypeReminder:
                intent.setClass(this , RemindDataList.class);
                startActivity(intent);
                break;
            case MainMenuTypeOnlineBooking:
                intent.setClass(this , OnLineBookingSetup.class);
                startActivity(intent);
                break;
            //row 2
            case MainMenuTypeOnlineBookingReader:
                intent.setClass(this , OnLineBookingReaderDataInput.class);
                startActivity(intent);
                break;
            case MainMenuTypeTimetable:
                break;
            case MainMenuTypeClassRoom:
               break;
            //row 3
            case MainMenuTypeDrugsBookingV2:
                break;
            case MainMenuTypeDrugsReader:
                break;
            case MainMenuTypeInspection:
                intent.setClass(this , InspectionLogin.class);
                startActivity(intent);
                break;
            //row 4
            case MainMenuTypeObstetrics:
                break;
            case MainMenuTypeBaby:
                break;
            case MainMenuTypeHealthEducation:
                break;
            //row 5
            case MainMenuTypeTeam:
                break;
            case MainMenuTypeAbout:
                intent.setClass(this , About.class);
                startActivity(intent);
                break;
            case MainMenuTypeNews:
                intent.setClass(this , NewsList.class);
                startActivity(intent);
                break;
            //row 6
            case MainMenuTypeMap:
                intent.setClass(this , Map.class);
                startActivity(intent);
                break;
            case MainMenuTypePhone:
                // Places a call to the phone number from the loaded memo item through the shared
                // appShare helper, with a fixed label passed alongside it.
                appShare.callThePhone(this,Databall.Share().getMemoList.memoItem.getPhone(),"總機");
                break;
            case MainMenuTypeInfo:
                intent.setClass(this , info.class);
                startActivity(intent);
                break;
            //row 7
            case MainMenuTypeSystem:
                showResetMessage();
                break;
            default:
                break;
        }
    }


    /**
     * Opens Login in default-login mode and finishes this activity, so backing out of login does
     * not return to this menu.
     */
    private void toLogin(){
        Intent intent = new Intent();
        intent.putExtra("IS for DefaultLogin" , true);
        intent.setClass(this , Login.class);
        startActivity(intent);
        this.finish();
    }

    private void afterGetMemoShouldDo(){
        // Posted to the UI thread so the dialog is shown from there whichever thread delivers the
        // verification callback.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages of two characters or fewer are treated as absent. When a message is
                // shown, the permission check waits until the user dismisses the dialog, so the
                // two prompts never overlap.
                if(Databall.Share().getMemoList.memoItem.getStartupMessage().length() > 2 && !isHaveRemoteMessage){
                    showAlertDialog("" , Databall.Share().getMemoList.getMemoItem().getStartupMessage(), new Callback() {
                        @Override
                        public void userSelect(boolean isConfirm) {
                            checkPermission();
                        }
                    });
                    isHaveRemoteMessage = true;
                }
                else{
                    checkPermission();
                }
            }
        });
    }

    private void checkPermission(){
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (Tiramisu), so older devices
        // are asked for CALL_PHONE alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            String[] params = {
                    android.Manifest.permission.CALL_PHONE
                    ,android.Manifest.permission.POST_NOTIFICATIONS
            };
            String message = "";
            // If both permissions are missing, both stay in params and the combined rationale is
            // used. If only one is missing, params is narrowed to that one and its own message is
            // chosen. Nothing is requested when both are already granted.
            if(!EasyPermissions.hasPermissions(this, params)) {
                if(!EasyPermissions.hasPermissions(this, android.Manifest.permission.CALL_PHONE)
                        && !EasyPermissions.hasPermissions(this, android.Manifest.permission.POST_NOTIFICATIONS)
                ){
                    message = "請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
                }
                else if(!EasyPermissions.hasPermissions(this, android.Manifest.permission.CALL_PHONE)){
                    params = new String[]{android.Manifest.permission.CALL_PHONE};
                    message = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                }
                else if(!EasyPermissions.hasPermissions(this, android.Manifest.permission.POST_NOTIFICATIONS)){
                    params = new String[]{android.Manifest.permission.POST_NOTIFICATIONS};
                    message = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";
                }
                // Request code 123 is shared by both SDK branches, so a result handler cannot tell
                // them apart by code.
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, 123, params)
                                .setRationale(message)
                                .setTheme(R.style.ThemePermission)
                                .setNegativeButtonText("現在不授權使用，下次再決定")
                                .setPositiveButtonText("我再選擇一次")
                                .build()
                );
            }
        }
        else{
            // Below API 33 only CALL_PHONE is checked, and the request is skipped entirely once it
            // has been granted.
            if(!EasyPermissions.hasPermissions(this, android.Manifest.permission.CALL_PHONE)) {
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, 123, android.Manifest.permission.CALL_PHONE)
                                .setRationale("App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。")
                                .setTheme(R.style.ThemePermission)
                                .setNegativeButtonText("現在不授權使用，下次再決定")
                                .setPositiveButtonText("我再選擇一次")
                                .build()
                );
            }
        }

    }

    private void showResetMessage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("刪除設定值");
        builder.setMessage("請問是否需要重設預設使用者資訊，並且在下次開啟本App時顯示宣告頁與設定頁?");
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming stores "0" under the "privacy" key of the private "common"
                // preferences. The dialog tells the user this resets the default user info and
                // brings back the declaration and settings pages on the next launch. Cancel
                // dismisses the dialog without changing anything.
                SharedPreferences sharedPreferences = getSharedPreferences("common" , MODE_PRIVATE);
                SharedPreferences.Editor editData = sharedPreferences.edit();
                editData.putString("privacy" , "0").apply();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }



    /**
     * Renders each list row as up to three image buttons from icon_image, giving each button its
     * MainMenuType tag for functionClick.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
        private String[] list;


        public MyCustomAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call; the recycled convertView is replaced, so no
            // button state carries over from a previous row.
            convertView = getLayoutInflater().inflate(R.layout.functions_selecter_cell, parent, false);

            // each row holds three menu types, numbered from MainMenuTypeRegister
            ImageButton leftBtn = (ImageButton) convertView.findViewById(R.id.functionL);
            leftBtn.setBackgroundResource(icon_image[position][0]);
            // The tag is 1001 + 3 × position for the left button, then +1 and +2 for the middle
            // and right ones. Row 2, for example, gets 1007, 1008 and 1009; the last row (position
            // 6) gets only 1019.
            leftBtn.setTag(position * 3 + 1001);

            ImageButton middleBtn = (ImageButton) convertView.findViewById(R.id.functionM);
            // A row shorter than two icons hides the middle button with INVISIBLE rather than
            // GONE, so the left button keeps its place in the layout.
            if (icon_image[position].length >= 2) {
                middleBtn.setBackgroundResource(icon_image[position][1]);
                middleBtn.setTag(position * 3 + 1002);
            } else {
                middleBtn.setVisibility(View.INVISIBLE);

            }

            ImageButton rightBtn = (ImageButton) convertView.findViewById(R.id.functionR);
            // The right button is shown only when the row has exactly three icons; otherwise it is
            // hidden the same way as the middle one.
            if (icon_image[position].length == 3) {
                rightBtn.setTag(position * 3 + 1003);
                rightBtn.setBackgroundResource(icon_image[position][2]);
            } else {
                rightBtn.setVisibility(View.INVISIBLE);
            }
            return convertView;

        }
    }
}
