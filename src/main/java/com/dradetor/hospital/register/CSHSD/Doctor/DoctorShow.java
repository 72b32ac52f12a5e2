/*
 * Shows a doctor-related list in one ListView that switches between two modes, held in isShowAll:
 * an overview of entries taken from doctorHelper's show data, and a detail view built from the
 * entry the user picked. Tapping an overview cell's image stores that entry as the helper's detail
 * object, clears isShowAll and rebuilds the list through SetAdapterData. In detail mode
 * SetAdapterData chooses a detail adapter by the entry's "type" string. The back-style controls
 * close the activity from the overview and rebuild the overview from a detail view. The
 * CommonFunction created in onCreate is used by every lifecycle callback to send keepAlive and
 * stopService messages and to check the service.
 */
package com.dradetor.hospital.register.CSHSD.Doctor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorShow extends CommonFunctionCallBackActivity {
    private ListView base;
    private DoctorShowAdapter adapter;
    private CommonFunction cf;
    private boolean isShowAll;
    /**
     * Rows behind the current adapter. Each SetAdapterData call replaces this with a new list, and
     * in detail mode element 0 is always a synthetic object holding only "title".
     */
    private List< JSONObject > showData;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // cf is created first because onStart, onResume, onPause, onStop and onDestroy all
        // dereference it, and the keepAlive message is sent as soon as it exists.
        cf = new CommonFunction( this.getClass().getSimpleName(), this, false, 2036, CommandPool.HospitalID );
        cf.sendMessageToService( CommandPool.keepAlive );


        setContentView( R.layout.doctor_show_list );

        TextView dataTextView = (TextView)findViewById( R.id.dataTextView );
        dataTextView.setText( Databall.Share().doctorHelper.getShowTitle() );

        base = (ListView)findViewById( R.id.base );

        // Both the label button and the return button go through GoBack, so they behave the same
        // in either mode.
        ImageButton dataLabel = findViewById( R.id.dataLabel );
        dataLabel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                GoBack();
            }

        } );

        ImageButton returnBtn = findViewById( R.id.retBtn );
        returnBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                GoBack();
            }

        } );

        // isShowAll must be set before SetAdapterData, because the flag, not the argument, picks
        // which branch runs.
        isShowAll = true;
        SetAdapterData( Databall.Share().doctorHelper.getShowData() );
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.checkService();
        cf.startLog( CommandList.FlurryID );
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopService is sent here only when cf reports a move to another page, while onPause
        // sends it unconditionally.
        if( cf.isGoToNextPage() ) {
            cf.sendMessageToService( CommandPool.stopService );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override
    protected void onPause() {
        // The message goes out before super.onPause.
        cf.sendMessageToService( CommandPool.stopService );
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    /**
     * In overview mode this closes the activity. In detail mode it only returns to the overview,
     * by setting the flag back and rebuilding the list from the helper's show data.
     */
    private void GoBack() {
        if( isShowAll ) {
            finish();
        }
        else {
            isShowAll = true;
            SetAdapterData( Databall.Share().doctorHelper.getShowData() );
        }
    }

    /**
     * Rebuilds showData and installs a fresh adapter. In overview mode it copies every object from
     * the given array; in detail mode the array is not read, and the content comes from
     * doctorHelper's stored detail object instead.
     */
    private void SetAdapterData( JSONArray array ) {
        showData = new ArrayList<>();

        if( isShowAll ) {
            // An entry that is not a JSON object makes getJSONObject throw. The checked
            // JSONException is rethrown unchecked, so nothing here handles it.
            try {
                for( int i = 0; i < array.length(); i++ ) {
                    showData.add( array.getJSONObject( i ) );
                }
            } catch (JSONException je) {
                throw new RuntimeException( je );
            }


            adapter = new DoctorShowAdapter( this, showData );
            base.setAdapter( adapter );
        }
        else {
            String type;
            try {
                // The detail object must carry "title", "type" and "detial" (spelled as in the
                // data). A missing key throws and is rethrown as a RuntimeException.
                JSONObject jso = Databall.Share().doctorHelper.getShowDataDetail();
                String title = jso.getString( "title" );
                type = jso.getString( "type" );
                JSONArray details = jso.getJSONArray( "detial" );

                showData = new ArrayList<>();
                // The title goes in as row 0 so both detail adapters can treat position 0 as the
                // heading. For example, three detail entries give a list of four rows, with the
                // entries at positions 1 to 3.
                showData.add( new JSONObject().put( "title", title ) );
                for( int i = 0; i < details.length(); i++ ) {
                    showData.add( details.getJSONObject( i ) );
                }
            } catch(JSONException je) {
                throw new RuntimeException( je );
            }

            // "01" and "03" share the Type1 layout, and "02" uses the Type2 layout.
            switch (type) {
                case "01":
                    {
                        base.setAdapter( new DoctorShowType1Adapter( this, showData ) );
                    }
                    break;
                case "02":
                    {
                        base.setAdapter( new DoctorShowType2Adapter( this, showData ) );
                    }
                    break;

                case "03":
                    {
                        base.setAdapter( new DoctorShowType1Adapter( this, showData ) );
                    }
                    break;
                case "04":
                    // No detail view: the overview stays, so back still closes the screen.
                    isShowAll = true;
                    break;

                // Any other type string leaves the current adapter in place and shows an alert
                // whose single neutral button finishes the activity.
                default:
                    {
                        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder( this );
                        alertdialogbuilder.setTitle( "查無資料" );
                        alertdialogbuilder.setNeutralButton( "確定", new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int id ) {
                                finish();

                            }
                        } );

                        alertdialogbuilder.show();
                    }
                    break;
            }

        }
    }

    /**
     * Overview adapter. Each cell shows an entry's "title" and an icon chosen by its "type", and
     * the icon also works as the button that opens the entry.
     */
    private class DoctorShowAdapter extends ArrayAdapter<JSONObject> {

        public DoctorShowAdapter( Context context, List< JSONObject > dataList ) {
            super( context, 0, dataList );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            // Recycled cells can be reused here because every overview row uses the same layout.
            if( convertView == null ) {
                convertView = LayoutInflater.from( getContext() ).inflate( R.layout.doctor_search_list_cell, parent, false );
            }

            final JSONObject item = getItem( position );
            TextView titleView = convertView.findViewById( R.id.textLabel );
            ImageButton imageButton = convertView.findViewById( R.id.imageButton );
            String title = ""; String type = "";
            try {
                 title = item.getString( "title" );
                 type = item.getString( "type" );
            } catch (JSONException je) {
                throw new RuntimeException( je );
            }

            titleView.setText( title );
            // Types "01" to "04" each map to one drawable. Any other type sets no background on
            // this call.
            switch (type) {
                case "01":
                    {
                    imageButton.setBackgroundResource( R.drawable.docotor09 );
                    }
                    break;
                case "02":
                    {
                    imageButton.setBackgroundResource( R.drawable.docotor10 );
                    }
                    break;
                case "03":
                    {
                    imageButton.setBackgroundResource( R.drawable.docotor12 );
                    }
                    break;
                case "04":
                    {
                    imageButton.setBackgroundResource( R.drawable.docotor11 );
                    }
                    break;
            }

            // The click stores the tapped entry as the helper's detail object before
            // SetAdapterData runs, because detail mode reads the entry back from the helper rather
            // than from the array passed in. The getJSONArray call still requires the entry to
            // have a "detial" array, or it throws.
            imageButton.setOnClickListener( view -> {
                Databall.Share().doctorHelper.setShowDataDetail( item );
                try {
                    isShowAll = false;
                    SetAdapterData( item.getJSONArray( "detial" ) );
                } catch (JSONException je) {
                    throw new RuntimeException( je );
                }
            } );

            return convertView;
        }
    }

    /**
     * Detail adapter for types "01" and "03". Row 0 is the title heading with a button back to the
     * overview, and each later row shows one detail entry's "name", "time" and "result".
     */
    private class DoctorShowType1Adapter extends ArrayAdapter< JSONObject > {

        public DoctorShowType1Adapter( Context context, List< JSONObject > dataList ) {
            super( context, 0, dataList );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            // convertView is always replaced by a fresh inflation, since row 0 and the other rows
            // use different layouts and a recycled view could be the wrong kind.
            if( position == 0 ) {
                LayoutInflater inflater = LayoutInflater.from( getContext() );
                convertView = inflater.inflate( R.layout.doctor_show_detail_title, parent, false );
                TextView titleView = convertView.findViewById( R.id.textLabel );

                final JSONObject item = getItem( position );
                String title = "";
                try {
                    title = item.getString( "title" );
                } catch (JSONException je) {
                    throw new RuntimeException( je );
                }

                titleView.setText( title );

                Button labelBtn = (Button)convertView.findViewById( R.id.labelBtn );
                // The heading's button does the same as GoBack does in detail mode: it sets
                // overview mode and rebuilds the list from the helper's show data.
                labelBtn.setOnClickListener( labelView -> {
                    isShowAll = true;
                    SetAdapterData( Databall.Share().doctorHelper.getShowData() );
                } );

            }
            else {
                LayoutInflater inflater = LayoutInflater.from( getContext() );
                convertView = inflater.inflate( R.layout.doctor_show_detail_type01, parent, false );
                TextView nameView = convertView.findViewById( R.id.textLabel );
                TextView resultView = convertView.findViewById( R.id.textArea );

                String name = ""; String time = ""; String result="";
                final JSONObject item = getItem( position );
                try {
                    name = item.getString( "name" );
                     time = item.getString( "time" );
                     result = item.getString( "result" );
                } catch (JSONException je) {
                    throw new RuntimeException( je );
                }

                // Name and time share one line separated by a space; for example, name "A" and
                // time "09:30" show as "A 09:30".
                nameView.setText( name + " " + time );
                resultView.setText( result );
            }

            return convertView;
        }
    }

    /**
     * Detail adapter for type "02", with three kinds of row. Row 0 is the title heading, row 1 is
     * a header with request time, arrival time, doctor code and discipline, and rows 2 onward show
     * one item each with index, name, value and range.
     */
    private class DoctorShowType2Adapter extends ArrayAdapter< JSONObject > {

        public DoctorShowType2Adapter( Context context, List< JSONObject > dataList ) {
            super( context, 0, dataList );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            if( position == 0 ) {
                LayoutInflater inflater = LayoutInflater.from( getContext() );
                convertView = inflater.inflate( R.layout.doctor_show_detail_title, parent, false );
                TextView titleView = convertView.findViewById( R.id.textLabel );

                final JSONObject item = getItem( position );
                String title = "";
                try {
                     title = item.getString( "title" );
                } catch (JSONException je) {
                    throw new RuntimeException( je );
                }

                titleView.setText( title );

                Button labelBtn = convertView.findViewById( R.id.labelBtn );
                labelBtn.setOnClickListener( labelView -> {
                    isShowAll = true;
                    SetAdapterData( Databall.Share().doctorHelper.getShowData() );
                } );

            }
            else if( position == 1 ) {
                // Row 1 is the first entry of the "detial" array, since row 0 is the synthetic
                // title. So for this type that first entry must hold all four header keys.
                LayoutInflater inflater = LayoutInflater.from( getContext() );
                convertView = inflater.inflate( R.layout.doctor_show_detail_type02, parent, false );
                TextView reqDateTime = convertView.findViewById( R.id.reqDateTime );
                TextView arrivalDateTime = convertView.findViewById( R.id.arrivalDateTime );
                TextView docCode = convertView.findViewById( R.id.docCode );
                TextView discipline = convertView.findViewById( R.id.discipline );

                String reqDateTimeStr = ""; String arrivalDateTimeStr = "";
                String docCodeStr = ""; String disciplineStr = "";
                final JSONObject item = getItem( position );
                try {
                    reqDateTimeStr = item.getString( "reqDateTime" );
                    arrivalDateTimeStr = item.getString( "arrivalDateTime" );
                    docCodeStr = item.getString( "docCode" );
                    disciplineStr = item.getString( "discipline" );
                } catch (JSONException je) {
                    throw new RuntimeException( je );
                }

                reqDateTime.setText( reqDateTimeStr );
                arrivalDateTime.setText( arrivalDateTimeStr );
                docCode.setText( docCodeStr );
                discipline.setText( disciplineStr );
            }
            else {
                // Rows from 2 on need all five keys, including "color"; a missing one throws.
                LayoutInflater inflater = LayoutInflater.from( getContext() );
                convertView = inflater.inflate( R.layout.doctor_show_detail_type02_detail, parent, false );
                TextView itemIndex = convertView.findViewById( R.id.itemIndex );
                TextView name = convertView.findViewById( R.id.name );
                TextView value = convertView.findViewById( R.id.value );
                TextView range = convertView.findViewById( R.id.range );

                String itemIndexStr = ""; String nameStr = ""; String valueStr = ""; String rangeStr = ""; String color = "";
                final JSONObject item = getItem( position );
                try {
                    itemIndexStr = item.getString( "itemIndex" );
                    nameStr = item.getString( "name" );
                    valueStr = item.getString( "value" );
                    rangeStr = item.getString( "range" );
                    color = item.getString( "color" );
                } catch (JSONException je) {
                    throw new RuntimeException( je );
                }

                itemIndex.setText( itemIndexStr );
                name.setText( nameStr );
                value.setText( valueStr );
                range.setText( rangeStr );

                // values not flagged "1" get a highlighted background
                if( !color.equals( "1" ) ) {
                    value.setBackgroundResource( R.mipmap.doctor_20 );
                }
            }

            return convertView;
        }
    }
}
