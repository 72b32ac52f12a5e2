/*
 * Runs the drug search form: on creation it asks the shared DrugsHelperV2 for the category list
 * behind a loading cover, then swaps the built-in category names for the loaded ones, or returns
 * to MainMenu if loading fails. The user fills five text fields through input dialogs and picks a
 * category from a list dialog, and each choice is written onto the tapped button's text. The
 * search button gathers the non-empty button texts into inputParameter, splits the category into
 * cate1 and cate2, and starts the query. The callback then opens DrugsList or shows the error,
 * while the lifecycle methods pair CommonFunction logging with service messages.
 */
package com.dradetor.hospital.register.CSHSD.Drugs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.CSHSD.MainMenu;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.subfunction.DrugsHelperV2;

import java.util.HashMap;

public class DrugsSearch extends CommonFunctionCallBackActivity {

	private CommonFunction cf;
	// (藥品名稱、	藥品代碼、	健保代碼、	適應症、	外觀、	類別)標籤
	private String[] inputParaName;
	/**
	 * Names offered by seleMediType; it starts as the built-in list from onCreate and is replaced
	 * by the helper's list when getMediCateBack succeeds.
	 */
	private String[] mediTypeName;
	// 目前選擇的藥品類型 -- 用來記錄選擇到哪一個index
	private int mediTypeIndex;
	
	// 儲存要丟到伺服器上的資訊 
	private HashMap<String, String> inputParameter;
	// 圖層
	private RelativeLayout base;
	// 顯示進度條 
	public ProgressDialog statusShower = null;
	/**
	 * Alias of this activity, used as the Context for the search progress dialog and the input
	 * dialog.
	 */
	final Context context = this;
	
	//Drugs Helper v2
	private final DrugsHelperV2.Callback drugsHelperBack = new DrugsHelperV2.Callback() {
		
		// Answer to startQueryDrug: on success it leaves for DrugsList; on failure data becomes
		// the alert message, and ShowAlertDialog also closes the search progress dialog.
		@Override
		public void getSearchCateBack(boolean isSuccess, String data) {
			hideCover();
			if(isSuccess){
				
				toListPage();
				
			}else{
				
				ShowAlertDialog("搜尋錯誤", data);
				
			}
		}
		
		// Answer to getMediCateList from onCreate; the cover is hidden and the list replaced only
		// on success, while on failure the activity returns to MainMenu and finishes.
		@Override
		public void getMediCateBack(boolean isSuccess) {
			if(isSuccess){
				hideCover();
				
				mediTypeName = share.drugsHelper.getMediTypeName();
			}else{
				//返回
				returnSelectPage();
			}
		}
		
		@Override
		public void getDetailBack(boolean isSuccess, String data) {
		}
	};

	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			returnSelectPage();
		}
	};

	/**
	 * Cancel hook of the search progress dialog; it dismisses statusShower whatever the flag is.
	 */
	protected void cancel(boolean flag) {
		statusShower.dismiss();
	}

	
	/**
	 * Same steps as returnSelectPage.
	 */
	private void backToMenu() {
		Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		cf.startLog(CommandList.FlurryID);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// toListPage clears this flag before leaving for DrugsList, so that path skips the message
		// here; onPause has already sent one before onStop in any case.
		if(cf.isGoToNextPage())	// if it will go on to next page , it send a message to service.
			cf.sendMessageToService(CommandPool.stopService);
		
		cf.stopLog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onStart on each return to the foreground, so both callbacks call startLog.
		cf.checkService();
		cf.startLog(CommandList.FlurryID);
	}

	@Override
	protected void onPause() {
		// Sent on every pause, before super.onPause, whether or not the activity is moving on to
		// DrugsList.
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the search progress dialog is showing, back only dismisses it; otherwise back or
		// home leaves for MainMenu, and the key code handed to super is swapped for KEYCODE_0 so
		// super does not receive it as a back press.
		if(statusShower!=null){
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& statusShower.isShowing()) {
				statusShower.dismiss();
				cf.nslog("back");
			}else if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){			
				returnSelectPage();
				keyCode = KeyEvent.KEYCODE_0;
			}
		}else
			if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){			
				returnSelectPage();
				keyCode = KeyEvent.KEYCODE_0;
			}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts MainMenu and finishes this activity, so pressing back on the menu does not return to
	 * this form.
	 */
	private void returnSelectPage() {
		Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, or Android throws, so it comes
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drugssearch);
		// base is the root that the search and clear code searches for the field buttons by their
		// tags, 1001 to 1006.
		base = (RelativeLayout) findViewById(R.id.base);
		// 註冊cf
		cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterDrugsActivityID, CommandPool.HospitalID);
		// 設定各項目初始化 -- (藥品名稱、	藥品代碼、	健保代碼、	適應症、	外觀、	類別) tag
		inputParaName = new String[] { "title", "code", "nhi", "ind", "ext", "cate" };
		// Built-in list shown until the server list arrives; most names are main category,
		// full-width dash, sub-category, but a few such as 抗精神病(atypical) have no dash and go out
		// as cate1 only.
		mediTypeName = new String[] { "心臟血管系統－ACE inhibitor", 
									"心臟血管系統－Anti－angiotensin Ⅱ(ARB)", 
									"心臟血管系統－Cal. Antagonists",
									"心臟血管系統－Diuretic", 
									"心臟血管系統－β－Adrenergic blocker", 
									"心臟血管系統－α,β－Adrenergic blocker",
									"心臟血管系統－COMBINE", 
									"心臟血管系統－Vasodilator", 
									"心臟血管系統－Antianginal Agents",
									"心臟血管系統－Antiarrhythmic Agent", 
									"心臟血管系統－Peri,Cereb. Vasodilator", 
									"心臟血管系統－Cardiac Glycosides",
									"心臟血管系統－Vasopressors", 
									"抗微生物－Penicillins", 
									"抗微生物－Cephasporin I", 
									"抗微生物－Cephasporin II",
									"抗微生物－Cephasporin lll", 
									"抗微生物－Cephasporin iv", 
									"抗微生物－Fluoroquinolones,Quinolone",
									"抗微生物－Macrolide", 
									"抗微生物－Sulfonamides", 
									"抗微生物－Tetracycline", 
									"抗微生物－Aminoglycoside", 
									"抗微生物－Antifungals",
									"抗微生物－Anti－TB", 
									"抗微生物－Antivirals", 
									"抗微生物－OTHERS", 
									"胃腸道肝膽系統－H(+)－pump inhibtor", 
									"胃腸道肝膽系統－H2－Blocker",
									"胃腸道肝膽系統－Antacid Antiulcerant", 
									"胃腸道肝膽系統－Other Antiulcerants", 
									"胃腸道肝膽系統－Antidiarrheals",
									"胃腸道肝膽系統－Antispasm/Anticholinergic", 
									"胃腸道肝膽系統－Digestive,Antiflatulent",
									"胃腸道肝膽系統－GI Regulators", 
									"胃腸道肝膽系統－Laxatives", 
									"胃腸道肝膽系統－OTHERS", 
									"糖尿病用藥－insulin",
									"糖尿病用藥－Sulfonylureas", 
									"糖尿病用藥－Thiazolidinedione", 
									"糖尿病用藥－GLP－1 Receptor Agonist",
									"糖尿病用藥－Biguanides", 
									"糖尿病用藥－其它", 
									"內分泌與代謝系統－Steroid", 
									"內分泌與代謝系統－thyroid", 
									"血液系統－Antihyperlipidemic(Statins)", 
									"血液系統－Antihyperlipidemic(Fibrates)",
									"血液系統－Antihyperlipidemic(others)", 
									"血液系統－Anticoagulants", 
									"血液系統－Antiplatelets and thrombolytic",
									"血液系統－Hemostatics", 
									"血液系統－Hyperuricemia", 
									"血液系統－OTHERS", 
									"中樞神經系統－鎮靜安眠－Benzodiazepam",
									"中樞神經系統－鎮靜安眠Non－BZD", 
									"中樞神經系統－ Antiparkison agents", 
									"中樞神經系統－ Emtic, Vertigo",
									"中樞神經系統－Alzhemer's", 
									"中樞神經系統－OTHERS", 
									"抗憂鬱、焦慮－ Antidepressant(SSRI)(SNRI)", 
									"抗憂鬱、焦慮－ Antidepressants(TCA)",
									"抗憂鬱、焦慮－ Antidepressant(Others)", 
									"抗精神病(atypical)", 
									"抗精神病(typical)", 
									"外用藥－Antibiotics", 
									"外用藥－Antifungals",
									"外用藥－Corti+Antibiotic", 
									"外用藥－Corticosteroids", 
									"外用藥－Antihistamine", 
									"外用藥－Anti－Psoriatic", 
									"外用藥－Antisep Germicide",
									"外用藥－For Haemorrhoid", 
									"外用藥－Acne Products", 
									"外用藥－Keratolytics", 
									"外用藥－Scar Theraphy", 
									"外用藥－NSAID", 
									"外用藥－OTHERS",
									"外用藥－Vaginal Prop.(Hormone)", 
									"外用藥－Vaginal Prop.(Infection)", 
									"呼吸系統－Respiratory inhalant (Steroid+β2)", 
									"呼吸系統－Respiratory inhalant (Steroid)",
									"呼吸系統－Respiratory inhalant (Nonsteroid)", 
									"呼吸系統－Nasal Products", 
									"呼吸系統－Bronchodilator", 
									"呼吸系統－Antitussives", 
									"呼吸系統－Expectorants", 
									"呼吸系統－Leukotriene Receptor Antagonist",
									"呼吸系統－Respiratory Comb(Cold Remedies)", 
									"泌尿道系統－Anticholinergic", 
									"泌尿道系統－BPH", 
									"泌尿道系統－infection", 
									"泌尿道系統－其他",
									"非成癮性止痛、抗發炎藥－NSAID",
									"非成癮性止痛、抗發炎藥－NSAID(CoX2)", 
									"非成癮性止痛、抗發炎藥－Acetaminophen", 
									"麻醉止痛劑－ General Anesthetics",
									"麻醉止痛劑－Local Anesthetics", 
									"麻醉止痛劑－－Narcotic Analgesic", 
									"眼用藥－Anti－infection", 
									"眼用藥－ Corticosteroid", 
									"眼用藥－ Antibiotic + Steroid", 
									"眼用藥－ Anti－Glaucoma",
									"眼用藥－ Mydriatics", 
									"眼用藥－其他", 
									"生殖與賀爾蒙系統－Contraceptives", 
									"生殖與賀爾蒙系統－Estrogens",
									"生殖與賀爾蒙系統－Progesterones", 
									"生殖與賀爾蒙系統－Progestin+Estrogens", 
									"生殖與賀爾蒙系統－Androgens",
									"生殖與賀爾蒙系統－Ovulation Stimulant", 
									"生殖與賀爾蒙系統－Posterior Pit Horm", 
									"生殖與賀爾蒙系統－Growth Hormone",
									"生殖與賀爾蒙系統－Prevention of Lactation", 
									"生殖與賀爾蒙系統－Acting on the Uterus", 
									"骨骼肌肉系統－Osteoporosise",
									"骨骼肌肉系統－Anticonvulants", 
									"骨骼肌肉系統－Skeletal Muscle Relaxants", 
									"骨骼肌肉系統－其他", 
									"過敏及免疫系統－Antihistamine",
									"過敏及免疫系統－Immune Globulins(Antiserums)", 
									"過敏及免疫系統－Immunomodulators", 
									"疫苗－Bacterial", 
									"疫苗－Toxoid", 
									"疫苗－Viral", 
									"抗腫瘤－Alkylating agent",
									"抗腫瘤－Antibiotics", 
									"抗腫瘤－Antimetabolites", 
									"抗腫瘤－Hormones", 
									"抗腫瘤－Mitotic inhibitors", 
									"抗腫瘤－tyrosinkinase inhibitor", 
									"抗腫瘤－OTHERS", 
									"營養劑,電解質－Electrolytes",
									"營養劑,電解質－Nutrition", 
									"營養劑,電解質－Vitamin", 
									"其他－戒煙輔助劑", 
									"其他－Antidotes",
									"其他－診斷用藥", 
									"其他－OTHERS"};
	mediTypeIndex = 0;
	// 設定要上傳server的資訊
	inputParameter = new HashMap<String, String>();
	
	// drugs v2 
	if(share.drugsHelper==null){
		// The helper is kept in share and built only when none exists yet; otherwise the existing
		// one is used.
		share.drugsHelper = new DrugsHelperV2();
	}
	//顯示遮罩 + 連線動畫 
	showCover("", "用藥類別載入中...");
	// The cover stays up until getMediCateBack, which hides it on success or leaves the page on
	// failure.
	share.drugsHelper.getMediCateList(drugsHelperBack);
	}

	// 控制面板觸發事件 
	public void allFunctionkButtonlistener(View v) {

		// Each control-panel button carries its command number as its tag; a non-numeric tag makes
		// parseInt throw NumberFormatException.
		int command = Integer.parseInt(v.getTag().toString());

		switch (command) {
		case 1011:	// 執行搜尋 

			// 顯示查詢中進度框 
			statusShower = ProgressDialog.show(context, "藥品查詢", "藥品查詢中，請稍候", true, true, new DialogInterface.OnCancelListener() {
				// 取消功能 
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});	
			// The dialog can still be cancelled with back because cancelable is true, but not by
			// touching outside it.
			statusShower.setCanceledOnTouchOutside(false);
			//若有新搜尋 則清除舊條件
			inputParameter.clear();
			
			//讀取字串前5項條件
			for(int i=0;i<5;i++){
				// Field i is the button tagged 1001+i, so tags 1001 to 1005 map to title, code,
				// nhi, ind and ext; because the map was just cleared, a field blanked since the
				// last search is dropped rather than resent empty.
				String key = inputParaName[i];
				String value = ((Button)base.findViewWithTag(String.valueOf(1001+i))).getText().toString();
				if(value.length() > 0){
					inputParameter.put(key, value);
				}
			}
			
			//搜尋第六項主要類別
			Button mediType = (Button)base.findViewWithTag(String.valueOf(1006));
			String mediTypeStr = mediType.getText().toString();
			// Splits at the first full-width dash only, so a plain "-" stays in one part and a
			// sub-category holding "－" itself (such as "Anti－angiotensin Ⅱ(ARB)") stays whole.
			// One part is sent as cate1 and two parts as cate1 and cate2.
			String[] cate = mediTypeStr.split("－", 2);
			// With a positive limit, split returns at least one part, so length is never 0; an
			// empty category text gives one empty part, and cate1 is then sent as an empty string.
			// Example: "抗微生物－Penicillins" gives cate1 "抗微生物" and cate2 "Penicillins".
			if(cate.length==2){
				inputParameter.put("cate1", cate[0]);
				inputParameter.put("cate2", cate[1]);
			}else if(cate.length==1){
				inputParameter.put("cate1", cate[0]);
			}
			// The result comes back in getSearchCateBack.
			share.drugsHelper.startQueryDrug(drugsHelperBack, inputParameter);
			break;
		case 1013:
			returnSelectPage();
			break;
			
		// Blanks all six field buttons, category included; inputParameter itself is rebuilt only
		// on the next search.
		case 1012:	// 功能清除 
			//清空,輸入欄位
			for(int i=0;i<6;i++)
				((Button)(base.findViewWithTag(String.valueOf(1001+i)))).setText("");
			break;
		default:
			// Unknown commands are only logged.
			cf.nslog(String.valueOf(command));
		}

	}

	// 顯示錯誤訊息 
	private void ShowAlertDialog(String Title, String Msg) {
		// Closes the search progress dialog if it is showing, then shows Msg with a single OK
		// button whose handler does nothing beyond the dialog's own dismissal.
		if (statusShower != null) {
			if (statusShower.isShowing()) {
				statusShower.dismiss();
			}
		}
		AlertDialog.Builder alertDialog_internet = new AlertDialog.Builder(this);
		// 設定標題與訊息
		alertDialog_internet.setTitle(Title);
		alertDialog_internet.setMessage(Msg);
		alertDialog_internet.setNeutralButton("確定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog_internet.show();
	}

	// 搜尋結束 開啟目次 
	private void toListPage() {

		Intent intent = new Intent();
		intent.setClass(this, DrugsList.class);
		// Clearing the flag before finish keeps onStop from sending stopService on this path.
		cf.setGoToNextPage(false);
		startActivity(intent);
		finish();
	}

	// 選擇藥品類型 
	public void seleMediType(final View v) {
		
		AlertDialog.Builder sled = new AlertDialog.Builder(this);	
		
		sled.setTitle("請選擇藥品類別");
		
		// Lists mediTypeName as it is when the dialog opens; the chosen name, dash included,
		// becomes the button text that the search later splits.
		sled.setItems(mediTypeName, new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Button)v).setText(mediTypeName[which]);
			}});
		sled.create().show();
	}
	
	// 輸入藥品資料 
	public void inputDataDialog(final View v){

		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.datainputdialog, null);

		// 創造dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// 設定 
		alertDialogBuilder.setView(promptsView);

		// 指定顯示字串
		final TextView textView1 = (TextView) promptsView.findViewById(R.id.textView1);
		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
	    // The tag minus 1001 picks the prompt: 0 to 4 for name, code, NHI code, indication and
	    // appearance. For example, tag 1003 gives 2, the NHI code prompt; any other tag keeps the
	    // layout's default text.
	    switch(Integer.parseInt(v.getTag().toString())-1001) {
		    case 0:
		    	textView1.setText("   請輸入藥品名稱   ");
				break;
		    case 1:
		    	textView1.setText("   請輸入藥品代碼   ");
		    	break;
		    case 2:
		    	textView1.setText("   請輸入健保代碼   ");
		    	break;
		    case 3:
		    	textView1.setText("   請輸入適應症   ");
		    	break;
		    case 4:
		    	textView1.setText("   請輸入外觀(顏色或標記)   ");
		    	break;
	    }
		
		// Not cancelable, so back does not close it; OK copies the typed text onto the tapped
		// button, and Cancel leaves the button unchanged.
		alertDialogBuilder
		// 設定不可以使用返回曾
		.setCancelable(false)
		// 建立輸入數入值
		.setPositiveButton("確定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
					
				((Button) v).setText(userInput.getText());
				
			}
		})
		// 取消
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
					
				dialog.cancel();
									
			}
		});

		// 創造 
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it		
		alertDialog.show();

	}
	
}
