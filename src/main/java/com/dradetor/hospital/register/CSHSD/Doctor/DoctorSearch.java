/*
 * Lists doctor search results and opens a detailed record for a chosen row. On creation it shows
 * the data the shared DoctorHelper already holds from the earlier code check. The search button
 * and pull-to-refresh both call SearchData: with an empty box it repeats checkAdmin with an empty
 * code and reloads getData, and otherwise it sends the text as a search and shows getSearchData.
 * setAdapterData turns each JSONArray result into a fresh DoctorSearchAdapter, whose row buttons
 * call GetAllData and start DoctorShow on success. Every request carries the logged-in member's ID
 * number, birthday and password taken from Databall.
 */
package com.dradetor.hospital.register.CSHSD.Doctor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.DoctorHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorSearch extends CommonFunctionCallBackActivity {
    private CommonFunction cf;
    private EditText SearchEditView;
    private TextView SearchEditHint;
    private ImageButton SearchBtn;
    private TextView noData;
    private ListView base;
    private SwipeRefreshLayout swipe;
    private ImageButton ret;
    /**
     * Replaced with a new instance on every setAdapterData call rather than updated in place.
     */
    private DoctorSearchAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2036, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);
        // 設定顯示的畫面
        this.setContentView(R.layout.doctor_search_list);
        // 查詢內容
        SearchEditView = findViewById(R.id.SearchEditView);
        SearchEditHint = findViewById(R.id.SearchEditHint);
        SearchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The hint view acts as a placeholder and is shown only while the box holds no
                // characters. For example, it is hidden after one letter is typed and shown again
                // once that letter is deleted.
                SearchEditHint.setVisibility(editable.length() == 0?View.VISIBLE:View.GONE);
            }
        });
        // 無資料
        noData = findViewById(R.id.noData);
        // 查詢
        SearchBtn = findViewById(R.id.SearchButton);
        // The button and pull-to-refresh both go through SearchData, so they send the same request
        // for the current text.
        SearchBtn.setOnClickListener((view) -> {
            // 執行查詢
            SearchData();
        });
        swipe = findViewById(R.id.swipeRefresh);
        swipe.setOnRefreshListener(() -> {
            // 執行查詢
            SearchData();
            // The refresh spinner is stopped as soon as the request is sent, and progress is shown
            // instead by the cover that SearchData puts up.
            swipe.setRefreshing(false);
        });

        // 回主選單
        ret = findViewById(R.id.retBtn);
        ret.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DoctorSearch.this, MainMenu.class);
                startActivity(intent);
                DoctorSearch.this.finish();
            }
        });
        base = findViewById(R.id.base);
        // doctorHelper is not created here, so this line relies on the screen being opened from
        // DoctorCheck after checkAdmin returned 0, which leaves the helper on Databall holding
        // that result.
        setAdapterData(Databall.Share().doctorHelper.getData());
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
        // Sent before super.onPause on every pause, whereas onStop sends it only when the helper
        // reports moving to another page.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    private void SearchData(){
        // Hides the keyboard first so it does not cover the results or any dialog.
        // getSystemService may return null, hence the check.
        InputMethodManager imm =  (InputMethodManager)getSystemService(Context . INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(SearchEditView.getWindowToken(), 0);
        }
        this.showCover("", "載入中...");
        // This branch picks the request: an empty box reloads the default list through checkAdmin,
        // and a non-empty box searches by the trimmed text. TextUtils.isEmpty counts spaces as
        // content, so a box of three spaces takes the search branch and sends an empty search
        // string after trimming.
        if(TextUtils.isEmpty(SearchEditView.getText())){
            if (Databall.Share().doctorHelper == null) {
                Databall.Share().doctorHelper = new DoctorHelper();
            }
            try {
                JSONObject params = new JSONObject();
                params.put("userid", Databall.Share().memberHelper.getLoginUserItem().getIdNumber());
                params.put("birthdate", Databall.Share().memberHelper.getLoginUserItem().getBirthday(1));
                params.put("password", Databall.Share().memberHelper.getLoginUserItem().getPwd());
                // This branch runs only when the box holds no text, so code is sent empty here.
                params.put("code", SearchEditView.getText().toString().trim());

                Databall.Share().doctorHelper.checkAdmin(params, new DoctorHelper.DoctorCallback() {
                    @Override
                    public void getDataDidFinish(int returnCode, String message) {
                        DoctorSearch.this.hideCover();
                        Intent intent = new Intent();
                        if(returnCode == 0){
                            // getData is read after success, the same source onCreate uses, so
                            // this branch restores the initial list.
                            setAdapterData(Databall.Share().doctorHelper.getData());
                        }else{
                            runOnUiThread(() -> {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DoctorSearch.this);
                                builder.setTitle("搜尋失敗");
                                builder.setMessage(message);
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
        } else {
            if (Databall.Share().doctorHelper == null) {
                Databall.Share().doctorHelper = new DoctorHelper();
            }
            try {
                JSONObject params = new JSONObject();
                params.put("userid", Databall.Share().memberHelper.getLoginUserItem().getIdNumber());
                params.put("birthdate", Databall.Share().memberHelper.getLoginUserItem().getBirthday(1));
                params.put("password", Databall.Share().memberHelper.getLoginUserItem().getPwd());
                // The search term goes under the key search instead of code, and results are read
                // from getSearchData rather than getData.
                params.put("search", SearchEditView.getText().toString().trim());

                Databall.Share().doctorHelper.searchData(params, new DoctorHelper.DoctorCallback() {
                    @Override
                    public void getDataDidFinish(int returnCode, String message) {
                        DoctorSearch.this.hideCover();
                        if(returnCode == 0){
                            setAdapterData(Databall.Share().doctorHelper.getSearchData());
                        }else{
                            runOnUiThread(() -> {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DoctorSearch.this);
                                builder.setTitle("搜尋失敗");
                                builder.setMessage(message);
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
        }
    }
    /**
     * Binds each result object to a row of doctor_search_list_cell. The label shows the object's
     * title field, and the row button requests that result's full data.
     */
    private class DoctorSearchAdapter extends ArrayAdapter<JSONObject> {
        public DoctorSearchAdapter(@NonNull Context context, List<JSONObject> datas) {
            super(context, 0, datas);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View listItem = convertView;
            // convertView is reused when the list recycles a row, so the button listener is set
            // again on every bind to point at the current item.
            if (listItem == null) {
                listItem = LayoutInflater.from(getContext()).inflate(R.layout.doctor_search_list_cell, parent, false);
            }
            JSONObject data = this.getItem(position);
            TextView textView = listItem.findViewById(R.id.textLabel);
            ImageButton imageButton = listItem.findViewById(R.id.imageButton);
            try {
                // Both fields are read before the listener is set. A row missing title or datalist
                // throws JSONException, which is rethrown unchecked, so binding that row fails
                // instead of showing a blank cell.
                final String showtitle = data.getString("title");
                final JSONArray dataList = data.getJSONArray("datalist");
                textView.setText(showtitle);
                imageButton.setOnClickListener(view -> {
                    DoctorSearch.this.showCover("", "載入中...");
                    if (Databall.Share().doctorHelper == null) {
                        Databall.Share().doctorHelper = new DoctorHelper();
                    }
                    // The title is stored on the shared helper before the request is sent, so it
                    // is set even when GetAllData later fails.
                    Databall.Share().doctorHelper.setShowTitle(showtitle);
                    try {
                        JSONObject params = new JSONObject();
                        params.put("userid", Databall.Share().memberHelper.getLoginUserItem().getIdNumber());
                        params.put("birthdate", Databall.Share().memberHelper.getLoginUserItem().getBirthday(1));
                        params.put("password", Databall.Share().memberHelper.getLoginUserItem().getPwd());
                        // Only the first datalist entry is used. An empty datalist throws
                        // JSONException, which the catch below logs, taking the cover down, and no
                        // request is sent.
                        params.put("regno", dataList.getJSONObject(0).getString("regno"));
                        params.put("name", dataList.getJSONObject(0).getString("name"));
                        params.put("idNo", dataList.getJSONObject(0).getString("idNo"));
                        Databall.Share().doctorHelper.GetAllData(params, new DoctorHelper.DoctorCallback() {
                            @Override
                            public void getDataDidFinish(int returnCode, String message) {
                                DoctorSearch.this.hideCover();
                                // On returnCode 0, DoctorShow is started. This list is not
                                // finished, so returning from DoctorShow shows the same results.
                                if(returnCode == 0){
                                    Intent intent = new Intent();
                                    intent.setClass(DoctorSearch.this, DoctorShow.class);
                                    startActivity(intent);
                                }else{
                                    runOnUiThread(() -> {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(DoctorSearch.this);
                                        builder.setTitle("查無資料");
                                        builder.setMessage(message);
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
                        DoctorSearch.this.hideCover();
                    }
                });
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            return listItem;
        }
    }

    /**
     * Rebuilds the list from a JSONArray of objects. The noData label update and the adapter swap
     * are posted to the UI thread, while the copy into a List runs on the calling thread. For
     * example, a three-element array hides noData and shows three rows, and an empty array shows
     * noData over an empty list. An element that is not a JSON object makes getJSONObject throw,
     * and that exception is rethrown unchecked before the adapter is replaced, so the old rows
     * stay.
     */
    private void setAdapterData(JSONArray array) {
        // 顯示文字
        this.runOnUiThread(() -> {
            if (array.length() == 0) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }
        });
        // 設定資料
        List<JSONObject> data = new ArrayList<>();
        try {
            for(int i = 0; i < array.length(); i++){
                data.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        this.runOnUiThread(() -> {
            this.adapter = new DoctorSearchAdapter(this, data);
            base.setAdapter(adapter);
        });
    }

}
