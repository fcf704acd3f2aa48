/*
 * Shows one conversation's message history, sends text messages, and offers report, block, delete
 * and copy actions. The conversation is named by the id in the launching intent. loadData pages
 * through history with the shared flag and seq cursor: the first page scrolls to the bottom, and
 * each pull-down fetches the page before the top row and inserts it above. A sent message is
 * appended locally only after the server accepts it, and each row's isShowTime depends on a
 * 300-second gap from the previous shown time. Keyboard state from SoftKeyBroadManager decides
 * whether taps on the list hide the keyboard.
 */
package com.zenrabex.qkk.ui.activity.msg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.transformerstip.TransformersTip;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.api.MsgApi;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.RespListResult;
import com.zenrabex.qkk.bean.msg.ChatMsg;
import com.zenrabex.qkk.bean.resonse.EmptyResult;
import com.zenrabex.qkk.biz.SoftKeyBroadManager;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.ui.adapter.msg.ChatAdapter;
import com.zenrabex.qkk.ui.base.BaseActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class ChatActivity extends BaseActivity {
    private EditText etContent;

    private PtrFrameLayout mPtrFrameLayout;
    private RecyclerView rylView;
    private ChatAdapter chatAdapter;
    /**
     * Paging cursor: flag 2 with seq 0 requests the latest page, and flag 1 with the top row's SEQ
     * requests the page before it. onNewIntent resets both fields.
     */
    private int flag = 2;
    private int seq = 0;

    /**
     * Kept in step by softKeyboardStateListener. toggleSoftInput is called only while this is
     * true, so the toggle closes the keyboard rather than opening it.
     */
    private boolean isShowKeyboard;

    private String userId, userName;
    private ImageView imgReport;


    /**
     * Holds the current long-press popup so its own click handlers can dismiss it. Each long press
     * replaces it with a new one.
     */
    private TransformersTip transformersTip;

    /**
     * The dialogId is stored under the userId extra, and every request uses it as the conversation
     * id.
     */
    public static void start(Context context, String dialogId, String name) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("userId", dialogId);
        intent.putExtra("userName", name);
        ((ActivityBase) context).startActivityAnim(intent);
    }

    @Override
    protected void initData() throws NullPointerException {
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        showLoading();
        loadData();
    }

    @Override
    protected void initView() {

        imgReport = findViewById(R.id.img_right);
        imgReport.setImageResource(R.drawable.icon_jubao);
        etContent = findViewById(R.id.et_content);

        mPtrFrameLayout = findViewById(R.id.ptr_refresh);
        rylView = findViewById(R.id.rylView);
        chatAdapter = new ChatAdapter(null);
        rylView.setAdapter(chatAdapter);

        render();
        setListener();
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.activity_chat;
    }

    /**
     * Needs userId to be non-null. A dialog id of "0" hides the input row, so no message can be
     * typed or sent in that conversation.
     */
    private void render() {

        setTitle(userName);
        if (userId.equals("0"))
            findViewById(R.id.lin_input).setVisibility(View.GONE);
    }

    private void setListener() {
        // The report icon opens ChatMorePop. Its listener fires only for tv_report and tv_black,
        // so any view other than tv_report here means block.
        imgReport.setOnClickListener(view -> {
            ChatMorePop pop = new ChatMorePop(this);
            pop.showPopupWindow(R.id.rootView);
            pop.setClickListener(v -> {
                if (v.getId() == R.id.tv_report)
                    report();
                else
                    setBlack();
            });
        });

        findViewById(R.id.txt_submit).setOnClickListener(view -> {
            // Empty input is ignored, and no request is sent.
            if (!TextUtils.isEmpty(etContent.getText())) {
                sendTxt();
            }
        });


        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down pages backwards. With rows loaded, the cursor moves to the top row's
                // SEQ, so a top row with SEQ 120 sends flag 1, seq 120. With no rows, the current
                // cursor is sent again.
                if (chatAdapter.getData().size() > 0) {
                    flag = 1;
                    seq = chatAdapter.getItem(0).SEQ;
                }
                loadData();
            }
        });

        // A tap on the list hides the keyboard, but only while it is open.
        rylView.setOnClickListener(view -> {
            if (isShowKeyboard)
                toggleSoftInput();
        });

        chatAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.img_avatar:
                    if (chatAdapter.getItem(position).sessionType == 2)
                        PersonHomePageActivity.start(this, chatAdapter.getItem(position).UID, chatAdapter.getItem(position).userName);
                case R.id.itemRoot:
                    if (isShowKeyboard) {
                        toggleSoftInput();
                    }
                    break;
                default:
                    break;
            }
        });

        // A long press on a row opens the delete and copy popup for that row's position.
        chatAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            showDelPop(view, position);
            return false;
        });

        rylView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // bottom < oldBottom 说明软键盘弹起状态
                if (bottom < oldBottom) {
                    rylView.post(() -> {
                        // 滚动到底部
                        if (chatAdapter.getItemCount() > 0) {
                            rylView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                        }
                    });
                }
            }
        });

        // Tracks the keyboard through the root view and reports changes into isShowKeyboard.
        SoftKeyBroadManager softKeyBroadManager = new SoftKeyBroadManager(findViewById(R.id.rootView));
        softKeyBroadManager.addSoftKeyboardStateListener(softKeyboardStateListener);
    }

    private void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(etContent.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private SoftKeyBroadManager.SoftKeyboardStateListener softKeyboardStateListener = new SoftKeyBroadManager.SoftKeyboardStateListener() {
        @Override
        public void onSoftKeyboardOpened(int keyboardSize) {
            isShowKeyboard = true;
        }

        @Override
        public void onSoftKeyboardClosed() {
            isShowKeyboard = false;
        }
    };

    private void loadData() {
        HttpManager.getInstance().createApi(MsgApi.class).getHistoryMsg(flag, seq, userId).enqueue(new RequestCallback<RespListResult<ChatMsg>>(this) {
            @Override
            public void onSucceed(RespListResult<ChatMsg> result) {
                dismissLoading();
                mPtrFrameLayout.refreshComplete();

                // The time starts at 0, so the first message of each page shows its time. For a
                // page with times 1000, 1200, 1301 and 1500, the rows at 1000 and 1301 show a
                // time, because each is more than 300 after the last time shown.
                long time = 0;
                for (ChatMsg msg : result.getList()) {
                    if (msg.createTime - time > 300) {
                        msg.isShowTime = true;
                        time = msg.createTime;
                    }
                }
                // The whole page is inserted at index 0 in the order it was received, so an older
                // page lands above the rows already shown.
                chatAdapter.addData(0, result.getList());
                // Only the latest-page load jumps to the last row, and loading older pages leaves
                // the scroll position alone.
                if (flag == 2)
                    rylView.scrollToPosition(chatAdapter.getData().size() - 1);
            }

            @Override
            public void onFailed(String code, String message) {
                dismissLoading();
                mPtrFrameLayout.refreshComplete();
                showToast(message);
            }
        });


    }

    /**
     * The local copy holds the text as sent, and the field is cleared only on success.
     */
    private void sendTxt() {
        final String text = etContent.getText().toString();
        HttpManager.getInstance().createApi(MsgApi.class).sendMsg(userId, text, 1).enqueue(new RequestCallback<EmptyResult>(this) {
            @Override
            public void onSucceed(EmptyResult result) {
                ChatMsg chatMsg = new ChatMsg();
                chatMsg.messageType = 1;
                chatMsg.messageContent = text;
                chatMsg.UID = Account.getInstance().mUID;
                chatMsg.userName = Account.getInstance().mNickName;
                chatMsg.headUrl = Account.getInstance().mHeadUrl;
                // createTime is kept in seconds, the same unit as the 300-second gap.
                chatMsg.createTime = System.currentTimeMillis() / 1000;
                // sessionType 2 is the value the avatar handler checks before opening a profile,
                // so this row's avatar opens the sender's own profile.
                chatMsg.sessionType = 2;

                long time = 0;
                // Scans back from the newest row to the last one that shows a time. If none does,
                // time stays 0 and the new row shows its time. With the last shown time at 1000, a
                // message at 1250 shows no time and one at 1301 does.
                for (int i = chatAdapter.getData().size() - 1; i >= 0; i--) {
                    if (chatAdapter.getItem(i).isShowTime) {
                        time = chatAdapter.getItem(i).createTime;
                        break;
                    }
                }
                if (chatMsg.createTime - time > 300) {
                    chatMsg.isShowTime = true;
                }
                chatAdapter.addData(chatMsg);
                rylView.scrollToPosition(chatAdapter.getData().size() - 1);
                etContent.setText("");
            }

            @Override
            public void onFailed(String code, String message) {
                showToast(message);
            }
        });
    }

    private void report() {
        showLoading();
        HttpManager.getInstance().createApi(MsgApi.class).reportUser(userId).enqueue(new RequestCallback<EmptyResult>(this) {
            @Override
            public void onSucceed(EmptyResult result) {
                dismissLoading();
                showToast("已举报");
            }

            @Override
            public void onFailed(String code, String message) {
                dismissLoading();
                mPtrFrameLayout.refreshComplete();
                showToast(message);
            }
        });
    }

    private void setBlack() {
        showLoading();
        HttpManager.getInstance().createApi(MsgApi.class).setBlack(userId).enqueue(new RequestCallback<EmptyResult>(this) {
            @Override
            public void onSucceed(EmptyResult result) {
                dismissLoading();
                showToast("已拉黑");
                // After a successful block, the chat screen closes.
                finish();
            }

            @Override
            public void onFailed(String code, String message) {
                dismissLoading();
                showToast(message);
            }
        });
    }

    /**
     * `position` is the index captured when the popup opened. On success the message's row is
     * removed locally without reloading, wherever older pages have moved it.
     */
    private void delMsg(int position) {
        final ChatMsg msg = chatAdapter.getData().get(position);
        HttpManager.getInstance().createApi(MsgApi.class).delMsg(userId, msg.messageID).enqueue(new RequestCallback<EmptyResult>(this) {
            @Override
            public void onSucceed(EmptyResult result) {
                int index = chatAdapter.getData().indexOf(msg);
                chatAdapter.getData().remove(index);
                chatAdapter.notifyItemRemoved(index);
            }

            @Override
            public void onFailed(String code, String message) {
                dismissLoading();
                showToast(message);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance for another conversation. The extras replace the ids, render
        // updates the title and input row, the cursor goes back to the latest page, and the old
        // rows are dropped before loading.
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        render();
        flag = 2;
        seq = 0;
        chatAdapter.getData().clear();
        chatAdapter.notifyDataSetChanged();
        loadData();
    }

    private void showDelPop(View anchorView, final int position) {
        transformersTip = new TransformersTip(anchorView, R.layout.layout_chat_del_pop) {
            @Override
            protected void initView(View contentView) {

                TextView txtDel = contentView.findViewById(R.id.txtDel);
                TextView txtCopy = contentView.findViewById(R.id.txtCopy);

                // Delete works from the position captured at the long press.
                txtDel.setOnClickListener(view -> {
                    delMsg(position);
                    transformersTip.dismissTip();
                });

                txtCopy.setOnClickListener(view -> {
                    transformersTip.dismissTip();

                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("code", chatAdapter.getData().get(position).messageContent);
// 将ClipData内容放到系统剪贴板里。
                    if (cm != null) {
                        cm.setPrimaryClip(mClipData);
                        showToast("已复制");
                    }
                });
            }
        };
        // Grey shadow, 8dp arrow, tip gravity 129 and a 6dp upward offset. The background is
        // dimmed, and a touch outside the tip dismisses it.
        transformersTip.setShadowColor(Color.parseColor("#ADADAD"));

        transformersTip.setArrowHeightDp(8);
        transformersTip.setTipGravity(129);
        transformersTip.setTipOffsetYDp(-6);

        transformersTip.setBackgroundDimEnabled(true);
        transformersTip.setDismissOnTouchOutside(true);
        transformersTip.show();

    }

}
