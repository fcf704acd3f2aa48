/*
 * Retrofit declarations for the app's HTTP calls. Every method takes the full address through
 * @Url, which replaces the base URL, and returns an rx Observable that emits the response. Most
 * bodies come back untyped as Object, and only maidianUpload has a typed response.
 */
package com.zenrabex.qkk.http;

import com.zenrabex.qkk.maidian.HkMaidianResponse;
import com.zenrabex.qkk.maidian.HkMaidianUpBean;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface RetrofitHttpService {
	@GET Observable<Object> get(@Url String url);
	
	/**
	 * Each map entry is sent as one form field.
	 */
	@POST @FormUrlEncoded
	Observable<Object> post(@Url String url, @FieldMap Map<String, String> paramsMap);
	
	/**
	 * 大文件下载.请使用这个，否则会出线程阻塞线等问题
	 * @param fileUrl 文件地址
	 */
	@GET @Streaming Observable<Object> downloadBigFile(@Url String fileUrl);
	
	/**
	 * 小文件下载.可能造成崩溃
	 * @param fileUrl 文件地址
	 */
	@GET Observable<Object> downloadSmallFile(@Url String fileUrl);
	
	/**
	 * Sends the single given part as the multipart body.
	 */
	@Multipart @POST Observable<Object> uploadFile(@Url String fileUrl, @Part MultipartBody.Part file);

	/**
	 * hk 用户数据上传接口
     */
	@POST Observable<HkMaidianResponse> maidianUpload(@Url String fileUrl, @Body HkMaidianUpBean paramsMap);
}
