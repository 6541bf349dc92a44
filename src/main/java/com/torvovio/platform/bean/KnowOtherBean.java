/*
 * Holds one news, maintenance or safety entry as strings; KnowOtherAdapter shows title and
 * readnumber, replacing an empty readnumber with 0.
 */
package com.torvovio.platform.bean;

/**
 * 资讯/保养/安全列表项，字段名即接口返回的 JSON 键。
 */
public class KnowOtherBean {
	private String knowledge_id;//知识ID
	private String title;//标题
	/**
	 * Held as text, not a number, so it is shown exactly as it arrives.
	 */
	private String readnumber;//阅读数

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
	public String getReadnumber() {
		return readnumber;
	}
	public void setReadnumber(String readnumber) {
		this.readnumber = readnumber;
	}
}
