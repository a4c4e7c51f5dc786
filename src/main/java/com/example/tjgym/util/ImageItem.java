/*
 * Plain data holder with public fields; publish_dynamic stores a content URI's text in imagePath.
 */
package com.example.tjgym.util;

/**
 * One picture of an ImageBucket: its id in the media store, its file and its thumbnail's file,
 * and whether it is picked.
 */
public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
