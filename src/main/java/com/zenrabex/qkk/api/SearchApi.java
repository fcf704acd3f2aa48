/*
 * Declares the Retrofit endpoints behind search: hot searches, recommended entries and users,
 * search tips, a combined result, and separate result lists for users, entries and videos. Each
 * method is one POST. getHotSearch sends no fields; the others send form fields, with searchParm
 * carrying the search string and flag and SEQ passed through unchanged for lists. The methods
 * share no state.
 */
package com.zenrabex.qkk.api;

import com.zenrabex.qkk.bean.HomePageTravelBean;
import com.zenrabex.qkk.bean.RespListResult;
import com.zenrabex.qkk.bean.search.HotSearch;
import com.zenrabex.qkk.bean.search.SearchTip;
import com.zenrabex.qkk.bean.search.SearchTotalResult;
import com.zenrabex.qkk.bean.search.SearchTravel;
import com.zenrabex.qkk.bean.search.SearchUser;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SearchApi {

    @POST("search/querySearchHotTravelList")
    Call<RespListResult<HotSearch>> getHotSearch();

    @POST("search/querySearchRecommendTravelList")
    @FormUrlEncoded
    Call<RespListResult<HomePageTravelBean>> getRecommend(@Field("flag") int flag, @Field("SEQ") int SEQ);

    @POST("search/querySearchRecommendUserList")
    @FormUrlEncoded
    Call<RespListResult<SearchUser>> getHighQuantityUser(@Field("flag") int flag, @Field("SEQ") int SEQ);

    @POST("search/querySearchTipsList")
    @FormUrlEncoded
    Call<RespListResult<SearchTip>> getSearchTipsList(@Field("searchParm") String searchParm);

    @POST("search/querySearchAllWatchTravelList")
    @FormUrlEncoded
    Call<RespListResult<HomePageTravelBean>> getAllWatchedTravelList(@Field("flag") int flag, @Field("SEQ") int SEQ);

    /**
     * Returns a single SearchTotalResult rather than a RespListResult and takes no flag or SEQ, so
     * this call is not paged.
     */
    @POST("search/querySearchTotalList")
    @FormUrlEncoded
    Call<SearchTotalResult> search(@Field("searchParm") String searchParm);

    @POST("search/querySearchUserList")
    @FormUrlEncoded
    Call<RespListResult<SearchUser>> searchUser(@Field("searchParm") String searchParm, @Field("flag") int flag, @Field("SEQ") int SEQ);

    @POST("search/querySearchTravelList")
    @FormUrlEncoded
    Call<RespListResult<SearchTravel>> searchTravel(@Field("searchParm") String searchParm, @Field("flag") int flag, @Field("SEQ") int SEQ);

    /**
     * Uses the SearchTravel item type, as searchTravel does; only the endpoint path differs.
     */
    @POST("search/querySearchVideoList")
    @FormUrlEncoded
    Call<RespListResult<SearchTravel>> searchVideo(@Field("searchParm") String searchParm, @Field("flag") int flag, @Field("SEQ") int SEQ);


}
