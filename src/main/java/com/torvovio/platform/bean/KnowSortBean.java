/*
 * Holds one performance-table entry's ID and title as strings; KnowSortAdapter shows the title in
 * each row.
 */
package com.torvovio.platform.bean;

/**
 * 性能表列表项，字段名即接口返回的 JSON 键。
 */
public class KnowSortBean {
	private String performance_id;//性能表ID
	private String title;//标题

	public String getPerformance_id() {
		return performance_id;
	}
	public void setPerformance_id(String performance_id) {
		this.performance_id = performance_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
