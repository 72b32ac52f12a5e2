/*
 * Shows a list of news items held in a GetNewsList on share, fetching them only when that list is
 * empty. onCreate sets up the CommonFunction helper, then either shows a loading cover and
 * requests data, with getNewsListCallback filling the list once the fetch completes, or fills the
 * list at once from the items already held. showAllData binds a ListView whose adapter draws each
 * row from the newsList field. Tapping a row opens NewsDetail with that item as JSON. Back, Home,
 * the back button and the restart callback all go to MainMenu and finish this screen.
 */
package com.dradetor.hospital.register.CSHSD.Function;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.dradetor.mobile.register.common.libary.data.NewsItem;
import com.dradetor.mobile.register.common.libary.subfunction.GetNewsList;
import com.google.gson.Gson;

import java.util.List;

public class NewsList extends CommonFunctionCallBackActivity {

    private CommonFunction cf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonview);
        // The helper must exist before any lifecycle method runs, since onResume, onPause, onStop
        // and onDestroy call it without a null check.
        cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterNewsServiceActivityID, CommandPool.HospitalID);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        ImageButton back = findViewById(R.id.ret);
        back.setOnClickListener(returnToLastPage);


        // The GetNewsList object is kept on share and created only when absent; the items it
        // already holds decide below whether a fetch is needed.
        if (share.getNewsList == null) {
            share.getNewsList  = new GetNewsList();
        }

        // An empty list triggers a fetch behind a cover. The cover is removed only when the
        // callback reports completion, so a fetch that does not complete leaves it up.
        if (share.getNewsList.getNewsItemList().isEmpty()) {
            showCover("", "最新消息載入中...");
            share.getNewsList.getData(getNewsListCallback);
        } else {
            showAllData();
        }
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent newIntent = new Intent();
        newIntent.setClass(this, MainMenu.class);
        startActivity(newIntent);
        if (cf != null) {
            cf.setGoToNextPage(true);
        }
        finish();
    }

    private void returnSelectPage() {
        Intent newIntent = new Intent();
        newIntent.setClass(this.context, MainMenu.class);
        this.startActivity(newIntent);
        this.finish();
    }

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passing KEYCODE_0 on to the superclass keeps the default Back handling from running
        // after returnSelectPage has already navigated away.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            // 處理完後，不在往下傳遞
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * GetNewsList calls this when its fetch ends; only a completed fetch rebuilds the list and
     * removes the loading cover.
     */
    private final GetNewsList.Callback getNewsListCallback = new GetNewsList.Callback() {
        @Override
        public void result(boolean complete) {
            if (complete) {
                showAllData();
                hideCover();
            }
        }
    };

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        returnSelectPage();
    }

    private List<NewsItem> newsList;

    /**
     * The String array only sets the row count to the number of news items. Its entries stay null
     * because getView reads each row from newsList by position; for 5 items the adapter has 5
     * rows, positions 0 to 4.
     */
    public void showAllData() {
        newsList = share.getNewsList.getNewsItemList();

        int size = newsList.size();
        String[] item = new String[size];
        ListView base = this.findViewById(R.id.base);
        base.setOnItemClickListener(baseOnItemClick);
        base.setAdapter(new MyCustomAdapter(NewsList.this.context, R.layout.newsitem, item));
    }

    /**
     * Inflates a fresh newsitem view for every row and fills the title and publish text from the
     * NewsItem at the same position in newsList.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context c, int resource, String[] objects) {
            super(c, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            LayoutInflater inflater = getLayoutInflater();

            convertView = inflater.inflate(R.layout.newsitem, container, false);
            NewsItem newsItem = newsList.get(position);

            TextView title = convertView.findViewById(R.id.newString);
            title.setText(newsItem.getTitle());

            TextView publish = convertView.findViewById(R.id.dateSTring);
            publish.setText(newsItem.getPublish());

            return convertView;
        }
    }

    /**
     * Clears the go-to-next-page flag before leaving. It passes the tapped item to NewsDetail as a
     * Gson JSON string under the "News Item" extra, then finishes this list.
     */
    private final AdapterView.OnItemClickListener baseOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Gson gson = new Gson();
            cf.setGoToNextPage(false);
            NewsItem newsItem = newsList.get(position);
            Intent intent = new Intent();
            intent.setClass(NewsList.this.context, NewsDetail.class);
            intent.putExtra("News Item", gson.toJson(newsItem));
            NewsList.this.startActivity(intent);
            NewsList.this.finish();
        }
    };
}
