/*
 * Serializable holder of one local image path; equality stays object identity.
 */
package com.renravik.ehuatuodoc.photo;

import java.io.Serializable;

/**
 * 一张本地图片
 */
public class ImageItem implements Serializable {

	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
