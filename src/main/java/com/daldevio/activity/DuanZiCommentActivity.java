/*
 * Shows the comment list for one item handed over in the launching intent, together with share and
 * favourite buttons for that item. The comment address from the "commenturl" extra is fetched on a
 * background pool by QiuShiCommentThread through DuanZiGather.getCommentList. The thread then
 * posts to `handler`, which dismisses the progress dialog and gives the new list to the adapter.
 * The favourite button copies the item's fields into the "qsbk_sc" table, and the back key and
 * header button both end the screen.
 */
package com.daldevio.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.daldevio.AppContext;
import com.daldevio.Constans;
import com.daldevio.R;
import com.daldevio.entity.Comment;
import com.daldevio.entity.Content;
import com.daldevio.gather.DuanZiGather;
import com.daldevio.sql.DatabaseService;
import com.daldevio.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DuanZiCommentActivity extends ListActivity implements
		AbsListView.OnScrollListener {

	/**
	 * Read from the "content" parcelable extra. The share and favourite listeners both take their
	 * fields from it.
	 */
	private Content cc;
	private String url;

	private static int THREADPOOL_SIZE = 2;

	private CommentAdapter ccAdapter;

	private ProgressDialog dialog;

	private ExecutorService executorService;

	private List<Comment> cmsData = new ArrayList<Comment>();

	private ImageView mShare;
	private ImageView mFavorite;

	private View bottomView;
	private EditText mFootEditer;
	private Button mFootPubcomment;
	private ViewSwitcher mFootViewSwitcher;
	private ImageView mFootEditebox;

	private ListView viewBookList;
	private Button back;

	private ProgressDialog mProgress;
	

	LinearLayout mAdContainer;

	// 数据库
	private DatabaseService mDatabaseService;

	/**
	 * Created on the main thread, so this handler can update views. A message with `what` 5 only
	 * dismisses the dialog and shows an error. Every other value, including the 0 sent by
	 * QiuShiCommentThread and by the back key, also reloads the adapter from cmsData.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				dialog.dismiss();
				Toast.makeText(DuanZiCommentActivity.this,
						"\u7f51\u7edc\u5f02\u5e38...\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
			} else {
				dialog.dismiss();
				ccAdapter.setCmsData(cmsData);
				ccAdapter.notifyDataSetChanged();
			}

		};
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before any content is set, which Android requires for
		// requestWindowFeature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		super.onCreate(savedInstanceState);
		setContentView(Constans.getCommentList());

		addAdview();

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		cc = intent.getParcelableExtra("content");
		// url must be assigned before the fetch is submitted below, because the worker thread
		// reads it.
		url = b.getString("commenturl");

		mDatabaseService = new DatabaseService(this);

		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);

		dialog = new ProgressDialog(DuanZiCommentActivity.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle("\u8bf7\u7a0d\u7b49");
		dialog.setMessage("\u6b63\u5728\u8bfb\u53d6\u6570\u636e\u2026\u2026");
		// The fetch starts before ccAdapter is built. The handler's reply only runs on the main
		// thread after onCreate returns, so the adapter exists by the time it is used.
		executorService.submit(new QiuShiCommentThread());
		dialog.show();

		String account = ((AppContext) getApplication())
				.getProperty(AppContext.ACCOUNT);

		// The account value from the application's stored properties is passed to the adapter
		// along with the comment list.
		ccAdapter = new CommentAdapter(DuanZiCommentActivity.this, cmsData,
				account);

		viewBookList = (ListView) findViewById(R.id.lstHistoryAccount);

		viewBookList.setAdapter(ccAdapter);
		viewBookList.setOnScrollListener(this);

		initView();

		back = (Button) findViewById(R.id.app_header_back);
		back.setVisibility(View.VISIBLE);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

	}

	private void initView() {
		mShare = (ImageView) findViewById(R.id.news_detail_footbar_share);
		mFavorite = (ImageView) findViewById(R.id.news_detail_footbar_favorite);
		// 初始化监听事件
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends plain text through the system chooser: the item's title as the subject and
				// its contents as the body.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain"); // 分享发送的数据类型
				intent.putExtra(Intent.EXTRA_SUBJECT, cc.getTitle()); // 分享的主题
				intent.putExtra(Intent.EXTRA_TEXT, cc.getContents()); // 分享的内容
				startActivity(Intent.createChooser(intent, "\u7cd7\u4e8b\u5206\u4eab"));
			}

			// Picks the contents if they are non-blank, otherwise the title if that is non-blank,
			// and otherwise a fixed default string.
			private String getStr() {
				String str = "\u7cd7\u767e\u795e\u5668";
				if (cc.getContents() != null
						&& cc.getContents().trim().length() > 0) {
					str = cc.getContents();
				} else if (cc.getTitle() != null
						&& cc.getTitle().trim().length() > 0) {
					str = cc.getTitle();
				}
				return str;
			}
		});

		mFavorite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The confirmation toast is shown before the insert, so it appears whether or not
				// the row is actually stored.
				Toast.makeText(DuanZiCommentActivity.this,
						"\u7cd7\u4e8b\u5df2\u6536\u85cf", Toast.LENGTH_SHORT).show();

				ContentValues insertItem = new ContentValues();
				insertItem.put("title", cc.getTitle());
				insertItem.put("contents", cc.getContents());
				insertItem.put("picurl", cc.getPicurl());
				insertItem.put("md5key", cc.getMd5key());
				// The row is stamped with the day it was saved, taken from Tools.getToday.
				insertItem.put("date", Tools.getToday());
				insertItem.put("comment", cc.getPinglun());
				insertItem.put("commenturl", cc.getPinglunurl());
				insertItem.put("author", cc.getAuthor());

				try {
					mDatabaseService.insert(insertItem, "qsbk_sc");
				} catch (Exception e) {
					Log.i("devlog", "\u91cd\u590d\u7684\u6570\u636e:" + e.getMessage());
				}

			}
		});

	}

	private void addAdview() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends a what-0 message, which dismisses the dialog and refreshes the list, then
		// finishes. The method returns false for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 重写了监听物理返回键点击的方法
			handler.sendEmptyMessage(0);
			finish();
		}
		return false;
	}

	class QiuShiCommentThread implements Runnable {

		public void run() {
			DuanZiGather qs = new DuanZiGather();
			// Replaces cmsData with the fetched list rather than adding to it; the handler then
			// hands that new list to the adapter.
			cmsData = qs.getCommentList(url);

			// 向handler发消息
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the pool from taking new work; a fetch already running is allowed to finish.
		executorService.shutdown();
		super.onDestroy();
	}

}
