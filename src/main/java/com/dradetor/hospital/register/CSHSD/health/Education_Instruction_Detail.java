/*
 * Shows a vertical list of images whose names arrive in an intent string-array extra, with each
 * image scaled to the screen width while keeping its aspect ratio. For each row, getView checks
 * for a cached file under the app's files directory in doctorV2. If the file is there, it decodes
 * and sizes it on the spot. If not, it starts a worker thread that calls downloadFile, which
 * fetches the image, saves a JPEG copy to that same path and posts the bitmap to the row's
 * ImageView on the UI thread. The width field is set once in onCreate and is used by both paths.
 */
package com.dradetor.hospital.register.CSHSD.health;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Education_Instruction_Detail extends FMActivate {
    public static final String ImageListForInstruction = "Image list for instruction";
    private ArrayList<String> imagelist;
    private int width;
    private ListView base;
    private MyCustomAdapter myCustomAdapter;

    /**
     * Returns the usable window width in pixels. On API 30 and later it subtracts the left and
     * right system-bar insets from the window bounds, so bounds of 1080 with 0 insets give 1080.
     * Older versions use the default display's widthPixels.
     */
    public static int getScreenWidth(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            return windowMetrics.getBounds().width() - insets.left - insets.right;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_base);
        // Must be set before the adapter is attached, because getView and the download's UI
        // runnable both size rows from it.
        width = getScreenWidth(this);
        base = findViewById(R.id.base);
        // The sender has to use the ImageListForInstruction key; each entry is a file name that
        // getView uses both as the cache file name and as the download path suffix.
        imagelist = getIntent().getStringArrayListExtra(ImageListForInstruction);
        myCustomAdapter = new MyCustomAdapter(context, R.layout.education_instruction_cell, imagelist);
        base.setAdapter(myCustomAdapter);
    }

    /**
     * Reads to end of stream in 1024-byte chunks and writes only len bytes each time, since a read
     * can return fewer bytes than the buffer holds. The stream is not closed here.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }

        return byteBuffer.toByteArray();
    }

    /*
     * decodes image with purgeable options to reduce memory pressure
     */
    public Bitmap decodeFile(String file) {
        Bitmap b = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        try {
            // Sets inNativeAlloc by reflection only when Options exposes such a public field;
            // every failure is swallowed, so decoding still proceeds with just inPurgeable set.
            Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
            field.setBoolean(options, true);
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }

        // A null path returns a null bitmap without trying to decode.
        if (file != null)
            b = BitmapFactory.decodeFile(file, options);
        return b;
    }

    /**
     * Blocking: does network and file I/O on the calling thread, which is why getView calls it
     * from a new thread. The ImageView is touched only inside the runOnUiThread runnable.
     */
    public void downloadFile(String srcURL,
                             final ImageView target,
                             FrameLayout indicatorFrameLayout,
                             String localFileName) {

        URL url = null;
        try {
            // The source URL is passed through NetworkHelper.routeUrl before it is parsed.
            url = new URL(com.dradetor.mobile.register.common.libary.network.NetworkHelper.routeUrl(srcURL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setDoInput(true);
            // Starts the query
            httpConnection.connect();
            byte[] data = getBytes(httpConnection.getInputStream());
            final Bitmap bmImg = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Undecodable bytes are not cached, so a later getView downloads the image again.
            if (bmImg == null) return;
            try {

                // This path must match the one getView checks, or the saved copy would never be
                // found. Any exception while saving is caught below and also skips showing the
                // image, because the UI update is posted only after the file is written.
                String fileName = context.getFilesDir()
                        + "/doctorV2/"
                        + localFileName;
                File saveFile = new File(fileName);
                FileOutputStream fos = new FileOutputStream(saveFile);
                // Always re-encodes as JPEG at quality 90, whatever the source format was.
                bmImg.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Keeps the aspect ratio in float math so the ratio is not truncated:
                        // width 1080 and a 540x720 bitmap give 1080/540 = 2.0, times 720 = 1440.
                        int targetHeight = (int) (((float) width / (float) bmImg.getWidth()) * bmImg.getHeight());
                        target.getLayoutParams().height = targetHeight;
                        target.getLayoutParams().width = width;
                        target.setImageBitmap(bmImg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so each download's target
            // ImageView belongs only to its own row.
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.common_image_cell, parent,
                    false);
            final String imgName = imagelist.get(position);
            final ImageView aboutIV = (ImageView) view
                    .findViewById(R.id.imageMemo);

            String fileName = context.getFilesDir()
                    + "/doctorV2/" + imgName;
            File photo = new File(fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            //非同步下載
            if (!photo.exists()) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("dev", "DOWNLOAD FILE" + imgName);
                        String url = "https://storage.example/team/clinic/HealthEducation/" + imgName;

                        downloadFile(url, aboutIV, null, imgName);
                    }
                }).start();

            } else {
                Bitmap bitmap = decodeFile(fileName);
                // A cached file that cannot be decoded (e.g. an interrupted save) leaves the row empty.
                if (bitmap == null) return view;
                // Same aspect-ratio scaling as the download path, so cached and freshly downloaded
                // images lay out identically.
                int height = (int) (((float) width / (float) bitmap.getWidth()) * bitmap.getHeight());
                aboutIV.setImageBitmap(bitmap);
                aboutIV.getLayoutParams().height = height;
                aboutIV.getLayoutParams().width = width;
            }
            return view;
        }
    }

}
