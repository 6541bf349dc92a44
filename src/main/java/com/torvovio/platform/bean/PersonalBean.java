/*
 * Holds the signed-in user's profile as strings, with a getter and setter per field. Because Gson
 * fills it by field name, the JSON key for the ID is user_id even though its accessors are
 * getUserId and setUserId. Renaming a field breaks that mapping.
 */
package com.torvovio.platform.bean;

/**
 * 登录用户的资料：登录接口的 data 由 Gson 按字段名填入，本地存于 SharedPreferences "cranceshare"。
 */
public class PersonalBean {
	private String loginname;//登录名
	private String sex;//性别
	private String username;//昵称
	private String merchant;//个人或公司
	private String createdate;//注册时间
	private String user_id;//用户ID
	private String imghead;//头像
	private String phone;//手机
	/**
	 * A string code, so test it with "1".equals(getIdentitytype()), which also handles a null
	 * value.
	 */
	private String identitytype;//身份，1 为管理者

	public String getLoginname() {
		return loginname;
	}
	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getMerchant() {
		return merchant;
	}
	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getUserId() {
		return user_id;
	}
	public void setUserId(String user_id) {
		this.user_id = user_id;
	}
	public String getImghead() {
		return imghead;
	}
	public void setImghead(String imghead) {
		this.imghead = imghead;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getIdentitytype() {
		return identitytype;
	}
	public void setIdentitytype(String identitytype) {
		this.identitytype = identitytype;
	}
}
