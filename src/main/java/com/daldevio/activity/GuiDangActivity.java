/*
 * Lists archived days read from the local database, each row showing a date and an item count.
 * Tapping a row opens HistoryQSActivity for that date at page 1. The header menu button reads the
 * last date and page saved in preferences and reopens HistoryQSActivity there, or shows a notice
 * when no usable date is saved. The list is read once in onCreate and bound to GuidangAdapter.
 */
package com.daldevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevio.BaseApp;
import com.daldevio.Constans;
import com.daldevio.R;
import com.daldevio.entity.GuiDang;
import com.daldevio.sql.DatabaseService;
import com.daldevio.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class GuiDangActivity extends Activity {

	// 归档列表ListView
	private ListView viewBookList;

	// 存放所有档案
	private List<GuiDang> contentsData = new ArrayList<GuiDang>();

	// 头部返回,菜单按钮
	private Button back;
	private Button mAppHeaderMenu;

	LinearLayout mAdContainer;

	// 数据库
	private DatabaseService mDatabaseService;

	private GuidangAdapter adapter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.guidang_list_activity);
		mDatabaseService = new DatabaseService(this);

		addAdview();

		// 列表
		viewBookList = (ListView) findViewById(R.id.lstHistoryAccount);

		// Read once here. Nothing in this class reloads it afterwards.
		contentsData = mDatabaseService.getGuiDangList("qsbk");
		adapter = new GuidangAdapter(GuiDangActivity.this, contentsData);

		// 设置列表数据适配器
		viewBookList.setAdapter(adapter);

		// 返回
		back = (Button) findViewById(R.id.app_header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// 直接阅读上次的档案
		mAppHeaderMenu = (Button) findViewById(R.id.app_header_menu);
		mAppHeaderMenu.setText("\u4e0a\u6b21\u9605\u8bfb");
		mAppHeaderMenu.setVisibility(View.VISIBLE);
		mAppHeaderMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(GuiDangActivity.this,
						HistoryQSActivity.class);

				Bundle b = new Bundle();

				// The defaults are an empty date and page "1", so a first visit falls into the
				// no-record branch below.
				String date = PreferencesUtils.getStringPreference(
						GuiDangActivity.this, BaseApp.GUIDANGRECORD_DAY, "");

				String page = PreferencesUtils.getStringPreference(
						GuiDangActivity.this, BaseApp.GUIDANGRECORD_PAGE, "1");

				// Any date shorter than three characters after trimming, including the empty
				// default, counts as no saved record.
				if (date == null || date.trim().length() < 3) {
					Toast.makeText(GuiDangActivity.this, "\u4eb2\uff0c\u4e0a\u6b21\u6ca1\u6709\u9605\u8bfb\u5f52\u6863\u54e6",
							Toast.LENGTH_LONG).show();
					return;
				}

				// The stored page is parsed and lowered by one when it is above 1. For example,
				// "4" becomes 3 and "1" stays 1. Text that does not parse leaves it at 1.
				int page_int = 1;
				try {
					page_int = Integer.parseInt(page);
					if (page_int > 1) {
						--page_int;
					}
				} catch (Exception e) {

				}

				Toast.makeText(GuiDangActivity.this,
						"\u4eb2\uff0c\u4e0a\u6b21\u9605\u8bfb\u5230" + date + "\u7b2c" + page_int + "\u9875",
						Toast.LENGTH_LONG).show();

				// These are the same "date" and "page" keys a row tap sends, so HistoryQSActivity
				// gets its input in the same form either way.
				b.putString("date", date);
				b.putInt("page", page_int);
				intent.putExtras(b);
				startActivity(intent);

			}
		});

	}

	private void addAdview() {

	}

	// 自定义适配器

	class GuidangAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private String TAG = "devlog";

		private Context mContext;
		private List<GuiDang> cmsData;

		/**
		 * Keeps the list reference it is given rather than a copy, so changes to that list show up
		 * the next time the adapter is notified.
		 */
		public GuidangAdapter(Context context, List<GuiDang> cmsData) {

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
			// Positions at or past the end return null instead of throwing.
			return position >= getCount() ? null : cmsData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered. A reused view still has the
			// previous row's text and listener, which is why every field and the listener are set
			// again below.
			if (convertView == null) {
				convertView = mInflater.inflate(Constans.getGuidang(), null);
			}

			GuiDang cc = cmsData.get(position);
			// The date is captured as a final local so that each row's listener opens its own
			// date, not whichever row was bound last.
			final String date = cc.getDate();

			convertView.setTag(position);

			TextView date_g = (TextView) convertView.findViewById(R.id.date_g);
			TextView count_g = (TextView) convertView
					.findViewById(R.id.count_g);

			date_g.setText(date);
			count_g.setText(cc.getCount() + "\u6761\u7cd7\u4e8b  >>");

			convertView.setClickable(true);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext,
							HistoryQSActivity.class);

					Bundle b = new Bundle();
					b.putString("date", date);

					// Opening from the list always starts at the first page; only the header
					// button resumes a saved page.
					b.putInt("page", 1);
					intent.putExtras(b);

					mContext.startActivity(intent);

				}
			});

			return convertView;
		}

		public List<GuiDang> getCmsData() {
			return cmsData;
		}

		/**
		 * This only swaps the list; the caller must call notifyDataSetChanged for the rows to
		 * change.
		 */
		public void setCmsData(List<GuiDang> cmsData) {
			this.cmsData = cmsData;
		}

	}

}
