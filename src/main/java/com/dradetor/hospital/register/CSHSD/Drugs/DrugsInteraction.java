/*
 * Lists drug interaction texts received in the launching intent, one row per string, each paired
 * with an icon picked by its position. The row count comes from the size of that list, and getView
 * reads each text straight from it. The back and home keys and the function buttons close the
 * page, while callBackFunctionRestart opens MainMenu first. The CommonFunction created in onCreate
 * sends keepAlive at start, and sends stopService on pause and also on stop when leaving for
 * another page.
 */
package com.dradetor.hospital.register.CSHSD.Drugs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.util.ArrayList;
import java.util.Locale;

public class DrugsInteraction extends CommonFunctionCallBackActivity {

    private ListView base;
    private MyCustomAdapter listBaseAdapter;

    public ProgressDialog statusShower = null;
    final Context context = this;
    private CommonFunction cf;
    private ArrayList< String > drugsList;

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {

        @Override
        public void onClick( View v ) {
            returnSelectPage();
        }
    };

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.drugslist );
        // The list read from the "drugs inter action" extra fixes the row count in addNewItem, and
        // row n shows element n.
        drugsList = getIntent().getStringArrayListExtra( "drugs inter action" );
        cf = new CommonFunction( this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterDrugsInteractionDetailActivityID, CommandPool.HospitalID );
        cf.sendMessageToService( CommandPool.keepAlive );

        base = (ListView)findViewById( R.id.base );

        addNewItem();
    }

    /**
     * Dismisses the progress dialog and closes the page. statusShower has to be assigned before
     * this runs.
     */
    protected void cancel( boolean bRet ) {
        statusShower.dismiss();
        returnSelectPage();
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
        if( cf.isGoToNextPage() )
            cf.sendMessageToService( CommandPool.stopService );
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService( CommandPool.stopService );
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // back and home close the page; a neutral key is passed on to the default handling
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        else if( keyCode == KeyEvent.KEYCODE_HOME ) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        // keyCode was swapped to KEYCODE_0 for back and home, so the base class sees neither key
        // after the page has been finished.
        return super.onKeyDown( keyCode, event );
    }

    public void allFunctionkButtonlistener( View v ) {
        // The parsed value is not kept. A non-integer tag throws NumberFormatException, and the
        // page does not close.
        Integer.parseInt( v.getTag().toString() );

        returnSelectPage();
    }

    private void returnSelectPage() {
        this.finish();
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass( this, MainMenu.class );
        startActivity( intent );
        // The flag makes onStop send stopService after MainMenu starts. It is skipped when cf is
        // null.
        if( cf!=null )
            cf.setGoToNextPage( true );
        finish();
    }

    private void addNewItem() {
        // The array stays all null and only sets the row count; getView reads drugsList directly.
        String[] texts = new String[drugsList.size()];

        listBaseAdapter = new MyCustomAdapter( this, R.layout.drugs_detail_item, texts );
        base.setAdapter( listBaseAdapter );
    }

    public class MyCustomAdapter extends ArrayAdapter< String > {

        public MyCustomAdapter( Context context, int resource, String[] myList ) {
            super( context, resource, myList );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            LayoutInflater inflater = getLayoutInflater();
            View rowview;

            // A fresh row is inflated on every call, so recycled views are never reused.
            rowview = inflater.inflate( R.layout.drugs_interaction_item, parent, false );
            ImageView imageview = (ImageView)rowview.findViewById( R.id.title );

            // cycle through the icons exclude01 .. exclude07
            int index = position % 7;
            // For example, position 9 gives index 2 and the name "exclude03"; the %02d format pads
            // the number to two digits.
            String pictureName = String.format( Locale.US, "exclude%02d", index + 1 );
            int id = getResources().getIdentifier( pictureName, "mipmap", getPackageName() );
            // getIdentifier returns 0 when no mipmap has that name, and in that case the layout's
            // own image is left in place.
            if( id>0 ) {
                imageview.setImageResource( id );
            }

            TextView memo = (TextView)rowview.findViewById( R.id.memo );
            memo.setText( drugsList.get( position ) );
            return rowview;
        }
    }

    public void showInteraction( View v ) {

    }
}
