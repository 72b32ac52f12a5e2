/*
 * Fetches the classroom entries for one clinic ID as plain text, splits them into strings and
 * hands them to the host through GetInternetDataCallBack. They arrive in a Bundle whose
 * "Intent.Flag" holds the finish code and whose "new classroom list" holds the entries. The
 * constructor casts the host Context to that interface and starts the first download.
 * getClassroomListBack answers from the cached list when it has entries and otherwise downloads
 * again, so the host gets the result through the same callback either way. isGetList is set false
 * in the constructor and the download never changes it.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;

public class GetClassroomList {
    private ArrayList<String> classroomList;
    GetInternetDataCallBack parentFunction;
    /**
     * Reassigned each time a download starts, so it refers only to the latest task.
     */
    public AsyncTask<Void, Void, Void> startGetClassroomList;
    private boolean isGetList;

    public ArrayList<String> getClassroomList() {
        return classroomList;
    }

    public void setClassroomList(ArrayList<String> classroomList) {
        this.classroomList = classroomList;
    }

    public boolean isGetList() {
        return isGetList;
    }

    public void setGetList(boolean getList) {
        isGetList = getList;
    }

    public GetClassroomList(Context hostActivity){
        setGetList(false);
        this.parentFunction = (GetInternetDataCallBack) hostActivity;
        classroomList = new ArrayList<>();
        startGetClassroomList();
    }

    public void startGetClassroomList(){
        startGetClassroomList = new GetClassroomListFromInternet().execute();
    }

    /**
     * When the cache is empty, the reply comes later and may be a failure code instead of the
     * bundle.
     */
    public void getClassroomListBack(){

        if(classroomList.size() > 0){
            Bundle backData = new Bundle();
            backData.putInt("Intent.Flag",CommandPool.isGetClassroomList_Finish);
            backData.putStringArrayList("new classroom list",classroomList);
            parentFunction.getMessageFromSubClassByBundle(backData);
        }else{
            startGetClassroomList =  new GetClassroomListFromInternet().execute();
        }
    }

    public void nslog(String text){
        if (text != null ){
            Log.d(this.getClass().getSimpleName(),text);
        }
    }

    private class GetClassroomListFromInternet extends AsyncTask<Void,Void,Void> {

        @Override
        public void onPreExecute(){}

        @Override
        protected Void doInBackground(Void... response) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("https://clinic-api.example/common/aboutClassroom?clinicID=0024&method=show");
            taskParams.setTag(0x65);

            try{
                TaskReturn taskResult = NetworkHelper.get(taskParams);
                if(taskResult.getResponseCode() == 200){
                    String responseMessage = taskResult.getResponseMessage();

                    nslog(responseMessage);

                    // A new list is assigned instead of clearing the old one, so the previous list
                    // object is left as it was.
                    classroomList = new ArrayList<>();
                    //Delimiter
                    String[] delimiter = {"##\n"};

                    // Splits on "##\n". For example, "A##\nB##\n" gives "A" and "B", because
                    // String.split drops trailing empty strings. An empty body gives a single
                    // empty string, so the list then holds one empty entry.
                    for(int i = 0 ; i < responseMessage.split(delimiter[0]).length; i++){
                        String property = responseMessage.split(delimiter[0])[i];

                        classroomList.add(property);
                    }

                    Bundle backData = new Bundle();
                    backData.putInt("Intent.Flag",CommandPool.isGetClassroomList_Finish);
                    backData.putStringArrayList("new classroom list",classroomList);
                    parentFunction.getMessageFromSubClassByBundle(backData);

                }else{
                    // On a non-200 status the list is not replaced, so the earlier entries stay
                    // cached.
                    parentFunction.getMessageFromSubClass(CommandPool.isGetClassroomList_Fail_NetworkError);
                }

            }catch (Exception exception){
                nslog(exception.getMessage());
                // Exceptions from splitting or from the callback itself also end up here. If one
                // is thrown after the new list was assigned, the list may hold only part of the
                // entries.
                parentFunction.getMessageFromSubClass(CommandPool.isGetClassroomList_Fail_unknown);
            }


            return null;
        }
    }
}
