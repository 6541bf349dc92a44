/*
 * Plain String holder for one order: its id, name, number, end address, engcategory, tonnage and
 * car number, each with a pass-through getter/setter.
 */
package com.torvovio.platform.bean;

public class OrderBean{

	/**
	 * order_id and orderno are separate fields; nothing here links them or checks one against the
	 * other.
	 */
	private String order_id;
	
	private String ordername;
	private String orderno;
	private String endaddress;
	private String engcategory;
	private String tonnage;
	private String carnumber;
	
	public String getOrdername() {
		return ordername;
	}
	public void setOrdername(String ordername) {
		this.ordername = ordername;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getEndaddress() {
		return endaddress;
	}
	public void setEndaddress(String endaddress) {
		this.endaddress = endaddress;
	}
	public String getEngcategory() {
		return engcategory;
	}
	public void setEngcategory(String engcategory) {
		this.engcategory = engcategory;
	}
	public String getTonnage() {
		return tonnage;
	}
	public void setTonnage(String tonnage) {
		this.tonnage = tonnage;
	}
	public String getCarnumber() {
		return carnumber;
	}
	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}
	
}
