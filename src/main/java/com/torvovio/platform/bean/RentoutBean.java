/*
 * Holds one request-for-rent listing row as plain mutable strings, with a getter and setter per
 * field and no checks. An unset field reads as null.
 */
package com.torvovio.platform.bean;

/**
 * 求租信息列表项，字段名即接口返回的 JSON 键。
 */
public class RentoutBean {
	private String findrent_id;//求租信息ID
	/**
	 * Free text: the listed states are not enforced here.
	 */
	private String rentalstate;//状态：求租/已成交/已失效
	private String title;
	private String address;//地址
	/**
	 * This key is merchant, while RentalBean names its field merchar; each must match its own
	 * reply.
	 */
	private String merchant;//个人或公司
	private String company;//公司
	private String createdate;//发布时间

	public String getFindrent_id() {
		return findrent_id;
	}
	public void setFindrent_id(String findrent_id) {
		this.findrent_id = findrent_id;
	}
	public String getRentalstate() {
		return rentalstate;
	}
	public void setRentalstate(String rentalstate) {
		this.rentalstate = rentalstate;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMerchant() {
		return merchant;
	}
	public void setMerchant(String merchant) {
		this.merchant = merchant;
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
