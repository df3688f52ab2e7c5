/*
 * Checks the hub's rating page, the player's own profile actions and another player's profile,
 * each test logging in through the screens as a new user of its own on one server shared by the
 * class. Two highly rated users are added once before all tests, and each test adds its own user
 * under a fresh name, so the order of the tests does not change what they see. Results are checked
 * on the screens and, where only the server can tell, through a second logged-in client
 * (OnlineSupport.Device) or the server's own records.
 */
package org.zalvario.games.backgammon.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalvario.games.backgammon.web.OnlineSupport.loginToHub;
import static org.zalvario.games.backgammon.web.OnlineSupport.waitFor;
import static org.zalvario.games.backgammon.web.OnlineSupport.waitForStart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;

import gameserver.GameServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.web.adapters.TopPlayersListAdapter;
import org.zalvario.games.backgammon.web.chat.IgnoreList;
import org.zalvario.games.backgammon.web.service.SessionService;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The hub's rating and own profile pages and other players' profiles, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineProfileTest {
    /**
     * One server for the class: users added by any test stay for the tests that follow.
     */
    private static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = OnlineSupport.startServer();
        // Ratings 1500 and 1300 are above every user the tests add (1100 at most), so these two
        // always head the top list.
        server.addUser("zoe", "zoe@mail.io", "zoe123", 1500);
        server.addUser("yan", "yan@mail.io", "yan123", 1300);
    }

    @AfterClass
    public static void stopServer() {
        OnlineSupport.stopServer(server);
    }

    @Test
    public void topListRanksThePlayersAndARowOpensThatProfile() {
        // Rating 1100 ranks third whatever ran before: the other tests add users at 900 or 1000,
        // and the reset one ends at 1000.
        server.addUser("xena", "xena@mail.io", "xena12", 1100);
        WebActivity web = loginToHub("xena@mail.io", "xena12").get();
        StickyListHeadersListView top = web.findViewById(R.id.web_rating_top_players_list);
        TopPlayersListAdapter adapter = (TopPlayersListAdapter) top.getAdapter();
        // At least three rows, since users added by other tests may be listed too; only the first
        // three places are checked.
        waitFor(() -> adapter.getCount() >= 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).username);
        assertEquals("zoe", names.get(0));
        assertEquals("yan", names.get(1));
        assertEquals("xena", names.get(2));
        // the own rating and place head the page
        assertTrue(text(web, R.id.web_profile_rating_value).startsWith("1100 /"));
        // Place 3 follows from the ratings 1500, 1300 and 1100.
        assertEquals("3", text(web, R.id.web_profile_position_value));

        // getView builds the row for position 1, the second player, and the click goes to that row
        // view itself, so its listener must be set on the row by the adapter, not on the list.
        adapter.getView(1, null, top.getWrappedList()).performClick();
        Intent profile = waitForStart(web, ProfileActivity.class);
        ProfileActivity yan = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        // The rating is awaited because the page fills only after the server answers; the name is
        // read after it.
        waitFor(() -> "1300".equals(text(yan, R.id.lbProfileRatingValue)));
        assertEquals("yan", text(yan, R.id.lbProfileNameValue));
        // opened from the top list, the profile offers no complaint
        assertEquals(View.GONE, yan.findViewById(R.id.aa_web_profile_dialog_claim).getVisibility());
    }

    @Test
    public void resetAndRenameAreShownAfterTheServerAndTheNewNameIsUsed() throws Exception {
        // Starts at 900, below 1000, so the first reset is allowed.
        server.addUser("Player77", "p77@mail.io", "pass77", 900);
        ActivityController<WebActivity> hub = loginToHub("p77@mail.io", "pass77");
        WebActivity web = hub.get();

        web.findViewById(R.id.bt_rating_wipe).performClick();
        clickOk();
        // The page shows 1000 only after the server has answered the reset, hence the wait.
        waitFor(() -> "1000".equals(text(web, R.id.lbProfileRatingValue)));
        OnlineSupport.Device other = new OnlineSupport.Device(server, "zoe@mail.io", "zoe123");
        // A second client reads the user from the server, so the reset is checked there and not
        // only on screen; the path uses the lowercased name, so the server has to find the user
        // under it, and the answer must hold r at 1000.
        assertTrue(other.call("rest/user/player77", null).contains("\"r\":1000"));
        // at 1000 the reset is refused before any call
        web.findViewById(R.id.bt_rating_wipe).performClick();
        // Read at once with no wait, since the refusal comes before any call.
        assertTrue(dialogText().contains(web.getString(R.string.web_profile_reset_above_1000_rating)));
        ShadowDialog.getLatestDialog().dismiss();

        web.findViewById(R.id.bt_change_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(library.apai.mobi.woodui.R.id.wui_alert_dialog_edit))
                .setText("Walter");
        // OK is pressed after the new name is typed into the library dialog's edit field.
        clickOk();
        String renamed = web.getString(R.string.web_profile_reset_username_success);
        // The success toast is awaited because the rename is answered by the server.
        waitFor(() -> renamed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Walter", text(web, R.id.lbProfileNameValue));

        // the page asks for the profile again under the new name, which the server knows
        String[] loaded = new String[1];
        // A one-element array lets the lambda store the name, since a local it captures cannot be
        // reassigned.
        SessionService.get().registerOnProfileListener(p -> loaded[0] = p.username);
        // Pausing and resuming the hub makes the page ask for the profile again, and the listener
        // sees the name the server sent back.
        hub.pause().resume();
        waitFor(() -> "Walter".equals(loaded[0]));
    }

    @Test
    public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
        server.addUser("vic", "vic@mail.io", "vic123", 1000);
        WebActivity web = loginToHub("vic@mail.io", "vic123").get();
        ShadowActivity shadow = shadowOf(web);

        // The camera button starts the capture for a result with its output Uri already set, so
        // the test writes into that file as the camera would.
        web.findViewById(R.id.web_profile_avatar_float_menu_camera).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content Uri from the app's file provider, not a file path, hence the
        // authority check.
        assertEquals("org.zalvario.games.backgammon.fileprovider", photo.getAuthority());
        File[] photos = new File(web.getExternalFilesDir(null), "avas").listFiles();
        // The file behind that Uri must be the only entry of avas in the app's external files dir;
        // its content does not matter, since the crop output is written by the test below.
        assertEquals(1, photos.length);
        Files.write(photos[0].toPath(), new byte[]{1, 2, 3});
        // No data comes back, as with a camera that wrote to EXTRA_OUTPUT; the app then starts the
        // crop.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop activity gets the photo as its data and a separate EXTRA_OUTPUT Uri for its
        // result.
        assertEquals(photo, crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 13, 10, 0, 42, (byte) 0xFF, (byte) 0xD9};
        // cropped.getPath() is used as a file path, so the output Uri must name a local file;
        // these bytes are what the upload must carry.
        Files.write(new File(cropped.getPath()).toPath(), image);
        // The result hands the output Uri back under EXTRA_OUTPUT.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        // the profile the server gives now points to the uploaded image
        OnlineSupport.Device other = new OnlineSupport.Device(server, "zoe@mail.io", "zoe123");
        // The matcher is made once and reset on every poll with the newest answer, so after the
        // wait group(1) holds the av value last found.
        Matcher av = Pattern.compile("\"av\":\"([^\"]+)\"").matcher("");
        // Polled through the other client until av appears, as the upload finishes after the
        // result is handed back.
        waitFor(() -> av.reset(call(other, "rest/user/vic")).find());
        // Fetched with no cookie, and it must equal the written bytes exactly, so nothing between
        // the crop and the server may change them.
        assertArrayEquals(image, OnlineSupport.read((HttpURLConnection) new URL(av.group(1)).openConnection()));
    }

    @Test
    public void anotherProfileIgnoresAndComplains() {
        server.addUser("uma", "uma@mail.io", "uma123", 1000);
        // The hub is opened only for its login: the profile screen built next has no login of its
        // own, and the complaint reaches the server as coming from this user.
        loginToHub("uma@mail.io", "uma123");

        // Opened by name alone rather than from the top list, so here the complaint button is
        // shown, unlike in the first test.
        Intent intent = new Intent().putExtra(ProfileActivity.USER_NAME_BUNDLE_NAME, "zoe");
        ProfileActivity zoe = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        zoe.findViewById(R.id.aa_web_profile_dialog_ignore).performClick();
        // The ignore confirmation appears only after the main looper runs, hence the idle; its OK
        // is the app's own button, not the library dialog's that clickOk presses.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.aa_alert_button_ok).performClick();
        // Checked with no wait, so the ignore is in effect once the confirming click returns.
        assertTrue(IgnoreList.isNickOnIgnor(zoe, "zoe"));

        zoe.findViewById(R.id.aa_web_profile_dialog_claim).performClick();
        clickOk();
        // Awaited in the server's record of complaints about the named player; the check on the
        // other player shows that only the named one received it.
        waitFor(() -> server.complaintsAbout("zoe").contains("uma"));
        assertFalse(server.complaintsAbout("yan").contains("uma"));
    }

    /**
     * Turns the checked exceptions of Device.call, which the BooleanSupplier given to waitFor
     * cannot throw, into an AssertionError that fails the test.
     */
    private static String call(OnlineSupport.Device device, String path) {
        try {
            return device.call(path, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void clickOk() {
        // The latest dialog must be a library alert dialog; without that OK button findViewById
        // gives null and the click throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(library.apai.mobi.woodui.R.id.wui_alert_dialog_ok).performClick();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(library.apai.mobi.woodui.R.id.wui_alert_dialog_text)).getText().toString();
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
