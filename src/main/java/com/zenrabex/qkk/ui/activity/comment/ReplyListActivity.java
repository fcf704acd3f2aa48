/*
 * Shows one comment passed in through the starting intent, pages in its replies from CommentApi,
 * and lets the user reply, like, dislike or delete. The user can act on the comment itself or on
 * any single reply. Three fields hold the current reply target: replyType, targetId and
 * targetUserId. resetInput points them at the parent comment, showReplySoftInput points them at a
 * chosen reply, and replyComment sends whatever they hold. The fields flag and seq form the paging
 * cursor that loadData sends. Each successful change is reported back through setResultOK with the
 * updated comment and its list position; deleting the parent comment instead returns
 * RESULT_DEL_COMMENT and closes the screen.
 */
package com.zenrabex.qkk.ui.activity.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.api.CommentApi;
import com.zenrabex.qkk.bean.comment.Comment;
import com.zenrabex.qkk.bean.comment.CommentListResult;
import com.zenrabex.qkk.bean.comment.CommentReply;
import com.zenrabex.qkk.bean.resonse.EmptyResult;
import com.zenrabex.qkk.biz.SoftKeyBroadManager;
import com.zenrabex.qkk.biz.UserUtils;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.ui.MyLoadMoreView;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.ui.adapter.comment.ReplyListAdapter;
import com.zenrabex.qkk.ui.base.BaseActivity;
import com.zenrabex.qkk.util.MyDateTimeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles its own header clicks through onClick, while the reply rows are handled by the adapter's
 * child-click listener set in setListener.
 */
public class ReplyListActivity extends BaseActivity implements View.OnClickListener {

    public static final int ACTIVITY_CODE = 10001;
    /**
     * Result code used only by delComment, kept apart from RESULT_OK so the caller can tell that
     * the comment at "position" is gone rather than updated.
     */
    public static final int RESULT_DEL_COMMENT = 20001;

    private String travelId;

    private Comment comment;

    /**
     * Paging cursor for getReplyList. The first request sends flag 2 with seq 0; each load-more
     * switches to flag 1 and the SEQ of the last loaded reply, e.g. seq 57 if the last row has SEQ
     * 57.
     */
    private int flag = 2;
    private int seq = 0;

    /**
     * 1 means the reply goes to the parent comment and 2 means it goes to one reply; replyComment
     * sends it together with targetId and targetUserId.
     */
    private int replyType = 1;
    private String targetUserId;
    private String targetId;

    private ImageView imgAvatar;
    private TextView txtUserName;
    private TextView txtCreateTime;
    private TextView txtContent;
    private ImageView imgMore;
    private TextView txtLikeCount;
    private TextView txtReplyCount;
    private ImageView imgLike;
    private ImageView imgUnLike;
    /**
     * Overlay shown while the keyboard is open; touching it closes the keyboard and resets the
     * reply target.
     */
    private View viewCover;

    private EditText etCommentContent;

    private RecyclerView rylReply;
    private ReplyListAdapter replyAdapter;

    @Override
    protected int attachLayoutId() {
        return R.layout.activity_comment_reply_list;
    }

    @Override
    protected void initData() throws NullPointerException {
        travelId = getIntent().getStringExtra("travelId");
        comment = (Comment) getIntent().getSerializableExtra("comment");
        loadData();
    }

    @Override
    protected void initView() {
        setTitle("详情");
        etCommentContent = findViewById(R.id.et_comment_content);
        viewCover = findViewById(R.id.view_cover);

        imgAvatar = findViewById(R.id.img_avatar);
        txtUserName = findViewById(R.id.txt_user_name);
        txtCreateTime = findViewById(R.id.txt_time);
        txtContent = findViewById(R.id.txt_content);
        txtLikeCount = findViewById(R.id.txt_like_count);
        imgMore = findViewById(R.id.img_more);
        txtReplyCount = findViewById(R.id.txt_mReply_count);
        imgLike = findViewById(R.id.img_like_icon);
        imgUnLike = findViewById(R.id.img_unlike);

        rylReply = findViewById(R.id.rylViewReply);
        // Starts with no rows; loadData appends each page as it arrives.
        replyAdapter = new ReplyListAdapter(null);
        replyAdapter.setLoadMoreView(new MyLoadMoreView());
        rylReply.setLayoutManager(new LinearLayoutManager(this));
        rylReply.setAdapter(replyAdapter);

        // Order matters: resetInput reads comment to set the default reply target, so views and
        // data must be in place first.
        renderComment();
        resetInput();
        setListener();
    }

    private void setListener() {
        // Tapping the comment header opens the keyboard to reply to whatever target resetInput
        // last set, normally the parent comment.
        findViewById(R.id.rootView_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSoftInput();
            }
        });

        imgAvatar.setOnClickListener(view -> PersonHomePageActivity.start(ReplyListActivity.this, comment.getUid(), comment.getUserName()));

        findViewById(R.id.txt_submit).setOnClickListener(view -> {
            // checkInput runs first, so empty text shows a toast without a login prompt;
            // replyComment is sent only when goLogin also returns true.
            if (checkInput() && UserUtils.goLogin(ReplyListActivity.this)) {
                replyComment();
            }
        });

        viewCover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    toggleSoftInput();
                    resetInput();
                }
                // Consumes every touch so nothing under the cover reacts; only the finger lift
                // closes the keyboard.
                return true;
            }
        });

        SoftKeyBroadManager softKeyBroadManager = new SoftKeyBroadManager(findViewById(R.id.rootView));
        softKeyBroadManager.addSoftKeyboardStateListener(softKeyboardStateListener);

        // The count text and the like icon both lead to the same like branch in onClick.
        txtLikeCount.setOnClickListener(this);
        imgMore.setOnClickListener(this);

        findViewById(R.id.img_like_icon).setOnClickListener(this);
        findViewById(R.id.img_unlike).setOnClickListener(this);

        replyAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // If no rows are loaded yet, flag and seq keep their values and the same first
                // page is requested again.
                int size = replyAdapter.getData().size();
                if (size > 0) {
                    flag = 1;
                    seq = replyAdapter.getData().get(size - 1).getSEQ();
                }
                loadData();
            }
        }, rylReply);
        replyAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Every row action, even opening a profile, goes ahead only when goLogin returns true.
            if (!UserUtils.goLogin(this)) {
                return;
            }
            switch (view.getId()) {
                case R.id.img_avatar: {
                    PersonHomePageActivity.start(this, replyAdapter.getItem(position).getUserId(), replyAdapter.getItem(position).getUserName());
                    break;
                }
                case R.id.img_like_icon:
                case R.id.txt_like_count: {
                    likeCommentReply(position);
                    break;
                }
                case R.id.img_unlike: {
                    dislikeCommentReply(position);
                    break;
                }
                case R.id.img_more: {
                    DelCommentPop pop = new DelCommentPop(this);
                    pop.showPopupWindow(R.id.rootView);
                    // The delete popup acts on the position captured when the menu was opened.
                    pop.setClickListener(v -> {
                        delReply(position);
                    });
                    break;
                }
                case R.id.txt_content:
                case R.id.rootView_comment: {
                    showReplySoftInput(position);
                    break;
                }
            }
        });
    }

    private SoftKeyBroadManager.SoftKeyboardStateListener softKeyboardStateListener = new SoftKeyBroadManager.SoftKeyboardStateListener() {
        @Override
        public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            viewCover.setVisibility(View.VISIBLE);
            if (replyType == 1) {
                etCommentContent.setHint("回复@" + comment.getUserName());
            }
        }

        @Override
        public void onSoftKeyboardClosed() {
            resetInput();
        }
    };

    private void renderComment() {
        // The more menu, which leads to deletion, shows only when a user is logged in and their
        // uid equals the comment's uid.
        if (UserUtils.isLogin() && comment.getUid().equals(Account.getInstance().mUID)) {
            imgMore.setVisibility(View.VISIBLE);
        } else {
            imgMore.setVisibility(View.GONE);
        }
        Glide.with(this)
                .load("https://avatar-cdn.example/" + comment.getHeadUrl())
                .into(imgAvatar);

        txtUserName.setText(comment.getUserName());
        txtCreateTime.setText(MyDateTimeUtil.translateMills(comment.getCreateTime()));
        txtContent.setText(comment.getCommentContent());
        setLikeInfo();
        renderReplyCount();
    }

    private void setLikeInfo() {
        txtLikeCount.setText(String.valueOf(comment.getLikeCount()));
        // A value of 0 shows the empty icon; any other value shows the filled one.
        imgLike.setImageResource(comment.getIsLike() == 0 ? R.mipmap.icon_like : R.mipmap.icon_liked);
        imgUnLike.setImageResource(comment.getIsDislike() == 0 ? R.mipmap.icon_unlike : R.mipmap.icon_unliked);
    }

    private void renderReplyCount() {
        txtReplyCount.setText("相关回复共" + comment.getReplyCount() + "条");
    }

    /**
     * Appends each page. An empty page marks the end of the list, and a failure marks load-more as
     * failed so the adapter can offer a retry. loadMoreComplete is called first in both cases so
     * the loading row is cleared before the end or fail state is set.
     */
    private void loadData() {
        showLoading();
        HttpManager.getInstance().createApi(CommentApi.class).getReplyList(comment.getCommentID(), flag, seq)
                .enqueue(new RequestCallback<CommentListResult<CommentReply>>(this) {
                    @Override
                    public void onSucceed(CommentListResult<CommentReply> result) {
                        dismissLoading();
                        replyAdapter.addData(result.getList());
                        replyAdapter.loadMoreComplete();
                        if (result.getList().size() == 0) {
                            replyAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        dismissLoading();
                        showToast(message);
                        replyAdapter.loadMoreComplete();
                        replyAdapter.loadMoreFail();
                    }
                });
    }

    private void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The same call opens or closes the keyboard depending on its current state, which is why
        // callers use it both to start and to finish input.
        imm.toggleSoftInputFromWindow(etCommentContent.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private boolean checkInput() {
        // Whitespace-only input is rejected here, but replyComment still sends the untrimmed text.
        if (TextUtils.isEmpty(etCommentContent.getText().toString().trim())) {
            showToast("请输入评论");
            return false;
        }
        return true;
    }

    private void showReplySoftInput(int position) {
        // Switches the target to the reply at this position. Because replyType becomes 2, the
        // keyboard-open listener leaves this hint in place.
        replyType = 2;
        targetId = replyAdapter.getData().get(position).getReplyID();
        targetUserId = replyAdapter.getData().get(position).getUserId();

        etCommentContent.setHint("回复@" + replyAdapter.getData().get(position).getUserName());
        toggleSoftInput();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.img_like_icon:
            case R.id.txt_like_count: {
                // The comment's like and dislike require login here, while the row actions check
                // login in the adapter listener instead.
                if (UserUtils.goLogin(this)) {
                    likeComment();
                }
                break;
            }
            case R.id.img_unlike: {
                if (UserUtils.goLogin(this)) {
                    dislikeComment();
                }
                break;
            }
            case R.id.img_more: {
                DelCommentPop pop = new DelCommentPop(this);
                pop.showPopupWindow(R.id.rootView);
                pop.setClickListener(view -> {
                    delComment();
                });
                break;
            }
        }
    }

    private void likeComment() {
        String commentID = comment.getCommentID();
        // Toggles the state: a current 0 sends 1 (like) and a current 1 sends 0 (cancel). The
        // count changes only after success, e.g. 5 likes with isLike 0 becomes 6 with isLike 1.
        final int isLike = 1 - comment.getIsLike();
        HttpManager.getInstance().createApi(CommentApi.class).likeComment(commentID, isLike)
                .enqueue(new RequestCallback<EmptyResult>(this) {
                    @Override
                    public void onSucceed(EmptyResult result) {
                        int likeCount = comment.getLikeCount();
                        if (isLike == 1) {
                            likeCount++;
                        } else {
                            likeCount--;
                        }
                        comment.setLikeCount(likeCount);
                        comment.setIsLike(isLike);
                        setLikeInfo();
                        // Records the changed comment as the result, so the caller sees it even if
                        // the user leaves by pressing back.
                        setResultOK();
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        showToast(message);
                    }
                });
    }

    private void likeCommentReply(int position) {
        showLoading();
        String replyID = replyAdapter.getData().get(position).getReplyID();
        // Same toggle as likeComment, applied to the reply row; the item is changed in place and
        // only that row is redrawn.
        final int isLike = 1 - replyAdapter.getItem(position).getIsLike();//0取消 1点赞
        HttpManager.getInstance().createApi(CommentApi.class).likeCommentReply(replyID, isLike)
                .enqueue(new RequestCallback<EmptyResult>(this) {
                    @Override
                    public void onSucceed(EmptyResult result) {
                        dismissLoading();
                        int likeCount = replyAdapter.getItem(position).getLikeCount();
                        if (isLike == 1) {
                            likeCount++;
                        } else {
                            likeCount--;
                        }
                        replyAdapter.getItem(position).setLikeCount(likeCount);
                        replyAdapter.getItem(position).setIsLike(isLike);
                        replyAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        dismissLoading();
                        showToast(message);
                    }
                });
    }

    private void dislikeComment() {
        String commentID = comment.getCommentID();
        // Dislike only flips its own flag; the like count is left unchanged.
        final int dislike = 1 - comment.getIsDislike();
        HttpManager.getInstance().createApi(CommentApi.class).dislikeComment(commentID, dislike)
                .enqueue(new RequestCallback<EmptyResult>(this) {
                    @Override
                    public void onSucceed(EmptyResult result) {
                        comment.setIsDislike(dislike);
                        setLikeInfo();
                        setResultOK();
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        showToast(message);
                    }
                });
    }

    private void dislikeCommentReply(int position) {
        String replyID = replyAdapter.getData().get(position).getReplyID();
        final int isDislike = 1 - replyAdapter.getItem(position).getIsDislike();
        HttpManager.getInstance().createApi(CommentApi.class).dislikeReply(replyID, isDislike)
                .enqueue(new RequestCallback<EmptyResult>(this) {
                    @Override
                    public void onSucceed(EmptyResult result) {
                        replyAdapter.getItem(position).setIsDislike(isDislike);
                        replyAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        showToast(message);
                    }
                });
    }

    /**
     * Sends the reply to whatever target resetInput or showReplySoftInput last set. On success the
     * new reply is shown at the top of the list, and the count is redrawn from comment after
     * insertReply updates it.
     */
    public void replyComment() {
        Map<String, String> map = new HashMap<>();
        map.put("travelID", travelId);
        map.put("commentID", comment.getCommentID());
        map.put("replyContent", etCommentContent.getText().toString());
        map.put("replyType", String.valueOf(replyType));
        map.put("targetID", targetId);
        map.put("targetUID", targetUserId);
        HttpManager.getInstance().createApi(CommentApi.class).replyComment(map).enqueue(new RequestCallback<CommentReply>(this) {
            @Override
            public void onSucceed(CommentReply commentReply) {
                // The text is cleared before the keyboard closes. The close calls resetInput,
                // which resets the target to the parent comment only when the field is empty.
                etCommentContent.setText("");
                toggleSoftInput();
                replyAdapter.addData(0, commentReply);
                // New replies go to index 0, so the list scrolls to the top to show the one just
                // posted.
                rylReply.smoothScrollToPosition(0);
                comment.insertReply(commentReply);
                renderReplyCount();
                setResultOK();
            }

            @Override
            public void onFailed(String code, String message) {
                showToast(message);
            }
        });
    }

    private void delComment() {
        showLoading();
        HttpManager.getInstance().createApi(CommentApi.class).delComment(comment.getCommentID())
                .enqueue(new RequestCallback<EmptyResult>(this) {
                    @Override
                    public void onSucceed(EmptyResult result) {
                        dismissLoading();
                        showToast("删除成功");
                        Intent intent = new Intent();
                        // Returns the position that came in the starting intent, or 0 if none was
                        // given, so the caller knows which entry was deleted.
                        intent.putExtra("position", getIntent().getIntExtra("position", 0));
                        setResult(RESULT_DEL_COMMENT, intent);
                        finish();
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        dismissLoading();
                        showToast(message);
                    }
                });
    }

    private void delReply(int position) {
        showLoading();
        String commentReplyID = replyAdapter.getItem(position).getReplyID();
        HttpManager.getInstance().createApi(CommentApi.class).delCommentReply(commentReplyID)
                .enqueue(new RequestCallback<EmptyResult>(this) {
                    @Override
                    public void onSucceed(EmptyResult result) {
                        dismissLoading();
                        showToast("删除成功");
                        // The row is removed and the count is lowered by one locally, without
                        // reloading the page.
                        replyAdapter.remove(position);
                        comment.setReplyCount(comment.getReplyCount() - 1);
                        renderReplyCount();
                        setResultOK();
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        dismissLoading();
                        showToast(message);
                    }
                });
    }

    private void resetInput() {
        // If a draft is typed, the hint and target are kept, so a half-written reply to a reply is
        // not sent to the parent comment. Only an empty field reverts to the default hint and the
        // parent-comment target.
        viewCover.setVisibility(View.GONE);
        if (etCommentContent.getText().length() > 0)
            return;
        etCommentContent.setHint("说点什么吧");
        replyType = 1;
        targetId = comment.getCommentID();
        targetUserId = comment.getUid();
    }

    /**
     * Each call replaces the previous result, so the intent present when the activity finishes
     * carries the latest comment state and the original position.
     */
    public void setResultOK() {
        Intent intent = new Intent();
        intent.putExtra("comment", comment);
        intent.putExtra("position", getIntent().getIntExtra("position", 0));
        setResult(Activity.RESULT_OK, intent);
    }

}
