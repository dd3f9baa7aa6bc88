/*
 * Resolves short text codes to drawable resource ids so that icons can be chosen by code. Each
 * instance fills its own lookup table in the constructor. getMapV reads that table and substitutes
 * a default drawable for any code the table lacks. Nothing in this class changes the table after
 * construction.
 */
package com.example.risenstapp.api;

import com.example.risenstapp.R;

import java.util.HashMap;
import java.util.Map;

public class IndexDictionaries {
	
	 /**
	  * The table is per-instance and package-private, so every new IndexDictionaries rebuilds it
	  * in full. All keys are distinct, and a later put of an existing key would silently replace
	  * that key's icon.
	  */
	 Map<String, Integer> map = new HashMap<>();
	 public IndexDictionaries(){
		 
		 // The short codes in this first group do not match their drawable names: for example,
		 // "gwcl" yields icon_xxdt and "gzap" yields icon_tnfb.
		 map.put("gwcl", R.drawable.icon_xxdt);//公文处理
		 map.put("jltt", R.drawable.icon_swgl);//交流探讨
		 map.put("gzap", R.drawable.icon_tnfb);//领导日程-工作安排
		 map.put("hytz", R.drawable.icon_cjwd);//会议通知
		 map.put("hbgg", R.drawable.icon_xtgz);
		 map.put("dbsy", R.drawable.icon_dbsy);//待办事宜
		 map.put("dwfw", R.drawable.icon_fwgl);
		 map.put("scwj", R.drawable.icon_scwj);
		 map.put("wjcx", R.drawable.icon_wjcx);//文件查询
		 map.put("zxclwj", R.drawable.icon_zjcl);
		 map.put("dwsw", R.drawable.icon_dwswgl);
		 
		 map.put("tj", R.drawable.icon_tj);
		 
		 // These codes reuse other drawables: "yj" gives the same id as the key "icon_sms_1", and
		 // "dx" gives the same id as "icon_sms_2".
		 map.put("dh", R.drawable.icon_call);
		 map.put("yj", R.drawable.icon_sms_1);
		 map.put("dx", R.drawable.icon_sms_2);
		 
		 
		 // From here on, each key is exactly the name of the drawable it returns.
		 map.put("icon_pk_call", R.drawable.icon_pk_call);//拨打电话
		 map.put("icon_pk_sms", R.drawable.icon_pk_sms);//发送短信
		 map.put("icon_pk_email", R.drawable.icon_pk_email);//发送邮件
		 
		 
		 map.put("icon_newdbsy", R.drawable.icon_newdbsy);
		 map.put("icon_newdzyj", R.drawable.icon_newdzyj);
		 map.put("icon_newgwgl", R.drawable.icon_newgwgl);
		 map.put("icon_newhygl", R.drawable.icon_newhygl);
		 map.put("icon_newxxkw", R.drawable.icon_newxxkw);
		 map.put("icon_newb", R.drawable.icon_newb);
		 map.put("icon_newf", R.drawable.icon_newf);
		 map.put("icon_newh", R.drawable.icon_newh);
		 map.put("icon_newy", R.drawable.icon_newy);
		 
		 map.put("icon_dyfw", R.drawable.icon_dyfw);
		 map.put("icon_dysw", R.drawable.icon_dysw);
		 map.put("icon_tzgg", R.drawable.icon_tzgg);//通知公告
		 map.put("icon_mzap", R.drawable.icon_mzap);
		 map.put("icon_jrcd", R.drawable.icon_jrcd);//今日餐单
		 map.put("icon_dblb", R.drawable.icon_dblb);//待办事宜
		 
		 // Each base name appears with the suffix _1 in this group and with _2 in the next group,
		 // so every item has two drawables.
		 map.put("icon_pending_1", R.drawable.icon_pending_1);
		 map.put("icon_worked_1", R.drawable.icon_worked_1);
		 map.put("icon_file_1", R.drawable.icon_file_1);
		 map.put("icon_mail_1", R.drawable.icon_mail_1);
		 map.put("icon_notice_1", R.drawable.icon_notice_1);
		 map.put("icon_publication_1", R.drawable.icon_publication_1);
		 map.put("icon_fileinner_1", R.drawable.icon_fileinner_1);
		 map.put("icon_publicationinner_1", R.drawable.icon_publicationinner_1);
		 map.put("icon_supervision_1", R.drawable.icon_supervision_1);
		 map.put("icon_addressbook_1", R.drawable.icon_addressbook_1);
		 map.put("icon_infopublish_1", R.drawable.icon_infopublish_1);  
		 map.put("icon_contribution_1", R.drawable.icon_contribution_1);  
		 map.put("icon_sms_1", R.drawable.icon_sms_1);  
		 map.put("icon_meetingnotice_1", R.drawable.icon_meetingnotice_1);  
		 map.put("icon_meetingroom_1", R.drawable.icon_meetingroom_1);  
		 map.put("icon_assets_1", R.drawable.icon_assets_1);  
		 map.put("icon_officesupplies_1", R.drawable.icon_officesupplies_1);  
		 map.put("icon_car_1", R.drawable.icon_car_1);  
		 map.put("icon_holiday_1", R.drawable.icon_holiday_1);  
		 map.put("icon_schedule_1", R.drawable.icon_schedule_1);  
		 map.put("icon_book_1", R.drawable.icon_book_1);  
		 map.put("icon_bbs_1", R.drawable.icon_bbs_1);
		 
		 
		 map.put("icon_pending_2", R.drawable.icon_pending_2);
		 map.put("icon_worked_2", R.drawable.icon_worked_2);
		 map.put("icon_file_2", R.drawable.icon_file_2);
		 map.put("icon_mail_2", R.drawable.icon_mail_2);
		 map.put("icon_notice_2", R.drawable.icon_notice_2);
		 map.put("icon_publication_2", R.drawable.icon_publication_2);
		 map.put("icon_fileinner_2", R.drawable.icon_fileinner_2);
		 map.put("icon_publicationinner_2", R.drawable.icon_publicationinner_2);
		 map.put("icon_supervision_2", R.drawable.icon_supervision_2);
		 map.put("icon_addressbook_2", R.drawable.icon_addressbook_2);
		 map.put("icon_infopublish_2", R.drawable.icon_infopublish_2);  
		 map.put("icon_contribution_2", R.drawable.icon_contribution_2);  
		 map.put("icon_sms_2", R.drawable.icon_sms_2);  
		 map.put("icon_meetingnotice_2", R.drawable.icon_meetingnotice_2);  
		 map.put("icon_meetingroom_2", R.drawable.icon_meetingroom_2);  
		 map.put("icon_assets_2", R.drawable.icon_assets_2);  
		 map.put("icon_officesupplies_2", R.drawable.icon_officesupplies_2);  
		 map.put("icon_car_2", R.drawable.icon_car_2);  
		 map.put("icon_holiday_2", R.drawable.icon_holiday_2);  
		 map.put("icon_schedule_2", R.drawable.icon_schedule_2);  
		 map.put("icon_book_2", R.drawable.icon_book_2);  
		 map.put("icon_bbs_2", R.drawable.icon_bbs_2);  
	 }
	 
	 // unknown codes fall back to the default icon
	 public int getMapV(String code){
		 // A null code is never stored as a key, so it also gets icon_fmr. After a true
		 // containsKey, get always returns a non-null resource id, so unboxing to int cannot
		 // throw. For example, "gwcl" returns R.drawable.icon_xxdt and "xyz" returns
		 // R.drawable.icon_fmr.
		 return map.containsKey(code)?map.get(code):R.drawable.icon_fmr;
	 }
	 
}
