/*
 * Fetches a patient's inspection reports in two steps: GetPatientReportList loads the list of
 * reports, and StartGetPatientReportListDetail loads the result items of one report by its index.
 * Both send the same compressed JSON envelope, unpack the last line of the response, and read an
 * inner JSON string under "data", where an isValid of 0 means success. The list task stores its
 * result in inspectionList, which the detail task then fills in place, so a list fetch must
 * complete before any detail fetch. Results and failures go back to the context, which must
 * implement GetInternetDataCallBack.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.hospital.register.CSHSD.Library.Common.ZipUtils;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.InspectionItem;
import com.dradetor.mobile.register.common.libary.data.InspectionListItem;
import com.dradetor.mobile.register.common.libary.data.PatientItem;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspectionReport {
	
	/**
	 * Replaced by each successful list fetch; detail fetches add items to its entries by index and
	 * send the whole list back.
	 */
	private ArrayList<InspectionListItem> inspectionList;
	private final GetInternetDataCallBack parentFunction;
	
	/**
	 * Seconds since the epoch, sent as the request's "key".
	 */
	private static long getTimestamp() 
	{
		return ((new Date()).getTime() / 1000);
	}
	
	public InspectionReport(Context context) 
	{
		parentFunction = (GetInternetDataCallBack)context;
		inspectionList = new ArrayList<InspectionListItem>();
	}
	
	/**
	 * Runs asynchronously; the outcome arrives through the callback, not as a return value.
	 */
	public void getPatientReportList (PatientItem patientItem)
	{
		new GetPatientReportList(patientItem).execute();
	}
	
	/**
	 * detailIndex must be a position in the list from the last successful list fetch.
	 */
	public void getPatientReportListDetail (PatientItem patientItem, int detailIndex)
	{
		new StartGetPatientReportListDetail(patientItem, detailIndex).execute();
	}
	

	public void nslog(String text){
		if(text!=null)
			Log.d(this.getClass().getSimpleName(), text);
	}
	
	private class GetPatientReportList extends AsyncTask<Void, Void, Void> 
	{
		private final PatientItem patientItem;
		public GetPatientReportList(PatientItem patientItem)
		{
			this.patientItem = patientItem;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				JSONObject jsonSend = new JSONObject();
				jsonSend.put("type", "patient_getInspectionReportDateList");
				jsonSend.put("key", InspectionReport.getTimestamp());
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("userid", patientItem.getUserID());
				jsonObj.put("birthdate", patientItem.getBirthdayROC());
				jsonObj.put("password", patientItem.getPassword());
				// "-1" asks for the report list rather than the items of one report.
				jsonObj.put("detailIndex", "-1");
				jsonSend.put("data", jsonObj);
				
				// The request body is the JSON text compressed with ZipUtils.gxzip; only the
				// response's final line is unzipped and parsed, so any earlier lines are ignored.
				String response = NetworkHelper.postFHC("http://ehealth.hospital.example:8080/fromAPP/app", ZipUtils.gxzip(jsonSend.toString()));
				String[] lines = response.split("\n");
				JSONObject respdata = new JSONObject(ZipUtils.gxunzip(lines[lines.length-1]));
				// The "data" value is itself JSON text, so it is parsed a second time.
				JSONObject decodedData = new JSONObject(respdata.getString("data"));
				
				// Any isValid other than 0 is reported with the network-error code, even though
				// the request itself completed.
				if (decodedData.getInt("isValid") == 0)
				{
					ArrayList<InspectionListItem> inspectionListItems = new ArrayList<InspectionListItem>();
					String patientName = decodedData.getString("patientName");
					JSONArray jsonArrayResponse = decodedData.getJSONArray("reportList");
					
					for (int i=0; i<jsonArrayResponse.length(); i++) 
					{
						InspectionListItem inspectionListItem = new InspectionListItem();
						
						// Each array entry is read as a string and parsed again; null or missing
						// fields are left unset on the item.
						JSONObject jsonDetail = new JSONObject(jsonArrayResponse.getString(i));
						if (!jsonDetail.isNull("reqDateTime")) inspectionListItem.setReqDateTime(jsonDetail.getString("reqDateTime"));
						if (!jsonDetail.isNull("arrivalDateTime")) inspectionListItem.setArrivalDateTime(jsonDetail.getString("arrivalDateTime"));
						if (!jsonDetail.isNull("docCode")) inspectionListItem.setDocCode(jsonDetail.getString("docCode"));
						if (!jsonDetail.isNull("discipline")) inspectionListItem.setDiscipline(jsonDetail.getString("discipline"));
						// Every report starts collapsed, with no result items.
						inspectionListItem.setShow(false);
						inspectionListItems.add(inspectionListItem);
					}
					
					inspectionList = inspectionListItems;
					
					Bundle sendBundle = new Bundle();
					// The bundle carries the command flag, the report list and the patient name
					// under these keys, which the receiver must read by the same names.
					sendBundle.putInt("Intent.Flag", CommandPool.InspectionReport_GetPatientReportList_Finish);
					sendBundle.putParcelableArrayList("Inspection Back Message", inspectionListItems);
					sendBundle.putString("Inspection Back PatientName", patientName);
					parentFunction.getMessageFromSubClassByBundle(sendBundle);
				}
				else
				{
					parentFunction.getMessageFromSubClass(CommandPool.InspectionReport_GetPatientReportList_Fail_NetworkError);
				}
			}
			catch (Exception e)
			{
				nslog(e.getMessage());
				parentFunction.getMessageFromSubClass(CommandPool.InspectionReport_GetPatientReportList_Fail_Unknown);
			}
			
			return null;
		}
		
	}
	
	private class StartGetPatientReportListDetail extends AsyncTask<Void, Void, Void> 
	{
		private final int detailIndex;
		private final PatientItem patientItem;
		public StartGetPatientReportListDetail(PatientItem patientItem, int detailIndex)
		{
			this.detailIndex = detailIndex;
			this.patientItem = patientItem;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				JSONObject jsonSend = new JSONObject();
				// Uses the same request type as the list fetch; only detailIndex tells the two
				// apart.
				jsonSend.put("type", "patient_getInspectionReportDateList");
				jsonSend.put("key", InspectionReport.getTimestamp());
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("userid", patientItem.getUserID());
				jsonObj.put("birthdate", patientItem.getBirthdayROC());
				jsonObj.put("password", patientItem.getPassword());
				jsonObj.put("detailIndex", String.valueOf(detailIndex));
				jsonSend.put("data", jsonObj);
				
				String response = NetworkHelper.postFHC("http://ehealth.hospital.example:8080/fromAPP/app", ZipUtils.gxzip(jsonSend.toString()));
				String[] lines = response.split("\n");
				JSONObject respdata = new JSONObject(ZipUtils.gxunzip(lines[lines.length-1]));
				JSONObject decodedData = new JSONObject(respdata.getString("data"));
				
				if (decodedData.getInt("isValid") == 0)
				{
					JSONArray jsonArrayResponse = decodedData.getJSONArray("reportDetail");
					ArrayList<InspectionItem> inspectionItems = new ArrayList<InspectionItem>();
					for (int i=0; i<jsonArrayResponse.length(); i++)
					{
						InspectionItem inspectionItem = new InspectionItem();
						
						JSONObject jsonReportDetail = new JSONObject(jsonArrayResponse.getString(i));
						if (!jsonReportDetail.isNull("itemIndex")) inspectionItem.setItemIndex(jsonReportDetail.getString("itemIndex"));
						if (!jsonReportDetail.isNull("name")) inspectionItem.setName(jsonReportDetail.getString("name"));
						if (!jsonReportDetail.isNull("value")) inspectionItem.setValue(jsonReportDetail.getString("value"));
						if (!jsonReportDetail.isNull("range")) inspectionItem.setRange(jsonReportDetail.getString("range"));
						// "color" is numeric text, and only 1 maps to true; non-numeric text
						// throws and is reported as an unknown failure.
						if (!jsonReportDetail.isNull("color")) inspectionItem.setColor(Integer.parseInt(jsonReportDetail.getString("color")) == 1);
						inspectionItems.add(inspectionItem);
					}
					
					// Throws IndexOutOfBoundsException, reported as Fail_Unknown, when no list has
					// been loaded or the index is outside it.
					inspectionList.get(detailIndex).setItems(inspectionItems);
					
					Bundle sendBundle = new Bundle();
					sendBundle.putInt("Intent.Flag", CommandPool.InspectionReport_GetPatientReportList_detail_Finish);
					// Sends back the whole list with this entry's items filled in, not just the
					// new items.
					sendBundle.putParcelableArrayList("Inspection Back Message", inspectionList);
					parentFunction.getMessageFromSubClassByBundle(sendBundle);
					
				}
				else
				{
					parentFunction.getMessageFromSubClass(CommandPool.InspectionReport_GetPatientReportList_detail_Fail_NetworkError);
				}
			}
			catch (Exception e)
			{
				nslog(e.getMessage());
				// Every exception, including parse errors and a malformed response, ends here as
				// the unknown-failure code.
				parentFunction.getMessageFromSubClass(CommandPool.InspectionReport_GetPatientReportList_detail_Fail_Unknown);
			}
			
			return null;
		}
		
	}

}
