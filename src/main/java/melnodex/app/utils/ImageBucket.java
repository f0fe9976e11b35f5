/*
 * Groups images under one bucket name, with their count.
 */
package melnodex.app.utils;

import melnodex.app.bean.ImageItem;

import java.util.List;

public class ImageBucket {

	public int count = 0;

	public String bucketName;

	public List<ImageItem> imageList;

}
