/*
 * Builds a live list of clinic call numbers, grouped by department. Construction starts a
 * background fetch of today's clinic schedule, sent as comma-separated lines and indexed by room
 * number; once that succeeds, onPostExecute chains into a second background fetch of the current
 * call numbers as JSON. Each room's number is matched to the schedule session that applies at the
 * current Taipei time, turned into a RegisterItem, then sorted and grouped into deptList and
 * registerByDept. The context must implement GetInternetDataCallBack, which is told
 * isGetRegisterListData_Finish after the grouping is done; callers then read the results through
 * the getters.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.NumberDataItem;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class GetRegisterTable {
	private String regex;
	private GetInternetDataCallBack parentFunction;
	private Context context;
	private boolean isGetInternetData;
	private ArrayList<RegisterItem> registerList;
	private ArrayList<String> deptList;
	/**
	 * Maps a department name to its items; the "所有科別" key holds every item of the last refresh,
	 * including items that have no department.
	 */
	private HashMap<String, ArrayList<RegisterItem>> registerByDept;
	/**
	 * Today's schedule sessions, keyed by the room text from the schedule's ninth field; filled
	 * once and read by every register refresh.
	 */
	private HashMap<String, ArrayList<ClinicItem>> todayClinicHour;
	/**
	 * Set only after the schedule request returned 200 and every line parsed; it decides whether
	 * startToGetRegisterData can go straight to the call-number request.
	 */
	private boolean isGetToday;
	
	public GetRegisterTable(Context context){
		setContext(context);
		initFunction();
	}
	
	private void initFunction(){
		setGetInternetData(false);
		isGetToday = false;
		regex = "<{1}[^>]{1,}>{1}";
		// The cast throws ClassCastException during construction if the context does not implement
		// GetInternetDataCallBack.
		parentFunction = (GetInternetDataCallBack)context;
		registerList = new ArrayList<RegisterItem>();
		deptList = new ArrayList<String>();
		registerByDept = new HashMap<String, ArrayList<RegisterItem>>();
		todayClinicHour = new HashMap<String, ArrayList<ClinicItem>>();
		// Network work starts during construction; on success this chain ends in a register fetch
		// without any further call.
		new StartToGetTodayClinicHour().execute();
	}
	
	/**
	 * Refreshes the call numbers; if the schedule has not loaded yet, it retries that request
	 * first, and its completion then triggers the register fetch.
	 */
	public void startToGetRegisterData(){
		if(isGetToday)
			new GetRegisterTableTask().execute();
		else
			new StartToGetTodayClinicHour().execute();
	}
	
	/**
	 * Null is skipped because the exception messages passed in here can be null.
	 */
	public void nslog(String text){
		if(text!=null)
			Log.d(this.getClass().getSimpleName(), text);
	}
	
	public void setGetInternetData(boolean isGetInternetData){
		this.isGetInternetData = isGetInternetData;
	}
	
	public boolean isGetInternetData(){return isGetInternetData;}

	public void setContext(Context context){
		this.context = context;
	}
	
	public Context getContext(){return context;}

	public ArrayList<RegisterItem> getRegisterList(){return registerList;}

	public void setRegisterList(ArrayList<RegisterItem> registerList){this.registerList = registerList;}

	public ArrayList<String> getDeptList(){return deptList;}

	public void setDeptList(ArrayList<String> deptList){this.deptList = deptList;}

	public HashMap<String, ArrayList<RegisterItem>> getRegisterByDept(){return registerByDept;}

	public void setRegisterByDept(HashMap<String, ArrayList<RegisterItem>> registerByDept){this.registerByDept = registerByDept;}

	public GetInternetDataCallBack getParentFunction(){return parentFunction;}

	public void setParentFunction(GetInternetDataCallBack parentFunction){this.parentFunction = parentFunction;}

	/**
	 * Removes spaces and returns the leading run of characters in the U+4E00–U+9FA5 range,
	 * stopping at the first other character; for example "內科 門診A1" becomes "內科門診".
	 */
	public static String getChinese(String input) {  
        String tmp = input.replaceAll(" ", "");  
        String rex = "[\\u4E00-\\u9FA5]+";  
        StringBuffer sb = new StringBuffer();  
        for (int i = 0; i < tmp.length()-1; i++) {  
            String ch = tmp.substring(i, i+1);  
            if (ch.matches(rex)) {  
                sb.append(ch);  
            } else {  
                break;  
            }  
        }  
        return sb.toString();  
    }  
	
	/**
	 * Returns Taipei local time as HHMM packed into an int, so 14:05 gives 1405; differences
	 * between these values are used only for ordering, not as minutes.
	 */
	public static int getNowHour(){
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("Asia/Taipei" ));
		return c.get(Calendar.HOUR_OF_DAY)*100+c.get(Calendar.MINUTE);
	}
	
	private class StartToGetTodayClinicHour extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("https://schedule.hospital.example/clinic/showTodayClinic");
			taskParams.setTag(101);
			
			try {
				TaskReturn response = NetworkHelper.get(taskParams);
				if(response.getResponseCode()== 200){
					// Each line must have exactly nine comma-separated fields: doctor name,
					// department number, doctor ID, department name, weekday, day time, start
					// time, end time and room. Lines with any other count are skipped.
					String[] tokens = response.getResponseMessage().split("\n");
					for (String token : tokens){
						ClinicItem clinicItem = new ClinicItem();
						String[] tokens2 = token.split(",");
						if(tokens2.length ==9){
							clinicItem.setDocName(tokens2[0]);
							// A non-numeric field here throws, which ends the loop through the
							// catch below; isGetToday stays false, while lines already added stay
							// in the map.
							clinicItem.setDeptNO(Integer.parseInt(tokens2[1]));
							clinicItem.setDoctorID(tokens2[2]);
							clinicItem.setDeptName(tokens2[3]);
							clinicItem.setWeekday(Integer.parseInt(tokens2[4]));
							clinicItem.setDayTime(Integer.parseInt(tokens2[5]));
							clinicItem.setStartTime(Integer.parseInt(tokens2[6]));
							clinicItem.setEndTime(Integer.parseInt(tokens2[7]));
							clinicItem.setRoomNO(tokens2[8]);
							// Several sessions can share one room, so each room keeps a list, and
							// the register task chooses among them on each refresh.
							ArrayList<ClinicItem> clinicItems = todayClinicHour.get(clinicItem.getRoomNO());
							if(clinicItems==null){
								clinicItems = new ArrayList<ClinicItem>();
								todayClinicHour.put(clinicItem.getRoomNO(), clinicItems);
							}
							clinicItems.add(clinicItem);
						}
					}
					isGetToday = true;
				}
			} catch (Exception e) {
				nslog(e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Chains to the register fetch only after a successful schedule load, so the register
			// task always finds todayClinicHour filled.
			if(isGetToday)
				startToGetRegisterData();
		}
	}
	
	private class GetRegisterTableTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("https://www.hospital.example/appapi/getRoomCallNumbers.php?version=1.0");
			taskParams.setTag(101);
			
			try {
				TaskReturn response = NetworkHelper.get(taskParams);
				if(response.getResponseCode()== 200){
					JSONObject jsonObject = new JSONObject(response.getResponseMessage());
					boolean isSucceed = false;
					
		            // Success requires result_code "0000"; a missing code or any other value
		            // leaves the lists and the flag untouched and sends no callback.
		            if(!jsonObject.isNull("result_code")){
		            	isSucceed = jsonObject.getString("result_code").equals("0000");
		            }
		            ArrayList<RegisterItem> responsedRegisterList = new ArrayList<RegisterItem>();
		            
					if(isSucceed){
						ArrayList<NumberDataItem> numberList = new Gson().fromJson(jsonObject.getString("number_list"), new TypeToken<List<NumberDataItem>>(){}.getType());
						int nowHour = getNowHour();

						for (NumberDataItem numberDataItem : numberList) {
							// Brings the room code to the schedule's key form by lowercasing it
							// and removing every 'p', so "P31" looks up "31".
							String roomCode = numberDataItem.getRoomCode().toLowerCase().replaceAll("p", "");
							
							int no = 0;
							// A missing or non-numeric sequence number stays 0, which later gives
							// the item status 1 rather than 2.
							try{no = Integer.parseInt(numberDataItem.getSeqNo());}catch(NumberFormatException e){}
							ArrayList<ClinicItem> clinicItems = todayClinicHour.get(roomCode);
							ClinicItem targetClinicItem = null;
							if(clinicItems != null){
								// pick the clinic session that started most recently
								int key = 9999;
								// For example, with sessions starting at 830 and 1330 and nowHour
								// 1405, the differences are 575 and 75, so the 1330 session wins;
								// on a tie the earlier entry is kept because the comparison is
								// strict.
								for (ClinicItem clinicItem : clinicItems) {
									if(nowHour>=clinicItem.getStartTime()){
										int tempKey = nowHour-clinicItem.getStartTime();
										if(tempKey<key){
											targetClinicItem = clinicItem;
											key = tempKey;
										}
									}
								}
								
								// none started yet: pick the one starting soonest
								if(targetClinicItem==null){
									// Here every difference is negative, so the largest one
									// belongs to the earliest start: at 700 with starts of 830 and
									// 1330, the differences are -130 and -630, and the 830 session
									// is chosen.
									key = -9999;
									for (ClinicItem clinicItem : clinicItems) {
										int tempKey = nowHour-clinicItem.getStartTime();
										if(tempKey>key){
											targetClinicItem = clinicItem;
											key = tempKey;
										}
									}
								}
							}
							
							// Rewrites a few schedule room numbers to the listed values; the
							// change is made on the cached ClinicItem itself, so later refreshes
							// already see the rewritten value.
							if(targetClinicItem!=null){
								if(targetClinicItem.getRoomNO().equals("31"))
									targetClinicItem.setRoomNO("321");
								else if(targetClinicItem.getRoomNO().equals("32"))
									targetClinicItem.setRoomNO("320");
								else if(targetClinicItem.getRoomNO().equals("33"))
									targetClinicItem.setRoomNO("338");
								else if(targetClinicItem.getRoomNO().equals("37"))
									targetClinicItem.setRoomNO("337");
								else if(targetClinicItem.getRoomNO().equals("63"))
									targetClinicItem.setRoomNO("638");
							}
							
							RegisterItem registerItem = new RegisterItem();
							if(targetClinicItem!=null){
								nslog(String.format("%s,%d,", roomCode,no));
								registerItem.setRoom(targetClinicItem.getRoomNO());
								registerItem.setDoctor(targetClinicItem.getDocName());
								registerItem.setDeptID(targetClinicItem.getDeptNO());
								registerItem.setDeptName(targetClinicItem.getDeptName());
								registerItem.setDoctorIDString(targetClinicItem.getDoctorID());
								registerItem.setTitle(targetClinicItem.getTimeString());
								registerItem.setNo(no);
								if(no==0)
									registerItem.setStatus(1);
								else
									registerItem.setStatus(2);
								// The schedule's day time value is stored one lower in the item.
								registerItem.setTime(targetClinicItem.getDayTime()-1);
							} 
							else{
								// A room with no schedule entry carries only the normalised room
								// code and the number, with no department name, so the grouping
								// below puts it only under "所有科別".
								registerItem.setRoom(roomCode);
								registerItem.setNo(no);
							}
							responsedRegisterList.add(registerItem);
						}
						
						// sort data by deptID
						Collections.sort(responsedRegisterList, new Comparator<RegisterItem>() {
							@Override
							public int compare(RegisterItem register1,RegisterItem register2) {
								return register1.getDeptID() - register2.getDeptID();
							}
						});

						// deptList is rebuilt on every refresh, and "所有科別" gets a fresh list, so
						// it holds only this response's items.
						deptList.clear();
						deptList.add("所有科別");
						registerByDept.put("所有科別", new ArrayList<RegisterItem>());
						for(int i=0;i<responsedRegisterList.size();i++){
							RegisterItem registerItem = responsedRegisterList.get(i);
							registerByDept.get("所有科別").add(registerItem);
							if(registerItem.getDeptName()==null)
								continue;
							// A linear scan of deptList for the name; a name already seen in this
							// refresh reuses its existing bucket.
							boolean isNewItem = true;
							for(int j=0;j<deptList.size();j++){
								if(deptList.get(j).equals(responsedRegisterList.get(i).getDeptName())){
									isNewItem = false;
								}
							}
							if(isNewItem){
								deptList.add(registerItem.getDeptName());
								// Because deptList was cleared, each department's first item in
								// this refresh puts a fresh list, replacing any bucket from an
								// earlier refresh.
								registerByDept.put(registerItem.getDeptName(), new ArrayList<RegisterItem>());
							}
							registerByDept.get(registerItem.getDeptName()).add(registerItem);
						}
						// The flag and the callback are set only after all grouping is done, and
						// are called from inside doInBackground.
						isGetInternetData = true;
						parentFunction.getMessageFromSubClass(CommandPool.isGetRegisterListData_Finish);
					}
				}
			} catch (Exception e) {
				// Any failure is only logged; the caller gets no callback, and isGetInternetData
				// keeps its previous value.
				nslog(e.getMessage());
			}
			return null;
		}
	}
}
