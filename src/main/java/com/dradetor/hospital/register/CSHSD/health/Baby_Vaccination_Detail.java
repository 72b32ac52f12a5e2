/*
 * Shows one baby's vaccination schedule, taken from memberHelper's record list at the index passed
 * in the intent. The header gives the name and an age in years and months, and the body flattens
 * the record's sections into showList. That list holds one memo row per item, with a separator row
 * between sections. The adapter highlights sections below getTrueIndex and lets items with
 * education text open that text in an alert.
 */
package com.dradetor.hospital.register.CSHSD.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Vaccination_Data;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Vaccination_Item;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Vaccination_Record;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Vaccination_Show_Item;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.util.ArrayList;

public class Baby_Vaccination_Detail extends CommonFunctionCallBackActivity {

    private CommonFunction cf;
    private ProgressDialog progressDialog = null;
    private ListView base;
    private Health_Vaccination_Record health_Vaccination_Record;
    private ArrayList<Health_Vaccination_Show_Item> showList;
    private MyCustomAdapter myCustomAdapter;

    /**
     * Intent extra key for the position in getHealth_Vaccination_Records; without extras the first
     * record is used.
     */
    public static final String BabyIndex = "index of baby";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cf = new CommonFunction(getClass().getSimpleName(), Baby_Vaccination_Detail.this, false, 2036, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);

        setContentView(R.layout.baby_vaccination_detail);

        base = (ListView) findViewById(R.id.base);

        int babyIndex = 0;
        if(getIntent().getExtras() != null) {
            babyIndex = getIntent().getIntExtra(BabyIndex, 0);
        }
        // The index must be within the record list; an empty list fails here even with the default
        // index 0.
        health_Vaccination_Record = Databall.Share().memberHelper.getHealth_Vaccination_Records().get(babyIndex);

        // Header
        TextView nameTextView = (TextView) findViewById(R.id.nameTextView);
        nameTextView.setText(health_Vaccination_Record.getName());
        // getMonth is a total month count. For example, 27 months
        // shows as 2歲3月.
        int years = health_Vaccination_Record.getMonth()/12;
        int months = health_Vaccination_Record.getMonth()%12;
        TextView birthdayTextView = (TextView) findViewById(R.id.birthdayTextView);
        birthdayTextView.setText(String.format("年齡：%d歲%d月", years, months));

        // Body: one memo row per vaccination item, a shelf row between sections
        showList = new ArrayList<>();
        // Section and row indexes are stored in each show item so getView can look up the original
        // item again. For example, sections of 2 and 1 items give four rows: (0,0), (0,1), a
        // separator, then (1,0).
        int sectionIndex = 0;
        for(Health_Vaccination_Data data : health_Vaccination_Record.getVaccination()) {
            int rowIndex = 0;
            for(Health_Vaccination_Item health_Vaccination_Item : data.getItems()) {
                showList.add(new Health_Vaccination_Show_Item(0, sectionIndex, rowIndex,
                        health_Vaccination_Item.getType(), 2));
                rowIndex++;
            }
            // The separator is added only after sections that are not last, so the list never ends
            // with one.
            if(sectionIndex<health_Vaccination_Record.getVaccination().size()-1) {
                showList.add(new Health_Vaccination_Show_Item(0, sectionIndex, 0,
                        "", 4));
            }
            sectionIndex++;
        }
        // ArrayAdapter is given a layout, but getView inflates its own layouts for every row.
        myCustomAdapter = new MyCustomAdapter(context, R.layout.baby_vaccination_top_cell, showList);
        base.setAdapter(myCustomAdapter);

        ImageButton retBtn = (ImageButton) findViewById(R.id.retBtn);
        retBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The on-screen return button only finishes and goes back to whatever launched
                // this screen, while the hardware Back key opens Education_List.
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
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

    /**
     * handle the key code for appear the progress dialog. If the progressdialog
     * is already appear, then "back", may let it disappear.
     *
     * @param keyCode   : keyCode
     * @param event     : KeyEvent
     * @return return super.onKeyDown(int keyCode, KeyEvent msg)
     * @see ProgressDialog
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the progress dialog shows only dismisses it. Otherwise Back or Home opens
        // Education_List, and the key code becomes KEYCODE_0 before reaching super, so default
        // Back handling doesn't also run.
        if (progressDialog != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {
                progressDialog.dismiss();
                cf.nslog("back");
            } else if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_HOME) {
                keyCode = KeyEvent.KEYCODE_0;
                returnSelectPage();
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_HOME) {
                keyCode = KeyEvent.KEYCODE_0;
                returnSelectPage();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Like onPause, this tells the service to stop, but only when cf reports a move to another
        // page.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        cf.stopLog();

    }

    /**
     * return the selection page
     */
    private void returnSelectPage() {
        Intent intent = new Intent();
        // Unlike the Baby_Add screen, this returns to Education_List rather than MainMenu.
        intent.setClass(Baby_Vaccination_Detail.this, Education_List.class);
        startActivity(intent);
        finish();
    }

    /**
     * Skips the dialog when the context is not an Activity or is finishing, so no dialog is shown
     * on a closing window.
     */
    private void ShowAlertDialog(String title, String message) {
        if(context instanceof Activity) {
            if(!((Activity)context).isFinishing()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setPositiveButton("好的，我瞭解了", null);
                alert.show();
            }
        }
    }

    /**
     * Reads rows from the activity's showList, which is the same list given to super, and inflates
     * a new view on every call without reusing convertView.
     */
    public class MyCustomAdapter extends ArrayAdapter<Health_Vaccination_Show_Item> {

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<Health_Vaccination_Show_Item> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            final Health_Vaccination_Show_Item showItem = showList.get(position);
            // Any row whose type is not 2 is drawn as a plain separator cell with no data bound.
            if(showItem.getType()!=2) {
                return inflater.inflate(R.layout.baby_vaccination_sheft_cell, parent, false);
            } else {
                View cellview = inflater.inflate(R.layout.baby_vaccination_memo_cell, parent, false);

                // Maps the flattened row back to its item through the stored section and row
                // indexes.
                Health_Vaccination_Item health_Vaccination_Item = health_Vaccination_Record.getVaccination().get(showItem.getSection()).getItems().get(showItem.getRow());
                TextView typeTextView = (TextView) cellview.findViewById(R.id.memoTextView);
                typeTextView.setText(health_Vaccination_Item.getType());

                final ImageButton detailBtn = (ImageButton) cellview.findViewById(R.id.detailImageButton);

                // Sections with an index below getTrueIndex are drawn selected with white text,
                // and later ones use the default color. With getTrueIndex 2, sections 0 and 1 are
                // highlighted.
                if(showItem.getSection()<health_Vaccination_Record.getTrueIndex()) {
                    detailBtn.setSelected(true);
                    typeTextView.setTextColor(Color.WHITE);
                } else {
                    detailBtn.setSelected(false);
                    typeTextView.setTextColor(ContextCompat.getColor(context,R.color.defaultTextColor));
                }

                final ImageView detailImageView = (ImageView) cellview.findViewById(R.id.detailImageView);
                // Education text that is null or at most two characters long counts as absent, so
                // the button is disabled and its icon hidden.
                if(health_Vaccination_Item.getEducation()==null||health_Vaccination_Item.getEducation().length()<=2) {
                    detailBtn.setEnabled(false);
                    detailImageView.setVisibility(View.GONE);

                } else {
                    detailBtn.setEnabled(true);
                    detailImageView.setVisibility(View.VISIBLE);
                    // The text is stored as the button's tag and read back on click for the alert
                    // body, which has an empty title.
                    detailBtn.setTag(health_Vaccination_Item.getEducation());
                    detailBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowAlertDialog("", detailBtn.getTag().toString());
                        }
                    });
                }

                return cellview;
            }
        }
    }

}
