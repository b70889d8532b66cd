package com.daldevio.entity;

/**
 * One archived day of qsbk and how many rows it holds.
 */
public class GuiDang {
	private String date;
	private int count;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
