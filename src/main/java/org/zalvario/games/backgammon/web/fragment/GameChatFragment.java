package org.zalvario.games.backgammon.web.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.zalvario.games.backgammon.R;

/**
 * The online game's chat page (page 1 of the game pager).
 */
public class GameChatFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_chat_fragment_layout, container, false);
    }
}
