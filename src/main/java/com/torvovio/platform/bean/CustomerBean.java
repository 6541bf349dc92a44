/*
 * Holds one customer as strings with a getter and setter per field; the accessors keep the field
 * names as they stand, such as getMember_id and getMembernae.
 */
package com.torvovio.platform.bean;

/**
 * 客户列表项，字段名即接口返回的 JSON 键。
 */
public class CustomerBean {
	private String member_id;//客户ID
	private String company;//公司
	private String membernae;//联系人
	private String tel;//电话
	/**
	 * The milliseconds are held as text, so a caller must parse them, for example with
	 * Long.parseLong, before building a date.
	 */
	private String modifydate;//修改时间（毫秒数）

	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getMembernae() {
		return membernae;
	}
	public void setMembernae(String membernae) {
		this.membernae = membernae;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getModifydate() {
		return modifydate;
	}
	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
}
