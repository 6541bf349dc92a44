/*
 * Carries the fields of one request-for-rent post as mutable strings with plain getters and
 * setters. Unlike RentinMessageBean it has no car id, province, city or coordinates. Instead it
 * adds type, brand and tonnage.
 */
package com.torvovio.platform.bean;

/**
 * 求租发布的请求参数：ReflectUtil.getFieldByObj 把每个字段按字段名作为参数名提交。
 */
public class RentoutReleaseBean {
	private String user_id;//用户ID
	private String rentalstate;//状态
	private String type;//车辆类型
	private String brand;//品牌
	/**
	 * Tonnage is text, so any unit or number check is left to whoever fills or reads it.
	 */
	private String tonnage;//吨位
	private String address;//使用地址
	private String configure;//工况配置
	private String details;//详细信息

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getRentalstate() {
		return rentalstate;
	}
	public void setRentalstate(String rentalstate) {
		this.rentalstate = rentalstate;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getConfigure() {
		return configure;
	}
	public void setConfigure(String configure) {
		this.configure = configure;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
}
