/*
 * Runs the home screen of a hospital registration app. A ListView shows rows of up to three image
 * buttons, and each button's integer tag is a function code from 1001 to 1020. A tap on a button
 * either opens another screen, dials a number, shows a dialog, or sends a request to a background
 * service through cf. Service replies arrive asynchronously in the two callBackFunction overloads,
 * which compare lastFocusID with the expected code before acting. Department choices appear in an
 * overlay list filled by one of three adapters, and each adapter starts a different screen. The
 * lifecycle methods pick the admin or non-admin icon table, stop the service when the menu leaves
 * the foreground, and show a stored notification on start.
 */
package com.dradetor.hospital.register.CSHSD;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.hospital.register.CSHSD.Booking.OnLineBookingSetup;
import com.dradetor.hospital.register.CSHSD.Booking.OnLineDrugsBooking;
import com.dradetor.hospital.register.CSHSD.Doctor.DoctorCheck;
import com.dradetor.hospital.register.CSHSD.Doctor.DoctorSearch;
import com.dradetor.hospital.register.CSHSD.Drugs.DrugsSearch;
import com.dradetor.hospital.register.CSHSD.Function.About;
import com.dradetor.hospital.register.CSHSD.Function.Classroom;
import com.dradetor.hospital.register.CSHSD.Function.FMWeb;
import com.dradetor.hospital.register.CSHSD.Function.Map;
import com.dradetor.hospital.register.CSHSD.Function.NewsList;
import com.dradetor.hospital.register.CSHSD.Function.OnLineClinicHourList;
import com.dradetor.hospital.register.CSHSD.Function.Team;
import com.dradetor.hospital.register.CSHSD.Function.info;
import com.dradetor.hospital.register.CSHSD.Inspection.InspectionLogin;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.SetupItem;
import com.dradetor.hospital.register.CSHSD.Register.DepartmentRegisterReader;
import com.dradetor.hospital.register.CSHSD.Remind.RemindDataList;
import com.dradetor.hospital.register.CSHSD.Remind.RemindHelper;
import com.dradetor.hospital.register.CSHSD.health.Baby_Add;
import com.dradetor.hospital.register.CSHSD.health.Baby_Vaccination_List;
import com.dradetor.hospital.register.CSHSD.health.Education_List;
import com.dradetor.hospital.register.CSHSD.health.Obstetrics_List;
import com.dradetor.hospital.register.CSHSD.health.Pregnant_Add;
import com.dradetor.hospital.register.CSHSD.member.Login;
import com.dradetor.hospital.register.CSHSD.member.PushNewsList;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.DoctorHelper;
import com.dradetor.mobile.register.common.libary.data.DeptItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Main menu screen. Each function button's tag is its MainMenuType code, and taps are routed
 * through functionClick. Service-backed entries finish their work later in the callBackFunction
 * overloads. lastFocusID tells those callbacks which entry was tapped.
 */
public class MainMenu extends CommonFunctionCallBackActivity {
    /**
     * Function codes that travel as button tags. MyCustomAdapter assigns 1001 + row * 3 + column,
     * so the order of these constants must match the order of icons in the icon tables.
     */
    public final static int MainMenuTypeRegister = 1001;
    public final static int MainMenuTypeReminder = 1002;
    public static final int MainMenuTypeOnlineBooking = 1003;
    public static final int MainMenuTypeOnlineBookingReader = 1004;
    public static final int MainMenuTypeTimetable = 1005;
    public static final int MainMenuTypeClassRoom = 1006;
    public static final int MainMenuTypeDrugsBookingV2 = 1007;
    public static final int MainMenuTypeDrugsReader = 1008;
    public static final int MainMenuTypeInspection = 1009;
    public static final int MainMenuTypeObstetrics = 1010;
    public static final int MainMenuTypeBaby = 1011;
    public static final int MainMenuTypeHealthEducation = 1012;
    public static final int MainMenuTypeTeam = 1013;
    public static final int MainMenuTypeAbout = 1014;
    public static final int MainMenuTypeNews = 1015;
    public static final int MainMenuTypeMap = 1016;
    public static final int MainMenuTypePhone = 1017;
    public static final int MainMenuTypeInfo = 1018;
    public static final int MainMenuTypeSystem = 1019;
    /**
     * Reached only from the middle button of the last row, which exists only in
     * icon_image_has_admin: 1002 + 6 * 3 = 1020.
     */
    public  static final int  MainMenuTypeDoctor=1020;

    /**
     * Request code for the member news screen; onActivityResult reacts only to results that carry
     * it.
     */
    public static final int REQUEST_CODE = 100;
    private static final String TAG = "MainMenu";
    /**
     * Request code handed to EasyPermissions for both the phone request and the combined phone and
     * notification request.
     */
    private static final int REQUEST_PERMISSION_CALL_PHONE = 123;

    /**
     * Created in onCreate and used by almost every method for logging, service messages and
     * dialogs.
     */
    private CommonFunction cf;

    /**
     * Code of the last tapped function, or -1 before any tap and after a direct register jump. The
     * callbacks check it to decide whether a late reply should still open something.
     */
    private int lastFocusID;

    private RelativeLayout baseView;
    private ImageButton hideMeBtn;
    private int selectFunction;
    private ListView base;
    private ListView secondFunctionArea;
    private ImageButton subTitleImageBtn;
    private ConstraintLayout subView;
    /**
     * Shows the logged-in member's name. It is blank when nobody is logged in, or after the news
     * screen returns result_text true.
     */
    private TextView userName;
    private ImageButton memberBtn;
    /**
     * The active icon table: each inner array is one ListView row, and its length decides how many
     * of the three buttons show. onCreate overwrites it with one of the two tables below before
     * the first adapter reads it.
     */
    private int[][] icon_image = {
            {R.drawable.home_01_00, R.drawable.home_02_00, R.drawable.home_03_00},
            {R.drawable.home_04_00, R.drawable.home_05_00, R.drawable.home_06_00},
            {R.drawable.home_07_00, R.drawable.home_08_00, R.drawable.home_09_00},
            {R.drawable.home_10_00, R.drawable.home_11_00, R.drawable.home_12_00},
            {R.drawable.home_13_00, R.drawable.home_14_00, R.drawable.home_15_00},
            {R.drawable.home_16_00, R.drawable.home_17_00, R.drawable.home_18_00},
            {R.drawable.home_19_00}
    };
    /**
     * Table for members without admin flag "01". Its last row has one icon, so only code 1019
     * appears there.
     */
    private int[][] icon_image_no_admin = {
            {R.drawable.home_01_00, R.drawable.home_02_00, R.drawable.home_03_00},
            {R.drawable.home_04_00, R.drawable.home_05_00, R.drawable.home_06_00},
            {R.drawable.home_07_00, R.drawable.home_08_00, R.drawable.home_09_00},
            {R.drawable.home_10_00, R.drawable.home_11_00, R.drawable.home_12_00},
            {R.drawable.home_13_00, R.drawable.home_14_00, R.drawable.home_15_00},
            {R.drawable.home_16_00, R.drawable.home_17_00, R.drawable.home_18_00},
            {R.drawable.home_19_00}
    };

    /**
     * Table for admin members. Its last row adds a second icon, which gives the button with code
     * 1020.
     */
    private int[][] icon_image_has_admin = {
            {R.drawable.home_01_00, R.drawable.home_02_00, R.drawable.home_03_00},
            {R.drawable.home_04_00, R.drawable.home_05_00, R.drawable.home_06_00},
            {R.drawable.home_07_00, R.drawable.home_08_00, R.drawable.home_09_00},
            {R.drawable.home_10_00, R.drawable.home_11_00, R.drawable.home_12_00},
            {R.drawable.home_13_00, R.drawable.home_14_00, R.drawable.home_15_00},
            {R.drawable.home_16_00, R.drawable.home_17_00, R.drawable.home_18_00},
            {R.drawable.home_19_00,R.drawable.home_24_00}
    };
    private ListView subViewBase;
    /**
     * Filled by the isGetClassroomList_Finish reply and handed to the classroom screen as an
     * extra.
     */
    private ArrayList<String> classroomList;
    /**
     * Department names from the last getRegisterListData reply. ShowDeptTable reads its row text
     * from here, not from the array it was built with.
     */
    private ArrayList<String> deptList;
    private boolean isHaveRemoteMessage;
    /**
     * Built in onCreate from the device token and asked to read the reminder list at once.
     */
    private RemindHelper remindHelper;

    /**
     * Only logs each broadcast it receives.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cf.nslog("mHandleMessageReceiver");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.functions_selecter);
        // Runs before cf is constructed, so the permission check must not use cf.
        methodRequiresPermission();
        cf = new CommonFunction(getClass().getSimpleName(), MainMenu.this, false, 2001, CommandPool.HospitalID);

        // Logging starts here and is ended by stopLog in onStop.
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        // -1 matches no function code, so service replies that arrive before any tap open nothing.
        lastFocusID = -1;
        remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), this, "RemindPlst");
        remindHelper.remindListReader();

        classroomList = new ArrayList<>();
        // With no network, only a warning dialog is shown; the menu is still built.
        if (!cf.isNetworkON()) {
            cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
        }

        userName = (TextView) findViewById(R.id.userName);
        userName.setText("");

        // The name is read only when a member helper exists and reports a login.
        // requireNonNullElse turns a null name into a blank label.
        if (Databall.Share().memberHelper != null && Databall.Share().memberHelper.isLogin()) {
            userName.setText(Objects.requireNonNullElse(Databall.Share().memberHelper.getLoginUserItem().getName(), ""));

        }

        memberBtn = findViewById(R.id.memberBtn);
        // There are three outcomes. With no member helper, the app restarts at MainActivity and
        // this menu closes. A logged-in member gets the push news list, opened for a result so the
        // menu stays. Otherwise the login screen replaces the menu.
        memberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Databall.Share().memberHelper == null) {
                    Intent intent = new Intent();
                    intent.setClass(MainMenu.this, com.dradetor.hospital.register.CSHSD.MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (Databall.Share().memberHelper.isLogin()) {
                    Intent intent = new Intent();

                    intent.setClass(MainMenu.this, com.dradetor.hospital.register.CSHSD.member.PushNewsList.class);

                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainMenu.this, com.dradetor.hospital.register.CSHSD.member.Login.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
        hideMeBtn = (ImageButton) findViewById(R.id.hideSubView);
        subView = (ConstraintLayout) findViewById(R.id.subfunctionsSelectView);
        // Closing the overlay hides both the close button and the sub list; each function that
        // opens the overlay sets both visible.
        hideMeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMeBtn.setVisibility(View.GONE);
                subView.setVisibility(View.GONE);
            }
        });


        // Admin means a logged-in member whose admin field equals "01". A null at any step of the
        // chain selects the non-admin table.
        if(Databall.Share().memberHelper != null && Databall.Share().memberHelper.isLogin() &&
                Databall.Share().memberHelper.getLoginUserItem()!=null
                &&Databall.Share().memberHelper.getLoginUserItem().getAdmin()!=null
                && Databall.Share().memberHelper.getLoginUserItem().getAdmin().equals("01"))

        {
            icon_image=icon_image_has_admin;
        }else {
            icon_image=icon_image_no_admin;

        }
        subViewBase = (ListView) findViewById(R.id.subfunctionsSelectBase);
        base = (ListView) findViewById(R.id.functionsSelectBase);
        // The String array only sets the row count, seven for both tables. MyCustomAdapter takes
        // icons and tags from icon_image and never reads the array's null entries.
        base.setAdapter(new MyCustomAdapter(this, R.layout.functions_selecter_cell, new String[icon_image.length]));
        // Row clicks do nothing; taps are handled by the buttons inside each row.
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


        // Shows the startup message, but only on the first launch.
        afterCheckMemberLock();
    }

    /**
     * Handles a tap on a menu button. The tag may be a String or an Integer, so it is parsed
     * through toString. Cases that return keep this screen. Cases that break fall through to start
     * the chosen screen and finish this one.
     */
    public void functionClick(View view) {
        cf.checkService();
        Intent intent = new Intent();
        // Stored before the switch so that the Register, Timetable and Classroom replies can later
        // check whether they are still wanted.
        lastFocusID = Integer.parseInt(view.getTag().toString());


        switch (Integer.parseInt(view.getTag().toString())) {
            case MainMenuTypeRegister:
                // Only asks whether register data is available. callBackFunction(int) sends the
                // actual fetch, and callBackFunction(Bundle) shows the result.
                cf.sendMessageToService(CommandPool.isGetRegisterListData);
                return;
            case MainMenuTypeReminder:
                intent.setClass(MainMenu.this, RemindDataList.class);

                break;
            case MainMenuTypeOnlineBooking:
                intent.setClass(MainMenu.this, OnLineBookingSetup.class);

                break;
            case MainMenuTypeOnlineBookingReader:
                intent.setClass(MainMenu.this, OnLineBookingReaderDataInput.class);

                break;

            case MainMenuTypeTimetable:
                // The timetable reply arrives as 10041 or bundle flag 4001. It is shown only while
                // lastFocusID is still 1005.
                cf.sendMessageToService(CommandPool.isGetClinicHourListData);
                return;

            case MainMenuTypeClassRoom:
                // When the memo flags an outside site, the prenatal class URL opens in an external
                // viewer and this menu stays. Otherwise the in-app web screen replaces the menu.
                if (share.getMemo.getMemoItem().isOutSiteWeb()) {
                    //將html顯示位置網頁化
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(share.getMemo.getMemoItem().getPrenatalCalss())));
                    return;
                } else {
                    intent.setClass(MainMenu.this, FMWeb.class);
                    break;
                }

            case MainMenuTypeDrugsBookingV2:
                intent.setClass(MainMenu.this, OnLineDrugsBooking.class);

                break;
            case MainMenuTypeDrugsReader:
                intent.setClass(MainMenu.this, DrugsSearch.class);

                break;
            case MainMenuTypeInspection:

                intent.setClass(MainMenu.this, com.dradetor.hospital.register.CSHSD.Inspection.InspectionLogin.class);
                break;
            case MainMenuTypeObstetrics:
            case MainMenuTypeHealthEducation:
                

                // Obstetrics and health education share one check. A logged-in member with a
                // non-null, non-empty pregnants value goes to the matching list. A member without
                // one goes to Pregnant_Add, with the tapped code as an extra.
                if (Databall.Share().memberHelper != null && Databall.Share().memberHelper.isLogin()) {

                    if ((Databall.Share().memberHelper.getLoginUserItem().getPregnants() != null) && (Databall.Share().memberHelper.getLoginUserItem().getPregnants().length() > 0))

                    {
                        
                        if (Integer.parseInt(view.getTag().toString()) == MainMenuTypeObstetrics) {
                                        intent.setClass(MainMenu.this, Obstetrics_List.class);
                        } else {
                            intent.setClass(MainMenu.this, Education_List.class);
                        }

                    } else {

                        intent.putExtra(Pregnant_Add.PregantFunctionType, Integer.parseInt(view.getTag().toString()));
                        intent.setClass(MainMenu.this, Pregnant_Add.class);
                        
                    }

                } else {
                    // Not logged in: a dialog asks the user to log in first, and the menu stays
                    // open.
                    new AlertDialog.Builder(MainMenu.this)
                            .setTitle("注意!!")
                            .setMessage("請先登入會員。")
                            .setPositiveButton("好的，我瞭解了", null)
                            .show();
                    return;
                }

                break;

            case MainMenuTypeBaby:
                // A member with at least one baby goes to the vaccination list. A null or empty
                // baby list leads to the add-baby screen.
                if (Databall.Share().memberHelper != null && Databall.Share().memberHelper.isLogin()) {

                    if ((Databall.Share().memberHelper.getLoginUserItem().getBabies() != null) && (Databall.Share().memberHelper.getLoginUserItem().getBabies().size() > 0)

                    ) {

                        intent.setClass(MainMenu.this, Baby_Vaccination_List.class);
                    } else {

                        intent.setClass(MainMenu.this, Baby_Add.class);
                    }

                } else {
                    new AlertDialog.Builder(MainMenu.this)
                            .setTitle("注意!!")
                            .setMessage("尚未登入，請使用右下角功能，登入會員資訊。")
                            .setPositiveButton("好的，我瞭解了", null)
                            .show();
                    return;
                }

                break;

            // This opens the in-page department picker instead of a new screen.
            case MainMenuTypeTeam:
                subView.setVisibility(View.VISIBLE);
                hideMeBtn.setVisibility(View.VISIBLE);
                // The array only sets the row count to the number of department items;
                // ShowTeamDeptTable reads names from the department list itself.
                String[] deptList = new String[share.getMemo.getDeptItemList().size()];

                ShowTeamDeptTable adapter = new ShowTeamDeptTable(this, R.layout.submenu_select_item, deptList);
                subViewBase.setAdapter(adapter);


                return;
            case MainMenuTypeAbout:
                intent.setClass(MainMenu.this, About.class);
                break;
            case MainMenuTypeNews:
                intent.setClass(MainMenu.this, NewsList.class);

                break;
            case MainMenuTypeMap:
                intent.setClass(MainMenu.this, Map.class);
                break;
            case MainMenuTypePhone:
                // Dials the booking number from the memo without leaving the menu, the same call
                // callThePhone makes.
                cf.callThePhone(share.getMemo.getMemoItem().getBookingphone(), "預約掛號專線");
                return;
            case MainMenuTypeInfo:
                intent.setClass(MainMenu.this, info.class);

                break;
            case MainMenuTypeSystem:
                showResetMessage();
                return;
            case MainMenuTypeDoctor:
                // A logged-in member goes through checkDoctor, which picks the next screen when
                // the admin check answers; anyone else gets the login dialog.
                if(Databall.Share().memberHelper != null && Databall.Share().memberHelper.isLogin())
                {
                    checkDoctor();
                    return;
                }
                else
                {
                    new AlertDialog.Builder(MainMenu.this)
                            .setTitle("注意!!")
                            .setMessage("尚未登入，請使用右下角功能，登入會員資訊。")
                            .setPositiveButton("好的，我瞭解了", null)
                            .show();
                    return;
                }


            // Any other tag, including 1019 handled above by showResetMessage, is matched first;
            // tags outside the switch leave the screen unchanged.
            default:
                return;
        }

        // The type extra is the tag minus 10000; for tag 1003 it is -8997.
        intent.putExtra("type", Integer.parseInt(view.getTag().toString()) - 10000);

        startActivity(intent);

        // finish removes this menu instance, so Back from the opened screen does not return to it.
        finish();


    }

    /**
     * Shows the memo's startup message only while openAppFirst is still true, which defaults to
     * true. The flag is cleared after the first run even when there was no message to show, and
     * showResetMessage does not set it back.
     */
    private void afterCheckMemberLock() {
        SharedPreferences settings = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        boolean openAppFirst = settings.getBoolean("openAppFirst", true);

        if (!openAppFirst) {
            return;
        }

        // A null memo item gives a null message; a null or empty message skips the dialog.
        String message = Databall.Share().getMemoList.getMemoItem() == null ? null : Databall.Share().getMemoList.getMemoItem().getStartupMessage();

        if (message != null) {
            if (!message.isEmpty()) {
                // The dialog is not cancelable, so only its button closes it.
                new AlertDialog.Builder(MainMenu.this).setTitle("").setMessage(message).
                        setPositiveButton("好的，我瞭解了", new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).show();
            }
        }

        settings.edit().putBoolean("openAppFirst", false).apply();
    }


    /**
     * Shows the stored push notification on every start until the user dismisses it once.
     */
    @Override
    protected void onStart() {
        super.onStart();

        SharedPerferenceHelper sh = new SharedPerferenceHelper(this, "UserInfo.ini");

        cf.nslog(sh.getData("notification"));
        String notification = sh.getData("notification");
        // The literal text "null" is what dismissal writes back, so it counts as no notification.
        if (notification != null && !notification.equals("null")) {

            // The stored value must split on '#' into exactly three parts: date, memo and title,
            // in the order of the id array below. For "a#b#c" the dialog shows "發佈日期:a", then b as
            // the memo and c as the title. Any other part count, for example a memo that contains
            // '#', shows nothing.
            String[] info = notification.split("#");
            if (info.length != 3) {
                return;
            }

            info[0] = "發佈日期:" + info[0];

            // A full-screen, no-title theme with a transparent window background, so only the
            // notification layout is visible.
            final Dialog dialog = new Dialog(MainMenu.this, android.R.style.Theme_Black_NoTitleBar);
            dialog.setContentView(R.layout.notification_view);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int[] id = new int[]{R.id.date, R.id.memo, R.id.title};

            for (int i = 0; i < info.length; i++) {
                TextView textView = (TextView) dialog.findViewById(id[i]);
                textView.setText(info[i]);
            }

            ((Button) dialog.findViewById(R.id.dissmiss)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both the button and any other dismissal write "null", so the notification
                    // stops appearing once it has been closed.
                    sh.saveItTo("notification", "null");
                    dialog.dismiss();


                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sh.saveItTo("notification", "null");
                }
            });

            dialog.show();

        }
    }

    /**
     * Repeats the admin test from onCreate and rebuilds the adapter. A login or logout made
     * elsewhere therefore adds or removes the code 1020 button when the menu comes back.
     */
    @Override
    protected void onResume() {
        cf.checkService();


        if(Databall.Share().memberHelper != null && Databall.Share().memberHelper.isLogin() &&
                Databall.Share().memberHelper.getLoginUserItem()!=null
                &&Databall.Share().memberHelper.getLoginUserItem().getAdmin()!=null
                && Databall.Share().memberHelper.getLoginUserItem().getAdmin().equals("01"))

        {
            icon_image=icon_image_has_admin;
           
        }else {
            icon_image=icon_image_no_admin;

        }


        base.setAdapter(new MyCustomAdapter(this, R.layout.functions_selecter_cell, new String[icon_image.length]));
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        super.onResume();
    }

    @Override
    protected void onPause() {

        // Tells the service to stop each time the menu leaves the foreground.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends stop again only when cf has been marked as going to a next page; showClassroomList
        // and allFunction set that mark in this class.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        cf.stopLog();
    }

    @Override
    protected void onDestroy() {

        cf.stopIntent();
        super.onDestroy();
    }


    /**
     * The View parameter lets this serve as a click handler; it dials the same booking line as the
     * phone function code.
     */
    public void callThePhone(View view) {
        cf.callThePhone(share.getMemo.getMemoItem().getBookingphone(), "預約掛號專線");
    }


    /**
     * A second dispatcher. It first hides the second function area and five marker images found by
     * tag. From 1010 upward its codes mean other things than in functionClick: 1010 is the team
     * picker, 1011 About, 1012 news, 1013 map, 1014 info and 1015 reset.
     */
    public void allFunction(View view) {
        cf.nslog("Get tag " + view.getTag());
        cf.checkService();
        secondFunctionArea.setVisibility(View.INVISIBLE);
        ((ImageView) baseView.findViewWithTag("10011")).setVisibility(View.INVISIBLE);
        ((ImageView) baseView.findViewWithTag("10051")).setVisibility(View.INVISIBLE);
        ((ImageView) baseView.findViewWithTag("10061")).setVisibility(View.INVISIBLE);
        ((ImageView) baseView.findViewWithTag("10071")).setVisibility(View.INVISIBLE);
        ((ImageView) baseView.findViewWithTag("10101")).setVisibility(View.INVISIBLE);
        Intent intent = new Intent();

        lastFocusID = Integer.parseInt(view.getTag().toString());
        switch (Integer.parseInt(view.getTag().toString())) {
            case MainMenuTypeRegister:
                cf.sendMessageToService(CommandPool.isGetRegisterListData);
                return;
               

            case MainMenuTypeReminder:
                intent.setClass(MainMenu.this, RemindDataList.class);

                break;
            case MainMenuTypeOnlineBooking:
                intent.setClass(MainMenu.this, OnLineBookingSetup.class);

                break;
            case MainMenuTypeOnlineBookingReader:
                intent.setClass(MainMenu.this, OnLineBookingReaderDataInput.class);

                break;

            case MainMenuTypeTimetable:
                cf.sendMessageToService(CommandPool.isGetClinicHourListData);
                return;

            case MainMenuTypeClassRoom:
                if (share.getMemo.getMemoItem().isOutSiteWeb()) {
                    //將html顯示位置網頁化
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(share.getMemo.getMemoItem().getPrenatalCalss())));
                    return;
                } else {
                    intent.setClass(MainMenu.this, FMWeb.class);
                    break;
                }

            case MainMenuTypeDrugsBookingV2:
                intent.setClass(MainMenu.this, OnLineDrugsBooking.class);

                break;
            case MainMenuTypeDrugsReader:
                intent.setClass(MainMenu.this, DrugsSearch.class);

                break;
            case MainMenuTypeInspection:

                intent.setClass(MainMenu.this, com.dradetor.hospital.register.CSHSD.Inspection.InspectionLogin.class);
                break;
            // Code 1010 shows marker image 10101 and fills the second function area with the team
            // picker, not subView.
            case 1010: {
                ((ImageView) baseView.findViewWithTag("10101")).setVisibility(View.VISIBLE);
                secondFunctionArea.setVisibility(View.VISIBLE);
                String[] deptList = new String[share.getMemo.getDeptItemList().size()];

                ShowTeamDeptTable adapter = new ShowTeamDeptTable(this, R.layout.submenu_select_item, deptList);
                secondFunctionArea.setAdapter(adapter);


                return;
            }

            case 1011:
                intent.setClass(MainMenu.this, About.class);
                break;
            case 1012:


                intent.setClass(MainMenu.this, NewsList.class);
                break;
            case 1013:
                intent.setClass(MainMenu.this, Map.class);
                break;
            case 1014:
                intent.setClass(MainMenu.this, info.class);
                break;
            case 1015:
                showResetMessage();
                return;

            default:
                return;


        }
        intent.putExtra("type", Integer.parseInt(view.getTag().toString()) - 10000);
        // Setting the next-page mark lets onStop send the stop message as the menu closes.
        cf.setGoToNextPage(true);
        startActivity(intent);
        finish();
    }

    /**
     * On confirm, sets privacy to "0" in the common prefs, clears the legal flag in the user info,
     * sets privacypage true in MyPrefs, and logs the member out. Cancel changes nothing. The menu
     * itself stays open either way.
     */
    private void showResetMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
        builder.setTitle("刪除設定值");
        builder.setMessage("請問是否需要重設預設使用者資訊，並且在下次開啟本App時顯示宣告頁與設定頁?");
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences pre = getSharedPreferences("common", MODE_PRIVATE);
                pre.edit().putString("privacy", "0").apply();

                // The user info from cf is changed only in its legal flag before it is handed back
                // to writeUserInfo.
                UserInfo userInfo = cf.reloadUserInfo();
                userInfo.setLegal(false);
                cf.writeUserInfo(userInfo);
                SharedPreferences mainPre = getSharedPreferences("MyPrefs", android.app.Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mainPre.edit();
                editor.putBoolean("privacypage", true);
                editor.apply();
                // A menu restored without the launch has no member helper: the saved member is logged out all the same.
                if (Databall.Share().memberHelper == null) {
                    new SetupItem().load().logout();
                } else {
                    Databall.Share().memberHelper.logout();
                }
            }

        });
        builder.setNegativeButton("取消", null);

        builder.show();
    }

    /**
     * Handles integer replies from the service. A Yes to the register request triggers the real
     * fetch, and a No shows a loading cover that the Bundle overload hides later. Clinic hour
     * replies show the timetable picker or an error dialog.
     */
    @Override
    public void callBackFunction(int type) {

        // The base class sees each reply before this switch acts on it.
        super.callBackFunction(type);
        switch (type) {
            case CommandPool.isGetRegisterListData_Yes:
                cf.sendMessageToService(CommandPool.getRegisterListData);
                break;
            case CommandPool.isGetRegisterListData_No:
                showCover("","資料加載中，請稍候。");

                break;
            case CommandPool.isGetClinicHourListDataReturn_Yes:
                showTimetableDeptMenu();
                break;


            case CommandPool.isGetClinicHourListDataReturn_No:
                cf.ShowAlertDialog(CommandPool.showAlertDialog_notGetClinicHourTable, 0);
                break;

            // Starting the home launcher as a new task sends the app to the background; this
            // activity is not finished.
            case CommandPool.ServiceStopAndRestart:
                cf.nslog("Get 1902");
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);

        }

    }

    /**
     * Shared by both clinic hour reply paths. The array sizes the list to the department items,
     * and ShowTdeptTable opens the clinic hour list for the picked item.
     */
    private void showTimetableDeptMenu() {
        subView.setVisibility(View.VISIBLE);
        hideMeBtn.setVisibility(View.VISIBLE);
        String[] deptList = new String[share.getMemo.getDeptItemList().size()];

        ShowTdeptTable adapter = new ShowTdeptTable(this, R.layout.submenu_select_item, deptList);
        subViewBase.setAdapter(adapter);
    }


    /**
     * Handles replies that carry data. The int under "Intent.Flag" selects the case; Bundle.getInt
     * returns 0 when the key is absent.
     */
    @Override
    public void callBackFunction(Bundle bundle) {
        super.callBackFunction(bundle);
        int intentFlag=bundle.getInt("Intent.Flag");
        switch (intentFlag) {
            case CommandPool.getClinicHourListData:

                // Opens the picker only if Timetable was the last tap.
                if (lastFocusID == MainMenuTypeTimetable) {
                    showTimetableDeptMenu();
                }
                break;
            case CommandPool.getRegisterListData:
                // Ignored unless Register was the last tap. The cover from the
                // isGetRegisterListData_No path is hidden here.
                if (lastFocusID == MainMenuTypeRegister) {
                    hideCover();
                // Replaces the field that ShowDeptTable reads, so it has to be set before the
                // adapter below draws its rows.
                deptList = bundle.getStringArrayList(CommandPool.newRegisterDeptList);

                    // With two or fewer departments, the picker is skipped and the first list
                    // opens directly. Resetting lastFocusID stops a repeated 4002 from opening it
                    // again.
                    if (deptList.size() <= 2) {
                        cf.nslog("直接跳進去");
                        lastFocusID = -1;
                        showDeptList(0);
                        break;

                    } else {
                        subView.setVisibility(View.VISIBLE);
                        hideMeBtn.setVisibility(View.VISIBLE);
                        // The names array only sizes the list. Each row's click passes its
                        // position to showDeptList.
                        String[] deptNames = new String[deptList.size()];
                        ShowDeptTable adapter = new ShowDeptTable(this, R.layout.submenu_select_item, deptNames);
                        subViewBase.setAdapter(adapter);
                        break;
                    }
                }
                break;

            // The list is stored even when another function was tapped; it only opens if Classroom
            // was the last tap.
            case CommandPool.isGetClassroomList_Finish:
                classroomList = bundle.getStringArrayList("new classroom list");

                if (lastFocusID == MainMenuTypeClassRoom) {
                    showClassroomList();
                }
                break;


        }
    }


    /**
     * Register department picker with one row per deptList entry. Each button's tag is 2000 +
     * position so the click can recover its row: row 3 gets "2003", and showDeptList(3) opens that
     * department.
     */
    public class ShowDeptTable extends ArrayAdapter<String> {


        public ShowDeptTable(Context context, int childId, String[] source) {
            super(context, childId, source);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell;

            // convertView is ignored, so every call inflates a fresh cell.
            cell = getLayoutInflater().inflate(R.layout.submenu_select_item, parent, false);

            ImageButton deptBtm = ((ImageButton) cell.findViewById(R.id.btm));
            deptBtm.setTag((2000 + position) + "");
            deptBtm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPosition = Integer.parseInt(v.getTag().toString()) - 2000;

                    showDeptList(clickedPosition);

                }
            });
            String deptItem = deptList.get(position);

            TextView nameText = ((TextView) cell.findViewById(R.id.btmText));

            // Names longer than five characters get 14sp instead of 18sp; a six-character name
            // uses 14sp, a five-character one 18sp.
            if (deptItem.length() > 5) {
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            } else {

                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            }
            nameText.setTypeface(null, Typeface.BOLD);
            // The span also makes the text itself bold, in addition to the bold typeface set on
            // the view.
            SpannableString text = SpannableString.valueOf(deptItem);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);


            nameText.setText(text);


            return cell;
        }

    }


    /**
     * Team picker that reads names by position from the memo's department item list; a click
     * passes the whole DeptItem to showTeamList. The constructor's array only sets the count, so
     * its size must match that list.
     */
    public class ShowTeamDeptTable extends ArrayAdapter<String> {
        public ShowTeamDeptTable(Context context, int childId, String[] source) {
            super(context, childId, source);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View cell;
            cell = getLayoutInflater().inflate(R.layout.submenu_select_item, parent, false);

            ImageButton deptBtm = ((ImageButton) cell.findViewById(R.id.btm));
            deptBtm.setTag((2000 + position) + "");
            deptBtm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPosition = Integer.parseInt(v.getTag().toString()) - 2000;

                    showTeamList(share.getMemo.getDeptItemList().get(clickedPosition));
                }
            });
            // The position indexes the department item list directly, so the row count must not
            // exceed that list's size.
            String deptItem = share.getMemo.getDeptItemList().get(position).getDeptName();

            TextView nameText = ((TextView) cell.findViewById(R.id.btmText));

            if (deptItem.length() > 5) {
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            } else {

                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            }

            nameText.setTypeface(null, Typeface.BOLD);

            SpannableString text = SpannableString.valueOf(deptItem);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);

            nameText.setText(text);

            return cell;
        }
    }

    /**
     * Same layout and 2000 + position tags as the team picker, but a click opens the clinic hour
     * list for the picked DeptItem.
     */
    public class ShowTdeptTable extends ArrayAdapter<String> {
        public ShowTdeptTable(Context context, int childId, String[] source) {
            super(context, childId, source);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View cell;
            cell = getLayoutInflater().inflate(R.layout.submenu_select_item, parent, false);

            ImageButton deptBtm = ((ImageButton) cell.findViewById(R.id.btm));
            deptBtm.setTag((2000 + position) + "");
            deptBtm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPosition = Integer.parseInt(v.getTag().toString()) - 2000;

                    showTDeptList(share.getMemo.getDeptItemList().get(clickedPosition));
                }
            });
            String deptItem = share.getMemo.getDeptItemList().get(position).getDeptName();

            TextView nameText = ((TextView) cell.findViewById(R.id.btmText));

            if (deptItem.length() > 5) {
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            } else {

                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            }
            nameText.setTypeface(null, Typeface.BOLD);
            SpannableString text = SpannableString.valueOf(deptItem);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);

            nameText.setText(text);

            return cell;
        }
    }

    /**
     * Opens the register reader with the department index as the type extra. Unlike functionClick,
     * it keeps the menu open.
     */
    public void showDeptList(int num) {
        cf.nslog(num + "");
        Intent intent = new Intent();
        intent.setClass(MainMenu.this, DepartmentRegisterReader.class);

        intent.putExtra("type", num);
        startActivity(intent);
    }

    /**
     * The DeptItem goes to the Team screen as a Gson JSON string under the key "Dept Item".
     */
    public void showTeamList(DeptItem deptItem) {

        Gson gson = new Gson();
        Intent intent = new Intent();
        intent.setClass(context, Team.class);
        intent.putExtra("Dept Item", gson.toJson(deptItem));
        startActivity(intent);
    }

    /**
     * Same Gson hand-off as showTeamList, but to the clinic hour list screen.
     */
    public void showTDeptList(DeptItem deptItem) {
        Gson gson = new Gson();
        Intent intent = new Intent();
        intent.setClass(context, OnLineClinicHourList.class);
        intent.putExtra("Dept Item", gson.toJson(deptItem));
        startActivity(intent);


    }

    /**
     * Asks for missing permissions at most once every 24 hours: 24 * 60 * 60 * 1000L = 86,400,000
     * ms. The time is saved before asking, so after a denial the next request also waits a day. A
     * first run reads 0, and the difference always exceeds the limit.
     */
    private void methodRequiresPermission() {

        SharedPreferences timerPrefs = context.getSharedPreferences("Timer", MODE_PRIVATE);

        long lastCheckTime = timerPrefs.getLong("CheckPermission", 0);

        long current = System.currentTimeMillis();


        if ((current - lastCheckTime) > 24 * 60 * 60 * 1000L)//一天

        {
            timerPrefs.edit().putLong("CheckPermission", System.currentTimeMillis()).apply();
        } else {

            return;
        }

        List<String> permissions;

        // From API 33, showing notifications also needs a runtime permission, so the request is
        // narrowed to the missing ones, each with a matching rationale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            permissions = new ArrayList<>(Arrays.asList(
                    android.Manifest.permission.CALL_PHONE,
                    android.Manifest.permission.POST_NOTIFICATIONS));

            if (!EasyPermissions.hasPermissions(this, permissions.toArray(new String[]{}))) {
                String message = "";
                // Both missing: both are requested. Only phone missing: phone only. Only
                // notifications missing: notifications only. The outer check ensures that at least
                // one permission is missing, so one of the three branches always runs.
                if (!EasyPermissions.hasPermissions(this, android.Manifest.permission.CALL_PHONE) &&
                        !EasyPermissions.hasPermissions(this, android.Manifest.permission.POST_NOTIFICATIONS)) {
                    permissions = new ArrayList<>(Arrays.asList(
                            android.Manifest.permission.CALL_PHONE,
                            android.Manifest.permission.POST_NOTIFICATIONS));
                    message = "請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
                } else if (!EasyPermissions.hasPermissions(this, android.Manifest.permission.CALL_PHONE)) {
                    permissions = new ArrayList<>(Arrays.asList(
                            android.Manifest.permission.CALL_PHONE
                    ));
                    message = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                } else if (!EasyPermissions.hasPermissions(this, android.Manifest.permission.POST_NOTIFICATIONS)) {
                    permissions = new ArrayList<>(Arrays.asList(
                            android.Manifest.permission.POST_NOTIFICATIONS));
                    message = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";
                }


                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, REQUEST_PERMISSION_CALL_PHONE, permissions.toArray(new String[]{}))
                                .setRationale(message)
                                .setTheme(R.style.ThemePermission)
                                .setNegativeButtonText("現在不授權使用，下次再決定")
                                .setPositiveButtonText("我再選擇一次")

                                .build()
                );
            }

        } else {
            // Below API 33, only the phone permission is requested.
            if (!EasyPermissions.hasPermissions(this, android.Manifest.permission.CALL_PHONE)) {


                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, REQUEST_PERMISSION_CALL_PHONE, android.Manifest.permission.CALL_PHONE)
                                .setRationale("App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。")
                                .setTheme(R.style.ThemePermission)
                                .setNegativeButtonText("現在不授權使用，下次再決定")
                                .setPositiveButtonText("我再選擇一次")

                                .build()
                );
            }
        }
    }

    /**
     * Marks a next page so that onStop stops the service, then opens the classroom screen with the
     * stored list; the menu stays.
     */
    public void showClassroomList() {
        cf.setGoToNextPage(true);
        Intent intent = new Intent();
        intent.setClass(MainMenu.this, Classroom.class);
        intent.putExtra("Target News String", classroomList);
        startActivity(intent);
    }

    /**
     * Only the member news screen, returning RESULT_OK with result_text true, clears the shown
     * name; any other result leaves it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                boolean passBack = data.getBooleanExtra("result_text", false);
                if (passBack) {
                    userName = (TextView) findViewById(R.id.userName);
                    userName.setText("");
                }
            }

        }
    }

    /**
     * Shows a loading cover, then sends the member's id number, birthday, password and an empty
     * code to checkAdmin. When it answers, code 0 opens DoctorSearch and any other code opens
     * DoctorCheck. The doctor helper is created on first use and kept in Databall for later calls.
     */
    private void checkDoctor() {
        showCover("","載入中...");
        if(Databall.Share().doctorHelper==null)
        {
            Databall.Share().doctorHelper=new DoctorHelper();
        }
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("userid",Databall.Share().memberHelper.getLoginUserItem().getIdNumber());
            jsonObject.put("birthdate",Databall.Share().memberHelper.getLoginUserItem().getBirthday(1));
            jsonObject.put("password",Databall.Share().memberHelper.getLoginUserItem().getPwd());
            jsonObject.put("code","");

            Databall.Share().doctorHelper.checkAdmin(jsonObject, new DoctorHelper.DoctorCallback() {
                @Override
                public void getDataDidFinish(int code, String jsonString) {
                    // The cover is hidden only inside the callback, so it stays up until
                    // checkAdmin answers.
                    hideCover();
                    Intent intent=new Intent();
                    if(code==0)
                    {
                        intent.setClass(MainMenu.this, DoctorSearch.class);
                    }else
                    {
                        intent.setClass(MainMenu.this, com.dradetor.hospital.register.CSHSD.Doctor.DoctorCheck.class);
                    }

                    startActivity(intent);
                }
            });


        }catch (Exception e)
        {
            // Errors while building or sending the request are logged under TAG, and no screen is
            // opened.
            Log.e(TAG,"Error:",e);
        }

    }


    /**
     * Menu row adapter. Row p shows the icons in icon_image[p], and its buttons get codes 1001 +
     * 3p, 1002 + 3p and 1003 + 3p.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
        private String[] list;

        public MyCustomAdapter(Context context, int childId, String[] source) {
            super(context, childId, source);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row holds up to three function buttons
            View cell = getLayoutInflater().inflate(R.layout.functions_selecter_cell, parent, false);

            ImageButton btn = ((ImageButton) cell.findViewById(R.id.functionL));

            // The left button is always filled, so every icon row needs at least one icon.
            btn.setBackgroundResource(icon_image[position][0]);
            btn.setTag(Integer.valueOf(1001 + position * 3));
            btn = ((ImageButton) cell.findViewById(R.id.functionM));
            // A row with one icon hides the middle and right buttons; a row with two hides only
            // the right. In row 6 of the admin table, the middle button gets code 1020 and the
            // right one is hidden.
            if (icon_image[position].length >= 2) {
                btn.setBackgroundResource(icon_image[position][1]);
                btn.setTag(Integer.valueOf(1002 + position * 3));
            } else {
                btn.setVisibility(View.INVISIBLE);
            }
            btn = ((ImageButton) cell.findViewById(R.id.functionR));
            if (icon_image[position].length == 3) {

                // Tags are Integer objects here; functionClick parses them through toString, so it
                // works the same as with String tags.
                btn.setTag(Integer.valueOf(1003 + position * 3));
                btn.setBackgroundResource(icon_image[position][2]);
            } else {
                btn.setVisibility(View.INVISIBLE);
            }
            return cell;
        }


    }
}
