/*
 * Plain holder for one banner entry, filled through setters; getImgUrl returns the picture's
 * address.
 */
package com.example.tjgym.util;

/**
 * One picture of the venue's banner.
 */
public class AdDomain_v {
	private String id;
	private String imgUrl;
	private boolean isAd;

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setAd(boolean isAd) {
		this.isAd = isAd;
	}
}
