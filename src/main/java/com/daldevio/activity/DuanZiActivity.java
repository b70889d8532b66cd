/*
 * Shows a scrolling list of joke items fetched from a web page, one page per load, with a footer
 * that loads the next page. Each load runs as a DuanZiThread on a two-thread pool: refreshList
 * parses the current `page` address with DuanZiGather, replaces contentsData with the result and
 * advances `page`. The thread then posts a message to `handler` on the main thread, which passes
 * the new list to the adapter, scrolls to the top and switches the footer back from spinner to
 * text. onResume rebuilds the footer but keeps its busy state, and onDestroy shuts the pool down.
 */
package com.daldevio.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevio.Constans;
import com.daldevio.R;
import com.daldevio.entity.Content;
import com.daldevio.gather.DuanZiGather;
import com.daldevio.sql.DatabaseService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DuanZiActivity extends ListActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private List<Content> contentsData = new ArrayList<Content>();
	/**
	 * Address of the next page to load. It starts at the site root, and each load replaces it with
	 * DuanZiGather's next-page address, so each footer tap moves one page further.
	 */
	private String page = "http://lengxiaohua.com/";
	private ProgressDialog progressDialog;
	private DuanZiAdapter adapter;
	private static int THREADPOOL_SIZE = 2;

	private ExecutorService executorService;
	private String selectDate;
	private static final int REQUEST_QUERYDATE = 3;
	private ListView viewBookList;
	// 列表底部"查看更多"
	private LinearLayout list_footer;
	/**
	 * tv_msg and loading are children of the footer that take turns being visible: tv_msg while
	 * idle, loading while a request is running.
	 */
	private TextView tv_msg;
	private LinearLayout loading;
	// 数据库
	private DatabaseService mDatabaseService;

	/**
	 * The handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and can touch views. DuanZiThread sends a message with `what` 0, so a finished
	 * load always takes the else branch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				Toast.makeText(DuanZiActivity.this,
						"\u706b\u661f\u51fa\u5dee\u4e2d\u3002\u3002\u3002\u5730\u7403\u7684\u670b\u53cb\u4eec\uff0c\u6709\u4ec0\u4e48\u8981\u634e\u7684\u4e1c\u897f\u5417?", Toast.LENGTH_SHORT).show();
			} else {
				// refreshList assigns a new list to contentsData rather than filling the old one,
				// so the adapter has to be handed the current reference before it is notified.
				adapter.setContentsData(contentsData);
				adapter.notifyDataSetChanged();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Each load replaces the rows with a single page instead of appending to them, so
				// the view jumps back to the first item.
				viewBookList.setSelection(0);
				
				loading.setVisibility(View.GONE);
				tv_msg.setVisibility(View.VISIBLE);

				if (contentsData == null || contentsData.size() == 0) {
					Toast.makeText(DuanZiActivity.this,
							"\u54ce\u5440\uff0c\u8fd9\u4e00\u5929\u5c45\u7136\u6ca1\u6709\u7cd7\u4e8b\uff0c\u8bd5\u8bd5\u522b\u7684\u65e5\u5b50\u5427o(\u2229_\u2229)o...",
							Toast.LENGTH_LONG).show();
				}
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.chuanyue);

		// 创建数据库
		mDatabaseService = new DatabaseService(this);

		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);

		viewBookList = (ListView) findViewById(R.id.lstHistoryAccount);
		setUpListeners();

		progressDialog = new ProgressDialog(DuanZiActivity.this);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("\u8bf7\u7a0d\u7b49");
		progressDialog.setMessage("\u6b63\u5728\u8bfb\u53d6\u6bb5\u5b50\u2026\u2026");
		// The load is submitted before the adapter exists. This is still ordered correctly because
		// the handler's reply is queued on the main thread and cannot run until onCreate returns,
		// and by then `adapter` is set.
		executorService.submit(new DuanZiThread());
		progressDialog.show();

		adapter = new DuanZiAdapter(DuanZiActivity.this, viewBookList,
				contentsData, mDatabaseService);
		// 设置列表数据适配器
		viewBookList.setAdapter(adapter);

		addAdview();

		Log.i("ChuanYue", "111");

	}

	private void setUpListeners() {

		addFootView();
	}

	/**
	 * Each call inflates a new footer and points tv_msg and loading at its views. A caller that
	 * calls it again must first remove the old footer, as onResume does, or the list ends up with
	 * two footers.
	 */
	private void addFootView() {
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				Constans.getListFoot(), null);

		tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		tv_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i("devlog", "\u67e5\u770b\u66f4\u591a:" + page);
				// The spinner replaces the text until the handler restores the footer after the
				// load.
				executorService.submit(new DuanZiThread());
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
			}
		});

		viewBookList.addFooterView(list_footer);

	}

	/**
	 * 刷新列表:联网获得段子，存入contentsData
	 * 
	 */
	private void refreshList() {
		// Runs on a pool thread and blocks on the network. After it returns, `page` holds the
		// address the next footer tap will load.
		DuanZiGather qs = new DuanZiGather();
		qs.execute(page);
		contentsData = qs.getContents();
		page = qs.getNextP();
	}

	private void addAdview() {

	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {

		// Returning false leaves the long click unconsumed.
		return false;
	}

	/**
	 * 联网获得新段子
	 * 
	 */
	class DuanZiThread implements Runnable {

		public void run() {
			refreshList();
			// 向handler发消息
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
	}

	/**
	 * The only override tells the shared adapter base which activity is the comment screen:
	 * DuanZiCommentActivity.
	 */
	class DuanZiAdapter extends MyAdapter {

		public DuanZiAdapter(Context context, ListView listview,
				List<Content> contentsData, DatabaseService mDatabaseService) {
			super(context, listview, contentsData, mDatabaseService);
		}

		@Override
		public Class getCommentClass() {

			return DuanZiCommentActivity.class;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// onResume also runs right after onCreate, so the first footer is replaced at once. A load
		// still running keeps its spinner.
		int busy = loading.getVisibility();
		viewBookList.removeFooterView(list_footer);
		addFootView();
		// `busy` is read from the old footer before it is removed. For example, with a load still
		// pending it is VISIBLE, so the new spinner shows and the text is hidden; when idle it is
		// GONE and the text shows.
		loading.setVisibility(busy);
		tv_msg.setVisibility(busy == View.VISIBLE ? View.GONE : View.VISIBLE);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// shutdown lets loads that were already submitted finish but accepts no new ones.
		executorService.shutdown();
		super.onDestroy();
	}

}
