/*
 * Plain data holder for one home-page banner entry, with its picture, target and media links.
 */
package com.zenrabex.qkk.bean;

public class HomePageBannerBean {
    public String picUrl;
    public String travelID;
    public String type;
    public String clickUrl;
    public String videoUrl;
}
