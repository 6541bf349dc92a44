/*
 * Holds one comment as four strings with a getter and setter each; since the field names double as
 * view tags, renaming a field also means changing the matching tag in item_knowcomment.
 */
package com.torvovio.platform.bean;

/**
 * 知识评论，字段名即接口返回的 JSON 键，也是 item_knowcomment 里控件的 tag。
 */
public class KnowCommentBean {
	private String imghead;//头像
	private String username;//评论人
	private String detail;//评论内容
	private String createdate;//评论时间

	public String getImghead() {
		return imghead;
	}
	public void setImghead(String imghead) {
		this.imghead = imghead;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
}
