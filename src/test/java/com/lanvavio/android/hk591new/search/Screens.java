/*
 * Static helpers for Robolectric screen tests. They step the main looper until background work
 * finishes, follow the intents activities start, and locate and click views by the text they show.
 * find is the base of the others: tap, tapRow, the home helpers and callers in tests all search a
 * view tree for an exact text. tapOnHome clears HomeFragment's static sInstance by reflection
 * before building MainActivity and destroys that screen after the tap, so each call starts from a
 * fresh home page. openListings and foundRows read live data, so callers compare against what the
 * server holds at that moment.
 */
package com.lanvavio.android.hk591new.search;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.adapter.HouseListAdapter;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.ui.main.home.HomeFragment;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** What the search part's screen tests share: waiting on the server stand-in, finding and tapping texts. */
final class Screens {

    /**
     * The private constructor keeps the class to its static helpers.
     */
    private Screens() {
    }

    static void idle() {
        // Runs every task queued on the paused main looper, including callbacks that background
        // requests posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the background requests run until the condition holds. */
    static void waitFor(String what, BooleanSupplier done) {
        // The wait has a fixed 15-second budget of wall-clock time. Each pass idles the looper and
        // then sleeps 20 ms so background threads can deliver, so the condition is tested about
        // every 20 ms plus the idle time.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message names the awaited condition and points at the server not running,
                // which leaves the condition false.
                throw new AssertionError("timed out waiting for " + what
                        + " (is the server stand-in running? stubs/server/run.sh start)");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity and a repeated call gets the next one or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + " started nothing", intent);
        return intent;
    }

    static View find(View v, String text) {
        // Only an exact text matches. contentEquals compares the whole CharSequence, so a view
        // showing 沙田區 does not match 沙田.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The search is depth-first in child order, and the first match wins. Null means no view
        // in the tree shows the text.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown text (the nearest view with a click listener). */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        // The loop climbs from the text's view through its parents until one has a click listener,
        // so a label inside a row reaches the row's handler. A parent that is not a View ends the
        // climb with null.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull(text + " takes no tap", view);
        view.performClick();
    }

    /** Taps the list row that shows the text, as the list hands it a tap. */
    static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh by the adapter with no recycled view. The first row showing
            // the text gets performItemClick with its position and id, as a ListView item click
            // would supply them.
            View row = adapter.getView(i, null, list);
            if (find(row, text) != null) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The row at the position as the list shows it (a holder made and bound by its adapter). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created for the position's own view type, unlike the sale tests, which
        // force type 1.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The listing rows of a list screen's ListView (under its header), or null before the first page. */
    static HouseListAdapter houseRows(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // A ListView with header views wraps its adapter in HeaderViewListAdapter. Unwrapping
        // gives the HouseListAdapter, and any other adapter yields null.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof HouseListAdapter ? (HouseListAdapter) adapter : null;
    }

    /**
     * The rows that the list's search found: those above the section header of the recommended
     * rows, once these have followed.
     */
    static java.util.List<House> foundRows(ListView listView) {
        // The wait lasts until the adapter exists and holds a section-header item, which marks
        // that the recommended rows have followed, so the found rows are complete.
        waitFor("the recommended rows", () -> houseRows(listView) != null
                && houseRows(listView).getItems().stream().anyMatch(House::isSectionHeader));
        java.util.List<House> found = new java.util.ArrayList<>();
        for (House house : houseRows(listView).getItems()) {
            // Items before the first section header are the search results, and the header and
            // everything after it are left out. For example, [A, B, header, R1] gives [A, B].
            if (house.isSectionHeader()) break;
            found.add(house);
        }
        return found;
    }

    /**
     * Opens the main screen as a fresh start does, taps the view on its home tab and hands back
     * what the tap started. The home page is a kept fragment (HomeFragment.getInstance()) that
     * would still belong to an earlier test's main screen: it is dropped first, as a new process
     * starts without it.
     */
    static Intent tapOnHome(int viewId) {
        return tapOnHome(main -> main.findViewById(viewId).performClick());
    }

    /** As tapOnHome(int), tapping the text once the home page shows it (its data comes from the stand-in). */
    static Intent tapOnHome(String text) {
        return tapOnHome(main -> {
            // The decor view spans the whole window, so text in any tab page or overlay can be
            // found.
            View home = main.getWindow().getDecorView();
            // The home page's texts come with its data, so the text is waited for before the tap.
            waitFor(text, () -> find(home, text) != null);
            tap(home, text);
        });
    }

    private static Intent tapOnHome(java.util.function.Consumer<MainActivity> tap) {
        try {
            // Clearing the static field makes HomeFragment build a new instance for this
            // MainActivity. If the field cannot be found or written, the test fails.
            java.lang.reflect.Field kept = HomeFragment.class.getDeclaredField("sInstance");
            kept.setAccessible(true);
            kept.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        org.robolectric.android.controller.ActivityController<MainActivity> screen =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Idling lets work posted during setup run before the tap.
        idle();
        tap.accept(main);
        // The tap must have started an activity. Its intent is taken before the screen is
        // destroyed.
        Intent started = next(main);
        screen.destroy(); // a main screen left open would lay out again in the next test's setup
        return started;
    }

    /**
     * How many open listings the server stand-in holds for the query (other tests post listings
     * too, so counts are asked, not fixed).
     */
    static int openListings(String query) {
        // listRows=1 asks for a single row because only the data.records count is read.
        String url = "http://www.property-portal.example/Api/House/houselist?listRows=1&" + query;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            String body = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            // records arrives as a string and is parsed into an int.
            return Integer.parseInt(new org.json.JSONObject(body).getJSONObject("data").getString("records"));
        } catch (Exception e) {
            // Every failure is reported as the server not running, including a malformed reply or
            // a count that cannot be parsed.
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start)", e);
        }
    }
}
