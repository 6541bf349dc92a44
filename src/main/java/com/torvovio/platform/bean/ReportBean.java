/*
 * Holds one report row, an id and its text, as two mutable strings with plain getters and setters.
 */
package com.torvovio.platform.bean;

/**
 * 工作报告列表项，字段名即接口返回的 JSON 键。
 */
public class ReportBean {
	private String report_id;//报告ID
	private String content;//报告内容

	public String getReport_id() {
		return report_id;
	}
	public void setReport_id(String report_id) {
		this.report_id = report_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
