/*
 * Lists the member's test reports and opens one as a PDF. onCreate covers the screen, calls
 * memberHelper.getReport, and on success binds an adapter to the helper's shared report list.
 * Tapping a row asks getPDFReport for that item's index; on success the returned message is passed
 * as a file path to PDFViewer, otherwise it is shown as an error.
 */
package com.dradetor.hospital.register.CSHSD.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.TGReportItem;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.MemberHelper;
import com.dradetor.hospital.register.CSHSD.R;

import java.util.ArrayList;

public class TGReporter extends FMActivate {
    private ListView base;
    private MyCustomAdapter myCustomAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_base);
        base = (ListView)this.findViewById(R.id.base);
        // The adapter rows and the click handler both index into getTgReportList() by position, so
        // that list must keep the same order and size as the one given to the adapter below.
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cover is hidden in the callback on both outcomes, before either the viewer
                // opens or the error is shown.
                showCover();
                TGReportItem tgReportItem = Databall.Share().memberHelper.getTgReportList().get(position);
                Databall.Share().memberHelper.getPDFReport(context, tgReportItem.getIndex(), new MemberHelper.MemberCallback() {
                    @Override
                    public void DidFinish(boolean isSuccessful, String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideCover();
                                if (isSuccessful){
                                    // On success the message carries the PDF's file path, which is
                                    // passed on unchanged as PDFViewer's FILE_PATH extra.
                                    showPdfView("檢驗報告",message);
                                }else{
                                    showAlertDialog("", message);
                                }
                            }
                        });
                    }
                });
            }
        });
        showCover();
        // The list is read from the member helper only after getReport reports success; on failure
        // no adapter is set and the list stays empty.
        Databall.Share().memberHelper.getReport((isSuccessful, message) -> runOnUiThread(() -> {
            hideCover();
            if (!isSuccessful) { showAlertDialog("", message); return; }
            myCustomAdapter =  new MyCustomAdapter(this, R.layout.tgreport_cell, Databall.Share().memberHelper.getTgReportList());
            base.setAdapter(myCustomAdapter);
        }));
    }
    /**
     * This screen is not finished, so Back from the viewer returns to the report list.
     */
    private void showPdfView(String title, String filePath){
        Intent intent = new Intent();
        intent.putExtra(PDFViewer.TITLE_STRING, title);
        intent.putExtra(PDFViewer.FILE_PATH, filePath);
        intent.setClass(context, PDFViewer.class);
        startActivity(intent);
    }
    public class MyCustomAdapter extends ArrayAdapter<TGReportItem> {
        public MyCustomAdapter(Context context, int resource,
                               ArrayList<TGReportItem> objects) {
            super(context, resource, objects);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and its title comes from the shared list at the
            // same position.
            LayoutInflater inflater = getLayoutInflater();
            TGReportItem tgReportItem = Databall.Share().memberHelper.getTgReportList().get(position);
            View view=inflater.inflate(R.layout.tgreport_cell, parent, false);
            ((TextView)view.findViewById(R.id.memoTextView)).setText(tgReportItem.getTitleName());
            return view;
        }
    }
}
