/*
 * Opens the language screen and picks English from its dialog. It then checks that the choice is
 * stored in preferences, applied to the resources, and shown by restarting the same screen.
 */
package com.lanvavio.android.hk591new.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/** The language setting: the chosen language is kept and the screen reopens in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Test
    public void choosingEnglishKeepsItAndReopensTheScreen() {
        LanguageActivity a = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        a.findViewById(R.id.btn_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog offers three choices, with English third at index 2; clickOnItem uses the
        // same index.
        assertEquals(3, dialog.getListView().getCount());
        assertEquals("English", dialog.getListView().getItemAtPosition(2));
        shadowOf(dialog).clickOnItem(2);

        // The choice is stored as "en" under app_language in the hk591new preferences file; the
        // empty default makes a missing value fail.
        assertEquals("en", a.getSharedPreferences("hk591new", Context.MODE_PRIVATE).getString("app_language", ""));
        // The screen's own configuration already carries the English locale right after the click.
        assertEquals(Locale.ENGLISH, a.getResources().getConfiguration().locale);
        // The screen finishes itself and starts a fresh LanguageActivity in its place.
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
    }
}
