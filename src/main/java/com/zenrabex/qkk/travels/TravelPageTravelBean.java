/*
 * Holds one travel item as parsed from the JSON reply; FragmentTravelPage reads SEQ from each item
 * to move its paging cursor.
 */
package com.zenrabex.qkk.travels;

public class TravelPageTravelBean
{
	public String travelID;

	public String UID;

	public String userName;

	public String headUrl;

	public String dest;

	public String title;

	public String videoUrl;

	public int picWidth;

	public int picHeight;

	public String picUrl;

	public int days;

	public int visitCount;

	public int forwardCount;

	public int likeCount;

	public int isLike;

	public int commentCount;

	public int SEQ;
	
	public int favouriteCount;

	public String flag;

	public int topItem;

	public long updateTime;
	
	public int mItemH;
}
