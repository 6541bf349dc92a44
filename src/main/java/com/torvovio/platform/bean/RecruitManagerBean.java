/*
 * Describes one recruitment post in a management list and converts raw fields for display.
 * getCurrentstatus maps status 0 and 1 to coloured HTML labels, getCurrentstatus_img maps the same
 * values to drawable ids, and getTitle always composes its text from province, city, tonnage and
 * type. The other values pass through unchanged, except that getCreatedate reformats the date.
 */
package com.torvovio.platform.bean;

import com.torvovio.platform.R;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.Utils;

import java.io.Serializable;

public class RecruitManagerBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String address;//地址
	private String provice;//省
	private String city;//市
	private String type ;//机型
	private String tonnage;//吨数
	private String company;//公司
	private String recruitment_id;//招聘信息的ID
	private String createdate;//创建时间
	
	private String currentstatus;//招聘中：0 失效：1
	private String currentstatus_img;
	
	private String title;
	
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
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	/**
	 * The accessor names differ from the field name recruitment_id; callers use getRecruitmentId
	 * and setRecruitmentId.
	 */
	public String getRecruitmentId() {
		return recruitment_id;
	}
	public void setRecruitmentId(String recruitment_id) {
		this.recruitment_id = recruitment_id;
	}
	public String getCurrentstatus() {
		if (currentstatus != null) {
			// A non-numeric status throws NumberFormatException; any number other than 0 or 1
			// gives "".
			switch (Integer.parseInt(currentstatus)) {
			case 0:
				return "<font color='#9F1DBF'>"+"招聘中"+"</font>";
			case 1:
				return "<font color='#EA5A1D'>"+"已失效"+"</font>";
			default:
				break;
			}
		}
		return "";
	}
	public void setCurrentstatus(String currentstatus) {
		this.currentstatus = currentstatus;
		
	}
	public String getCreatedate() {
		// The stored value is left untouched, so each call formats the server's date.
		if (!Utils.isEmpty(createdate)) {
			return DateUtils.getStringByFormat(createdate, "yyyy年MM月dd日");
		} else {
			return "";
		}
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getTitle() {
		// Rebuilt on every call and ignoring the title field, so setTitle does not change what is
		// returned; e.g. "江苏", "南京", "20", "挖掘机" give "江苏南京20吨挖掘机机手招聘".
		return provice + city + tonnage + "吨" + type + "机手招聘";
	}
	public void setTitle(String title) {
		this.title = title;
	}
	// 招聘状态对应的图标资源ID
	public String getCurrentstatus_img() {
		if (currentstatus != null) {
			switch (Integer.parseInt(currentstatus)) {
			case 0:
				// Stored in the field, so an unknown status returns whatever was last set.
				currentstatus_img = String.valueOf(R.drawable.lease);
				break;
			case 1:
				currentstatus_img = String.valueOf(R.drawable.invalid);
				break;
			default:
				break;
			}
		}
		return currentstatus_img;
	}
	public void setCurrentstatus_img(String currentstatus_img) {
		this.currentstatus_img = currentstatus_img;
	}
}
