/*
 * Serializable String holder that links one file URL to a post id, its own id and the creating
 * user, with pass-through accessors.
 */
package com.torvovio.platform.bean;

import java.io.Serializable;

public class PostFileBean implements Serializable{

	/**
	 * An explicit version keeps serialized copies loadable when fields are only added or removed.
	 */
	private static final long serialVersionUID = 4030660202932858400L;
	private String postfile_id;
	private String postid;
	private String fileUrl;
	private String createuserid;
	
	
	
	public String getPostfile_id() {
		return postfile_id;
	}
	public void setPostfile_id(String postfile_id) {
		this.postfile_id = postfile_id;
	}
	public String getPostid() {
		return postid;
	}
	public void setPostid(String postid) {
		this.postid = postid;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public String getCreateuserid() {
		return createuserid;
	}
	public void setCreateuserid(String createuserid) {
		this.createuserid = createuserid;
	}
	
	
}
