/*
 * Lists the team members of one department and shows a member's details in a dialog. onCreate
 * reads the department from a JSON extra, looks up its members by department name in
 * share.getMemo, and binds them through a TeamListAdapter. The adapter reports detail-button taps
 * back to teamListAdapterCallback. Back, Home and the back button only finish the screen, while a
 * restart callback opens MainMenu first.
 */
package com.dradetor.hospital.register.CSHSD.Function;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.DeptItem;
import com.dradetor.mobile.register.common.libary.data.TeamItemV2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Team extends CommonFunctionCallBackActivity {

    /**
     * Intent extra key whose value is the department as a Gson JSON string of DeptItem.
     */
    public static final String DEPT_ITEM = "Dept Item";

    private CommonFunction cf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonview);
        cf = new CommonFunction(getClass().getSimpleName(), this, false, 2023, CommandPool.HospitalID);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        ImageButton back = this.findViewById(R.id.ret);
        back.setOnClickListener(returnToLastPage);

        Intent intent = getIntent();
        Gson gson = new Gson();
        DeptItem deptItem = gson.fromJson(intent.getStringExtra(Team.DEPT_ITEM), DeptItem.class);

        // Used when the department name has no entry in the map, so the ListView gets an adapter
        // with no rows.
        TeamListAdapter emptyArrayListAdapter = new TeamListAdapter(context, R.layout.teamitem, new ArrayList<>(), teamListAdapterCallback);

        TeamListAdapter currentListAdapter;
        // Members are looked up by department name, not by ID. A found list is copied into a new
        // ArrayList that the adapter holds.
        List<TeamItemV2> list = share.getMemo.getTeamItemsByDeptName().get(deptItem.getDeptName());

        if (list != null) {
            currentListAdapter = new TeamListAdapter(context, R.layout.teamitem, new ArrayList<>(list), teamListAdapterCallback);
        } else {
            currentListAdapter = emptyArrayListAdapter;
        }

        ListView base = findViewById(R.id.base);
        base.setAdapter(currentListAdapter);
    }

    /**
     * Only finishes, returning to whatever activity is below this one.
     */
    private void returnSelectPage() {
        finish();
    }

    /**
     * Sets the go-to-next-page flag after starting MainMenu, so onStop skips its stopService
     * message.
     */
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent newIntent = new Intent();
        newIntent.setClass(this, MainMenu.class);
        startActivity(newIntent);
        if (cf != null) {
            cf.setGoToNextPage(true);
        }
        this.finish();
    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swapping in KEYCODE_0 keeps the superclass from also handling Back once the screen has
        // finished.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            // 處理完後，不在往下傳遞
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the dialog text by joining the member's information, speciality, experience and
     * education HTML fragments in that order and rendering them with Html.fromHtml. Because the
     * dialog is not cancelable, only its button closes it.
     */
    private final TeamListAdapter.Callback teamListAdapterCallback = new TeamListAdapter.Callback() {
        @Override
        public void detailBtnOnClick(TeamItemV2 clickedTeamItem) {
            AlertDialog.Builder dialog =  new AlertDialog.Builder(context);
            dialog.setTitle("")
                    .setMessage(Html.fromHtml(clickedTeamItem.getInformation() + clickedTeamItem.getSpeciality() + clickedTeamItem.getExperience() + clickedTeamItem.getEducational()))
                    .setNegativeButton("確定", null)
                    .setCancelable(false)
                    .show();
        }
    };
}
