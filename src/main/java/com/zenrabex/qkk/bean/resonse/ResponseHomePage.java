/*
 * Home page response with two independent lists, banners and travels; either can be null if it is
 * not filled.
 */
package com.zenrabex.qkk.bean.resonse;

import com.zenrabex.qkk.bean.HomePageBannerBean;
import com.zenrabex.qkk.bean.HomePageTravelBean;

import java.util.List;

/**
 * 主页请求数据
 */
public class ResponseHomePage extends ResponseBase{

    public List<HomePageBannerBean> bannerList;
    public List<HomePageTravelBean> list;

}
