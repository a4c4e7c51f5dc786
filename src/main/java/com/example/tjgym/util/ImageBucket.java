/*
 * Groups a named list of ImageItem entries with a separate count.
 */
package com.example.tjgym.util;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
