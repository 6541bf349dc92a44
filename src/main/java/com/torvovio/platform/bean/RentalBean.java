/*
 * Holds one rental listing row as plain mutable text fields, each read and written through its own
 * getter and setter with no checks. Every value, the coordinates and date included, is a String,
 * so any parsing or number handling falls to the code that reads the bean. A field the reply did
 * not fill stays null.
 */
package com.torvovio.platform.bean;

/**
 * 出租信息列表项，字段名即接口返回的 JSON 键。
 */
public class RentalBean {
	private String rental_id;//出租信息ID
	/**
	 * Stored as free text: the bean does not hold it to the states listed, so readers should
	 * expect other values or null.
	 */
	private String rentalstate;//状态：待租/施工/施工中/即将下线
	private String title;
	private String imgcar;//车辆图片
	private String address;//地址
	private String merchar;//个人或公司
	private String company;//公司
	private String createdate;//发布时间
	/**
	 * Latitude and longitude stay as the text they arrive in, and nothing here checks that they
	 * parse as numbers or lie in range.
	 */
	private String lat;//纬度
	private String lng;//经度

	public String getRental_id() {
		return rental_id;
	}
	public void setRental_id(String rental_id) {
		this.rental_id = rental_id;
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
	public String getImgcar() {
		return imgcar;
	}
	public void setImgcar(String imgcar) {
		this.imgcar = imgcar;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMerchar() {
		return merchar;
	}
	public void setMerchar(String merchar) {
		this.merchar = merchar;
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
