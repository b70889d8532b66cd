/*
 * Shows a paged picture list fetched straight from the network, without storing it. onCreate
 * submits the first load to a three-thread pool while a spinner shows, and each footer tap submits
 * another load. Each worker fetches page, sets contentsData to that page's items and page to the
 * next URL, then signals the handler. The handler appends contentsData to the adapter's own list
 * on the UI thread, so the list grows page by page.
 */
package com.daldevio.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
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
import com.daldevio.gather.Qiushibaike;
import com.daldevio.sql.DatabaseService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZhenXiangActivity extends ListActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private static final int REQUEST_QUERYDATE = 3;
    private static int THREADPOOL_SIZE = 3;// 线程池大小

    private ListView viewBookList;
    private ProgressDialog progressDialog;
    private DatabaseService mDatabaseService;// 数据库实例

    private ExecutorService executorService;
    private TextView tv_msg;
    private LinearLayout loading;

    private List<Content> contentsData = new ArrayList<Content>();
    private MyAdapter adapter;
    /**
     * Reset in onCreate and advanced after each fetch; it becomes null when the fetch reports no
     * next page.
     */
    private String page = "http://www.qiushibaike.com/pic/page/1";
    private LinearLayout list_footer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// A window feature must be requested before setContentView.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.page = "http://www.qiushibaike.com/pic/page/1";
	setContentView(R.layout.zhenxiang);
	mDatabaseService = new DatabaseService(this);
	executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);

	viewBookList = (ListView) this.findViewById(R.id.lstHistoryAccount);

	setUpListeners();// 监听
	progressDialog = new ProgressDialog(this);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置为圆形进度条
	progressDialog.setTitle("请稍等");
	progressDialog.setMessage("正在查找真相……");
	// The adapter is created after this submit, but the handler runs on the main thread only after
	// onCreate returns, so adapter is set by then.
	executorService.submit(new ZhenXiangThread());
	progressDialog.show();
	// A list of its own: the worker may already have replaced contentsData, which the handler appends.
	adapter = new MyAdapter(this, viewBookList, new ArrayList<Content>(), mDatabaseService);
	viewBookList.setAdapter(adapter);
	addAdview();
	Log.i("ChuanYue", "111");
    }

    private void setUpListeners() {
	// 给列表添加监听事件
	viewBookList.setOnItemClickListener(this);
	viewBookList.setOnItemLongClickListener(this);
	// The footer is added here, after the listeners, and inflated again on each resume.
	addFootView();
    }

    private void addFootView() {
	list_footer = (LinearLayout) LayoutInflater.from(this).inflate(Constans.getListFoot(), null);
	tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
	loading = (LinearLayout) list_footer.findViewById(R.id.loading);
	tv_msg.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Log.i("jack", "查看更多:" + page);
		executorService.submit(new ZhenXiangThread());
		tv_msg.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	    }
	});
	viewBookList.addFooterView(list_footer);
    }

    @Override
    protected void onDestroy() {
	Log.d("MY_LOG", "ondestroy");
	executorService.shutdown();
	super.onDestroy();
    }

    class ZhenXiangThread implements Runnable {
	public void run() {
	    refreshList();
	    Message msg = handler.obtainMessage();
	    handler.sendMessage(msg);
	}
    }

    private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    if (msg.what == 5) {
		Toast.makeText(ZhenXiangActivity.this, "火星出差中。。。地球的朋友们，有什么要捎的东西吗?",
			Toast.LENGTH_SHORT).show();
	    } else {
		// Appends rather than replaces: twenty shown plus a page of ten gives thirty.
		adapter.getContentsData().addAll(contentsData);
		adapter.notifyDataSetChanged();
		if (progressDialog != null) {
		    progressDialog.dismiss();// 当任务执行完后,关闭进度框
		}
		loading.setVisibility(View.GONE);
		tv_msg.setVisibility(View.VISIBLE);
		// An empty page still clears the spinner, then shows a notice.
		if (contentsData == null || contentsData.size() == 0) {
		    Toast.makeText(ZhenXiangActivity.this, "哎呀，这一天居然没有糗事，试试别的日子吧o(∩_∩)o...", Toast.LENGTH_LONG)
			    .show();
		}
	    }
	}
    };

    /**
     * Replaces contentsData with this page only; the handler does the accumulating.
     */
    private void refreshList() {
	Qiushibaike qs = new Qiushibaike();
	qs.execute(page);
	contentsData = qs.getContents();
	page = qs.getNextP();
    }

    private void addAdview() {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	return false;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    protected void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
	// The footer is inflated again on each resume, including the first, which replaces the one
	// added in onCreate. A load still running keeps its spinner.
	int busy = loading.getVisibility();
	viewBookList.removeFooterView(list_footer);
	addFootView();
	loading.setVisibility(busy);
	tv_msg.setVisibility(busy == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
    }
}
