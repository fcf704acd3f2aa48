/*
 * Declares the Retrofit endpoints for a travel entry's comments and replies: adding, listing,
 * replying, liking, disliking and deleting, plus one follow call. Each method describes a single
 * POST whose form fields come straight from its parameters, and the response is converted into the
 * bean type named in the Call. Nothing is sent until the caller executes or enqueues that Call.
 * Write actions return EmptyResult, while the list calls return CommentListResult. The methods
 * share no state, so callers must pass flag and SEQ with every list request.
 */
package com.zenrabex.qkk.api;

import com.zenrabex.qkk.bean.comment.Comment;
import com.zenrabex.qkk.bean.comment.CommentListResult;
import com.zenrabex.qkk.bean.comment.CommentReply;
import com.zenrabex.qkk.bean.resonse.EmptyResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Methods here are abstract declarations that a Retrofit proxy implements at runtime.
 */
public interface CommentApi {
    /**
     * Posts to the follow endpoint even though it sits in the comment API. Both values go out
     * unchanged as form fields, and flag is always sent because an int cannot be null.
     */
    @POST("follow/userFollow")
    @FormUrlEncoded
    public Call<EmptyResult> attention(@Field("followUID") String followUID,
                                           @Field("flag") int flag);
    /**
     * 添加评论
     *
     * @param travelID
     * @param commentContent
     */
    @POST("comment/addComment")
    @FormUrlEncoded
    Call<Comment> addComment(@Field("travelID") String travelID, @Field("commentContent") String commentContent);

    /**
     * Paged list call: flag and SEQ are sent as given.
     */
    @POST("comment/queryTravelCommentList")
    @FormUrlEncoded
    Call<CommentListResult<Comment>> getCommentList(@Field("travelID") String travelID,
                                                    @Field("flag") int flag,
                                                    @Field("SEQ") int SEQ);

    /**
     * Mirrors getCommentList, but it is keyed by commentID and yields CommentReply items, so flag
     * and SEQ are handled the same way for each comment's replies.
     */
    @POST("comment/queryTravelCommentReplyList")
    @FormUrlEncoded
    Call<CommentListResult<CommentReply>> getReplyList(@Field("commentID") String commentID,
                                                       @Field("flag") int flag,
                                                       @Field("SEQ") int SEQ);

    /**
     * 回复评论
     *
     * @param params
     */
    @POST("comment/addCommentReply")
    @FormUrlEncoded
    Call<CommentReply> replyComment(@FieldMap Map<String, String> params);

    /**
     * 点赞评论
     *
     * @param commentID 被点赞的评论ID
     * @param flag
     */
    @POST("comment/likeComment")
    @FormUrlEncoded
    Call<EmptyResult> likeComment(@Field("commentID") String commentID, @Field("flag") int flag);

    /**
     * 踩评论
     *
     * @param commentID 被踩的评论ID
     * @param flag
     */
    @POST("comment/dislikeComment")
    @FormUrlEncoded
    Call<EmptyResult> dislikeComment(@Field("commentID") String commentID, @Field("flag") int flag);
    /**
     * 点赞回复
     *
     * @param replyID 被点赞的回复ID
     * @param flag
     */
    @POST("comment/likeCommentReply")
    @FormUrlEncoded
    Call<EmptyResult> likeCommentReply(@Field("replyID") String replyID, @Field("flag") int flag);
    /**
     * 踩回复
     *
     * @param replyID 被踩的回复ID
     * @param flag
     */
    @POST("comment/dislikeCommentReply")
    @FormUrlEncoded
    Call<EmptyResult> dislikeReply(@Field("replyID") String replyID, @Field("flag") int flag);


    /**
     * 删除自己的回复
     *
     * @param replyId 被删除的回复ID
     */
    @POST("comment/deleteCommentReply")
    @FormUrlEncoded
    Call<EmptyResult> delCommentReply(@Field("replyID") String replyId);

    /**
     * 删除自己的评论
     *
     * @param id 被删除的评论ID
     */
    @POST("comment/deleteComment")
    @FormUrlEncoded
    Call<EmptyResult> delComment(@Field("ID") String id);

}
