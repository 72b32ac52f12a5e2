/*
 * Gathers the app's shared constants: integer codes that label requests, results and screens, text
 * keys under which values are stored and looked up, and a few fixed Chinese display tables. The
 * integer codes form families: a request such as isGetNewsList (1008) has result codes made by
 * appending one digit (10081, 10082, 10083), and a failure detail appends one more digit to a
 * result (10082 becomes 100821), so a code's leading digits show which request it answers. The
 * text keys match only on exact text, so both the writer and the reader of a value should refer to
 * the same field rather than retyping its value. The weekday tables leave index 0 blank, put
 * Sunday at 1 through Saturday at 7 and repeat Sunday at 8, so a day number counted from 1 with
 * Sunday first indexes them directly; 3, for example, gives 星期二 and 週二. The arrays are final
 * references, but their elements can still be written, and any such write is seen by every reader.
 */
package com.dradetor.mobile.register.common.libary;

public class CommandPool
{
	/**
	 * Despite its name, the value is plain text with spaces, not a web address; it has the same
	 * form as the text keys further down.
	 */
	public final static String	onLineBookingURL	      = "Online booking UrlString";

	/*
	 * 用於連線時可以讓Service與Activity間的互動
	 */
	public final static String	callService			      = "com.firhed.Hospital.Register.CSH.sned.to.service";
	/**
	 * These two values and the one above differ only in their final segments, so a message sent
	 * under one is not matched by code waiting on the other, and both ends of the exchange have to
	 * use the same field.
	 */
	public final static String	callActivity		      = "com.firhed.Hospital.Register.CSH.send.to.userinterface";

	public final static String	intentType			      = "Intent.Flag";

	/**
	 * Command codes in the 1000s. Most request codes from 1003 to 1018 head a result family
	 * further down whose five-digit values are the request value times ten plus one digit;
	 * isGetClinicHourRestListData (1007), for example, leads to 10071, 10072 and 10073.
	 */
	public final static int		stopService			      = 1001;
	public final static int		keepAlive			      = 1002;
	public final static int		isGetRegisterListData	      = 1003;

	public final static int		isGetClinicHourListData	  = 1004;

	/**
	 * This query and its answer are consecutive numbers rather than a times-ten family, and no
	 * five-digit code derives from either of them.
	 */
	public final static int		isNetworkOn			      = 1005;
	public final static int		isNetworkOnReturn		  = 1006;

	public final static int		isGetClinicHourRestListData	      = 1007;

	public final static int		isGetNewsList				      = 1008;
	public final static int		GetClassroomList				  = 1009;
	public final static int		GetBabyPictureList				  = 1010;
	public final static int		isGetRegisterClinicList				  = 1011;
	
	public final static int		isGetStartOnlineBookingStep1				  = 1012;
	public final static int		isGetStartOnlineBookingStep2				  = 1013;
	public final static int		isGetStartOnlineBookingReader				  = 1014;
	public final static int		isGetStartOnlineBookingCancel				  = 1015;
	
	public final static int		isGetStartDrugsReader				  = 1016;
	
	public final static int		isGetInfoList				  = 1017;
	
	public final static int		isDrugsBooking_finish				  = 1018;
	
	/**
	 * These two codes sit in their own 1900 block, outside the request and result families, so no
	 * longer code is built from them.
	 */
	public final static int		OnLineBookingUserInfoDataInputData				  = 1901;
	
	public final static int		ServiceStopAndRestart				      = 1902;


	// CommandPool for AsyncTask


	public final static int		AsyncTask_GetClinicHourTable              = 3001;
	/**
	 * Codes in the 3000s label kinds of background task and run from 3001 to 3012 in steps of one,
	 * with the single exception shown next.
	 */
	public final static int		AsyncTask_GetClinicHourRestTable          = 3002;

	public final static int		AsyncTask_GetNewRegisterNO		          = 3003;
	public final static int		AsyncTask_OnlineBooking_Step1	          = 3004;
	public final static int		AsyncTask_OnlineBooking_Step2	          = 3005;
	public final static int		AsyncTask_OnlineBookingReader	          = 3006;
	public final static int		AsyncTask_OnlineBookingReaderCancel	      = 3007;
		/**
		 * Built as 3006 times ten plus 1, so it extends AsyncTask_OnlineBookingReader in the same
		 * way result codes extend requests, while staying clear of the 3007 cancel task.
		 */
		public final static int		AsyncTask_OnlineBookingReader_AfterGetDataInput	          = 30061;

	public final static int		AsyncTask_ClassroomRegister				  = 3008;
	public final static int		AsyncTask_DrugsRegister				  = 3009;
	
	public final static int		AsyncTask_OnlineDrugsBooking_inputData				  = 3010;
	public final static int		AsyncTask_OnlineDrugsBooking_GetDate				  = 3011;
	public final static int		AsyncTask_OnlineDrugsBooking_ConfirmDate				  = 3012;

	
	/**
	 * The 4000 block does not mirror the 1000 block numerically: getClinicHourListData is 4001
	 * while isGetClinicHourListData is 1004, so no arithmetic maps one onto the other.
	 */
	public final static int		getClinicHourListData		  = 4001;
	public final static int		getRegisterListData		      = 4002;
	public final static int		getClinicHourRestListData	  = 4003;
	public final static int		getRemindListData	          = 4004;
	public final static int		getRegisterClinicList		  = 4005;

	/**
	 * The 9000 block is declared out of numeric order, with 9003 and 9004 before 9001, 9002, 9005
	 * and 9006; each value appears once.
	 */
	public final static int		showAlertDialog_notGetClinicHourTable   = 9003;
	public final static int		showAlertDialog_notGetRegisterListTable	= 9004;

	public final static int		ShowAlertDialog_ServerError				= 9001;
	public final static int		ShowAlertDialog_NetworkError			= 9002;
	public final static int		ShowAlertDialog_UnknownError				= 9005;
	public final static int		showNoNextPage							= 9006;
	
	/**
	 * isADReady (9901) takes its answers 99011 and 99012 by appending a digit, and ADisReady
	 * continues the same family as 99013, while ChangeNextAD (9902) has no derived codes.
	 */
	public final static int 	isADReady 								= 9901;
	public final static int		isADReady_Yes							= 99011;
	public final static int		isADReady_No							= 99012;
	
	public final static int		ADisReady								= 99013;
	
	public final static int		ChangeNextAD							= 9902;
	
	// CommandPool for the init of screen

	public final static int		isGetClinicHourListDataReturn_Yes	        = 10041;
	/**
	 * Screen-start results: in each Yes, No and Finish trio of this block the final digits are 1,
	 * 2 and 3, so 1004 gives 10041, 10042 and 10043 and 1003 gives 10031, 10032 and 10033.
	 */
	public final static int		isGetClinicHourListDataReturn_No	        = 10042;
	public final static int		isGetClinicHourListDataReturn_Finish			= 10043;

	public final static int		isGetRegisterListData_Yes			          = 10031;
	public final static int		isGetRegisterListData_No			          = 10032;
	public final static int		isGetRegisterListData_Finish			          = 10033;

	public final static int		isGetClinicHourRestListDataReturn_Yes       = 10071;
	public final static int		isGetClinicHourRestListDataReturn_No        = 10072;
	public final static int		isGetClinicHourRestListDataReturn_Finish     = 10073;

	public final static int		isGetNewsList_Yes                           = 10081;
	public final static int		isGetNewsList_No                            = 10082;
	public final static int		isGetNewsList_Finish                        = 10083;
		/**
		 * A failure reason appends one more digit to the No code: 10082 times ten plus 1 is 100821
		 * for a network error, and plus 2 is 100822 for an unknown one. The classroom, baby
		 * picture and info families repeat this (100921, 101021, 101721).
		 */
		public final static int		isGetNewsList_Fail_NetworkError              = 100821;
			public final static int		isGetNewsList_Fail_unknown             			= 100822;
	
		/**
		 * News navigation continues the 1008 family after Finish with digits 4 to 7, so every
		 * news-related value here starts with 1008.
		 */
		public final static int		GetNewsDetail             		= 10084;
		public final static int		GetNewsDetailBack             		= 10085;
		public final static int		GetNewsNextPage             		= 10086;
		public final static int		GetNewsNextPage_NoNewPage             		= 10087;
		
		

	public final static int		isGetClassroomList_Yes                      = 10091;
	public final static int		isGetClassroomList_No                       = 10092;
	public final static int		isGetClassroomList_Finish                   = 10093;
	/**
	 * Registration outcomes reuse the classroom list family and take digits 4 and 5 after Finish
	 * instead of opening a new request code.
	 */
	public final static int		isGetClassroomListRegister_Error            = 10094;
	public final static int		isGetClassroomListRegister_Finish            = 10095;
		public final static int		isGetClassroomList_Fail_NetworkError              = 100921;
			public final static int		isGetClassroomList_Fail_unknown             			= 100922;



	public final static int		isGetBabyPictureList_Yes                    = 10101;
	public final static int		isGetBabyPictureList_No                     = 10102;
	public final static int		isGetBabyPictureList_Finish                 = 10103;

	public final static int		isGetBabyPictureList_Fail_NetworkError              = 101021;
			public final static int		isGetBabyPictureList_Fail_unknown             			= 101022;
			
			/**
			 * Digits 4 to 6 of the 1010 family are assigned out of declaration order: AtIndex is
			 * 10106, ByNewYearAndMonth is 10105 and the next-page request below is 10104.
			 */
			public final static int		GetBabyPictureListAtIndex             			= 10106;
			public final static int		GetBabyPictureListByNewYearAndMonth             			= 10105;

			public final static int		GetBabyPageNextPage             			= 10104;
			
			/**
			 * Next-page outcomes append a digit to the request GetBabyPageNextPage, so 10104
			 * becomes 101041 through 101044, whereas the list failures above derive from the No
			 * code 10102.
			 */
			public final static int		GetBabypageNextPage_finish             			= 101041;

			public final static int		GetBabypageNextPage_Fail_NetworkError             			= 101042;
			public final static int		GetBabypageNextPage_Fail_unknown             			= 101043;
			public final static int		GetBabypageNextPage_noNext             			= 101044;


	public final static int		isGetRegisterClinicList_Yes                 = 10111;
	public final static int		isGetRegisterClinicList_No                  = 10112;
	public final static int		isGetRegisterClinicList_Finish              = 10113;
	/**
	 * Two extra outcomes follow Finish as digits 4 and 5, instead of using the six-digit failure
	 * values that the news and classroom families use.
	 */
	public final static int		isGetRegisterClinicList_False              = 10114;
	public final static int		isGetRegisterClinicList_Unknown              = 10115;


	/**
	 * In the booking-step families the final digits mean something else: 1 marks an error and 2 a
	 * finish, whereas in the list families 1 is Yes and 2 is No. A test on the last digit alone
	 * therefore cannot be shared between the two kinds of family.
	 */
	public final static int		isGetStartOnlineBookingStep1_Finish           = 10122;
	public final static int		isGetStartOnlineBookingStep1_Finish_WithPara           = 10123;
	public final static int		isGetStartOnlineBookingStep1_Error_WrongDate           = 10124;
	public final static int		isGetStartOnlineBookingStep1_Error            = 10121;

	public final static int		isGetStartOnlineBookingStep2_Finish           = 10132;
	public final static int		isGetStartOnlineBookingStep2_Error            = 10131;
	/**
	 * Step 2 adds two more failure kinds as digits 3 and 4 of 1013, giving 10133 and 10134.
	 */
	public final static int		isGetStartOnlineBookingStep2_Error_Timeout            = 10133;
	public final static int		isGetStartOnlineBookingStep2_Error_false            = 10134;

	/**
	 * The reader family uses every digit from 1 to 8 on 1014; NoRecorder takes 10145, between the
	 * init and step1 codes, even though it is declared last.
	 */
	public final static int		isGetStartOnlineBookingReader_Finish            = 10142;
	public final static int		isGetStartOnlineBookingReader_Error            = 10141;
	public final static int		isGetStartOnlineBookingReader_init_Finish       = 10143;
	public final static int		isGetStartOnlineBookingReader_init_Error            = 10144;
	public final static int		isGetStartOnlineBookingReader_step1_Finish       = 10146;
	public final static int		isGetStartOnlineBookingReader_step1_Error            = 10147;
	public final static int		isGetStartOnlineBookingReader_step1_ErrorMessage            = 10148;
		public final static int		isGetStartOnLineBookingReader_NoRecorder           = 10145;

	/**
	 * Cancel outcomes use digits 1 to 4 of 1015, with error first and finish second, as in the
	 * other booking steps.
	 */
	public final static int		isGetStartOnlineBookingCancel_Error            = 10151;
	public final static int		isGetStartOnlineBookingCancel_Finish           = 10152;
	public final static int		isGetStartOnlineBookingCancel_InternalError          = 10153;
	public final static int		isGetStartOnlineBookingCancel_Again             	= 10154;

	/**
	 * The drugs reader follows the booking pattern on 1016, with error 1 and finish 2, then adds
	 * next page as 3 and no record as 4.
	 */
	public final static int		isGetStartDrugsReader_Error            = 10161;
	public final static int		isGetStartDrugsReader_Finish           = 10162;
	public final static int		isGetStartDrugsReader_GetNextPage      = 10163;
		public final static int		isGetStartDrugsReader_NoRecorder       = 10164;

	public final static int		isGetInfoList_Yes                           = 10171;
	public final static int		isGetInfoList_No                            = 10172;
	public final static int		isGetInfoList_Finish                        = 10173;
			public final static int		isGetInfoList_Fail_NetworkError             = 101721;
			public final static int		isGetInfoList_Fail_unknown             			= 101722;
				
				/**
				 * Info navigation mirrors the news codes digit for digit: detail, back, next page
				 * and no new page are digits 4 to 7 in both families, so 10174 corresponds to
				 * 10084.
				 */
				public final static int		GetInfoDetail  	= 10174;
				public final static int		GetInfoDetailBack  	= 10175;
				public final static int		GetInfoNextPage  	= 10176;
				public final static int		GetInfoNextPage_NoNewPage  	= 10177;
				
				/**
				 * These outcomes extend isDrugsBooking_finish (1018): error kinds take digits 1 to
				 * 3, and the date list and doctor list take digits 4 and 5.
				 */
				public final static int		isDrugsBooking_Error  	= 10181;
				public final static int		isDrugsBooking_NetworkError  	= 10182;
				public final static int		isDrugsBooking_ErrorMessage  	= 10183;
				
				public final static int		isDrugsBooking_GetDateList  	= 10184;
				public final static int		isDrugsBooking_GetDoctorList  	= 10185;
				
				
	
	 

	// CommandPool for RegisterService
	public final static int		DrugsQuery_StartQuery	          =  2034;
			/**
			 * Outcomes append a digit to 2034: 1 is finish, 2 network error, 3 false and 4 back
			 * message. DrugsQuery_StartGetDetail below uses the same layout on 2035.
			 */
			public final static int		DrugsQuery_StartQuery_Finish				  = 20341;
			public final static int		DrugsQuery_StartQuery_NetworkError            = 20342;
			public final static int		DrugsQuery_StartQuery_False            = 20343;
			public final static int		DrugsQuery_StartQuery_BackMessage            = 20344;

			
	public final static int		DrugsQuery_StartGetDetail	          =  2035;
			public final static int		DrugsQuery_StartGetDetail_Finish				  = 20351;
			public final static int		DrugsQuery_StartGetDetail_NetworkError            = 20352;
			public final static int		DrugsQuery_StartGetDetail_False            = 20353;
			public final static int		DrugsQuery_StartGetDetail_BackMessage            = 20354;
			
			
	/**
	 * Inspection report codes sit in the 7000s. The website step's outcomes are only ready (70011)
	 * and fail (70012), while the login, list and detail steps use 1 for finish, 2 for network
	 * error and 3 for unknown.
	 */
	public final static int 	InspectionReport_Website							= 7001;
			public final static int		InspectionReport_Website_Ready				  = 70011;
			public final static int		InspectionReport_Website_Fail               	= 70012;
			
	public final static int 	InspectionReport_login							= 7002;
			public final static int		InspectionReport_login_Finish				  = 70021;
			public final static int		InspectionReport_login_Fail_NetworkError               	= 70022;
			public final static int		InspectionReport_login_Fail_Unknown               	= 70023;
			
	public final static int 	InspectionReport_login_Step2							= 7003;
			public final static int		InspectionReport_login_Step2_Finish				  = 70031;
			public final static int		InspectionReport_login_Step2_Fail_NetworkError               	= 70032;
			public final static int		InspectionReport_login_Step2_Fail_Unknown               	= 70033;
			/**
			 * Login step 2 continues past unknown with digits 4 and 5, one for a single error
			 * message and one for a list of them.
			 */
			public final static int		InspectionReport_login_Step2_Fail_WithErrorMessage               	= 70034;
			public final static int		InspectionReport_login_Step2_Fail_WithErrorMessageList               	= 70035;
			
	/**
	 * This code takes 7004, between login step 2 (7003) and the report list (7005), but no outcome
	 * codes derive from it; ReadNowInspectionReport (7007) is likewise a single code.
	 */
	public final static int 	InspectionReport_login_success							= 7004;
			
	
	public final static int 	InspectionReport_GetPatientReportList							= 7005;
			public final static int		InspectionReport_GetPatientReportList_Finish				  = 70051;
			public final static int		InspectionReport_GetPatientReportList_Fail_NetworkError               	= 70052;
			public final static int		InspectionReport_GetPatientReportList_Fail_Unknown               	= 70053;
			
	public final static int 	InspectionReport_GetPatientReportList_detail							= 7006;
			public final static int		InspectionReport_GetPatientReportList_detail_Finish				  = 70061;
			public final static int		InspectionReport_GetPatientReportList_detail_Fail_NetworkError               	= 70062;
			public final static int		InspectionReport_GetPatientReportList_detail_Fail_Unknown               	= 70063;
	
	public final static int 	ReadNowInspectionReport							= 7007;
			
	
	// CommandPool for Drugs Betrace
	public final static int 	StartCheckUser						= 6001;
				/**
				 * The user check extends 6001, but here digit 3 means no data and 4 means unknown,
				 * unlike the inspection families, where 3 is unknown.
				 */
				public final static int		StartCheckUser_Finish				  = 60011;
				public final static int		StartCheckUser_Fail_NetworkError               	= 60012;
				public final static int		StartCheckUser_Fail_NoData               	= 60013;
				public final static int		StartCheckUser_Fail_Unknown               	= 60014;
				
	/**
	 * 2005 and 2006 fall in the gap between screen IDs 2004 and 2010 below, so they equal none of
	 * those IDs; Set has the lower value although it is declared second.
	 */
	public final static int 	GetPageIndex       				= 2006;
	public final static int 	SetPageIndex       				= 2005;

	//  CommandPool for QA Service
	public final static int		qa	          =  5030;
	/**
	 * These four consecutive codes are separate from the GetQA family below: qaAddNew is 5031
	 * while GetQA_AddNew is 5201, so a handler for one set does not catch the other.
	 */
	public final static int 	qaAddNew						= 5031;
	public final static int 	qaDetail						= 5032;
	public final static int 	qaReply						= 5033;

	/**
	 * Each GetQA request sits in its own hundred (5103, 5201, 5301, 5401), and its outcomes append
	 * a digit; 5201, for example, gives 52011 for finish and 52013 and 52014 for failures.
	 */
	public final static int		GetQA	          =  5103;
	public final static int 	GetQA_AddNew						= 5201;
	public final static int 	GetQADetail						= 5301;
	public final static int 	GetQA_Reply						= 5401;
	
		public final static int		GetQA_Finish				  		= 51031;
		public final static int		GetQA_Fail_NetworkError			  = 51032;
		public final static int		GetQA_Fail_Unknown				  = 51033;
		public final static int		GetQA_NextPage				  	  = 51034;
		
		public final static int		GetQA_AddNew_Finish			  		= 52011;
		public final static int 	GetQA_AddNew_Fail_NetworkError	  	= 52013;
		public final static int 	GetQA_AddNew_Fail_Unknown	  		= 52014;
		
		/**
		 * The video code step takes digits 5 to 7 of 5201, and the ask-question request takes 8,
		 * giving 52018.
		 */
		public final static int 	GetQA_AddNew_Get_VideoCode	  		= 52015;
		public final static int 	GetQA_AddNew_Get_VideoCode_NetworkError	  		= 52016;
		public final static int 	GetQA_AddNew_Get_VideoCode_Unknown	  		= 52017;
		
		public final static int 	GetQA_AddNew_AskQuestion				= 52018;
			/**
			 * The ask-question results run past digit 9: 52019 is finish, and the numbering then
			 * continues at 52021 and 52022, which are five-digit values rather than a six-digit
			 * extension of 52018.
			 */
			public final static int 	GetQA_AddNew_AskQuestion_Finish				= 52019;
			public final static int 	GetQA_AddNew_AskQuestion_NetworkError			= 52021;
			public final static int 	GetQA_AddNew_AskQuestion_Unknown				= 52022;	
	
	
		public final static int 	GetQADetail_Finish			= 53011;
		public final static int 	GetQADetail_Fail_NetworkError			= 53012;
		public final static int 	GetQADetail_Fail_Unknown			= 53013;
		
		public final static int 	GetQA_Reply_Finish			= 54011;
		public final static int 	GetQA_Reply_Fail_NetworkError			= 54013;
		public final static int 	GetQA_Reply_Fail_Unknown			= 54014;
		
		/**
		 * These failures append a digit to the Finish codes, not to the requests: 52011 times ten
		 * plus 2 is 520112, and 54011 times ten plus 2 is 540112.
		 */
		public final static int 	GetQA_AddNew_Fail			= 520112;
		public final static int 	GetQA_Reply_Fail			= 540112;
	
	// Key word of function Register service

	public final static String	pageIndex	                  = "Page Index";
	/*
	 * 啟動倒數的時間
	 */
	public final static int		countDown	                  = 3000;

	public final static int		keepAliveSecondCountdown	  = 10;


	public static final int		HospitalID	                  = 1100;

	public static final String	InspectionHostUrlString	      = "http://203.0.113.10:8080/CSH/patientManager";
	
	/**
	 * Screen IDs run from 2001 to 2038, plus 5001, and no value repeats among them. Declaration
	 * order does not follow the numbers: the remind list is 2018 before remind setup at 2017,
	 * About is 2031 among the 2020s, and 2005 to 2009 and 2019 are not screen IDs.
	 */
	public static final int		HospitalRegisterMainActivityID	                  = 2001;
	public static final int		HospitalRegisterInfoActivityID	                  = 2002;
	public static final int		HospitalRegisterMainMenuActivityID	              = 2003;
	public static final int		HospitalRegisterRegisterInfoActivityID	          = 2004;

	public static final int		HospitalRegisterBookingSelectActivityID	          = 2010;
	public static final int		HospitalRegisterBookingClinicHourListActivityID	  = 2011;
	public static final int		HospitalRegisterBookingClinicHourRestListActivityID = 2012;
	public static final int		HospitalRegisterBookingClinicRegisterActivityID	  = 2013;
	public static final int		HospitalRegisterBookingClinicRegisterReaderInputerActivityID	  = 2014;
	public static final int		HospitalRegisterBookingClinicRegisterReaderActivityID	  = 2015;
	public static final int		HospitalRegisterBookingClinicRegisterDataInputActivityID	  = 2016;

	public static final int		HospitalRegisterRemindListActivityID	          = 2018;
	public static final int		HospitalRegisterRemindSetupActivityID	          = 2017;


	public static final int		HospitalRegisterServiceListActivityID	          = 2020;
	public static final int		HospitalRegisterMapActivityID	                  = 2021;
	public static final int		HospitalRegisterTeamServiceActivityID = 2022;
	public static final int		HospitalRegisterAboutActivityID	                  = 2031;
	public static final int		HospitalRegisterNewsServiceActivityID = 2023;
	public static final int		HospitalRegisterNewsServiceDetailActivityID = 2024;
	public static final int HospitalRegisterDrugsListActivityID = 2030;
	public static final int HospitalRegisterDrugsActivityID = 2029;
	public static final int HospitalRegisterInfoServiceActivityID = 2032;
	public static final int HospitalRegisterInfoServiceDetailActivityID = 2033;

	public static final int HospitalRegisterClassRoomServiceRegisterActivityID = 2026;
	public static final int HospitalRegisterClassRoomServiceActivityID = 2025; 
	public static final int HospitalRegisterNursingHomeServiceActivityID = 2027; 
	public static final int HospitalRegisterBabyPictureServiceActivityID = 2028; 
	
	public static final int HospitalRegisterDrugsDetailActivityID = 2034; 
	public static final int HospitalRegisterDrugsInteractionDetailActivityID = 2035; 
	
	public static final int HospitalRegisterInspectionLoginActivityID = 2036; 
	public static final int HospitalRegisterInspectionProfileDetailActivityID = 2037;
	
	public static final int HospitalRegisterInspectionListActivityID = 2038; 

	/**
	 * This screen ID stands apart from the 2000 block and differs from both the qa codes (5030 to
	 * 5033) and the GetQA codes.
	 */
	public static final int HospitalRegisterListActivityID = 5001; 


	// 看診時間
	public final static String[]		timeList			  = new String[]
			{ "上午", "下午", "晚上" };

	// 看診診次
	public final static String[]		roomList			  = new String[]
			{ "一診", "二診", "三診", "四診", "五診", "六診", "七診", "八診", "九診", "十診" };

	// 日期
	public final static String[]		weekday				  = new String[]
			{ "", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	// 日期
	public final static String[]		sWeekday			  = new String[]
			{ "", "週日", "週一", "週二", "週三", "週四", "週五", "週六", "週日" };

	/**
	 * A single-element table, so 0 is the only valid index; the same department text also appears
	 * in each DocListString record.
	 */
	public final static String[]		DeptList			  = new String[]
			{ "婦產科" };

	/**
	 * Three titles at indices 0 to 2; any larger index throws ArrayIndexOutOfBoundsException.
	 */
	public final static String[]		TitleName			  = new String[]
			{ "院長", "主治醫師", "主治醫師(女)" };


	/**
	 * A flat table read in records of five fields, so record i starts at index 5 times i. Index 5
	 * begins the second record, whose code at index 7 is d02. Fifteen entries give three records,
	 * and any index from 15 up is out of range.
	 */
	public final static String[]		DocListString			  = new String[]
		{ "0", "婦產科", "d01", "王小明", "0", "0", "婦產科", "d02", "陳美華", "2", "0",
				"婦產科", "d03", "張志豪", "1" };

	// Key值讓資料可以從父視窗傳給子視窗
	/*
	 * 設定廣告的顯示機率
	 */
	public final static String	percentArray	              = "show ad percent array list";

	/*
	 * 在一般狀態下廣告的顯示時間
	 */
	public final static String	normalTime	                  = "Normal AD show Time";

	/**
	 * From here on the fields are text keys, and two keys match only when their text is equal,
	 * including spaces and case. This key's value, like remindSetupDataString's, repeats the field
	 * name exactly.
	 */
	public final static String	userInfoString	              = "userInfoString";
	public final static String	onLineBookingParaValue	      = "Online booking Para Value";

	public final static String	classRoomRegisterResult	      = "Classroom register result";
	public final static String	classRoomRegisterPara	      = "Classroom register user input data";
	public final static String	classRoomRegisterUrl	      = "Classroom register url string";

	public final static String	departSelectType	          = "type";

	public final static String	onLineBookingRemindParaValue = "Online booking para remind Para";

	public final static String	onLineBookingInputParaValue	  = "Online booking input Para Value";

	public final static String	onLineBookingResult	          = "OnLine booking result";
	public final static String	onLineBookingStep1Result	      = "OnLine booking step1 result";


	public final static String	onLineDrugsBookingInput	      = "On line booking drugs input Datar";

	public final static String	onLinebookingReaderParams	      = "On Line query paramemter";
	/**
	 * The value differs from onLineBookingResult's "OnLine booking result" only by a space, so the
	 * two are separate keys, and a value stored under one is not found under the other.
	 */
	public final static String	onLinebookingReaderResult	      = "On Line booking result";

	public final static String	onLineBookingReaderCancelResult	      = "On line booking cancal result";
	/**
	 * The cancel result and the id to cancel use different keys, so each can be stored and read
	 * without overwriting the other.
	 */
	public final static String	onLineBookingReaderCancelID	      = "On line booking cancal id";

	public final static String	remindSetupDataString	      = "remindSetupDataString";

	public final static String	allADItem	                  = "all ad item";
	public final static String	firstShowIndex	              = "First show ad index";

	/*
	 * First start up
	 */
	public final static String	firstStartup				  = "Is firsh start up";

	public final static String	remindNotificationString	  = "notification content";

	public final static String	newRegisterClinicHourList	  = "new Register Clinic Hour List";
	public final static String	newRegisterClinicHourList_Day	    = "new Register Clinic Hour List Day";
	public final static String	newRegisterClinicHourList_Month	    = "new Register Clinic Hour List Month";
	public final static String	newRegisterClinicHourList_Year	    = "new Register Clinic Hour List Year";
	public final static String	newRegisterClinicHourList_maxDate	= "new Register Clinic Hour List maxDate";
	public final static String	newRegisterClinicHourList_DoctorList	= "new Register Clinic Hour DoctorList";
	/**
	 * This text differs from the key of newRegisterClinicHourList_maxDate above, which ends in
	 * "List maxDate", so the two fields name separate entries even though their names differ only
	 * in case.
	 */
	public final static String	newRegisterClinicHourList_MaxDate	= "new Register Clinic Hour Max Date";

	public final static String	newClinicHourList			  = "new Clinic Hour list";
	public final static String	newClinicHourRestList		  = "new Clinic Hour Rest list";
	public final static String	newClinicHourDeptList		  = "new Clinic Hour Dept list";

	/**
	 * Unlike the keys around it, this field and the next are not final, so any code can reassign
	 * them; every later reader then sees the new text, and a value stored under the old text no
	 * longer matches.
	 */
	public static String	newRegisterList				  = "new Register List";
	public static String	newRegisterDeptList			  = "all dept List of register";

	public final static String	newNewsList					  = "new News list";

		/**
		 * The news and info detail keys mirror each other ("Target News String" here, "Target Info
		 * String" further down), and their texts differ, so they never collide.
		 */
		public final static String newStringForDetail  = "Target News String";
	public final static String	newsType						= "Get News type";

	public final static String	classRoomList		      = "new classroom list";

	public final static String	babyPictureList				  = "new baby picture list";
	
	/**
	 * Baby picture paging is tracked under three separate keys: the current index, the total page
	 * count and the selected year and month.
	 */
	public final static String	babyPictureIndex			  = "baby picture index";
	public final static String	babyPictureTotalPage		  = "Total page of baby picture";
	public final static String	babyPictureYearMonthIndex	  = "new year and month of baby picture";

	/**
	 * The drug keys keep the result list, the current index, the interaction action and the query
	 * parameters apart under four distinct texts.
	 */
	public final static String	drugsResult					  = "new drugs list";
	public final static String	drugsIndex					  = "drugs index";
	public final static String	drugsAction					  = "drugs inter action";

	public final static String	drugsPara					  = "drugs para";


	public final static String	inspectionMessage			  = "Inspection Back Message";
	public final static String	inspectionMessage_PatientName			  = "Inspection Back PatientName";

	public final static String  PatientItemJsonString  = "Patient Item Json String";

	public final static String	newInfoList					  = "new Info list";

	public final static String	infoType					  = "Get Info type";

	/**
	 * The text of this key differs from both newsType and infoType, so a type sent back does not
	 * overwrite the type that was sent out.
	 */
	public final static String	returnNewsType					  = "Return news type";

	public final static String	infoStringForDetail					  = "Target Info String";

	/**
	 * The QA list, detail address, current index and reply list each have their own key, so a
	 * detail screen can receive all four together without overwriting one with another.
	 */
	public final static String	qaList					  = "all QAList";
	public final static String	qaDetailUrl 					  = "url string of QA detail";
	public final static String	qaNowIndex 					  = "Index of qa detail";
	public final static String	qaReplyList 					  = "all QA reply List";
	
	/**
	 * The user's question list and the answer returned after a post are kept under separate keys,
	 * so each can be sent or read on its own.
	 */
	public final static String	questionList					  = "a list of user ask";
	public final static String	questionBack 					  = "a answer after post ask";



}
