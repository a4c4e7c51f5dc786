package com.example.tjgym.key;

/*
 * 会所的顶的集合FindBean
 */
public class Myfindshow {
	/**
	 * All counts are kept as strings, just as the fields are received.
	 */
	public String Xiu_D_Commentary;  //评论数
	public String Xiu_D_Content;     //发表的内容
	public String Xiu_D_FriendNum;   //好友人数
	public String Xiu_D_Approving;   //赞的人数
	public String Xiu_D_Id;   		 //帖子的id号
	public String Xiu_D_UserPhone;   //用户电话 
	public String Xiu_D_UserName;    //用户名
	public String Xiu_D_ClubName;	//会所名
	public String[] Xiu_D_FitLabel;  //健身标签 数组
	
	public String Xiu_D_UserHeadImg; //用户头像
	public String[] Xiu_D_PicUrl;    //图片地址[Xiu_D_PicUrl url]数组
	public String Xiu_D_VideoUrl;   // 视频地址
	public String Xiu_D_SendDate;   //发表时间
	
	public String[] Xiu_D_Approving_People; //赞过的人名 数组
	/**
	 * Only the value "1" means the current user has already liked the post.
	 */
	public String   Xiu_D_IsApproving;      //1：表示已赞   其他表示未赞
}
