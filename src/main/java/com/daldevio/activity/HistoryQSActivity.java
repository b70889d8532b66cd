/*
 * Shows one archived day of the qsbk table 20 rows at a time, starting from the "date" and "page"
 * extras. onCreate builds the list with a footer whose tap asks showPage for the next page.
 * showPage queries through getPage and swaps the rows into MyAdapter. Only when a page is accepted
 * does it update page and store the day and the following page number under BaseApp's archive
 * keys.
 */
package com.daldevio.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevio.BaseApp;
import com.daldevio.Constans;
import com.daldevio.R;
import com.daldevio.entity.Content;
import com.daldevio.sql.DatabaseService;
import com.daldevio.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through one archived day of qsbk (extras "date" and "page"), remembering the day and the
 * next page for GuiDangActivity's 上次阅读.
 */
public class HistoryQSActivity extends ListActivity {
	/**
	 * Rows per page; the offset is (p - 1) * PAGE_SIZE, so page 3 starts at row 40.
	 */
	private static final int PAGE_SIZE = 20;
	private DatabaseService mDatabaseService;
	private MyAdapter adapter;
	private ListView viewBookList;
	private TextView tv_msg;
	private String date;
	private int page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Constans.getMainList());
		mDatabaseService = new DatabaseService(this);
		date = getIntent().getStringExtra("date");
		// A missing "page" extra starts at page 1.
		page = getIntent().getIntExtra("page", 1);
		viewBookList = (ListView) findViewById(R.id.lstHistoryAccount);
		LinearLayout list_footer = (LinearLayout) LayoutInflater.from(this).inflate(Constans.getListFoot(), null);
		tv_msg = (TextView) list_footer.findViewById(R.id.tv_msg);
		tv_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// page is read at click time, so each tap moves on from the page showPage last
				// accepted.
				showPage(page + 1);
			}
		});
		// The footer is added before setAdapter, which older ListView versions require.
		viewBookList.addFooterView(list_footer);
		// Starts empty; showPage fills it.
		adapter = new MyAdapter(this, viewBookList, new ArrayList<Content>(), mDatabaseService);
		viewBookList.setAdapter(adapter);
		showPage(page);
		Button back = (Button) findViewById(R.id.app_header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private List<Content> getPage(int p) {
		// Ordering by _id keeps pages stable between queries; for p = 2 this is limit 20 offset
		// 20.
		return mDatabaseService.getQueryContentList(
				"select * from qsbk where date = ? order by _id limit ? offset ?",
				new String[] { date, String.valueOf(PAGE_SIZE), String.valueOf((p - 1) * PAGE_SIZE) });
	}

	private void showPage(int p) {
		List<Content> rows = getPage(p);
		// An empty first page is still shown and recorded; only an empty later page is refused,
		// leaving page and the stored record unchanged.
		if (rows.isEmpty() && p > 1) {
			Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
			return;
		}
		page = p;
		adapter.setContentsData(rows);
		adapter.notifyDataSetChanged();
		// The new page replaces the old rows, so the list scrolls back to the top.
		viewBookList.setSelection(0);
		tv_msg.setText("==第" + page + "页,点击查看下一页==");
		PreferencesUtils.setStringPreferences(this, BaseApp.GUIDANGRECORD_DAY, date);
		// Stores page + 1, so after reading page 2 the saved resume point is page 3.
		PreferencesUtils.setStringPreferences(this, BaseApp.GUIDANGRECORD_PAGE, String.valueOf(page + 1));
	}
}
