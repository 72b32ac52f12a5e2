/*
 * Drives an online hospital registration site through chained background tasks that all share one
 * cookie string. Booking goes registration page → captcha image → form post that yields a register
 * number. Listing fetches a session page, then posts a query and parses the rows into BookingItem
 * objects, and cancelling hits the site root, then a confirmation page. Every result reaches the
 * context, cast to GetInternetDataCallBack, as an int code or a Bundle. Each success refreshes
 * sessionID from the merged cookies, and prepareVideoCode must succeed before
 * startToOnLineBookingDataInput, which reuses its URL and hidden form fields.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;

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

public class OnLineBookingHelper {

	private HashMap<String, String> mHeader;
	private HashMap<String, String> mCookieMap;
	private boolean isGetInternetData;
	private Context context;
	private String alertMessage;
	/**
	 * Cookie header value sent by every request, rebuilt by cookieMapToString after each
	 * successful response; because each task reads the value the previous one stored, chained
	 * tasks depend on running in sequence.
	 */
	private String sessionID;
	private String registerNO;
	private BookingItem bookingItem;
	/**
	 * Registration page URL built by GetNewVideoCode; StepConformbookingStep2 posts the form back
	 * to this same address.
	 */
	private String urlString;
	private UserInfo userInfo;
	/**
	 * Attempt budget for GetCancalAnswer; StartCancalBookingJob sets it and GetCancalAnswer
	 * decrements it before checking it.
	 */
	private int delayTimes;
	private final ArrayList<String> para = new ArrayList<String>();
	/**
	 * Form fields posted by StepGetBookingList and StepConformbookingStep2; replaced by the
	 * caller's map in startGetBookingList, cleared and refilled by GetNewVideoCode, and extended
	 * by startToOnLineBookingDataInput.
	 */
	HashMap<String, String> paraHashMap = new HashMap<String, String>();
	GetInternetDataCallBack parentFunction;
	/**
	 * Parsed booking rows; cleared before each parse and put into the result Bundle as this same
	 * list.
	 */
	private ArrayList<BookingItem> backResult;

	/**
	 * The context must implement GetInternetDataCallBack, otherwise the cast throws
	 * ClassCastException here.
	 */
	public OnLineBookingHelper(Context context) {
		setContext(context);
		setGetInternetData(false);
		this.parentFunction = (GetInternetDataCallBack) context;
		backResult = new ArrayList<BookingItem>();
	}

	/**
	 * Posts paraHashMap to the check page in big5 with the session cookie, then classifies the
	 * page as a system message, an empty list or a table of bookings.
	 */
	private class StepGetBookingList extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("http://203.0.113.10:8080/check.asp");
			taskParams.setCharsetString("big5");
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("Cookie", sessionID);
			taskParams.setHeader(header);
			taskParams.setTag(101);
			HashMap<String, String> para = new HashMap<String, String>();
			// Copies paraHashMap into a new map so the posted parameters are a separate map object
			// from the shared field.
			for (int i = 0; i < paraHashMap.keySet().size(); i++) {
				String tempkey = paraHashMap.keySet().toArray()[i].toString();
				para.put(tempkey, paraHashMap.get(tempkey));
			}
			taskParams.setParams(para);
			try {

				TaskReturn taskReturn = NetworkHelper.posts(taskParams, null);

				if (taskReturn.getResponseCode() == 200) {
					sessionID = cookieMapToString(taskReturn.getCookieMap());
					String WebViewMessage = taskReturn.getResponseMessage();
					// A system-message page keeps the text of the tableline1 cell up to its first
					// double break, with any remaining upper- or lower-case breaks removed; if
					// that cell is absent the [1] index throws and the catch reports the generic
					// error.
					if (WebViewMessage.indexOf("系統訊息") > -1) {
						WebViewMessage = WebViewMessage.split("\\<td class=\"tableline1\" align=\"center\"\\>")[1]
								.split("\\<br\\>\\<br\\>")[0].replaceAll(
										"\\<br\\>", "");
						WebViewMessage = WebViewMessage.replaceAll("\\<BR\\>",
								"");

						Bundle data = new Bundle();
						data.putInt("Intent.Flag", CommandPool.isGetStartOnlineBookingReader_Error);
						data.putString("On Line booking result",
								WebViewMessage);
						parentFunction.getMessageFromSubClassByBundle(data);

					} else if (WebViewMessage.indexOf("查無可取消的掛號") > -1) {
						Bundle data = new Bundle();
						data.putInt("Intent.Flag", CommandPool.isGetStartOnLineBookingReader_NoRecorder);
						data.putString(
								"On Line booking result",
								"查無可取消的掛號\n這裡僅會列出經由網路掛號(本系統)處理的資料，\n您如不是透過網路掛號處理的掛號(如:語音掛號,人工掛號)，請以電話查詢。03-0000000轉000000");

						parentFunction.getMessageFromSubClassByBundle(data);
					} else {
						backResult.clear();
						// rows[0] is the markup before the first booking row, so parsing starts at
						// 1; splitting a row on "nowrap>" makes cells[k] begin with the text of
						// the k-th cell, and each value is cut at its next tag.
						String[] rows = WebViewMessage
								.split("tr height=\"32\" class=\"tableline");
						for (int i = 1; i < rows.length; i++) {

							String[] cells = rows[i].split("\\</tr\\>")[0]
									.split("nowrap>");

							BookingItem bi = new BookingItem();

							String[] dateParts;
							// The date cell is split on spaces; tokens 0, 2 and 4 are parsed as
							// year, month and day and token 6 as the weekday, so a cell with fewer
							// tokens or non-numeric values throws and the whole list is reported
							// as an error.
							dateParts = cells[1].split(" ");
							bi.setYear(Integer.parseInt(dateParts[0]));
							bi.setMonth(Integer.parseInt(dateParts[2]));
							bi.setDay(Integer.parseInt(dateParts[4]));
							bi.setWeekDayName(dateParts[6].split("\\<")[0]);
							String dayTimeName = cells[2].split("\\<")[0];
							// Time code defaults to 2 and becomes 1 or 0 only for an exact match
							// of the afternoon or morning label.
							bi.setTime(2);
							if (dayTimeName.equals("下午")) {
								bi.setTime(1);
							}
							if (dayTimeName.equals("上午")) {
								bi.setTime(0);
							}
							bi.setDeptName(cells[3].split("\\<")[0]);
							bi.setRoomID((cells[4].split("\\<")[0].split(" "))[0]);
							bi.setDocName(cells[5].split("\\<")[0].split(" ")[0]);
							bi.setRegisterNo(Integer.parseInt(cells[6]
									.split("\\<")[0].split(" ")[0]));
							// Remind number is the register number minus 5 with a floor of 1: 12
							// gives 7, while 3 and 6 both give 1.
							if (bi.getRegisterNo() < 6) {
								bi.setRemindNo(1);
							} else {
								bi.setRemindNo(bi.getRegisterNo() - 5);
							}
							backResult.add(bi);

						}

						Bundle data = new Bundle();
						data.putInt("Intent.Flag", CommandPool.isGetStartOnlineBookingReader_Finish);
						data.putParcelableArrayList("On Line booking result",
								backResult);
						parentFunction.getMessageFromSubClassByBundle(data);

					}

				} else {
					Bundle data = new Bundle();
					data.putInt("Intent.Flag", CommandPool.isGetStartOnlineBookingReader_Error);
					data.putString("On Line booking result", "發生網路錯誤，請稍候再試");
					parentFunction.getMessageFromSubClassByBundle(data);
				}

			} catch (Exception e) {
				Bundle data = new Bundle();
				data.putInt("Intent.Flag", CommandPool.isGetStartOnlineBookingReader_Error);
				data.putString("On Line booking result", "發生不明錯誤，請稍候再試");
				parentFunction.getMessageFromSubClassByBundle(data);

			}

			return null;

		}

		@Override
		public void onPreExecute() {

		}

	}

	/**
	 * Cancel step one: a GET of the site root only refreshes the session cookie, then the same
	 * background thread waits and starts GetCancalAnswer.
	 */
	private class StartCancalBookingJob extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("http://203.0.113.10:8080/");
			taskParams.setCharsetString("big5");
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("Cookie", sessionID);
			taskParams.setHeader(header);
			taskParams.setTag(101);

			try {

				TaskReturn taskReturn = NetworkHelper.get(taskParams, null);

				if (taskReturn.getResponseCode() == 200) {
					sessionID = cookieMapToString(taskReturn.getCookieMap());
					String WebViewMessage = taskReturn.getResponseMessage();
					// Reset before each cancel so GetCancalAnswer, which decrements first,
					// proceeds with 2 left.
					delayTimes = 3;
					try {
						// Blocks this worker thread for 3 s before the confirmation request; an
						// interrupt skips GetCancalAnswer and sends no callback.
						Thread.sleep(3000);
						new GetCancalAnswer().execute();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// Non-200 maps to the internal-error code, exceptions to the plain error code.
					parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingCancel_InternalError);
				}

			} catch (Exception e) {
				parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingCancel_Error);
			}

			return null;

		}

		@Override
		public void onPreExecute() {

		}

	}

	/**
	 * Captcha step: uses HttpURLConnection directly because it needs the raw response headers to
	 * pick up new Set-Cookie values, then stores the image as booking.png in private app storage.
	 */
	private class GetVideoCode extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			nslog("Start to get image!!");
			URL fileUrl = null;
			HttpURLConnection conn = null;

			try {
				fileUrl = new URL(
						NetworkHelper.routeUrl("https://www.hospital.example/Register/ValidateCode.aspx?GUID=GUID"));

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {

				conn = (HttpURLConnection) fileUrl.openConnection();

				conn.setRequestProperty("Cookie", sessionID);

				conn.setDoInput(true);
				conn.connect();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Error);
					return null;
				}

				Map<String, List<String>> map = conn.getHeaderFields();
				// Set-Cookie entries are merged into mCookieMap, so cookies the server resets
				// overwrite older values of the same name.
				HashMap<String, String> new_session_map = getSessionMap(map);
				// Some may be updated... or removed
				sessionID = cookieMapToString(new_session_map);
				InputStream is = conn.getInputStream();
				// decodeStream returns null when the body is not a decodable image; compress then
				// throws NullPointerException, which the outer catch reports as the step-1 error.
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				FileOutputStream out;
				try {
					out = context.openFileOutput("booking.png",
							Context.MODE_PRIVATE);

					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();

					// Signalled only after the stream is closed, so the callback can open
					// booking.png.
					parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Finish);

				} catch (IOException el) {
					parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Error);
					el.printStackTrace();
				}

			} catch (Exception e) {
				nslog(e.getMessage());
				parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Error);
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

		@Override
		public void onPreExecute() {

		}

	}

	/**
	 * Builds the registration URL from bookingItem, fetches it, and scrapes the ASP.NET hidden
	 * fields into paraHashMap with empty postback fields, so StepConformbookingStep2 can post them
	 * back; then chains GetVideoCode.
	 */
	private class GetNewVideoCode extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			urlString = String
					.format("https://www.hospital.example/Register/Register.aspx?DoctorNo=%s&OpdDate=%s&StartTime=%s&EndTime=%s&TimeShift=%d",
							bookingItem.getDoctorNO(),
							bookingItem.getOpdDate(), bookingItem
									.getStartTime(), bookingItem.getEndTime(),
							bookingItem.getTimeShift());
			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString(urlString);
			taskParams.setTag(101);

			try {

				TaskReturn taskReturn = NetworkHelper.get(taskParams, null);

				if (taskReturn.getResponseCode() == 200) {

					sessionID = cookieMapToString(taskReturn.getCookieMap());

					String webViewMessage = taskReturn.getResponseMessage();

					paraHashMap.clear();
					paraHashMap.put("__EVENTTARGET", "");
					paraHashMap.put("__EVENTARGUMENT", "");
					paraHashMap.put("__LASTFOCUS", "");

					// Each value is the text between name" value=" and the next quote; a field
					// missing from the page throws ArrayIndexOutOfBoundsException, reported as the
					// step-1 error.
					String __VIEWSTATE = webViewMessage
							.split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
					String __EVENTVALIDATION = webViewMessage.split(
							"__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
					String __PREVIOUSPAGE = webViewMessage.split(
							"__PREVIOUSPAGE\" value=\"")[1].split("\"")[0];
					paraHashMap.put("__VIEWSTATE", __VIEWSTATE);
					paraHashMap.put("__EVENTVALIDATION", __EVENTVALIDATION);
					paraHashMap.put("__PREVIOUSPAGE", __PREVIOUSPAGE);

					new GetVideoCode().execute();
				} else {

					parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Error);
				}
			} catch (Exception e) {

				parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Error);
			}

			return null;
		}

		@Override
		public void onPreExecute() {

		}

	}

	private class CheckNOStep2 extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		public void onPreExecute() {

		}
	}

	/**
	 * Posts the captcha-page form plus user input to urlString and reads the register number from
	 * the page's alert('...') script text.
	 */
	private class StepConformbookingStep2 extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString(urlString);
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("Cookie", sessionID);
			taskParams.setHeader(header);
			taskParams.setTag(101);
			HashMap<String, String> para1 = new HashMap<String, String>();

			for (int i = 0; i < paraHashMap.keySet().size(); i++) {
				String tempkey = paraHashMap.keySet().toArray()[i].toString();
				para1.put(tempkey, paraHashMap.get(tempkey));
			}
			taskParams.setParams(para1);

			try {

				TaskReturn taskReturn = NetworkHelper.posts(taskParams, null);

				if (taskReturn.getResponseCode() == 200) {

					sessionID = cookieMapToString(taskReturn.getCookieMap());

					String webViewMessage = taskReturn.getResponseMessage();

					ArrayList<String> alerts = new ArrayList<String>();
					// 再次回應中可能包含三種狀況
					// 1.您預掛的診號是
					// 2.您已經預掛診號為
					// 3.此錯誤頁面可能包含敏感性資料
					String alert;

					// The first alert text is taken when either confirmation phrase appears or the
					// error-page phrase is absent; otherwise a fixed network-error message is
					// stored.
					if (webViewMessage.indexOf("您預掛的診號") > -1
							|| webViewMessage.indexOf("您已經預掛診號為") > -1
							|| webViewMessage.indexOf("此錯誤頁面可能包含敏感性資料") == -1) {
						alert = webViewMessage.split("alert\\('")[1].split("'")[0];

						alerts.add(alert);
						// The number sits between the marker and the next 號: "…診號是 12 號" yields 12
						// and a remind number of 7; any other alert text becomes alertMessage and
						// is reported as a step-2 error.
						if (alert.indexOf("診號是") > -1) {

							int rNO = Integer.parseInt(alert.split("診號是")[1].split(
									"號")[0].trim());
							bookingItem.setRegisterNo(rNO);
							if (bookingItem.getRegisterNo() < 6) {
								bookingItem.setRemindNo(1);
							} else {
								bookingItem.setRemindNo(bookingItem
										.getRegisterNo() - 5);
							}

							parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep2_Finish);

						} else {

							alertMessage = alert;
							parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep2_Error);

						}

					} else {

						alertMessage = "掛號過程發生網路錯誤，請重新再試";
						parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep2_Error);

					}

				} else {
					alertMessage = "掛號過程發生網路錯誤，請重新再試";
					parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep2_Error);
				}

			} catch (Exception e) {

				alertMessage = "發生不明錯誤，請稍候再試";
				parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep2_Error);
			}

			return null;
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches the listing entry page only to obtain a session cookie, then chains
	 * StepGetBookingList; failures are reported with code 10121.
	 */
	private class GetBookingList extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			TaskParams taskParams = new TaskParams();
			taskParams.setUrlString("http://203.0.113.10:8080/stepC1.asp");
			taskParams.setTag(101);

			try {

				TaskReturn taskReturn = NetworkHelper.get(taskParams, null);

				if (taskReturn.getResponseCode() == 200) {
					sessionID = cookieMapToString(taskReturn.getCookieMap());
					new StepGetBookingList().execute();

				} else {
					parentFunction.getMessageFromSubClass(10121);
				}

			} catch (Exception e) {
				nslog(e.getMessage());
				parentFunction.getMessageFromSubClass(10121);
			}

			return null;

		}

		@Override
		public void onPreExecute() {

		}

	}

	private class GetStepA5 extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			return null;
		}

		@Override
		public void onPreExecute() {

		}

	}

	/**
	 * Final cancel step: fetches the confirmation page and reports success only when the exact
	 * cancellation sentence appears.
	 */
	private class GetCancalAnswer extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// With the value 3 from StartCancalBookingJob the first run leaves 2 and proceeds; a
			// value of 0 or less on entry goes negative and sends code 10133 without a request.
			delayTimes--;
			if (delayTimes < 0) {
				parentFunction.getMessageFromSubClass(10133);
			} else {

				TaskParams taskParams = new TaskParams();
				taskParams.setUrlString("http://203.0.113.10:8080/stepC3.asp");
				taskParams.setCharsetString("big5");
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Cookie", sessionID);
				taskParams.setHeader(header);
				taskParams.setTag(101);

				try {

					TaskReturn taskReturn = NetworkHelper.get(taskParams, null);

					if (taskReturn.getResponseCode() == 200) {
						sessionID = cookieMapToString(taskReturn
								.getCookieMap());
						String WebViewMessage = taskReturn.getResponseMessage();
						// Absence of the sentence means the outcome is unknown, so it is reported
						// as an internal error rather than as a failure.
						if (WebViewMessage
								.indexOf("您〔成功〕的取消了本次的網路預約掛號") == -1) {

							Bundle data = new Bundle();
							data.putInt("Intent.Flag", CommandPool.isGetStartOnlineBookingCancel_InternalError);
							data.putString("On Line booking result",
									"目前發生不預期的狀況，無法確認是否已經取消掛號，請稍候再試，謝謝！！");
							parentFunction
									.getMessageFromSubClassByBundle(data);
						} else {

							Bundle data = new Bundle();
							data.putInt("Intent.Flag", CommandPool.isGetStartOnlineBookingCancel_Finish);
							data.putString("On Line booking result",
									"您〔成功〕的取消了本次的網路預約掛號");
							parentFunction
									.getMessageFromSubClassByBundle(data);
						}

					} else {
						alertMessage = "發生網路錯誤，請稍候再試";
						Bundle data = new Bundle();
						data.putInt("Intent.Flag", CommandPool.isGetStartOnlineBookingCancel_InternalError);
						data.putString("On Line booking result", "發生網路錯誤，請稍候再試");
						parentFunction.getMessageFromSubClassByBundle(data);

					}

				} catch (Exception e) {

					alertMessage = "發生不明錯誤，請稍候再試";
					Bundle data = new Bundle();
					data.putInt("Intent.Flag", CommandPool.isGetStartOnlineBookingCancel_Error);
					data.putString("On Line booking result", "發生不明錯誤，請稍候再試");
					parentFunction.getMessageFromSubClassByBundle(data);

				}
			}
			return null;
		}

		@Override
		public void onPreExecute() {

		}

	}

	/**
	 * Merges the new cookies into mCookieMap, with later values replacing earlier ones of the same
	 * name, and joins all stored values with "; ", trailing separator included. Values are whole
	 * "name=value" strings, so two cookies give e.g. "A=1; B=2; " in HashMap order. A null
	 * argument throws NullPointerException.
	 */
	private String cookieMapToString(HashMap<String, String> cookies) {

		if (mCookieMap == null) {
			mCookieMap = new HashMap<String, String>();
		}

		Iterator<String> iterator = cookies.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			mCookieMap.put(key, cookies.get(key));
		}

		StringBuilder sb = new StringBuilder();
		Iterator<String> iterator1 = mCookieMap.keySet().iterator();
		while (iterator1.hasNext()) {
			String key = iterator1.next();
			sb.append(mCookieMap.get(key)).append("; ");

		}

		return sb.toString();
	}

	/**
	 * Entry point for booking: stores the chosen item, which GetNewVideoCode reads to build the
	 * page URL.
	 */
	public void prepareVideoCode(BookingItem item) {

		bookingItem = item;

		new GetNewVideoCode().execute();

	}

	public void setGetInternetData(boolean data) {
		isGetInternetData = data;
	}

	public boolean isGetInternetData() {
		return isGetInternetData;
	}

	public void setContext(Context context) {
		this.context = context;

	}

	public Context getContext() {
		return context;
	}

	public String getAlertMessage() {
		return alertMessage;
	}

	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}

	/**
	 * Header names are matched case-insensitively, and each cookie keeps only the part before its
	 * first ';'. Entries are kept only when that part splits into exactly two pieces on '=':
	 * "SID=abc; path=/" maps SID to "SID=abc", while "t=a=b" (three pieces) and "x=" (one piece,
	 * since split drops the trailing empty string) are dropped.
	 */
	private static HashMap<String, String> getSessionMap(
			Map<String, List<String>> map) {
		String head = null;
		Iterator<String> iterator = map.keySet().iterator();
		HashMap<String, String> tempMap = new HashMap<String, String>();
		while (iterator.hasNext()) {
			head = iterator.next();
			if ("Set-Cookie".equalsIgnoreCase(head)) {
				List<String> value = map.get(head);
				Iterator<String> iterator1 = value.iterator();
				while (iterator1.hasNext()) {
					String setCookie = iterator1.next();

					String pairs[] = setCookie.split(";")[0].split("=");
					if (pairs.length == 2) {
						tempMap.put(pairs[0], setCookie.split(";")[0]);
					}
				}

			}

		}
		return tempMap;
	}

	public String getRegisterNO() {
		return registerNO;
	}

	public void setRegisterNO(String registerNO) {
		this.registerNO = registerNO;
	}

	/**
	 * Rebinds the context and callback so the cancel result goes to the caller of this method.
	 */
	public void startCancelBooking(Context context, BookingItem item) {

		setContext(context);
		this.parentFunction = (GetInternetDataCallBack) context;
		bookingItem = item;
		new StartCancalBookingJob().execute();

	}

	/**
	 * Keeps the caller's map itself as paraHashMap, so later changes to either are seen by both.
	 */
	public void startGetBookingList(Context context, HashMap<String, String> params) {
		setContext(context);
		setGetInternetData(false);
		paraHashMap = params;
		parentFunction = (GetInternetDataCallBack) context;
		new GetBookingList().execute();

	}
	
	/**
	 * Reuses whatever paraHashMap already holds as the query fields.
	 */
	public void startGetBookingList(Context context) {
		setContext(context);
		setGetInternetData(false);
		parentFunction = (GetInternetDataCallBack) context;
		new GetBookingList().execute();

	}

	public BookingItem getBookingItem() {
		return bookingItem;
	}

	public void setBookingItem(BookingItem bookingItem) {
		this.bookingItem = bookingItem;
	}

	/**
	 * Adds the user's input to the hidden fields from GetNewVideoCode and posts them; keys already
	 * present are overwritten by the input.
	 */
	public void startToOnLineBookingDataInput(HashMap<String, String> inputData) {
		for (String key : inputData.keySet()) {
			paraHashMap.put(key, inputData.get(key));
		}

		new StepConformbookingStep2().execute();

	}

	public ArrayList<BookingItem> getBackResult() {
		return backResult;
	}

	public void setBackResult(ArrayList<BookingItem> backResult) {
		this.backResult = backResult;
	}

	public void nslog(String msg) {

	}

	public void startToOnLineBookingHelper() {
		
	}

}
