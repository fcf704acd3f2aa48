package com.zenrabex.qkk.bean.resonse;

/**
 * 用户登录
 */
public class ResponseLogin extends ResponseBase{

    /**
     * Holds the same UID, headUrl, userName and token as ResponseRegist, plus profile and address
     * fields.
     */
    public String UID; // 用户表唯一标识ID
    public String headUrl; // 用户头像
    public String userName; // 用户名
    public int userSex; // 用户性别 0-保密，1-男，2-女
    public String userEmail; // 用户邮箱
    public String userMobile; // 用户手机
    public String countryPhoneCode; // 国际手机区号
    public String token; // 用户认证
    public String userSign; // 用户签名
    public String addrArea; // 省市区
    public String addrDetail; // 详细住址
    public String addrUserName; // 收货人姓名
    public String addrUserMobile; // 收货人电话
}
