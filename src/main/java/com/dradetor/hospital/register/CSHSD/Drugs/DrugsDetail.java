/*
 * Shows one drug's details as a list whose rows are filled from a map of string arrays built from
 * drugsHelper's current drug detail. Row 0 is a picture row that may download an image and scale
 * it to the size of a placeholder drawable. Every later row shows the map entry one key below its
 * position, or an empty layout if that key is absent. The back and home keys and the function
 * buttons just finish the activity, while callBackFunctionRestart opens MainMenu first.
 */
package com.dradetor.hospital.register.CSHSD.Drugs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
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
import com.dradetor.mobile.register.common.libary.data.Drug_Detail;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class DrugsDetail extends CommonFunctionCallBackActivity {

    private ListView base;
    private MyCustomAdapter listBaseAdapter;
    public ProgressDialog statusShower = null;
    private CommonFunction cf;
    private Drug_Detail drugDetail;
    /**
     * Keys are tied to row positions: key 11 feeds the picture row, and keys from 0 upward feed
     * rows 1 onward. In each array, element 1 is the memo text and element 2 is the title.
     */
    private HashMap< Integer, String[] > detailItem;

    final Context context = this;

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {

        @Override
        public void onClick( View v ) {
            returnSelectPage();
        }
    };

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

    /**
     * Dismisses the progress dialog and closes the page. statusShower must have been assigned
     * before this runs.
     */
    protected void cancel( boolean bRet ) {
        statusShower.dismiss();
        returnSelectPage();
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
        // Because the code was swapped to KEYCODE_0, the base class does not treat the event as
        // back or home after the page has already been finished.
        return super.onKeyDown( keyCode, event );
    }

    public void allFunctionkButtonlistener( View v ) {
        // The parsed tag value is discarded. A tag that is not an integer throws
        // NumberFormatException before the page closes.
        Integer.parseInt( v.getTag().toString() );

        returnSelectPage();
    }

    private void returnSelectPage() {
        finish();
    }

    /**
     * Opens MainMenu, marks cf as moving to a next page so onStop sends stopService, then
     * finishes. The null check skips the flag when cf has not been created.
     */
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass( this, MainMenu.class );
        startActivity( intent );
        if( cf!=null )
            cf.setGoToNextPage( true );
        finish();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // The no-title window feature has to be requested before setContentView, so this call
        // comes before the layout call.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.drugslist );

        // The map is built before the list, because addNewItem takes its row count from it.
        detailItem = share.drugsHelper.getDrugDetail().toShowArray();
        cf = new CommonFunction( this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterDrugsDetailActivityID, CommandPool.HospitalID );
        cf.sendMessageToService( CommandPool.keepAlive );

        base = (ListView)findViewById( R.id.base );

        addNewItem();
    }

    private void addNewItem() {
        // The array's entries stay null; it only gives the adapter a row count equal to the map
        // size, and getView reads detailItem instead.
        String[] texts = new String[detailItem.size()];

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
            String[] data;

            if( position == 0 ) {
                // The picture row always reads key 11. The download starts only when element 0
                // equals "998", and element 1 is passed as the image address.
                data = detailItem.get( 11 );
                rowview = inflater.inflate( R.layout.drugs_detail_picture_item, parent, false );
                rowview.setTag( "888" );
                if( data[0].equals( "998" ) )
                    new DownloadImageTask( (ImageView)rowview.findViewById( R.id.title ) ).
                        execute( data[1] );
            }
            else {
                // Position p reads key p - 1; for example, position 3 shows key 2, with data[2] as
                // the title and data[1] as the memo. A key absent from the map gives the empty
                // layout.
                data = detailItem.get( position - 1 );

                if( data==null ) {
                    rowview = inflater.inflate( R.layout.drugs_detail_empty, parent, false );
                }
                else {
                    rowview = inflater.inflate( R.layout.drugs_detail_item, parent, false );
                    TextView title = (TextView)rowview.findViewById( R.id.title );
                    title.setText( data[2] );
                    TextView memo = (TextView)rowview.findViewById( R.id.memo );
                    memo.setText( data[1] );
                }
            }
            return rowview;

        }
    }


    private class DownloadImageTask extends AsyncTask< String, Void, Bitmap > {
        ImageView bmImage;

        public DownloadImageTask( ImageView bmImage ) {
            this.bmImage = bmImage;
        }

        /**
         * Passes the address through NetworkHelper.routeUrl, opens it and decodes the stream. Any
         * exception is logged and null is returned.
         */
        @Override
        protected Bitmap doInBackground( String... urls ) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL( com.dradetor.mobile.register.common.libary.network.NetworkHelper.routeUrl(urldisplay) ).openStream();
                mIcon11 = BitmapFactory.decodeStream( in );
            } catch (Exception e) {
                Log.e( "Error", e.getMessage() );
                e.printStackTrace();
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute( Bitmap result ) {
            // A null bitmap leaves the row's image as it was inflated.
            if( result == null )
                return;

            // scale the picture to fit inside the size of the placeholder image
            BitmapDrawable drawable = (BitmapDrawable)context.getResources().getDrawable(
                R.mipmap.data04 );
            int imgViewW = drawable.getIntrinsicWidth();
            int imgViewH = drawable.getIntrinsicHeight();

            float xScale = (float)imgViewW / (float)result.getWidth();
            float yScale = (float)imgViewH / (float)result.getHeight();
            // Taking the smaller ratio fits the whole picture inside the placeholder while keeping
            // its aspect ratio. For example, a 300x200 placeholder and a 600x600 picture give an
            // xScale of 0.5 and a yScale of 0.333, so the picture becomes 200x200.
            float scale = (xScale <= yScale) ? xScale : yScale;

            Log.i( "PixMe", "Ratio: " + scale );

            int scaledW = Math.round( result.getWidth() * scale );
            int scaledH = Math.round( result.getHeight() * scale );

            Bitmap newBitMap = (Bitmap.createScaledBitmap( result, scaledW, scaledH, true ));

            bmImage.setImageBitmap( newBitMap );
        }
    }
}
