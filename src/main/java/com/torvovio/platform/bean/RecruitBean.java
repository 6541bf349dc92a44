/*
 * Holds one recruitment entry as strings and is Serializable so it can be passed in an Intent as
 * an extra. The accessors for recruitment_id are getRecruitmentId and setRecruitmentId; the other
 * accessors follow the field names.
 */
package com.torvovio.platform.bean;

import java.io.Serializable;

/**
 * 招聘信息列表项，字段名即接口返回的 JSON 键；作为 Intent 的 Serializable extra 传递。
 */
public class RecruitBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java serialization from deriving one from the class's shape,
	 * so adding a member does not by itself make a serialized copy unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String recruitment_id;//招聘信息ID
	/**
	 * Held as the strings "0" or "1", so compare it with equals, not as a number.
	 */
	private String currentstatus;//招聘中：0 失效：1
	private String provice;//省
	private String city;//市
	private String tonnage;//吨数
	private String type;//机型
	private String address;//地址
	private String company;//公司
	private String createdate;//创建时间

	public String getRecruitmentId() {
		return recruitment_id;
	}
	public void setRecruitmentId(String recruitment_id) {
		this.recruitment_id = recruitment_id;
	}
	public String getCurrentstatus() {
		return currentstatus;
	}
	public void setCurrentstatus(String currentstatus) {
		this.currentstatus = currentstatus;
	}
	public String getProvice() {
		return provice;
	}
	public void setProvice(String provice) {
		this.provice = provice;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getTonnage() {
		return tonnage;
	}
	public void setTonnage(String tonnage) {
		this.tonnage = tonnage;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
}
