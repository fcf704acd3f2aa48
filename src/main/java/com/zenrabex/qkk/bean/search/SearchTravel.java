package com.zenrabex.qkk.bean.search;

/**
 * 搜索结果中的轨迹、视频轨迹
 */
public class SearchTravel extends SearchResult {

    /**
     * Inherits type from SearchResult, so set it before adding to a list, or it shows as a travel
     * title.
     */
    public String travelID;
    public String title;
    public String UID;
    public String userName;
    public String headUrl;
    public String dest; // 地区
    public int days; // 游玩天数
    public String timeString; // 最后更新时间
    public String picUrl; // 图片地址
    public String picUrl2; // 图片地址
    public String picUrl3; // 图片地址
    public int picWidth; // 照片宽度
    public int picHeight; // 照片高度
    public int visitCount; // 游玩人数
    public int likeCount; // 点赞数
    public int favouriteCount; // 收藏数
    public int forwardCount;
    public String subTitle;
    /**
     * Held as a String, so compare it with "1", "2" or "3", not with ints.
     */
    public String flag; // 1轨迹 2 视频轨迹 3视频
    public int updateTime;
    public int SEQ;


}
