/*
 * Exercises the hub's global chat page from both ends: the app logged in through the hub, and
 * other accounts acting through their own OnlineSupport.Device REST sessions. A server is started
 * once for the class with three accounts, so its users and chat history carry over from one test
 * to the next. Each test calls openChat first, because openChat fills the shared messages field
 * that newest, message and popupButton read. Checks look at the app's adapter items and rows and
 * also at the JSON the server hands another client. Helpers go by the newest message at position 0
 * rather than by fixed counts, since earlier tests leave messages behind.
 */
package org.zalvario.games.backgammon.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalvario.games.backgammon.web.OnlineSupport.loginToHub;
import static org.zalvario.games.backgammon.web.OnlineSupport.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import gameserver.GameServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.model.chat.ChatMessage;
import org.zalvario.games.backgammon.model.chat.ChatUserInfo;
import org.zalvario.games.backgammon.settings.PreferenceUtils;

/** The hub's global chat page between the app and other players' clients, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GlobalChatTest {
    /**
     * Shared by all tests; chat messages, complaints and registrations made in one test are still
     * there in the next.
     */
    private static GameServer server;
    /**
     * Hub opened last by openChat; pausing and resuming it is how the tests get the page to show
     * messages that other clients sent after it opened.
     */
    private ActivityController<WebActivity> hub;
    /**
     * Set only by openChat; position 0 of its adapter is the newest message, which newest and
     * every wait on it rely on.
     */
    private ListView messages;

    @BeforeClass
    public static void startServer() throws Exception {
        server = OnlineSupport.startServer();
        // Every test logs the app in as this first account; the other two act only through their
        // own sessions.
        server.addUser("lena", "lena@mail.io", "lena12", 1000);
        server.addUser("mark", "mark@mail.io", "mark12", 1000);
        server.addUser("olga", "olga@mail.io", "olga12", 1000);
    }

    @AfterClass
    public static void stopServer() {
        OnlineSupport.stopServer(server);
    }

    @Test
    public void messagesReachTheOthersAndPrivateOnesShowAsSuch() throws Exception {
        OnlineSupport.Device mark = new OnlineSupport.Device(server, "mark@mail.io", "mark12");
        // Registering the second account with the global chat puts it in the app's user list next
        // to the app's own login, which the wait for two entries needs.
        mark.call("rest/chat/global/register", null);
        // the chat settings: time shown, black background, large letters
        PreferenceUtils.get().getSharedPreferences().edit()
                .putBoolean(app().getString(R.string.settings_chat_show_time_key), true)
                .putInt(app().getString(R.string.settings_chat_background_key), PreferenceUtils.ChatColor.BLACK.ordinal())
                .putInt(app().getString(R.string.settings_font_size_key), 30).commit();
        // The settings are committed before the page opens, so its message rows are built with
        // them.
        WebActivity web = openChat();
        ListView users = web.findViewById(R.id.web_chat_User_list);
        // The user list fills after a server answer, so the wait is for both registered logins;
        // the joined names then prove their order.
        waitFor(() -> users.getAdapter().getCount() >= 2);
        String names = ((ChatUserInfo) users.getAdapter().getItem(0)).getLogin() + ","
                + ((ChatUserInfo) users.getAdapter().getItem(1)).getLogin();
        assertEquals("lena,mark", names);
        // a user's popup opens the profile
        waitFor(() -> users.getChildCount() > 1);
        // Row 1 is the other account, whose popup leads to its profile.
        users.performItemClick(users.getChildAt(1), 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.aa_popup_profile_button).performClick();
        Intent profile = OnlineSupport.waitForStart(web, ProfileActivity.class);
        assertEquals("mark", profile.getStringExtra(ProfileActivity.USER_NAME_BUNDLE_NAME));

        // a smile from the picker goes into the line as {key}
        EditText input = web.findViewById(R.id.ed_global_add_msg);
        // The angle brackets check escaping: the other client must get them back as &lt; and &gt;.
        input.setText("hello <all> ");
        // With the cursor at the end, the smile is appended after the text.
        input.setSelection(input.length());
        web.findViewById(R.id.bt_global_smiles).performClick();
        // Idling the main looper lets the smile dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView smiles = ShadowDialog.getLatestDialog().findViewById(R.id.aa_smiles_grid_view);
        // The key is read from the picker's adapter, so the expected line does not depend on which
        // smile comes first.
        String smile = (String) smiles.getAdapter().getItem(0);
        smiles.performItemClick(smiles.getAdapter().getView(0, null, smiles), 0, 0);
        web.findViewById(R.id.bt_global_add).performClick();
        // Waiting for the app's own login at the top means the sent line came back from the server
        // into the list.
        waitFor(() -> newest("lena"));
        assertTrue(mark.call("rest/chat/global/get?gindex=0&pindex=0", null)
                .contains("\"m\":\"hello &lt;all&gt; {" + smile + "}\""));
        waitFor(() -> messages.getChildCount() > 0);
        // On the black background the time shows in the white message colour, and the text uses
        // the configured size of 30.
        TextView time = messages.getChildAt(0).findViewById(R.id.msgTime);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(app().getColor(R.color.chat_message_color_white), time.getCurrentTextColor());
        assertEquals(30f, ((TextView) messages.getChildAt(0).findViewById(R.id.msgText)).getTextSize(), 0f);

        // A global line and then a private one; after the refresh the private line is newest and
        // the global one sits at position 1.
        mark.call("rest/chat/global/send", "message=hi+lena");
        mark.call("rest/chat/private/send", "user=lena&message=just+for+you");
        hub.pause().resume();
        waitFor(() -> newest("mark") && message(1).getMessage().equals("hi lena"));
        ChatMessage newest = message(0);
        assertEquals(ChatMessage.RowType.PRIVATE, newest.getRowType());
        // Received private lines are rendered with a "from" prefix and the sender's login.
        assertEquals("from mark : just for you", newest.getSpanned().toString());

        // the popup on that line answers privately
        popupButton(0, R.id.aa_popup_private_button);
        assertEquals(View.VISIBLE, web.findViewById(R.id.web_chat_private_layout).getVisibility());
        // With the private layout open, the sent text goes to the user the popup was opened on.
        send(web, "see you");
        waitFor(() -> newest("lena"));
        // The app's own private lines show as "to" the recipient.
        assertEquals("to mark : see you", message(0).getSpanned().toString());
        // The server keeps the reply as a PRIVATE message with the recipient in "ut".
        assertTrue(mark.call("rest/chat/global/get?gindex=0&pindex=0", null)
                .contains("\"m\":\"see you\",\"mc\":\"\",\"k\":\"PRIVATE\",\"ut\":\"mark\""));
    }

    @Test
    public void complaintReachesTheServerAndIgnoredUsersAreHidden() throws Exception {
        OnlineSupport.Device olga = new OnlineSupport.Device(server, "olga@mail.io", "olga12");
        olga.call("rest/chat/global/send", "message=spam");
        WebActivity web = openChat();
        // The spam line must be newest so that popupButton(0, …) acts on it.
        waitFor(() -> newest("olga"));

        popupButton(0, R.id.aa_popup_complain_button);
        Dialog complaint = ShadowDialog.getLatestDialog();
        // The complaint dialog quotes the message it is about.
        assertTrue(((TextView) complaint.findViewById(R.id.message)).getText().toString().contains("spam"));
        complaint.findViewById(R.id.aa_enter_pass_dialog_button_ok).performClick();
        // The complaint reaches the server after the button returns, so the test waits for it to
        // be recorded there.
        waitFor(() -> server.complaintsAbout("olga").contains("lena"));

        popupButton(0, R.id.aa_popup_ignore_button);
        // No wait here: ignoring removes the line from the top at once.
        assertFalse(newest("olga"));
        olga.call("rest/chat/global/send", "message=more+spam");
        new OnlineSupport.Device(server, "mark@mail.io", "mark12").call("rest/chat/global/send", "message=hello");
        hub.pause().resume();
        waitFor(() -> newest("mark"));
        // The ignored account sent its new message before the other one, so had it been shown it
        // would be at position 0 or 1.
        assertFalse(newest("olga") || message(1).getAuthor().equals("olga"));

        // the hub's menu opens the ignore list, where olga is taken off it
        web.findViewById(R.id.web_menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ignoreList = ShadowDialog.getLatestDialog();
        ListView names = ignoreList.findViewById(R.id.list_ignor);
        // Rows are built straight from the dialog's adapter, since its ListView may not be laid
        // out; the row is found by its label text.
        View olgaRow = null;
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            View row = names.getAdapter().getView(i, null, names);
            if ("olga".equals(((TextView) row.findViewById(R.id.ignor_row_label)).getText().toString())) olgaRow = row;
        }
        ((CheckBox) olgaRow.findViewById(R.id.ignor_row_check)).setChecked(true);
        ignoreList.findViewById(R.id.bt_ignor_del).performClick();
        olga.call("rest/chat/global/send", "message=sorry");
        hub.pause().resume();
        waitFor(() -> newest("olga"));
        // Once unignored, the account's next message shows again as newest.
        assertEquals("sorry", message(0).getMessage());
    }

    @Test
    public void aSmileReplacesTextSelectedBackwards() {
        WebActivity web = openChat();
        EditText input = web.findViewById(R.id.ed_global_add_msg);
        input.setText("hello world");
        // dragged from the end back to the space, so the selection starts after it ends
        input.setSelection(11, 5);
        web.findViewById(R.id.bt_global_smiles).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView smiles = ShadowDialog.getLatestDialog().findViewById(R.id.aa_smiles_grid_view);
        smiles.performItemClick(smiles.getAdapter().getView(0, null, smiles), 0, 0);
        assertEquals("hello{" + smiles.getAdapter().getItem(0) + "}", input.getText().toString());
    }

    /**
     * Logs in through a fresh hub on every call, so each test starts with its own activity. Page 2
     * of the pager is the chat; its list exists only once that page is created, hence the wait
     * before it is stored.
     */
    private WebActivity openChat() {
        hub = loginToHub("lena@mail.io", "lena12");
        WebActivity web = hub.get();
        ((ViewPager) web.findViewById(R.id.web_activity_pager)).setCurrentItem(2);
        waitFor(() -> web.findViewById(R.id.web_chat_listview) != null);
        messages = web.findViewById(R.id.web_chat_listview);
        return web;
    }

    /**
     * Types the text and presses send; it does not wait for the message to come back.
     */
    private static void send(WebActivity web, String text) {
        ((EditText) web.findViewById(R.id.ed_global_add_msg)).setText(text);
        web.findViewById(R.id.bt_global_add).performClick();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private boolean newest(String author) {
        // Returns false on an empty list instead of failing on position 0.
        return messages.getAdapter().getCount() > 0 && message(0).getAuthor().equals(author);
    }

    private ChatMessage message(int position) {
        return (ChatMessage) messages.getAdapter().getItem(position);
    }

    /** Taps a line of the chat and a button of the popup that opens on it. */
    private void popupButton(int position, int button) {
        ListAdapter adapter = messages.getAdapter();
        waitFor(() -> messages.getChildCount() > position);
        messages.performItemClick(messages.getChildAt(position), position, adapter.getItemId(position));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
