/*
 * Fetches one page of travel items. It builds the request parameters, posts them, and then
 * decrypts and parses the reply on the IO scheduler. The result is delivered to the listener on
 * the Android main thread. onBegin runs synchronously before the request is sent; afterwards
 * exactly one of onDataSucess, onDataEmpty, onDataFailed or onNetError is called.
 */
package com.zenrabex.qkk.travels;

import android.content.Context;
import android.text.TextUtils;

import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.bean.resonse.ResponseTravelPage;
import com.zenrabex.qkk.http.DES;
import com.zenrabex.qkk.http.HttpRetrofitManager;
import com.zenrabex.qkk.http.HttpStatusManager;
import com.zenrabex.qkk.http.UrlBuild;
import com.zenrabex.qkk.http.UrlsUtil;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.JsonUtil;
import com.zenrabex.qkk.util.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ModelTravelPage
{
	public void getTravelPageJournalList(final Context context,
			final int seq, final String travelType,
			final onDataResponseListener<List<TravelPageTravelBean>> listener)
	{
		// With a null listener or context the method returns without any callback, so onBegin
		// never runs.
		if (listener == null || context == null)
		{
			return;
		}

		listener.onBegin();

		String url = new UrlsUtil().getTravelPageJournalListUrl();

		// flag is "2" when seq is 0, as for a first page or refresh, and "1" otherwise.
		UrlBuild urlbuild = new UrlBuild().addBaseUrl(url)
				.addToken(Account.getInstance().mToken)
				.addParams("flag", (seq == 0) ? "2" : "1").addParams("type", "1")
				.addParams("SEQ", String.valueOf(seq))
				.addParams("travelType", travelType)
				.addParams("OsVersion", "Android")
				.addParams("DeviceType", CommonUtil.getPhoneModel(context))
				.addParams("Terminal", "2").addParams("appType", "0");
		
		// All parameters travel packed in a single "p" field; the token is added as its own field
		// only when it is non-empty.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("p", urlbuild.getParamString());

		String token = urlbuild.getToken();
		if (!TextUtils.isEmpty(token))
		{
			maps.put("token", token);
		}

		HttpRetrofitManager.getInstance().getRetrofitService()
				.post(url, maps)
				.map(new Func1<Object, List<TravelPageTravelBean>>()
				{
					@Override
					public List<TravelPageTravelBean> call(Object resultData)
					{
						String result = String.valueOf(resultData);

						try
						{
							// The reply body is turned into text with String.valueOf, decrypted,
							// and then parsed as JSON.
							String parseStr = DES.decrypt(result);

							LogHelper.d("qkkdev", "travelPage parseS = "
									+ parseStr);

							ResponseTravelPage res = JsonUtil.fromJson(
									parseStr, ResponseTravelPage.class);

							// Exceptions.propagate throws, so a null parse, a result other than
							// "1" (which carries res.msg) or any decrypt or parse exception
							// reaches onError, and these return statements are never reached.
							if (res == null)
							{
								Exceptions.propagate(new Throwable("Res is null"));
								return null;
							}

							if (!res.result.equals("1"))
							{
								Exceptions.propagate(new RuntimeException(res.msg));
								return null;
							}

							return res.list;
						}
						catch (Exception e)
						{
							Exceptions.propagate(e);
							return null;
						}
					}
				}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<TravelPageTravelBean>>()
				{
					@Override
					public void onCompleted()
					{

					}

					@Override
					public void onError(Throwable e)
					{
						// Connectivity is checked when the error arrives: if connected,
						// onDataFailed gets the exception message; otherwise onNetError is called.
						if (HttpStatusManager.checkNetWorkConnect(context))
						{
							e.printStackTrace();
							listener.onDataFailed(e.getMessage());
						}
						else
						{
							listener.onNetError();
						}
					}

					@Override
					public void onNext(List<TravelPageTravelBean> response)
					{
						// A null or empty list goes to onDataEmpty, so onDataSucess always
						// receives at least one item.
						if (response != null && response.size() > 0)
						{
							listener.onDataSucess(response);
						}
						else
						{
							listener.onDataEmpty();
						}
					}
				});
	}
}
