/*
 * Profile page response holding user details, counters and a travel list in public mutable fields.
 * followStatus uses the same 0/1 meaning as in User and SearchUser.
 */
package com.zenrabex.qkk.bean.resonse;

import com.zenrabex.qkk.bean.MyPageTravelBean;

import java.util.List;

/**
 * 我的主页
 */

public class ResponseMyPage extends ResponseBase {

    public String headUrl;
    public String userName;
    public int userSex;
    public String userSign;
    public String backgroundUrl;
    public int followStatus; //关注状态  0:未关注  1:已关注

    public int travelCount;
    public int messageCount;
    public int followCount;
    public int fansCount;

    public int likeCount;
    public int focusCount;

    public List<MyPageTravelBean> list;

}
