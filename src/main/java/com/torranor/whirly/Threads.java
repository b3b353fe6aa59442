/*
 * One entry of a forum's thread list: id, title and page count. The count starts at 1, so a thread
 * parsed without page data reports a single page.
 */
package com.torranor.whirly;

/**
 * One row of a forum's thread list.
 */
public class Threads {
	private int id;
	private String name = "";
	private int pageCount = 1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
