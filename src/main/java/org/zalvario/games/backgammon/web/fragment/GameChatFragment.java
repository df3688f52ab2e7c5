package org.zalvario.games.backgammon.web.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.BackgammonApplication;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.model.chat.ChatMessage;
import org.zalvario.games.backgammon.rest.model.UserProfile;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.web.ProfileActivity;
import org.zalvario.games.backgammon.web.RestGameActivity;
import org.zalvario.games.backgammon.web.callback.BaseCallback;
import org.zalvario.games.backgammon.web.chat.IgnoreList;
import org.zalvario.games.backgammon.web.service.SessionService;

import retrofit2.Response;

/**
 * The online game's chat page (page 1 of the game pager): the game's messages, polled with
 * game/chat/get and sent with game/chat/add, and the opponent's profile line (name and rating,
 * profile, complaint, ignore). New messages also go to RestGameActivity.onChatNewMessages, which
 * shows the newest over the board while the chat setting is on. The opponent's name and the
 * keyboard events come on the bus from RestGameActivity.
 */
public class GameChatFragment extends Fragment implements SessionService.OnProfileLoadListener {

    public static final long CHAT_PERIOD_MILLIS = 5000L;

    private final Handler mHandler = new Handler();
    private ArrayAdapter<ChatMessage> mAdapter;
    private EditText mEditText;
    private TextView mUsernameView;
    private TextView mRatingView;
    private ImageView mAvatarView;
    private String mOpponent;
    private int mLastIndex;
    private boolean mResumed;
    private boolean mRequesting;

    private final Runnable mRequestMessages = this::requestMessages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_chat_fragment_layout, container, false);
        mLastIndex = 0;
        mAdapter = new ArrayAdapter<ChatMessage>(inflater.getContext(), android.R.layout.simple_list_item_1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getSpanned());
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.game_chat_list_view)).setAdapter(mAdapter);
        mEditText = view.findViewById(R.id.game_chat_edit_text);
        view.findViewById(R.id.game_chat_send).setOnClickListener(v -> sendMessage());

        mUsernameView = view.findViewById(R.id.game_chat_username);
        mRatingView = view.findViewById(R.id.game_chat_rating);
        mAvatarView = view.findViewById(R.id.game_chat_avatar);
        view.findViewById(R.id.game_chat_profile_layout).setOnClickListener(v -> {
            if (mOpponent != null) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra(ProfileActivity.USER_NAME_BUNDLE_NAME, mOpponent);
                intent.putExtra(ProfileActivity.USER_CLAIM_BUNDLE_NAME, true);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.game_chat_claim).setOnClickListener(v -> {
            if (mOpponent != null) {
                SessionService.get().sendComplain(mOpponent);
            }
        });
        view.findViewById(R.id.game_chat_ignore).setOnClickListener(v -> {
            if (mOpponent != null) {
                IgnoreList.addToIgnor(getActivity(), mOpponent);
                Toast.makeText(getActivity(), getString(R.string.web_chat_ignore_toast, mOpponent), Toast.LENGTH_LONG).show();
            }
        });
        IgnoreList.init(getActivity());
        BackgammonApplication.bus.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        BackgammonApplication.bus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        SessionService.get().registerOnProfileListener(this);
        requestMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        mHandler.removeCallbacks(mRequestMessages);
        SessionService.get().unregisterOnProfileListener(this);
    }

    private void requestMessages() {
        mHandler.removeCallbacks(mRequestMessages);
        if (mRequesting) {
            return;
        }
        mRequesting = true;
        SessionService.get().getGameService().getMessages(mLastIndex).enqueue(new MessagesCallback());
    }

    private void sendMessage() {
        String text = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        SessionService.get().getGameService().sendMessage(text).enqueue(new BaseCallback<ResponseBody>() {
            @Override
            public void success(Response<ResponseBody> response) {
                mEditText.setText("");
                if (mResumed) {
                    requestMessages();
                }
            }
        });
    }

    private class MessagesCallback extends BaseCallback<ChatMessage[]> {

        @Override
        public void success(Response<ChatMessage[]> response) {
            ChatMessage[] messages = response.body();
            if (messages == null || getActivity() == null) {
                return;
            }
            // the page lists them oldest first; the board's overlay takes the newest first
            List<ChatMessage> newest = new ArrayList<>();
            for (ChatMessage message : messages) {
                mLastIndex = Math.max(mLastIndex, message.getIndex());
                if (!TextUtils.isEmpty(message.getAuthor()) && IgnoreList.isNickOnIgnor(getActivity(), message.getAuthor())) {
                    continue;
                }
                message.setupHtml();
                mAdapter.add(message);
                newest.add(0, message);
            }
            if (!newest.isEmpty() && PreferenceUtils.get().isGameChatEnabled()
                    && getActivity() instanceof RestGameActivity) {
                ((RestGameActivity) getActivity()).onChatNewMessages(newest);
            }
        }

        @Override
        public void onComplete() {
            mRequesting = false;
            if (mResumed) {
                mHandler.postDelayed(mRequestMessages, CHAT_PERIOD_MILLIS);
            }
        }
    }

    @Subscribe
    public void onOpponentName(String name) {
        mOpponent = name;
        mUsernameView.setText(name);
        SessionService.get().updateUserProfile(name);
    }

    @Override
    public void onProfileLoaded(UserProfile user) {
        if (mOpponent == null || !mOpponent.equalsIgnoreCase(user.username)) {
            return;
        }
        mRatingView.setText(String.valueOf(user.rating));
        if (TextUtils.isEmpty(user.avatarUrl)) {
            mAvatarView.setImageResource(R.drawable.aa_web_no_avatar);
        } else {
            ImageLoader.getInstance().displayImage(user.avatarUrl, mAvatarView);
        }
    }

    @Subscribe
    public void onLoseFocus(RestGameActivity.RequestLoseFocus event) {
        mEditText.clearFocus();
    }

    /** The keyboard and the navigation bar cover the page's bottom and right edge: the page keeps clear of them. */
    @Subscribe
    public void onScreenPadding(RestGameActivity.RequestScreenPadding padding) {
        View view = getView();
        if (view != null) {
            int base = getResources().getDimensionPixelSize(R.dimen.web_padding);
            view.setPadding(base, base, base + padding.getRight(), base + padding.getBottom());
        }
    }
}
