/*
 * Shows the comments of one story, passed in the intent as a Content plus a comment url, and lets
 * the user share it, add it to favorites or post a comment. Loading runs as QiuShiCommentThread on
 * the activity's executor, which runs two SearchTasks side by side, one by url and one by md5 key,
 * merges their lists and sends them to handler. The handler appends them to cmsData, the same list
 * the CommentAdapter was built with, and refreshes the view. Posting runs on its own thread and
 * reports to a handler made in the click; a successful post clears the editor and stores the story
 * in the qsbk_pl table.
 */
package com.daldevio.activity;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.daldevio.gather.Qiushibaike;
import com.daldevio.httpclient.StringUtils;
import com.daldevio.httpclient.UIHelper;
import com.daldevio.sql.DatabaseService;
import com.daldevio.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CommentActivity extends ListActivity implements OnScrollListener {
	
	/**
	 * md5key comes from the Content; when it is empty, posting a comment is refused.
	 */
	private String url,md5key;
	private ListView viewBookList;
	private List<Comment> cmsData = new ArrayList<Comment>();
	private ProgressDialog dialog;
	private Button back;
	private DatabaseService mDatabaseService;	
	private ExecutorService executorService;
	private static int THREADPOOL_SIZE = 2;
	private View bottomView;
	private CommentAdapter ccAdapter;
	private Content cc;
	private ImageView mShare,mFavorite; 
	private ViewSwitcher mFootViewSwitcher;
	private Button mFootPubcomment;
	private ImageView mFootEditebox;
	private EditText mFootEditer;
	LinearLayout mAdContainer;
	private ProgressDialog mProgress;
	private InputMethodManager imm;

	private Handler handler = new Handler(){
      public void handleMessage(Message msg){
    	  if(msg.what==5)
    	  {
			dialog.dismiss();
    		Toast.makeText(CommentActivity.this, "网络异常...请稍后重试", Toast.LENGTH_SHORT).show();
    	  }
    	  else
    	  {
    		  // Also reached from the back key's empty message, so the loading dialog closes
    		  // before the activity finishes.
    		  dialog.dismiss();
    		  // The comments found come with the message and join the adapter's list here, on the
    		  // main thread. The back key's message carries none.
    		  if(msg.obj!=null) cmsData.addAll((List<Comment>) msg.obj);
    		  // Hands the adapter the same list it already holds, then redraws the rows.
    		  ccAdapter.setCmsData(cmsData);
    		  ccAdapter.notifyDataSetChanged();
    	  }
      }
};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);        
        setContentView(Constans.getCommentList());
        addAdview();
        Intent intent = getIntent();
        Bundle b=intent.getExtras();
        cc = intent.getParcelableExtra("content");
        // Both extras are required: the story and the url its comments are loaded from.
        url=b.getString("commenturl");
        md5key=cc.getMd5key();
        mDatabaseService = new DatabaseService(this);
        executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);       
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle("请稍等");
        dialog.setMessage("正在读取数据……");
        // Submitted before the adapter is set, but its message is only handled on the main thread
        // after onCreate returns, so ccAdapter exists by then.
        executorService.submit(new QiuShiCommentThread());
        dialog.show();
        AppContext ac = (AppContext) getApplication();
		// Account name from AppContext's properties, handed to the adapter.
		String account=ac.getProperty(AppContext.ACCOUNT); 
        // The adapter gets the same list that the handler later fills with what the loading
        // thread found.
        ccAdapter = new CommentAdapter(this, cmsData,account);
        viewBookList = (ListView)findViewById(R.id.lstHistoryAccount); 
        viewBookList.setAdapter(ccAdapter);        
        viewBookList.setOnScrollListener(this);  
        back= (Button)findViewById(R.id.app_header_back);
        back.setVisibility(Button.VISIBLE);

       
            back.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();	
				}		        	
	        });
      
        initView();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mFootViewSwitcher = (ViewSwitcher) findViewById(R.id.news_detail_foot_viewswitcher);
		mFootPubcomment = (Button) findViewById(R.id.news_detail_foot_pubcomment);
		 mFootPubcomment.setOnClickListener(commentpubClickListener);
		 mFootEditebox = (ImageView) findViewById(R.id.news_detail_footbar_editebox);
		 // Switches the footer to the editor and focuses it; without a login a login dialog also
		 // appears, but the editor still opens.
		 mFootEditebox.setOnClickListener(new OnClickListener() {
            @Override
 			public void onClick(View v) {				
 				mFootViewSwitcher.showNext();
 				mFootEditer.setVisibility(View.VISIBLE);
 				mFootEditer.requestFocus();
 				mFootEditer.requestFocusFromTouch();	
 				AppContext ac = (AppContext) getApplication();
 				if(!ac.isLogin()){
 					UIHelper.showLoginDialog(CommentActivity.this);
 				}
 			}
 		});
		 mFootEditer = (EditText) findViewById(R.id.news_detail_foot_editer);
		 // Focus drives the soft keyboard: shown on gaining focus, hidden on losing it.
		 mFootEditer.setOnFocusChangeListener(new OnFocusChangeListener() {			
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						imm.showSoftInput(v, 0);
					}
					else {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
			// Back is consumed here in every case, so while the editor has focus it closes the
			// editor instead of reaching onKeyDown; any other key returns false and goes on.
			mFootEditer.setOnKeyListener(new OnKeyListener() {			
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						// Child 1 is the editor; going back to child 0 brings the footer bar back.
						if(mFootViewSwitcher.getDisplayedChild()==1) 
						{
							mFootViewSwitcher.setDisplayedChild(0);
							mFootEditer.clearFocus();
							mFootEditer.setVisibility(View.GONE);
						}
					}
					else return false;
					return true;
				}
			});
	}
	
	 private void initView() {
		 mShare = (ImageView) findViewById(R.id.news_detail_footbar_share);
		 mFavorite = (ImageView) findViewById(R.id.news_detail_footbar_favorite);
		 mShare.setOnClickListener(new View.OnClickListener() {
			 // Picks the share text: the story's contents if not blank, else its title, else a
			 // fixed text.
			 private String getStr() {
		            String str;
		            if (cc.getContents() != null && cc.getContents().trim().length() > 0) {
		                str = cc.getContents();
		            } else if (cc.getTitle() != null && cc.getTitle().trim().length() > 0) {
		                str = cc.getTitle();
		            } else {
		                str = "糗百神器";
		            }
		            return str;
		        }
			 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, cc.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, getStr());
                startActivity(Intent.createChooser(intent, "糗事分享"));				
			}			 
		 });
		 
		 mFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast comes before the insert, so it shows whether or not the insert throws;
				// an exception is only logged.
				Toast.makeText(CommentActivity.this, "糗事已收藏", Toast.LENGTH_SHORT).show();
				ContentValues insertItem = new ContentValues();
				insertItem.put("title", cc.getTitle());
				insertItem.put("contents", cc.getContents());
				insertItem.put("picurl", cc.getPicurl());
				insertItem.put("md5key", cc.getMd5key());
				insertItem.put("date", Tools.getToday());
				insertItem.put("comment", cc.getPinglun());
				insertItem.put("commenturl", cc.getPinglunurl());
				insertItem.put("author", cc.getAuthor());
				try{
					mDatabaseService.insert(insertItem,"qsbk_sc");
				}catch(Exception e){
					Log.i("jack", "重复的数据:"+e.getMessage());
				}	
			}    
		 });    
    }
	
	private void addAdview(){
    }
	
	/**
	 * Stores the same columns as a favorite, but in qsbk_pl, after a comment was posted.
	 */
	private void savePingLun(){
		ContentValues insertItem = new ContentValues();
		insertItem.put("title", cc.getTitle());
		insertItem.put("contents", cc.getContents());
		insertItem.put("picurl", cc.getPicurl());
		insertItem.put("md5key", cc.getMd5key());
		insertItem.put("date", Tools.getToday());
		insertItem.put("comment", cc.getPinglun());
		insertItem.put("commenturl", cc.getPinglunurl());
		insertItem.put("author", cc.getAuthor());
		try{
			mDatabaseService.insert(insertItem,"qsbk_pl");
		}catch(Exception e){
			Log.i("jack", "重复的数据:"+e.getMessage());
		}
	}

	// type 0 loads the comments from the url, any other type loads them by the content's md5 key
	class SearchTask implements Callable<List<Comment>> {
		public String url;
		public Content cc;
		public int type;
		SearchTask(Content cc,String url,int type) {
			this.cc=cc;
			this.url = url;
			this.type=type;
		}
		@Override
		public List<Comment> call() throws Exception {
			// Each task makes its own Qiushibaike, so the two tasks running side by side share no
			// instance.
			Qiushibaike qs = new Qiushibaike();
			List<Comment> comments;
			if(type==0)
				comments = qs.getCommentList(url);
			else
				comments = qs.getJackCommentList(cc.getMd5key());
				return comments;
			}
		}

	/**
	 * Runs on the activity's executor; it always ends by sending a message, so the loading dialog
	 * closes even when a search fails.
	 */
	class QiuShiCommentThread implements Runnable{
		@Override
		public void run() {
			// A separate pool so both searches run at once instead of one after the other.
			ExecutorService exec = Executors.newCachedThreadPool();
			List<Comment> found = new ArrayList<Comment>();
			List<SearchTask> searchTasks = new ArrayList<SearchTask>();
			searchTasks.add(new SearchTask(cc,url,0)); 
			searchTasks.add(new SearchTask(cc,url,1)); 
			try {
				// invokeAll waits until both tasks are done; the futures come back in list order,
				// url results first, then md5-key results.
				List<Future<List<Comment>>> futures = exec.invokeAll(searchTasks);
			for(Future<List<Comment>> future : futures) {
				// If a task failed, get throws and the catch below takes over; found keeps the
				// lists added before the failing one.
				found.addAll(future.get());				
			}
			exec.shutdown();
		}catch (InterruptedException e) {
			e.printStackTrace();
			Thread.interrupted();
		}catch(Exception e){
			e.printStackTrace();
		}
		// what 0 with the merged list as obj, handled by the handler's second branch.
		Message msg = handler.obtainMessage(0, found);		
		handler.sendMessage(msg);
	  }
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// The empty message carries no list, so the handler only dismisses the dialog and
			// redraws.
			handler.sendEmptyMessage(0);
			finish();
		}
		// Returns false for every key, back included; finish has already been called for back.
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			
	}
	
	/**
	 * Checks run in order: empty text, empty md5key, then login, each ending the click with a
	 * message before anything is sent.
	 */
	private OnClickListener commentpubClickListener = new OnClickListener() {		
		@SuppressLint("HandlerLeak") @Override
		public void onClick(final View v) {
			final String content = mFootEditer.getText().toString();
			if(StringUtils.isEmpty(content)) {
				UIHelper.ToastMessage(v.getContext(), "请输入评论内容");
				return;
			}
			
			if(StringUtils.isEmpty(md5key))
			{
				UIHelper.ToastMessage(v.getContext(), "不允许评论");
				return;
			}

			final AppContext ac = (AppContext) getApplication();
			if(!ac.isLogin()) {
				UIHelper.showLoginDialog(ac);			
				return;
			}
			
			// Indeterminate and cancelable, with no title; the handler below dismisses it when the
			// post ends.
			mProgress = ProgressDialog.show(v.getContext(), null, "发表中···", true, true);
			// Created in onClick on the main thread, so handleMessage runs there and may touch the
			// views.
			final Handler handler = new Handler() {				
				@Override
				public void handleMessage(Message msg) {			
					if(mProgress != null) {
						mProgress.dismiss();
					}
					// what 1 means pubBlogComment returned; on -1 the dialog only closes and the
					// editor keeps its text.
					if (msg.what ==1) {
						mFootViewSwitcher.setDisplayedChild(0);
						mFootEditer.clearFocus();
						mFootEditer.setText("");
						mFootEditer.setVisibility(View.GONE);
						UIHelper.ToastMessage(ac, "评论成功！");
						savePingLun();
					} 
				}
			};
			new Thread(){
				public void run() {
					Message msg = new Message();
					try {
						// Called off the main thread; any exception becomes what -1 with the
						// exception in obj.
						ac.pubBlogComment(md5key,content);
						msg.what = 1;	
						msg.obj = "";
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	};
	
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
		// No new loading is accepted after this; a load already running still finishes.
		executorService.shutdown();
		super.onDestroy();
	}

}
