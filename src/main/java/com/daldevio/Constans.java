/*
 * Process-wide mutable state shared by the activities: the isNight flag that picks day or night
 * layout resources, several setting values, and the database service used to load and store the
 * content rule. getQiuShiContentRule caches the rule read from the database and reads it again
 * while flashRule is true. mDatabaseService is a static field that starts as null, so it must be
 * assigned before either rule method runs; neither method checks it.
 */
package com.daldevio;

import android.content.ContentValues;

import com.daldevio.gather.QBRuleDesc;
import com.daldevio.sql.DatabaseService;

public class Constans {
		
	public static String TAG = "DianDongDemo";
	public static String AppSec= "YOUR_APP_SECRET";
	public static String adparams="1";
	public static DatabaseService mDatabaseService ;
	public static boolean DEBUG = true;
	public static boolean isNight=false;
	public static boolean isCopy=true;
	public static boolean isWifi=true;
	public static String frontSize = "2";// 字体大小
	public static int vlist_day=R.layout.vlist2;
	public static int vlist_night=R.layout.vlist_night;
	public static String mApkDownloadUrl = "";// 版本升级用的apk
	public static int myPoint=0;
	public static boolean flashRule=false;
	public static String picload="自动";
	private static QBRuleDesc qbRuleDesc = null;


	public static QBRuleDesc getQiuShiContentRule() {
		// Reloads from the database on every call for as long as flashRule stays true, because
		// nothing in this class clears the flag.
		if (qbRuleDesc == null || flashRule==true) {
			initQsCrule();
		}
		return qbRuleDesc;
	}
	private static void initQsCrule() {
		qbRuleDesc = mDatabaseService.getQBRuleDesc();// 简单缓存数据
	}
	
	/**
	 * get qiubai rule
	 */
	public static void getQBRuleDesc4Http() {
		// Copies each field of the parsed rule into a column of the same name and passes the row
		// to the database service for the qsbk_rule_content table. The cached qbRuleDesc is not
		// refreshed here, so getQiuShiContentRule keeps returning the old rule until the cache is
		// empty or flashRule is set.
		QBRuleDesc qr = QBRuleDesc.parse();
		ContentValues insertItem = new ContentValues();// 添加记录
		insertItem.put("today_list", qr.getToday_list());
		insertItem.put("today_content", qr.getToday_content());
		insertItem.put("today_picUrlHtml", qr.getToday_picUrlHtml());
		insertItem.put("today_picUrl", qr.getToday_picUrl());
		insertItem.put("today_tag", qr.getToday_tag());
		insertItem.put("today_commentHtml", qr.getToday_commentHtml());
		insertItem.put("today_comment", qr.getToday_comment());
		insertItem.put("today_commentUrl", qr.getToday_commentUrl());
		insertItem.put("today_author", qr.getToday_author());
		insertItem.put("today_nextPageHtml", qr.getToday_nextPageHtml());
		insertItem.put("today_nextPage", qr.getToday_nextPage());
		insertItem.put("firstPage", qr.getFirstPage());
		insertItem.put("c_list", qr.getC_list());
		insertItem.put("c_name", qr.getC_name());
		insertItem.put("c_comment", qr.getC_comment());
		insertItem.put("c_floor", qr.getC_floor());
		mDatabaseService.insertQBRuleDesc(insertItem,
				"qsbk_rule_content");
	}
	
	public static int getListFoot()
	{
		// Each layout getter reads isNight when it is called. A view inflated before the flag
		// changes keeps its old theme until it is inflated again.
		return (isNight)?R.layout.list_night_footer:R.layout.list_footer;
	}
	
	public static int getVlist()
	{
		return (isNight)?vlist_night:vlist_day;
	}
	
	public static int getLoadMore()
	{
		return (isNight)?R.layout.loadmore_night:R.layout.loadmore;
	}
	
	public static int getMainList()
	{
		return (isNight)?R.layout.history_account_activity_night:R.layout.history_account_activity;
	}
	
	public static int getComment()
	{
		return (isNight)?R.layout.comment_night:R.layout.comment;
	}
	
	public static int getGuidang()
	{
		int layout=R.layout.guidanglist;
		if(isNight)
		{
			layout=R.layout.guidanglist_night;
		}
		return layout;
	}
	
	public static int getCommentList()
	{
		return (isNight)?R.layout.comment_list_night:R.layout.comment_list;
	}
}
