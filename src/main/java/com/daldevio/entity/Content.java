/*
 * Holds one post, whether read from a table row or parsed from a page. It is Parcelable, so it can
 * travel in an Intent, as MyAdapter sends it to the comment screen. writeToParcel and CREATOR must
 * handle the same nine fields in the same order: id first as an int, then eight strings. A new
 * field has to be added at the same place in both.
 */
package com.daldevio.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One post: a row of qsbk, qsbk_sc or qsbk_pl, or an item parsed from a page.
 */
public class Content implements Parcelable {
	private int id;
	private String date;
	private String title;
	private String picurl;
	private String contents;
	private String author;
	/**
	 * The key AppContext.pubBlogComment sends to name the post.
	 */
	private String md5key;
	/**
	 * The comment count as text; MyAdapter shows null as 0.
	 */
	private String pinglun;
	/**
	 * Sent to the comment screen as the "commenturl" extra.
	 */
	private String pinglunurl;

	public Content() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getMd5key() {
		return md5key;
	}

	public void setMd5key(String md5key) {
		this.md5key = md5key;
	}

	public String getPinglun() {
		return pinglun;
	}

	public void setPinglun(String pinglun) {
		this.pinglun = pinglun;
	}

	public String getPinglunurl() {
		return pinglunurl;
	}

	public void setPinglunurl(String pinglunurl) {
		this.pinglunurl = pinglunurl;
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the format CREATOR reads back; writeString accepts null, and readString
		// returns it as null.
		dest.writeInt(id);
		dest.writeString(date);
		dest.writeString(title);
		dest.writeString(picurl);
		dest.writeString(contents);
		dest.writeString(author);
		dest.writeString(md5key);
		dest.writeString(pinglun);
		dest.writeString(pinglunurl);
	}

	public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
		public Content createFromParcel(Parcel in) {
			// The nested Creator sets the private fields directly, with no setters needed.
			Content c = new Content();
			c.id = in.readInt();
			c.date = in.readString();
			c.title = in.readString();
			c.picurl = in.readString();
			c.contents = in.readString();
			c.author = in.readString();
			c.md5key = in.readString();
			c.pinglun = in.readString();
			c.pinglunurl = in.readString();
			return c;
		}

		// Required by Parcelable.Creator; the array's elements start null.
		public Content[] newArray(int size) {
			return new Content[size];
		}
	};
}
