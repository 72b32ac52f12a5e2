/*
 * Shows a list of ultrasound records fetched through the shared member helper and lets the user
 * either stream a record's video or download and share it. onCreate shows a cover, loads the list
 * and binds it to the ListView through MyCustomAdapter, which reads the activity's ultraSoundItems
 * field by position. Each row's buttons carry their data in view tags that the two click listeners
 * read back. Playing opens the videopage overlay over the list, and the back button closes that
 * overlay before it leaves the screen. Downloading resolves a file address, caches the video under
 * the app's files directory and offers it through a share chooser.
 */
package com.dradetor.hospital.register.CSHSD.health;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.UltraSoundItem;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.MemberHelper;
import com.dradetor.hospital.register.CSHSD.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class UltraSound extends FMActivate {

    private ConstraintLayout videopage;
    private VideoView videoView;
    private ListView base;
    private MyCustomAdapter myCustomAdapter;
    private ArrayList<UltraSoundItem>ultraSoundItems;
    /**
     * Reads two tags that getView sets on the download button. szTarget is the resolved file
     * address on success and the message to show on failure. Only the failure branch posts to the
     * UI thread here, because saveVideoAndShare does its own network I/O and posts its UI work
     * itself.
     */
    private final View.OnClickListener downloadShareBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCover();
            Databall.Share().memberHelper.getUltraSoundFile(v.getTag(R.id.UltraSoundTag).toString(), new MemberHelper.MemberCallback() {
                @Override
                public void DidFinish(boolean bSuccess, String szTarget) {
                        if(bSuccess){
                            saveVideoAndShare(v.getTag(R.id.UltraSoundId).toString(),szTarget);
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideCover();
                                    showAlertDialog("超音波影像",szTarget);
                                }
                            });

                        }
                }
            });
        }
    };
    /**
     * The button's untyped tag holds the record's video URL, which is routed before playback. The
     * cover shown here stays up until onPrepared or onError hides it.
     */
    private final View.OnClickListener showViewBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCover();
            videopage.setVisibility(View.VISIBLE);
            videoView.setVideoPath(com.dradetor.mobile.register.common.libary.network.NetworkHelper.routeUrl(v.getTag().toString()));
            //Creating MediaController
            MediaController mediaController = new MediaController(context);
            mediaController.setAnchorView(videoView);

            //Setting MediaController, then starting the videoView
            mediaController.setMediaPlayer(videoView);
            videoView.setMediaController(mediaController);

            videoView.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ultrasound);
        videopage=findViewById(R.id.videoPage);
        videopage.setClickable(true);
        videoView=(VideoView)findViewById(R.id.showVideo);

        ImageButton retBtn=findViewById(R.id.retBtn);
        retBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a video overlay is open, back only stops playback, clears the source and
                // hides the overlay. Otherwise it returns RESULT_OK and leaves the screen.
                if(videopage.getVisibility()==View.VISIBLE){
                    videoView.stopPlayback();
                    videoView.clearAnimation();
                    videoView.suspend();
                    videoView.setVideoURI(null);
                    videopage.setVisibility(View.GONE);

                }else{
                    setResult(RESULT_OK);
                    backToMenu();
                }
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
               // Playback is ready, so the loading cover from showViewBtn can go.
               hideCover();
               videopage.setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.d("FadeMove", "OnError - Error code: " + what + " Extra code: " + extra);
                hideCover();
                // Returning false leaves the error to VideoView's default handling after the cover
                // is hidden.
                return false;
            }
        });
        base=(ListView)findViewById(R.id.base);
        showCover();
        // The cover from the line above is hidden in the callback on both outcomes. On failure no
        // adapter is set, so the list stays empty.
        Databall.Share().memberHelper.getUltraSound((isSuccessful, message) -> runOnUiThread(() -> {
            hideCover();
            if (!isSuccessful) { showAlertDialog("超音波影像", message); return; }
            // The adapter's getView reads rows from this field rather than through getItem, so it
            // must be set before the adapter is built.
            ultraSoundItems=Databall.Share().memberHelper.getUltraSoundList();
            myCustomAdapter = new MyCustomAdapter(context,R.layout.ultrasound_item_cell,ultraSoundItems);
            base.setAdapter(myCustomAdapter);
        }));
    }
    /**
     * Caches each video at files/ultrasound/<Id>.mp4. For example, Id "A12" maps to
     * files/ultrasound/A12.mp4. If that file already exists it is shared with no download.
     */
    private void saveVideoAndShare(String Id,String sUrl)  {
        InputStream input = null;
        final int BUFFER_SIZE = 1024;
        final String title="檔案 "+Id+" 下載";
        try {
            File videoFileDir = new File(context.getFilesDir(),"ultrasound");
            if(!videoFileDir.exists()){
                // Only one directory level is made, which is enough because getFilesDir already
                // exists.
                videoFileDir.mkdir();
            }
            String szPath=context.getFilesDir()+"/ultrasound/"+Id+".mp4";
            File videoFile = new File(szPath);
            if(videoFile.exists()){
                shareFile(videoFile);
                return;
            }
            URL url = new URL(com.dradetor.mobile.register.common.libary.network.NetworkHelper.routeUrl(sUrl));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // Any status other than 200 ends the method with an alert that includes the code. No
            // file is created, and input is still null, so the finally block has nothing to close.
            if (urlConnection.getResponseCode() != 200) {
                Log.w("ERROR SERVER RETURNED HTTP", "" + urlConnection.getResponseCode());
                showDownloadAnswer(title+".mp4 失敗，"+" Code = "+urlConnection.getResponseCode());
                return;
            }
            input = urlConnection.getInputStream();
            // Copies the response in 1024-byte chunks until read returns -1. try-with-resources
            // closes the output stream.
            try (FileOutputStream output = new FileOutputStream(szPath)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead = 0;
                while ((bytesRead = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
                shareFile(videoFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A download broken off leaves no partial file that a later tap would share.
            new File(context.getFilesDir()+"/ultrasound/"+Id+".mp4").delete();
            showDownloadAnswer(title+".mp4 失敗");
        } finally {
            // Closing input here covers both a completed copy and an IOException part way through.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Sends the cached video through a share chooser as video/mp4 with a fixed caption. Both
     * download outcomes reach here or reach showDownloadAnswer, so the cover is always taken down.
     */
    private void shareFile(File fileToShare)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideCover();

            }
        });
        // The authority string must match a FileProvider declared for the app, and its paths must
        // include the ultrasound folder, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, "com.dradetor.mobile.hospital.binkun.fileprovider", fileToShare);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "分享超音波影片");
        startActivity(Intent.createChooser(shareIntent, "分享超音波影片"));
    }
    /**
     * Used by the download path to post the cover removal and a failure alert to the UI thread.
     */
    private void showDownloadAnswer(String szMsg){
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideCover();
                showAlertDialog("超音波影像",szMsg);
            }
        });
    }
    /**
     * Builds one row per UltraSoundItem and wires the row's buttons to the activity's shared
     * listeners.
     */
    public class MyCustomAdapter extends ArrayAdapter<UltraSoundItem> {
        public MyCustomAdapter(Context context, int resource,ArrayList<UltraSoundItem> data) {
            super(context, resource,data);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated on every call and convertView is never reused, so no image or
            // tag from an earlier row can carry over.
            convertView = inflater.inflate(R.layout.ultrasound_item_cell, parent, false);
            UltraSoundItem oneData = ultraSoundItems.get(position);
            TextView dateTextView=convertView.findViewById(R.id.dateTextView);
            dateTextView.setText(oneData.getDate());
            TextView idTextView=convertView.findViewById(R.id.idTextView);
            idTextView.setText(oneData.getId());
            // The preview image is only loaded when the item has a non-empty preview address.
            if(oneData.getPreView().length()>0)
            {
                ImageView previewImageView=convertView.findViewById(R.id.previewImageView);
                Picasso.get().load(com.dradetor.mobile.register.common.libary.network.NetworkHelper.routeUrl(oneData.getPreView())).into(previewImageView);
            }
            ImageButton showImageButton=convertView.findViewById(R.id.showImageButton);
            showImageButton.setOnClickListener(showViewBtn);
            // showViewBtn reads this untyped tag as the video URL.
            showImageButton.setTag(oneData.getUrl());
            ImageButton downloadImageButton=convertView.findViewById(R.id.downloadImageButton);
            downloadImageButton.setOnClickListener(downloadShareBtn);
            // These keyed tags are the ones downloadShareBtn reads. The id names the cached file,
            // and the tag is passed to getUltraSoundFile.
            downloadImageButton.setTag(R.id.UltraSoundId,oneData.getId());
            downloadImageButton.setTag(R.id.UltraSoundTag,oneData.getTag());
            return convertView;
        }
    }
}
