/*
 * Holds the fixed server endpoints, the local upload folder and the layout values that the app's
 * screens share. Each endpoint is built by joining SERVER_URL with one handler name. SERVER_URL
 * itself extends SERVER_IP. Changing the host or port therefore only needs SERVER_IP.
 * NOTICE_ASPECT_RATIO sets the banner height from the screen width, for example 1080 px wide gives
 * 540 px high.
 */
package com.torvitro.weiyingxiang;

import android.os.Environment;

public class Constants {


	/**
	 * Scheme, host and port of the backend, with no trailing slash; SERVER_URL adds the
	 * "/Interface/" path after it.
	 */
	public final static String SERVER_IP = "http://api.photoapp.example:8081";
	/**
	 * Every endpoint constant below is built as SERVER_URL plus a handler file name, so the URL
	 * path must keep its trailing slash.
	 */
	public final static String SERVER_URL = SERVER_IP + "/Interface/";
	
	public final static String Center = SERVER_URL + "Center.ashx";
	public final static String Member = SERVER_URL + "Member.ashx";
	public final static String HeadImg = SERVER_URL + "HeadImg.ashx";
	public final static String JoinAction = SERVER_URL + "JoinAction.ashx";
	public final static String AddCommentToWorks = SERVER_URL + "AddCommentToWorks.ashx";
	public final static String UpdateNewFans = SERVER_URL + "UpdateNewFans.ashx";
	public final static String GetExhibition = SERVER_URL + "GetExhibition.ashx";
	public final static String GetSchoolInfo = SERVER_URL + "GetSchoolInfo.ashx";
	public final static String GetMyLikeWorks = SERVER_URL + "GetMyLikeWorks.ashx";
	public final static String GetWorksByMemberID = SERVER_URL + "GetWorksByMemberID.ashx";
	public final static String GetWorksByTypeID = SERVER_URL + "GetWorksByTypeID.ashx";
	public final static String GetFans = SERVER_URL+"GetFans.ashx";
	
	
	
	
	public final static String GetAction = SERVER_URL + "GetAction.ashx";
	public final static String GetWorksByActionID = SERVER_URL + "GetWorksByActionID.ashx";
	public final static String AddPraiseToWorks = SERVER_URL + "AddPraiseToWorks.ashx";
	public final static String DelWorks = SERVER_URL + "DelWorks.ashx";
	public final static String GetRank = SERVER_URL + "GetRank.ashx";
	public final static String GetCommentByWorksID = SERVER_URL + "GetCommentByWorksID.ashx";
	
	
	
	
	/**
	 * Read once, when the class is first loaded, from the external storage root. It ends with a
	 * slash, so callers can append a file name directly.
	 */
	public static final String UPLOAD_FILE_DIR_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/WeiYingXiang/upload/";


	// 公告广角宽高比，用于计算公告广角高度。
	public static final float NOTICE_ASPECT_RATIO = 0.5f;
	// 用户头像边界宽高值。
	public static final int USER_ICON_SIZE = 120;


	public final static String GetAttentionInfo = SERVER_URL+"GetAttentionInfo.ashx";

	/**
	 * Tag values for telling a followed-users list apart from a followers list; they are compared
	 * as strings, so their text must stay as it is.
	 */
	public final static String ATTENTION = "ATTENTION";
	public final static String FANS = "FANS";
	
	
	
	
	
	public final static String UpdateAttention = SERVER_URL+"UpdateAttention.ashx";
	
	public final static String IsAttention = SERVER_URL+"IsAttention.ashx";
	
	public final static String GetMessager = SERVER_URL+"GetMessager.ashx";
	public final static String UpdateNewMessager = SERVER_URL+"UpdateNewMessager.ashx";
	public final static String DelMessager = SERVER_URL+"DelMessager.ashx";

	
	
	public final static String Sponsors = SERVER_URL+"Sponsors.ashx";
	
	public final static String Piazza = SERVER_URL+"Piazza.ashx";

	

}
