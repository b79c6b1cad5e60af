/*
 * Shared constants: preference key strings for stored credentials, the first-run flag and the
 * login source, a default page size, numeric codes for handler messages and activity results, and
 * codes for navigation results.
 */
package com.garnetor.jinwangx.common;

/**
 * 数据持久化的状态key
 *
 */
public class PersistenceKey {
	// 用户名
	public static final String USER_NAME = "user_name";
	// 密码
	public static final String PASS_WORD = "pass_word";

	// 判断是否是第一次运行
	public static final String FIRST_START = "first_start";

	// 存放用户登录信息
	public static final String LoginFrom = "LoginFrom"; // 登录方式
	public static final String ThirdPartyLoginUid = "ThirdPartyLoginUid";
	// 一页的默认数据量
	public static final int PAGE_SIZE = 12;

	// 消息推送MSG
	public static final int MSG_SUCCESS = 100;// 获取目标成功
	public static final int MSG_FAILURE = 101;// 获取目标失败
	/**
	 * Per-thread codes follow a pattern: success is 110 plus the thread index minus one, failure
	 * is 120 plus it, so thread 3 gets 112 and 122.
	 */
	public static final int MSG_THREAD1_SUCCESS = 110;// 获取目标成功
	public static final int MSG_THREAD1_FAILURE = 120;// 获取目标失败
	public static final int MSG_THREAD2_SUCCESS = 111;// 获取目标成功
	public static final int MSG_THREAD2_FAILURE = 121;// 获取目标失败
	public static final int MSG_THREAD3_SUCCESS = 112;// 获取目标成功
	public static final int MSG_THREAD3_FAILURE = 122;// 获取目标失败

	// 页面跳转返回码
	public static int RESULT_CODE_TEMP = 0;
	/**
	 * Result codes run from 211 to 216, apart from the request codes 201 and 202, so a result code
	 * is never mistaken for a request code.
	 */
	public static final int RESULT_CODE_OK = 211;// 返回码
	public static final int RESULT_CODE_NEWS = 212;// 返回码
	public static final int RESULT_CODE_BUSINESS = 213;// 返回码
	public static final int RESULT_CODE_TOGGLE = 214;// 返回码
	public static final int RESULT_CODE_BLOG = 215;// 返回码
	public static final int RESULT_CODE_Location = 216;// 返回码

	// 页面跳转OnActivityResult，请求码
	public static final int REQUEST_CODE_1 = 201;// 请求码
	public static final int REQUEST_CODE_2 = 202;// 请求码

	// 高德地图导航结果标识
	public static final int AMap_Nav_Result_Success = 300;
	/**
	 * Navigation outcomes use the 300 range, apart from message and activity codes.
	 */
	public static final int AMap_Nav_Result_Fail = 301;
	public static final int AMap_Nav_Result_GPS = 302;
}
