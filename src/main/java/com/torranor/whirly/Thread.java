/*
 * One fetched page of a thread: its title, its page number, the total page count, and its posts.
 * The posts sit in a package-visible list that other classes fill and read directly.
 */
package com.torranor.whirly;

import java.util.ArrayList;

/**
 * One page of a thread. A page without page links is page 1 of 1.
 */
public class Thread {
	private String name = "";
	private int currentPageNo = 1;
	private int pageCount = 1;
	ArrayList<Post> posts = new ArrayList<Post>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCurrentPageNo() {
		return currentPageNo;
	}

	public void setCurrentPageNo(int currentPageNo) {
		this.currentPageNo = currentPageNo;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
