package com.zenrabex.qkk.bean.resonse;

/**
 * 获取用户数据
 */
public class ResponseUserInfo extends ResponseBase {

    /**
     * Same profile fields as ResponseLogin, but without UID, token, userSign or countryPhoneCode.
     */
    public String headUrl; // 用户头像
    public String userName; // 用户名
    public int userSex; // 用户性别 0-保密，1-男，2-女
    public String userEmail; // 用户邮箱
    public String userMobile; // 用户手机
    public String addrArea; // 省市区
    public String addrDetail; // 详细住址
    public String addrUserName; // 收货人姓名
    public String addrUserMobile; // 收货人电话
}
