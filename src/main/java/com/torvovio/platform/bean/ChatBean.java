/*
 * Holds one chat message as strings, with a getter and setter per field. ChatAdapter compares
 * fromuserid with the current user's ID to choose the row's side, and shows fromusername,
 * fromuserimg, content and createdate.
 */
package com.torvovio.platform.bean;

/**
 * 私信记录，字段名即接口返回的 JSON 键；from* 为发送人。
 */
public class ChatBean {
	private String fromuserid;//发送人ID
	private String fromusername;//发送人
	private String fromuserimg;//发送人头像
	private String content;//内容
	/**
	 * Kept as text; ChatAdapter hands it to DateUtils for display.
	 */
	private String createdate;//发送时间

	public String getFromuserid() {
		return fromuserid;
	}
	public void setFromuserid(String fromuserid) {
		this.fromuserid = fromuserid;
	}
	public String getFromusername() {
		return fromusername;
	}
	public void setFromusername(String fromusername) {
		this.fromusername = fromusername;
	}
	public String getFromuserimg() {
		return fromuserimg;
	}
	public void setFromuserimg(String fromuserimg) {
		this.fromuserimg = fromuserimg;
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
}
