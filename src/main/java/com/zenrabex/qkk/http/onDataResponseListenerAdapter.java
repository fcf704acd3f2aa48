package com.zenrabex.qkk.http;

/**
 * Raw-typed implementation whose callbacks all do nothing, so a subclass overrides only the
 * callbacks it needs.
 */
public class onDataResponseListenerAdapter implements onDataResponseListener {

	@Override
	public void onDataSucess(Object response) {}

	@Override
	public void onDataFailed(String msg) {}

	@Override
	public void onDataEmpty() {}

	@Override
	public void onNetError() {}

	@Override
	public void onBegin() {}

}
