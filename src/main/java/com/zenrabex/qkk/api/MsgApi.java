/*
 * Declares the Retrofit endpoints for private messages and message-centre feeds: chat history, the
 * conversation list, sending and deleting messages and conversations, comment, like and follow
 * lists, and blocking or reporting a user. Each method maps to one POST, and all of them except
 * getUserMsgStatus are form-encoded, with their parameters sent as named form fields. List
 * endpoints return RespListResult of the item type and take flag and SEQ from the caller, while
 * writes return EmptyResult. The methods share no state, so any ordering between calls is left to
 * the caller.
 */
package com.zenrabex.qkk.api;

import com.zenrabex.qkk.bean.Conversation;
import com.zenrabex.qkk.bean.RespListResult;
import com.zenrabex.qkk.bean.msg.ChatMsg;
import com.zenrabex.qkk.bean.msg.CommentMsg;
import com.zenrabex.qkk.bean.msg.User;
import com.zenrabex.qkk.bean.msg.UserMsgStatus;
import com.zenrabex.qkk.bean.msg.ZanAndCollection;
import com.zenrabex.qkk.bean.resonse.EmptyResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Java parameter order does not always follow the field order; getHistoryMsg takes toUID last. The
 * server sees only the form field names, so callers must match arguments to positions with care.
 */
public interface MsgApi {

    /**
     * 获取聊天界面历史消息
     *
     * @param toUID 会话用户ID
     * @param flag  记录标识
     * @param SEQ   序列号
     */
    @POST("message/queryUserMessageList")
    @FormUrlEncoded
    Call<RespListResult<ChatMsg>> getHistoryMsg(@Field("flag") int flag, @Field("SEQ") int SEQ,
                                                @Field("toUID") String toUID);
    /**
     * 获取消息列表
     *
     * @param flag 记录标识
     * @param SEQ  序列号
     */
    @POST("message/queryUserSessionList")
    @FormUrlEncoded
    Call<RespListResult<Conversation>> getConversationList(@Field("flag") int flag, @Field("SEQ") int SEQ);

    /**
     * 删除用户消息记录
     *
     * @param messageID 消息ID
     * @param toUID     会话用户ID
     */
    @POST("message/deleteUserRecevieMessage")
    @FormUrlEncoded
    Call<EmptyResult> delMsg(@Field("toUID") String toUID, @Field("messageID") String messageID);

    @POST("message/queryUserMessageStatus")
    Call<UserMsgStatus> getUserMsgStatus();

    /**
     * 删除用户会话
     *
     * @param toUID 会话用户ID
     */
    @POST("message/deleteUserSession")
    @FormUrlEncoded
    Call<EmptyResult> delConversation(@Field("toUID") String toUID);

    /**
     * 发送消息
     *
     * @param toUID          发送给某个用户
     * @param messageContent 消息内容
     */
    @POST("message/addMessage")
    @FormUrlEncoded
    Call<EmptyResult> sendMsg(@Field("toUID") String toUID, @Field("messageContent") String messageContent,
                              @Field("messageType") int messageType);
    /**
     * 获取评论消息列表
     *
     * @param flag
     */
    @POST("comment/queryUserCommentList")
    @FormUrlEncoded
    Call<RespListResult<CommentMsg>> getCommentMsg(@Field("flag") int flag, @Field("SEQ") int SEQ);

    /**
     * 获取点赞收藏消息
     *
     * @param flag
     */
    @POST("travel/queryLikeTravelList")
    @FormUrlEncoded
    Call<RespListResult<ZanAndCollection>> getZanList(@Field("flag") int flag, @Field("SEQ") int SEQ,
                                                      @Field("queryFlag") int queryFlag, @Field("targetUID") String targetUID);

    /**
     * Adds queryFlag and targetUID on top of the paging fields, as getZanList does. The Java
     * parameter targetUserID is sent under the form name targetUID.
     */
    @POST("follow/queryUserFollowList")
    @FormUrlEncoded
    Call<RespListResult<User>> getFollowList(@Field("flag") int flag, @Field("SEQ") int SEQ,
                                             @Field("queryFlag") int queryFlag,
                                             @Field("targetUID") String targetUserID);

    /**
     * 添加黑名单用户
     */
    @POST("message/addBlackListUser")
    @FormUrlEncoded
    Call<EmptyResult> setBlack(@Field("toUID") String toUID);

    /**
     * 举报用户
     *
     * @param toUID
     */
    @POST("message/addReportUser")
    @FormUrlEncoded
    Call<EmptyResult> reportUser(@Field("toUID") String toUID);

}
