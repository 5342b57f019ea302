/*
 * Serializable entry that links a House to a question, an unread count, a post time, a name and
 * content, plus a numeric time. posttime is text and time is a long starting at 0; nothing here
 * derives one from the other, so each must be set on its own.
 */
package com.lanvavio.android.hk591new.model;

import java.io.Serializable;

public class UserReview implements Serializable {
	private static final long serialVersionUID = -6495034191357754766L;

	private House house;
	private String question;
	private String numUnRead;
	private String posttime;
	private String name;
	private String content;
	/**
	 * Defaults to 0 when never set, and 0 is a valid long, so callers cannot tell an unset time
	 * from zero.
	 */
	private long time;

	public UserReview() {
		
	}
	
	public void setHouse(House house) {
		this.house = house;
	}
	
	public House getHouse() {
		return this.house;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
	
	public String getQuestion() {
		return this.question;
	}
		
	public void setNumUnRead(String numUnRead) {
		this.numUnRead = numUnRead;
	}
	
	public String getNumUnRead() {
		return this.numUnRead;
	}
	
	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}
	
	public String getPosttime() {
		return this.posttime;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getContent() {
		return this.content;
	}
	
	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	@Override
	public String toString() {
		// Leaves house out; strings print raw, with null shown as "null".
		return "UserReview{" +
				"question='" + question + '\'' +
				", numUnRead='" + numUnRead + '\'' +
				", posttime='" + posttime + '\'' +
				", name='" + name + '\'' +
				", content='" + content + '\'' +
				", time=" + time +
				'}';
	}
}
