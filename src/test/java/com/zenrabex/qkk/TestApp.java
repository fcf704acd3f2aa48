package com.zenrabex.qkk;

/**
 * Robolectric creates this in place of App (the Test + application name convention): the host starts
 * the stand-in server and points the app's settings at it before any of the app's code runs.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        TestHost.server();
        super.onCreate();
    }
}
