/*
 * Covers posting listings through the publish form against the server. Each screen is built by
 * hand, with pick and open, from the intent the previous one recorded. The main flow picks a kind,
 * picks the district through region and then section, attaches two generated photos as the album
 * result, fills the form and submits. It then checks the posted listing through the server's own
 * listing, filter and manager endpoints and through the result page's detail link. The other tests
 * reuse saleFormWithAddedContact to pass a new contact back up through the chooser, and walk an
 * estate search into the unit screen's phase picker.
 */
package com.lanvavio.android.hk591new.publish;

import static com.lanvavio.android.hk591new.publish.Portal.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.HousePostCommunityActivity;
import com.lanvavio.android.hk591new.ui.HousePostKindActivity;
import com.lanvavio.android.hk591new.ui.HousePostRegionActivity;
import com.lanvavio.android.hk591new.ui.HousePostResultActivity;
import com.lanvavio.android.hk591new.ui.HousePostSectionActivity;
import com.lanvavio.android.hk591new.ui.contact.ContactEditActivity;
import com.lanvavio.android.hk591new.ui.contact.publish.ContactChooseActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.publish.entity.Album;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;
import com.lanvavio.android.hk591new.ui.publish.view.UnitNumberActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Posting a listing on the server stand-in: the kind picked, the district picked through the
 * region and section pickers, the form filled and sent; the result page leads to the new listing.
 * The district's filter finds it; photos added from the album reach the listing as they were,
 * the first its cover. A contact added from the form's contact choice is the one its detail shows;
 * on an agent's 修改 its unset licence and company read 待補充. An estate found from the form offers
 * its phases on the unit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HousePostTest {

    @Test
    public void aRentListingIsPostedWithItsDistrictAndPhotos() throws Exception {
        String token = Portal.signIn("owner01", "pass1234");
        // Granted up front, so the form's photo step runs with the storage permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As the mine tab's "post a rent listing" opens it.
        Intent kinds = new Intent(RuntimeEnvironment.getApplication(), HousePostKindActivity.class)
                .putExtra("postTypeId", "1").putExtra("is_trace", true);
        HousePostKindActivity kind = Robolectric.buildActivity(HousePostKindActivity.class, kinds).setup().get();
        // Row 0 of the kind list starts the form that is filled below.
        HousePublishActivity form = pick(kind, 0, HousePublishActivity.class);

        form.findViewById(R.id.input_district).performClick();
        HousePostRegionActivity region = open(form, HousePostRegionActivity.class);
        // Region row 1 and then section row 0 give the district that the form then shows.
        HousePostSectionActivity section = pick(region, 1, HousePostSectionActivity.class);
        ((ListView) section.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        // The picked district reaches the form's text asynchronously, so the test waits for it
        // rather than reading it at once.
        waitFor(() -> "九龍旺角/油麻地".contentEquals(((TextView) form.findViewById(R.id.input_district_text)).getText()));
        form.findViewById(R.id.album_banner_add_photo).performClick();
        Intent album = shadowOf(form).getNextStartedActivity();
        ArrayList<Album> picked = new ArrayList<>();
        picked.add(photo("kitchen.jpg"));
        picked.add(photo("hall.jpg"));
        // The album screen never runs. Its result, two photo entries, is delivered straight to the
        // form as if the album had returned.
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("image_list", picked));

        type(form, R.id.input_title, "旺角兩房開揚單位");
        type(form, R.id.input_price, "18000");
        type(form, R.id.input_address, "彌敦道100號");
        type(form, R.id.use_area_input, "450");
        form.findViewById(R.id.btn_submit).performClick();

        // open waits until submit starts the result screen, and only then is the server asked for
        // the listing.
        HousePostResultActivity result = open(form, HousePostResultActivity.class);
        JSONObject listing = ownListing(token, "旺角兩房開揚單位");
        // The district's filter (九龍 › 旺角/油麻地) finds it first, the newest.
        JSONArray found = Portal.get("/Api/House/houselist?type=1&region=2&section=45").optJSONObject("data").optJSONArray("items");
        // Own listings are keyed by a bare id, while the filter and manager lists use houseid. For
        // this rent listing houseid is the id with an R prefix, so id 41 becomes R41.
        assertEquals("R" + listing.optString("id"), found.optJSONObject(0).optString("houseid"));
        assertEquals("18000", listing.optString("price"));
        assertEquals("彌敦道100號", listing.optString("address"));
        // Both photos reach the listing; the listing manager's row shows the first as the cover,
        // and the area typed.
        JSONArray photos = listing.optJSONArray("photos");
        assertEquals(2, photos.length());
        // Fetches the first photo URL and compares it with the bytes of the first picked file, so
        // the upload must keep the file unchanged and in order.
        try (InputStream served = new URL(photos.optString(0)).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(picked.get(0).getPath())), served.readAllBytes());
        }
        JSONArray rows = Portal.get("/api/user/manageUserHouse?t=all&access_token=" + token).optJSONObject("data").optJSONArray("items");
        JSONObject row = null;
        for (int i = 0; i < rows.length(); i++) {
            // Scans every row. If none matches, row stays null and the next line fails.
            if (("R" + listing.optString("id")).equals(rows.optJSONObject(i).optString("houseid"))) row = rows.optJSONObject(i);
        }
        assertEquals(photos.optString(0), row.optString("cover_src"));
        // The manager adds the 呎 unit to the 450 typed on the form.
        assertEquals("450呎", row.optString("area"));

        result.findViewById(R.id.bt_view_detail).performClick();
        Intent detail = shadowOf(result).getNextStartedActivity();
        // The detail link carries the listing as a House extra with the same R-prefixed id.
        assertEquals("R" + listing.optString("id"), ((House) detail.getSerializableExtra("house")).getHouseId());
    }

    @Test
    public void aContactAddedOnTheFormShowsOnTheListingsDetailWithWhatsApp() {
        String token = Portal.signIn("owner01", "pass1234");
        HousePublishActivity form = saleFormWithAddedContact();
        // The chosen contact shows on the form as its name and number joined by a slash padded
        // with two spaces.
        assertEquals("王先生  /  63456789", ((TextView) form.findViewById(R.id.input_agent_1)).getText().toString());

        type(form, R.id.input_title, "鰂魚涌三房連車位");
        type(form, R.id.input_price, "9800000");
        form.findViewById(R.id.btn_submit).performClick();
        // Only the start of a next screen is awaited; after that the listing is looked up by title
        // among the owner's listings.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

        // Its detail, as a list opens it: the contact chosen, reached on WhatsApp too.
        House house = new House();
        // A sale listing's code is its id with an S prefix, in the form a list passes to the
        // detail screen.
        house.setHouseCode("S" + ownListing(token, "鰂魚涌三房連車位").optString("id"));
        HouseDetailActivity detail = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HouseDetailActivity.class).putExtra("house", house)).setup().get();
        TextView name = detail.findViewById(R.id.tv_linkman_one_name);
        // The detail loads in the background; a non-empty name means it has arrived.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("王先生", name.getText().toString());
        // Visible because the contact was saved with the sc_what_app switch on in
        // saleFormWithAddedContact.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_linkman_one_whatsapp).getVisibility());
    }

    @Test
    public void anAgentsAddedContactReadsPendingOnTheListingsEdit() {
        Portal.signIn("agent01", "pass1234");
        HousePublishActivity form = saleFormWithAddedContact();
        type(form, R.id.input_title, "北角海景兩房");
        type(form, R.id.input_price, "980");
        form.findViewById(R.id.btn_submit).performClick();
        HousePostResultActivity result = open(form, HousePostResultActivity.class);

        // 修改, as the listing manager opens it (its row's purpose as the kind): the contact's
        // licence and company, never given, wait to be filled in.
        House house = new House();
        // The code comes from the house extra that the result screen was given, so the edit
        // targets the listing just posted.
        house.setHouseCode(((House) result.getIntent().getSerializableExtra("house")).getHouseCode());
        house.setKind("");
        // The mdy actionFlag opens the form on the existing house, and its saved contact loads in
        // the background.
        HousePublishActivity edit = Robolectric.buildActivity(HousePublishActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HousePublishActivity.class).putExtra("house", house).putExtra("actionFlag", "mdy")).setup().get();
        waitFor(() -> "王先生  /  63456789".contentEquals(((TextView) edit.findViewById(R.id.input_agent_1)).getText()));
        // Each of the four fields is checked on its own, so a field holding another value fails
        // with its own text.
        for (int field : new int[] {R.id.text_20, R.id.input_name_value, R.id.text_18, R.id.text_19}) {
            assertEquals("待補充", ((TextView) edit.findViewById(field)).getText().toString());
        }
    }

    /** The sale form, with a contact added from its contact choice (王先生, on WhatsApp too). */
    private static HousePublishActivity saleFormWithAddedContact() {
        Intent kinds = new Intent(RuntimeEnvironment.getApplication(), HousePostKindActivity.class).putExtra("postTypeId", "2");
        HousePublishActivity form = pick(Robolectric.buildActivity(HousePostKindActivity.class, kinds).setup().get(), 0, HousePublishActivity.class);

        form.findViewById(R.id.show_contact_btn).performClick();
        // peek leaves the intent queued for open but keeps a reference, so the chooser's result
        // can be returned to the form later.
        Intent choose = shadowOf(form).peekNextStartedActivity();
        ContactChooseActivity chooser = open(form, ContactChooseActivity.class);
        chooser.findViewById(R.id.iv_add).performClick();
        Intent add = shadowOf(chooser).peekNextStartedActivity();
        ContactEditActivity edit = open(chooser, ContactEditActivity.class);
        type(edit, R.id.et_person, "王先生");
        type(edit, R.id.et_tel, "63456789");
        edit.findViewById(R.id.cb_Mr).performClick();
        edit.findViewById(R.id.sc_what_app).performClick();
        edit.findViewById(R.id.btn_confirm).performClick();
        // Hands the edit screen's result code and intent to the chooser with receiveResult,
        // against the intent that was peeked when the edit screen started.
        shadowOf(chooser).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The added contact comes back ticked.
        chooser.findViewById(R.id.btn_confirm).performClick();
        // The same hand-off returns the chooser's result to the form, against the choose intent.
        shadowOf(form).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return form;
    }

    @Test
    public void anEstateFoundFromTheFormOffersItsPhasesOnTheUnitScreen() {
        Portal.signIn("owner01", "pass1234");
        Intent kinds = new Intent(RuntimeEnvironment.getApplication(), HousePostKindActivity.class).putExtra("postTypeId", "2");
        HousePublishActivity form = pick(Robolectric.buildActivity(HousePostKindActivity.class, kinds).setup().get(), 0, HousePublishActivity.class);

        form.findViewById(R.id.location_icon).performClick();
        // Peeked for the same hand-off, so the estate screen's result can return to the form once
        // the search ends.
        Intent search = shadowOf(form).peekNextStartedActivity();
        HousePostCommunityActivity estates = open(form, HousePostCommunityActivity.class);
        type(estates, R.id.actv_community, "沙田第一城");
        ListView found = estates.findViewById(R.id.list_view);
        // Waits for the search to return more than one estate before taking the first.
        waitFor(() -> found.getAdapter().getCount() > 1);
        found.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(search, shadowOf(estates).getResultCode(), shadowOf(estates).getResultIntent());

        form.findViewById(R.id.area_block_layout).performClick();
        UnitNumberActivity units = open(form, UnitNumberActivity.class);
        units.findViewById(R.id.layoutPeriod).performClick();
        // The phase picker is a dialog. Its list fills in the background and must offer exactly
        // two phases, the first showing as 第1期.
        ListView phases = ShadowDialog.getLatestDialog().findViewById(R.id.picker_list);
        waitFor(() -> phases.getAdapter().getCount() == 2);
        phases.performItemClick(null, 0, 0);
        assertEquals("第1期", ((TextView) units.findViewById(R.id.txtPeriod)).getText().toString());
    }

    /** A photo on the device, as the album picker hands it back. */
    private static Album photo(String name) throws Exception {
        // Each photo is a 400 by 300 JPEG written to the cache directory. Its absolute path is the
        // file that the served photo is later compared against.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Album album = new Album();
        album.setPath(file.getAbsolutePath());
        album.setType("image");
        return album;
    }

    /** Taps the row of a picker's list and opens the screen that starts. */
    private static <T extends Activity> T pick(Activity picker, int row, Class<T> next) {
        ((ListView) picker.findViewById(R.id.list_view)).performItemClick(null, row, row);
        return open(picker, next);
    }

    private static <T extends Activity> T open(Activity from, Class<T> next) {
        // Started activities are only recorded, so open waits for one, checks it is the expected
        // class, and builds that screen from its intent. Callers that peeked first still hold the
        // same intent for returning results.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static JSONObject ownListing(String token, String title) {
        JSONArray mine = Portal.get("/Api/User/userWare?status=1&access_token=" + token).optJSONObject("data").optJSONArray("items");
        for (int i = 0; i < mine.length(); i++) {
            if (title.equals(mine.optJSONObject(i).optString("title"))) return mine.optJSONObject(i);
        }
        // assertNotNull on null always fails, with the title in the message, so the return after
        // it is never reached.
        assertNotNull("not posted: " + title, null);
        return null;
    }
}
