/*
 * Minimal travel entry for search results: sequence, ID, title, picture and author name.
 */
package com.zenrabex.qkk.bean;

public class SearchPageTravelBean {
    public int SEQ;
    public String travelID;
    public String title;
    public String picUrl;
    public String userName;
}
