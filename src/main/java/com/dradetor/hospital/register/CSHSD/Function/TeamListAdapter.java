/*
 * Adapts team members to list rows showing a title, a name, a detail button and a photo. getView
 * fills the text fields and routes detail taps to the Callback with the row's TeamItemV2. It loads
 * the photo from a cache under filesDir/doctorV2, named by picture ID plus .jpg. When the file is
 * missing, the row shows the lived00 placeholder while a background thread downloads the image and
 * saves it to the cache. That thread then posts the image to the ImageView on the UI thread if the
 * row still shows the same photo name.
 */
package com.dradetor.hospital.register.CSHSD.Function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.data.TeamItemV2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class TeamListAdapter extends ArrayAdapter<TeamItemV2> {

    public interface Callback{
        void detailBtnOnClick(TeamItemV2 teamItem);
    }

    private final Callback  callback;
    /**
     * The same list passed to the superclass; getView reads rows from it by position.
     */
    private final ArrayList<TeamItemV2> objects;

    public TeamListAdapter(Context context, int resource, ArrayList<TeamItemV2> objects, Callback callback) {
        super(context, resource, objects);
        this.callback = callback;
        this.objects = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they are. Every text, tag, listener and image below is set
        // again for the new position, so nothing from the old row remains.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.teamitem, null);
        }

        final TeamItemV2 teamItem = objects.get(position);
        TextView base = convertView.findViewById(R.id.title);
        base.setText(teamItem.getTitle());
        base = convertView.findViewById(R.id.name);
        base.setText(teamItem.getName());

        ImageButton detailBtn = convertView.findViewById(R.id.detailIB);
        // The item rides on the button's tag, so the listener reports whichever item the button
        // currently shows.
        detailBtn.setTag(teamItem);
        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.detailBtnOnClick((TeamItemV2) v.getTag());
                }
            }
        });

        // Every photo, placeholder or downloaded, is sized to the placeholder image's intrinsic
        // width and height.
        BitmapDrawable drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.mipmap.lived00);
        int w = drawable.getIntrinsicWidth(); //取得圖示的寬
        int h = drawable.getIntrinsicHeight(); //取得圖示的高

        final ImageView picture = convertView.findViewById(R.id.picture);
        picture.getLayoutParams().width = w;
        picture.getLayoutParams().height = h;

        final String picFullName = teamItem.getPictureID() + ".jpg";
        final String fileName = getContext().getFilesDir() + "/doctorV2/" + picFullName;
        // The row's photo name: a download finishing after the row was recycled sees another name.
        picture.setTag(picFullName);

        File file = new File(fileName);
        // A cached file is decoded and returned with no download; otherwise the placeholder stays
        // until the thread below finishes.
        if(file.exists() == false) {
            picture.setImageResource(R.mipmap.lived00);
        } else {
            picture.setImageBitmap(decodeFile(fileName));
            return convertView;

        }

        // Each getView for an uncached photo starts its own thread, so a row drawn twice before
        // its file is saved downloads the photo twice.
        new Thread(new Runnable() {
            public void run() {
                String urlString = "https://storage.example/team/csh/" + picFullName;
                downloadFile(urlString, picFullName, picture);
            }
        }).start();

        return convertView;
    }

    /**
     * Runs off the UI thread. Any network or file failure is caught and printed, which leaves the
     * placeholder in place. The doctorV2 folder must already exist, or opening the output stream
     * throws.
     */
    private void downloadFile(String url, final String filename, final ImageView picture) {

        try {
            URL picUrl = new URL(com.dradetor.mobile.register.common.libary.network.NetworkHelper.routeUrl(url));
            HttpURLConnection connection = (HttpURLConnection) picUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();

            byte[] imageBytesArray;
            imageBytesArray = getBytes(connection.getInputStream());

            // decodeByteArray returns null for undecodable bytes: nothing is cached, so the row
            // keeps the placeholder and a later getView downloads the photo again.
            final Bitmap bmp = BitmapFactory.decodeByteArray(imageBytesArray, 0, imageBytesArray.length);
            if(bmp == null) return;
            String fileName = getContext().getFilesDir() + "/doctorV2/" + filename;
            File file = new File(fileName);
            FileOutputStream out = new FileOutputStream(file);
            // Names from getView always end in .jpg, so this writes JPEG at quality 90; the PNG
            // branch ignores the quality value.
            if(filename.contains("jpg"))
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            else
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
            out.close();

            // The adapter's context must be an Activity, both for this cast and for posting to the
            // UI thread.
            Activity activity = ((Activity) getContext());

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The bitmap is applied only while the view's tag still names this file.
                    if(filename.equals(picture.getTag()))
                        picture.setImageBitmap(bmp);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the whole stream into memory 1024 bytes at a time until read returns -1.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Decodes a cached file with purgeable options and sets the inNativeAlloc field by reflection
     * where the platform has it. Where the field is absent, getField throws; the exception is
     * printed and decoding goes on with the other options. A null path returns null.
     */
    private Bitmap decodeFile(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable = true;
        try {
            Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
            f.setBoolean(o, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path != null) {
            return BitmapFactory.decodeFile(path, o);
        } else
            return null;
    }
}
