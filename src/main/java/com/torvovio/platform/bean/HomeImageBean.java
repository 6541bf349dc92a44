package com.torvovio.platform.bean;

/**
 * 轮播图片：url 为图片地址（或十进制的 drawable 资源 id），content 为说明文字。
 */
public class HomeImageBean {
	private String url;//图片地址
	private String content;//说明

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
