/*
 * Runs a drug lookup against a web form site as a chain of background tasks and reports each
 * result to the hosting context through GetInternetDataCallBack bundles or flags. A list query
 * first loads the query page to get session cookies, then posts the search fields, parses the
 * result table into "@"-joined strings and keeps the form's hidden state fields. A detail query
 * reuses that session cookie and hidden state, so startGetDrugsList must succeed before
 * startGetDetail. The detail page is parsed into detailInfo by label, and when it names a picture,
 * GetMedicPicture downloads it, scales it and saves it as medi.png before the details are sent
 * back. Every response replaces sessionID with the merged cookie string, so the tasks share one
 * cookie jar.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DrugsHelper {
    private final Context context;
    private final GetInternetDataCallBack parentFunction;
    private final String regex;
    /**
     * Maps a nameList index to a two-slot array: slot 0 is a code ("0" for text, "998" or "999"
     * for the picture index), slot 1 is the cleaned value or picture file name.
     */
    private final HashMap<Integer, String[]> detailInfo;
    private final ArrayList<String> interAction;
    /**
     * Hidden form fields taken from the list response and posted again with the detail request.
     */
    private final HashMap<String , String> aspxValue;
    private HashMap<String , String> queryParams;

    private final String[] nameList;
    private String sessionID;
    /**
     * Cookie jar that accumulates across requests; a newer cookie with the same name replaces the
     * older one.
     */
    private HashMap<String, String> mCookieMap;
    private String mediCode;
    private String gvCode;
    private int pageIndex;
    private String alertMessage;


    /**
     * Merges cookieMap into mCookieMap and renders every stored cookie as a Cookie header value.
     * For example, a stored {"a":"a=1"} plus a new {"b":"b=2"} gives "a=1; b=2; " with a trailing
     * separator. The order follows HashMap iteration, so it is not fixed.
     */
    private String cookieMapToString(HashMap<String, String> cookieMap){

        // Created lazily, so the first response starts the jar.
        if (mCookieMap == null)
            mCookieMap = new HashMap<>();

        for (String key : cookieMap.keySet()) {

            mCookieMap.put(key, cookieMap.get(key));

        }

        StringBuilder cookieString = new StringBuilder();

        for (String key : mCookieMap.keySet()) {

            cookieString.append(mCookieMap.get(key)).append("; ");

        }
        return cookieString.toString();

    }

    /**
     * Builds the same name-to-"name=value" map that cookieMapToString expects, from raw response
     * headers. The header name is matched case-insensitively. For example, "sid=abc; Path=/" gives
     * key "sid" and value "sid=abc", and the attributes after the first ";" are dropped.
     */
    private static HashMap<String, String> getSessionMap(Map<String, List<String>> headerFields){
        Iterator<String> iterator = headerFields.keySet().iterator();

        HashMap<String ,String> sessionMap = new HashMap<>();
        while(iterator.hasNext()){
            String key = iterator.next();
            if ("Set-Cookie".equalsIgnoreCase(key)){
                for (String setCookie: headerFields.get(key)){
                    String[] attributes = setCookie.split(";");

                    String[] pair = attributes[0].split("=");
                    // A value that itself holds "=", such as "k=a=b", splits into three parts and
                    // is skipped, as is a cookie with no value.
                    if (pair.length == 2)
                        sessionMap.put(pair[0],attributes[0]);
                }
            }
        }

        return sessionMap;
    }
    public DrugsHelper(Context c){
        context = c;
        // The context must implement GetInternetDataCallBack, or construction fails with a
        // ClassCastException.
        parentFunction = (GetInternetDataCallBack) context;

        // Matches one HTML tag, so replaceAll(regex, "") turns "<b>x</b>" into "x".
        regex = "<{1}[^>]{1,}>{1}";

        detailInfo = new HashMap<>();
        interAction = new ArrayList<>();
        aspxValue = new HashMap<>();
        // The entries are used as regexes, both to find and to split the label, which is why regex
        // characters are escaped. Positions matter: index 10 and index 15 (the picture) are
        // special-cased in StartDurgsDetailQuery, GetMedicPicture and StartGetInteraction, so keep
        // the order.
        nameList = new String[]{"商品名","健保代碼","院內代碼","藥品全名","中文名",
                "適應症","懷孕\\\\哺乳","用法","量、用法",
                "藥品限制\\)","交互作用","外觀","副作用","健保規範\\)","許可證字號/製造商","圖片"};






    }

    /**
     * Starts the GetMediCateList task. When its GET returns 200, it chains into
     * PostDrugsParameter, which posts whatever queryParams holds.
     */
    public void getMediCateList(){

        new GetMediCateList().execute();

    }
    /**
     * The params are stored rather than passed, because PostDrugsParameter reads queryParams only
     * after StartDurgsQuery has fetched the cookies.
     */
    public void startGetDrugsList(HashMap<String , String> params){

        queryParams = params;
        new StartDurgsQuery().execute();
    }

    /**
     * Expects "gvCode@mediCode" with at least one "@". For example, "ctl02@A1" sets gvCode "ctl02"
     * and mediCode "A1", and anything after a second "@" is ignored. A string with no "@" throws
     * here on the caller's thread.
     */
    public void startGetDetail(String str){
        String[] strings = str.split("@");
        mediCode = strings[1];
        gvCode = strings[0];

        new StartDurgsDetailQuery().execute();
    }

    /**
     * Clears picture files from the app-private "media" directory. A name is matched when it
     * contains "png" or "jpg" anywhere, ignoring case, so "a.jpg.bak" is deleted too.
     */
    public void deleteTemp(Context c){
        ContextWrapper cw = new ContextWrapper(c);
        File directory = cw.getDir("media",Context.MODE_PRIVATE);
        File[] files = directory.listFiles();

        for(File f:files)
        {
            if(f.getName().toLowerCase().indexOf("png")>-1 ||f.getName().toLowerCase().indexOf("jpg")>-1)
                f.delete();
        }
    }

    /**
     * Exception messages can be null, and the null check keeps them from reaching Log.d.
     */
    public void nslog(String str){
        if (str != null)
        Log.d(this.getClass().getSimpleName(), str);
    }


    /**
     * All three senders reuse the key "new drugs list" with different value types (string list,
     * map, string), so the receiver has to pick the type by the "Intent.Flag" value.
     */
    public void sendDrugsListBack(ArrayList<String> drugs){
        Bundle bund = new Bundle();
        bund.putInt("Intent.Flag",CommandPool.DrugsQuery_StartQuery_Finish);
        bund.putStringArrayList("new drugs list", drugs);
        parentFunction.getMessageFromSubClassByBundle(bund);


    }

    public void sendDrugsDetailBack() {
        Bundle bund = new Bundle();
        bund.putInt("Intent.Flag",CommandPool.DrugsQuery_StartGetDetail_Finish);
        // Puts the live map, so later changes to detailInfo can reach a receiver that keeps it.
        bund.putSerializable("new drugs list",detailInfo);
        bund.putStringArrayList("drugs inter action",interAction);
        parentFunction.getMessageFromSubClassByBundle(bund);
    }

    public void sendMessageBack( int flag,String message){

        Bundle bund = new Bundle();
        bund.putInt("Intent.Flag",flag);
        bund.putString("new drugs list",message);
        parentFunction.getMessageFromSubClassByBundle(bund);

    }

    /**
     * Fetches the interaction page, whose URL is read from detailInfo slot 10, and parses its
     * table cells into interAction. It then either sends the details back or goes on to the
     * picture download, depending on the slot 15 code.
     */
    private class StartGetInteraction extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Void... params) {

            String urlString = detailInfo.get(10)[1];
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(urlString);
            //set headers
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Cookie", sessionID);
            taskParams.setHeader(headers);
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == 200) {
                    //success
                    String responseMessage = taskReturn.getResponseMessage();
                    sessionID = cookieMapToString(taskReturn.getCookieMap());
                    interAction.clear();

                    // Splits the page at each table row that starts with this inline style. Piece
                    // 0 is the text before the first such row.
                    String[] rows = responseMessage.split("<tr style='mso-yfti-irow:");

                    // Starting at 2 skips piece 0 and the first matched row.
                    for(int j = 2;j < rows.length;j++){

                        // Piece 0 of each row holds the markup before the first cell with this
                        // style, so cells are read from index 1.
                        String[] cells =  rows[j].split("padding:0cm 5.4pt 0cm 5.4pt;height:40.95pt'>");

                        for (int i = 1; i < cells.length; i++) {

                            // Keeps each cell's text up to its closing td, strips line breaks,
                            // paragraph ends and tags, then trims.
                            interAction.add(cells[i].split("\\</td\\>")[0].replaceAll("\n ", "").replaceAll("\r","")
                                    .replaceAll("</p>","").trim().replaceAll(regex, "").replaceAll("\n ","\n"));

                        }
                    }
                    // "999" means no picture file was found on the detail page, so there is
                    // nothing to download.
                    if (detailInfo.get(15)[0].equals("999")) {
                        sendDrugsDetailBack();
                    }else{
                        new GetMedicPicture().execute();
                    }


                } else {
                    parentFunction.getMessageFromSubClass(CommandPool.DrugsQuery_StartGetDetail_NetworkError);
                }

            } catch (Exception e) {
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(CommandPool.DrugsQuery_StartGetDetail_False);
            }
            return null;

        }
    }

    /**
     * Performs the GET that opens a session on the query page and, on 200, chains into
     * PostDrugsParameter with the cookies it received.
     */
    private class StartDurgsQuery extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Void... params) {

            String urlString = "https://www.hospital.example/mediquery/MediQuery.aspx";
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(urlString);
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == 200) {

                    // The cookie string has to be stored before PostDrugsParameter starts, because
                    // that task sends it as its Cookie header.
                    sessionID = cookieMapToString(taskReturn.getCookieMap());
                    new PostDrugsParameter().execute();

                } else {

                    parentFunction.getMessageFromSubClass(CommandPool.DrugsQuery_StartQuery_NetworkError);
                }

            }catch (Exception e){
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(CommandPool.DrugsQuery_StartQuery_False);
            }
            return null;
        }
    }

    /**
     * Posts the detail form and fills detailInfo with one entry for each nameList label found on
     * the page. Labels that are absent leave their index unset.
     */
    private class StartDurgsDetailQuery extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Void... params) {

            String urlString = "https://www.hospital.example/mediquery/Display.aspx";
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(urlString);
            //set headers
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Cookie", sessionID);
            taskParams.setHeader(headers);
            taskParams.setTag(101);


            // Copies the hidden state fields saved by the last list query. If no list query ran,
            // the post goes out without them.
            HashMap<String,String> stringHashMap = new HashMap<>();
            for (int i = 0; i < aspxValue.keySet().size(); i++) {
                String key = aspxValue.keySet().toArray()[i].toString();
                stringHashMap.put(key, aspxValue.get(key));
            }


            // The row control name is sent with the button text as its value, which selects that
            // row's details in the postback.
            stringHashMap.put(gvCode,"藥品明細");
            stringHashMap.put("item_code",mediCode);
            taskParams.setParams(stringHashMap);

            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == 200) {
                    String responseMessage = taskReturn.getResponseMessage();
                    // Folding "</span></font>" into "</font>" lets a label wrapped in a span still
                    // match the "label</font></td>" marker below.
                    responseMessage = responseMessage.replaceAll("</span></font>","</font>");


                    sessionID = cookieMapToString(taskReturn.getCookieMap());
                    detailInfo.clear();

                    boolean getPicture = false;

                    for (int i = 0; i < nameList.length; i++) {
                        String[] entry = new String[2];
                        String marker = String.format("%s</font></td>",nameList[i]);
                        // The marker is compiled as a regex, which is why nameList escapes
                        // characters such as ")" and "\".
                        if (Pattern.compile(marker).matcher(responseMessage).find()) {

                            // Index 1 is the text after the first match up to the next match, and
                            // the label's cell is the next td in that text.
                            String afterLabel = responseMessage.split(marker)[1];
                            nslog(marker);
                            String cell = afterLabel.split("\\</td\\>")[0];
                            switch (i){
                                case 15:

                                    // A src of exactly "images/" carries no file name and is coded
                                    // "999". Otherwise "images/x.jpg" gives "x.jpg" with code
                                    // "998", and the picture is downloaded.
                                    if(cell.split("src=\"")[1].split("\"")[0].equals("images/")){
                                        entry[0] = "999";
                                        entry[1] = "null";
                                    }else {
                                        entry[0] = "998";
                                        entry[1] = cell.split("src=\"")[1].split("\"")[0].replaceAll("images/","").trim();
                                        getPicture = true;
                                    }
                                    detailInfo.put(i, entry);
                                    break;
                                case 10:
                                    // This entry is not put into detailInfo, unlike the picture
                                    // and text cases.
                                    entry[0] = "999";
                                    entry[1] = "null";
                                    break;
                                default:
                                    entry[0] = "0";
                                    // Strips tags, line breaks, tabs and "&nbsp;" so that only the
                                    // cell's plain text remains.
                                    entry[1] = cell.replaceAll(regex, "").replaceAll("\n", "").replaceAll("\r", "")
                                            .replaceAll("\t","").replaceAll("&nbsp;","").trim();

                                    detailInfo.put(i, entry);
                                    break;
                            }
                        }

                    }
                    // When a picture is wanted, GetMedicPicture sends the details once it
                    // finishes, so exactly one branch calls sendDrugsDetailBack here.
                    if(getPicture){
                        new GetMedicPicture().execute();
                    }else{
                        sendDrugsDetailBack();
                    }

                } else {
                    parentFunction.getMessageFromSubClass(CommandPool.DrugsQuery_StartGetDetail_NetworkError);
                }

            }catch (Exception e){
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(CommandPool.DrugsQuery_StartGetDetail_False);
            }
            return null;
        }
    }



    /**
     * Posts the search fields, saves the form's hidden state for later detail requests, and turns
     * each result row into a drug string for the callback.
     */
    private class PostDrugsParameter extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Void... params) {

            String urlString = "https://www.hospital.example/mediquery/QueryData.aspx";
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(urlString);
            //set headers
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Cookie", sessionID);
            taskParams.setHeader(headers);
            taskParams.setTag(101);
            HashMap<String,String> stringHashMap = new HashMap<>();
            for (int i = 0; i < queryParams.keySet().size(); i++) {
                String key = queryParams.keySet().toArray()[i].toString();
                stringHashMap.put(key, queryParams.get(key));
            }


            taskParams.setParams(stringHashMap);

            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if (taskReturn.getResponseCode() == 200) {

                    sessionID = cookieMapToString(taskReturn.getCookieMap());


                    String responseMessage = taskReturn.getResponseMessage();

                    aspxValue.clear();


                    // A response without these hidden fields throws an index exception and ends in
                    // the catch, which reports the False flag.
                    String VIEWSTATE = responseMessage.split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
                    String VIEWSTATEGENERATOR = responseMessage.split("__VIEWSTATEGENERATOR\" value=\"")[1].split("\"")[0];


                    aspxValue.put("__VIEWSTATE",VIEWSTATE);
                    aspxValue.put("__VIEWSTATEGENERATOR", VIEWSTATEGENERATOR);
                    // The event fields are posted empty along with the view state.
                    aspxValue.put("__EVENTARGUMENT","");
                    aspxValue.put("__EVENTTARGET","");


                    ArrayList<String> drugs = new ArrayList<>();

                    // The text searched for here is the same text that is sent back as the failure
                    // message; if it appears, no rows are parsed.
                    if(responseMessage.indexOf("在藥品資料庫沒有找到資料")==-1){
                        String[]  rows = responseMessage.split("\\<tr\\>");
                        for (String row : rows) {
                            // Only rows holding a "gvData$ct" control name are result rows.
                            if (row.indexOf("gvData$ct") > -1) {

                                // The first name attribute in the row is the row's control name.
                                // It is passed back later as the gvCode half of startGetDetail's
                                // argument.
                                String controlName = row.split("name=\"")[1].split("\"")[0];

                                // Each closing font tag becomes "@" before the tags are stripped,
                                // so the cell texts come out "@"-separated and field 1 is taken as
                                // the category.
                                String cellsText = row.replaceAll("</font>", "@").replaceAll(regex, "");
                                String category = cellsText.split("@")[1];

                                // Spaces are removed from the joined cell text but not from the
                                // category. For example, cells "A 1@Name" with control
                                // "gvData$ctl02$b" give "A1@Name@gvData$ctl02$b@Name".
                                drugs.add(cellsText.replaceAll(" ", "") + "@" + controlName + "@" + category);
                            }

                        }
                        // Rows may be present without any control name, which also counts as no
                        // results.
                        if (drugs.size()==0){
                            sendMessageBack(CommandPool.DrugsQuery_StartQuery_False,"在藥品資料庫沒有找到資料,請重新輸入資料選擇條件");
                        }else{
                            sendDrugsListBack(drugs);
                        }
                    }else{
                        sendMessageBack(CommandPool.DrugsQuery_StartQuery_False,"在藥品資料庫沒有找到資料,請重新輸入資料選擇條件");
                    }




                } else {
                    parentFunction.getMessageFromSubClass(CommandPool.DrugsQuery_StartQuery_NetworkError);
                }

            }catch (Exception e){
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(CommandPool.DrugsQuery_StartQuery_False);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Downloads the picture named in detailInfo slot 15 with the session cookie, scales it to the
     * placeholder drawable's size and writes it to medi.png. Every failure path rewrites slot 15
     * to "999" with "null" and still sends the details back.
     */
    private class GetMedicPicture extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            nslog("Start to get image!!");

            String urlString = "https://www.hospital.example/mediquery/images/" + detailInfo.get(15)[1];
            URL myUrl = null;

            try {
                // The URL passes through NetworkHelper.routeUrl first, so this direct connection
                // goes wherever that helper sends it.
                myUrl = new URL(NetworkHelper.routeUrl(urlString));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();

                conn.setRequestProperty("Cookie", sessionID);

                conn.setDoInput(true);
                conn.connect();
                int responseCode = conn.getResponseCode();
                // On a non-200 response the details still go back without the picture, and then
                // the False flag is sent as well.
                if (responseCode != 200){
                    detailInfo.get(15)[1] = "null";
                    detailInfo.get(15)[0] = "999";
                    sendDrugsDetailBack();
                    parentFunction.getMessageFromSubClass(CommandPool.DrugsQuery_StartGetDetail_False);
                    return null;
                }

                // This connection bypasses NetworkHelper, so its Set-Cookie headers are parsed by
                // hand into the same jar.
                HashMap<String ,String> sessionMap = getSessionMap(conn.getHeaderFields());
                sessionID = cookieMapToString(sessionMap);
                InputStream is = conn.getInputStream();

                BitmapDrawable dw = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.data04);

                // A stream that cannot be decoded leaves bitmap null, and the next line throws
                // into the outer catch, which sends the details without the picture.
                Bitmap bitmap = BitmapFactory.decodeStream(is);


                // scale the picture to fit inside the placeholder drawable
                float ratio = Math.min(
                        (float) dw.getIntrinsicWidth() / (float) bitmap.getWidth(),
                        (float) dw.getIntrinsicHeight() / (float) bitmap.getHeight());

                Log.i("PixMe", "Ratio: " + ratio);

                Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        Math.round(bitmap.getWidth() * ratio),
                        Math.round(bitmap.getHeight() * ratio),
                        true);

                FileOutputStream fileOutputStream;

                try {
                    // The file is written through openFileOutput, so it lands in the app's files
                    // directory and replaces any earlier medi.png.
                    fileOutputStream = context.openFileOutput("medi.png", Context.MODE_PRIVATE);
                    resizedBitmap.compress(Bitmap.CompressFormat.PNG,70, fileOutputStream);
                    fileOutputStream.close();
                    sendDrugsDetailBack();


                }catch (IOException e) {
                    detailInfo.get(15)[1] = "null";
                    detailInfo.get(15)[0] = "999";
                    sendDrugsDetailBack();
                    e.printStackTrace();
                }


            } catch (Exception e) {
                nslog(e.getMessage());
                // No picture could be had: the details go back without it, as when it cannot be saved.
                detailInfo.get(15)[1] = "null";
                detailInfo.get(15)[0] = "999";
                sendDrugsDetailBack();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }


    /**
     * Performs a GET on the category endpoint and, on 200, stores its cookies and runs
     * PostDrugsParameter with the current queryParams. Its response body is not read.
     */
    private class GetMediCateList extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Void... params) {

            String urlString = "https://www.hospital.example/appapi/getMediCateList.php?version=1.0";
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(urlString);
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == 200) {

                    sessionID = cookieMapToString(taskReturn.getCookieMap());
                    // queryParams is only assigned by startGetDrugsList; if that has not been
                    // called, this task iterates a null map, which throws in its background
                    // thread.
                    new PostDrugsParameter().execute();

                } else {

                    parentFunction.getMessageFromSubClass(CommandPool.DrugsQuery_StartQuery_NetworkError);
                }

            }catch (Exception e){
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(CommandPool.DrugsQuery_StartQuery_False);
            }
            return null;
        }
    }
}
