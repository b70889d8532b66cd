/*
 * Binds a list of Comment items to rows showing the comment text and the floor with the
 * commenter's name. The text size comes from a preference read once, when the adapter is built,
 * into Constans.frontSize.
 */
package com.daldevio.activity;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldevio.BaseApp;
import com.daldevio.Constans;
import com.daldevio.R;
import com.daldevio.entity.Comment;
import com.daldevio.util.PreferencesUtils;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Comment> cmsData;
	private String TAG = "jack";
	private String username;

	public CommentAdapter(Context context, List<Comment> cmsData,String username) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.cmsData = cmsData;
		this.username=username;
		// Writes the static Constans.frontSize, so each new adapter picks up the current setting.
		Constans.frontSize = PreferencesUtils.getStringPreference(mContext,
				BaseApp.SHARE_Front_Size, BaseApp.SHARE_Front_Size_Default);
	}
	/**
	 * Maps the setting to a size: "1" gives 18, "3" gives 23, any other value, such as "2", gives
	 * 21.
	 */
	private int getFrontSize() {
		int fsize=21;
		if (Constans.frontSize.equals("1"))
			fsize=18;
		else if(Constans.frontSize.equals("3"))
			fsize=23;
		return fsize;
	}

	@Override
	public int getCount() {
		return cmsData.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of throwing.
		return position >= getCount() ? null : cmsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(Constans.getComment(), null);
		}
		Comment cc = cmsData.get(position);
		convertView.setTag(Integer.valueOf(position));
		TextView sComment = (TextView) convertView.findViewById(R.id.comment_1);
		TextView sname = (TextView) convertView.findViewById(R.id.name_1);
		sComment.setTextSize(getFrontSize());
		sComment.setText(Html.fromHtml(cc.getContent()));
		// A null floor shows just the name; floor "3" with name "a" shows "3 a".
		sname.setText((cc.getFloor() == null ? "" : cc.getFloor() + " ") + cc.getName());	
		return convertView;
	}

	public List<Comment> getCmsData() {
		return cmsData;
	}

	/**
	 * Only swaps the reference; notifyDataSetChanged must follow for the rows to update.
	 */
	public void setCmsData(List<Comment> cmsData) {
		this.cmsData = cmsData;
	}
}
