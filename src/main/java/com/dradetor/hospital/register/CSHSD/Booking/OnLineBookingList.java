/*
 * Shows the bookings passed in by the launching intent as a list and lets the user cancel one
 * through a confirm dialog, a progress dialog and a request sent to the service through cf. The
 * field nowSelectIndex links the steps. The item click sets it, the confirm listener sends that
 * booking, and callBackFunction(Bundle) uses it to stamp the push token and to drop the booking's
 * reminder. When the service returns a new list, that list replaces bookingList and the adapter is
 * rebuilt. An empty list, a no-record reply or a step-1 error shows a dialog whose OK returns to
 * MainMenu.
 */
package com.dradetor.hospital.register.CSHSD.Booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.hospital.register.CSHSD.Remind.RemindHelper;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingReaderItem;
import com.dradetor.mobile.register.common.libary.data.ClinichHourList;

import java.util.ArrayList;

public class
        OnLineBookingList extends CommonFunctionCallBackActivity {
    private CommonFunction cf;
    ArrayList<BookingReaderItem> bookingList;
    private MyCustomAdapter listBaseAdapter;
    private ListView base;

    RemindHelper remindHelper;
    ArrayList<String> remindString;

    final Context context = this;
    private String pushID;
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    public ProgressDialog statusShower = null;


	@Override
    public void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingreaderlist);

        // The extra must be present, because addNewItem reads bookingList.size() at the end of
        // onCreate.
        bookingList = getIntent().getParcelableArrayListExtra("On Line booking result");
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2011, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);
        //順便設置提醒鐘
        SharedPreferences prefs = context.getSharedPreferences("RemindPlst", MODE_PRIVATE);
        // The stored token falls back to the literal text "null". It is later put on the booking
        // whose cancel finished, just before the follow-up request.
        pushID = prefs.getString("token", "null");
        remindHelper = new RemindHelper(pushID, this, "RemindPlst");
        // Loading the stored reminder list here lets the reader-finish branch remove the cancelled
        // booking from it later.
        remindHelper.remindListReader();
        remindString = new ArrayList<>();
        base = (ListView)findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cf.nslog("test");
                // The confirm listener and the later callbacks read this index, so it must point
                // into the list that is shown when the tap happens.
                nowSelectIndex = position;
                BookingReaderItem item = bookingList.get(position);
                // The date must split on '/' into at least three numeric parts, with the month
                // second and the day third. parseInt drops leading zeros, so "03" shows as 3 in
                // the message.
                String[] timeArray = item.getDate().split("/");
                String message =
                        String.format("確定要取消 %d月%d日 %s%s醫師 的門診預約掛號?", Integer.parseInt(timeArray[1]),
                                Integer.parseInt(timeArray[2]), item.getDeptName(),item.getDocName());


                ShowCancelConfirmDialog("取消掛號確認", message);
            }
        });
        // -1 means no booking was picked, and the reader-finish branch skips the reminder removal
        // in that case.
        nowSelectIndex = -1;
        addNewItem();
    }//onCreate






    /**
     * Runs when the user backs out of the progress dialog: it closes the dialog and leaves for the
     * main menu without waiting for the service reply.
     */
    protected void cancel(boolean hideForeverly) {
        statusShower.dismiss();
        returnSelectPage();
    }




    @Override
    protected void onStart() {
        super.onStart();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }//onStart

    @Override
    protected void onStop() {
        super.onStop();
        // stopService is sent here only when cf says the app is moving to another page;
        // callBackFunctionRestart sets that flag.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
    }//onStop

    protected void onResume() {
        super.onResume();
        // 避免Service被殺掉
        cf.checkService();
    };

    protected void onPause() {
        // Each pause sends stopService, and onResume then calls checkService again.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }



    /**
     * Back and Home both go to the main menu. The key code is then changed to KEYCODE_0, so the
     * superclass handles an ordinary key rather than back.
     */
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        switch (KeyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                returnSelectPage();
                KeyCode =  KeyEvent.KEYCODE_0;
                break;
        }
        return super.onKeyDown(KeyCode, event);
    }//onKeyDown

    public void allFunctionkButtonlistener(View view) {
        // The view tag must parse as an integer, or a NumberFormatException is thrown before the
        // page is left; the parsed value is discarded.
        Integer.parseInt(view.getTag().toString());
        returnSelectPage();
    }

    /**
     * Finishing after starting MainMenu keeps this page off the back stack.
     */
    private void returnSelectPage() {
        Intent i = new Intent();
        i.setClass(this, MainMenu.class);
        this.startActivity(i);
        this.finish();
    };

	
	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
        Intent i = new Intent();
        i.setClass(this, MainMenu.class);
        this.startActivity(i);
        if (cf != null) {
            // Setting this flag makes the following onStop send stopService.
            cf.setGoToNextPage(true);
        }
        this.finish();
	}
	

	

    int nowSelectIndex;

    private void addNewItem() {
        // The array holds only nulls: its length sets the row count, and getView reads the real
        // data from bookingList by position. So the adapter must be rebuilt whenever bookingList
        // is replaced.
        String[] tempstr = new String[bookingList.size()];
        
        listBaseAdapter = new MyCustomAdapter(this, R.layout.bookingreaderitem, tempstr);
        base.setAdapter(listBaseAdapter);
    }
    
    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A fresh row is inflated on every call and convertView is not reused. The text fields
            // are found by the tag strings "2001" to "2007" set in the row layout.
            View row = inflater.inflate(R.layout.bookingreaderitem, parent, false);
            BookingReaderItem item = bookingList.get(position);
            TextView tv = (TextView) row.findViewWithTag("2001"); // 門診日期
            tv.setText(String.format("%s", AboutTimeClass.getShortDateAndWeekOfDay(item.getDate())));
            tv = (TextView) row.findViewWithTag("2002"); // 門診時段
            tv.setText(item.getDayTime());
            tv = (TextView) row.findViewWithTag("2003"); // 門診時間
            tv.setText(item.getRange());
            tv = (TextView) row.findViewWithTag("2004"); // 科別診名稱
            tv.setText(item.getDeptName());
            tv = (TextView) row.findViewWithTag("2005"); // 醫師名子
            tv.setText(item.getDocName());
            tv = (TextView) row.findViewWithTag("2006");// 診間名稱
            tv.setText(item.getRoomName());
            tv = (TextView) row.findViewWithTag("2007");// 看診號碼
            tv.setText(item.getBookingNo());
            return row;
        }
    }


	@Override
	public void callBackFunction(ArrayList<ClinichHourList> dataArray) {
		super.callBackFunction(dataArray);
	}
	

	private void ShowAlertDialogReturn(String title, String message) {
		// Nothing is shown while the activity is finishing. The dialog cannot be cancelled, so OK
		// is the only way out, and it returns to the main menu.
		if (context instanceof Activity){
			if (!((Activity) context).isFinishing()){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						returnSelectPage();
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		}
		
	}
	
	@Override
	public void callBackFunction(Bundle bundle) {
		super.callBackFunction(bundle);
		// The service puts the command id under "Intent.Flag", and each case below dismisses the
		// progress dialog where needed.
		int CommandID = bundle.getInt("Intent.Flag");
		switch(CommandID) {
		case CommandPool.isGetStartOnlineBookingReader_Finish:
		{
			if (statusShower != null && statusShower.isShowing()) {
				statusShower.dismiss();
			}
			// The reminder is removed before the list is replaced, because nowSelectIndex refers
			// to the old list; the bound check covers an index past its end.
			if (nowSelectIndex != -1 && nowSelectIndex < bookingList.size()) {
				remindHelper.remindListRemove(bookingList.get(nowSelectIndex));
			}
			bookingList = bundle.getParcelableArrayList("On Line booking result");
			// An empty reply means no bookings are left, so the user is sent back to the menu
			// instead of seeing an empty list.
			if (bookingList.size() == 0){
				ShowAlertDialogReturn("取消掛號回覆", "目前已經沒有任何掛號資訊");
			} else {
				addNewItem();
			}

		}
			break;
        // Both cancel failures show the shared unknown-error dialog from cf and keep the page
        // open.
        case CommandPool.isGetStartOnlineBookingCancel_Error:
        case CommandPool.isGetStartOnlineBookingCancel_InternalError:
            if (statusShower != null && statusShower.isShowing()) {
                statusShower.dismiss();
            }
            cf.ShowAlertDialog(CommandPool.ShowAlertDialog_UnknownError, 999);
            break;
        // A reader error shows the service's message, and OK keeps the user on this page. A
        // no-record reply below uses the returning dialog instead.
        case CommandPool.isGetStartOnlineBookingReader_Error:
			if (statusShower != null && statusShower.isShowing()) {
				statusShower.dismiss();
			}
			{
				String message = bundle.getString("On Line booking result");
				ShowAlertDialog("取消掛號回覆", message);
			}
			
			break;
		case CommandPool.isGetStartOnLineBookingReader_NoRecorder:
			if (statusShower != null && statusShower.isShowing()) {
				statusShower.dismiss();
			}
			{
				String message = bundle.getString("On Line booking result");
				ShowAlertDialogReturn("取消掛號回覆", message);
			}
			
			break;
		case CommandPool.isGetStartOnlineBookingReader_step1_ErrorMessage:
			{
				String message = bundle.getString("OnLine booking result");
				ShowAlertDialogReturn("取消掛號回覆", message);
			}
			break;
		case CommandPool.isGetStartOnlineBookingCancel_Finish:
		{

			// This depends on nowSelectIndex still pointing at the booking just cancelled. The
			// token is set on that item before the follow-up command goes to the service.
			bookingList.get(nowSelectIndex).setTokenString(pushID);
			cf.sendMessageToService(CommandPool.isGetStartOnlineBookingCancel_Again);

		}
		break;
		}//switch
		
		
	}


    /**
     * OK only writes a log line, so the user stays on the list.
     */
    private void ShowAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int choosed) {
                cf.nslog("Cancal it");
            }
        });

        builder.show();

    }


    /**
     * The positive button, labelled 取消, does nothing, and the neutral 確定 button starts the
     * cancellation.
     */
    private void ShowCancelConfirmDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        DialogInterface.OnClickListener listener =new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int choosed) {
                cf.nslog("Cancal it");
                // The progress dialog can be cancelled with back, which calls cancel(true).
                // Tapping outside is turned off below, so only back can dismiss it early.
                statusShower = ProgressDialog.show(context, "取消掛號",
                        "取消掛號作業進行中，請稍候", true, true, new DialogInterface.OnCancelListener()  {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancel(true);
                            }
                        });

                statusShower.setCanceledOnTouchOutside(false);
                Bundle bundle = new Bundle();
                // The service gets the command id, the selected booking as a Parcelable and its
                // index in one bundle.
                bundle.putInt("Intent.Flag", CommandPool.AsyncTask_OnlineBookingReaderCancel);
                bundle.putParcelable("Online booking input Para Value",
                        bookingList.get(nowSelectIndex));
                bundle.putInt("On line booking cancal id", nowSelectIndex);
                cf.sendMessageToService(bundle);
            }
        };
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int choosed) {
            }
        });
        builder.setNeutralButton("確定", listener);
        builder.show();

    }

	
	@Override
	public void callBackFunction(int CommandID) {
		super.callBackFunction(CommandID);
		if (statusShower != null && statusShower.isShowing()) {
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached, so the exception is logged and ignored.
            try {
                statusShower.dismiss();
            } catch (java.lang.IllegalArgumentException w) {
                Log.w("Dialog","");
            }
		}
		
		// Both the "yes" and the "finish" replies request the clinic hour data again.
		if (CommandID == CommandPool.isGetClinicHourListDataReturn_Yes) {
			cf.sendMessageToService(CommandPool.getClinicHourListData);
		}
		if (CommandID == CommandPool.isGetClinicHourListDataReturn_Finish) {
			cf.sendMessageToService(CommandPool.getClinicHourListData);
		}
		
		// Unknown-error dialog for the cancel internal error and for the reader step-1 error when
		// they arrive as plain command ids.
		if (CommandID == CommandPool.isGetStartOnlineBookingCancel_InternalError || CommandID == CommandPool.isGetStartOnlineBookingReader_step1_Error) {
			cf.ShowAlertDialog(CommandPool.ShowAlertDialog_UnknownError, 0);
		}
	}

}
