/*
 * Lets the user write a reply to a comment and posts it through CommentApi.replyComment. initData
 * reads the ids passed by CommentMsgActivity, and the send button only calls save() when the text
 * is non-empty. save() builds the form map, then closes the screen on success or shows the server
 * message on failure.
 */
package com.zenrabex.qkk.ui.activity.msg;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.api.CommentApi;
import com.zenrabex.qkk.bean.comment.CommentReply;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 回复评论
 **/

public class ReplyActivity extends BaseActivity {

    private String travelId;
    private String targetId;
    private String targetUserId;
    private int commentType; //决定commentID和targetID的提交方式，也作为replyType提交
    private String commentID;
    private EditText etComment;


    TextView txtSave;
    @Override
    protected int attachLayoutId() {
        return R.layout.activity_msg_comment_replay;
    }

    @Override
    protected void initView() {
        setTitle("回复评论");
        txtSave = findViewById(R.id.save);
        txtSave.setVisibility(View.VISIBLE);
        txtSave.setText("发送");
        etComment = findViewById(R.id.etxt_content);

        txtSave.setOnClickListener(v->{
            // TextUtils.isEmpty only rejects null or zero-length text, so whitespace-only input is
            // still sent.
            if(!TextUtils.isEmpty(etComment.getText())){
                save();
            }else{
                showToast("请输入评论");
            }
        });
    }

    @Override
    protected void initData() throws NullPointerException {

        travelId = getIntent().getStringExtra("travelId");
        targetId = getIntent().getStringExtra("targetId");
        targetUserId = getIntent().getStringExtra("targetUserId");
        // Defaults to 1 when the extra is absent, which selects the unswapped id mapping in
        // save().
        commentType = getIntent().getIntExtra("commentType",1);
        commentID = getIntent().getStringExtra("commentID");
    }

    private  void save(){
        showLoading();
        Map<String,String> map = new HashMap<>();
        // With commentType 1 the ids go as received; otherwise they are swapped. For example,
        // commentID "a" and targetId "b" are sent as commentID "b" and targetID "a".
        if(commentType == 1){
            map.put("commentID",commentID);
            map.put("targetID",targetId);
        }else{
            map.put("commentID",targetId);
            map.put("targetID",commentID);
        }

        map.put("travelID",travelId);
        map.put("replyContent",etComment.getText().toString());
        // The same type value is also sent as the reply type, in string form.
        map.put("replyType",String.valueOf(commentType));
        map.put("targetUID",targetUserId);

        HttpManager.getInstance().createApi(CommentApi.class)
                .replyComment(map)
                .enqueue(new RequestCallback<CommentReply>(this) {
                    @Override
                    public void onSucceed(CommentReply data) {
                        dismissLoading();
                        showToast("回复成功");
                        finish();
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        // The screen stays open on failure and keeps the typed text for another
                        // attempt.
                        dismissLoading();
                        showToast(message);
                    }
                });
    }


}
