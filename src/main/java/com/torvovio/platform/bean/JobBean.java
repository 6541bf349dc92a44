/*
 * Holds one job-seeking entry as strings with a getter and setter per field, including the
 * location parts provice and city, the machine details tonnage and type, and the status code in
 * auditstatus.
 */
package com.torvovio.platform.bean;

/**
 * 求职信息列表项，字段名即接口返回的 JSON 键。
 */
public class JobBean {
	private String findjob_id;//求职信息ID
	/**
	 * The status is a string, so compare it with "1".equals(...) and the like rather than as a
	 * number; null matches none of the three codes.
	 */
	private String auditstatus;//1 求职中 2 已失效 3 已就职
	private String provice;//省
	private String city;//市
	private String tonnage;//吨数
	private String type;//机型
	private String address;//地址
	private String createdate;//创建时间

	public String getFindjob_id() {
		return findjob_id;
	}
	public void setFindjob_id(String findjob_id) {
		this.findjob_id = findjob_id;
	}
	public String getAuditstatus() {
		return auditstatus;
	}
	public void setAuditstatus(String auditstatus) {
		this.auditstatus = auditstatus;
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
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
}
