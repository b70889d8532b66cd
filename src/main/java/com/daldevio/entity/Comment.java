/*
 * Plain holder filled by whoever parses comments. Every field is a String that starts as null,
 * floor included, and no setter checks its value.
 */
package com.daldevio.entity;

/**
 * One comment on a post.
 */
public class Comment {
	private String name;
	private String content;
	private String floor;
	private String usrpic;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getUsrpic() {
		return usrpic;
	}

	public void setUsrpic(String usrpic) {
		this.usrpic = usrpic;
	}
}
