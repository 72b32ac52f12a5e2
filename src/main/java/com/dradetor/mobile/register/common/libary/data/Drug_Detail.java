/*
 * Holds the details of one drug and turns the ones meant for display into numbered rows for a
 * screen. No setter or constructor in the class assigns the fields, so they are only read, through
 * the getters and toShowArray.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.util.HashMap;

public class Drug_Detail {
	private String item_code;//院內代碼
	private String nhi_code;//健保代碼
	private String name;//商品名
	private String cht_name;//中文名
	private String full_name;//藥品全名
	private String category;
	private String indication;//適應症
	private String usage_info;
	private String dosage;//用法用量
	private String notice;//注意事項
	private String specification;
	private String license;
	private String manufacturer;
	private String change_date;
	private String nhi_no;
	private String information;//藥品備註
	private String photo_url;
	
	/**
	 * Builds rows keyed 0 to 9 and 11, each a three-element array: slot 0 a marker, slot 1 the
	 * value, slot 2 the label from title. Text rows carry the marker "0". Values are stored as
	 * they are and may be null. Every call returns a new map with new arrays.
	 */
	public HashMap<Integer, String[]> toShowArray(){
		String [] sn = {"0","0","0"};
		String [] d1 = {"0","0","0"};
		String [] d2 = {"0","0","0"};
		String [] d3 = {"0","0","0"};
		String [] d4 = {"0","0","0"};
		String [] d5 = {"0","0","0"};
		String [] d6 = {"0","0","0"};
		String [] d7 = {"0","0","0"};
		String [] d8 = {"0","0","0"};
		final String [] title = {"商品名","健保代碼","院內代碼","藥品全名","中文名",
				"適應症","注意事項","用法用量","藥品備註","許可證字號/製造商","圖片"};
		HashMap<Integer, String[]> map = new HashMap<Integer, String[]>();
		
		sn[1]=name;
		sn[2]=title[0];
		
		d1[1]=nhi_code;
		d1[2]=title[1];
		
		d2[1]=item_code;
		d2[2]=title[2];
		
		d3[1]=full_name;
		d3[2]=title[3];
		
		d4[1]=cht_name;
		d4[2]=title[4];
		
		d5[1]=indication;
		d5[2]=title[5];
		
		d6[1]=notice;
		d6[2]=title[6];
		
		d7[1]=dosage;
		d7[2]=title[7];
		
		d8[1]=information;
		d8[2]=title[8];
		
		
		String [] di =new String[3];
		di[0]="0";
		// String concatenation turns a null part into "null": manufacturer "ABC" with a null
		// license gives "ABC/null".
		di[1]=manufacturer+"/"+license;
		di[2]=title[9];
		
		
		
		
		// "998" marks an available photo, "999" a missing one
		String [] picture = {"999","null",title[10]};
		if(photo_url!=null){
			picture[0]="998";
			picture[1]=photo_url;
		}
		
		// No row is stored under key 10; the photo row sits at key 11.
		map.put(0,sn);
		map.put(1,d1);
		map.put(2,d2);
		map.put(3,d3);
		map.put(4,d4);
		map.put(5,d5);
		map.put(6,d6);
		map.put(7,d7);
		map.put(8,d8);
		map.put(9,di);
		map.put(11, picture);
		
		return map;
	}
	public String getItem_code() {
		return item_code;
	}
	public String getNhi_code() {
		return nhi_code;
	}
	public String getName() {
		return name;
	}
	public String getCht_name() {
		return cht_name;
	}
	public String getFull_name() {
		return full_name;
	}
	public String getCategory() {
		return category;
	}
	public String getIndication() {
		return indication;
	}
	public String getUsage_info() {
		return usage_info;
	}
	public String getDosage() {
		return dosage;
	}
	public String getNotice() {
		return notice;
	}
	public String getSpecification() {
		return specification;
	}
	public String getLicense() {
		return license;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public String getChange_date() {
		return change_date;
	}
	public String getNhi_no() {
		return nhi_no;
	}
	public String getInformation() {
		return information;
	}
	public String getPhoto_url() {
		return photo_url;
	}
	
	
}
