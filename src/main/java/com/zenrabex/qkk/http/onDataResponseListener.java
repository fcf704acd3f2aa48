/*
 * Callbacks for one data request: start, typed success, failure message, empty result or network
 * error.
 */
package com.zenrabex.qkk.http;

public interface onDataResponseListener<T> {
	/** 网络获取数据成功 */
	void onDataSucess(T response);
	/** 获取数据失败 */
	void onDataFailed(String msg);
	/** 获取到的数据结果为空 */
	void onDataEmpty();
	/** 网络错误 */
	void onNetError();
	/** 请求开始 */
	void onBegin();
}
