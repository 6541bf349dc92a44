/*
 * Collects the fields of one rental post as plain mutable strings, each with a getter and setter
 * that store the value as given. Because the class comment ties each parameter name to its field
 * name, renaming a field changes the request the server receives. That includes keeping the
 * spelling provice as it stands.
 */
package com.torvovio.platform.bean;

/**
 * 出租发布的请求参数：ReflectUtil.getFieldByObj 把每个字段按字段名作为参数名提交。
 */
public class RentinMessageBean {
	/**
	 * Nothing sets a default, so a field no caller fills stays null.
	 */
	private String user_id;//用户ID
	private String carid;//车辆ID
	private String rentalstate;//状态
	private String configure;//工况配置
	private String details;//详细信息
	private String address;//所在地
	private String provice;//省
	private String city;//市
	/**
	 * Coordinates go out as the text set here; no formatting or range check happens in this class.
	 */
	private String lat;//纬度
	private String lng;//经度

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getCarid() {
		return carid;
	}
	public void setCarid(String carid) {
		this.carid = carid;
	}
	public String getRentalstate() {
		return rentalstate;
	}
	public void setRentalstate(String rentalstate) {
		this.rentalstate = rentalstate;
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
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
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
}
