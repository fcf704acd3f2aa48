/*
 * Reads a text file from assets, named by the intent extra content_key, and shows it in a
 * scrolling text view. The whole file is buffered before it is decoded. Only the default key gets
 * a title; the back button and system back both use the left-to-right exit animation.
 */
package com.zenrabex.qkk.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.util.StatusBarUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 协议页面：显示 assets/<content_key>.txt 的文字；没有传 content_key 时显示用户协议（"protocol"）
 */
public class ProtocolActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        StatusBarUtil.setStatusBarBgColor(this, R.color.action_bar_fans);
        StatusBarUtil.setStatusBarTxtColorDark(this, true);
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());

        String key = getIntent().getStringExtra("content_key");
        if (TextUtils.isEmpty(key)) {
            key = "protocol";
        }
        ((TextView) findViewById(R.id.title)).setText("protocol".equals(key) ? "用户协议" : "");
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream in = getAssets().open(key + ".txt")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1, collecting every byte.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            ((TextView) findViewById(R.id.txt_content)).setText(out.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            // When the asset is missing or unreadable, the content stays empty and a toast is
            // shown.
            showToast("内容加载失败");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_in_left2right, R.anim.activity_out_left2right);
    }
}
