/*
 * Checks the app's request and reply format without a network. UrlBuild sorts the query parameters
 * and DES-encrypts them. CommonRequestInterceptor replaces an outgoing form with one encrypted p
 * field plus the account token. DESResponseBodyConverter decrypts a reply body before Gson maps it
 * into a bean, and RequestCallback dispatches on the reply's result code. The tests share the
 * Account singleton's mToken: one test sets it, and the @After method clears it so the next test
 * starts logged out.
 */
package com.zenrabex.qkk.http.http2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.bean.resonse.ResponseLogin;
import com.zenrabex.qkk.http.DES;
import com.zenrabex.qkk.http.UrlBuild;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** The wire protocol: DES-wrapped parameters out, DES-wrapped JSON back, result codes routed. */
@RunWith(RobolectricTestRunner.class)
public class HttpProtocolTest {

    @After
    public void logOut() {
        // The interceptor test sets this shared token. A leftover value would add a token field to
        // the requests of whichever test runs next.
        Account.getInstance().mToken = "";
    }

    @Test
    public void urlBuildSortsParamsDropsNullsAndWrapsInDes() throws Exception {
        // Parameters go in as uid, flag, skip and come back as flag=1&uid=7. So keys are sorted,
        // the int 1 is written as text, and the null-valued skip is dropped entirely.
        UrlBuild build = new UrlBuild().addParams("uid", "7").addParams("flag", 1).addParams("skip", null);
        assertEquals("flag=1&uid=7", DES.decrypt(build.getParamString()));
        String url = new UrlBuild().addBaseUrl("http://h.example/x").addParams("uid", "7").addToken("tk").toString();
        // Reading p back through Uri.getQueryParameter checks that toString escapes the cipher
        // text, so that query decoding returns it unchanged for DES.decrypt.
        assertEquals("uid=7", DES.decrypt(Uri.parse(url).getQueryParameter("p"))); // its cipher text holds a '+'
    }

    @Test
    public void interceptorRewritesTheFormIntoPAndToken() throws Exception {
        // Collects each request as the next interceptor sees it, which is after
        // CommonRequestInterceptor has rewritten it.
        List<Request> sent = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CommonRequestInterceptor())
                .addInterceptor(chain -> {
                    sent.add(chain.request());
                    // Every call gets an empty 200 here, so nothing leaves the process. This
                    // interceptor sits after the common one so it receives the rewritten body.
                    return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                }).build();
        Account.getInstance().mToken = "tk1";
        // The value holds a space and an ampersand, and the decrypted payload keeps both raw. SEQ
        // stays after content, so the form's own order is kept rather than sorted as UrlBuild
        // does.
        FormBody form = new FormBody.Builder().add("content", "a b&c").add("SEQ", "5").build();
        client.newCall(new Request.Builder().url("http://127.0.0.1/app/x").post(form).build()).execute();
        Account.getInstance().mToken = "";
        // The second call has the token cleared and an empty form, which is the logged-out,
        // no-fields case.
        client.newCall(new Request.Builder().url("http://127.0.0.1/app/y").post(new FormBody.Builder().build()).build()).execute();

        FormBody first = (FormBody) sent.get(0).body();
        assertEquals("p", first.name(0));
        assertEquals("content=a b&c&SEQ=5", DES.decrypt(first.value(0)));
        // Index 0 is p and index 1 is the token, so the token is appended after the encrypted
        // payload.
        assertEquals("tk1", first.value(1));
        FormBody second = (FormBody) sent.get(1).body();
        assertEquals("an empty form without login sends p only", 1, second.size());
        // The single field is p, left as an empty string when the form had no fields.
        assertEquals("", second.value(0));
    }

    @Test
    public void desReplyBodyDecryptsIntoTheBean() throws Exception {
        Gson gson = new Gson();
        DESResponseBodyConverter<ResponseLogin> converter =
                new DESResponseBodyConverter<>(gson, gson.getAdapter(ResponseLogin.class));
        String json = "{\"result\":\"1\",\"msg\":\"ok\"}";
        // The body is the DES cipher text of the JSON. The bean's fields fill only if convert
        // decrypts the text before handing it to the Gson adapter.
        ResponseLogin login = converter.convert(
                ResponseBody.create(MediaType.parse("text/plain"), DES.encrypt(json)));
        assertEquals("1", login.result);
        assertEquals("ok", login.msg);
    }

    @Test
    public void requestCallbackRoutesResultCodes() {
        // A real Activity is needed because the callback starts the login screen from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> seen = new ArrayList<>();
        RequestCallback<ResponseBase> callback = new RequestCallback<ResponseBase>(activity) {
            @Override public void onSucceed(ResponseBase res) { seen.add("ok:" + res.msg); }
            @Override public void onFailed(String errCode, String errMsg) { seen.add(errCode + ":" + errMsg); }
        };
        // Result 1 goes to onSucceed and starts no screen.
        callback.onResponse(null, Response.success(reply("1", "done")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Any other code, such as 7, reaches onFailed with the reply's code and message, still
        // without navigation.
        callback.onResponse(null, Response.success(reply("7", "密码错误")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Code 99 also reaches onFailed, and in addition starts LoginActivity from the activity.
        callback.onResponse(null, Response.success(reply("99", "请登录")));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A transport failure maps to onFailed with code -1 and a fixed message.
        callback.onFailure(null, new java.io.IOException("down"));
        // The order of entries shows that each of the four events produced exactly one callback.
        assertEquals("[ok:done, 7:密码错误, 99:请登录, -1:网络异常，请重试]", seen.toString());
    }

    /**
     * Builds a reply with only result and msg set, which is all the callback reads for routing.
     */
    private static ResponseBase reply(String result, String msg) {
        ResponseBase base = new ResponseBase();
        base.result = result;
        base.msg = msg;
        return base;
    }

}
