/*
 * Describes one entry in a vehicle log list, which is a construction log, repair, maintenance or
 * monthly-check record depending on which id is filled. Each id setter writes a provisional
 * logtype label, but getLogtype recomputes the label from the ids in a fixed priority, so the
 * result depends on the ids rather than on the order of setter calls.
 */
package com.torvovio.platform.bean;

import com.torvovio.platform.utils.Utils;

import java.io.Serializable;

public class VehicleLogBean implements Serializable {
	private String maintenance_id;//车辆维修ID	
	private String	maintain_id;//	车辆保养ID	
	private String	monthlycheck_id;//	月检表单ID	
	private String	log_id;//	施工日志ID	
	
	private String username;//	日志提交人姓名	
	private String	states;//	查看状态	
	private String	createdate;//	提交日期
	private String logtype;
	
	public String getMaintenance_id() {
		return maintenance_id;
	}

	public void setMaintenance_id(String maintenance_id) {
		this.maintenance_id = maintenance_id;
		
		logtype = "维修日志";
		
	}

	public String getMaintain_id() {
		return maintain_id;
	}

	public void setMaintain_id(String maintain_id) {
		this.maintain_id = maintain_id;
		logtype = "保养日志";
		
	}

	public String getMonthlycheck_id() {
		return monthlycheck_id;
	}

	public void setMonthlycheck_id(String monthlycheck_id) {
		this.monthlycheck_id = monthlycheck_id;
		logtype = "月检表";
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStates() {
		// Only the two known states are wrapped in coloured HTML; any other value, null included,
		// is returned as stored.
		if ("未查看".equalsIgnoreCase(states)) {
			return "<font color='#FF3A00'>"+"未查看"+"</font>";
		} else if ("已查看".equalsIgnoreCase(states)) {
			return "<font color='#56A3E7'>" + "已查看" + "</font>";
		}
		return states;
	}

	public void setStates(String states) {
		this.states = states;
	}

	public String getCreatedate() {
		
		// Keeps the first ten characters, e.g. "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd"; null
		// throws NullPointerException and a shorter string throws StringIndexOutOfBoundsException.
		return createdate.substring(0, 10);
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getLogtype() {
		// The priority is log_id, maintenance_id, maintain_id, monthlycheck_id; if all are empty,
		// the label from the last setter or setLogtype is kept. These labels differ from the
		// setter labels, e.g. 维修记录 instead of 维修日志.
		if (!Utils.isEmpty(log_id)) {
			logtype = "施工日志"; 
		} else if (!Utils.isEmpty(maintenance_id)) {
			logtype = "维修记录";
		} else if (!Utils.isEmpty(maintain_id)) {
			logtype = "保养记录";
		} else if (!Utils.isEmpty(monthlycheck_id)) {
			logtype = "月检表";	
		}
		return logtype;
	}
	public void setLogtype(String logtype) {
		this.logtype = logtype;
	}
	public String getLog_id() {
		return log_id;
	}
	public void setLog_id(String log_id) {
		this.log_id = log_id;
		logtype = "施工日志";
	}
}
