/*
 * Plain data holder: every field is a string except the reply list. Each getter and setter only
 * reads or assigns its field, with no checks or copies, so the list returned is the very list that
 * was set. A comment and its replies travel together in one object, so showing a comment thread
 * needs no second lookup.
 */
package com.torvovio.platform.vo;

import com.torvovio.platform.bean.CommentBean;

import java.util.List;

/**
 * 帖子的一条评论，字段名即接口返回的 JSON 键；postCommentReclist 为该评论下的回复。
 */
public class CircleCommentVo {
	private String comment_id;//评论ID
	private String createuserid;//评论人ID
	private String username;//评论人
	private String imghead;//头像
	private String commentcontent;//评论内容
	private String createdate;//评论时间
	/**
	 * Stays null until set, so callers must check it before iterating.
	 */
	private List<CommentBean> postCommentReclist;//回复列表

	public String getComment_id() {
		return comment_id;
	}
	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}
	public String getCreateuserid() {
		return createuserid;
	}
	public void setCreateuserid(String createuserid) {
		this.createuserid = createuserid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getImghead() {
		return imghead;
	}
	public void setImghead(String imghead) {
		this.imghead = imghead;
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
	public List<CommentBean> getPostCommentReclist() {
		return postCommentReclist;
	}
	public void setPostCommentReclist(List<CommentBean> postCommentReclist) {
		this.postCommentReclist = postCommentReclist;
	}
}
