/*
 * Builds a request URL whose parameters travel encrypted. Values added one at a time or read from
 * a bean's fields go into a key-sorted map and are joined as key=value pairs. The joined text is
 * DES-encrypted with the default key and URL-encoded into p, and the token is added as mToken when
 * set. The add methods return this for chaining, and toString does the build each time it is
 * called.
 */
package com.zenrabex.qkk.http;

import android.text.TextUtils;

import com.zenrabex.qkk.util.LogHelper;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 将加密的参数字符串和token拼接在基础地址后面
 */
public class UrlBuild {

	private String mBaseUrl;
	/**
	 * Sorted keys fix the order, so adding b=2 and then a=1 joins as a=1&b=2; a repeated key
	 * replaces the old value.
	 */
	private TreeMap<String,Object> mParamMap = new TreeMap<>();
	private String mToken;


	public UrlBuild addToken(String token) {
		mToken = token;
		return this;
	}

	public UrlBuild addBaseUrl(String url) {
		mBaseUrl =  url;
		return this;
	}

	public UrlBuild addParams(String key, Object value) {
		// Empty keys and null values are dropped silently.
		if (!TextUtils.isEmpty(key) && value != null) {
            if (mParamMap == null) {
                mParamMap = new TreeMap<>();
            }
			mParamMap.put(key, value);
		}

		return this;
	}

	public UrlBuild addBeanParams(Object bean) {
		if (bean == null) {
			return this;
		}

        if (mParamMap == null) {
            mParamMap = new TreeMap<>();
        }

        try {
			// Only fields declared on the bean's own class are read, and values whose toString is
			// empty are skipped.
			Field[] fields = bean.getClass().getDeclaredFields();

			for (Field field : fields) {
				String key = field.getName();
				Object value = field.get(bean);
				if (!TextUtils.isEmpty(key) && value != null && !TextUtils.isEmpty(value.toString())) {
                    mParamMap.put(key, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this;
	}

	public String getParamString() {
		// With no params, an empty string is returned without encryption, and toString then emits
		// p= with nothing after it.
		if (mParamMap.size() <= 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, Object> entry : mParamMap.entrySet()) {
			// Values are inserted through toString without escaping.
			builder.append(entry.getKey() + "=" + entry.getValue() + "&");
		}
		
		String s = builder.toString();
		if (!TextUtils.isEmpty(s)){
			s = s.substring(0, s.length()-1);
		}
        LogHelper.d("getParamString", "s = " + s);
		
		return DES.encrypt(s);
	}

	public String getToken() {
		if (TextUtils.isEmpty(mToken)) {
			return "";
		}
		return mToken;
	}
	
	@Override
	public String toString() {
		String enParam = getParamString();
		String enToken = getToken();
		if (TextUtils.isEmpty(enToken)) {
			// The base URL is never checked; if it is unset, the text null begins the URL.
			return mBaseUrl + "?p=" + URLEncoder.encode(enParam);
		} else {
			return mBaseUrl + "?p=" + URLEncoder.encode(enParam) + "&mToken=" + URLEncoder.encode(enToken);
		}
	}
}
