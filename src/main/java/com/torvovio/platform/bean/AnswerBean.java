/*
 * Holds one answer as plain strings, with a getter and setter per field; counts and flags such as
 * allnum and ispraise stay as text, so callers compare or parse them themselves.
 */
package com.torvovio.platform.bean;

/**
 * 专家问题的回答，字段名即接口返回的 JSON 键。
 */
public class AnswerBean {
	private String qusetionid;//问题ID
	private String username;//回答人
	private String imghead;//头像
	private String content;//回答内容
	private String createdate;//回答时间
	private String allnum;//点赞数
	/**
	 * Compare this as a string, for example "1".equals(getIspraise()), which also copes with null.
	 */
	private String ispraise;//1 已点赞

	public String getQusetionid() {
		return qusetionid;
	}
	public void setQusetionid(String qusetionid) {
		this.qusetionid = qusetionid;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getAllnum() {
		return allnum;
	}
	public void setAllnum(String allnum) {
		this.allnum = allnum;
	}
	public String getIspraise() {
		return ispraise;
	}
	public void setIspraise(String ispraise) {
		this.ispraise = ispraise;
	}
}
