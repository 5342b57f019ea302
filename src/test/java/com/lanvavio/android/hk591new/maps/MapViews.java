/*
 * Finds what the map screens show by walking a view tree depth-first. A marker view is any view
 * whose tag is an instance of the marker class passed in, so the same helpers serve both marker
 * types the tests use. titles and markerTitled read the content descriptions of the marker views,
 * and texts gathers the text of every visible TextView. Each call walks the tree again and keeps
 * no state, so repeated calls inside waitFor always see the current screen.
 */
package com.lanvavio.android.hk591new.maps;

import static com.lanvavio.android.hk591new.Waiting.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a person sees on the stand-in maps: the marker views, the open info window's texts. */
final class MapViews {
    private MapViews() {
    }

    /** The marker views under root (each is tagged with its marker), in the order they were added. */
    static List<View> markers(View root, Class<?> markerType) {
        // Pre-order traversal puts a parent before its children and siblings in child-index order,
        // which is where the add order comes from.
        List<View> found = new ArrayList<>();
        collect(root, markerType, found);
        return found;
    }

    /** The marker titles as the marker views tell them. */
    static List<String> titles(View root, Class<?> markerType) {
        List<String> titles = new ArrayList<>();
        for (View v : markers(root, markerType)) {
            // A marker view with no content description yields a null entry rather than being
            // skipped, so the titles line up one to one with markers().
            titles.add(v.getContentDescription() == null ? null : v.getContentDescription().toString());
        }
        return titles;
    }

    /**
     * Returns the first marker view whose content description equals the title exactly; the
     * failure message lists every title, to show what the map held instead.
     */
    static View markerTitled(View root, Class<?> markerType, String title) {
        for (View v : markers(root, markerType)) {
            if (v.getContentDescription() != null && title.equals(v.getContentDescription().toString())) return v;
        }
        throw new AssertionError("no marker titled " + title + " among " + titles(root, markerType));
    }

    /** Every text shown under root. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collect(View v, Class<?> markerType, List<View> found) {
        // The tag is checked before the view's children are walked, and the children of a matching
        // view are still searched.
        if (markerType.isInstance(v.getTag())) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), markerType, found);
        }
    }

    private static void collectTexts(View v, List<String> texts) {
        // An INVISIBLE or GONE view cuts off its whole subtree, so texts inside a hidden window
        // are never collected; only each view's own visibility flag is checked.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews, so their text is collected too.
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), texts);
        }
    }
}
