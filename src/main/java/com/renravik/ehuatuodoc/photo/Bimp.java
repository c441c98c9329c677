package com.renravik.ehuatuodoc.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片（发表病例、提问共用）
 */
public class Bimp {

	/** 最多可选的图片数 */
	public static final int MAX = 9;
	/** 已选的图片 */
	public static List<ImageItem> selectedImages = new ArrayList<ImageItem>();
	/** 本次从相册选中的图片 */
	public static List<ImageItem> imgList = new ArrayList<ImageItem>();
}
