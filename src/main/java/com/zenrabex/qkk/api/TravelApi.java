/*
 * Declares the Retrofit endpoints for travel entries: fetching an entry's detail, liking it,
 * publishing it, and listing entries from followed users. Each method is a form-encoded POST that
 * returns a Call, which the caller must execute or enqueue.
 */
package com.zenrabex.qkk.api;

import com.zenrabex.qkk.bean.RespListResult;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.detailpage.TravelDetailBean;
import com.zenrabex.qkk.travels.TravelPageTravelBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TravelApi {
    // 获取游记内容
    @POST("travel/queryTravelDetail")
    @FormUrlEncoded
    Call<TravelDetailBean> getTravelDetail(@Field("travelID") String travelID);


    /**
     * Unlike the like calls in the comment API, this one returns ResponseBase rather than
     * EmptyResult.
     */
    @POST("travel/likeTravel")
    @FormUrlEncoded
    Call<ResponseBase> likeTravel(@Field("travelID") String travelID, @Field("flag") int flag);
    /**
     * 发布游记
     */
    @POST("travel/addTravel")
    @FormUrlEncoded
    Call<ResponseBase> addTravel(@Field("travelID") String travelID, @FieldMap Map<String, Object> param);

    /**
     * 获取关注用户的游记
     */
    @POST("travel/queryUserFollowTravelList")
    @FormUrlEncoded
    Call<RespListResult<TravelPageTravelBean>> getFollowTravelList(@Field("flag") int flag,
                                                                   @Field("SEQ") int SEQ,
                                                                   @Field("targetUID") String uid);
}
