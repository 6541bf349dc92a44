/*
 * Holds one knowledge entry's ID and title as strings; KnowAdapter shows the title in each row.
 */
package com.torvovio.platform.bean;

/**
 * 知识库首页列表项，字段名即接口返回的 JSON 键。
 */
public class KnowBean {
	private String knowledge_id;//知识ID
	private String title;//标题

	public String getKnowledge_id() {
		return knowledge_id;
	}
	public void setKnowledge_id(String knowledge_id) {
		this.knowledge_id = knowledge_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
