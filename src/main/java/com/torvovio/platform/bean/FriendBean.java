/*
 * String-only holder for a friend entry, combining user and friend ids, a name, a record id, a
 * message state, content, a creation date and a head image, all with pass-through accessors.
 */
package com.torvovio.platform.bean;

public class FriendBean {

	private String userid;
	private String username;
	private String friendid;
	
	private String friendrec_id;
	/**
	 * Held raw; no getter here maps it to text or colours, unlike the status getters in the
	 * manager beans.
	 */
	private String msgstate;
	private String content;
	private String createdate;
	private String imghead;
	
	
	/**
	 * Never computed here; whoever sorts or groups a friend list must fill it through
	 * setSortLetters before reading it, or it stays null.
	 */
	private String sortLetters;
	public String getFriendid() {
		return friendid;
	}
	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getFriendrec_id() {
		return friendrec_id;
	}
	public void setFriendrec_id(String friendrec_id) {
		this.friendrec_id = friendrec_id;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getImghead() {
		return imghead;
	}
	public void setImghead(String imghead) {
		this.imghead = imghead;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getMsgstate() {
		return msgstate;
	}
	public void setMsgstate(String msgstate) {
		this.msgstate = msgstate;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
