/*
 * Shows a non-cancelable agreement dialog whose body mixes plain sentences with two clickable
 * links built through SpanUtils. Callers create it, call show, and then set the positive and
 * negative listeners. onCreate wires the cancel and ok buttons to lambdas that read those listener
 * fields at click time, so listeners set after show still take effect. The static getProtolSpan
 * appends the two links to any SpanUtils chain. The first link opens an in-app protocol screen and
 * the second opens a web view.
 */
package com.zenrabex.qkk.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SpanUtils;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.ProtocolActivity;
import com.zenrabex.qkk.webview.ActivityWebview;

public class ProtocolDialog extends Dialog {

    /**
     * Both listeners are read only when a button is clicked; null means the click does only the
     * built-in action.
     */
    private MyClickListener positiveClickListener;
    private MyClickListener negativeClickListener;
    private TextView txtContent, txtTitle;


    public ProtocolDialog(@NonNull Context context) {
        super(context, R.style.CustomDialogStyle);
    }

    public void setPositiveOnClickListener(MyClickListener listener) {
        positiveClickListener = listener;
    }

    public void setNegativeOnClickListener(MyClickListener listener) {
        negativeClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot close the dialog, so the user has to pick one of
        // the two buttons.
        setCancelable(false);
        setContentView(R.layout.dialog_protocol);
        txtTitle = findViewById(R.id.txt_title);
        txtContent = findViewById(R.id.txtContent);
        // Without a link movement method, the ClickableSpan links in the text would not receive
        // taps.
        txtContent.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background colour a tapped span would otherwise get.
        txtContent.setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append("请您务必仔细阅读并充分理解")
                .setForegroundColor(ContextCompat.getColor(getContext(), R.color.light_black));

        // Returns the same builder with the two links appended, so the closing sentence continues
        // the same text.
        SpanUtils protocolSpanUtils = getProtolSpan(spanUtils, getContext());


        protocolSpanUtils.appendLine().append("点击\"同意\"即代表您已阅读、理解并接受\"用户协议\"与\"隐私政策\"的全部内容。")
                .setForegroundColor(ContextCompat.getColor(getContext(), R.color.light_black));


        txtContent.setText(protocolSpanUtils.create());
        // Cancel dismisses the dialog itself before notifying the listener; ok does not, so the
        // positive listener has to dismiss.
        findViewById(R.id.txt_cancel).setOnClickListener(v -> {
            dismiss();
            if (negativeClickListener != null) {
                negativeClickListener.onClick(v);
            }
        });
        findViewById(R.id.txt_ok).setOnClickListener(v -> {
            if (positiveClickListener != null) {
                positiveClickListener.onClick(findViewById(R.id.txt_ok));
            }
        });
    }

    /**
     * Works only after onCreate, because txtTitle is assigned there.
     */
    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        txtTitle.setText(titleId);
    }

    /**
     * Also needs the layout that onCreate inflates; before that, findViewById finds nothing.
     */
    public void hideNegativeBtn() {
        findViewById(R.id.txt_cancel).setVisibility(View.GONE);
        findViewById(R.id.view_vertical_divider).setVisibility(View.GONE);
    }


    /**
     * Appends the user-agreement label, a separator and the privacy label, in that order. Each
     * label is coloured primary and has its own click handler, which captures the context to start
     * an activity when tapped.
     */
    public static SpanUtils getProtolSpan(SpanUtils su, Context context) {
        return su.append(context.getString(R.string.user_protocol))
                .setForegroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        startActivity(context, "protocol");
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // 不调用super，避免显示下划线
                    }
                })
                .append("和").setForegroundColor(ContextCompat.getColor(context, R.color.light_black))
                .append(context.getString(R.string.privacy_protocol))
                .setForegroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        startWebView(context, "http://www.app-site.example/page/privacy.html");
                    }

                    // Leaving this empty also keeps the primary colour set by setForegroundColor
                    // instead of the default link colour.
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // 不调用super，避免显示下划线
                    }
                });
    }

    private static void startWebView(Context context, String url) {
        Intent intent = new Intent(context, ActivityWebview.class);
        // The address is passed under the url extra key.
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Opens the protocol screen with the key in the content_key extra, for example protocol for
     * the user agreement.
     */
    private static void startActivity(Context context, String key) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("content_key", key);
        context.startActivity(intent);
    }

}
