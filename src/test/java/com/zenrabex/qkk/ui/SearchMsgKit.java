package com.zenrabex.qkk.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.Account;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Db;

/** Shared steps of the search and message tests: login, server state reset, rows and texts on screen. */
public final class SearchMsgKit {
    private static final Gson GSON = new Gson();
    private static String saved;

    private SearchMsgKit() {
    }

    public static Db db() {
        return TestHost.server().db();
    }

    /** Logs a seed user in the way a login leaves it: Account fields stored, with a server token. */
    public static void login(String uid) {
        Db db = db();
        Account a = Account.getInstance();
        synchronized (db) {
            Db.User u = db.user(uid);
            a.mToken = db.tokenFor(uid);
            a.mUID = uid;
            a.mNickName = u.userName;
            a.mHeadUrl = u.headUrl;
            a.mUserSex = String.valueOf(u.userSex);
            a.mUserBindMobile = u.userMobile == null ? "" : u.userMobile;
        }
        a.storeAll(RuntimeEnvironment.getApplication());
    }

    /** Remembers the server's stored state, to be put back by restoreServer after the test. */
    public static void saveServer() {
        synchronized (db()) {
            saved = GSON.toJson(db());
        }
    }

    public static void restoreServer() {
        Db copy = GSON.fromJson(saved, Db.class), db = db();
        synchronized (db) {
            db.users = copy.users;
            db.travels = copy.travels;
            db.comments = copy.comments;
            db.replies = copy.replies;
            db.msgs = copy.msgs;
            db.rels = copy.rels;
        }
    }

    /** Adds public travels by a seed user (put back by restoreServer). */
    public static void addTravels(int n) {
        Db db = db();
        synchronized (db) {
            for (int i = 0; i < n; i++) {
                Db.Travel t = new Db.Travel();
                t.travelID = Db.newId();
                t.UID = "u1004";
                t.title = "测试游记" + i;
                t.dest = "浙江 杭州";
                t.days = "2";
                t.travelContent = "[]";
                t.createTime = t.updateTime = 1737000000L;
                t.seq = ++db.seq;
                db.travels.add(t);
            }
        }
    }

    /** Runs what is due on the main looper and lets the clock move on a little (lays out the screen). */
    public static void settle() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** The row at an adapter position, scrolled into view. */
    public static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** Every text shown in a view tree (visible views only), in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The screen the activity started last, or null. */
    public static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
