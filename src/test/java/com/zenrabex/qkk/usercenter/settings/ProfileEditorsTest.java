package com.zenrabex.qkk.usercenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.Accounts;
import com.zenrabex.qkk.util.CodeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Db;

/** The editors the settings page opens for a result: phone, signature, address and password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditorsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        Accounts.reset(app);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private ActivitySettings settings(Db.User u) {
        Accounts.loginAs(app, u);
        ActivitySettings s = open(ActivitySettings.class, new Intent(app, ActivitySettings.class));
        TestHost.await("the profile", () -> !s.isShowLoadingLayout());
        return s;
    }

    /** Taps a settings row and opens the screen it starts; returns the intent for the result. */
    private Intent start(ActivitySettings s, int row, Class<?> cls) {
        Accounts.tap(s.findViewById(row));
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void returnResult(ActivitySettings s, Intent intent, Activity editor) {
        shadowOf(s).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bindAnotherPhone() {
        Db.User u = Accounts.newUser("bind");
        ActivitySettings s = settings(u);
        Intent intent = start(s, R.id.phone_ly, ActivityBindPhone.class);
        assertEquals(u.userMobile, intent.getStringExtra("acount_bind_phone"));
        ActivityBindPhone b = open(ActivityBindPhone.class, intent);
        assertEquals(u.userMobile, text(b, R.id.phone));
        assertEquals("+86", text(b, R.id.txt_country_code));
        String phone = "1350000" + String.format("%04d", System.nanoTime() % 10000);
        type(b, R.id.phone, phone);
        b.findViewById(R.id.send_sms_code).performClick();
        assertEquals("图像验证码不能为空！", ShadowToast.getTextOfLatestToast());
        type(b, R.id.verifi_code, "####");
        b.findViewById(R.id.send_sms_code).performClick();
        assertEquals("图形二维码错误", ShadowToast.getTextOfLatestToast());
        b.findViewById(R.id.img_ver_code).performClick(); // a new picture, a new answer
        type(b, R.id.verifi_code, CodeUtils.getInstance().getCode().toLowerCase());
        b.findViewById(R.id.send_sms_code).performClick();
        TestHost.await("the SMS", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(text(b, R.id.send_sms_code), text(b, R.id.send_sms_code).endsWith("s后重试"));

        b.findViewById(R.id.save).performClick();
        assertEquals("手机验证码不能为空！", ShadowToast.getTextOfLatestToast());
        type(b, R.id.sms_code, TestHost.server().lastSmsCode(phone));
        b.findViewById(R.id.save).performClick();
        TestHost.await("the binding", b::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        returnResult(s, intent, b);
        assertEquals(phone, text(s, R.id.phone));
        assertEquals(phone, u.userMobile);
        assertEquals(phone, Account.getInstance().mUserBindMobile);
        assertEquals("86", Account.getInstance().countryCode);
    }

    @Test
    public void editSignature() {
        Db.User u = Accounts.newUser("sign");
        u.userSign = "旧签名";
        ActivitySettings s = settings(u);
        assertEquals("旧签名", text(s, R.id.txt_signature));
        Intent intent = start(s, R.id.cl_signature, SetSignatureActivity.class);
        SetSignatureActivity e = open(SetSignatureActivity.class, intent);
        assertEquals("旧签名", text(e, R.id.et_signature));
        type(e, R.id.et_signature, "");
        e.findViewById(R.id.save).performClick();
        assertEquals("请填写个性签名", ShadowToast.getTextOfLatestToast());
        type(e, R.id.et_signature, "慢慢走，欣赏啊");
        e.findViewById(R.id.save).performClick();
        TestHost.await("the save", e::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        returnResult(s, intent, e);
        assertEquals("慢慢走，欣赏啊", text(s, R.id.txt_signature));
        assertEquals("慢慢走，欣赏啊", u.userSign);
        assertEquals("慢慢走，欣赏啊", Account.getInstance().signature);
    }

    @Test
    public void editAddressWithTheCityPicker() {
        Db.User u = Accounts.newUser("addr");
        ActivitySettings s = settings(u);
        Intent intent = start(s, R.id.address_ly, ActivityEditAdressInfo.class);
        ActivityEditAdressInfo e = open(ActivityEditAdressInfo.class, intent);
        Accounts.tap(e.findViewById(R.id.save));
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        type(e, R.id.name, "王五");
        type(e, R.id.phone, " 13911112222 ");
        Accounts.tap(e.findViewById(R.id.save));
        assertEquals("所选地区不能为空", ShadowToast.getTextOfLatestToast());

        Accounts.tap(e.findViewById(R.id.city));
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        Accounts.tap(e.findViewById(R.id.city));
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("北京市 北京市 东城区", text(e, R.id.city));
        type(e, R.id.address, "长安街 1 号");
        Accounts.tap(e.findViewById(R.id.save));
        TestHost.await("the save", e::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        returnResult(s, intent, e);
        assertEquals("王五", text(s, R.id.address_user_name));
        assertEquals("13911112222", text(s, R.id.address_user_phone));
        assertEquals("北京市 北京市 东城区长安街 1 号", text(s, R.id.address_user_detail));
        assertEquals("13911112222", u.addrUserMobile);
        assertEquals("北京市 北京市 东城区", u.addrArea);

        // the next edit starts from the saved address
        e = open(ActivityEditAdressInfo.class, start(s, R.id.address_ly, ActivityEditAdressInfo.class));
        assertEquals("王五", text(e, R.id.name));
        assertEquals("长安街 1 号", text(e, R.id.address));
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void changePassword() {
        Db.User u = Accounts.newUser("pwd");
        ActivitySettings s = settings(u);
        ActivityChangePSW c = open(ActivityChangePSW.class, start(s, R.id.password_ly, ActivityChangePSW.class));
        assertEquals("修改密码", text(c, R.id.title));
        type(c, R.id.old_psw, "123456");
        type(c, R.id.new_psw, "abcdef");
        type(c, R.id.new_psw_ok, "abcdeg");
        c.findViewById(R.id.save).performClick();
        assertEquals("两次新密码不一样", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(c, R.id.new_psw));
        assertEquals("", text(c, R.id.new_psw_ok));
        assertEquals("123456", text(c, R.id.old_psw));

        type(c, R.id.old_psw, "000000");
        type(c, R.id.new_psw, "abcdef");
        type(c, R.id.new_psw_ok, "abcdef");
        c.findViewById(R.id.save).performClick();
        TestHost.await("the reply", () -> "保存失败，请检查".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456", u.pwd);

        type(c, R.id.old_psw, "123456");
        c.findViewById(R.id.save).performClick();
        TestHost.await("the save", c::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abcdef", u.pwd);
        assertNotEquals("", Account.getInstance().mToken);
        assertFalse(s.isFinishing());
    }
}
