/*
 * Plain data holder: a list of VenueHead records, each with string fields, an int Facility_YueNum
 * and nested PhotoAblum groups of photo URLs.
 */
package com.example.tjgym.key;

import java.util.ArrayList;

public class VenueHeader {
	public ArrayList<VenueHead> VenueHead;

	public class VenueHead {
		public String Id;						//Id
		public String Facility_Name;			//会所名字
		public String Facility_Type;			//会所的种类
		public String Facility_Content;			//会所的简介
		public String Facility_Address;			//会所的地址
		public ArrayList<PhotoAblum> Facility_PhotoAblum; 	//相册标题Facility_PhotoAblum
		public String Facility_ComNum;			//评论数量
		public String Facility_BComNum;			//差评人数
		public String Facility_GComNum;			//好评人数
		public int Facility_YueNum;				//会所预约按钮

			/**
			 * Inner, not static, so each PhotoAblum needs an enclosing VenueHead instance.
			 */
			public class PhotoAblum{
			public String PhotoAblum_Name;	//相册名字
			public String PhotoAblum_Num;	//相册单元个数
			public String[] Photos;			//相册单元url

		}
		@Override
		public String toString() {//自定义的输出字符串的格式
			// Prints only Id and Facility_Type, so Id 7 and type gym give
			// VenueHead{Id=7',Facility_Type=gym}.
			return "VenueHead{" +
					"Id=" + Id + '\'' +
					",Facility_Type=" + Facility_Type +
					'}';
		}
	}
}
