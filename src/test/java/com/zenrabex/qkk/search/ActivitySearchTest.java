/*
 * Drives the search screen against the stub server across one activity. It checks that an empty
 * field and a repeated word send nothing, that a match fills the list and a row tap opens the
 * detail page with the travel id, and that an unknown word shows the empty state. It also checks
 * that after a server failure the same word can be sent again. The server's rels list is changed
 * under the db lock for the failure step and put back before the retry.
 */
package com.zenrabex.qkk.search;

import static com.zenrabex.qkk.TestHost.await;
import static com.zenrabex.qkk.ui.SearchMsgKit.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest {

    @Test
    public void oldSearchListsMatchesOpensOneAndIgnoresEmptyOrRepeatedWords() {
        // setup() runs create, start and resume, so the views looked up below already exist.
        ActivitySearch a = Robolectric.buildActivity(ActivitySearch.class, new Intent()).setup().get();
        EditText et = a.findViewById(R.id.et_search);
        View button = a.findViewById(R.id.searchbtn), loading = a.findViewById(R.id.layout_loading);
        RecyclerView list = a.findViewById(R.id.recyview);
        button.performClick(); // nothing typed: nothing happens
        assertEquals(View.GONE, loading.getVisibility());

        et.setText("大理");
        button.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Waits for both a filled adapter and a hidden loading view, so the row check below does
        // not read the list while the response is still being applied.
        await("results", () -> list.getAdapter().getItemCount() > 0 && loading.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("云南大理洱海骑行", "山野行者"), texts(row(list, 0)));
        button.performClick(); // the same word again is not sent again
        assertEquals(View.GONE, loading.getVisibility());
        row(list, 0).performClick();
        // started pops the intent queued by the row tap.
        Intent detail = started(a);
        assertEquals(ActivityDetailPage.class.getName(), detail.getComponent().getClassName());
        assertEquals("t2006", detail.getStringExtra("keytid"));

        et.setText("没有这种地方");
        button.performClick();
        View none = a.findViewById(R.id.layout_nocontent);
        await("no content", () -> none.getVisibility() == View.VISIBLE);
        // Lets the list lay out after the empty state appears, so texts reads the rows as they now
        // stand.
        settle();
        assertFalse(texts(list).contains("云南大理洱海骑行"));

        // The stub server reads the db from its own thread, so every change here holds the same
        // lock.
        synchronized (db()) {
            db().rels.add(null); // the server fails on it (HTTP 500)
        }
        et.setText("大理");
        button.performClick();
        await("the server error", () -> a.findViewById(R.id.layout_servererror).getVisibility() == View.VISIBLE);
        // The null must be gone before the retry, or the last await times out and later tests meet
        // a failing server.
        synchronized (db()) {
            db().rels.remove(null);
        }
        button.performClick(); // the same word again is sent after a failure
        await("results again", () -> texts(list).contains("云南大理洱海骑行"));
    }
}
