/*
 * Shows today's stored posts in a list backed by the local table "qsbk", where each row is keyed
 * by date. When nothing is stored for today at start, or when the footer is tapped, a pool worker
 * fetches the URL in page with Qiushibaike, inserts each item, re-reads today's rows into
 * contentsData and then messages the handler; the handler hands contentsData to the adapter on the
 * UI thread. A long press on the footer runs a bulk load through the same handler. The fields page
 * and prePage carry the next and the last fetched URL between loads, and workers share them with
 * contentsData. The back key exits only on a second press within two seconds.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevio.BaseApp;
import com.daldevio.Constans;
import com.daldevio.R;
import com.daldevio.entity.Content;
import com.daldevio.gather.BaoZouGather;
import com.daldevio.gather.Qiushibaike;
import com.daldevio.sql.DatabaseService;
import com.daldevio.util.ContextUtil;
import com.daldevio.util.PreferencesUtils;
import com.daldevio.util.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TodayQiuShiActivity extends ListActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    public final static int RIJIAN_ID = 875;
    public final static int YEJIAN_ID = 876;

    /**
     * Set by the first back press and cleared by ExitTask after 2000 ms or by onDestroy; being
     * static, it is shared by every instance.
     */
    private static Boolean isExit = false;
    /**
     * True while an exit task waits to run. A TimerTask can be scheduled only once, so each wait
     * gets a new one.
     */
    private static Boolean hasTask = false;

    /**
     * Up to three loads can run at once, and each of them writes page, prePage and contentsData.
     */
    private static int THREADPOOL_SIZE = 3;// 线程池大小
    /**
     * Counts the recursive getData calls made after a page inserts nothing; refreshList resets it
     * to 0 before each load.
     */
    private static int execNum = 0;

    ListView viewBookList;
    private Button setting;// 设置
    private ProgressDialog progressDialog;
    private DatabaseService mDatabaseService;// 数据库实例

    LinearLayout mAdContainer;
    Timer tExit = new Timer();
    private ExecutorService executorService;
    private TextView tv_msg;
    private LinearLayout loading;
    private LinearLayout list_footer;

    private List<Content> contentsData = new ArrayList<Content>();
    private Button mAppHeaderMenu_1;
    private View mAppHeaderBackDivider;
    private View mAppHeaderDivider;
    private View mAppHeaderDivider_1;
    private View mAppHeaderDivider_2;

    View.OnClickListener cl;
    MyAdapter adapter;
    /**
     * URL of the next page to fetch, replaced with page 1 in onCreate before any load; null means
     * the last fetch reported no next page.
     */
    private String page = "http://www.qiushibaike.com/hot/page/2?s=4635377";
    private int contentCount = 0;
    /**
     * Last URL that getData tried; a failed or empty-ended load copies it back into page, so the
     * next tap fetches it again.
     */
    private String prePage = "http://www.qiushibaike.com/hot/page/1";
    /**
     * Cleared by a theme switch from the menu, so rebuilding the list no longer jumps to its end.
     */
    private boolean change = true;

    /**
     * Days of data to keep: 21 unless the preference holds another number. It is passed negated,
     * for example -21, to the file and row cleanup.
     */
    private int guidangday = 21;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
		LayoutParams.FLAG_KEEP_SCREEN_ON);

	setContentView(Constans.getMainList());
	// Reset before setUpViews, which may submit the first load right away.
	this.page = "http://www.qiushibaike.com/hot/page/1";
	mDatabaseService = new DatabaseService(this);
	// The same database service is published statically through Constans.
	Constans.mDatabaseService = mDatabaseService;
	executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
	try {
	    String gdday = PreferencesUtils.getStringPreference(this,
		    BaseApp.SHARE_GUIDANGDAY, "21");
	    // A stored value that is not a number throws here and falls back to 21 in the catch.
	    guidangday = Integer.parseInt(gdday);
	} catch (Exception e) {
	    guidangday = 21;
	}

	// setUpViews needs executorService and mDatabaseService created above, and setUpListeners
	// attaches to the list that setUpViews finds.
	setUpViews();
	setUpListeners();
	addAdview();
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		System.out.println("running");
		UmengUpdateAgent.update(TodayQiuShiActivity.this.getParent());
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// 联网参数
		MobclickAgent.updateOnlineConfig(TodayQiuShiActivity.this);
	    }
	}).start();
	// 用户反馈
	FeedbackAgent agent = new FeedbackAgent(this);
	agent.sync();
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		try {
		    File dir = new File(Environment.getExternalStorageDirectory()
			    + "/qiushibaike/");
		    if (dir.exists()) {
			// Cleans files under the external qiushibaike folder using the negated keep period.
			Tools.delTempFile(dir, -guidangday);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}).start();
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		try {
		    Constans.getQBRuleDesc4Http();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}).start();
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		try {
		    String key = PreferencesUtils.getStringPreference(
			    TodayQiuShiActivity.this, BaseApp.SHARE_IDSTART, "");
		    // The preference holds "day#number". When day equals today, the gatherer resumes from
		    // that number, otherwise it restarts at 0. A value without '#' throws and is caught
		    // below.
		    if (key != null && key.length() > 0) {
			String[] arr = key.split("#");
			String theday = arr[0];
			String is = arr[1];
			if (theday.equals(Tools.getToday())) {
			    BaoZouGather.idstart = Integer.parseInt(is);
			} else {
			    BaoZouGather.idstart = 0;
			}
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}).start();
    }

    private void addAdview() {
    }

    private void setUpViews() {
	viewBookList = (ListView) this.findViewById(R.id.lstHistoryAccount);
	addFootView();
	// Rows already stored for today are shown without any network access.
	contentsData = getTodayDataBySql();
	progressDialog = new ProgressDialog(this);
	// With nothing stored, a spinner shows and a worker fetches page 1; the handler later replaces
	// the list with the worker's contentsData.
	if (contentsData == null || (contentsData != null && contentsData.size() == 0)) {
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置为圆形进度条
	    progressDialog.setTitle("请稍等");
	    progressDialog.setMessage("正在读取数据……");
	    executorService.submit(new QiuShiThread());
	    progressDialog.show();// 弹出进度对话框
	    contentsData = getTodayDataBySql();
	} else {
	    contentCount = contentsData.size();
	}
	adapter = new MyAdapter(this, viewBookList, contentsData, mDatabaseService);
	viewBookList.setAdapter(adapter);
	// With stored rows, the list jumps to position contentCount, which is the footer. With 20
	// rows, selection 20 lands just past the last post.
	if (contentCount > 1 && change) {
	    viewBookList.setSelection(contentCount);
	}
    }

    private void addFootView() {
	// The footer layout comes from Constans and follows the day or night theme.
	list_footer = (LinearLayout) LayoutInflater.from(this).inflate(Constans.getListFoot(), null);
	tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
	loading = (LinearLayout) list_footer.findViewById(R.id.loading);
	tv_msg.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Log.i("jack", "查看更多:" + page);
		// Refreshes the shared network-type flag before the fetch reads it.
		Constans.isWifi = ContextUtil.isWifi(TodayQiuShiActivity.this);
		executorService.submit(new QiuShiThread());
		tv_msg.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	    }
	});
	tv_msg.setOnLongClickListener(new View.OnLongClickListener() {
	    @Override
	    public boolean onLongClick(View v) {
		Log.i("jack", "一键更新:" + page);
		Toast.makeText(TodayQiuShiActivity.this, "开启一键更新，阁下的网速要给力哇，不然很慢的哦",
			Toast.LENGTH_LONG).show();
		executorService.submit(new QiuShiOneKeyThread());
		tv_msg.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		// Returning true consumes the long press, so the plain click handler does not run as well.
		return true;
	    }
	});
	viewBookList.addFooterView(list_footer);
    }

    private void setUpListeners() {
	viewBookList.setOnItemClickListener(this);
	viewBookList.setOnItemLongClickListener(this);

	mAppHeaderMenu_1 = (Button) findViewById(R.id.app_header_menu);
	mAppHeaderMenu_1.setText("收藏");
	mAppHeaderMenu_1.setVisibility(View.VISIBLE);
	mAppHeaderMenu_1.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent i = new Intent(TodayQiuShiActivity.this, ShouCangActivity.class);
		startActivity(i);
	    }
	});
	setting = (Button) this.findViewById(R.id.app_header_back);
	setting.setText("设置");
	setting.setVisibility(View.VISIBLE);
	setting.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent(TodayQiuShiActivity.this, SettingTabActivity.class);
		startActivity(intent);
	    }
	});

	mAppHeaderBackDivider = findViewById(R.id.app_header_back_divider);
	mAppHeaderBackDivider.setVisibility(View.VISIBLE);

	mAppHeaderDivider = findViewById(R.id.app_header_divider);
	mAppHeaderDivider_1 = findViewById(R.id.app_header_divider_1);
	mAppHeaderDivider_2 = findViewById(R.id.app_header_divider_2);
	mAppHeaderDivider.setVisibility(View.VISIBLE);
	mAppHeaderDivider_1.setVisibility(View.VISIBLE);
	mAppHeaderDivider_2.setVisibility(View.VISIBLE);

    }

    /*
     * 多线程更新列表
     */
    class QiuShiThread implements Runnable {
	/**
	 * The message carries what 0, and the handler runs it on the main thread because the handler
	 * was built there.
	 */
	public void run() {
	    refreshList();
	    Message msg = handler.obtainMessage();
	    handler.sendMessage(msg);
	}
    }

    class QiuShiOneKeyThread implements Runnable {
	public void run() {
	    onekeyload();
	    Message msg = handler.obtainMessage();
	    handler.sendMessage(msg);
	}
    }

    /*
     * 多线程执行完成后界面列表进行更新
     */
    private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    // A failed load sends what 5 for its notice, then what 0 like every worker.
	    if (msg.what == 5) {
		Toast.makeText(TodayQiuShiActivity.this, "火星出差中。。。地球的朋友们，有什么要捎的东西吗?",
			Toast.LENGTH_SHORT).show();
	    } else {
		// 更新列表
		adapter.setContentsData(contentsData);
		// Replaces the whole list rather than appending; contentsData already holds all of today's
		// rows from getTodayDataBySql.
		adapter.notifyDataSetChanged();
		if (progressDialog != null) {
		    progressDialog.dismiss();// 当任务执行完后,关闭进度框
		}

		// Puts the footer back into its "more" state once a load ends.
		loading.setVisibility(View.GONE);
		tv_msg.setVisibility(View.VISIBLE);
	    }
	}
    };

    /*
     * 更新糗事列表
     */
    private void refreshList() {
	try {
	    // A null page means the previous fetch had no next page, so the URL last tried is restored
	    // for the next tap.
	    if (page == null) {
		runOnUiThread(new Runnable() {
		    public void run() {
			Toast.makeText(TodayQiuShiActivity.this, "火星出差中...稍后回来哦O(∩_∩)O~", Toast.LENGTH_SHORT)
				.show();
		    }
		});
		page = prePage;

	    } else {
		// Each new load starts its retry count from zero before getData recurses.
		execNum = 0;
		contentsData = getData();
	    }
	} catch (Exception e) {
	    // On failure contentsData keeps its old value, and the next load retries the last URL.
	    page = prePage;
	}
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	//这只是列表的空方法
    }

    /**
     * Saves page into prePage, fetches it, and inserts every item stamped with today's date. An
     * insert returning more than 0 counts as new; an exception is logged as a duplicate. The
     * method returns today's full rows, not just this page.
     */
    private List<Content> getData() {
	if (page != null) {
	    prePage = page;
	}
	int insertNum = 0;
	Log.d("xujun debug", "query history account");
	try {
	    Qiushibaike qs = new Qiushibaike();

	    qs.execute(page);
	    for (Content cc : qs.getContents()) {
		ContentValues insertItem = new ContentValues();
		insertItem.put("title", cc.getTitle());
		insertItem.put("contents", cc.getContents());
		insertItem.put("picurl", cc.getPicurl());
		insertItem.put("md5key", cc.getMd5key());
		insertItem.put("date", Tools.getToday());
		insertItem.put("comment", cc.getPinglun());
		insertItem.put("commenturl", cc.getPinglunurl());
		insertItem.put("author", cc.getAuthor());
		try {
		    long j = mDatabaseService.insert(insertItem, "qsbk");
		    if (j > 0) {
			insertNum++;
		    }
		} catch (Exception e) {
		    Log.i("jack", "重复的数据:" + e.getMessage());
		}
	    }

	    Log.i("page", "page1:" + page);
	    Log.i("page", "insertNum:" + insertNum);
	    page = qs.getNextP();
	    // If nothing new was inserted and a next page exists, fetches that page too. With all
	    // pages duplicate, execNum goes 0 to 4 across five fetches, then the fifth call sets
	    // flashRule and returns an empty list.
	    if (insertNum == 0 && page != null) {
		if (execNum > 3) {
		    Constans.flashRule = true;
		    return new ArrayList<Content>();
		}
		execNum++;
		Log.i("page", "page2:" + page);
		return getData();
	    }
	    // Cleared once a fetch inserts something or no next page remains.
	    Constans.flashRule = false;
	} catch (Exception e) {
	    page = prePage;
	    // Sends what 5 for the notice; the worker's own message still follows it.
	    handler.sendEmptyMessage(5);
	}
	return getTodayDataBySql();
    }

    /**
     * Reads today's rows ordered by _id, which is the order they were inserted.
     */
    private List<Content> getTodayDataBySql() {
	StringBuilder selectBuilder = new StringBuilder();
	selectBuilder.append("select ").append("*").append(" from ")
		.append("qsbk").append(" where ").append("date").append("= ?")
		.append(" order by ").append("_id");
	return mDatabaseService.getQueryContentList(selectBuilder.toString(),
		new String[] { Tools.getToday() });
    }

    /**
     * Same row mapping as getData, but without counting inserts or retrying; returns all of
     * today's rows.
     */
    private List<Content> insertData(List<Content> queryContentList) {
	StringBuilder selectBuilder = new StringBuilder();
	selectBuilder.append("select ").append("*").append(" from ")
		.append("qsbk").append(" where ").append("date").append("= ?")
		.append(" order by ").append("_id");
	for (Content cc : queryContentList) {
	    ContentValues insertItem = new ContentValues();
	    insertItem.put("title", cc.getTitle());
	    insertItem.put("contents", cc.getContents());
	    insertItem.put("picurl", cc.getPicurl());
	    insertItem.put("md5key", cc.getMd5key());
	    insertItem.put("date", Tools.getToday());
	    insertItem.put("comment", cc.getPinglun());
	    insertItem.put("commenturl", cc.getPinglunurl());
	    insertItem.put("author", cc.getAuthor());
	    try {
		mDatabaseService.insert(insertItem, "qsbk");
	    } catch (Exception e) {
		Log.i("jack", "重复的数据:" + e.getMessage());
	    }
	}
	return mDatabaseService.getQueryContentList(selectBuilder.toString(),
		new String[] { Tools.getToday() });
    }

    /**
     * Bulk load from the current page. It leaves prePage alone, and on failure page stays
     * unchanged while what 5 is sent.
     */
    private void onekeyload() {
	try {
	    Constans.isWifi = ContextUtil.isWifi(this);
	    Qiushibaike qs = new Qiushibaike();
	    qs.onekeyLoad(page);
	    contentsData = insertData(qs.getContents());
	    page = qs.getNextP();
	} catch (Exception e) {
	    handler.sendEmptyMessage(5);
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    if (!isExit) {
		// The first back press also prunes old rows using the date from
		// Tools.getLastDay(-guidangday).
		mDatabaseService.delete(Tools.getLastDay(-guidangday), "qsbk");
		isExit = true;
		Toast.makeText(this, "再按一次退出糗百神器", Toast.LENGTH_SHORT).show();
		if (!hasTask) {
		    hasTask = true;
		    // Only one reset task is pending at a time; a second press within 2000 ms finishes the
		    // activity and kills the process.
		    tExit.schedule(new ExitTask(), 2000);
		}
	    } else {
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	    }
	}
	return false;
    }

    /**
     * Runs on the timer's thread and reopens the two-press window.
     */
    class ExitTask extends TimerTask {
	@Override
	public void run() {
	    isExit = false;
	    hasTask = false;
	}
    }

    @Override
    protected void onDestroy() {
	// Shutdown refuses new tasks, but loads already running finish.
	executorService.shutdown();
	// A wait for a second back press ends with the timer.
	tExit.cancel();
	// The static flags outlive this instance, so they are reset for the next one.
	isExit = hasTask = false;
	super.onDestroy();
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

    @Override
    protected void onStart() {
	super.onStart();
	System.out.println(111);
    }

    @Override
    protected void onRestart() {
	super.onRestart();
	System.out.println(222);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	return false;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * 创建menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
	super.onCreateOptionsMenu(aMenu);
	// The ids match the constants that onOptionsItemSelected switches on.
	aMenu.add(0, RIJIAN_ID, 0, "日间模式");
	aMenu.add(0, YEJIAN_ID, 1, "夜间模式");
	return true;
    }

    /**
     * menu响应操作
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem aMenuItem) {
	switch (aMenuItem.getItemId()) {
	    case RIJIAN_ID:
		Constans.isNight = false;
		change = false;
		// Rebuilds the layout under the new theme. The footer is removed from the old list before
		// setUpViews finds the new list and re-reads today's rows.
		setContentView(Constans.getMainList());
		viewBookList.removeFooterView(list_footer);
		setUpViews();
		setUpListeners();
		addAdview();
		break;
	    case YEJIAN_ID:
		Constans.isNight = true;
		// Same rebuild as the day branch, with the night flag set.
		change = false;
		setContentView(Constans.getMainList());
		viewBookList.removeFooterView(list_footer);
		setUpViews();
		setUpListeners();
		addAdview();
		break;
	}
	return super.onOptionsItemSelected(aMenuItem);
    }

}
