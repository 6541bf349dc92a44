/*
 * Describes one album folder for the photo picker: its name, how many images it holds and the path
 * of its first image, all set and read through plain accessors.
 */
package com.torvovio.platform.ui.common.photochoose;

/**
 * 相册分组：文件夹名、图片数量和第一张图片的路径。
 */
public class ImageGroupBean {
	private String folderName;//文件夹名
	/**
	 * A plain int with no check; it is 0 until set.
	 */
	private int imageCounts;//图片数量
	private String topImagePath;//第一张图片的路径

	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public int getImageCounts() {
		return imageCounts;
	}
	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}
	public String getTopImagePath() {
		return topImagePath;
	}
	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}
}
