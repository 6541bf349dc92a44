/*
 * Serializable record of one scanned image: its file path, its parent folder name, the cursor row
 * it was read from, and a selection flag that starts false. Being Serializable lets folder lists
 * travel through a Bundle.
 */
package com.torvovio.platform.ui.common.photochoose;

import java.io.Serializable;

public class ImageBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String path;
	private String folderName;
	private boolean checkstatus;

	/**
	 * Row index from the media scan, used as the key in the activity's selection map.
	 */
	private int position;

	public ImageBean(String path, String folderName, int position) {
		this.path = path;
		this.folderName = folderName;
		setPosition(position);
		this.checkstatus = false;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public boolean isCheckstatus() {
		return checkstatus;
	}

	public void setCheckstatus(boolean checkstatus) {
		this.checkstatus = checkstatus;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
