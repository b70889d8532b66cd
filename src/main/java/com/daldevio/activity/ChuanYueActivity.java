/*
 * Shows the stories of one past day as a list, starting from a random day and letting the user
 * pick another through DateWidget. Each fetch is a QiuShiChuanYueThread run on a one-thread
 * executor; it calls refreshList to load the current page and move page on to the next one. The
 * result goes back through handler, which on the main thread either replaces the list for a new
 * day or appends to it for the footer's "more" link, then resets the footer and date label.
 * isChangeDay and page are shared by the main thread and the fetch thread, and a fetch reads both
 * when it is built.
 */
package com.daldevio.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevio.Constans;
import com.daldevio.R;
import com.daldevio.calendar.DateWidget;
import com.daldevio.entity.Content;
import com.daldevio.gather.Qiushibaike;
import com.daldevio.sql.DatabaseService;
import com.daldevio.util.CalendarUtil;
import com.daldevio.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChuanYueActivity extends ListActivity implements OnItemClickListener, OnItemLongClickListener {
	
	private DatabaseService mDatabaseService;
	private MyAdapter adapter;
	private ListView viewBookList;
	/**
	 * Given to the adapter in onCreate; after that refreshList replaces this field with each
	 * fetch's list on the fetch thread, and run passes that list on in the message.
	 */
	private List<Content> contentsData = new ArrayList<Content>();
	private ProgressDialog progressDialog;
	private Button mAppHeaderMenu;
	private String selectDate;
	/**
	 * True makes the next fetch restart at the chosen day's first page and replace the list; the
	 * footer click sets it false so the fetch appends instead.
	 */
	private boolean isChangeDay=true;
	private static final int REQUEST_QUERYDATE = 3;
	/**
	 * One fetch at a time, in the order asked, so each one starts from the page the one before it
	 * left.
	 */
	private static int THREADPOOL_SIZE = 1;
	private ExecutorService executorService;
	/**
	 * Replaced in onCreate by the random day's page. After each fetch it holds the next page that
	 * Qiushibaike gave, which a "more" fetch continues from.
	 */
	private String page="http://www.qiushibaike.com/history/2011/11/1";
	private LinearLayout list_footer;
    private TextView tv_msg,riqi;
    private LinearLayout loading;
	
	/**
	 * Runs on the main thread. arg1 is 1 for a new day and 0 for "more", and obj is the fetched
	 * list, as set in QiuShiChuanYueThread.run.
	 */
	private Handler handler = new Handler(){				
       public void handleMessage(Message msg){
    	   	
	    		if(msg.what==5){   			
		    		Toast.makeText(ChuanYueActivity.this, "火星出差中。。。地球的朋友们，有什么要捎的东西吗?", Toast.LENGTH_SHORT).show();
		  	      } else {
		    			// What this fetch was asked for and what it got, whatever later ones changed.
		    			boolean isChangeDay = msg.arg1 == 1;
		    			List<Content> contentsData = (List<Content>) msg.obj;
		    			if(isChangeDay){
		    				// A new day hands its list to setContentsData; a "more" fetch appends
		    				// to the list from getContentsData.
		    				adapter.setContentsData(contentsData);
		    			}else{
		    				adapter.getContentsData().addAll(contentsData);
		    			}
		    			adapter.notifyDataSetChanged();
		    			if(progressDialog!=null)
		    			progressDialog.dismiss();
						if(isChangeDay){
							Toast.makeText(ChuanYueActivity.this, "哇塞，回到了"+selectDate, Toast.LENGTH_LONG).show();        	
							// Back to the top for a new day; after "more" the position stays where
							// the reader was.
							viewBookList.setSelection(0);
						}
		    			// Swaps the footer's spinner back to the "more" link built in addFootView.
		    			loading.setVisibility(View.GONE);
						tv_msg.setVisibility(View.VISIBLE);
						riqi.setText(selectDate);
						riqi.setVisibility(View.VISIBLE);
		    			if(contentsData == null || contentsData.size() == 0) {
		            	     Toast.makeText(ChuanYueActivity.this, "哎呀，这一天居然没有糗事，试试别的日子吧o(∩_∩)o...", Toast.LENGTH_LONG).show();  
		                 }
		    			
		    	 }  	  
          }
      };
        
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // selectDate is both the label under the list and the tail of the day's page path.
        selectDate = Tools.getRandomDay();
        page="http://www.qiushibaike.com/history/"+selectDate;
        setContentView(R.layout.chuanyue);
        mAppHeaderMenu = (Button) findViewById(R.id.app_header_menu);
        riqi=(TextView)findViewById(R.id.riqi);
        mAppHeaderMenu.setText("穿越");
        mAppHeaderMenu.setVisibility(Button.VISIBLE);
    	mAppHeaderMenu.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {			
				Intent i = new Intent(ChuanYueActivity.this, DateWidget.class);
				startActivityForResult(i, REQUEST_QUERYDATE);
			}    		
    		
    	});
        mDatabaseService = new DatabaseService(this);
        executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
        viewBookList = (ListView) findViewById(R.id.lstHistoryAccount); 
        setUpListeners();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("请注意");
        progressDialog.setMessage("正在穿越时空……");            
        // Submitted before the adapter exists, but the handler only sees the result on the main
        // thread after onCreate returns, by which time adapter is set.
        executorService.submit(new QiuShiChuanYueThread());
        progressDialog.show();
        adapter = new MyAdapter(this, viewBookList,contentsData, mDatabaseService);
        
        viewBookList.setAdapter(adapter);        
        addAdview();
		Log.i("ChuanYue", "111");
    }
    
    private void setUpListeners() {  
        addFootView();       
	}	
    
    private void addFootView(){		 
	     list_footer=(LinearLayout)LayoutInflater.from(this).inflate(Constans.getListFoot(), null);
		 tv_msg=(TextView)list_footer.findViewById(R.id.tv_msg);
		 loading=(LinearLayout)list_footer.findViewById(R.id.loading);				 
		 tv_msg.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Log.i("jack", "查看更多:"+page);
					// Set before the Runnable is built, because its field initializers read
					// isChangeDay and page at that moment.
					isChangeDay=false;
					executorService.submit(new QiuShiChuanYueThread());
					// The link stays hidden and the spinner shows until the handler swaps them
					// back.
					tv_msg.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);		
				}		
			});		
		  // Added in onCreate before setAdapter, the order older ListView versions require for
		  // footers.
		  viewBookList.addFooterView(list_footer);
	}  
    
    
	/**
	 * Runs on the fetch thread. It loads the list at page through Qiushibaike, keeps the contents
	 * in contentsData and moves page to getNextP, so the next "more" continues where this one
	 * stopped.
	 */
	private void refreshList(){
		Qiushibaike qs = new Qiushibaike();
		qs.execute(page);
		contentsData = qs.getContents();
		page=qs.getNextP();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//返回数据决定
	    if(requestCode==REQUEST_QUERYDATE && resultCode==RESULT_OK) {
		     // Set first so the fetch submitted below replaces the list and starts from the chosen
		     // day's page.
		     isChangeDay=true;
		     String day=data.getCharSequenceExtra("selectDate").toString();
		     int cday=CalendarUtil.compareDay(Tools.setDay(day));		     
		     // A positive result loads nothing, and page and the date shown stay on the previous day.
		     if(cday>0){
		    	 Toast.makeText(this,"亲，不能看大于今天的糗百哦", Toast.LENGTH_LONG).show(); 
		     }else{
		    	 selectDate=day;
		    	 page="http://www.qiushibaike.com/history/"+selectDate;
		    	 Log.i("ChuanYue", page);
			     // The dialog from onCreate is reused with the same settings.
			     progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		         progressDialog.setTitle("请注意");
		         progressDialog.setMessage("正在穿越时空……");            
		         executorService.submit(new QiuShiChuanYueThread());
		         progressDialog.show();
		     }
	     }
    }
   
    /**
     * One fetch request: it captures the mode and start page when built and reports its result to
     * handler.
     */
    class QiuShiChuanYueThread implements Runnable{
		// Read when the fetch is asked for: a new day starts from its first page, even if a "more"
		// still running moves page on meanwhile.
		private final boolean changeDay = isChangeDay;
		private final String dayPage = page;
		@Override
		public void run() {
			if(changeDay) page = dayPage;
			refreshList();
			// what 0 sends the message to the handler's list branch. contentsData is read right
			// after refreshList, and the single-thread executor runs no other fetch in between.
			Message msg = handler.obtainMessage(0, changeDay ? 1 : 0, 0, contentsData);
			handler.sendMessage(msg);
		}  	    	
	}
    
    private void addAdview(){
    }
    
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    	
    }
    
    
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    	
    	// false leaves the long press unconsumed.
    	return false;
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// addFootView inflates a new footer and rebinds tv_msg and loading. The old footer is
		// removed first so only one stays attached. This also runs right after onCreate. A load
		// still running keeps its spinner.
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
	protected void onDestroy() {
		// No new fetch is accepted after this; one already running still finishes and posts to
		// handler.
		executorService.shutdown();
		super.onDestroy();
	}
	   
    
}
