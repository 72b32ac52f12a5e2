/*
 * Shows the drug search results held by the shared drugs helper as a list, and opens the detail
 * screen for a tapped entry. Tapping a row shows a progress dialog and asks the helper to query
 * that drug's detail; the helper's callback then opens DrugsDetail or shows an error. The back and
 * home keys, every function button, cancelling the dialog and the restart callback all return to
 * MainMenu and close this screen. The lifecycle methods check the CommonFunction service on start
 * and resume, and send stopService on pause.
 */
package com.dradetor.hospital.register.CSHSD.Drugs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.Drug_Title;
import com.dradetor.mobile.register.common.libary.subfunction.DrugsHelperV2;

import java.util.ArrayList;

public class DrugsList extends CommonFunctionCallBackActivity {
    private MyCustomAdapter listBaseAdapter;
    private CommonFunction cf;
    final Context context = this;
    private ListView base;
    private ArrayList<Drug_Title> drugsList;
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            DrugsList.this.returnSelectPage();
        }
    };
    public ProgressDialog statusShower = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drugslist);
        getIntent();
        // The adapter reads rows from getResult_list again in getView, so that list must keep the
        // same entries at the same indexes as this copy used for clicks.
        drugsList = share.drugsHelper.getResult_list();
        cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterDrugsListActivityID, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);
        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is indeterminate and cancelable; cancelling it leaves the page
                // through cancel(), not just the dialog.
                statusShower = ProgressDialog.show(context, "藥品查詢", "藥品明細查詢中，請稍候", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
                // Only the back key cancels the dialog, so a stray tap outside it cannot drop the
                // user out of the list.
                statusShower.setCanceledOnTouchOutside(false);
                // The result arrives in drugsHelperBack.getDetailBack, which closes this dialog on
                // both paths.
                share.drugsHelper.startQueryDetail(drugsHelperBack, drugsList.get(position));
            }
        });
        addNewItem();
    }

    /**
     * The flag is ignored. This runs only from the dialog's cancel listener, so statusShower is
     * already set when it is dismissed here.
     */
    protected void cancel(boolean success) {
        statusShower.dismiss();
        returnSelectPage();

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
        // onPause already sends stopService every time. Here it is sent again only when the flag
        // is set: toDetailPage clears it and callBackFunctionRestart sets it.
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

    // Back and home both return to the main menu; the event is then passed on as key code 7.
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        int result = -1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                result = KeyEvent.KEYCODE_7;
                returnSelectPage();
                break;
            case KeyEvent.KEYCODE_HOME:
                result = KeyEvent.KEYCODE_7;
                returnSelectPage();
                break;
            default:
                break;
        }
        if (result == -1) {
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(result, event);
        }
    }

    public void allFunctionkButtonlistener(View v) {
        // The tag must parse as an integer or this throws NumberFormatException. Every value, 7 or
        // not, returns to the main menu.
        int result = Integer.parseInt(v.getTag().toString());

        switch (result) {

            case KeyEvent.KEYCODE_7:
            default:
                returnSelectPage();
                break;
        }
    }

    private void returnSelectPage() {
        // A new MainMenu is started and this screen is finished, so back does not come here again.
        Intent intent = new Intent();
        intent.setClass(DrugsList.this, MainMenu.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(DrugsList.this, MainMenu.class);
        startActivity(intent);
        // cf is null-checked because it is only assigned in onCreate. Setting the flag makes
        // onStop send stopService as this screen closes.
        if (cf != null) {
            cf.setGoToNextPage(true);
        }
        finish();
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects) {
            super(context, textViewResourceId, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored. The text comes
            // from the helper's list at the same position, not from the adapter's strings.
            View row = getLayoutInflater().inflate(R.layout.drugslistitem, parent, false);
            // A position past the end of the helper's current list throws, which is why its size
            // must match the array given to the adapter.
            Drug_Title drug = share.drugsHelper.getResult_list().get(position);
            ((TextView) row.findViewWithTag("2000")).setText(drug.getItem_code());
            ((TextView) row.findViewWithTag("2001")).setText(drug.getNhi_code());
            ((TextView) row.findViewWithTag("2002")).setText(drug.getCht_name());
            ((TextView) row.findViewWithTag("2003")).setText(drug.getFull_name());
            ((TextView) row.findViewWithTag("2004")).setText(drug.getIndication());
            return row;
        }

    }

    private void addNewItem() {
        String texts[];
        // The array holds only nulls. Its length sets the row count: with three results there are
        // three rows, and getView fills rows 0 to 2 from entries 0 to 2. An empty result gives an
        // empty list.
        texts = new String[drugsList.size()];
        listBaseAdapter = new MyCustomAdapter(this, R.layout.drugslistitem, texts);
        base.setAdapter(listBaseAdapter);
    }

    private final DrugsHelperV2.Callback drugsHelperBack = new DrugsHelperV2.Callback() {
        @Override
        public void getSearchCateBack(boolean success, String message) {
        }

        @Override
        public void getDetailBack(boolean success, String message) {
            hideCover();
            if (success) {
                toDetailPage();
            } else {
                // On failure the user stays on the list with an alert showing the helper's
                // message.
                if (statusShower != null && statusShower.isShowing()) statusShower.dismiss();
                cf.ShowAlertDialog("搜尋錯誤", message, 0);
            }

        }

        @Override
        public void getMediCateBack(boolean success) {
        }
    };

    private void toDetailPage() {
        if (statusShower != null && statusShower.isShowing()) statusShower.dismiss();
        Intent intent = new Intent();
        intent.setClass(DrugsList.this, DrugsDetail.class);
        // The flag is cleared before leaving so that onStop skips its extra stopService. This
        // screen is not finished, unlike on the main-menu paths.
        cf.setGoToNextPage(false);
        startActivity(intent);
    }

}
