/*
 * Plays online games between the app and a second REST client of a GameServer started once for the
 * class. The app side is a Board, which wraps a RestGameActivity controller, advances the main
 * looper in 16 ms frames, reads the GameRESTController's fields by reflection and taps the board.
 * The other side is a Player, whose Device holds its own session and whose latest and waitForTurn
 * parse GameState JSON from the server. Every Board registers its screen in opened; after each
 * test closeGames destroys those screens and cancels all of the app client's calls, so no late
 * answer reaches the next test. server.nextDice sets the throws the server hands out next, which
 * makes openings and moves predictable.
 */
package org.zalvario.games.backgammon.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalvario.games.backgammon.web.OnlineSupport.loginToHub;
import static org.zalvario.games.backgammon.web.OnlineSupport.texts;
import static org.zalvario.games.backgammon.web.OnlineSupport.waitFor;
import static org.zalvario.games.backgammon.web.OnlineSupport.waitForStart;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.google.gson.Gson;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.controles.GameController;
import org.zalvario.games.backgammon.controles.GameRESTController;
import org.zalvario.games.backgammon.graphics.FontButton;
import org.zalvario.games.backgammon.graphics.GameOverLayer;
import org.zalvario.games.backgammon.rest.model.GameState;
import org.zalvario.games.backgammon.rest.model.RatingWinType;
import org.zalvario.games.backgammon.rest.model.UserProfile;
import org.zalvario.games.backgammon.ui.fragments.GameFragment;
import org.zalvario.games.backgammon.utils.DescUtils;
import org.zalvario.games.backgammon.web.service.SessionService;

import retrofit2.Retrofit;

/** The online game against the stand-in server: the app is one player, a second client of the server the other. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class OnlineGameTest {
    /**
     * Button ids of the UI library's alert dialogs, used both to wait for a dialog and to press
     * its buttons.
     */
    private static final int OK = library.apai.mobi.woodui.R.id.wui_alert_dialog_ok;
    private static final int CANCEL = library.apai.mobi.woodui.R.id.wui_alert_dialog_cancel;
    /**
     * Not final: the no-internet test replaces it with a new server on the same port.
     */
    private static GameServer server;
    /** The game screens a test opened: paused at its end, so their clocks stop and their boards draw no more. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = OnlineSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        OnlineSupport.stopServer(server);
    }

    /**
     * View frames come with the looper's clock, one each 16 ms, as a display's would: the chat
     * bubble's fade keeps asking for frames, which would otherwise run at once, each moving the clock.
     */
    @Before
    public void framesAtDisplayPace() {
        // Frames then run only as looper time moves, which Board.until does in 16 ms steps.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** No call of this test's app (a held game/state) may answer into the next test. */
    @After
    public void closeGames() throws Exception {
        // Screens are taken through pause, stop and destroy in lifecycle order, so timers and
        // board drawing end before the calls are cancelled.
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        cancelCalls();
    }

    /**
     * Reads the private mRetrofit of the SessionService singleton by reflection to reach its
     * OkHttpClient; renaming that field makes this fail with NoSuchFieldException. cancelAll only
     * requests cancellation, so the method waits until the dispatcher reports no running calls.
     */
    private static void cancelCalls() throws Exception {
        Field field = SessionService.class.getDeclaredField("mRetrofit");
        field.setAccessible(true);
        // The cast holds only while the Retrofit instance is built on an OkHttpClient.
        OkHttpClient client = (OkHttpClient) ((Retrofit) field.get(SessionService.get())).callFactory();
        client.dispatcher().cancelAll();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
    }

    @Test
    public void ratingSearchPairsTwoPlayersWhoThenRollAndMoveInTurn() throws Exception {
        Player bob = new Player("bob", 1000);
        bob.get("game/rating/join");
        // While the opponent searches alone the status carries code 3; once the app joins, the
        // same call must report code 0.
        assertTrue(bob.get("game/rating/status").contains("\"code\":3"));

        // the app searches too: the server pairs them, both go to the game screen
        server.addUser("ann", "ann@mail.io", "ann-pass1", 1000);
        WebActivity web = loginToHub("ann@mail.io", "ann-pass1").get();
        find(web, R.id.web_rating_start_rating).performClick();
        // The hub only records the intent it started; the game screen is built from that intent by
        // hand.
        Board ann = new Board(Robolectric.buildActivity(RestGameActivity.class, waitForStart(web, RestGameActivity.class)));
        assertTrue(bob.get("game/rating/status").contains("\"code\":0"));
        GameState first = bob.latest();
        // State 1 with the players in the order they searched.
        assertEquals(Arrays.asList(1, "bob", "ann"), Arrays.asList(first.state, first.player1, first.player2));

        // bob (white, first to search) throws 3 in the opening roll, the app 5: the app starts
        server.nextDice(3, 5, 6, 1);
        bob.get("game/diceroll");
        ann.untilMoves();
        assertEquals(GameController.BLACK, ann.controller().getPlayerColor());
        // Only the first two dice are compared, since the array can be longer.
        assertArrayEquals(new int[]{6, 1}, Arrays.copyOf((int[]) ann.field("dices"), 2));

        // the app plays 12 -> 6 and 7 -> 6 by taps; bob sees that move and the board
        int moved = ann.controller().getTurn() + 1;
        ann.move(12, 6);
        ann.move(7, 6);
        GameState seen = bob.waitForTurn(moved);
        // The opponent receives the move as flat from/to pairs, and point 6 ends up at -2 after
        // both checkers land there.
        assertArrayEquals(new int[]{12, 6, 7, 6}, seen.moves[0].data);
        assertEquals(-2, seen.descCurrent[6]);
        assertTrue(seen.active);
        // the turn passed to bob: only his clock carries the hourglass
        TextView whiteClock = ann.activity.findViewById(R.id.web_game_white_timer);
        TextView blackClock = ann.activity.findViewById(R.id.web_game_black_timer);
        // Waiting through until drives the frames that update the clock texts.
        ann.until(() -> whiteClock.getText().toString().startsWith("\u23f3"));
        // The clock text is the failure message, so a wrong mark is shown.
        assertFalse(blackClock.getText().toString(), blackClock.getText().toString().startsWith("\u23f3"));

        // bob offers a plain give-up: the app's dialog names it; the app turns it down
        bob.get("game/giveup?turn=" + seen.turn + "&wintype=0");
        Dialog offer = dialogWith(CANCEL);
        assertTrue(texts(offer.getWindow().getDecorView()).contains(web.getString(R.string.give_up_type_standard)));
        offer.findViewById(CANCEL).performClick();
        // After the refusal the status has no pending entry in any of its three slots.
        ann.until(() -> bob.get("game/status").equals("[null,null,null]"));

        // bob throws 4 and 2 and plays 16 -> 20 and 18 -> 20; the app replays it and its turn comes
        server.nextDice(4, 2);
        bob.get("game/dicesroll");
        // The turn sent is one past the turn seen, the one the dice throw made.
        bob.post("game/move?guid=" + seen.guid, "moves=[16,20,18,20]&turn=" + (seen.turn + 1));
        ann.until(() -> ann.desc()[20] == 2 && ann.controller().getCurrentColor() == GameController.BLACK);
        // Points 16 and 18 end at 2 and 4 after the replayed move.
        assertArrayEquals(new int[]{2, 4}, new int[]{ann.desc()[16], ann.desc()[18]});

        // from the hub, the unfinished game is restored
        find(web, R.id.web_rating_restore_rating).performClick();
        // The restore button must start the game screen again while the game is unfinished.
        waitForStart(web, RestGameActivity.class);
    }

    @Test
    public void ratingPageShowsThePlacesOfTheDayWeekAndMonth() throws Exception {
        // kate wins a rated game today: lou leaves it
        Player kate = new Player("kate", 1000);
        Player lou = new Player("lou", 1000);
        kate.get("game/rating/join");
        lou.get("game/rating/join");
        // One player leaves the paired game, so the other wins it and gets day, week and month
        // places.
        lou.get("game/exit");
        UserProfile p = new Gson().fromJson(kate.get("rest/user/kate"), UserProfile.class);
        assertTrue(p.dayPosition > 0 && p.weekDiff > 0);

        TextView places = find(loginToHub("kate@mail.io", "kate-pass1").get(), R.id.web_profile_position_value);
        // The profile shows the four places joined by " / " in ladder, day, week, month order.
        assertEquals(p.ladderPosition + " / " + p.dayPosition + " / " + p.weekPosition + " / " + p.monthPosition,
                places.getText().toString());
    }

    @Test
    public void giveUpOfferAcceptedEndsTheGameWithTheResultAndRating() throws Exception {
        Player bob = new Player("dan", 1000);
        // the app offers to lose by mars (the menu has no local new game): its give-up mark shows at once
        Board app = gameWithGiveUpOffered("eva", bob, R.id.give_up_dlg_mars);
        assertEquals(View.GONE, app.activity.findViewById(R.id.slide_menu_button_new_game).getVisibility());
        TextView blackName = app.activity.findViewById(R.id.status_bar_black_name);
        // The left compound drawable is the give-up mark beside the app's name.
        assertNotNull(blackName.getCompoundDrawables()[0]);
        // The status's third slot holds the kind of the pending offer.
        assertEquals("[null,null,\"MARS\"]", bob.get("game/status"));

        // the opponent accepts: the game ends, the app's screen shows the loss, its kind and the rating change
        bob.get("game/surrender/accept");
        // Waits for both the game-over state and the layer's texts, since the layer is filled
        // after the state changes.
        app.until(() -> app.controller().isGameOverState() && !app.gameOverTexts().isEmpty());
        GameState end = bob.latest();
        // State 3 ends the game, with the offered kind as its win type.
        assertEquals(Arrays.asList(3, RatingWinType.MARS), Arrays.asList(end.state, end.winType));
        // The rating line shows the server's diff with a minus sign.
        assertTrue(app.gameOverTexts().toString(), app.gameOverTexts().containsAll(Arrays.asList(
                app.activity.getString(R.string.game_over_lose), app.activity.getString(R.string.game_over_by_mars),
                app.activity.getString(R.string.game_over_progress_rating, "-" + end.diff))));
    }

    @Test
    public void aRecreatedGameScreenKeepsItsGiveUpOfferAndShowsItsRejection() throws Exception {
        Player bob = new Player("kurt", 1000);
        Board app = gameWithGiveUpOffered("lena", bob, R.id.give_up_dlg_standard);
        // The screen is rebuilt while the offer is still pending, so the answer has to reach the
        // new one.
        app.recreate();
        bob.get("game/surrender/reject");
        String rejected = app.activity.getString(R.string.give_up_offer_was_rejected);
        // told by the recreated screen, not by the one it replaced
        app.until(() -> rejected.equals(ShadowToast.getTextOfLatestToast())
                && get(Toast.class, ShadowToast.getLatestToast(), "mContext") == app.activity);
    }

    @Test
    public void theNoInternetBannerSlidesInWhileTheServerIsDownAndOutWhenItAnswers() throws Exception {
        Player bob = new Player("max", 1000);
        Board app = pairedGame("nina", bob);
        View banner = app.activity.findViewById(R.id.web_activity_no_internet_banner);
        // The dispute state shows the game is running before the server goes away.
        app.until(() -> app.controller().getState() == GameController.GAME_STATE_DISPUTE);
        assertEquals(View.GONE, banner.getVisibility());

        int port = server.getPort();
        server.stop();
        // The finally block restarts the server even if the wait times out, so the class's later
        // tests still have one on the port the app uses.
        try {
            app.until(() -> banner.getVisibility() == View.VISIBLE && banner.getTranslationY() == 0);
        } finally {
            // a server on the same address answers again (it knows no session: the app then goes to the login)
            server = GameServer.start(port);
        }
        // The dimension is cut to whole pixels before it is negated, and the wait compares it
        // exactly with the banner's translation.
        float hidden = -(int) app.activity.getResources().getDimension(R.dimen.ad_height);
        app.until(() -> banner.getTranslationY() == hidden);
    }

    @Test
    public void roomsWithPasswordsRefuseTheWrongOneAndJoinBothPlayersWithTheRightOne() throws Exception {
        Player bob = new Player("fred", 1200);
        server.addUser("gail", "gail@mail.io", "gail-pass1", 1000);
        ActivityController<WebActivity> hub = loginToHub("gail@mail.io", "gail-pass1");
        WebActivity web = hub.get();
        ((ViewPager) web.findViewById(R.id.web_activity_pager)).setCurrentItem(3);

        // the app opens a room with a password and waits on the game screen
        find(web, R.id.btroomsCreate).performClick();
        // The dialog is taken only once it shows the password check, so an earlier dialog is not
        // used.
        Dialog create = dialogWith(R.id.aa_create_room_dialog_password_check);
        ((CheckBox) create.findViewById(R.id.aa_create_room_dialog_password_check)).setChecked(true);
        ((EditText) create.findViewById(R.id.aa_create_room_dialog_password_edit)).setText("secret");
        create.findViewById(R.id.aa_create_room_dialog_button_ok).performClick();
        Board host = new Board(Robolectric.buildActivity(RestGameActivity.class, waitForStart(web, RestGameActivity.class)));
        // The host's room must be listed to others with its rating and a password mark.
        host.until(() -> bob.get("rest/rooms/custom/rooms").contains("{\"user\":\"gail\",\"rating\":1000,\"pass\":true}"));
        assertEquals(GameController.GAME_STATE_WAIT, host.controller().getState());

        // the other player is refused with a wrong password and joins with the right one: the game starts on both sides
        assertTrue(assertThrows(AssertionError.class, () -> bob.device.call("rest/rooms/custom/join?host=gail&pass=nope", null))
                .getMessage().contains("400"));
        bob.get("rest/rooms/custom/join?host=gail&pass=secret");
        host.until(() -> host.controller().getState() == GameController.GAME_STATE_DISPUTE);
        assertEquals(1, bob.latest().state);

        // Back asks, then leaves the game (game/exit): the opponent wins by the leave
        host.activity.onBackPressed();
        // The confirmation must be pressed for the app to leave the game.
        dialogWith(OK).findViewById(OK).performClick();
        host.until(() -> bob.latest().state == 3);
        assertTrue(host.activity.isFinishing());
        GameState left = bob.latest();
        // The win type is LEAVE, and the winner is the colour in the state the opponent gets.
        assertEquals(Arrays.asList(RatingWinType.LEAVE, left.color), Arrays.asList(left.winType, left.winner));

        // back on the hub: a finished game is not restored; another player's room is listed with its password mark
        Player hal = new Player("hal", 1100);
        hal.get("rest/rooms/custom/create?pass=secret");
        // Pausing and resuming refreshes the room list with the new room.
        hub.pause().resume();
        web.findViewById(R.id.btroomsRestore).performClick();
        String noGame = web.getString(R.string.web_rating_restore_error);
        // The game just left is finished, so restore shows the error toast instead of a screen.
        waitFor(() -> noGame.equals(ShadowToast.getTextOfLatestToast()));
        ListView rooms = web.findViewById(R.id.lv_rooms_list);
        // Only the new room is listed, since the app's own room ended with its game.
        waitFor(() -> rooms.getAdapter().getCount() == 1);
        View row = rooms.getAdapter().getView(0, null, rooms);
        assertEquals("hal", ((TextView) row.findViewById(R.id.web_rooms_list_user)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.web_rooms_list_password).getVisibility());

        // the app's wrong password is refused, the right one takes both to the game
        enterRoom(rooms, "nope");
        String refused = web.getString(R.string.cant_join_custom_room);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        enterRoom(rooms, "secret");
        waitForStart(web, RestGameActivity.class);
        GameState joined = hal.latest();
        // The joined game is in state 1 with the app as the second player.
        assertEquals(Arrays.asList(1, "gail"), Arrays.asList(joined.state, joined.player2));
    }

    @Test
    public void gameChatMessagesReachTheOtherSide() throws Exception {
        Player bob = new Player("ivan", 1000);
        Board app = pairedGame("jane", bob);
        // the chat page names the opponent and shows his rating
        TextView opponent = find(app.activity, R.id.game_chat_username);
        TextView rating = app.activity.findViewById(R.id.game_chat_rating);
        // Name and rating arrive separately, so both are awaited.
        app.until(() -> "ivan".equals(opponent.getText().toString()) && "1000".equals(rating.getText().toString()));

        // the opponent's message: on the chat page and over the board
        bob.post("game/chat/add", "message=good luck");
        ListView list = app.activity.findViewById(R.id.game_chat_list_view);
        app.until(() -> {
            // the page asks every 5 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return list.getAdapter().getCount() == 1;
        });
        // The row view the adapter returns is itself a TextView.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().contains("ivan : good luck"));
        TextView overlay = app.activity.findViewById(R.id.web_game_chat_text);
        assertTrue(overlay.getText().toString().contains("good luck"));
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.web_game_overlay_chat).getVisibility());
        // faded out after about 4.5 s, the bubble no longer covers the board
        app.until(() -> app.activity.findViewById(R.id.web_game_overlay_chat).getVisibility() == View.INVISIBLE);

        // the app's message reaches the opponent
        ((EditText) app.activity.findViewById(R.id.game_chat_edit_text)).setText("thanks");
        app.activity.findViewById(R.id.game_chat_send).performClick();
        // The opponent's chat from index 1 must carry the app's line with the app's login as
        // sender.
        app.until(() -> bob.get("game/chat/get?index=1").contains("\"uf\":\"jane\",\"m\":\"thanks\""));
    }

    private static void enterRoom(ListView rooms, String password) {
        // No row view is passed, only position 0: the single listed room.
        rooms.performItemClick(null, 0, 0);
        Dialog dialog = dialogWith(R.id.aa_enter_pass_dialog_password_edit);
        ((EditText) dialog.findViewById(R.id.aa_enter_pass_dialog_password_edit)).setText(password);
        dialog.findViewById(R.id.aa_enter_pass_dialog_button_ok).performClick();
    }

    /** Both players search a rating game, the other one first; the app opens the game screen. */
    private Board pairedGame(String name, Player other) throws Exception {
        server.addUser(name, name + "@mail.io", name + "-pass1", 1000);
        loginToHub(name + "@mail.io", name + "-pass1");
        other.get("game/rating/join");
        assertEquals(200, SessionService.get().getGameService().joinRating().execute().code());
        return new Board(Robolectric.buildActivity(RestGameActivity.class));
    }

    /** A paired game in which the app, at its first turn, offers to give up with the given kind's button. */
    private Board gameWithGiveUpOffered(String name, Player other, int kind) throws Exception {
        // Same dice as the first test: the app wins the opening and gets the first turn.
        server.nextDice(3, 5, 6, 1);
        Board app = pairedGame(name, other);
        other.get("game/diceroll");
        app.untilMoves();
        app.activity.findViewById(R.id.slide_menu_button_giveup).performClick();
        dialogWith(kind).findViewById(kind).performClick();
        String sent = app.activity.getString(R.string.give_up_sent);
        // The toast confirms the offer was sent, so callers start from a pending offer.
        app.until(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        return app;
    }

    /** A view of the activity once its page is laid out. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Activity activity, int id) {
        // Pager pages are created after the activity starts, so the view may not exist at first.
        waitFor(() -> activity.findViewById(id) != null);
        return (T) activity.findViewById(id);
    }

    /** The dialog on top once it shows the given view. */
    private static Dialog dialogWith(int id) {
        // The latest dialog can still be an older one; requiring it to show the given view picks
        // the right dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads a declared field of the given class; reflection failures become AssertionError, so
     * callers need no throws clause.
     */
    private static Object get(Class<?> type, Object object, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's game screen, driven by frames of the renderer stand-in and by touches on its board. */
    final class Board {
        /**
         * Replaced by recreate, together with activity.
         */
        private ActivityController<RestGameActivity> screen;
        RestGameActivity activity;

        Board(ActivityController<RestGameActivity> screen) {
            this.screen = screen;
            // Registered before setup, so closeGames also tears down a screen whose setup failed.
            opened.add(screen);
            activity = screen.setup().get();
            // the first frame lays out the pager and its board right after the start, as a display
            // would, before the server's first answer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }

        /** The screen recreated from its saved state, as after a rotation. */
        void recreate() throws Exception {
            Bundle saved = new Bundle();
            screen.pause().saveInstanceState(saved).stop().destroy();
            cancelCalls();
            opened.remove(screen);
            screen = Robolectric.buildActivity(RestGameActivity.class, activity.getIntent());
            opened.add(screen);
            activity = screen.setup(saved).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }

        GameRESTController controller() {
            return (GameRESTController) activity.getGameController();
        }

        /** Frames every 16 ms of looper time; the dice run on the wall clock, so real time passes too. */
        void until(BooleanSupplier condition) {
            // A 30 s wall-clock limit; the failure message reports the controller's state, turn
            // and colours.
            long end = System.currentTimeMillis() + 30000;
            while (!condition.getAsBoolean()) {
                assertTrue("timed out: state " + controller().getState() + ", turn " + controller().getTurn()
                        + ", colour " + controller().getCurrentColor() + " of " + controller().getPlayerColor(),
                        System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                try {
                    // The short sleep lets real time pass for the wall-clock dice and the network
                    // threads.
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }

        /** The app's turn: dice thrown and legal moves known. */
        void untilMoves() {
            // The app can move when it is in the game state, can drag, and the colour to play is
            // its own.
            until(() -> controller().getState() == GameController.GAME_STATE_GAME && (boolean) field("availableForDrag")
                    && controller().getCurrentColor() == controller().getPlayerColor());
        }

        int[] desc() {
            // A copy, so callers cannot change the controller's board.
            return ((int[]) field("desc")).clone();
        }

        /** Taps the top checker of a point, then the target point; waits out the move's animation. */
        void move(int from, int to) {
            // The checker count picks the top checker, index count - 1, when the y position is
            // computed.
            int count = Math.abs(desc()[from]);
            boolean inverted = controller().isInverted();
            tap(DescUtils.getXByNo(from), DescUtils.getYByNo(from, count, count - 1, inverted));
            android.graphics.RectF r = DescUtils.rectCells[to];
            // The target point is tapped at its cell's centre, mirrored vertically when the board
            // is inverted.
            tap(r.centerX(), inverted ? DescUtils.height - r.centerY() : r.centerY());
            // The wait ends when the next drag is allowed or the turn has passed to the opponent.
            until(() -> (boolean) field("availableForDrag") || controller().getCurrentColor() != controller().getPlayerColor());
        }

        private void tap(float x, float y) {
            View view = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The touch target is the first child of the GameFragment's root view.
                if (f instanceof GameFragment) view = ((ViewGroup) f.getView()).getChildAt(0);
            }
            // A down and an up at the same point and time make a tap.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
        }

        /** The texts of the game-over layer (rating change, ribbons, buttons), once it is shown. */
        List<String> gameOverTexts() {
            // Stays empty until a GameOverLayer is on the stage, so callers wait until it is not
            // empty.
            List<String> texts = new ArrayList<>();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof GameFragment)) continue;
                for (Actor layer : ((GameFragment) f).getGameViewAdapter().getGameStage().getActors()) {
                    if (!(layer instanceof GameOverLayer)) continue;
                    texts.add((String) get(GameOverLayer.class, layer, "progressMessage"));
                    for (Actor actor : ((GameOverLayer) layer).getChildren()) {
                        if (actor instanceof FontButton) texts.add((String) get(FontButton.class, actor, "text"));
                    }
                }
            }
            return texts;
        }

        Object field(String name) {
            return get(GameController.class, controller(), name);
        }
    }

    /** A second client of the server, as another device would be: its own session. */
    static final class Player {
        final OnlineSupport.Device device;

        Player(String name, int rating) throws Exception {
            // Uses the same email and password scheme as pairedGame.
            server.addUser(name, name + "@mail.io", name + "-pass1", rating);
            device = new OnlineSupport.Device(server, name + "@mail.io", name + "-pass1");
        }

        String get(String path) {
            return post(path, null);
        }

        String post(String path, String form) {
            try {
                // Checked exceptions become AssertionError, so tests can call this inside lambdas.
                return device.call(path, form);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /** The latest turn, without the action that made it. */
        GameState latest() {
            // turn=-2 asks for the latest turn.
            return new Gson().fromJson(get("game/state?turn=-2"), GameState.class);
        }

        /** Turn t as this player sees it once it exists, with the opponent's action that made it. */
        GameState waitForTurn(int t) {
            // Polls latest until turn t exists, then asks with t - 1. After the app's first move
            // in the rating test, this returns the state holding the moves 12, 6, 7, 6.
            waitFor(() -> latest().turn >= t);
            return new Gson().fromJson(get("game/state?turn=" + (t - 1)), GameState.class);
        }
    }
}
