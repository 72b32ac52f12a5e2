/*
 * MemberHelper sends the member account, pregnancy, baby and medical record requests to a remote
 * service. Each action builds a JSON request holding a "type" and a "key" set to the current Unix
 * seconds, compresses it with ZipUtils.gxzip, and posts it through NetworkHelper.postFHC on one
 * background thread. The last line of the reply is decompressed into an FHCReturnItem, and the
 * result goes back through a MemberCallback. The logged-in user in loginUserItem is shared state:
 * login and registration fill it and save it through Databall.Share().setupItem, and most later
 * requests read its id, number, name, due date or babies, so a user must already be logged in or
 * stored. Fetched lists are cached in fields and read through getters once the callback has
 * reported success.
 */
package com.dradetor.hospital.register.CSHSD.Library.subFunction;

import android.content.Context;

import androidx.biometric.BiometricManager;

import com.dradetor.hospital.register.CSHSD.Library.Common.DateHelper;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.hospital.register.CSHSD.Library.Common.ZipUtils;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.Baby;
import com.dradetor.hospital.register.CSHSD.Library.data.FHCReturnItem;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Vaccination_Record;
import com.dradetor.hospital.register.CSHSD.Library.data.SetupItem;
import com.dradetor.hospital.register.CSHSD.Library.data.TGReportItem;
import com.dradetor.hospital.register.CSHSD.Library.data.UltraSoundItem;
import com.dradetor.hospital.register.CSHSD.Library.data.UserItem;
import com.dradetor.hospital.register.CSHSD.Library.data.UserItemNews;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several runnables read the user through Databall.Share().memberHelper rather than through this.
 * They see this instance's loginUserItem only when that shared field refers to this same object.
 */
public class MemberHelper {

    /**
     * Cached logged-in user. logout sets it to null, and getLoginUserItem loads it again on demand
     * from the stored user list at the login index.
     */
    private UserItem loginUserItem;
    /**
     * Message is usually the server's "desc". Some methods put other things in it: an exception
     * message, a file path from getPDFReport, or raw list JSON from getObstetrics and
     * getEducation. Except for the synchronous false in verification(callback), callers receive it
     * on the executor thread, so code that touches views must switch back to the main thread.
     */
    public interface MemberCallback {
        void DidFinish(boolean Success, String Message);
    }
    /**
     * Carries only a success flag. Nothing in this class invokes it.
     */
    public interface LoginCallback {
        void loginDidFinish(boolean Success);
    }

    // 建立一個單執行緒池
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Only the two verification paths set this, from the server result, and logout clears it.
     * create saves a user but leaves this flag unchanged.
     */
    private boolean isLogin=false;
    /**
     * checkUserExist rebuilds this on every verification. It stays null until the first
     * verification runs.
     */
    private ArrayList<UserItemNews> news;
    /**
     * Number of messages whose no is above the user's pushnews_no, capped at 10 by checkUserExist.
     */
    private int pushNewsCount;

    /**
     * The next three lists are each replaced whole by getReport, getVaccination and getUltraSound
     * on success. Each stays null until its first successful fetch and keeps its old value after a
     * failed one.
     */
    private ArrayList<TGReportItem> tgReportList;
    private ArrayList<Health_Vaccination_Record> health_Vaccination_Records;
    private ArrayList<UltraSoundItem> ultraSoundList;


    /**
     * Automatic login with the stored credentials. If no stored login user is found, the callback
     * fires at once on the caller's thread with false and a null message, and no request is sent.
     */
    public void verification(MemberCallback callback){
        // Loads the saved settings lazily, so setupItem is non-null before findLoginUser is
        // called.
        if(Databall.Share().setupItem==null)Databall.Share().setupItem = new SetupItem().load(); // Load saved user data.
        if(Databall.Share().setupItem.findLoginUser()==true){
            // verification
            Runnable r = new Runnable() {
                @Override
                public void run() {

                    try {

                        JSONObject ClientRequest = new JSONObject();
                        // Milliseconds divided by 1000 gives whole Unix seconds; for example
                        // 1700000000123 becomes 1700000000. The same key scheme is used by every
                        // request in this class.
                        long milliseconds = new Date().getTime();
                        long seconds = milliseconds / 1000;
                        ClientRequest.put("type", "patient_verification");
                        ClientRequest.put("key", seconds);
                        // This local shadows the field. getLoginUserItem fills the field from the
                        // stored list when it is null, which it is after a cold start.
                        UserItem loginUserItem = Databall.Share().memberHelper.getLoginUserItem();

                        JSONObject DataItem = new JSONObject();
                        DataItem.put("userid", loginUserItem.getIdNumber());
                        // The birthday is kept in display form, so it is converted back to the ROC
                        // string the request expects.
                        DataItem.put("birthdate",DateHelper.fromROCShowStringToRocString(loginUserItem.getBirthdayCH()));
                        DataItem.put("password",loginUserItem.getPwd());
                        DataItem.put("token", Databall.Share().getTokenString());
                        DataItem.put("type", 3);
                        ClientRequest.put("data", DataItem);


                        String Message = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP", "CSH", ZipUtils.gxzip(ClientRequest.toString()));

                        // The reply may hold several lines, and only the last one carries the
                        // compressed payload. For "a\nb" the split gives ["a","b"] and "b" is
                        // decompressed. A reply with no newline is used whole.
                        String[] messageArray=Message.split("\n");
                        FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                        // Success needs code 0, a data object and isValid equal to 0. A missing
                        // isValid key makes getInt throw, and the catch below reports false.
                        boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;

                        // 驗證通過才算已登入
                        isLogin=success;
                        // Runs even when verification failed. In this mode it refreshes
                        // pushnews_no, babies and due date on the existing user, rebuilds the news
                        // list, and returns the highest message number, or 0.
                        int pushNo = checkUserExist(false,DataItem,Returnitem,true); // 會把接回來的 pushnews_no 存起來
                        // pushnews_no was just overwritten with the server's value, so this
                        // compares the newest message number against it. For example, with a
                        // server value of 5 and messages 3 to 8, pushNo is 8, so
                        // updateNewsCount(8) is sent and pushNewsCount is 3 (messages 6, 7 and 8).
                        if( pushNo != MemberHelper.this.loginUserItem.getPushnews_no()){
                            updateNewsCount(pushNo);
                        }
                        // Re-reads the cached user from the stored list at the login index before
                        // the callback runs.
                        MemberHelper.this.loginUserItem = Databall.Share().setupItem.getUserItems().get(Databall.Share().setupItem.getIndexOfLoginUser());
                        // If data is null, getString throws, and the catch turns that into a false
                        // callback carrying the exception text.
                        callback.DidFinish(success,Returnitem.getData().getString("desc"));
                    }catch (Exception e){
                        // This path logs through nslog, where the other methods use
                        // printStackTrace.
                        Databall.Share().nslog(e.getLocalizedMessage());
                        callback.DidFinish(false,e.getMessage());
                    }

                }
            };
            // The single-thread executor queues this behind any pending request, so requests from
            // this class run one at a time and in submission order.
            singleThreadExecutor.execute(r);

        }else{
            callback.DidFinish(false,null);
        }

    }
    /**
     * Login from a form. data must contain userid, birthdate as an ROC string, and password,
     * because checkUserExist reads those keys. The user is built and saved only when the server
     * accepts the login.
     */
    public void verification(JSONObject data,boolean isRemember,MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {

                    // 在背景作業中要執行的方法
                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "patient_verification");
                    ClientRequest.put("key", seconds);
                    // The caller's object is sent unchanged as the data payload.
                    ClientRequest.put("data", data );

                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP", "CSH", ZipUtils.gxzip(ClientRequest.toString()));

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;

                    // 驗證通過才算已登入
                    isLogin=success;

                    // 驗證通過才建立並儲存登入的使用者資料
                    if(success){
                        // Form mode builds a new UserItem from data and the reply, saves it as the
                        // login user, and returns the highest message number.
                        int pushNo = checkUserExist(true,data,Returnitem,isRemember);
                        // loginUserItem now refers to the freshly built user, whose pushnews_no
                        // came from the server.
                        if( pushNo != loginUserItem.getPushnews_no()){
                            updateNewsCount(pushNo);
                        }
                    }
                    callback.DidFinish(success,Returnitem.getData().getString("desc"));
                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }

            }
        };
        singleThreadExecutor.execute(r);
    }
    /**
     * Two modes share one result: the highest message "no" in the reply, or 0 when there is no
     * "message" array or a JSONException occurs. It reads and replaces loginUserItem, news and
     * pushNewsCount, so it is only called from the executor thread in this class.
     */
    public int checkUserExist(boolean isFromForm, JSONObject ClientContent, FHCReturnItem Returnitem, boolean isRemember){
        try {

            // Form mode creates a new user. The other mode updates the user already cached in
            // loginUserItem.
            if(isFromForm){

                loginUserItem = new UserItem();
                loginUserItem.setIdNumber(ClientContent.getString("userid"));
                String rocDate = ClientContent.getString("birthdate");        // "birthdate":1071201
                // Both the Gregorian birthday and the display form are derived from the same ROC
                // string.
                loginUserItem.setBirthday( DateHelper.fromROCToDCString(rocDate));
                loginUserItem.setBirthdayCH(DateHelper.fromROCToROCShowString(rocDate));
                loginUserItem.setPwd( ClientContent.getString("password"));
                loginUserItem.setRememberPwd(isRemember);
                loginUserItem.setLogin(true);

                // These reads throw when a key is absent. The catch then returns 0, leaving
                // loginUserItem partly filled and nothing saved.
                loginUserItem.setName( Returnitem.getData().getString("name"));
                loginUserItem.setPhone( Returnitem.getData().getString("mobile"));
                loginUserItem.setPushnews_no( Returnitem.getData().getInt("pushnews_no"));
                loginUserItem.setEmail(Returnitem.getData().getString("email"));
                loginUserItem.setNo( Returnitem.getData().getInt("no"));
                loginUserItem.setAdmin(Returnitem.getData().getString("admin"));
                refillPregnantAndBaby(Returnitem.getData());

                // resetLoginUser, add and save run in this order, so the saved list is written
                // only after the new user has been added.
                Databall.Share().setupItem.resetLoginUser();
                Databall.Share().setupItem.add(loginUserItem);
                Databall.Share().setupItem.save();

            }else{

                // 自動登入的時候才會呼叫
                if( Returnitem.getData().has("pushnews_no") ){
                    loginUserItem.setPushnews_no( Returnitem.getData().getInt("pushnews_no"));
                }else{
                    loginUserItem.setPushnews_no(0);
                }

                // Auto-login refreshes the babies and due date without touching the saved
                // credentials.
                refillPregnantAndBaby(Returnitem.getData());

            }

            // 取出訊息
            news = new ArrayList<>();
            // Both values are reset on every call. A reply without "message" therefore leaves an
            // empty news list and a count of 0.
            pushNewsCount=0;
            if( Returnitem.getData().has("message") ){

                // Starts at 0, so the return value is 0 for an empty array or when no message
                // number is positive.
                int maxNo=0;

                JSONArray EHealthPayReturnMessages = Returnitem.getData().getJSONArray("message");
                for(int index=0;index<EHealthPayReturnMessages.length();index++){
                    UserItemNews newsItem = new UserItemNews();
                    JSONObject itemMessage = EHealthPayReturnMessages.getJSONObject(index);
                    newsItem.setNo( itemMessage.getInt("no"));
                    newsItem.setMessage( itemMessage.getString("message"));
                    // action is optional in the reply and is stored as an empty string when
                    // missing.
                    if( !itemMessage.has("action") ){
                        newsItem.setAction("");
                    }else{
                        newsItem.setAction( itemMessage.getString("action"));
                    }
                    newsItem.setDate( itemMessage.getString("date"));
                    newsItem.setTime( itemMessage.getString("time"));
                    // Counts messages above the pushnews_no just set from the server in either
                    // mode.
                    if( newsItem.getNo() > loginUserItem.getPushnews_no() ){
                        pushNewsCount++;
                    }
                    if( newsItem.getNo() > maxNo ){
                        maxNo = newsItem.getNo();
                    }

                    news.add(newsItem);
                }

                // For example, 14 new messages give a count of 10.
                if( pushNewsCount>=10 )pushNewsCount=10;

                return maxNo;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The caller compares this 0 with pushnews_no. When they differ, updateNewsCount(0) is
        // sent.
        return 0;
    }
    /**
     * The babies list is replaced with an empty list before parsing. A missing "babies" key
     * throws, which leaves that empty list and skips the due date. Only the first pregnants
     * entry's "due" is used. An empty pregnants array keeps the previous due date.
     */
    private void refillPregnantAndBaby(JSONObject jsonObject){
        try{

            loginUserItem.setBabies( new ArrayList<Baby>());
            JSONArray EHealthPayReturnBabies = jsonObject.getJSONArray("babies");
            for(int index=0;index<EHealthPayReturnBabies.length();index++){
                JSONObject itemObject = EHealthPayReturnBabies.getJSONObject(index);
                // Each Baby is built from its JSON object by the Baby constructor.
                Baby baby = new Baby( itemObject);
                loginUserItem.getBabies().add(baby);
            }
            /*
            "pregnants":[
            {
              "no":1,
              "due":"20180107"
            }
          ]
          */
            JSONArray EHealthPayReturnPregnants = jsonObject.getJSONArray("pregnants");
            if( EHealthPayReturnPregnants.length()>0 ){
                JSONObject itemObject = EHealthPayReturnPregnants.getJSONObject(0);
                loginUserItem.setPregnants( itemObject.getString("due"));
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts synchronously on the calling thread and ignores the reply, swallowing any error, so it
     * must be called off the main thread. Here it is only reached from the verification runnables.
     * It needs loginUserItem to be set, because it reads the id and birthday.
     */
    public void updateNewsCount(int pushNo){
        try{
            JSONObject ClientRequest = new JSONObject();
            long milliseconds = new Date().getTime();
            long seconds = milliseconds / 1000;
            ClientRequest.put("type", "patient_resetPushNewsCount");
            ClientRequest.put("key", seconds);

            JSONObject DataItem = new JSONObject();
            DataItem.put("userid", loginUserItem.getIdNumber());
            // The display-form birthday is converted back to the ROC string, as in verification.
            DataItem.put("birthdate",DateHelper.fromROCShowStringToRocString(loginUserItem.getBirthdayCH()));
            DataItem.put("pushnews_no",pushNo);
            ClientRequest.put("data", DataItem);
            NetworkHelper.postFHC("http://member-api.example:8080/fromAPP", "CSH", ZipUtils.gxzip(ClientRequest.toString()));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration. ClientContent must hold name, userid, birthdate (ROC string), mobile, email
     * and password, because all of them are read on success. The new user is saved as the login
     * user without babies, due date or pushnews_no, and isLogin is left unchanged.
     */
    public void create(JSONObject ClientContent, MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {

                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "patient_add");
                    ClientRequest.put("key", seconds);
                    ClientRequest.put("data", ClientContent);
                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP", "CSH", ZipUtils.gxzip(ClientRequest.toString()));

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;
                    if(success){

                        // (3) 登入後，將使用者資訊儲存起來
                        loginUserItem = new UserItem();
                        loginUserItem.setName(ClientContent.getString("name"));
                        loginUserItem.setIdNumber(ClientContent.getString("userid"));
                        String strBirthdate = ClientContent.getString("birthdate");
                        loginUserItem.setBirthday( DateHelper.fromROCToDCString(strBirthdate));
                        loginUserItem.setBirthdayCH(DateHelper.fromROCToROCShowString(strBirthdate));
                        loginUserItem.setPhone(ClientContent.getString("mobile"));
                        loginUserItem.setEmail(ClientContent.getString("email"));
                        loginUserItem.setPwd(ClientContent.getString("password"));

                        Databall.Share().setupItem.resetLoginUser();
                        Databall.Share().setupItem.add(loginUserItem);
                        Databall.Share().setupItem.save();

                    }
                    callback.DidFinish(success,Returnitem.getData().getString("desc"));
                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(r);


    }
    /**
     * Updates the profile. On success the cached user's fields are overwritten from ClientContent,
     * which must hold name, userid, birthdate, mobile and email. The same object is then passed to
     * setupItem.add and saved. The password is left untouched.
     */
    public void edit(JSONObject ClientContent,MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                // 在背景作業中要執行的方法
                try {
                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "patient_edit");
                    ClientRequest.put("key", seconds);
                    ClientRequest.put("data", ClientContent);
                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP", "CSH", ZipUtils.gxzip(ClientRequest.toString()));

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;
                    if(success){

                        // (3) 登入後，將使用者資訊儲存起來
                        loginUserItem = getLoginUserItem();
                        loginUserItem.setName(ClientContent.getString("name"));
                        loginUserItem.setIdNumber(ClientContent.getString("userid"));
                        String strBirthdate = ClientContent.getString("birthdate");
                        loginUserItem.setBirthday( DateHelper.fromROCToDCString(strBirthdate));
                        loginUserItem.setBirthdayCH(DateHelper.fromROCToROCShowString(strBirthdate));
                        loginUserItem.setPhone(ClientContent.getString("mobile"));
                        loginUserItem.setEmail(ClientContent.getString("email"));

                        Databall.Share().setupItem.add(loginUserItem);
                        Databall.Share().setupItem.save();

                    }
                    callback.DidFinish(success,Returnitem.getData().getString("desc"));
                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(r);


    }
    /**
     * ClientContent must hold newpassword. On success it is written both to the cached user and to
     * the stored settings through setupItem.changePassword.
     */
    public void changePassword(JSONObject ClientContent,MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                // 在背景作業中要執行的方法
                try {
                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "patient_changePassword");
                    ClientRequest.put("key", seconds);
                    ClientRequest.put("data", ClientContent);
                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP", "CSH", ZipUtils.gxzip(ClientRequest.toString()));

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;

                    if(success){

                        // 將新密碼儲存起來
                        String newPwd = ClientContent.getString("newpassword");
                        // Relies on loginUserItem having been set by an earlier login or
                        // getLoginUserItem call.
                        loginUserItem.setPwd(newPwd);
                        Databall.Share().setupItem.changePassword(newPwd);

                    }
                    callback.DidFinish(success,Returnitem.getData().getString("desc"));
                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(r);


    }
    /**
     * Passes the outcome straight to the callback and changes no local state.
     */
    public void forgetPassword(JSONObject ClientContent,MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                // 在背景作業中要執行的方法
                try {
                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;

                    ClientRequest.put("type", "patient_forgetPassword");
                    ClientRequest.put("key", seconds);
                    ClientRequest.put("data", ClientContent);
                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP", "CSH", ZipUtils.gxzip(ClientRequest.toString()));

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;

                    callback.DidFinish(success,Returnitem.getData().getString("desc"));
                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(r);


    }
    /**
     * Fetches the ultrasound list for the login user. The request goes to the invoke endpoint plus
     * the unit name from Databall, using the two-argument postFHC.
     */
    public void getUltraSound(MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                // 在背景作業中要執行的方法
                try {
                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "member_getultrasoundv2");
                    ClientRequest.put("key", seconds);

                    JSONObject ClientContent = new JSONObject();
                    // The only payload is the logged-in user's id.
                    ClientContent.put("userid",Databall.Share().memberHelper.getLoginUserItem().getIdNumber());
                    ClientRequest.put("data", ClientContent);
                    String sz = ClientRequest.toString();
                    String szCompressed = ZipUtils.gxzip(sz);
                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/invoke/"+Databall.Share().getUnitName(), szCompressed);

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;

                    if(success){
                        /*
                        {
                          "getList":[
                            {
                              "des":"",
                              "filetag":"_SYS_20",
                              "date":"20200919",
                              "site":"...",
                              "time":"153100"
                            }
                          ]
                        }
                        */

                        String szList = Returnitem.getData().getString("getList");
                        Gson gson = new Gson();
                        // The getList text is parsed by Gson into UltraSoundItem objects through a
                        // TypeToken, because generic list types are erased at runtime.
                        ultraSoundList = gson.fromJson(szList, new TypeToken<ArrayList<UltraSoundItem>>(){}.getType());

                    }
                    callback.DidFinish(success,Returnitem.getData().getString("desc"));
                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(r);


    }
    /**
     * Sends only the file tag. Only success and "desc" reach the callback; no file data is stored
     * or returned here.
     */
    public void getUltraSoundFile(String filetag, MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                // 在背景作業中要執行的方法
                try {
                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "member_getultrasoundfile");
                    ClientRequest.put("key", seconds);

                    JSONObject ClientContent = new JSONObject();
                    ClientContent.put("tag",filetag);
                    ClientRequest.put("data", ClientContent);
                    String sz = ClientRequest.toString();
                    String szCompressed = ZipUtils.gxzip(sz);
                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/invoke/"+Databall.Share().getUnitName(), szCompressed);

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;

                    callback.DidFinish(success,Returnitem.getData().getString("desc"));
                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(r);


    }
    /**
     * Fetches the report list for the login user and parses getList into tgReportList the same way
     * as getUltraSound.
     */
    public void getReport(MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                // 在背景作業中要執行的方法
                try {
                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "member_getreportlist");
                    ClientRequest.put("key", seconds);

                    JSONObject ClientContent = new JSONObject();
                    ClientContent.put("userid",Databall.Share().memberHelper.getLoginUserItem().getIdNumber());
                    ClientRequest.put("data", ClientContent);
                    String sz = ClientRequest.toString();
                    String szCompressed = ZipUtils.gxzip(sz);
                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/invoke/"+Databall.Share().getUnitName(), szCompressed);

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;

                    if(success){
                        String szList = Returnitem.getData().getString("getList");
                        Gson gson = new Gson();
                        tgReportList = gson.fromJson(szList, new TypeToken<ArrayList<TGReportItem>>() {}.getType());
                    }
                    callback.DidFinish(success,Returnitem.getData().getString("desc"));
                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(r);


    }
    /**
     * Downloads one report by index. The base64 "report" field is written to the app's files
     * directory, and on success the callback's message is the file path rather than a server text.
     */
    public void getPDFReport(Context context, String index, MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                // 在背景作業中要執行的方法
                BufferedOutputStream bos = null;
                FileOutputStream fos = null;
                File file = null;

                try {
                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "member_getreport");
                    ClientRequest.put("key", seconds);

                    JSONObject ClientContent = new JSONObject();
                    ClientContent.put("index",index);
                    ClientRequest.put("data", ClientContent);

                    String sz = ClientRequest.toString();
                    String szCompressed = ZipUtils.gxzip(sz);
                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/invoke/"+Databall.Share().getUnitName(), szCompressed);

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;

                    if(success){
                        /*
                        {
                          "report":"BASE64後的內容",
                        }
                        filevalue 要寫入檔案
                        */
                        String szBase64PDF = Returnitem.getData().getString("report");
                        // The java.util.Base64 basic decoder throws IllegalArgumentException on
                        // invalid input. The catch then reports false with that message.
                        byte[] bytes = Base64.getDecoder().decode(szBase64PDF);

                        // A fixed name is used, so each download overwrites the previous temp.pdf.
                        // If the file cannot be opened, the exception goes to the catch and the
                        // callback gets false.
                        String filePathName = context.getFilesDir() + "/doctorV2/temp.pdf";
                        file = new File (filePathName);
                        fos = new FileOutputStream (file);
                        bos = new BufferedOutputStream (fos);
                        bos.write (bytes);

                        callback.DidFinish(true,filePathName); // 成功寫入檔案
                    }else{
                        callback.DidFinish(false,Returnitem.getData().getString("desc"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }finally {

                    // bos is closed first so its buffer is flushed into fos. The two closes are in
                    // separate try blocks so a failure in one does not skip the other.
                    try{
                        if( bos!=null ) bos.close();
                    }catch ( IOException ioException){
                        ioException.printStackTrace();
                    }
                    try{
                        if( fos!=null ) fos.close();
                    }catch ( IOException ioException){
                        ioException.printStackTrace();
                    }

                }
            }
        };
        singleThreadExecutor.execute(r);


    }
    /**
     * Registers a due date for the login user. The due string is sent as given, and patient_no is
     * sent as text, for example 42 becomes "42". The cached user's due date is not updated here.
     */
    public void updateDueDate(String due,MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {

                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "patient_addpregnant");
                    ClientRequest.put("key", seconds);

                    JSONObject ClientContent = new JSONObject();
                    ClientContent.put("due",due);
                    ClientContent.put("patient_no",Databall.Share().memberHelper.getLoginUserItem().getNo()+"");
                    ClientRequest.put("data", ClientContent);
                    // Here the unit is part of the URL path, not a separate postFHC argument.
                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP/CSH", ZipUtils.gxzip(ClientRequest.toString()));

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;

                    callback.DidFinish(success,Returnitem.getData().getString("desc"));

                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(r);


    }
    /**
     * Cancels the due date on the server. On success the cached user's pregnants value is set to
     * an empty string.
     */
    public void removeDueDate(MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {

                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "patient_cancelPregnant");
                    ClientRequest.put("key", seconds);

                    JSONObject ClientContent = new JSONObject();
                    // Unlike updateDueDate, patient_no is sent as a number here.
                    ClientContent.put("patient_no",Databall.Share().memberHelper.getLoginUserItem().getNo());
                    ClientRequest.put("data", ClientContent);
                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP/CSH", ZipUtils.gxzip(ClientRequest.toString()));

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;

                    if( success ){
                        Databall.Share().memberHelper.getLoginUserItem().setPregnants("");
                    }

                    callback.DidFinish(success,Returnitem.getData().getString("desc"));

                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(r);


    }
    /**
     * Requests the obstetrics schedule for the mother's name and due date. It also sends the
     * version held under "Obstetrics" in the memo schedule. On success the callback's message is
     * the raw getList JSON text, which callers parse themselves.
     */
    public void getObstetrics(MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "schedule_Obstetrics");
                    ClientRequest.put("key", seconds);

                    JSONObject ClientContentMother = new JSONObject();
                    ClientContentMother.put("name",Databall.Share().memberHelper.getLoginUserItem().getName());
                    ClientContentMother.put("due",Databall.Share().memberHelper.getLoginUserItem().getPregnants());

                    JSONObject ClientContent = new JSONObject();
                    ClientContent.put("mother",ClientContentMother);
                    ClientContent.put("ver", Databall.Share().getMemoList.memoItem.getSchedule().get("Obstetrics"));
                    ClientRequest.put("data",ClientContent);

                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP/CSH", ZipUtils.gxzip(ClientRequest.toString()));

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;
                    if( success ){
                        String szList = Returnitem.getData().getString("getList");
                        callback.DidFinish(true,szList);
                        // The return keeps the callback from firing a second time with "desc".
                        return;
                    }
                    callback.DidFinish(success,Returnitem.getData().getString("desc"));

                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(r);


    }
    /**
     * Same flow as getObstetrics, using the HealthEducation schedule version and returning the raw
     * getList JSON text on success.
     */
    public void getEducation(MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "schedule_HealthEducation");
                    ClientRequest.put("key",seconds);

                    JSONObject ClientContentMother = new JSONObject();
                    ClientContentMother.put("name",Databall.Share().memberHelper.getLoginUserItem().getName());
                    ClientContentMother.put("due",Databall.Share().memberHelper.getLoginUserItem().getPregnants());

                    JSONObject ClientContent = new JSONObject();
                    ClientContent.put("mother",ClientContentMother);
                    ClientContent.put("ver", Databall.Share().getMemoList.memoItem.getSchedule().get("HealthEducation"));
                    ClientRequest.put("data", ClientContent);

                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP/CSH", ZipUtils.gxzip(ClientRequest.toString()));

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;

                    if( success ){
                        String szList = Returnitem.getData().getString("getList");
                        callback.DidFinish(true,szList);
                        return;
                    }

                    callback.DidFinish(success,Returnitem.getData().getString("desc"));

                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(r);


    }
    /**
     * updateItem holds the baby fields shown below and is sent unchanged. On success the server's
     * full getList replaces the cached user's babies, not just the new entry.
     */
    public void addBaby(JSONObject updateItem, MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {

                    /*
                    {
                      "name": "...",
                      "birthday": "20200702",
                      "memo": "..."  //可無此欄位
                    }
                    */
                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "patient_addbaby");
                    ClientRequest.put("key", seconds);
                    ClientRequest.put("data", updateItem);
                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP/CSH", ZipUtils.gxzip(ClientRequest.toString()));

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;
                    if( success ){

                        // 更新好了，撿很嶄新的列表回來
                        String szList = Returnitem.getData().getString("getList");

                        Gson gson = new Gson();
                        // The TypeToken keeps the generic ArrayList<Baby> type for Gson.
                        Type listType = new TypeToken<ArrayList<Baby>>(){}.getType();
                        ArrayList<Baby> babies = gson.fromJson(szList, listType);
                        Databall.Share().memberHelper.getLoginUserItem().setBabies(babies);

                    }

                    callback.DidFinish(success,Returnitem.getData().getString("desc"));

                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };

        singleThreadExecutor.execute(r);

    }
    /**
     * Success here needs only code 0 and a data object. isValid 0 replaces the babies from the
     * "list" key, and isValid 3 clears them. Any other isValid value leaves the cached babies
     * unchanged, yet the callback still gets true; for example, isValid 2 reports success with no
     * local change.
     */
    public void removeBaby(JSONObject deleteItem,MemberCallback callback){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {

                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;
                    ClientRequest.put("type", "patient_cancelbaby");
                    ClientRequest.put("key", seconds);
                    ClientRequest.put("data", deleteItem   );
                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP/CSH", ZipUtils.gxzip(ClientRequest.toString()));

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null;
                    if( success ){
                        if( Returnitem.getData().getInt("isValid")==0 ){ // 有更新到
                            // list <Baby>
                            String szList = Returnitem.getData().getString("list");

                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<Baby>>(){}.getType();
                            ArrayList<Baby> babies = gson.fromJson(szList, listType);

                            Databall.Share().memberHelper.getLoginUserItem().setBabies(babies);

                        }else if( Returnitem.getData().getInt("isValid")==3 ){ // 全部刪掉了

                            // Empties the existing list object in place rather than replacing it.
                            Databall.Share().memberHelper.getLoginUserItem().getBabies().clear();

                        }

                    }

                    callback.DidFinish(success,Returnitem.getData().getString("desc"));

                } catch (Exception e) {

                    e.printStackTrace();
                    callback.DidFinish(false,e.getMessage());
                }
            }
        };

        singleThreadExecutor.execute(r);


    }

    /**
     * Sends the name, no and birthday of every cached baby, plus the Vaccination schedule version.
     * With no babies an empty array is sent. On success the records are stored in the field and
     * the callback gets an empty message.
     */
    public void getVaccination(MemberCallback callback){


        Runnable r = new Runnable() {
            @Override
            public void run() {

                try{
                    JSONObject ClientRequest = new JSONObject();
                    long milliseconds = new Date().getTime();
                    long seconds = milliseconds / 1000;

                    ClientRequest.put("type", "schedule_Vaccination");
                    ClientRequest.put("key", seconds);

                    JSONArray array = new JSONArray();
                    // getBabies must be non-null here; the login paths and the baby updates set
                    // it.
                    for( Baby baby : Databall.Share().memberHelper.getLoginUserItem().getBabies() ){

                        JSONObject ClientContentBaby = new JSONObject();
                        ClientContentBaby.put("name",baby.getName());
                        ClientContentBaby.put("no",baby.getNo());
                        ClientContentBaby.put("birthday",baby.getBirthday());
                        array.put(ClientContentBaby);

                    }

                    JSONObject ClientContent = new JSONObject();
                    ClientContent.put("babies",array);
                    ClientContent.put("ver", Databall.Share().getMemoList.memoItem.getSchedule().get("Vaccination"));
                    ClientRequest.put("data", ClientContent);

                    String Message = NetworkHelper.postFHC("http://member-api.example:8080/fromAPP/CSH", ZipUtils.gxzip(ClientRequest.toString()));

                    String[] messageArray=Message.split("\n");
                    FHCReturnItem Returnitem =new FHCReturnItem(ZipUtils.gxunzip(messageArray[messageArray.length-1]));
                    boolean success = Returnitem.getCode()==0 && Returnitem.getData()!=null && Returnitem.getData().getInt("isValid")==0;

                    if( success ){
                        String szList = Returnitem.getData().getString("getList");

                        Gson gson = new Gson();
                        health_Vaccination_Records = gson.fromJson(szList, new TypeToken<ArrayList<Health_Vaccination_Record>>(){}.getType());

                        // Callers read the parsed records through getHealth_Vaccination_Records
                        // after this true callback.
                        callback.DidFinish(true,"");

                    }else{
                        callback.DidFinish(false,Returnitem.getData().getString("desc"));
                    }

                }catch (Exception e){

                    e.printStackTrace();

                    callback.DidFinish(false,e.getMessage());

                }

            }
        };

        singleThreadExecutor.execute(r);

    }
    /**
     * Clears the stored login through setupItem, then the in-memory user, flag and count. news and
     * the cached lists keep their last values. A later getLoginUserItem loads again from the
     * stored list.
     */
    public void logout(){

        Databall.Share().setupItem.logout();

        // Clear
        isLogin=false;
        loginUserItem = null;
        pushNewsCount = 0;
    }
    /**
     * Returns true only when canAuthenticate reports BIOMETRIC_SUCCESS for a strong biometric or
     * the device screen-lock credential. Any other status, such as none enrolled or no hardware,
     * gives false.
     */
    public boolean isHaveBio(Context context){
        BiometricManager biometricManager = BiometricManager.from(context);
        // BIOMETRIC_STRONG: 使用者驗證須要第 3 類生物識別功能。
        // DEVICE_CREDENTIAL: 使用者驗證可使用螢幕鎖定憑證
        int ret = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        return ret == BiometricManager.BIOMETRIC_SUCCESS;
    }
    public boolean isLogin(){ return isLogin; }
    /**
     * Loads lazily from the stored list at the login index. The list must hold an entry at that
     * index, or get throws.
     */
    public UserItem getLoginUserItem(){
        if(loginUserItem==null){
            loginUserItem = Databall.Share().setupItem.getUserItems().get(Databall.Share().setupItem.getIndexOfLoginUser());
        }
        return loginUserItem;
    }
    /**
     * The getters below return the live fields, not copies. Each is null until its first
     * successful fetch, except the push count, which starts at 0.
     */
    public ArrayList<UserItemNews> getNews(){ return news; }
    public int getPushNewsCount(){ return pushNewsCount; }
    public ArrayList<TGReportItem> getTgReportList(){ return tgReportList; };
    public ArrayList<Health_Vaccination_Record> getHealth_Vaccination_Records(){ return  health_Vaccination_Records ; }
    public ArrayList<UltraSoundItem> getUltraSoundList(){
        return ultraSoundList;
    }

}
