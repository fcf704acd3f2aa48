/*
 * Shows a paged list of comments for one travel item. From this list the user can post a comment,
 * reply to one, like or dislike it, follow its author, delete it, or open its reply list. initData
 * reads travelId and loads the first page; each load-more request passes the last row's SEQ.
 * targetId chooses between a new comment (null) and a reply. Keyboard events show or hide a cover
 * view, and closing the keyboard with an empty box clears the reply target. Results returned from
 * ReplyListActivity replace or remove the row they came from.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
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
import com.zenrabex.qkk.ui.adapter.comment.CommentListAdapter;
import com.zenrabex.qkk.ui.base.BaseActivity;
import com.zenrabex.qkk.ui.widget.EmptyView;

import java.util.HashMap;
import java.util.Map;

public class CommentListActivity extends BaseActivity {
    private EditText etCommentContent;
    private RecyclerView rylComment;
    private View viewCover;
    private CommentListAdapter commentAdapter;
    private String travelId;
    /**
     * Paging mode sent with each list request. It starts at 2 for the first load, is set to 1 by
     * load-more once rows exist, and is never set back.
     */
    private int flag = 2;
    /**
     * SEQ of the last loaded comment, sent as the paging cursor. It stays 0 until a load-more
     * finds at least one row.
     */
    private int seq = 0;

    /**
     * Reply target comment id; null means submit posts a new comment. showCommentSoftInput sets
     * it, and resetInput clears it only when the input box is empty.
     */
    private String targetId;
    private String targetUserId;
    /**
     * Row index that receives the reply returned by replyComment.
     */
    private int commentPosition = 0;

    private SoftKeyBroadManager.SoftKeyboardStateListener softKeyboardStateListener = new SoftKeyBroadManager.SoftKeyboardStateListener() {
        @Override
        public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            viewCover.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSoftKeyboardClosed() {
            resetInput();
        }
    };

    @Override
    protected int attachLayoutId() {
        return R.layout.activity_comment_list2;
    }

    @Override
    protected void initData() throws NullPointerException {
        // If the extra is missing, travelId is null and is passed to the API unchanged.
        travelId = getIntent().getStringExtra("travelId");
        loadData();
    }

    @Override
    public void initView() {
        setTitle("评论");
        etCommentContent = findViewById(R.id.et_comment_content);
        viewCover = findViewById(R.id.view_cover);
        rylComment = findViewById(R.id.rylView);

        // The adapter starts with no rows; every row comes from loadData appending pages or from
        // submitComment inserting at the top.
        commentAdapter = new CommentListAdapter(null);
        commentAdapter.setLoadMoreView(new MyLoadMoreView());
        rylComment.setLayoutManager(new LinearLayoutManager(this));
        rylComment.setItemViewCacheSize(6);
        rylComment.setAdapter(commentAdapter);

        setListener();

    }

    private void setListener() {
        findViewById(R.id.txt_submit).setOnClickListener((v) -> {
                             // Submission happens only when the trimmed input is non-empty and
                             // UserUtils.goLogin returns true. A set targetId makes it a reply.
                             if (checkInput() && UserUtils.goLogin(this)) {
                                 if (targetId == null) {
                                     submitComment();
                                 } else {
                                     replyComment();
                                 }
                             }
                         });

        commentAdapter.setReplyClickListener(this::turnToReplyListActivity);
        // Load-more takes its cursor from the last row. For example, with 20 rows whose last SEQ
        // is 1045, the next request is flag 1, seq 1045. With no rows, flag and seq keep their
        // values.
        commentAdapter.setOnLoadMoreListener(() -> {
            int commentSize = commentAdapter.getData().size();
            if (commentSize > 0) {
                flag = 1;
                seq = commentAdapter.getData().get(commentSize - 1).getSEQ();
            }
            loadData();
        }, rylComment);

        // Every child-view action first requires UserUtils.goLogin to return true.
        commentAdapter.setOnItemChildClickListener((adapter,view,position) -> {
            if(!UserUtils.goLogin(this)){
                return;
            }
            switch (view.getId()){
                case R.id.img_like_icon:
                case R.id.txt_like_count:
                    likeComment(position);
                    break;
                case R.id.img_unlike:
                    dislikeComment(position);
                    break;
                case R.id.txt_concern:
                    concern(position);
                    break;
                case R.id.lin_reply:
                case R.id.rylView:
                    turnToReplyListActivity(position);
                    break;
                case R.id.rootView_comment:
                    showCommentSoftInput(position);
                    break;
                case R.id.img_avatar:
                    openPersonCenter(position);
                    break;
                case R.id.img_more:
                    // A new popup is built on each tap, and its delete action uses the position
                    // captured by this click.
                    DelCommentPop delCommentPop = new DelCommentPop(this);
                    delCommentPop.showPopupWindow(R.id.rootView);
                    delCommentPop.setClickListener(v -> delComment(position));
                    break;
            }
        });

        // Returning true consumes every touch, so rows under the cover get none while it is
        // visible. Lifting the finger toggles the soft input, which hides the open keyboard.
        viewCover.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                toggleSoftInput();
            }
            return true;
        });


        // The manager watches the root view; its listener drives viewCover and resetInput.
        SoftKeyBroadManager softKeyBroadManager = new SoftKeyBroadManager(findViewById(R.id.rootView));
        softKeyBroadManager.addSoftKeyboardStateListener(softKeyboardStateListener);
    }

    /**
     * Each page is appended, never replacing rows. An empty page stops further load-more, and the
     * empty view appears only when the adapter holds no rows at all.
     */
    private void loadData() {
        showLoading();
        HttpManager.getInstance().createApi(CommentApi.class).getCommentList(travelId, flag, seq)
                   .enqueue(new RequestCallback<CommentListResult<Comment>>(this) {
                       @Override
                       public void onSucceed(CommentListResult<Comment> data) {
                           dismissLoading();
                           commentAdapter.addData(data.getList());
                           commentAdapter.loadMoreComplete();
                           // data.getList() must be non-null, since it is both appended and
                           // measured.
                           if (data.getList().size() == 0) {
                               commentAdapter.loadMoreComplete();
                               commentAdapter.setEnableLoadMore(false);
                           }
                           if (commentAdapter.getData().size() == 0) {
                               commentAdapter.setEmptyView(new EmptyView(CommentListActivity.this,"暂无评论"));
                           }
                       }

                       @Override
                       public void onFailed(String code, String msg) {
                           dismissLoading();
                           commentAdapter.loadMoreComplete();
                           commentAdapter.loadMoreFail();
                           showToast(msg);
                       }
                   });
    }

    /**
     * The extras carry the Comment object, travelId and position; onActivityResult uses the
     * returned position to update the row.
     */
    private void turnToReplyListActivity(int position) {
        Intent replyIntent = new Intent(this,ReplyListActivity.class);

        replyIntent.putExtra("comment",commentAdapter.getData().get(position));
        replyIntent.putExtra("travelId",travelId);
        replyIntent.putExtra("position",position);
        // This request code is the one handled in onActivityResult.
        startActivityAnim(replyIntent, ReplyListActivity.ACTIVITY_CODE);
    }

    /**
     * This toggles rather than explicitly showing or hiding, so callers depend on the current
     * keyboard state. After a successful submit or reply it is expected to close the open
     * keyboard.
     */
    private void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInputFromWindow(etCommentContent.getWindowToken(),0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Makes the tapped comment the reply target, records its row for the reply, and names its
     * author in the hint.
     */
    private void showCommentSoftInput(int position) {
        commentPosition = position;
        targetId = commentAdapter.getData().get(position).getCommentID();
        targetUserId = commentAdapter.getData().get(position).getUid();
        etCommentContent.setHint("回复@" + commentAdapter.getData().get(position).getUserName());
        toggleSoftInput();
    }

    /**
     * A non-empty draft keeps its reply target when the keyboard closes, so the draft is still
     * sent as a reply to that comment.
     */
    private void resetInput() {
        viewCover.setVisibility(View.GONE);
        if (etCommentContent.getText().length() > 0) {
            return;
        }
        targetId = null;
        etCommentContent.setHint("说点什么吧");
    }

    private boolean checkInput() {
        // Whitespace-only text is rejected, but the text actually sent is the untrimmed box
        // content.
        if (TextUtils.isEmpty(etCommentContent.getText().toString().trim())) {
            showToast("请输入评论");
            return false;
        }
        return true;
    }

    /**
     * The created comment returned by the server is inserted as row 0, above all loaded pages.
     */
    private void submitComment() {
        String commentContent = etCommentContent.getText().toString();
        HttpManager.getInstance().createApi(CommentApi.class).addComment(travelId,commentContent)
                   .enqueue(new RequestCallback<Comment>(this) {
                       @Override
                       public void onSucceed(Comment comment) {
                           etCommentContent.setText("");
                           toggleSoftInput();
                           commentAdapter.addData(0,comment);
                           commentAdapter.notifyItemRangeChanged(0,1);
                       }

                       @Override
                       public void onFailed(String errorCode, String message) {
                           showToast(message);
                       }
                   });
    }

    /**
     * commentID and targetID both carry the tapped comment's id, and replyType is fixed at "1".
     * The returned reply is added to the row at commentPosition.
     */
    public void replyComment() {
        Map<String,String> reqMap = new HashMap<>();
        reqMap.put("travelID", travelId);
        reqMap.put("commentID", targetId);
        reqMap.put("replyContent", etCommentContent.getText().toString());
        reqMap.put("replyType", "1");
        reqMap.put("targetID", targetId);
        reqMap.put("targetUID", targetUserId);
        HttpManager.getInstance().createApi(CommentApi.class).replyComment(reqMap)
                   .enqueue(new RequestCallback<CommentReply>(this) {
                       @Override
                       public void onSucceed(CommentReply reply) {
                           etCommentContent.setText("");
                           toggleSoftInput();
                           commentAdapter.getItem(commentPosition).insertReply(reply);
                           commentAdapter.notifyItemChanged(commentPosition);
                       }

                       @Override
                       public void onFailed(String errorCode, String message) {
                           showToast(message);
                       }
                   });
    }

    private void likeComment(int position) {
        String commentId = commentAdapter.getItem(position).getCommentID();
        // This sends the opposite of the current state: 1 - 0 = 1 to like and 1 - 1 = 0 to unlike.
        // The row changes only after the server succeeds. For example, an unliked comment with 7
        // likes becomes liked with 8.
        int isLike = 1 - commentAdapter.getItem(position).getIsLike();

        HttpManager.getInstance().createApi(CommentApi.class).likeComment(commentId,isLike)
                .enqueue(new RequestCallback<EmptyResult>(this) {
                    @Override
                    public void onSucceed(EmptyResult data) {
                        commentAdapter.getItem(position).setIsLike(isLike);
                        int likeCount = commentAdapter.getItem(position).getLikeCount();
                        if (isLike == 1) {
                            likeCount += 1;
                        } else {
                            likeCount -= 1;
                        }
                        commentAdapter.getItem(position).setLikeCount(likeCount);
                        commentAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onFailed(String errorCode, String message) {
                        showToast(message);
                    }
                });
    }

    private void dislikeComment(int position) {
        String commentId = commentAdapter.getItem(position).getCommentID();
        // This flips the state the same way as likeComment (0 becomes 1, 1 becomes 0), but no
        // count is kept for dislikes.
        int isDislike = 1 - commentAdapter.getItem(position).getIsDislike();

        HttpManager.getInstance().createApi(CommentApi.class).dislikeComment(commentId,isDislike)
                   .enqueue(new RequestCallback<EmptyResult>(this) {
                       @Override
                       public void onSucceed(EmptyResult data) {
                           commentAdapter.getItem(position).setIsDislike(isDislike);
                           commentAdapter.notifyItemChanged(position);
                       }

                       @Override
                       public void onFailed(String errorCode, String message) {
                           showToast(message);
                       }
                   });
    }

    /**
     * Sends the author's uid with a fixed value of 1, then only redraws the row; no local field is
     * changed.
     */
    private void concern(int position) {
        String targetId = commentAdapter.getItem(position).getUid();

        HttpManager.getInstance().createApi(CommentApi.class).attention(targetId,1)
                   .enqueue(new RequestCallback<EmptyResult>(this) {
                       @Override
                       public void onSucceed(EmptyResult data) {
                           commentAdapter.notifyItemChanged(position);
                       }

                       @Override
                       public void onFailed(String errorCode, String message) {
                           showToast(message);
                       }
                   });
    }

    /**
     * On success, the row at the position captured when the popup was opened is removed.
     */
    private void delComment(int position) {
        showLoading();
        String commentId = commentAdapter.getItem(position).getCommentID();

        HttpManager.getInstance().createApi(CommentApi.class).delComment(commentId)
                .enqueue(new RequestCallback<EmptyResult>(this) {
                    @Override
                    public void onSucceed(EmptyResult data) {
                        dismissLoading();
                        commentAdapter.remove(position);
                        showToast("删除成功");
                    }

                    @Override
                    public void onFailed(String errorCode, String message) {
                        dismissLoading();
                        showToast(message);
                    }
                });
    }

    private void openPersonCenter(int position) {
        PersonHomePageActivity.start(this,commentAdapter.getItem(position).getUid(),commentAdapter.getItem(position).getUserName());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The position extra defaults to 0. RESULT_OK replaces that row with the returned comment,
        // and RESULT_DEL_COMMENT removes it.
        if (requestCode == ReplyListActivity.ACTIVITY_CODE && data != null) {
            int position = data.getIntExtra("position",0);
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Comment comment = (Comment) data.getSerializableExtra("comment");
                    // The row is replaced in the backing list directly, so the adapter reports a
                    // change instead of a removal and an insertion.
                    commentAdapter.getData().remove(position);
                    commentAdapter.getData().add(position,comment);
                    commentAdapter.notifyItemChanged(position);
                    break;
                case ReplyListActivity.RESULT_DEL_COMMENT:
                    commentAdapter.remove(position);
                    break;
            }
        }
    }
}
