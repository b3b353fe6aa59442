/*
 * A plain holder for one reply: ids, poster name, body, posted text, and two flags for whether it
 * was edited and whether its poster started the thread. String fields start empty, so getters
 * return null only if a setter was given null.
 */
package com.torranor.whirly;

/**
 * One reply in a thread page, its body already rewritten by wpParser for Html.fromHtml.
 */
public class Post {
	private int id;
	private int userId;
	private String userName = "";
	private String body = "";
	private String posted = "";
	private boolean edited;
	private boolean op;

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getPosted() {
		return posted;
	}

	public void setPosted(String posted) {
		this.posted = posted;
	}

	public boolean getEdited() {
		return edited;
	}

	public void setEdited(boolean edited) {
		this.edited = edited;
	}

	public boolean isOP() {
		return op;
	}

	public void setOP(boolean op) {
		this.op = op;
	}
}
