/*
 * Plain holder for one downloaded day package: its day, its record count as a String
 * (DownFileManager stores the text of its sum), and the file name; id stays 0 until set.
 */
package com.daldevio.entity;

/**
 * One downloaded day package, a row of qsbk_zip.
 */
public class ZipContent {
	private int id;
	private String theday;
	private String totalrecord;
	private String filename;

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

	public String getTotalrecord() {
		return totalrecord;
	}

	public void setTotalrecord(String totalrecord) {
		this.totalrecord = totalrecord;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
