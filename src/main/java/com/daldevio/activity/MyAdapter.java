/*
 * Binds a list of Content to rows, reusing recycled views. Each row gets author, tag, text,
 * comment count, a comment tap that starts getCommentClass() with the post and its comment
 * address, and a picture. Pictures download on a static two-thread pool into a static map shared
 * by all adapters, keyed by address. The view's tag holds the address it currently wants, so a
 * late download for a recycled row is dropped. Callers swap rows with setContentsData and then
 * call notifyDataSetChanged themselves.
 */
package com.daldevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevio.Constans;
import com.daldevio.R;
import com.daldevio.entity.Content;
import com.daldevio.gather.Qiushibaike;
import com.daldevio.sql.DatabaseService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Rows of posts for every list: author, tag, text, picture and a comment control that opens
 * getCommentClass() for the row.
 */
public class MyAdapter extends BaseAdapter {
	/**
	 * Shared by every adapter; read on the main thread and written from loader threads, so each
	 * access synchronizes on the map.
	 */
	private static final Map<String, Bitmap> pictures = new HashMap<String, Bitmap>();
	/**
	 * At most two downloads run at once; further requests wait in the pool's queue.
	 */
	private static final ExecutorService pictureLoader = Executors.newFixedThreadPool(2);

	protected Context mContext;
	private LayoutInflater mInflater;
	private ListView listView;
	private List<Content> contentsData;
	private DatabaseService mDatabaseService;
	/** Set while the list flings; pictures are not loaded then. */
	private boolean flagBusy = false;
	/**
	 * Download results are posted here because ImageView may only be touched on the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public MyAdapter(Context context, ListView listView, List<Content> contentsData,
			DatabaseService mDatabaseService) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.listView = listView;
		this.contentsData = contentsData;
		this.mDatabaseService = mDatabaseService;
	}

	/**
	 * The screen that the comment control opens.
	 */
	public Class getCommentClass() {
		return CommentActivity.class;
	}

	@Override
	public int getCount() {
		return contentsData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end, for example for the footer's position, instead of throwing.
		return position >= getCount() ? null : contentsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not the post's database id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled view is given; every field below is set each time, so
			// a recycled row shows nothing stale.
			convertView = mInflater.inflate(Constans.getVlist(), null);
		}
		final Content cc = contentsData.get(position);
		((TextView) convertView.findViewById(R.id.qs_author)).setText(cc.getAuthor());
		((TextView) convertView.findViewById(R.id.qs_tag)).setText(cc.getTitle());
		((TextView) convertView.findViewById(R.id.qs_content)).setText(cc.getContents());
		TextView comment = (TextView) convertView.findViewById(R.id.qs_comment);
		// A null count shows as 0.
		comment.setText("评论(" + (cc.getPinglun() == null ? "0" : cc.getPinglun()) + ")");
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, getCommentClass());
				// Content is Parcelable, so the whole post travels in the intent.
				intent.putExtra("content", cc);
				intent.putExtra("commenturl", cc.getPinglunurl());
				mContext.startActivity(intent);
			}
		});
		showPicture((ImageView) convertView.findViewById(R.id.qs_pic), cc.getPicurl());
		return convertView;
	}

	private void showPicture(final ImageView view, final String url) {
		// The tag is set first so that a download still pending for this view's former address
		// fails the check in the posted runnable.
		view.setTag(url);
		// Clears the recycled row's old picture while the new one loads.
		view.setImageBitmap(null);
		if (url == null || url.length() == 0) {
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		Bitmap cached;
		synchronized (pictures) {
			cached = pictures.get(url);
		}
		if (cached != null) {
			view.setImageBitmap(cached);
		} else if (!flagBusy) {
			pictureLoader.submit(new Runnable() {
				public void run() {
					try {
						InputStream in = Qiushibaike.httpGet(url);
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						// Undecodable data is not cached, so a later bind tries again.
						if (bitmap == null) {
							return;
						}
						synchronized (pictures) {
							pictures.put(url, bitmap);
						}
						mainHandler.post(new Runnable() {
							public void run() {
								// Paints only if the view still wants this address.
								if (url.equals(view.getTag())) {
									view.setImageBitmap(bitmap);
								}
							}
						});
					} catch (Exception e) {
						// Failures are only logged; the picture stays blank and the address stays
						// uncached, so the next bind retries it.
						e.printStackTrace();
					}
				}
			});
		}
	}

	public List<Content> getContentsData() {
		return contentsData;
	}

	public void setContentsData(List<Content> contentsData) {
		this.contentsData = contentsData;
	}

	public void setFlagBusy(boolean flagBusy) {
		this.flagBusy = flagBusy;
	}

	/**
	 * The first visible row, counted from 1.
	 */
	public int getPosition() {
		// First visible position 0 gives 1.
		return listView.getFirstVisiblePosition() + 1;
	}
}
