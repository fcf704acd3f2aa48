/*
 * Builds request URLs for the user, travel and video endpoints by appending a fixed path to
 * URL_HOST. URL_HOST is read once, at class initialization, from the system property qkk.urlHost,
 * falling back to the built-in host. Setting the property later has no effect. The getters hold no
 * state, so any instance returns the same strings.
 */
package com.zenrabex.qkk.http;

public class UrlsUtil {
	public static final String IMAGE_HOST_OLD = "http://oldcdn.example/";
	public static final String IMAGE_HOST = "https://cdn.example/";
	/**
	 * Paths are appended with their leading slash, so an overriding host must not end with a slash
	 * or the URL gets a double slash.
	 */
	public static final String URL_HOST = System.getProperty("qkk.urlHost", "https://api.example/app");

	/**
	 * 获取游记详情
	 */
	public String getTravelDetailUrl() {
		return URL_HOST+"/travel/queryTravelDetail";
	}

	/**
	 * 发表游记
	 */
	public String getaddTravelUrl() {
		return URL_HOST+"/travel/addTravel";
	}

	/**
	 * 用户修改信息
	 */
	public String getModifytUserSexUrl() {
		// Shares its description with the next getter, but this one targets modifyUserSex and the
		// next one modifyUserAddr.
		return URL_HOST+"/user/modifyUserSex";
	}

	/**
	 * 用户修改信息
	 */
	public String getModifytUserAddrInfo() {
		return URL_HOST+"/user/modifyUserAddr";
	}


	/**
	 * 用户信息发送验证码
	 */
	public String getModifytUserAuthCodelUrl() {
		// Both this getter and the next are described as sending a code, but they hit
		// getUserAuthCode and sendUserMobileCode respectively.
		return URL_HOST+"/user/getUserAuthCode";
	}


	/**
	 * 用户信息发送验证码
	 */
	public String getSendtUserMobileCodelUrl() {
		return URL_HOST+"/user/sendUserMobileCode";
	}

	/**
	 * 修改绑定手机号
	 */
	public String getModifytUserBindMobile() {
		return URL_HOST+"/user/modifyUserMobile";
	}


	/**
	 * 修改邮箱
	 */
	public String getModifytUserEmailUrl() {
		return URL_HOST+"/user/modifyUserEmail";
	}

	/**
	 * 修改密码
	 */
	public String getModifytUserPassword() {
		return URL_HOST+"/user/modifyUserPassWord";
	}

	/**
	 * 获取用户游记列表
	 */
	public String getUserTravelListUrl() {
		return URL_HOST+"/travel/queryUserTravelList";
	}

	/**
	 * 获取收藏的游记列表
	 */
	public String getCollectTravelListUrl() {
		// The collected list and the collect action use the focus paths queryFocusTravelList and
		// focusTravel.
		return URL_HOST+"/travel/queryFocusTravelList";
	}

    /**
	 * 获取国家手机区号
	 */
	public String getCountryCode() {
		return URL_HOST+"/user/queryCountryPhoneCode";
	}

	/**
	 * 登陆
	 */
	public String getLoginUrl() {
		return URL_HOST+"/user/login";
	}
	
	/**
	 * 注册
	 */
	public String getRegistUrl() {
		return URL_HOST+"/user/register";
	}
	
	/**
	 * 修改游记
	 */
	public String getModifyTravelUrl() {
		return URL_HOST+"/travel/modifyTravel";
	}
	
	/**
	 * 修改用户头像
	 */
	public String getModifyUserHeadUrl() {
		return URL_HOST+"/user/modifyUserHead";
	}
	
	/**
	 * 获取个人信息
	 */
	public String getUserInfoUrl() {
		return URL_HOST+"/user/queryUserInfo";
	}
	
	/**
	 * 修改昵称
	 */
	public String getModifyNameUrl() {
		return URL_HOST+"/user/modifyUserName";
	}

	/**
	 * 举报游记
	 */
	public String getReportTravelUrl() {
		return URL_HOST+"/travel/reportTravel";
	}
	
	/**
	 * 点赞游记
	 */
	public String getZanTravelUrl() {
		return URL_HOST+"/travel/likeTravel";
	}

	/**
	 * 删除游记
	 */
	public String getDeleteTravelUrl() {
		return URL_HOST+"/travel/deleteTravel";
	}


	/**
	 * 收藏游记
	 */
	public String getCollectTravelUrl() {
		return URL_HOST+"/travel/focusTravel";
	}


	/**
	 * 获取首页游记列表
	 */
	public String getHomePageJournalListUrl() {
		// The home page getter returns the recommend path, while the next one returns
		// queryHomePageTravelList; choose by path, not by method name.
		return URL_HOST+"/travel/queryRecommendTravel";
	}

	/**
	 * 获取总游记列表
	 */
	public String getTravelPageJournalListUrl() {
		return URL_HOST+"/travel/queryHomePageTravelList";
	}


	/**
	 * 获取短视频列表
	 */
	public String getVideoListUrl() {
		return URL_HOST+"/video/queryVideoList";
	}

	/**
	 * 游记搜索接口
	 */
	public String getsearchTravelListUrl() {
		return URL_HOST+"/travel/searchTravelList";
	}

}
