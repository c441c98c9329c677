/*
 * Holds one folder's image count, name and list of image items.
 */
package com.renravik.ehuatuodoc.photo;

import java.util.List;

/**
 * 封装一个文件夹对应的数据
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
