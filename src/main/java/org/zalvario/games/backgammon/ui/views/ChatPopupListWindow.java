/*
 * Shows a popup list of chat actions for a tapped user or message: profile, block, report, copy,
 * private chat and cancel. The constructor inflates the layout and passes every button through
 * setupButton, which gives it a dismiss-only listener. Every button except cancel then has that
 * listener replaced by a handler that forwards the username, and sometimes the copy text, to the
 * ChatPopupListener before dismissing. show stores the copy text, sets the user label, relabels
 * block and report for either the user or the message, and places the window left of the touch
 * point, clamped to the screen. Screen size is read once, in the constructor.
 */
package org.zalvario.games.backgammon.ui.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.backgammon.R;

public class ChatPopupListWindow extends MyPopupWindow {
    public static final int ANIMATION_DURATION_MILLIS = 300;

    private final View mRootLayout; //view
    private final TextView mUserTextView; //view

    /**
     * Holds every button set up by setupButton, in creation order.
     */
    private final List<View> mButtons = new ArrayList<>();//views
    private final TextView mPrivateButton;  //view

    /**
     * Touch size in pixels; show lifts the popup by half of it.
     */
    private final int mTouchSize;

    private ChatPopupListener mListener;

    private String mUsername;
    private String mCopyText;

    private int screenWidth;
    private int screenHeight;

    private int popupWidth;
    private int popupHeight;

    private int buttonWidth;
    private int buttonHeight;

    private int textWidth;
    private int textHeight;
    private TextView blockTextview;
    private TextView reportTextview;

    public ChatPopupListWindow(Context context) {
        super(context);

        // mRootView is inherited from MyPopupWindow; it must be set before the lookups below.
        mRootView = View.inflate(context, R.layout.aa_chat_popup_list_layout, null);
        mRootLayout = mRootView.findViewById(R.id.aa_popup_relative_layout);
        setContentView(mRootView);

        mUserTextView = (TextView) mRootLayout.findViewById(R.id.aa_popup_user_text_view);

        // Cancel keeps only the dismiss listener from setupButton.
        setupButton(R.id.aa_popup_cancel_button);
        // The new listener replaces the dismiss one, so each handler dismisses the window itself.
        setupButton(R.id.aa_popup_profile_button)
                .setOnClickListener(v -> onProfileClicked());
        blockTextview = setupButton(R.id.aa_popup_ignore_button);
        blockTextview.setOnClickListener(v -> onIgnoreClicked());
        reportTextview = setupButton(R.id.aa_popup_complain_button);
        reportTextview.setOnClickListener(v -> onComplainClicked());
        setupButton(R.id.aa_popup_copy_button)
                .setOnClickListener(v -> onCopyClicked());
        mPrivateButton = setupButton(R.id.aa_popup_private_button);
        mPrivateButton.setOnClickListener(v -> onPrivateClicked());

        mTouchSize = mContext.getResources().getDimensionPixelSize(R.dimen.touch_size);

        screenSize();
    }

    /**
     * The id must name a TextView in the inflated layout, or the cast fails; the returned button
     * already dismisses the window when clicked.
     */
    private TextView setupButton(int id) {
        TextView button = (TextView) mRootLayout.findViewById(id);
        button.setOnClickListener(v -> mWindow.dismiss());
        mButtons.add(button);

        return button;
    }

    private void screenSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Width and height are captured at construction; show uses these stored values.
        mWindowManager.getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    private void onProfileClicked() {
        // The listener is called only when both a listener and a username are present; otherwise
        // the click just dismisses.
        if (mListener != null && mUsername != null) {
            mListener.onProfile(mUsername);
        }
        mWindow.dismiss();
    }

    private void onCopyClicked() {
        // A null or empty copy text copies nothing; otherwise the text is used as both the clip
        // label and its content.
        if(!TextUtils.isEmpty(mCopyText)) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(mCopyText, mCopyText);
            clipboard.setPrimaryClip(clip);
        }
        mWindow.dismiss();
    }

    private void onIgnoreClicked() {
        if (mListener != null && mUsername != null) {
            // The copy text is passed along with the username so the listener can act on the
            // message as well as the user.
            mListener.onIgnore(mUsername, mCopyText);
        }
        mWindow.dismiss();
    }

    private void onComplainClicked() {
        if (mListener != null && mUsername != null) {
            mListener.onComplain(mUsername, mCopyText);
        }
        mWindow.dismiss();
    }

    private void onPrivateClicked() {
        if (mListener != null && mUsername != null) {
            mListener.onPrivate(mUsername);
        }
        mWindow.dismiss();
    }

    private void prepare(String username) {
        // The name is both displayed and kept for the click callbacks.
        mUserTextView.setText(username);
        mUsername = username;
    }

    public void show(View mAnchor, String text, int x, int y, String copy) {

        // Set first because the labels further down depend on it.
        mCopyText = copy;
        preShow();

        prepare(text);
        mAnchor.getLocationOnScreen(new int[2]);

        // Uses the root's last measured width, which is 0 if the layout has not been measured yet.
        popupWidth = mRootLayout.getMeasuredWidth();

        // Places the popup above y; for example, y 500, textHeight 20 and touch size 48 give 500 -
        // 20 - 24 = 456.
        final int my = (int)(y - textHeight - mTouchSize/2);
        final int mx = popupX(x, screenWidth);


        Resources res = mAnchor.getResources();

        // Index 0 when the shown text equals the copy text ignoring case, meaning the popup
        // targets that text itself; otherwise index 1, meaning a message.
        int listIndex = text.equalsIgnoreCase(mCopyText)
                ?
                0
                :
                1;

        // At index 0 the block and report labels embed the text; at index 1 they embed the generic
        // message string.
        blockTextview.setText(res.getString(R.string.block_this,
                listIndex == 0

                        ?
                        text
                        :
                        res.getString(R.string.message)
        ));
        reportTextview.setText(res.getString(R.string.report_this,
                listIndex == 0
                ?
                text
                :
                res.getString(R.string.message)
        ));

        // With NO_GRAVITY, mx and my are absolute screen coordinates.
        mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, mx, my);


    }

    /**
     * Puts the popup's right edge at pleft; for example, pleft 300 with width 200 gives 100, and
     * pleft 150 gives -50, which is clamped to 0. The right clamp applies only when pleft itself
     * exceeds screenWidth.
     */
    private int popupX(int pleft, int screenWidth) {
        int popupX;
        popupX = pleft - popupWidth;
        if (popupX < 0) {
            popupX = 0;
        } else {
            if (popupX + popupWidth > screenWidth) {
                popupX = screenWidth - popupWidth;
            }
        }
        return popupX;
    }

    public interface ChatPopupListener {
        void onProfile(String username);
        void onIgnore(String username, String copyText);
        void onComplain(String username, String copyText);
        void onPrivate(String username);
    }

    public void setChatPopupListener(ChatPopupListener l) {
        mListener = l;
    }
}
