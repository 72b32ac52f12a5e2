/*
 * Keeps the doctor team memo as a JSON file in app storage and builds lookup tables from it. On
 * construction it extracts a bundled archive if the memo file is missing, then parses whatever
 * file is present. getData downloads a compressed copy, decompresses it, writes it over the file
 * and parses it again, then reports the outcome through Callback. Parsing fills maps of teams by
 * department name, doctor ID and doctor name, an ordered department list, and a map of departments
 * by ID. The getters return null until a memo has been parsed.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;

import com.dradetor.hospital.register.CSHSD.Library.ApplicationShare;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.data.AppMemoItem;
import com.dradetor.mobile.register.common.libary.data.DeptItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.TeamItemV2;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetMemo {

    /**
     * Receives true only when a 200 response was decompressed, stored and parsed without an
     * exception reaching doInBackground.
     */
    public interface Callback{
        void result(boolean isSuccessful);
    }

    //////////
    // Inside data
    //////
    private Map<String,List<TeamItemV2>> teamItemsByDeptName;
    private Map<String,TeamItemV2> teamItemByDoctorID, teamItemByDoctorName;
    private AppMemoItem memoItem;
    private List<DeptItem> deptItemList;
    private Map<String,DeptItem> deptItemByDeptID;

    private class GetData extends AsyncTask<Void, Void, Void>{

        // properties
        private final Callback callback;
        private boolean isSuccessful;

        public GetData(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {

            TaskParams taskParams=new TaskParams();
            taskParams.setUrlString("https://register-storage.example/team/memov2.txt");
            try
            {
                TaskReturn taskReturn= NetworkHelper.get(taskParams);
                if(taskReturn.getResponseCode()==200) {

                    String memoString = taskReturn.getResponseMessage();

                    // The body is decompressed before it is stored, so the file on disk holds the
                    // plain JSON that setup reads.
                    memoString=CommonFunction.decompress(memoString);

                    writeToFile(memoString);
                    // Parses the file just written rather than memoString, so the tables in memory
                    // match what the next construction will load.
                    setup();

                    isSuccessful = true;
                }

            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Delivered from onPostExecute, after the background work has finished. A null
            // callback drops the result.
            if(callback!=null)
                callback.result(isSuccessful);
        }
    }

    /////////////////
    // Inside function
    /////////
    public GetMemo()
    {
        // Extraction has to come first. setup reads the memo file and returns early, leaving every
        // field null, when the file does not exist.
        unzipDoctor();
        setup();
    }

    public void getData(Callback callback) {
        new GetData(callback).execute();
    }

    private void setup() {

        // An empty string means the file is missing or empty, or its first read failed. setup then
        // keeps whatever tables it held before.
        String memoJsonFile=contentsOfFileName(memoFilePath());

        if(memoJsonFile.length()==0) return;

        Gson gson=new Gson();
        memoItem = gson.fromJson(memoJsonFile, AppMemoItem.class);

        // Teams by dept name
        Map<String,List<TeamItemV2>> teamItems=new HashMap<>();
        Map<String,TeamItemV2> teamItemByID=new HashMap<>();
        Map<String,TeamItemV2> teamItemByName=new HashMap<>();
        // Teams are grouped by department name. In the ID and name maps, a later team with the
        // same key replaces an earlier one.
        for(TeamItemV2 teamItem: memoItem.getTeamlist()) {

            String deptName = teamItem.getDeptName();
            List<TeamItemV2> teamItemList = teamItems.get(deptName);
            if (teamItemList == null) {
                teamItemList=new ArrayList<>();
            }
            teamItemList.add(teamItem);
            teamItems.put(deptName, teamItemList);

            teamItemByID.put(teamItem.getId(), teamItem);
            teamItemByName.put(teamItem.getName(), teamItem);
        }
        this.teamItemsByDeptName=teamItems;
        this.teamItemByDoctorID=teamItemByID;
        this.teamItemByDoctorName=teamItemByName;

        // dept list
        List<DeptItem> obstetricsDeptItemList=new ArrayList<>();
        // Two placeholder slots keep the two named departments first and in this order. A slot
        // still holding an empty DeptItem is dropped when the lists are joined.
        obstetricsDeptItemList.add(new DeptItem());
        obstetricsDeptItemList.add(new DeptItem());
        List<DeptItem> deptItemUsualList=new ArrayList<>();
        for(String key: this.teamItemsByDeptName.keySet())
        {
            // Each department takes its ID and name from the first team listed under its name.
            TeamItemV2 teamItem=this.teamItemsByDeptName.get(key).get(0);
            DeptItem deptItem=new DeptItem();
            deptItem.setDeptID(teamItem.getDeptID());
            deptItem.setDeptName(teamItem.getDeptName());
            if(deptItem.getDeptName().equals("婦產科"))
                obstetricsDeptItemList.set(0,deptItem);
            else if(deptItem.getDeptName().equals("不孕症"))
                obstetricsDeptItemList.set(1,deptItem);
            else
                deptItemUsualList.add(deptItem);
        }

        // sort by dept ID
        Collections.sort(deptItemUsualList, new Comparator<DeptItem>() {
            @Override
            public int compare(DeptItem o1, DeptItem o2) {
                // IDs are compared as integers, so "3" sorts before "12". Every ID must be
                // numeric, or the sort throws NumberFormatException.
                return Integer.compare(Integer.parseInt(o1.getDeptID()), Integer.parseInt(o2.getDeptID()));
            }
        });

        // join lists
        List<DeptItem> resultList=new ArrayList<>();
        for(DeptItem deptItem: obstetricsDeptItemList)
            if(deptItem.getDeptName()!=null&&deptItem.getDeptName().length()!=0)
                resultList.add(deptItem);
        // For example, "Surgery" with ID "12", "婦產科" with ID "5" and "Eye" with ID "3" give the
        // order 婦產科, Eye, Surgery.
        resultList.addAll(deptItemUsualList);
        this.deptItemList=resultList;

        // item by ID
        Map<String,DeptItem> deptItemByDeptID=new HashMap<>();
        // Built from the joined list, so empty placeholders never appear here. Departments that
        // share an ID keep the later one.
        for(DeptItem deptItem: deptItemList) {
            deptItemByDeptID.put(deptItem.getDeptID(), deptItem);
        }
        this.deptItemByDeptID=deptItemByDeptID;
    }



    /**
     * Appends "\n" after every line, so "a\nb" reads back as "a\nb\n". A missing file gives "",
     * and a read error returns the text read so far.
     */
    private String contentsOfFileName(String fileNameString)
    {
        StringBuilder rtnString=new StringBuilder();

        File file=new File(fileNameString);
        if (file.exists())
        {
            try{
                BufferedReader br=new BufferedReader(new FileReader(file));
                String line=null;
                while((line=br.readLine())!=null)
                {
                    rtnString.append(line);
                    rtnString.append("\n");
                }
                br.close();
            }
            catch (IOException e){
                return rtnString.toString();
            }
        }
        return rtnString.toString();
    }


    /**
     * Failures are only printed. The caller carries on, and setup reads whatever file is in place
     * at that point.
     */
    private void writeToFile(String data)
    {
        try {
            File file = new File(memoFilePath());
            // Written whole beside it, then put in place: GetMemoList writes and reads the same file.
            File part = new File(file.getPath() + ".part");
            FileWriter writer = new FileWriter(part);
            writer.append(data);
            writer.flush();
            writer.close();
            part.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private String memoFilePath() {

        Context appContext= ApplicationShare.getAppContext();
        // Sits under the app files directory, the same root unzipDoctor extracts into. The bundled
        // archive must therefore supply doctorV2/memo.txt for a first run to find data.
        return appContext.getFilesDir() + "/doctorV2/memo.txt";
    }


    private void unzipDoctor() {
        Context appContext= ApplicationShare.getAppContext();
        // Runs only when the memo file is absent, so a memo already on disk is never replaced by
        // the bundled one.
        if (!new File(memoFilePath()).exists()) {
            try {
                UnzipAssets.unZip(appContext, "doctorV2.zip", appContext.getFilesDir().toString(), true);
            }
            catch (IOException e){
                e.printStackTrace();
            }
        }
    }


    //////////////////////
    // Getter for properties
    ///////////

    public AppMemoItem getMemoItem() {
        return memoItem;
    }

    public Map<String, List<TeamItemV2>> getTeamItemsByDeptName() {
        return teamItemsByDeptName;
    }

    public Map<String, TeamItemV2> getTeamItemByDoctorID() {
        return teamItemByDoctorID;
    }

    public Map<String, TeamItemV2> getTeamItemByDoctorName() {
        return teamItemByDoctorName;
    }

    public List<DeptItem> getDeptItemList() {
        return deptItemList;
    }

    public Map<String, DeptItem> getDeptItemByDeptID() {
        return deptItemByDeptID;
    }
}
