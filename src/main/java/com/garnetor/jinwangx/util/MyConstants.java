/*
 * Plain constants shared across the app: two server base addresses, integer message types for
 * handlers, and server status codes stored as strings. Several status values are reused: "1001"
 * appears under five names, "1006" under two, and four success constants are all "0". A reply code
 * alone therefore cannot show which case occurred; its meaning depends on which request it
 * answers.
 */
package com.garnetor.jinwangx.util;

public class MyConstants {
	/**
	 * DOMAIN and IMAGE_URL hold the same value but are separate constants, so changing one leaves
	 * the other as it is.
	 */
	public static final String DOMAIN="http://www.news-portal.example";
	public static final String IMAGE_URL="http://www.news-portal.example";
	//发送类型
	public static final int SEND_TEXT=0;
	/**
	 * The integer message types 0, 1, 2, 7, 8, 9, 10 and 11 are all distinct, so they can share
	 * one handler's switch.
	 */
	public static final int SEND_PHOTO=1;
	public static final int SEND_VIDEO=2;
	//登录
	public static final int LOGIN_SUCCESS=7;
	//注册
	public static final int REGISTER_SUCCESS=8;
	/**
	 * This is an int, unlike the string status codes further down.
	 */
	public static final int FORGOT_SUCCESS=9;
	//根据坐标查询地址
	public static final int LBS_ADDRESS =11;
	//用户手机号保存
	public static final int USER_PHONE =10;
	
	
	
	//直播消息类型
	public static final int LIVE_NULL=6003;
	/**
	 * The LIVE_ codes are ints, while COMMENTS_ROOM_NULL below is the string "6003", so the same
	 * number exists in two types.
	 */
	public static final int LIVE_USERID_NULL=6004;
	
	
	
	/**
	 * ACCOUNT_NULL, REGISTER_ACCOUNT_ERROR, REGISTER_ACCOUNT_NOFIND and COMMENTS_ACCOUNT_NULL
	 * share this value, "1001".
	 */
	public static final String LOGINSTATUS_ACCOUNT_NULL="1001";
	
	public static final String LOGINSTATUS_PASSWORD_NULL="1000";
	
	
	public static final String LOGINSTATUS_PASSWORD_ERROR="1002";
	
	
	/**
	 * 账号不存在
	 */
	public static final String REGISTER_ACCOUNT_NULL="1007";
	/**
	 * 密码不能为空
	 */
	public static final String REGISTER_PASSWOED_NULL="1008";
	/**
	 * 验证码不能为空
	 */
	public static final String REGISTER_CODE_NULL="1009";
	/**
	 * 验证码错误
	 */
	public static final String REGISTER_CODE_ERROR="1010";
	/**
	 * 手机账号注册或者修改密码成功
	 */
	public static final String REGISTER_SUCCESSS="1011";
	/**
	 * 手机或邮箱验证失败
	 */
	public static final String ACCOUNT_SMS_MISS="1006";
	/**
	 * 邮箱验证失败
	 */
	public static final String ACCOUNT_EMAIL_MISS="1016";
	/**
	 * 账号不存在
	 */
	public static final String ACCOUNT_NULL="1001";
	
	/**
	 * Same value as LOGINSTATUS_ACCOUNT_NULL.
	 */
	public static final String REGISTER_ACCOUNT_ERROR="1001";
	
	public static final String REGISTER_PHOECOED_NULL="1003";
	
	/**
	 * Same value as ACCOUNT_SMS_MISS, "1006".
	 */
	public static final String REGISTER_PHOECOED_SUCCESS="1006";
	
	/**
	 * 手机账号注册成功
	 */
	public static final String REGISTER_MKRE_SUCCESS="0";
	
	
	/**
	 * 注册邮箱第二步
	 * 手机账号存在
	 */
	public static final String REGISTER_PHOECOED_EXIST="1004";
	
	/**
	 * 注册邮箱第二步
	 * 手机账号不存在
	 */
	public static final String REGISTER_ACCOUNT_NOFIND="1001";
	
	
	/**
	 * 评论成功
	 */
	public static final String COMMENTS_SUCCESSS="0";
	
	/**
	 * 评论帐号不存在
	 */
	public static final String COMMENTS_ACCOUNT_NULL="1001";
	
	/**
	 * 账号没有发表评论权限
	 */
	public static final String COMMENTS_ACCOUNT_NOFUN="1102";
	
	public static final String COMMENTS_ACCOUNT_LOGIN="1201";
	/**
	 * 账号没有登录
	 */
	public static final String COMMENTS_ACCOUNT_NOLOGIN="1202";
	/**
	 * 禁止发表评论
	 */
	public static final String COMMENTS_DISABLESENDMSG="6005";
	/**
	 * 评论内容为空
	 */
	public static final String COMMENTS_NULL="6002";
	/**
	 * 评论房间ID不能为空
	 */
	public static final String COMMENTS_ROOM_NULL="6003";
	
	
	
	/**
	 * The 3001 and 3002 comment codes form a separate range from the 6002 and 6003 comment codes
	 * above.
	 */
	public static final String COMMENTS_NEWSID_NULL="3001";


	/**
	 * 评论内容为空
	 */
	public static final String COMMENTS_CONTEXT_NULL="3002";


	/**
	 * 赞
	 */
	public static final String LIKE ="islike"; 
	

	/**
	 * LIKE 赞成功
	 */
	public static final String LIEK_SUCCESSS="0";
	/**
	 * 用户没有登录
	 */
	public static final String LIEK_USER="4001";
	/**
	 * 话题ID或者用户ID为空
	 */
	public static final String LIEK_TOPICYUSER="4002";


	/**
	 * 预约申请成功
	 */
	public static final String APPLY_SUCCESSS="0";
	/**
	 * 预约微信号不能为空
	 */
	public static final String APPLY_BAR_NULL="4003";
	/**
	 * 预约电话号码不能为空
	 */
	public static final String APPLY_PHONE_NULL="4004";
	/**
	 * 预约真实姓名不能为空
	 */
	public static final String APPLY_TELTIE_NULL="4005";
	/**
	 * 预约申请内容不能为空
	 */
	public static final String APPLY_CONTEXT_NULL="4006";
	
	
	
	/**
	 * 回复内容不能为空。
	 */
	public static final String REPLY_CONTENT="4007";
	/**
	 * 回复ID不能为空
	 */
	public static final String REPLY_ID_NULL="4008";
	
	
	/**
	 * 账号未开通权限,禁止回复
	 */
	public static final String REPORTER_NOT="1203";
	
	
	/**
	 * LOGIN_UM and LOGIN_USER, like LIKE above, are text keys rather than numeric status codes.
	 */
	public static final String LOGIN_UM="um";
	/**
	 * 登录用户信息
	 */
	public static final String LOGIN_USER="loginUser";
	
	/**
	 * 友盟登录方式
	 */
	public static final String LOGIN_TYPE="5001";
	/**
	 * 友盟openID
	 */
	public static final String LOGIN_OPENID="5002";
	
	
}
