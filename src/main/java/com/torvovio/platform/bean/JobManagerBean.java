/*
 * Describes one résumé in a management list and turns its raw server fields into display text.
 * getCreatedate reformats the stored date, getAuditstatus maps the numeric status to coloured
 * HTML, getAuditstatus_img maps it to a drawable id, and getTitle builds a title when none is set.
 * getRealCreatedate exposes the unformatted date.
 */
package com.torvovio.platform.bean;

import com.torvovio.platform.R;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.Utils;

import java.io.Serializable;

public class JobManagerBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;//地址
	private String provice;//省
	private String city;//市
	private String type ;//机型
	private String tonnage;//吨数
	private String brand;//品牌
	private String findjob_id;//简历的ID
	private String createdate;//创建时间
	private String auditstatus;//审核状态
	private String auditstatus_img;//审核图标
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
	/**
	 * Appends the suffix on every read; a null type yields the literal text null followed by the
	 * suffix.
	 */
	public String getType() {
		return type+"驾驶员";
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
	public String getCreatedate() {
		// An empty value short-circuits to "", so DateUtils only receives non-empty input.
		if (!Utils.isEmpty(createdate)) {
			return DateUtils.getStringByFormat(createdate, "yyyy年MM月dd日");
		} else {
			return "";
		}
	}
	
	public String getRealCreatedate() {
		return createdate;
	}
	
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getAuditstatus() {
		if (auditstatus != null) {
			// Integer.parseInt throws NumberFormatException on a non-numeric status; numbers other
			// than 0, 1 and 2 fall through to "".
			switch (Integer.parseInt(auditstatus)) {
			case 0:
				return "<font color='#54AEFA'>"+"审核中"+"</font>";
			case 1:
				return "<font color='#9F1DBF'>"+"求职中"+"</font>";
			case 2:
				return "<font color='#EA5A1D'>"+"已失效"+"</font>";
			default:
				break;
			}
		}
		return "";
	}
	public void setAuditstatus(String auditstatus) {
		this.auditstatus = auditstatus;
	}
	
	// 审核状态对应的图标资源ID
	public String getAuditstatus_img() {
		if (auditstatus != null) {
			switch (Integer.parseInt(auditstatus)) {
			case 0:
				// The id is cached in the field, so an unknown status returns the last stored
				// value, which may come from setAuditstatus_img.
				auditstatus_img = String.valueOf(R.drawable.offline);
				break;
			case 1:
				auditstatus_img = String.valueOf(R.drawable.lease);
				break;
			case 2:
				auditstatus_img = String.valueOf(R.drawable.invalid);
				break;
			default:
				break;
			}
		}
		return auditstatus_img;
	}
	public void setAuditstatus_img(String auditstatus_img) {
		this.auditstatus_img = auditstatus_img;
	}
	
	
	
	public String getTitle() {
		if (Utils.isEmpty(title)) {
			// Uses the raw type field rather than getType, so no suffix is added; e.g. "江苏", "南京",
			// "20", "挖掘机" give "江苏南京20吨挖掘机机手招聘", and that result is kept for later calls.
			title = provice + city + tonnage + "吨" + type + "机手招聘";
		}
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
