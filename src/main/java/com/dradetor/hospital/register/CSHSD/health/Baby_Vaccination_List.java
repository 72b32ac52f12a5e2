/*
 * Lists each baby's vaccination record with its current step, and lets the user add a baby, delete
 * one, or open the full record. reloadData fetches the records through the shared member helper
 * and marks each record's current step. createShowData then flattens them into showList, a run of
 * typed rows that MyCustomAdapter turns into cells. Row buttons carry the baby's list position as
 * their tag, so the listeners can find the record again in health_Vaccination_Records. Adding a
 * baby goes through a result launcher, so a successful return fetches the list again. A deletion
 * either reloads the list or leaves the screen when no babies remain.
 */
package com.dradetor.hospital.register.CSHSD.health;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.dradetor.hospital.register.CSHSD.Library.Common.Constant;
import com.dradetor.hospital.register.CSHSD.Library.Common.FMActivate;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Vaccination_Data;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Vaccination_Item;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Vaccination_Record;
import com.dradetor.hospital.register.CSHSD.Library.data.Health_Vaccination_Show_Item;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.MemberHelper;
import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Baby_Vaccination_List extends CommonFunctionCallBackActivity
{
    /**
     * Helper built in onCreate and used by the lifecycle callbacks to message the background
     * service and to start and stop logging.
     */
    private CommonFunction cf ;
    /**
     * Only read in onKeyDown; while it is null, Back and Home go straight to returnSelectPage.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Flattened rows for the list view, rebuilt by createShowData; each entry holds a baby
     * position and a row kind from 0 to 3 that getView switches on.
     */
    private ArrayList<Health_Vaccination_Show_Item> showList;
    private ListView base;
    private MyCustomAdapter myCustomAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2036, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);
        this.setContentView(R.layout.baby_vaccination);
        
        showList = new ArrayList<Health_Vaccination_Show_Item>();
        base = (ListView) this.findViewById(R.id.base);
        
        ImageButton addBaby_btn = (ImageButton) this.findViewById(R.id.addBabyBtn);
        // addBaby is a field initializer, so it is already set when onCreate wires it here.
        addBaby_btn.setOnClickListener(addBaby);
        
        // The list stays empty until the fetch answers; reloadData covers the screen meanwhile.
        this.reloadData();
        
        ImageButton back = (ImageButton) Baby_Vaccination_List.this.findViewById(R.id.retBtn);
        // The on-screen back button leaves for MainMenu, whereas the hardware Back key goes to
        // Education_List through returnSelectPage.
        back.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent();
                i.setClass(Baby_Vaccination_List.this, MainMenu.class);
                startActivity(i);
                Baby_Vaccination_List.this.finish();
            }
        });
    }

    /**
     * Replaced from the member helper each time a fetch succeeds; positions in this list are the
     * baby indices used by showList rows and by button tags.
     */
    private ArrayList<Health_Vaccination_Record> health_Vaccination_Records;
    /**
     * Fetches the vaccination records behind a cover. On success it marks each record's current
     * step and rebuilds the rows. On failure the error is shown and either answer returns to
     * MainMenu, so this screen never stays open without data.
     */
    private void reloadData()
    {
        showCover("","");
        Databall.Share().memberHelper.getVaccination(new MemberHelper.MemberCallback()
        {
            
            @Override
            public void DidFinish(boolean success, String error)
            {
                // All view changes below are posted to the UI thread with runOnUiThread, so the
                // flag is copied into a final local the Runnable can read.
                final boolean ls=success;
                Baby_Vaccination_List.this.runOnUiThread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        Baby_Vaccination_List.this.hideCover();
                        if(ls)
                        {
                            health_Vaccination_Records = Databall.Share().memberHelper.getHealth_Vaccination_Records();
                            
                            for(Health_Vaccination_Record r : health_Vaccination_Records)
                            {
                                // The current step is the first entry whose isNow is true; with
                                // none, id ends equal to the list size. For example, four steps
                                // with the third marked now give 2, and four steps with none
                                // marked give 4, which createShowData reads as having no current
                                // step.
                                int id = 0;
                                
                                for(Health_Vaccination_Data d : r.getVaccination())
                                {
                                    if(d.isNow())
                                        break;
                                    id++;
                                }
                                
                                r.setTrueIndex(id);
                            }
                            
                            createShowData();
                        }
                        else
                        {
                            showAlertDialog("",error,new FMActivate.Callback()
                            {
                                
                                @Override
                                public void userSelect(boolean isOKBtnTouched)
                                {
                                    
                                    Intent i = new Intent();
                                    i.setClass(Baby_Vaccination_List.this, MainMenu.class);
                                    startActivity(i);
                                    Baby_Vaccination_List.this.finish();
                                }
                            });
                        }
                    }
                });
            }
        });
        
    }
    
    /**
     * Rebuilds showList from health_Vaccination_Records and sets a fresh adapter on the list. Each
     * baby gets a top row (kind 0) and a title row (kind 1). When it has a current step, one
     * kind-2 row per item of that step follows, then a kind-3 button row. For example, a baby
     * whose current step has two items yields kinds 0, 1, 2, 2, 3, while a baby with no current
     * step yields only 0 and 1.
     */
    private void createShowData()
    {
        showList.clear();
        
        // Counts records in order, so it equals each record's position and lets getView fetch the
        // record with health_Vaccination_Records.get.
        int baby_counter = 0;
        for(Health_Vaccination_Record r : health_Vaccination_Records)
        {
            int i = r.getTrueIndex();
            showList.add(new Health_Vaccination_Show_Item(baby_counter, i, 0, "", 0));
            showList.add(new Health_Vaccination_Show_Item(baby_counter, i, 0, "", 1));
            
            // A true index equal to the step count means no step is marked now; skipping here also
            // keeps the get below from reading past the end.
            if(r.getTrueIndex() >= r.getVaccination().size())
            {
                baby_counter++;
                continue;
            }
            
            int item_counter = 0;
            // item_counter gives each item row its position inside the step, which getView uses to
            // fetch the item back.
            for(Health_Vaccination_Item d : (r.getVaccination().get(r.getTrueIndex())).getItems() )
            {
                showList.add(new Health_Vaccination_Show_Item(baby_counter, i, item_counter, d.getType(), 2));
                item_counter++;
            }
            
            showList.add(new Health_Vaccination_Show_Item(baby_counter, i, 0, "", 3));
            
            baby_counter++;
        }
        
        // The layout given here is not what rows show; getView picks a layout per row kind.
        myCustomAdapter = new MyCustomAdapter(this.context, R.layout.baby_vaccination_top_cell, showList);
        base.setAdapter(myCustomAdapter);
    }
    
    @Override
    protected void onStart()
    {
        // The activity is about to become visible.
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        cf.checkService();
        // onStart and onResume both start the log, so a normal start calls startLog twice.
        cf.startLog(CommandList.FlurryID);
        // The activity has become visible (it is now "resumed").
    }
    @Override
    protected void onPause()
    {
        // A stop message goes to the service on every pause; onStop sends it again only when the
        // helper reports a move to the next page.
        cf.sendMessageToService(CommandPool.stopService);
        // Another activity is taking focus (this activity is about to be "paused").
        super.onPause();
    }
    @Override
    protected void onDestroy()
    {
        // The activity is about to be destroyed.
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // With the progress dialog showing, Back only closes it; otherwise Back and Home leave for
        // Education_List.
        if (progressDialog != null)
        {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                cf.nslog("back");
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
            {
                // Swapping in a key code that is not Back keeps Activity.onKeyDown from running
                // its own Back handling after returnSelectPage has already navigated and finished.
                keyCode = KeyEvent.KEYCODE_0;
                returnSelectPage();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
        {
            keyCode = KeyEvent.KEYCODE_0;
            returnSelectPage();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        if (cf.isGoToNextPage())
        {
            cf.sendMessageToService(CommandPool.stopService);
        }
        cf.stopLog();
    }

    /**
     * Opens Education_List and finishes this screen, so it does not stay on the back stack.
     */
    private void returnSelectPage()
    {
        Intent i = new Intent();
        i.setClass(this, Education_List.class);
        startActivity(i);
        finish();
    }
    
    /**
     * Shows a message with one acknowledging button that only closes it. Nothing is shown when the
     * context is not an Activity or the activity is finishing, so no dialog is attached to a
     * closing window.
     */
    private void ShowAlertDialog(String title, String msg)
    {

        if (this.context instanceof android.app.Activity)
        {
            if (!((Activity) this.context).isFinishing())
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
                dialog.setTitle(title);
                dialog.setMessage(msg);
                dialog.setPositiveButton("好的，我瞭解了",null);
                dialog.show();

            }
        }
    }

    /**
     * This is registered as a field initializer because result launchers must be registered before
     * the activity starts. Result_Finish from the child screen leaves for MainMenu, while
     * RESULT_OK fetches the list again.
     */
    public ActivityResultLauncher<Intent> startFMActivityForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
        // Result_Finish and RESULT_OK are checked separately; any other result code, such as a
        // cancelled child screen, leaves the list as it is.
        if (result.getResultCode() == Constant.Result_Finish)
        {
            Intent i = new Intent();
            i.setClass(Baby_Vaccination_List.this, MainMenu.class);
            startActivity(i);
            finish();
        }

        if(result.getResultCode() == RESULT_OK)
        {
            reloadData();
        }
    });




    /**
     * Bound to each top row's delete button, whose tag is the baby position set in getView.
     */
    private final View.OnClickListener removeBaby = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // The tag is the Integer set in getView, turned back into the record's index through
            // its string form.
            int index = Integer.parseInt(v.getTag().toString());
            final Health_Vaccination_Record vaccination_record = health_Vaccination_Records.get(index);
            String message = String.format("是否確定要清除%s資訊", vaccination_record.getName());
            
            popupMessage("清除資料", message, "我要清除資料", "我按錯了", new FMActivate.Callback()
            {
                
                @Override
                public void userSelect(boolean isOKBtnTouched)
                {
                    // Declining the confirmation ends here without any request.
                    if(!isOKBtnTouched)
                    {
                        return;
                    }
                    
                    // The cover goes up before the request and comes down in the callback whatever
                    // the result.
                    Baby_Vaccination_List.this.showCover("","");
                    /*
                    patient_no：會員 id number
                    no：欲刪除 vaccination record no
                    */
                    
                    JSONObject json = new JSONObject();
                    try
                    {
                        json.put("no", vaccination_record.getNo());
                        json.put("patient_no", Databall.Share().memberHelper.getLoginUserItem().getNo());
                    }
                    catch (JSONException e)
                    {
                        // A failure to build the JSON is only printed; removeBaby is still called
                        // with whatever fields were put.
                        e.printStackTrace();
                    }
                    
                    Databall.Share().memberHelper.removeBaby(json, new MemberHelper.MemberCallback()
                    {
                        
                        @Override
                        public void DidFinish(boolean success, String error)
                        {
                            final boolean ls=success;
                            final String le=error;
                            Baby_Vaccination_List.this.runOnUiThread(new Runnable()
                            {
                                
                                @SuppressLint("DefaultLocale")
                                @Override
                                public void run()
                                {
                                    Baby_Vaccination_List.this.hideCover();
                                    
                                    if(ls)
                                    {
                                        // After a successful delete, the list is fetched again
                                        // while the logged-in user still has babies; with none
                                        // left, the screen returns to MainMenu.
                                        if(Databall.Share().memberHelper.getLoginUserItem().getBabies().size() > 0)
                                        {
                                            reloadData();
                                        }
                                        else
                                        {
                                            Intent i = new Intent();
                                            i.setClass(Baby_Vaccination_List.this, MainMenu.class);
                                            startActivity(i);
                                            Baby_Vaccination_List.this.finish();
                                        }
                                    }
                                    else
                                    {
                                        // On failure the screen stays as it was and the returned
                                        // error text is shown.
                                        Baby_Vaccination_List.this.ShowAlertDialog("清除寶寶資訊",
                                                                                   le);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    };
    

    /**
     * Bound to each button row; the tag is the baby position, passed to the detail screen under
     * "index of baby". It uses startActivity, so returning from the detail screen does not reload
     * this list.
     */
    private final View.OnClickListener allVaccinationList = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            Intent i = new Intent();
            i.setClass(Baby_Vaccination_List.this.context, Baby_Vaccination_Detail.class);
            Bundle items = new Bundle();
            items.putInt("index of baby", Integer.parseInt(v.getTag().toString()));
            i.putExtras(items);
            startActivity(i);
        }
    };
    
    /**
     * Goes through startFMActivityForResult so that Baby_Add's result can reload the list or close
     * this screen; it passes false under the "Is from Function Select" key.
     */
    private final View.OnClickListener addBaby = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            Intent i = new Intent();
            i.setClass(Baby_Vaccination_List.this.context, Baby_Add.class);
            Bundle b = new Bundle();
            b.putBoolean("Is from Function Select", false);
            i.putExtras(b);

            startFMActivityForResult.launch(i);
        }
    };
    
    /**
     * Reads rows straight from the outer showList and health_Vaccination_Records rather than from
     * its own items. getView ignores convertView and inflates a new cell every time, choosing the
     * layout by the row kind.
     */
    public class MyCustomAdapter extends ArrayAdapter<Health_Vaccination_Show_Item>
    {
        public MyCustomAdapter(Context context, int textViewResourceId,ArrayList<Health_Vaccination_Show_Item> objects)
        {
            super(context, textViewResourceId, objects);
        }
        
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // inflate the layout for each list row
            LayoutInflater inflater = Baby_Vaccination_List.this.getLayoutInflater();
            View vh = null;
            
            // The row's baby index picks the record, so showList must be rebuilt whenever
            // health_Vaccination_Records changes.
            Health_Vaccination_Show_Item item = Baby_Vaccination_List.this.showList.get(position);
            Health_Vaccination_Record record = Baby_Vaccination_List.this.health_Vaccination_Records.get(item.getBaby());
            
            switch(item.getType())
            {
                case 0:
                    vh = inflater.inflate(R.layout.baby_vaccination_top_cell, parent, false);
                    TextView nameTextView = ((TextView) vh.findViewById(R.id.nameTextView));
                    nameTextView.setText(record.getName());
                    
                    // Age comes from a count of months: 27 months shows as 2 years and 3 months.
                    int year = record.getMonth() / 12;
                    int month = record.getMonth() % 12;
                    TextView birthdayTextView = ((TextView) vh.findViewById(R.id.birthdayTextView));
                    birthdayTextView.setText(String.format("年齡：%d歲%d月", year, month));
                    
                    ImageButton deleteBtn = (ImageButton)vh.findViewById(R.id.deleteImageButton);
                    // The delete button carries the baby position for removeBaby.
                    deleteBtn.setTag(item.getBaby());
                    deleteBtn.setOnClickListener(removeBaby);
                    return vh;
                case 1:
                    vh = inflater.inflate(R.layout.baby_vaccination_title_cell, parent, false);
                    return vh;
                case 2:
                    vh = inflater.inflate(R.layout.baby_vaccination_memo_cell, parent, false);
                    // Section is the step index and row the item index stored by createShowData,
                    // so this is the same item whose type labelled the row.
                    Health_Vaccination_Item vaccinationItem = (record.getVaccination().get(item.getSection())).getItems().get(item.getRow());
                    TextView memoTextView = ((TextView) vh.findViewById(R.id.memoTextView));
                    memoTextView.setText(vaccinationItem.getType());
                    
                    ImageButton detailBtn = (ImageButton)vh.findViewById(R.id.detailImageButton);
                    ImageView detailImageView = (ImageView)vh.findViewById(R.id.detailImageView);
                    // The details button works only when the item's education text is longer than
                    // two characters; the text rides in the tag and is shown in a dialog on click.
                    if(vaccinationItem.getEducation()!=null && vaccinationItem.getEducation().length()>2)
                    {
                        detailBtn.setEnabled(true);
                        detailImageView.setVisibility(View.VISIBLE);
                        detailBtn.setTag(vaccinationItem.getEducation());
                        detailBtn.setOnClickListener(new View.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                Baby_Vaccination_List.this.ShowAlertDialog("", v.getTag().toString());
                            }
                        });
                    }
                    else
                    {
                        detailBtn.setEnabled(false);
                        detailImageView.setVisibility(View.GONE);
                    }
                    return vh;
                    
                // Kind 3 and any unknown kind both get the button row.
                case 3:default:
                    vh = inflater.inflate(R.layout.baby_vaccination_btn_cell, parent, false);
                    ImageButton allDataBtn = (ImageButton)vh.findViewById(R.id.allDataImageButton);
                    allDataBtn.setTag(item.getBaby());
                    allDataBtn.setOnClickListener(allVaccinationList);
                    return vh;
            }
        }
    }
    
    /**
     * Builds a two-button confirmation, and a null label leaves that button out. cb.userSelect
     * gets true for the positive button and false for the negative one; closing the dialog any
     * other way calls neither.
     */
    protected void popupMessage(String title, String message, String okMessage, String cancelMessage, final FMActivate.Callback cb)
    {
        
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        
        if (okMessage != null)
        {
            dialogBuilder.setPositiveButton(okMessage, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    cb.userSelect(true);
                }
            });
        }
        
        if (cancelMessage != null)
        {
            dialogBuilder.setNegativeButton(cancelMessage, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    cb.userSelect(false);
                }
            });
        }
        dialogBuilder.show();
    }
}
