/*
 * Holds the full recruitment detail as seventeen strings, with a getter and setter per field named
 * after it, such as getRecruitment_id and getUser_id. Unlike RecruitBean it is not Serializable,
 * so as it stands it cannot go into an Intent as a Serializable extra.
 */
package com.torvovio.platform.bean;

/**
 * 招聘详情，字段名即接口返回的 JSON 键。
 */
public class RecruitDetailBean {
	private String recruitment_id;//招聘信息ID
	private String shareurl;//分享地址
	private String user_id;//发布人ID
	/**
	 * This is text even though it is a count; parse it, for example with Integer.parseInt, before
	 * doing arithmetic, and expect an exception on non-numeric text.
	 */
	private String number;//招聘人数
	private String salaryid;//薪资
	private String provice;//省
	private String city;//市
	private String address;//地址
	private String createdate;//发布时间
	private String brand;//品牌
	private String tonnage;//吨数
	private String type;//机型
	private String other;//其他要求
	private String company;//公司
	/**
	 * username, tel and email are the contact details for the post, separate from user_id, which
	 * identifies the publisher's account.
	 */
	private String username;//联系人
	private String tel;//电话
	/**
	 * Any field never set stays null, so callers showing these values should expect null.
	 */
	private String email;//邮箱

	public String getRecruitment_id() {
		return recruitment_id;
	}
	public void setRecruitment_id(String recruitment_id) {
		this.recruitment_id = recruitment_id;
	}
	public String getShareurl() {
		return shareurl;
	}
	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getSalaryid() {
		return salaryid;
	}
	public void setSalaryid(String salaryid) {
		this.salaryid = salaryid;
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
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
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
	public String getOther() {
		return other;
	}
	public void setOther(String other) {
		this.other = other;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
