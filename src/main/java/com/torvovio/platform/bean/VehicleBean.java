/*
 * Serializable holder for one vehicle record: its id and plate, image and certificate fields,
 * brand, tonnage and type, creation and modification data, merchant, title, location and
 * projecttype. Every accessor passes its String through unchanged, so no formatting, parsing or
 * validation happens in this class.
 */
package com.torvovio.platform.bean;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, the runtime derives one from the class structure, so adding,
 * removing or retyping a field makes earlier serialized copies fail to load with
 * InvalidClassException.
 */
public class VehicleBean implements Serializable{
	
	private String car_id;
	private String carnumber;
	/**
	 * The image fields imgcar, certificateimg, imgdriver and imgtest are plain Strings; nothing
	 * here loads or checks them.
	 */
	private String imgcar;
	private String brand;
	private String tonnage;
	private String type;
	private String certificate;
	private String certificateimg;
	private String imgdriver;
	private String imgtest;
	
	/**
	 * These values arrive as raw strings; createdate and modifydate are not parsed, and the user
	 * id fields are not checked against each other.
	 */
	private String createdate;
	private String modifydate;
	private String modifyuserid;
	private String createuserid;
	private String merchant;
	
	/**
	 * title is returned only as set; unlike the manager beans, getTitle builds no fallback from
	 * brand, tonnage or type.
	 */
	private String title;
	private String caraddress;
	private String projecttype;
	
	public String getProjecttype() {
		return projecttype;
	}
	public void setProjecttype(String projecttype) {
		this.projecttype = projecttype;
	}
	public String getCaraddress() {
		return caraddress;
	}
	public void setCaraddress(String caraddress) {
		this.caraddress = caraddress;
	}
	
	public String getMerchant() {
		return merchant;
	}
	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}
	public String getCar_id() {
		return car_id;
	}
	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}
	public String getCarnumber() {
		return carnumber;
	}
	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}
	public String getImgcar() {
		return imgcar;
	}
	public void setImgcar(String imgcar) {
		this.imgcar = imgcar;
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
	public String getCertificate() {
		return certificate;
	}
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	public String getCertificateimg() {
		return certificateimg;
	}
	public void setCertificateimg(String certificateimg) {
		this.certificateimg = certificateimg;
	}
	public String getImgtest() {
		return imgtest;
	}
	public void setImgtest(String imgtest) {
		this.imgtest = imgtest;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getModifydate() {
		return modifydate;
	}
	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
	public String getModifyuserid() {
		return modifyuserid;
	}
	public void setModifyuserid(String modifyuserid) {
		this.modifyuserid = modifyuserid;
	}
	public String getCreateuserid() {
		return createuserid;
	}
	public void setCreateuserid(String createuserid) {
		this.createuserid = createuserid;
	}
	public String getImgdriver() {
		return imgdriver;
	}
	public void setImgdriver(String imgdriver) {
		this.imgdriver = imgdriver;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
