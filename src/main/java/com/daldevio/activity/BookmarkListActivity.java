/*
 * Lists saved bookmarks read from the database, one row per bookmark showing its day, page and
 * read time. Tapping a row opens ZipReadActivity for that day's archive at the saved page and
 * position. A long press deletes the bookmark from the database and from the adapter's list. The
 * list is read only once, in onCreate, so bookmarks added elsewhere appear only when this screen
 * is created again.
 */
package com.daldevio.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevio.Constans;
import com.daldevio.R;
import com.daldevio.entity.BookMark;
import com.daldevio.sql.DatabaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BookmarkListActivity extends ListActivity {
    private  BookmarkAdapter adapter;
    private  List<BookMark> contentsData=new ArrayList<BookMark>();
    private DatabaseService mDatabaseService;
    private ListView viewBookList;
    private Button back;

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guidang_list_activity);
        mDatabaseService=new DatabaseService(this);
        viewBookList = (ListView) findViewById(R.id.lstHistoryAccount);
        contentsData = mDatabaseService.getBookMarkList();
        adapter = new BookmarkAdapter(BookmarkListActivity.this,contentsData);
        viewBookList.setAdapter(adapter);
        
        back = (Button) this.findViewById(R.id.app_header_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				BookmarkListActivity.this.finish();
			}
		});
        
        
        // nextInt(3) returns 0, 1 or 2, so the long-press hint shows on roughly one opening in
        // three.
        Random rd=new Random();

        if(rd.nextInt(3)==1)
        {
            Toast.makeText(this, "亲，长按某个书签，可以删除哦", Toast.LENGTH_SHORT).show();
        }

    }
    
    class BookmarkAdapter  extends BaseAdapter 
	{
		private String TAG = "jack";
		private Context mContext = null;
		private LayoutInflater mInflater = null;
		private List<BookMark> cmsData=null;
		
	
		
		public BookmarkAdapter(Context context, List<BookMark> cmsData) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(context);
			this.cmsData = cmsData;
		}
	
		@Override
		public int getCount() {
			return cmsData.size();
		}
	
		@Override
		public Object getItem(int position) {

	        // Returns null for a position past the end instead of throwing.
	        return position >= getCount() ? null : cmsData.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	        // Rows are reused, but both listeners are replaced on every bind, so a recycled row
	        // always acts on the bookmark it currently shows.
	        if (convertView == null) {
	        	convertView = mInflater.inflate(Constans.getGuidang(), null);
	        }
	        final BookMark cc=cmsData.get(position);
	       
	        final String date= cc.getTheday();
	        final String page= cc.getPage();
	        final int bid=cc.getId();
	        final int pindex=cc.getPindex();
	        
	        
	        convertView.setTag(position);
          
        	TextView date_g = (TextView) convertView.findViewById(R.id.date_g);
        	TextView count_g = (TextView) convertView.findViewById(R.id.count_g);
        	
        	date_g.setText(date);
        	// substring(5) keeps the read time from its sixth character on. A read time shorter
        	// than five characters throws StringIndexOutOfBoundsException while the row is drawn.
        	count_g.setText("第"+ page+"页("+cc.getReadtime().substring(5)+")"+"  >>");
        	
        	// The archive is found by day alone: the day string is wrapped as qb_ + day + .zip.
        	final String fileName="qb_"+date+".zip";
        	
        	convertView.setClickable(true);
        	convertView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext , ZipReadActivity.class);
	                Bundle b=new Bundle();
	                b.putString("fileName", fileName);
	                b.putString("theDay", date);
	                // The page is stored as a string and parsed only on tap, so a non-numeric
	                // value throws NumberFormatException at that point.
	                b.putInt("page", Integer.parseInt(page));
	                b.putInt("pindex", pindex);
	                intent.putExtras(b);
	                mContext.startActivity(intent);
				}

			});
        	
        	convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {				
                    // Deletes the bookmark by its database id, then removes the same object from
                    // the adapter's list. This keeps the rows in step without reading the database
                    // again.
                    mDatabaseService.deleteBookmarkById(bid);
                    cmsData.remove(cc);
                    notifyDataSetChanged();
                    Toast.makeText(BookmarkListActivity.this,"书签已删除", Toast.LENGTH_SHORT).show();
					// Consumed, so releasing the press does not also open the deleted bookmark.
					return true;
				}
			});
			
			return convertView;			
		}
		 public List<BookMark> getCmsData() {
			return cmsData;
		}

		public void setCmsData(List<BookMark> cmsData) {
			this.cmsData = cmsData;
		}
		
	}

}
