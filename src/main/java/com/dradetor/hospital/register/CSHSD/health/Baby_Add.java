/*
 * Runs a form screen for registering a baby under the logged-in member. The list shows two rows,
 * name and birth date, through an InputAdapter. Typed text is copied into inputFieldElements, and
 * the row button opens a birthday picker that fills the shown date and birthdayString. Submitting
 * checks both rows and sends name, birthday and the member's patient number through
 * memberHelper.addBaby. On success it opens the vaccination list or returns RESULT_OK to the
 * caller, depending on the launch extra.
 */
package com.dradetor.hospital.register.CSHSD.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.Library.Common.DateHelper;
import com.dradetor.hospital.register.CSHSD.Library.Common.InputHelper;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.MemberHelper;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.inputer.InputAdapter;
import com.dradetor.hospital.register.CSHSD.Library.subFunction.inputer.InputFieldElement;
import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Baby_Add extends CommonFunctionCallBackActivity
{

    /**
     * Built in onCreate and used by every lifecycle method to keep the shared service alive, stop
     * it and start or stop logging.
     */
    private CommonFunction cf;
    private ProgressDialog progressDialog = null;
    private ListView base;
    private ArrayList<InputFieldElement> inputFieldElements;

    private InputAdapter myCustomAdapter;
    /**
     * Raw value from the birthday picker's result. It is sent as "birthday", while element 1 holds
     * only the display string; the clear button resets both.
     */
    private String birthdayString;

    /**
     * Stays false when the intent has no extras, but becomes true when extras exist without this
     * key, because getBooleanExtra defaults to true.
     */
    private boolean isfromFunctionSelect;

    public static final String FromFunctionSelect = "Is from Function Select";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        cf = new CommonFunction(getClass().getSimpleName(), Baby_Add.this, false, 2036, CommandPool.HospitalID);
        cf.sendMessageToService(CommandPool.keepAlive);

        setContentView(R.layout.baby_add);

        // The check means a plain launch with no extras leaves the flag false.
        if(getIntent().getExtras() != null) {
            isfromFunctionSelect = getIntent().getBooleanExtra(FromFunctionSelect, true);
        }

        TextView nameTextView = (TextView) findViewById(R.id.nameTextView);
        nameTextView.setText(Databall.Share().memberHelper.getLoginUserItem().getName());

        // Both rows start empty, so the empty-value checks in the picker and on submit work from
        // the first tap.
        inputFieldElements = createData("","");

        base = (ListView) findViewById(R.id.base);
        myCustomAdapter = new InputAdapter(this, R.layout.input_edit_cell, inputFieldElements);
        // The value callback writes each edit back into inputFieldElements, which is the only
        // place functionClick reads the name from.
        myCustomAdapter.initCustom(new int[]{R.mipmap.join_20_01,R.mipmap.join_20_02,R.mipmap.join_20_03,R.drawable.clear}, new InputAdapter.ValueCallback() {
            @Override
            public void inputValueDidFinish(int position, String value) {
                inputFieldElements.get(position).setValue(value);
            }
        }, new InputAdapter.EventCallback() {
            @Override
            public void buttonClick(int position) {
                // 出生日期確認
                afterGetButtonEventBack(position);
            }
        });
        base.setAdapter(myCustomAdapter);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });


        // Both buttons share functionClick, which tells them apart by view tag rather than by id.
        ImageButton updateBtn = (ImageButton) findViewById(R.id.updateDueButton);
        ImageButton cancelBtn = (ImageButton) findViewById(R.id.refillButton);
        updateBtn.setOnClickListener(functionClick);
        cancelBtn.setOnClickListener(functionClick);


        ImageButton retBtn = (ImageButton) findViewById(R.id.retBtn);
        retBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes back to MainMenu and finishes, so this form is not left on the back stack.
                Intent intent = new Intent();
                intent.setClass(Baby_Add.this, MainMenu.class);
                startActivity(intent);
                finish();

            }
        });




    }

    /**
     * With an empty birthday row, the picker is seeded with today's ROC date converted to the
     * display format; otherwise it reopens on the row's current display string. The callback
     * stores showString for display and result for submission, then refreshes the list so the row
     * redraws.
     */
    private void afterGetButtonEventBack(final int position) {
        final InputFieldElement inputFieldElement = inputFieldElements.get(position);
        String time = inputFieldElement.getValue();
        // Assumes the value is non-null, which holds while createData and the clear branch only
        // ever set strings.
        if(inputFieldElement.getValue().length()==0) {
            time = DateHelper.getROC_Today();
            time = DateHelper.fromROCToROCShowString(time);
        }
        InputHelper.getBirthdayTW(context, time, new InputHelper.BirthdayTWCallback() {
            @Override
            public void inputCompletion(String year, String month, String result, String showString) {
                inputFieldElement.setValue(showString);
                birthdayString = result;
                myCustomAdapter.notifyDataSetChanged();
            }
        });
    }

    private View.OnClickListener functionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tag "101" means submit, and any other tag falls through to clear. Both buttons must
            // carry a tag, or toString fails on null.
            if(v.getTag().toString().equals("101")) {
                InputFieldElement name = inputFieldElements.get(0);
                InputFieldElement birthday = inputFieldElements.get(1);
                // Name is checked before birthday, so with both empty only the name error appears.
                if(name.getValue().length()>0) {
                    if(birthday.getValue().length()>0) {
                        // The cover stays up until the addBaby callback hides it, whether the call
                        // succeeds or fails.
                        showCover("","");

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("name",name.getValue());
                            jsonObject.put("birthday",birthdayString);
                            // Links the new baby to the logged-in member by that member's number.
                            jsonObject.put("patient_no", Databall.Share().memberHelper.getLoginUserItem().getNo());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Databall.Share().memberHelper.addBaby(jsonObject, new MemberHelper.MemberCallback() {
                            @Override
                            public void DidFinish(final boolean isSuccessful, final String errorMessage) {
                                // The UI work is posted with runOnUiThread, so hiding the cover
                                // and showing a dialog run on the main thread whichever thread
                                // calls DidFinish.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideCover();
                                        if(isSuccessful) {
                                            gotoNextpage();
                                        } else {
                                            ShowAlertDialog("新增寶寶",errorMessage);
                                        }
                                    }
                                });
                            }
                        });

                    } else {
                        ShowAlertDialog("輸入錯誤","生日需要填寫");
                    }
                } else {
                    ShowAlertDialog("輸入錯誤","姓名需要填寫");
                }
            } else {
                // clear
                for(InputFieldElement inputFieldElement:inputFieldElements) {
                    inputFieldElement.setValue("");
                }
                birthdayString = "";
                myCustomAdapter.notifyDataSetChanged();

            }
        }
    };

    /**
     * Index 0 is the name row and index 1 the birthday row; functionClick and the adapter
     * callbacks rely on this order. The values are fixed here, so neither parameter affects the
     * name row.
     */
    private ArrayList<InputFieldElement> createData(String name, String birthdayShow) {

        ArrayList<InputFieldElement> results = new ArrayList<InputFieldElement>();
        results.add(new InputFieldElement("*姓名", "", "", 0, 0, 0, 10, 0, 0));
        results.add(new InputFieldElement("*出生日期", birthdayShow, "系統將自動提醒您各項預防注射及衛教", 1, 0, 2, 10, 1, 0));

        return results;
    }

    /**
     * When launched from the function select flow it opens the vaccination list; otherwise it only
     * reports RESULT_OK and closes, leaving navigation to the caller.
     */
    private void gotoNextpage() {
        if(isfromFunctionSelect) {
            Intent intent = new Intent();
            intent.setClass(Baby_Add.this, Baby_Vaccination_List.class);
            startActivity(intent);
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);

    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onPause() {
        // The service is told to stop on every pause, and onResume calls checkService when the
        // screen returns.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        cf.stopIntent();
    }

    /**
     * handle the key code for appear the progress dialog. If the progressdialog
     * is already appear, then "back", may let it disappear.
     *
     * @param keyCode   : keyCode
     * @param event     : KeyEvent
     * @return return super.onKeyDown(int keyCode, KeyEvent msg)
     * @see ProgressDialog
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the progress dialog shows only dismisses it. Otherwise Back or Home goes to
        // MainMenu, and the key code is replaced with KEYCODE_0 before reaching super, so default
        // Back handling doesn't also run.
        if (progressDialog != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {
                progressDialog.dismiss();
                cf.nslog("back");
            } else if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_HOME) {
                keyCode = KeyEvent.KEYCODE_0;
                returnSelectPage();
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_HOME) {
                keyCode = KeyEvent.KEYCODE_0;
                returnSelectPage();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The service stop is sent only when cf reports a move to another page, while logging
        // always stops.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        cf.stopLog();

    }

    /**
     * return the selection page
     */
    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(Baby_Add.this, MainMenu.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows nothing if the context is not an Activity or is finishing, so a late addBaby callback
     * after the screen closes does not open a dialog on a closing window.
     */
    private void ShowAlertDialog(String title, String message) {
        if(context instanceof Activity) {
            if(!((Activity)context).isFinishing()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setPositiveButton("好的，我瞭解了", null);
                alert.show();
            }
        }
    }

}
