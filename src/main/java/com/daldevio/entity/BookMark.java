/*
 * Plain holder for one qsbk_zip_mark row: its id, the package's day, a page kept as text, pindex
 * and readtime. It holds no logic and checks none of these values.
 */
package com.daldevio.entity;

/**
 * One bookmark in a day package, a row of qsbk_zip_mark.
 */
public class BookMark {
	private int id;
	private String theday;
	private String page;
	private int pindex;
	private String readtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTheday() {
		return theday;
	}

	public void setTheday(String theday) {
		this.theday = theday;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public int getPindex() {
		return pindex;
	}

	public void setPindex(int pindex) {
		this.pindex = pindex;
	}

	public String getReadtime() {
		return readtime;
	}

	public void setReadtime(String readtime) {
		this.readtime = readtime;
	}
}
