package com.example.tjgym.key;

/*
 * 会所 会友 所标签的总集合
 */
public class Xiu_D_FitLabelItem {
	/**
	 * Name of a single fitness tag.
	 */
	public String tag_name;
}
