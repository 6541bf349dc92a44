/*
 * Carries one job seeker's résumé details as Strings: contact data, machine type, tonnage and
 * brand, certificate image fields and a share link. Every accessor stores or returns its value
 * unchanged, so unlike JobManagerBean no getter formats dates or decorates text. Implementing
 * Serializable lets the whole object be written with Java serialization.
 */
package com.torvovio.platform.bean;

import java.io.Serializable;

public class JobDetailBean implements Serializable {
	/**
	 * Fixed at 1L, so adding or removing fields does not change the version; older serialized
	 * copies still load, and any fields they lack are left null.
	 */
	private static final long serialVersionUID = 1L;
	private String username;
	private String address;//地址
	private String provice;//省
	private String city;//市
	private String phone;
	/**
	 * birthdata and driverdate are kept as raw strings, with no parsing or validation here.
	 */
	private String birthdata;
	private String driverdate;
	private String type;
	private String tonnage;
	
	/**
	 * Both certificate image fields hold Strings only; nothing in this class loads, checks or
	 * converts them.
	 */
	private String imgoperation;//执业证
	private String imgdrive;//从业证
	private String other;
	/**
	 * Identifies the résumé this object describes; this class holds no title or status for it.
	 */
	private String findjob_id;//简历的ID
	
	private String brand;
	
	private String email;//邮箱
	private String sex;//性别
	private String salaryid;//工资
	private String shareurl;
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getSalaryid() {
		return salaryid;
	}
	public void setSalaryid(String salaryid) {
		this.salaryid = salaryid;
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
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getBirthdata() {
		return birthdata;
	}
	public void setBirthdata(String birthdata) {
		this.birthdata = birthdata;
	}
	public String getDriverdate() {
		return driverdate;
	}
	public void setDriverdate(String driverdate) {
		this.driverdate = driverdate;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTonnage() {
		return tonnage;
	}
	public void setTonnage(String tonnage) {
		this.tonnage = tonnage;
	}
	public String getImgoperation() {
		return imgoperation;
	}
	public void setImgoperation(String imgoperation) {
		this.imgoperation = imgoperation;
	}
	public String getImgdrive() {
		return imgdrive;
	}
	public void setImgdrive(String imgdrive) {
		this.imgdrive = imgdrive;
	}
	public String getOther() {
		return other;
	}
	public void setOther(String other) {
		this.other = other;
	}
	
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getFindjob_id() {
		return findjob_id;
	}
	public void setFindjob_id(String findjob_id) {
		this.findjob_id = findjob_id;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getShareurl() {
		return shareurl;
	}
	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}
}
