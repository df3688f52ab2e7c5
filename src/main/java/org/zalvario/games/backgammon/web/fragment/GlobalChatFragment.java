package org.zalvario.games.backgammon.web.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.model.chat.ChatMessage;
import org.zalvario.games.backgammon.model.chat.ChatUserInfo;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.settings.TypefaceManager;
import org.zalvario.games.backgammon.ui.views.ChatPopupListWindow;
import org.zalvario.games.backgammon.ui.views.ChatPopupWindow;
import org.zalvario.games.backgammon.web.ProfileActivity;
import org.zalvario.games.backgammon.web.callback.BaseObserver;
import org.zalvario.games.backgammon.web.chat.ChatColorResolver;
import org.zalvario.games.backgammon.web.chat.ChatUserAdapter;
import org.zalvario.games.backgammon.web.chat.EmoticonWatcher;
import org.zalvario.games.backgammon.web.chat.GlobalChatAdapter;
import org.zalvario.games.backgammon.web.chat.Smile;
import org.zalvario.games.backgammon.web.chat.SmilesScrollDialog;
import org.zalvario.games.backgammon.web.dialogs.CompliainDialog;
import org.zalvario.games.backgammon.web.service.SessionService;

/**
 * The hub's global chat page: the messages (polled, newest first), the users in the chat, the
 * input line with smiles and private messages, and the popups on a message or a user. While the
 * page is resumed the user is registered in the chat and both lists are polled.
 */
public class GlobalChatFragment extends Fragment implements SmilesScrollDialog.SmileSelectedListener,
        ChatPopupListWindow.ChatPopupListener, ChatPopupWindow.ChatPopupListener {

    private static final long RETRY_SECONDS = 5;

    private ListView mMessagesView;
    private GlobalChatAdapter mMessagesAdapter;
    private ChatUserAdapter mUsersAdapter;
    private EditText mEditText;
    private EmoticonWatcher mEmoticonWatcher;
    private View mPrivateLayout;
    private TextView mPrivateUserTo;
    private String mPrivateUser;

    private int mGlobalIndex;
    private int mPrivateIndex;
    private final float[] mLastTouch = new float[2];

    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private Disposable mMessagesPoll;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.web_global_chat_layout, container, false);

        // A new list starts from the server's recent lines again.
        mGlobalIndex = 0;
        mPrivateIndex = 0;
        mMessagesAdapter = new GlobalChatAdapter(getActivity());
        mMessagesView = root.findViewById(R.id.web_chat_listview);
        mMessagesView.setAdapter(mMessagesAdapter);
        mMessagesView.setOnItemClickListener((parent, view, position, id) ->
                onMessageClicked(view, mMessagesAdapter.getItemAtIndex(position)));

        mUsersAdapter = new ChatUserAdapter(getActivity());
        ListView usersView = root.findViewById(R.id.web_chat_User_list);
        usersView.setAdapter(mUsersAdapter);
        usersView.setOnItemClickListener((parent, view, position, id) -> {
            ChatPopupWindow popup = new ChatPopupWindow(getActivity());
            popup.setChatPopupListener(this);
            popup.show(view, ((ChatUserInfo) mUsersAdapter.getItem(position)).getLogin(),
                    (int) mLastTouch[0], (int) mLastTouch[1]);
        });
        // The popups open where the list was touched.
        View.OnTouchListener touchRecorder = (v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mLastTouch[0] = event.getRawX();
                mLastTouch[1] = event.getRawY();
            }
            return false;
        };
        mMessagesView.setOnTouchListener(touchRecorder);
        usersView.setOnTouchListener(touchRecorder);

        mEditText = root.findViewById(R.id.ed_global_add_msg);
        mEmoticonWatcher = new EmoticonWatcher(mEditText, getResources());
        root.findViewById(R.id.bt_global_add).setOnClickListener(v -> send());
        root.findViewById(R.id.bt_global_smiles).setOnClickListener(v -> {
            SmilesScrollDialog dialog = new SmilesScrollDialog();
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager());
        });

        mPrivateLayout = root.findViewById(R.id.web_chat_private_layout);
        mPrivateUserTo = root.findViewById(R.id.web_chat_private_msg_user_to);
        root.findViewById(R.id.web_chat_private_msg_cancel).setOnClickListener(v -> setPrivateUser(null));
        setPrivateUser(mPrivateUser);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyChatSettings();
        startMessagesPoll();
        // The users are polled once the own registration is in, so the list holds the user too.
        mDisposables.add(SessionService.get().getChatService().globalRegister()
                .subscribeOn(Schedulers.io())
                .flatMap(registered -> SessionService.get().getGlobalChatUsers())
                .retryWhen(errors -> errors.flatMap(e -> e instanceof IOException
                        ? Observable.timer(RETRY_SECONDS, TimeUnit.SECONDS) : Observable.error(e)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new BaseObserver<ChatUserInfo[]>() {
                    @Override
                    public void onNext(ChatUserInfo[] users) {
                        super.onNext(users);
                        List<ChatUserInfo> list = new ArrayList<>(Arrays.asList(users));
                        Collections.sort(list);
                        mUsersAdapter.setItems(list);
                        mUsersAdapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    public void onPause() {
        super.onPause();
        mDisposables.clear();
        SessionService.get().getChatService().globalUnregister()
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<>());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMessagesAdapter.onDestroy();
    }

    /**
     * Polls the messages above the indexes seen so far. The poll ends on any failure, so it is
     * started again after a pause.
     */
    private void startMessagesPoll() {
        if (mMessagesPoll != null) {
            mDisposables.remove(mMessagesPoll);
        }
        mMessagesPoll = SessionService.get().getChatMessageObservable(mGlobalIndex, mPrivateIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(errors -> errors.delay(RETRY_SECONDS, TimeUnit.SECONDS))
                .subscribe(this::onNewMessages);
        mDisposables.add(mMessagesPoll);
    }

    /** The messages come newest first. */
    private void onNewMessages(List<ChatMessage> messages) {
        boolean privateEnabled = PreferenceUtils.get().isPrivateMessagesEnabled();
        String me = SessionService.get().getCurrentUsername();
        for (int i = messages.size() - 1; i >= 0; i--) {
            ChatMessage message = messages.get(i);
            if (message.getType() == ChatMessage.MessageType.PRIVATE) {
                mPrivateIndex = Math.max(mPrivateIndex, message.getIndex());
                if (!privateEnabled && !message.getAuthor().equalsIgnoreCase(me)) {
                    messages.remove(i);
                }
            } else {
                mGlobalIndex = Math.max(mGlobalIndex, message.getIndex());
            }
        }
        mMessagesAdapter.addNewItems(messages);
    }

    /** Typeface, font size, shadow, time and background as the chat settings hold them. */
    private void applyChatSettings() {
        SharedPreferences prefs = PreferenceUtils.get().getSharedPreferences();
        Typeface typeface = TypefaceManager.get().getTypeface(prefs.getString(
                getString(R.string.settings_chat_typeface_key), TypefaceManager.DEFAULT_TYPEFACE));
        int fontSize = prefs.getInt(getString(R.string.settings_font_size_key),
                (int) getResources().getDimension(R.dimen.settings_chat_font_size_default));
        boolean shadow = prefs.getBoolean(getString(R.string.settings_font_shadow_key), false);
        int background = PreferenceUtils.get().getChatBackgroundColor().resID;

        mMessagesView.setBackgroundResource(background);
        mMessagesAdapter.setShowTime(prefs.getBoolean(getString(R.string.settings_chat_show_time_key), false));
        mMessagesAdapter.setBackgroundId(background);
        mMessagesAdapter.setMessagesConfiguration(shadow, typeface, fontSize,
                new ChatColorResolver(getResources()).getColorByBackground(background));
    }

    private void send() {
        String text = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Observable<ResponseBody> request = mPrivateUser != null
                ? SessionService.get().sendPrivate(mPrivateUser, text)
                : SessionService.get().sendGlobal(text);
        mEditText.getText().clear();
        mDisposables.add(request.subscribeWith(new BaseObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody body) {
                super.onNext(body);
                // The own line is fetched at once rather than with the next poll.
                startMessagesPoll();
            }
        }));
    }

    private void setPrivateUser(String username) {
        mPrivateUser = username;
        mPrivateLayout.setVisibility(username == null ? View.GONE : View.VISIBLE);
        mPrivateUserTo.setText(username);
    }

    private boolean isMe(String username) {
        return username.equalsIgnoreCase(SessionService.get().getCurrentUsername());
    }

    private void onMessageClicked(View row, ChatMessage message) {
        // System lines have no author to act on.
        if (TextUtils.isEmpty(message.getAuthor())) {
            return;
        }
        ChatPopupListWindow popup = new ChatPopupListWindow(getActivity());
        popup.setChatPopupListener(this);
        popup.show(row, message.getAuthor(), (int) mLastTouch[0], (int) mLastTouch[1],
                Html.fromHtml(message.getMessage()).toString());
    }

    @Override
    public void onSmileSelected(String key) {
        mEmoticonWatcher.insert("{" + key + "}", Smile.getSmileID(key));
    }

    @Override
    public void onProfile(String username) {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra(ProfileActivity.USER_NAME_BUNDLE_NAME, username);
        startActivity(intent);
    }

    @Override
    public void onIgnore(String username) {
        if (isMe(username)) {
            Toast.makeText(getActivity(), R.string.web_chat_ignore_ignore_yourself, Toast.LENGTH_SHORT).show();
            return;
        }
        mMessagesAdapter.addToIgnore(username);
        Toast.makeText(getActivity(), getString(R.string.web_chat_ignore_toast, username), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onIgnore(String username, String copyText) {
        onIgnore(username);
    }

    @Override
    public void onComplain(String username, String copyText) {
        if (isMe(username)) {
            Toast.makeText(getActivity(), R.string.web_profile_claim_yourself, Toast.LENGTH_SHORT).show();
            return;
        }
        CompliainDialog.newInstance(username, copyText).show(getParentFragmentManager());
    }

    @Override
    public void onPrivate(String username) {
        if (isMe(username)) {
            Toast.makeText(getActivity(), R.string.web_profile_private_yourself, Toast.LENGTH_SHORT).show();
            return;
        }
        setPrivateUser(username);
        mEditText.requestFocus();
    }
}
