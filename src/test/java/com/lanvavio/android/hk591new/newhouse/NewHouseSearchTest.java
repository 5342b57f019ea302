/*
 * Drives the new-home search three ways: through the real screens from the list to a detail page,
 * through the presenter with a listener that records what it is handed, and through the keyword
 * history. The first two tests need the server the screens call to be running. The presenter test
 * polls the main looper itself rather than using Screens.waitFor, because there is no activity to
 * lay out.
 */
package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.lanvavio.android.hk591new.R;

import com.lanvavio.android.hk591new.ui.mvp.newhousesearch.model.SearchHistoryManager;
import com.lanvavio.android.hk591new.ui.mvp.newhousesearch.presenter.NewHouseSearchPresenter;
import com.lanvavio.android.hk591new.ui.mvp.newhousesearch.view.NewHouseSearchListener;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity;
import com.lanvavio.android.hk591new.ui.newhouse.search.view.NewHouseSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The new-home search (stubs/server must run): opened from the list, matches from the server for the latest input, and the keyword history. */
@RunWith(RobolectricTestRunner.class)
public class NewHouseSearchTest {

    @Test
    public void listsSearchFindsAHomeByName() {
        // setup() takes the list through create, start and resume, so its views exist before
        // Screens.tap searches them for the search entry.
        NewHouseListActivity list = Robolectric.buildActivity(NewHouseListActivity.class).setup().get();
        Screens.tap(list, "搜尋");
        // Screens.next checks that the list started the search screen and builds it from that same
        // intent, so any extras carry over.
        NewHouseSearchActivity search = Screens.next(list, NewHouseSearchActivity.class);
        ((EditText) search.findViewById(R.id.searchTextField)).setText("沙田");
        // Setting the text starts the search; tap then waits until a row containing this name
        // shows, so the server's answer for the keyword must include it.
        Screens.tap(search, "沙田峰景");
        NewHouseDetailActivity detail = Screens.next(search, NewHouseDetailActivity.class);
        // The detail is built from the tapped row's intent, whose "id" extra must be the id the
        // server gave that home.
        assertEquals("502", detail.getIntent().getExtras().getString("id"));
    }

    @Test
    public void typedNameFindsTheHomeAndOnlyTheLatestInputAnswers() {
        // Gets one "total:id name" string per result row, across every onSearchResult call, so an
        // answer for the earlier keyword would add rows of its own.
        final List<String> shown = new ArrayList<>();
        // A one-element array lets the anonymous listener write the value; it holds the size of
        // the last recommended names list.
        final int[] recommended = {0};
        NewHouseSearchListener listener = new NewHouseSearchListener() {
            @Override
            public void onSearchResult(String total, ArrayList<HashMap<String, String>> list) {
                for (HashMap<String, String> item : list) {
                    shown.add(total + ":" + item.get("id") + " " + item.get("name"));
                }
            }

            @Override
            public void onRecommendLoaded(ArrayList<HashMap<String, String>> names, ArrayList<HashMap<String, String>> labels) {
                recommended[0] = names.size();
            }
        };
        NewHouseSearchPresenter presenter = new NewHouseSearchPresenter();
        presenter.attach(listener);
        // Two searches are sent back to back, and the assertion expects only the second keyword's
        // rows, so the presenter must never deliver the answer for the first.
        presenter.search("維港", listener);
        presenter.search("沙田", listener);
        long end = System.currentTimeMillis() + 15_000;
        // Polls for up to 15 seconds of real time, idling the main looper each round so callbacks
        // posted there run, until both results and recommendations have arrived.
        while ((shown.isEmpty() || recommended[0] == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs any callback already posted, such as a late answer, before the
        // checks, so it would show up in shown.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one row: total "1" and id 502; a leftover row for the first keyword would make
        // the list longer.
        assertEquals("[1:502 沙田峰景]", shown.toString());
        assertEquals(3, recommended[0]);
    }

    @Test
    public void historyKeepsNewestFirstWithoutRepeatsAndAtMostTen() {
        SearchHistoryManager history = SearchHistoryManager.getInstance();
        // Cleared first so additions made earlier in the same process cannot shift the positions
        // checked below.
        history.clearHistory();
        // Adds k1 to k11, one keyword more than the limit of ten, so the oldest (k1) has to drop
        // out.
        for (int i = 1; i <= 11; i++) {
            history.addHistory("k" + i);
        }
        // Re-adding k5 must move it to the front rather than store it twice; newest first this
        // gives k5, k11, k10, k9, k8, k7, k6, k4, k3, k2.
        history.addHistory("k5");
        ArrayList<HashMap<String, String>> list = history.getHistory("name");
        // Still ten entries: the repeat replaced the old k5 instead of pushing k2 out.
        assertEquals(10, list.size());
        assertEquals("k5", list.get(0).get("name"));
        assertEquals("k11", list.get(1).get("name"));
        assertEquals("k2", list.get(9).get("name"));
    }
}
