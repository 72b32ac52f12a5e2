/*
 * Lists a patient's inspection reports and lets each one be expanded to show its detail rows. The
 * launching intent supplies the patient name, a parcelable list of reports and the patient as
 * JSON. prepareShowInspectReport flattens the reports into showDataList: one header row per
 * report, plus a title row and one row per detail item for each expanded report. MyCustomAdapter
 * then renders each row by its type. Tapping a header whose details are still empty sends a detail
 * request to the background service through CommonFunction while a progress dialog shows.
 * callBackFunction(Bundle) swaps in the returned list and rebuilds the rows, and
 * callBackFunction(int) handles a failed request.
 */
package com.dradetor.hospital.register.CSHSD.Inspection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.InspectionItem;
import com.dradetor.mobile.register.common.libary.data.InspectionListItem;
import com.dradetor.mobile.register.common.libary.data.InspectionTypeItem;
import com.dradetor.mobile.register.common.libary.data.PatientItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class InspectionList extends CommonFunctionCallBackActivity {
    /**
     * Held as a field so the dialogs built inside anonymous listeners get the activity rather than
     * the listener as their context.
     */
    private final Context context = this;
    private CommonFunction cf;
    private PatientItem patientItem;
    /**
     * Replaced as a whole when a detail reply arrives; each report's show flag records whether it
     * is expanded.
     */
    private ArrayList<InspectionListItem> inspectionList;
    private ListView base;
    /**
     * Flat rows indexed by ListView position. Both the click handler and the adapter read this
     * array, and prepareShowInspectReport rebuilds it.
     */
    private InspectionTypeItem[] showDataList;
    private ProgressDialog statusShower;
    private View.OnClickListener returnToLastPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };
    /**
     * Position of the most recently tapped report, and -1 until a report is tapped. A rebuild
     * scrolls to this report's header, a detail reply expands it, and a failure collapses it.
     */
    private int nowShowIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterInspectionListActivityID, CommandPool.HospitalID);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.inspection_report_list);

        Intent nowIntent = getIntent();
        String patientNameString = nowIntent.getStringExtra("Inspection Back PatientName");
        inspectionList = nowIntent.getParcelableArrayListExtra("Inspection Back Message");
        // The patient is kept as an object and serialised to JSON again for each detail request.
        patientItem = new Gson().fromJson(nowIntent.getStringExtra("Patient Item Json String"), PatientItem.class);
        ImageButton retBtn = (ImageButton) findViewById(R.id.ret);
        retBtn.setOnClickListener(returnToLastPage);

        TextView patientName = (TextView) findViewById(R.id.patientName);
        patientName.setText(patientNameString);


        nowShowIndex = -1;
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // With the flag cleared, onStop sends stopService if the user leaves.
                // returnSelectPage sets the flag so that leaving to MainMenu skips that send.
                cf.setGoToNextPage(false);
                InspectionTypeItem nowData = showDataList[position];
                // Only header rows react to a tap; taps on title and detail rows do nothing.
                if (nowData.getType() == 0) {
                    nowShowIndex = nowData.getIndex();
                    InspectionListItem inspectionListItem = inspectionList.get(nowData.getIndex());
                    // Empty items means the details were never fetched. The request carries the
                    // report's position, so tapping the third report sends detailIndex "2". The
                    // report is marked as shown before the reply arrives, so it appears expanded
                    // once the reply rebuilds the list.
                    if (inspectionListItem.getItems().size() == 0) {
                        // The dialog can be cancelled, and cancelling it closes the dialog and
                        // returns to MainMenu through cancel.
                        statusShower = ProgressDialog.show(context, "查詢中", "檢驗報告詳細資訊查詢中，請稍候", true, true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancel(true);
                            }
                        });
                        statusShower.setCanceledOnTouchOutside(false);
                        HashMap<String, String> functionData = new HashMap<String, String>();
                        functionData.put("Patient Item Json String", new Gson().toJson(patientItem));
                        functionData.put("detailIndex", String.valueOf(nowData.getIndex()));
                        Bundle data = new Bundle();
                        data.putInt("Intent.Flag", CommandPool.InspectionReport_GetPatientReportList_detail);
                        data.putSerializable("Inspection Back Message", functionData);
                        cf.sendMessageToService(data);
                        inspectionListItem.setShow(true);
                    } else {
                        // Details already loaded: the show flag is toggled and the rows are
                        // rebuilt locally, with no service call.
                        if (inspectionListItem.isShow()) {
                            inspectionListItem.setShow(false);
                        } else
                            inspectionListItem.setShow(true);
                        prepareShowInspectReport();
                    }
                }
            }
        });
        prepareShowInspectReport();
    }

    /**
     * The flag argument is not read; cancel always closes the dialog and leaves for MainMenu.
     */
    protected void cancel(boolean flag) {
        statusShower.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }

    private void returnSelectPage() {
        cf.setGoToNextPage(true);
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Sends stopService only when the activity is not leaving through returnSelectPage, which
        // sets the flag.
        if ((!cf.isGoToNextPage())) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        if (statusShower != null && statusShower.isShowing()) {
            try {
                statusShower.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunction(Bundle data) {
        // The dialog may already be detached from its window, so an IllegalArgumentException from
        // dismiss is logged and ignored.
        if (statusShower != null && statusShower.isShowing()) {
            try {
                statusShower.dismiss();
            } catch (IllegalArgumentException E) {
                Log.w("Dialog", "Dialog already detached or dismissed");
            }
        }
        int flag = data.getInt("Intent.Flag");
        if (flag == CommandPool.InspectionReport_GetPatientReportList_detail_Finish) {
            // Each report in the reply takes the show flag of the report at the same position in
            // the old list, for positions both lists have. The tapped report is then forced open.
            // For example, if the old list had report 1 open and report 0 was tapped, reports 0
            // and 1 are both open after the swap.
            ArrayList<InspectionListItem> newData = data.getParcelableArrayList("Inspection Back Message");
            for (int i = 0; i < newData.size(); i++) {
                if (i < inspectionList.size())
                    newData.get(i).setShow(inspectionList.get(i).isShow());
            }
            inspectionList = newData;
            newData.get(nowShowIndex).setShow(true);
            prepareShowInspectReport();
        }
        // Any other flag also rebuilds the rows from the current list.
        prepareShowInspectReport();
    }

    @Override
    public void callBackFunction(int flag) {
        // On a network or unknown failure, the report that was marked open when tapped is
        // collapsed again and an error alert is shown.
        if (flag == CommandPool.InspectionReport_GetPatientReportList_detail_Fail_NetworkError || flag == CommandPool.InspectionReport_GetPatientReportList_detail_Fail_Unknown) {// 明細查詢失敗
            statusShower.dismiss();
            inspectionList.get(nowShowIndex).setShow(false);
            new AlertDialog.Builder(context).setTitle("查詢錯誤").setMessage("目前無法查詢，可能是網路問題，請檢查網路設定或是稍候再試。").setNeutralButton("確定", null).show();
        }
    }

    /**
     * Example: report 0 is open with two items and report 1 is closed. The rows are header 0,
     * title 0, detail 0 and detail 1, then header 1. jumpIndex is the row position of the header
     * of nowShowIndex, and it stays 0, the top, while no report has been tapped.
     */
    private void prepareShowInspectReport() {
        ArrayList<InspectionTypeItem> total = new ArrayList<InspectionTypeItem>();
        int totalIndex = 0;
        int jumpIndex = 0;
        for (InspectionListItem inspectionListItem : inspectionList) {
            InspectionTypeItem first = new InspectionTypeItem();
            first.setIndex(totalIndex);
            first.setType(0);
            total.add(first);
            if (totalIndex == nowShowIndex) {
                jumpIndex = total.size() - 1;
                if (jumpIndex < 0) {
                    jumpIndex = 0;
                }
            }
            if (inspectionListItem.isShow()) {
                InspectionTypeItem title = new InspectionTypeItem();
                title.setIndex(totalIndex);
                title.setType(1);
                total.add(title);
                for (int j = 0; j < inspectionListItem.getItems().size(); j++) {
                    InspectionTypeItem item = new InspectionTypeItem();
                    // A detail row's index packs the report and item positions as
                    // report*10000+item, so item 5 of report 2 becomes 20005. The packing is
                    // unique only while a report has fewer than 10000 items.
                    item.setIndex(totalIndex * 10000 + j);
                    item.setType(2);
                    total.add(item);
                }
            }
            totalIndex++;
        }
        showDataList = new InspectionTypeItem[total.size()];
        int i = 0;
        for (InspectionTypeItem listItem : total) {
            showDataList[i] = listItem;
            i++;
        }

        // A new adapter is built for every rebuild, and setSelection scrolls so the last tapped
        // report's header is in view.
        MyCustomAdapter adapter = new MyCustomAdapter(InspectionList.this, R.layout.inspection_report_list_item, showDataList);
        base.setAdapter(adapter);
        base.setSelection(jumpIndex);


    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        // A service restart sends the user back to MainMenu and marks the helper as moving on.
        returnSelectPage();
    }

    public class MyCustomAdapter extends ArrayAdapter<InspectionTypeItem> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               InspectionTypeItem[] objects) {
            super(context, textViewResourceId, objects);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads rows from showDataList, the same array passed to the constructor, so a
            // position maps to the same row the click handler sees.
            InspectionTypeItem nowItem = showDataList[position];
            LayoutInflater inflater = getLayoutInflater();
            View view;
            switch (nowItem.getType()) {
                case 0:// 放置Item的View
                    view = inflater.inflate(R.layout.inspection_report_list_item, parent, false);
                    // For a header row the index is the report's position in inspectionList.
                    InspectionListItem inspectionListItem = inspectionList.get(nowItem.getIndex());

                    TextView value = (TextView) view.findViewById(R.id.reqDateTime);
                    value.setText(inspectionListItem.getReqDateTime());

                    value = (TextView) view.findViewById(R.id.arrivalDateTime);
                    value.setText(inspectionListItem.getArrivalDateTime());

                    value = (TextView) view.findViewById(R.id.docCode);
                    value.setText(inspectionListItem.getDocCode());

                    value = (TextView) view.findViewById(R.id.discipline);
                    value.setText(inspectionListItem.getDiscipline());
                    break;
                case 1:
                    view = inflater.inflate(R.layout.inspection_report_list_detail_title_item, parent, false);
                    break;
                case 2:
                default:
                    view = inflater.inflate(R.layout.inspection_report_list_detail_data_item, parent, false);
                    // The row's getParentIndex and getParentItemIndex pick the report and the item
                    // within it. Any type other than 0 or 1 is drawn as a detail row.
                    InspectionItem inspectionItem = inspectionList.get(nowItem.getParentIndex()).getItems().get(nowItem.getParentItemIndex());

                    value = (TextView) view.findViewById(R.id.itemIndex);
                    value.setText(inspectionItem.getItemIndex());

                    value = (TextView) view.findViewById(R.id.name);
                    value.setText(inspectionItem.getName());

                    value = (TextView) view.findViewById(R.id.value);
                    value.setText(inspectionItem.getValue());
                    // Values whose isColor is false get the report background resource, and the
                    // others keep the layout's default look.
                    if (!inspectionItem.isColor())
                        value.setBackgroundResource(R.mipmap.insidereport0802);

                    value = (TextView) view.findViewById(R.id.range);
                    value.setText(inspectionItem.getRange());
                    break;
            }

            return view;
        }

    }
}
