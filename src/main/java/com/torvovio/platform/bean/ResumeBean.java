/*
 * Holds one resume row as three mutable strings. The class comment also ties the names to view
 * tags, so renaming a field affects both the reply keys and the list layout.
 */
package com.torvovio.platform.bean;

/**
 * 简历列表项，字段名即接口返回的 JSON 键，也是 item_driver_resume_list 里控件的 tag。
 */
public class ResumeBean {
	private String resume_id;//简历ID
	private String title;//标题
	private String createdate;//创建时间

	public String getResume_id() {
		return resume_id;
	}
	public void setResume_id(String resume_id) {
		this.resume_id = resume_id;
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
