/*
 * Shows one department's doctor register rows in a list, followed by a single memo row. onCreate
 * reads the department index from the intent and requests register data. callBackFunction takes a
 * bundle holding a map from department name to RegisterItem lists, plus the ordered department
 * names, picks the list by that index and hands it to showRegister, which builds MyCustomAdapter.
 * Each doctor row shows a status image and the doctor's photo. The photo is read from the app's
 * doctorV2 folder, or downloaded into it on a background thread and posted back to the row. Back,
 * home and the return button all finish the page.
 */
package com.dradetor.hospital.register.CSHSD.Register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Library.ApplicationShare;
import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.adhelper.ADView;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;
import com.dradetor.mobile.register.common.libary.data.TeamItemV2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DepartmentRegisterReader extends CommonFunctionCallBackActivity {
    /**
     * Gets a brand-new adapter each time showRegister runs.
     */
    private ListView base;
    private ADView adview;
    private CommonFunction cf;
    private ApplicationShare shareInstance;
    /**
     * Index into the department-name list of the callback bundle, set once in onCreate from the
     * intent extra.
     */
    int type = 0;
    /**
     * Row count of the current adapter: the allDocList size plus one memo row. getView compares
     * position with totalCount - 1 to find the memo row, so this must be set before the adapter is
     * attached.
     */
    private int totalCount = 0;

    /**
     * Replaced wholesale by callBackFunction. It may become null when the chosen department has no
     * entry in the map, which showRegister checks for.
     */
    private ArrayList<RegisterItem> allDocList = new ArrayList<>();//目前all Doc

    /**
     * 一開始動作內容
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shareInstance supplies the adapter's memo texts and the map from doctor ID to team item.
        shareInstance = (ApplicationShare) getApplication();
        // requestWindowFeature has to come before setContentView, because Android rejects it once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.registerlist);
        //由 intent 的 type 決定要顯示的科別
        type = getIntent().getIntExtra("type", 0);

        // cf is created before any other call on it; onResume, onPause and onDestroy all use it
        // without a null check.
        cf = new CommonFunction(getClass().getSimpleName(),this, false, CommandPool.HospitalRegisterListActivityID, CommandPool.HospitalID);
        base = (ListView) findViewById(R.id.base);
        // Asks for the register list. callBackFunction is where this class reads register lists
        // out of a bundle and fills the list.
        cf.sendMessageToService(CommandPool.getRegisterListData);

        ImageButton ret = (ImageButton) this.findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);

        cf.startLog(CommandList.FlurryID);
        cf.checkService();


        //廣告設定
        adview = new ADView(this);
        FrameLayout layout = (FrameLayout) findViewById(R.id.adlayout);
        // The ad view is kept in a field so onResume and onPause can restart and stop its timer.
        layout.addView(adview);

    }

    /**
     * 從stop 回到 runt
     */
    @Override
    protected void onResume()
    {
        cf.checkService();
        // Restarts the ad only when it is stopped, pairing with adview.stopTimer in onPause.
        if (adview != null && adview.isStop())
        {
            adview.restartAD();
        }
        super.onResume();
        cf.nslog("on resume");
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
                // The key code is swapped for KEYCODE_0 so the superclass does not also run its
                // own back handling on an activity that returnSelectPage is already finishing.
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
        intent.setClass(DepartmentRegisterReader.this, MainMenu.class);
        // The flag is set on cf before finish() closes this page.
        cf.setGoToNextPage(true);
        finish();
        cf.nslog("on return select page");
    }


    /**
     * call back function for autoRestart
     */
    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(DepartmentRegisterReader.this, MainMenu.class);
        // The restart callback starts MainMenu explicitly before finishing, and it checks cf for
        // null before using it.
        startActivity(intent);
        if(cf != null)
            cf.setGoToNextPage(true);
        finish();
    }

    /**
     * 如果偵測到暫停頁面就停止公告的計時
     */
    @Override
    protected void onPause()
    {
        //切換到背景
        cf.sendMessageToService(CommandPool.stopService);
        // Stops the ad timer while the page is in the background; onResume restarts it.
        adview.stopTimer();
        super.onPause();
        cf.nslog("on onPause");
    }

    /**
     * stop時
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        cf.nslog("on stop");
    }

    /**
     * 離開頁面刪除 handler註冊訊息
     */
    @Override
    protected void onDestroy(){
        cf.nslog("on destory");
        cf.stopIntent();
        super.onDestroy();
    }

    /**
     * the function I used to keep handler
     * @param bundle    the handler pass bundle
     */
    public void callBackFunction(Bundle bundle){
        super.callBackFunction(bundle);
        // Only the HashMap type itself is checked by this cast at runtime; the key and element
        // types are not.
        HashMap<String, ArrayList<RegisterItem>> registerLists = (HashMap<String,ArrayList<RegisterItem>>)bundle.getSerializable(CommandPool.newRegisterList);
        ArrayList<String> nameOfDept = bundle.getStringArrayList(CommandPool.newRegisterDeptList);
        // A bundle missing either key leaves the current list and adapter untouched.
        if(registerLists == null || nameOfDept == null)
            return;

        // type must be a valid index into nameOfDept. The department name then picks its list out
        // of registerLists.
        allDocList = registerLists.get(nameOfDept.get(type));
        // With nameOfDept holding A, B, C and type 1, the list stored under B is shown and logged
        // with its size.
        cf.nslog(nameOfDept.get(type) + " " + allDocList.size());


        showRegister();
    }

    /**
     * 顯示醫師掛號狀態
     */
    private void showRegister(){
        if(allDocList == null)
            return;
        // Adds one row for the memo. Four register items give totalCount 5, with rows 0 to 3 for
        // doctors and row 4 for the memo; an empty list gives a single memo row.
        totalCount = allDocList.size() + 1;
        // The array only sets the row count; its entries stay null because getView draws every row
        // from allDocList.
        String[] temp = new String[totalCount];
        base.setAdapter(new MyCustomAdapter(this, R.layout.registerlistitem, temp));

    }

    // Create a custom ListAdapter
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater machine = getLayoutInflater();
            final View customView = machine.inflate(R.layout.registerlistitem,
                    parent, false);

            if(position == totalCount - 1){//最後要顯示的內容
                LinearLayout part1 = (LinearLayout)customView.findViewById(R.id.part1);
                part1.setVisibility(View.GONE);

                LinearLayout part2 = (LinearLayout)customView.findViewById(R.id.part2);
                part2.setVisibility(View.VISIBLE);

                TextView part2Text = (TextView)customView.findViewById(R.id.part2Text);
                part2Text.setVisibility(View.VISIBLE);
                // The memo text depends on whether any doctor rows exist: getRegisterOn for a
                // non-empty list, getRegisterOff for an empty one.
                if(allDocList.size() > 0)
                    part2Text.setText(shareInstance.getMemo.getMemoItem().getRegisterOn());
                else
                    part2Text.setText(shareInstance.getMemo.getMemoItem().getRegisterOff());

                return customView;
            }
            else{
                // Positions below totalCount - 1 map one-to-one onto allDocList.
                RegisterItem reg = allDocList.get(position);

                TextView deptName = (TextView)customView.findViewById(R.id.dept);
                deptName.setText(reg.getDeptName());

                TextView dayTime = (TextView)customView.findViewById(R.id.dayTime);
                dayTime.setText(reg.getTimeString());

                TextView name = (TextView)customView.findViewById(R.id.titleName);
                name.setText(reg.getTitle());

                TextView room = (TextView)customView.findViewById(R.id.roomNO);
                room.setText(reg.getRoom() + " 診");

                TextView docName = (TextView)customView.findViewById(R.id.doctorName);
                // A null doctor name shows as blank rather than as the text null.
                if(reg.getDoctor() != null)
                    docName.setText(reg.getDoctor());
                else
                    docName.setText("");

                TextView regNo = (TextView)customView.findViewById(R.id.registerNo);
                regNo.setText(String.valueOf(reg.getNo()));
                // Status 0 is rewritten to 2 on the item itself, so the change sticks in
                // allDocList for later redraws.
                if(reg.getStatus() == 0)
                    reg.setStatus(2);
                // Builds the mipmap name from the status with two digits: status 2 gives live0602,
                // status 11 gives live0611. getIdentifier returns 0 when no such resource exists,
                // and setBackgroundResource(0) clears the background.
                String image = String.format(Locale.TAIWAN,"live06%02d", reg.getStatus());
                int id = getResources().getIdentifier(image, "mipmap", getPackageName());
                regNo.setBackgroundResource(id);

                /*utilize this to find the size of some resource*/
                BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.mipmap.lived00);

                // The ImageView is sized to the placeholder lived00, so a later photo of another
                // size takes the same space.
                final int width = bd.getIntrinsicWidth();
                final int height = bd.getIntrinsicHeight();
                ImageView picture = (ImageView)customView.findViewById(R.id.picture);
                picture.getLayoutParams().width = width;
                picture.getLayoutParams().height = height;

                // The photo name is the team item's picture ID plus .jpg, looked up by the
                // register item's doctor ID. A doctor with no team item gets null and the
                // placeholder.
                final String picFullName = shareInstance.getMemo.getTeamItemByDoctorID().get(reg.getDoctorIDString()) != null ? shareInstance.getMemo.getTeamItemByDoctorID().get(reg.getDoctorIDString()).getPictureID()+".jpg" :  null ;
                final TeamItemV2 ti = shareInstance.getMemo.getTeamItemByDoctorID().get(reg.getDoctorIDString());
                if(picFullName != null && ti != null){
                    // Photos are cached under the app's private files directory in doctorV2, the
                    // same path downloadFile writes to.
                    final String pictureFullPathName = getFilesDir() + "/doctorV2/" + picFullName;
                    File existPicture = new File(pictureFullPathName);
                    // A missing file shows the placeholder now and fetches the photo on a new
                    // thread; downloadFile swaps the photo in on the UI thread when done.
                    if(!existPicture.exists()){
                        picture.setImageResource(R.mipmap.lived00);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String targetURL = "https://storage.example/team/doctors/" + picFullName;
                                downloadFile(targetURL, picFullName, picture);
                            }
                        }).start();
                    }
                    else
                        picture.setImageBitmap(decodeFile(pictureFullPathName));
                }
                else
                    picture.setImageResource(R.mipmap.lived00);

                return customView;
            }
        }
    }

    public void downloadFile(String url, String fileName, final ImageView pic) {
        try {
            // The URL is passed through NetworkHelper.routeUrl before the connection is opened.
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(com.dradetor.mobile.register.common.libary.network.NetworkHelper.routeUrl(url)).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // Reads the whole response body into memory before decoding it.
            final byte[] imageBytes = getBytes(urlConnection.getInputStream());

            final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (bitmap == null) throw new IOException("not a picture: " + url); // no empty file left in the cache
            final String fileFullName = getApplicationContext().getFilesDir() + "/doctorV2/" + fileName;

            File file = new File(fileFullName);
            // Writes to the same doctorV2 path getView checks, so the next bind reads the photo
            // from disk. Names built in getView end in .jpg and take the JPEG branch; PNG output
            // ignores the quality value.
            OutputStream os = new FileOutputStream(file);
            //有可能是jpg or png
            if(fileName.contains("jpg"))
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            else
                bitmap.compress(Bitmap.CompressFormat.PNG, 90 , os);
            os.flush();
            os.close();

            // Views may only be touched on the UI thread, so the bitmap is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pic.setImageBitmap(bitmap);
                }
            });
        } catch (Exception e) {
            // Any failure, whether network, decode or file write, is only printed, and the row
            // keeps its placeholder.
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream into a growing buffer in 1024-byte reads until read returns -1. A
     * 2500-byte body takes reads of 1024, 1024 and 452 bytes. The stream is not closed here.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Decodes a cached photo with inPurgeable set. The inNativeAlloc field is set by reflection
     * where the platform has it, and any exception from that lookup is ignored so decoding goes
     * on. A null name returns null, and BitmapFactory.decodeFile also returns null for an
     * unreadable file.
     */
    public Bitmap decodeFile(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true; // inPurgeable is used to free up memory
        try {
            BitmapFactory.Options.class.getField("inNativeAlloc")
                    .setBoolean(options, true);
        } catch (Exception e) {

        }
        Bitmap myBitmap = null;
        if (fileName != null) {
            myBitmap = BitmapFactory.decodeFile(fileName, options);
        }
        return myBitmap;
    }
}
