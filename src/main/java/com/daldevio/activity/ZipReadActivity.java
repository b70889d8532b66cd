/*
 * Shows one day's downloaded archive one page at a time. onCreate reads fileName, theDay, page and
 * pindex from the extras, loads that page, binds MyAdapter and scrolls to the bookmarked item.
 * Each successful getZipString call reads one page of JSON from the archive on external storage,
 * rebuilds contentsData and advances page, so page holds the number of the next page to load. A
 * footer tap loads the next page on a worker thread and posts a message; the handler then gives
 * the new list to the adapter. The header button stores the current position as a bookmark.
 */
package com.daldevio.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevio.Constans;
import com.daldevio.R;
import com.daldevio.entity.Content;
import com.daldevio.sql.DatabaseService;
import com.daldevio.util.Tools;
import com.daldevio.util.ZipFileRead;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * @info 分页阅读糗事压缩包内容的Activity
 */
public class ZipReadActivity extends ListActivity {
	private ListView viewBookList;
	private List<Content> contentsData = new ArrayList<Content>(); // 数据源
	private MyAdapter adapter;// 适配器
	private int page = 1; // 默认从第一页开始
	private String jsonString; // 解析的json格式的字符串
	private String fileName;// 文件名
	private String theDay;// 日期
	private LinearLayout loading;
	private LinearLayout list_footer;
	private ProgressDialog progressDialog;
	private DatabaseService mDatabaseService;
	private TextView tv_msg;
	private Button mAppHeaderMenu;
	private int pindex;
	private Button back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(Constans.getMainList());
		// 初始化数据库
		mDatabaseService = new DatabaseService(this);
		setViews();
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		fileName = b.getString("fileName");
		theDay = b.getString("theDay");
		// Bundle.getInt gives 0 when the key is absent; ZipListActivity passes 1.
		page = b.getInt("page");
		pindex = b.getInt("pindex");
		// Needs viewBookList from setViews, and is called before setAdapter so the footer is
		// attached when the adapter is set.
		addFootView();
		// Loads the first page synchronously, so contentsData is filled before the adapter is
		// built from it.
		getZipString();
		adapter = new MyAdapter(this, viewBookList, contentsData,
				mDatabaseService);
		viewBookList.setAdapter(adapter);
		addAdview();
		back = (Button) findViewById(R.id.app_header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZipReadActivity.this.finish();
			}
		});
		mAppHeaderMenu = (Button) findViewById(R.id.app_header_menu);
		mAppHeaderMenu.setText("添加到书签");
		mAppHeaderMenu.setVisibility(View.VISIBLE);
		// 点击监听
		mAppHeaderMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ContentValues insertItem = new ContentValues();
				insertItem.put("theday", theDay);
				// page has already been advanced past the page on screen, so page - 1 is the page
				// being read.
				insertItem.put("page", page - 1);
				insertItem.put("pindex", adapter.getPosition());
				insertItem.put("readtime", Tools.getYmdhms());
				mDatabaseService.insert(insertItem, "qsbk_zip_mark");
				Toast.makeText(ZipReadActivity.this, "已添加到我的书签",
						Toast.LENGTH_SHORT).show();
			}
		});
		try {
			// 书签定位
			Log.d("test", "pindex:" + pindex);
			// pindex is 1-based: pindex 1 selects the first row.
			viewBookList.setSelection(pindex - 1);
		} catch (Exception e) {
			Log.d("test", "pindex:" + e.getMessage());
		}
	}

	private void addAdview() {
	}

	/** 设置相关的view */
	private void setViews() {
		viewBookList = (ListView) findViewById(R.id.lstHistoryAccount);
		progressDialog = new ProgressDialog(this);
	}

	/**
	 * Appended after the item id to form the comment link stored on each Content.
	 */
	private final static String ENDTAG = "#qiushi_comments_";
	private final static String QBURL = "http://www.qiushibaike.com/article/";

	/** 添加foot */
	private void addFootView() {
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				Constans.getListFoot(), null);
		tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
		// At this point page still holds the starting page from the extras.
		tv_msg.setText("==第" + page + "页,点击查看下一页==");
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		tv_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("jack", "查看更多:" + page);
				// Shows page before the worker thread advances it, i.e. the number of the page
				// about to load.
				tv_msg.setText("==第" + page + "页,点击查看下一页==");
				// 耗时操作另外开一个线程
				new Thread(new Runnable() {
					@Override
					public void run() {
						getZipString();
						Message msg = handler.obtainMessage();
						handler.sendMessage(msg);
					}
				}).start();
				// The loading view replaces the link until the handler restores it.
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
			}
		});
		viewBookList.addFooterView(list_footer);
	}

	/** 解析zip数据 */
	private void getZipString() {
		try {
			String path = Environment.getExternalStorageDirectory()
					+ "/qiushibaike/zip/" + fileName;
			// Any failure here, such as a missing file or bad JSON, is only printed: page is not
			// advanced and contentsData keeps its old rows.
			jsonString = ZipFileRead.getZipFileRead().getRecord(path, page);
			JSONArray jsonArray = new JSONArray(jsonString);
			jsonArray2List(jsonArray);
			page++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 将jsonArray转换为list集合 */
	private void jsonArray2List(JSONArray jsonArray) {
		try {
			// A new list each call, so the next page replaces the previous rows instead of being
			// appended.
			contentsData = new ArrayList<Content>(20);
			// Walks the array from last to first, so rows are reversed: with three items the order
			// is 2, 1, 0.
			for (int i = jsonArray.length() - 1; i >= 0; i--) {
				Content content = new Content();
				// optString returns an empty string for a missing key, so absent fields never
				// throw.
				content.setAuthor(jsonArray.getJSONObject(i).optString(
						"username"));
				content.setTitle(jsonArray.getJSONObject(i).optString("tag"));
				content.setContents(jsonArray.getJSONObject(i).optString(
						"content"));
				content.setMd5key(jsonArray.getJSONObject(i).optString("md5key"));
				content.setPicurl(jsonArray.getJSONObject(i).optString("picurl"));
				content.setDate(jsonArray.getJSONObject(i).optString("theday"));
				content.setPinglun(jsonArray.getJSONObject(i).optString(
						"pinglun"));
				// 提供评论链接
				String qbid = jsonArray.getJSONObject(i).optString("qsbkid");
				content.setPinglunurl(QBURL + qbid + ENDTAG);
				contentsData.add(content);
			}
		} catch (Exception e) {
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what 5 only shows a message; any other what, including the 0 sent by the footer
			// thread, refreshes the list.
			if (msg.what == 5) {
				Toast.makeText(
						ZipReadActivity.this,
						"火星出差中。。。地球的朋友们，有什么要捎的东西吗?",
						Toast.LENGTH_SHORT).show();
			} else {
				// jsonArray2List replaced contentsData, so the adapter must receive the new
				// reference before notifying.
				adapter.setContentsData(contentsData);
				adapter.notifyDataSetChanged();
				// The new page replaced the old rows, so the list jumps back to its top.
				viewBookList.setSelection(0);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				loading.setVisibility(View.GONE);
				tv_msg.setVisibility(View.VISIBLE);
			}
		}
	};
}
