/*
 * Lists the downloaded archive records stored in the database and lets the user fetch a new one by
 * date. The first header button opens the date picker for a result. onActivityResult turns the
 * returned date into a zero-padded day and asks DownFileManager to download it. The download
 * callback posts the ZipContent to the handler, which saves it, reloads the list from the database
 * and refreshes the adapter. Tapping a row opens ZipReadActivity at the first page of that
 * archive, and the second header button opens the bookmark list.
 */
package com.daldevio.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevio.Constans;
import com.daldevio.R;
import com.daldevio.calendar.DateWidget;
import com.daldevio.entity.ZipContent;
import com.daldevio.sql.DatabaseService;
import com.daldevio.util.DownFileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @info 已下载的糗事压缩包列表Activity
 */
public class ZipListActivity extends ListActivity {
	private ListView viewBookList;
	private List<ZipContent> contentsData = new ArrayList<ZipContent>(); // 数据源
	private ZipContentAdapter adapter;// 适配器
	private DatabaseService mDatabaseService;
	private Button mAppHeaderMenu;
	private Button mAppHeaderMenu_1;
	private View mAppHeaderDivider;
	private View mAppHeaderDivider_1;
	/**
	 * Request code that onActivityResult checks, so only a result from the date picker starts a
	 * download.
	 */
	private static final int REQUEST_QUERYDATE = 3;
	/**
	 * Day in yyyy-mm-dd form, built in onActivityResult and passed to the downloader.
	 */
	private String theDay; // 下载日期

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guidang_list_activity);
		// 初始化数据库
		mDatabaseService = new DatabaseService(this);
		addAdview();
		viewBookList = (ListView) findViewById(R.id.lstHistoryAccount);
		// The adapter below is given this same list reference, so later reloads that replace
		// contentsData must be passed on through setCmsData.
		contentsData = mDatabaseService.getZipContentList();
		adapter = new ZipContentAdapter(this, contentsData);
		viewBookList.setAdapter(adapter);
		// 初始顶部自定义的导航按钮
		mAppHeaderMenu = (Button) findViewById(R.id.app_header_menu);
		mAppHeaderMenu.setText("下载糗事");
		mAppHeaderMenu.setVisibility(View.VISIBLE);
		// 点击监听
		mAppHeaderMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ZipListActivity.this, DateWidget.class);
				startActivityForResult(i, REQUEST_QUERYDATE);
			}
		});
		mAppHeaderMenu_1 = (Button) findViewById(R.id.app_header_menu_1);
		mAppHeaderMenu_1.setText("我的书签");
		mAppHeaderMenu_1.setVisibility(View.VISIBLE);
		// 点击监听
		mAppHeaderMenu_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ZipListActivity.this,
						BookmarkListActivity.class);
				startActivity(i);
			}
		});
		// 线
		mAppHeaderDivider = findViewById(R.id.app_header_divider);
		mAppHeaderDivider.setVisibility(View.VISIBLE);
		mAppHeaderDivider_1 = findViewById(R.id.app_header_divider_1);
		mAppHeaderDivider_1.setVisibility(View.VISIBLE);
		// The hint appears only when the database holds no archive records.
		if (contentsData == null || contentsData.size() < 1) {
			Toast.makeText(
					this,
					"亲，点击“下载糗事”按钮，可以下载糗事压缩包哦，超省流量和时间！",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void addAdview() {
	}

	/**
	 * Created as a field of the activity, so it handles messages on the UI thread even when the
	 * download callback runs elsewhere; what 999 only shows the score in obj, and any other what
	 * is treated as a ZipContent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 999) {
				Toast.makeText(ZipListActivity.this, "当前积分为:" + msg.obj,
						Toast.LENGTH_LONG).show();
			} else {
				ZipContent zipContent = (ZipContent) msg.obj;
				insertData(zipContent);
				// insertData replaced contentsData with a fresh list, so the adapter must be
				// pointed at it before notifying, or it would keep drawing the old rows.
				adapter.setCmsData(contentsData);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Saves one downloaded archive keyed by its day, so downloading the same day again updates the
	 * row instead of adding one; a failing save is only logged, and the list is reloaded either
	 * way.
	 */
	private void insertData(ZipContent zipContent) {
		ContentValues insertItem = new ContentValues();
		insertItem.put("theday", zipContent.getTheday());
		insertItem.put("totalrecord", zipContent.getTotalrecord());
		insertItem.put("filename", zipContent.getFilename());
		try {
			mDatabaseService.saveOrUpdate(zipContent.getTheday(), insertItem,
					"qsbk_zip");
		} catch (Exception e) {
			Log.i("jack", "重复的数据:" + e.getMessage());
		}
		// 如果之前加入过，则更新。获取最新数据源
		contentsData = mDatabaseService.getZipContentList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_QUERYDATE && resultCode == Activity.RESULT_OK) {
			// The picker result must hold at least three slash-separated parts, year/month/day, or
			// the indexing below throws.
			String[] arrs = data.getCharSequenceExtra("selectDate").toString()
					.split("/");
			String year = arrs[0];
			String month = arrs[1];
			String day = arrs[2];
			// Single digits are padded, so year/3/7 becomes year-03-07.
			if (month.length() == 1) {
				month = "0" + month;
			}
			if (day.length() == 1) {
				day = "0" + day;
			}
			theDay = year + "-" + month + "-" + day;
			DownFileManager.getDownFileManager().downFile(this, theDay,
					new DownFileManager.FileCallback() {
						public void callback(ZipContent zipContent) {
							// obtainMessage leaves what at 0, so the handler takes the
							// insert-and-refresh branch.
							Message msg = handler.obtainMessage();
							msg.obj = zipContent;
							handler.sendMessage(msg);
						}
					});
		}
	}

	/**
	 * 使用字符填充资源id以及显示的数据list
	 * 
	 */
	class ZipContentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private List<ZipContent> cmsData;

		/**
		 * Keeps the caller's list reference rather than a copy.
		 */
		public ZipContentAdapter(Context context, List<ZipContent> cmsData) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			this.cmsData = cmsData;
		}

		@Override
		public int getCount() {
			return cmsData.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end return null instead of throwing.
			if (position >= getCount()) {
				return null;
			} else {
				return cmsData.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			// Row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so the texts and click listener below are set on every call to keep
			// a recycled row from showing its previous item.
			if (convertView == null)
				convertView = mInflater.inflate(Constans.getGuidang(), null);

			final ZipContent cc = cmsData.get(position);
			final String date = cc.getTheday();
			convertView.setTag(Integer.valueOf(position));
			TextView date_g = (TextView) convertView.findViewById(R.id.date_g);
			TextView count_g = (TextView) convertView
					.findViewById(R.id.count_g);
			date_g.setText(date);
			count_g.setText(cc.getTotalrecord() + "条糗事" + "  >>");
			final String fileName = cc.getFilename();
			convertView.setClickable(true);
			// The listener captures this row's file name and day; pindex 1 and page 1 open the
			// reader at the first item of the first page.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ZipReadActivity.class);
					Bundle b = new Bundle();
					b.putString("fileName", fileName);
					b.putString("theDay", date);
					b.putInt("pindex", 1);
					b.putInt("page", 1);// 从第一页开始
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}

		public List<ZipContent> getCmsData() {
			return cmsData;
		}

		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		 * redraw.
		 */
		public void setCmsData(List<ZipContent> cmsData) {
			this.cmsData = cmsData;
		}
	}
}
