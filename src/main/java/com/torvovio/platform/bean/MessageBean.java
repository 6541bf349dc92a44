/*
 * Holds one message's ID, title and time as strings; because the field names double as view tags
 * in item_mine_message, renaming a field means changing the matching tag too.
 */
package com.torvovio.platform.bean;

/**
 * 消息列表项，字段名即接口返回的 JSON 键，也是 item_mine_message 里控件的 tag。
 */
public class MessageBean {
	private String message_id;//消息ID
	private String title;//标题
	private String createdate;//时间

	public String getMessage_id() {
		return message_id;
	}
	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
}
