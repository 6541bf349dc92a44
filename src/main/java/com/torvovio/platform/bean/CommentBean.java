/*
 * Plain String holder for one comment: the ids and names of the replying and replied-to users, the
 * text, a creation date and a comment id.
 */
package com.torvovio.platform.bean;

public class CommentBean{

	/**
	 * Every field starts null and each getter returns exactly what its setter stored, with no
	 * parsing or formatting, so date and id handling is left to callers.
	 */
	private String replayuserid;
	private String bereplayuserid;
	private String replayusername;
	private String bereplayusername;
	private String commentcontent;
	private String createdate;
	private String commentid;
	public String getReplayuserid() {
		return replayuserid;
	}
	public void setReplayuserid(String replayuserid) {
		this.replayuserid = replayuserid;
	}
	public String getBereplayuserid() {
		return bereplayuserid;
	}
	public void setBereplayuserid(String bereplayuserid) {
		this.bereplayuserid = bereplayuserid;
	}
	public String getReplayusername() {
		return replayusername;
	}
	public void setReplayusername(String replayusername) {
		this.replayusername = replayusername;
	}
	public String getBereplayusername() {
		return bereplayusername;
	}
	public void setBereplayusername(String bereplayusername) {
		this.bereplayusername = bereplayusername;
	}
	public String getCommentcontent() {
		return commentcontent;
	}
	public void setCommentcontent(String commentcontent) {
		this.commentcontent = commentcontent;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getCommentid() {
		return commentid;
	}
	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}
	
	
}
