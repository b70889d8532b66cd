/*
 * Shows a list of comic entries for one day. The entries are fetched a page at a time through
 * BaoZouGather on a single worker thread and displayed by MyAdapter. Each fetch runs refreshList
 * off the UI thread and then posts to the handler, which swaps the adapter's data, hides the
 * progress dialog and resets the footer. The offset within the day lives in a static field of
 * BaoZouGather and in a preference, so it survives a restart on the same day. Tapping the footer
 * text fetches the next page, and a new day can be picked through DateWidget.
 */
package com.daldevio.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevio.BaseApp;
import com.daldevio.Constans;
import com.daldevio.R;
import com.daldevio.calendar.DateWidget;
import com.daldevio.entity.Content;
import com.daldevio.gather.BaoZouGather;
import com.daldevio.sql.DatabaseService;
import com.daldevio.util.CalendarUtil;
import com.daldevio.util.Md5Encrypt;
import com.daldevio.util.PreferencesUtils;
import com.daldevio.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaoZouActivity extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        AbsListView.OnScrollListener {

    private final static int REQUEST_QUERYDATE = 3;
    // One fetch at a time, in the order asked, since all of them share BaoZouGather's offset.
    private static int THREADPOOL_SIZE = 1;
    private Button mAppHeaderMenu;
    private String selectDate;
    private  MyAdapter adapter;
    private  List<Content> contentsData=new ArrayList<Content>();
    private ListView viewBookList;
    private TextView riqi;
    private LinearLayout list_footer;
    private LinearLayout loading;
    private TextView tv_msg;
    /**
     * True for a new day (from onCreate or a date pick) and false for a footer fetch. It only
     * decides whether the handler shows the day-loaded toast.
     */
    private boolean isChangeDay=true;
    private ExecutorService executorService;
    private DatabaseService mDatabaseService;
	private ProgressDialog progressDialog;
    /**
     * Overwritten in onCreate before any fetch, and refreshList rebuilds it from pageFormat on
     * every fetch.
     */
    private String page="http://203.0.113.10/actions/BaoZouJson.action?theday=2014-02-19&idstart=0";
    private String pageFormat="http://203.0.113.10/actions/BaoZouJson.action?theday=%s&idstart=%s";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        selectDate = Tools.getToday();
        // idstart is static: today's offset carries on from where it was stored, and an offset
        // stored for another day starts today from 0.
        if (!PreferencesUtils.getStringPreference(this, BaseApp.SHARE_IDSTART, "").startsWith(selectDate + "#")) {
            BaoZouGather.idstart = 0;
        }
        page="http://203.0.113.10/actions/BaoZouJson.action?theday="+selectDate+"&idstart="+BaoZouGather.idstart;
        
        setContentView(R.layout.chuanyue);
        mAppHeaderMenu = (Button) findViewById(R.id.app_header_menu);
        riqi = (TextView) findViewById(R.id.riqi);
        mAppHeaderMenu.setText("暴漫历史");
        mAppHeaderMenu.setVisibility(View.VISIBLE);
        mAppHeaderMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	        	Intent i = new Intent(BaoZouActivity.this,DateWidget.class);
	            startActivityForResult(i, REQUEST_QUERYDATE);
			}
		});
     
        mDatabaseService=new DatabaseService(this);
        executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
        viewBookList=(ListView)findViewById(R.id.lstHistoryAccount);
        setUpListeners();
		 // 显示进度条
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("请注意");
        progressDialog.setMessage("正在读取"+selectDate+"的暴漫……");
		// The fetch is submitted before the adapter exists. This works because the handler that
		// uses adapter runs on the UI thread, which stays inside onCreate until the adapter is
		// set.
		executorService.submit(new BaoZouThread());// 启动线程
        progressDialog.show();
   
        adapter = new MyAdapter(this, viewBookList,contentsData,mDatabaseService);
        viewBookList.setAdapter(adapter);
        viewBookList.setOnScrollListener(this);
   
        addAdview();
       
        Log.i("ChuanYue", "111");

    }


	
    private void setUpListeners() {// 绑定事件
    	addFootView();
    }
    
    private void addFootView()
    {
        // The footer layout is chosen by isNight when it is inflated, which is why onResume
        // inflates it again.
        list_footer = (LinearLayout) LayoutInflater.from(this).inflate(Constans.getListFoot(), null);
		
		tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		tv_msg.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Log.i("jack", "查看更多:"+page);
				// Marks this as a next-page fetch so the handler skips the day-loaded toast.
				isChangeDay=false;
				executorService.submit(new BaoZouThread());// 启动线程
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
			}
		});
		
		viewBookList.addFooterView(list_footer);
    }

    // 填充数据
    private void refreshList() {
    	// Runs on the worker thread. The URL is built from the current day and the static offset,
    	// and setIdStart then saves whatever offset BaoZouGather.exec leaves behind. contentsData
    	// is replaced by a new list holding only this page's rows, so the screen shows one page at
    	// a time rather than an accumulated list.
    	page=String.format(pageFormat, selectDate,BaoZouGather.idstart);
    	BaoZouGather.exec(page);
    	// When exec leaves objList null, neither the saved offset nor contentsData changes, and
    	// the handler shows the previous page again.
    	if(BaoZouGather.objList!=null)
    	{
    		setIdStart(BaoZouGather.idstart);
    		contentsData = new ArrayList<Content>();
    		try {
    			// A missing or mistyped field throws into the empty catch, so the page keeps only
    			// the rows built before that entry.
    			for(int i=0;i<BaoZouGather.objList.length();i++)
    			{
    				String pic=BaoZouGather.objList.getJSONObject(i).getString("pic");
    				// Pictures ending in gif are skipped in any letter case. For example, a page
    				// of 10 entries with 3 gif pictures yields 7 rows.
    				if(pic!=null&&pic.toLowerCase().endsWith("gif"))
    				{
    					continue;
    				}
    				Content cc=new Content();
    				cc.setAuthor(BaoZouGather.objList.getJSONObject(i).getString("user"));
    				cc.setContents("");
    				cc.setDate(BaoZouGather.objList.getJSONObject(i).getString("theday"));
    				cc.setId(BaoZouGather.objList.getJSONObject(i).getInt("id"));
    				cc.setPicurl(pic);
    				cc.setTitle(BaoZouGather.objList.getJSONObject(i).getString("title"));
    				cc.setMd5key(Md5Encrypt.md5(cc.getPicurl()));
    				contentsData.add(cc);
    			}
    			
    		}
    		catch(Exception ex)
    		{
    			
    		}
    	}
		

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_QUERYDATE && resultCode == Activity.RESULT_OK) {
        	isChangeDay=true;
            String day = data.getCharSequenceExtra("selectDate").toString();
            
            day = Tools.setDay(day);
            
            int cday= CalendarUtil.compareDay(day);
            
            if(cday>0)
            {
                Toast.makeText(this,"亲，不能看大于今天的暴漫哦", Toast.LENGTH_LONG).show();
                return;
            }
            else if(day.compareTo("2014-02-13")<0)
            {
                Toast.makeText(this,"亲，小于2014-02-13的暴漫暂时不能看哦", Toast.LENGTH_LONG).show();
                return;
            }
            else
            {
            	selectDate = day;
            	// A newly chosen day always starts from offset 0, set after any fetch still running.
            	executorService.submit(new Runnable() {
            		public void run() {
            			BaoZouGather.idstart=0;
            		}
            	});
            	// This value is only logged. refreshList rebuilds page after the queued reset has
            	// run, so the fetch itself uses offset 0.
            	page=String.format(pageFormat, selectDate,BaoZouGather.idstart);
            	
                Log.i("ChuanYue", page);

                 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                 progressDialog.setTitle("请注意");
                 progressDialog.setMessage("正在读取"+selectDate+"的暴漫……");
         		// Queued behind the reset on the single worker, so this fetch starts at offset 0.
         		executorService.submit(new BaoZouThread());// 启动线程
                 progressDialog.show();
                
            }
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(msg.what==5)
        	{
                Toast.makeText(BaoZouActivity.this, "火星出差中。。。地球的朋友们，有什么要捎的东西吗?", Toast.LENGTH_SHORT).show();
        	}
        	else
        	{
                // Runs on the UI thread. The adapter receives the list object built by
                // refreshList, and later fetches replace that object rather than change it.
                adapter.setContentsData(contentsData);
                adapter.notifyDataSetChanged();
                //取消进度条
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Jumps back to the top because each fetch replaces the whole list.
                viewBookList.setSelection(0);//设置位置
                if(isChangeDay==true)
                {
                    Toast.makeText(BaoZouActivity.this,"成功读到了"+selectDate, Toast.LENGTH_LONG).show();
                }
                loading.setVisibility(View.GONE);
                tv_msg.setVisibility(View.VISIBLE);
                
                riqi.setText(selectDate);
                riqi.setVisibility(View.VISIBLE);
                
                if(contentsData==null||contentsData.size()==0)
                {
                    Toast.makeText(BaoZouActivity.this,"哎呀，这一天居然没有暴漫，试试别的日子吧o(∩_∩)o...", Toast.LENGTH_LONG).show();
                }
        	}	

        }
    };
    
    /**
     * Fetches on the worker thread, then sends an empty message so that the UI update runs on the
     * handler's thread.
     */
    class BaoZouThread implements Runnable {
        @Override
        public void run() {
        	refreshList();
        	Message msg = handler.obtainMessage();
        	handler.sendMessage(msg);
        }
    }



    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-adds the footer so it is inflated with the current theme's layout. A load still
        // running keeps its spinner.
        int busy = loading.getVisibility();
        viewBookList.removeFooterView(list_footer);
        addFootView();
        loading.setVisibility(busy);
        tv_msg.setVisibility(busy == View.VISIBLE ? View.GONE : View.VISIBLE);
    }


	private void addAdview()
	{

	}
   

    
    /**
     * Stores the value as selectDate + "#" + idStart, the form that onCreate checks with
     * startsWith; an offset of 20 is stored with the suffix #20. selectDate is read when the new
     * thread runs, not when this method is called.
     */
    private void setIdStart(final int idStart)
    {
    	new Thread(new Runnable() {
			public void run() {
				String value=selectDate + "#"+ idStart;
				PreferencesUtils.setStringPreferences(BaoZouActivity.this, BaseApp.SHARE_IDSTART, value);
			}
		}).start();
    	
    }


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// shutdown lets queued tasks finish but accepts no new ones.
		executorService.shutdown();
		super.onDestroy();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Marks the adapter busy only while a fling is in progress. Every scroll state change also
		// redraws the list.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			adapter.setFlagBusy(false);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			adapter.setFlagBusy(false);
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			adapter.setFlagBusy(true);
			break;
		default:
			break;
		}

		adapter.notifyDataSetChanged();
	}
	
  
}
