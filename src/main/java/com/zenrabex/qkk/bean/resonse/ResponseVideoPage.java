/*
 * Response wrapping a public list of video items, which is null until filled.
 */
package com.zenrabex.qkk.bean.resonse;

import com.zenrabex.qkk.bean.VideoBean;

import java.util.List;

/**
 * 视频轨迹页面返回数据
 */
public class ResponseVideoPage extends ResponseBase {

    public List<VideoBean> list;

}
