/*
 * Lists the qsbk_sc favourites newest first, by descending _id, through the shared MyAdapter. A
 * long press deletes that row by its database id, then requeries the whole table and swaps the
 * result into the adapter. The list is therefore rebuilt from the table rather than edited in
 * place.
 */
package com.daldevio.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.daldevio.Constans;
import com.daldevio.R;
import com.daldevio.entity.Content;
import com.daldevio.sql.DatabaseService;

import java.util.List;

/**
 * Favourites (qsbk_sc), newest first; a long press deletes one.
 */
public class ShouCangActivity extends ListActivity {
	private DatabaseService mDatabaseService;
	private MyAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Constans.getMainList());
		mDatabaseService = new DatabaseService(this);
		ListView viewBookList = (ListView) findViewById(R.id.lstHistoryAccount);
		// The list loads only here and after a deletion; nothing else refreshes it while the
		// activity lives.
		adapter = new MyAdapter(this, viewBookList, favourites(), mDatabaseService);
		viewBookList.setAdapter(adapter);
		viewBookList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// No footer is added here, so every position maps to a row.
				Content cc = (Content) adapter.getItem(position);
				mDatabaseService.deleteScById(cc.getId());
				adapter.setContentsData(favourites());
				adapter.notifyDataSetChanged();
				Toast.makeText(ShouCangActivity.this, "收藏已删除", Toast.LENGTH_SHORT).show();
				// Returning true consumes the long press, so no ordinary click follows.
				return true;
			}
		});
		Button back = (Button) findViewById(R.id.app_header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private List<Content> favourites() {
		return mDatabaseService.getQueryContentList("select * from qsbk_sc order by _id desc", null);
	}
}
