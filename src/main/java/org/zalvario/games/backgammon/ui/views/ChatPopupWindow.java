/*
 * Shows a chat popup with a username label and four floating action buttons (private, profile,
 * ignore and cancel) that slide and fade out from one corner. prepare measures the label and a
 * button and sizes the root layout from them. show centres the label on the anchor's vertical
 * middle and the touch x. When the popup would pass the right or bottom screen edge, it mirrors
 * the label and the buttons to the other side, then animates each button from the start corner to
 * its slot. Button clicks forward the username to ChatPopupListener and dismiss the window.
 */
package org.zalvario.games.backgammon.ui.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import org.zalvario.games.backgammon.R;

public class ChatPopupWindow extends MyPopupWindow {
    /**
     * Duration of each button's slide and fade.
     */
    public static final int ANIMATION_DURATION_MILLIS = 300;
    String mUsername;
    TextView mUserTextView;
    FloatingActionButton mPrivateButton;
    FloatingActionButton mProfileButton;
    FloatingActionButton mCancelButton;
    FloatingActionButton mIgnoreButton;
    RelativeLayout mRootLayout;
    /**
     * Set by prepare and read by show; both sizes derive from the measured button width.
     */
    int popupHeight;
    int popupWidth;
    /**
     * Vertical gap between the popup's top and the username label.
     */
    int mLoginMargin;
    private ChatPopupListener mListener;

    public ChatPopupWindow(Context context) {
        super(context);

        mRootView = View.inflate(context, R.layout.aa_chat_popup_layout, null);
        mRootLayout = (RelativeLayout) mRootView.findViewById(R.id.aa_popup_relative_layout);
        setContentView(mRootView);

        mUserTextView = (TextView) mRootLayout.findViewById(R.id.aa_popup_user_text_view);

        mPrivateButton = (FloatingActionButton) mRootLayout.findViewById(R.id.aa_popup_private_button);
        mPrivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mUsername != null) {
                    mListener.onPrivate(mUsername);
                }
                mWindow.dismiss();
            }
        });
        // Each button starts fully transparent, and startAnimation fades it to alpha 1.
        mPrivateButton.setAlpha(0);

        mProfileButton = (FloatingActionButton) mRootLayout.findViewById(R.id.aa_popup_profile_button);
        mProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mUsername != null) {
                    mListener.onProfile(mUsername);
                }
                mWindow.dismiss();
            }
        });
        mProfileButton.setAlpha(0);

        mIgnoreButton = (FloatingActionButton) mRootLayout.findViewById(R.id.aa_popup_ignore_button);
        mIgnoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mUsername != null) {
                    mListener.onIgnore(mUsername);
                }
                mWindow.dismiss();
            }
        });
        mIgnoreButton.setAlpha(0);

        mCancelButton = (FloatingActionButton) mRootLayout.findViewById(R.id.aa_popup_cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindow.dismiss();
            }
        });
        mCancelButton.setAlpha(0);

        mLoginMargin = (int) context.getResources().getDimension(R.dimen.global_chat_popup_margin_login);
    }

    /**
     * Always false, so the margin branches in startAnimation never run and only translation is
     * animated.
     */
    private boolean workAroundNeeded() {
        return false;
    }

    /**
     * Jumps the view to the offset translation, then animates to the target translation while
     * fading in; for example, from (168, 0) to (0, 0).
     */
    private void startAnimation(final View v, final int offsetX, final int offsetY, final int translateX, final int translateY) {
        if (workAroundNeeded()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.topMargin = 0;
            params.leftMargin = 0;
            v.setLayoutParams(params);
        }
        v.setTranslationX(offsetX);
        v.setTranslationY(offsetY);
        v.animate()
                .setDuration(ANIMATION_DURATION_MILLIS)
                .translationX(translateX)
                .translationY(translateY)
                .alpha(1)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (workAroundNeeded()) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                            params.topMargin = translateY;
                            params.leftMargin = translateX;
                            v.setLayoutParams(params);
                            v.setTranslationX(0);
                            v.setTranslationY(0);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    private void prepare(String username) {
        mUserTextView.setText(username);
        mUsername = username;
        // Measured here so that widths are known before the window is laid out.
        mUserTextView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPrivateButton.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int textWidth = mUserTextView.getMeasuredWidth();
        int buttonWidth = mPrivateButton.getMeasuredWidth();

        // Wide enough for the label plus 1.3 buttons, and never narrower than three buttons; for
        // example, text 150 and button 60 give max(228, 180) = 228, and the height is 120.
        popupWidth = Math.max((int) (textWidth + buttonWidth * 1.3f), buttonWidth * 3);
        // Two button rows tall.
        popupHeight = buttonWidth * 2;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(popupWidth, popupHeight);
        mRootLayout.setLayoutParams(params);
        mRootLayout.requestLayout();
    }

    public void show(View anchor, String text, final int pleft, int ptop) {
        Rect ACell = null;
        preShow();

        prepare(text);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        //anchor bounds on screen, used to center the popup vertically
        ACell = new Rect(location[0],
                location[1],
                location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());

        final int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        final int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        final int textWidth = mUserTextView.getMeasuredWidth();
        final int textHeight = mUserTextView.getMeasuredHeight();
        final int buttonWidth = mPrivateButton.getMeasuredWidth();
        final int buttonHeight = mPrivateButton.getMeasuredHeight();
        int xPos = 0;
        int yPos = 0;
        int xTextOffset = 0;
        int yTextOffset = mLoginMargin;
        int xStartOffset = 0;
        int yStartOffset = 0;
        // The per-button slot positions all default to 0 until a branch below sets them.
        int xPos1, yPos1, xPos2, yPos2, xPos3, yPos3;
        xPos1 = xPos2 = xPos3 = yPos1 = yPos2 = yPos3 = 0;

        // The ptop argument is replaced; the label is centred on the anchor's vertical middle, so
        // an anchor centred at 400 with textHeight 40 gives 380.
        ptop = ACell.centerY() - textHeight / 2;
        // Centres the label on pleft, then clamps it to keep a 10-pixel margin from either screen
        // edge.
        xPos = pleft - textWidth / 2;
        if (xPos < 0) {
            xPos = 10;
        } else {
            if (xPos + textWidth > screenWidth) {
                xPos = screenWidth - textWidth - 10;
            }
        }

        // Right overflow: shifts the popup left so the label sits at its right end, and buttons
        // start in the right corner. For example, screen 1080, xPos 950, popup 228 and text 150
        // give xPos 872, text offset 78, start 168, and slots 60, 0 and 120.
        if (xPos + popupWidth > screenWidth) {

            xTextOffset = popupWidth - textWidth;
            xPos = xPos + textWidth - popupWidth;
            xStartOffset = popupWidth - buttonWidth;

            xPos1 = buttonWidth;
            xPos2 = 0;
            xPos3 = buttonWidth * 2;
        } else {
            // No overflow: slots count leftward from the right edge; with popup 228 and button 60
            // they are 108, 168 and 48.
            xPos1 = popupWidth - buttonWidth * 2;
            xPos2 = popupWidth - buttonWidth;
            xPos3 = popupWidth - buttonWidth * 3;
        }

        // The popup begins mLoginMargin above the label, and the default yTextOffset pushes the
        // label back down to ptop.
        yPos = ptop - mLoginMargin;

        // Bottom overflow: aligns the popup's bottom with the label's bottom plus the margin, puts
        // the label in the bottom row, and moves the buttons from the bottom row to the top row.
        if (yPos + popupHeight > screenHeight) {

            yPos = ptop + textHeight - popupHeight + mLoginMargin;
            yStartOffset = popupHeight - buttonHeight;
            yTextOffset = popupHeight - textHeight - mLoginMargin;

            yPos1 = 0;
            yPos2 = 0;
            yPos3 = 0;
        } else {

            // No overflow: profile, cancel and ignore land in the bottom row, below the label row.
            yPos1 = popupHeight - buttonHeight;
            yPos2 = popupHeight - buttonHeight;
            yPos3 = popupHeight - buttonHeight;
        }

        mUserTextView.setTranslationX(xTextOffset);
        mUserTextView.setTranslationY(yTextOffset);

        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

        // Private keeps yStartOffset as its target y, so it stays in the label's row and moves
        // only sideways to xPos2; cancel takes the same column in the other row.
        startAnimation(mPrivateButton, xStartOffset, yStartOffset, xPos2, yStartOffset);
        startAnimation(mCancelButton, xStartOffset, yStartOffset, xPos2, yPos2);
        startAnimation(mProfileButton, xStartOffset, yStartOffset, xPos1, yPos1);
        startAnimation(mIgnoreButton, xStartOffset, yStartOffset, xPos3, yPos3);

    }

    public interface ChatPopupListener {
        void onProfile(String username);

        /**
         * Takes only the username, unlike the ignore callback of ChatPopupListWindow.
         */
        void onIgnore(String username);

        void onPrivate(String username);
    }

    public void setChatPopupListener(ChatPopupListener l) {
        mListener = l;
    }
}
