/*
 * Holds one car row as strings with a getter and setter per field; car_id keeps its underscore in
 * the accessor names getCar_id and setCar_id.
 */
package com.torvovio.platform.bean;

/**
 * 机主的车辆列表项，字段名即接口返回的 JSON 键。
 */
public class CarBean {
	private String car_id;//车辆ID
	private String title;//车辆名称
	private String username;//驾驶员
	/**
	 * Check this field for emptiness, not for a particular value.
	 */
	private String hasnew;//有新日志时不为空

	public String getCar_id() {
		return car_id;
	}
	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getHasnew() {
		return hasnew;
	}
	public void setHasnew(String hasnew) {
		this.hasnew = hasnew;
	}
}
