/*
 * Declares two Retrofit POST endpoints for the current account: changing its signature and
 * deleting the account.
 */
package com.zenrabex.qkk.api;

import com.zenrabex.qkk.bean.resonse.EmptyResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserApi {
    @POST("user/modifyUserSign")
    @FormUrlEncoded
    Call<EmptyResult> modifySignature(@Field("userSign") String userSign);
    // 注销账号
    @POST("user/delete")
    Call<EmptyResult> delUserAccount();

}
