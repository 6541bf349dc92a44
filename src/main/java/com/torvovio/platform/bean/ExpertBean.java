/*
 * Plain holder of eight String values for one question entry, each reached through a getter/setter
 * pair that returns exactly what was stored.
 */
package com.torvovio.platform.bean;

public class ExpertBean {
	private String title;
	/**
	 * Kept as a String with no conversion, so callers must interpret its value themselves; the
	 * same holds for browse and answer.
	 */
	private String isover;
	private String createdate;
	private String qusetionid;
	private String browse;
	private String answer;
	private String imghead;
	private String username;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIsover() {
		return isover;
	}
	public void setIsover(String isover) {
		this.isover = isover;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getQusetionid() {
		return qusetionid;
	}
	public void setQusetionid(String qusetionid) {
		this.qusetionid = qusetionid;
	}
	public String getBrowse() {
		return browse;
	}
	public void setBrowse(String browse) {
		this.browse = browse;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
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
	
}
