/*
 * Custom-styled alert dialog with an optional title, a scrollable message, a text field, a check
 * box and OK/cancel buttons, built through the nested Builder. Builder collects the choices in
 * DialogParams. create passes title, text, id, bundle and theme to the constructor and the rest
 * through setters, which must run before onCreate because onCreate reads each flag once to show or
 * hide views. On OK the dialog copies the inputs into fields, calls the positive listener and then
 * dismisses.
 */
package apai.mobi.woodui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import apai.mobi.woodui.drawable.DialogBodyDrawable;

import library.apai.mobi.woodui.R;

public class WuiAlertDialog extends Dialog {

    /**
     * Both button flags start false on the dialog itself, but DialogParams starts isNegativeButton
     * at true, so through the builder the cancel button shows unless hideNegativeButton is called.
     */
    private boolean isPositiveButton;

    private boolean isNegativeButton;

    private DialogListener positiveListener;
    private DialogListener negativeListener;
    private DialogListener cancelListener;

    private boolean isEdit;

    private String checkText;

    private boolean mIsLightTheme;

    //user inputs
    private EditText mEditTextView;
    /**
     * Filled only when OK is pressed in edit mode; null otherwise.
     */
    private String mEditText;
    /**
     * Stays false unless OK was pressed while the check box was visible.
     */
    private boolean isChecked;

    private CheckBox mCheckBox;
    private String mText;
    private String mTitle;
    /**
     * mBundle and mId are only stored, saved and handed back to the caller.
     */
    private Bundle mBundle;
    private int mId;

    public static class Builder {

        private DialogParams params;

        public Builder() {
            params = new DialogParams();
        }

        public Builder setText(String title, String text) {
            setTitle(title);
            setMessage(text);
            return this;
        }

        /**
         * Without this call, create leaves the OK button hidden.
         */
        public Builder setPositiveButton(DialogListener listener) {
            params.isPositiveButton = true;
            params.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(DialogListener listener) {
            params.negativeListener = listener;
            return this;
        }

        public Builder hideNegativeButton() {
            params.isNegativeButton = false;
            return this;
        }

        public Builder setEdit(boolean isEdit) {
            params.isEdit = isEdit;
            return this;
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            params.message = message;
            return this;
        }

        public Builder setCheck(String checkText) {
            params.checkText = checkText;
            return this;
        }


        public Builder setCancelListener(DialogListener cancelListener) {
            params.cancelListener = cancelListener;
            return this;
        }

        /**
         * The cancel button dismisses rather than cancels, so the cancel listener alone would not
         * fire on it; this sets both, and the same listener runs for the button and for a cancel.
         */
        public Builder setNegativeCancelListener(DialogListener listener) {
            params.cancelListener = listener;
            params.negativeListener = listener;
            return this;
        }

        public Builder setBundle(Bundle b) {
            params.bundle = b;
            return this;
        }

        public Builder setId(int id) {
            params.id = id;
            return this;
        }

        public Builder setLightTheme(boolean isLightTheme) {
            params.isLightTheme = isLightTheme;
            return this;
        }

        /**
         * Setters are applied here, before the dialog is shown, so onCreate sees every flag.
         */
        public WuiAlertDialog create(Context context) {
            WuiAlertDialog dialog = new WuiAlertDialog(context, params.title, params.message, params.id, params.bundle, params.isLightTheme);
            if (params.isPositiveButton) {
                dialog.setPositiveButton(true);
                dialog.setPositiveListener(params.positiveListener);
            }
            dialog.setCheckText(params.checkText);
            dialog.setEdit(params.isEdit);
            dialog.setCancelListener(params.cancelListener);
            dialog.setNegativeListener(params.negativeListener);
            dialog.setNegativeButton(params.isNegativeButton);
            return dialog;
        }

        static private class DialogParams {
            String title;
            String message;
            String checkText;

            boolean isLightTheme;
            boolean isPositiveButton;
            boolean isNegativeButton = true;
            boolean isEdit;
            int id;
            Bundle bundle;
            DialogListener positiveListener;
            DialogListener negativeListener;
            DialogListener cancelListener;
        }


    }


    public boolean isPositiveButton() {
        return isPositiveButton;
    }

    public void setPositiveButton(boolean positiveButton) {
        isPositiveButton = positiveButton;
    }

    private static final String BUNDLE_ARG_TITLE = "BUNDLE_ARG_TITLE";
    private static final String BUNDLE_ARG_TEXT = "BUNDLE_ARG_TEXT";
    private static final String BUNDLE_ARG_ID = "BUNDLE_ARG_ID";
    private static final String BUNDLE_ARG_BUNDLE = "BUNDLE_ARG_BUNDLE";


    public WuiAlertDialog(Context context, String title, String text, int id, Bundle b, boolean lightTheme) {
        super(context, R.style.WuiDialogTheme);
        mText = text;
        mTitle = title;
        mId = id;
        mBundle = b;
        mIsLightTheme = lightTheme;
        // Registered once; cancelListener is read at each cancel, so a listener set later through
        // the setter is still used.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onDialogAction(WuiAlertDialog.this);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wui_alert_dialog_layot);

        DialogBodyDrawable drawable = new DialogBodyDrawable(getContext().getResources(), mIsLightTheme);

        TextView mTextView = (TextView) findViewById(R.id.wui_alert_dialog_text);
        mTextView.setText(mText);
        // Lets a long message scroll inside its text view.
        mTextView.setMovementMethod(new ScrollingMovementMethod());

        View body = findViewById(R.id.wui_alert_dialog_body);

        Resources res = getContext().getResources();
        int horPadding = (int) res.getDimension(R.dimen.wui_alert_dialog_body_hor_padding);
        int verPadding = (int) res.getDimension(R.dimen.wui_alert_dialog_body_ver_padding);
        body.setPadding(horPadding, verPadding, horPadding, verPadding);
        body.setBackgroundDrawable(drawable);

        // A transparent window background leaves only the body drawable visible around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = (TextView) findViewById(R.id.wui_alert_dialog_title);
        if (TextUtils.isEmpty(mTitle)) {
            // INVISIBLE keeps the title's space in the layout; the light-theme title background
            // further down is applied only when the title is visible.
            title.setVisibility(View.INVISIBLE);
        } else {
            title.setText(mTitle);
        }
        mEditTextView = (EditText) findViewById(R.id.wui_alert_dialog_edit);
        // Only turns visibility on; with isEdit false the field keeps the visibility given in the
        // layout, and the check box below works the same way.
        if (isEdit) {
            mEditTextView.setVisibility(View.VISIBLE);
        }

        mCheckBox = (CheckBox) findViewById(R.id.wui_alert_dialog_check);
        if (!TextUtils.isEmpty(checkText)) {
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setText(checkText);
        }

        View okButton = findViewById(R.id.wui_alert_dialog_ok);
        if (isPositiveButton) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPositiveClicked();
                }
            });
        } else {
            okButton.setVisibility(View.GONE);
        }



        View cancel = findViewById(R.id.wui_alert_dialog_cancel);
        if (isNegativeButton) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onDialogAction(WuiAlertDialog.this);
                    }
                    // Dismiss runs after the listener, so the listener still sees the open dialog.
                    WuiAlertDialog.this.dismiss();
                }
            });
        } else {
            cancel.setVisibility(View.GONE);
        }
        if (mIsLightTheme) {
            cancel.setBackgroundResource(R.drawable.wui_alert_button_light);
            okButton.setBackgroundResource(R.drawable.wui_alert_button_light);
            if (title.getVisibility() == View.VISIBLE){
                title.setBackgroundResource(R.drawable.wui_alert_button_tittle_light);
            }
        }
    }

    /**
     * Inputs are read before the listener runs, so getEditText and isChecked already hold this
     * press's values inside the callback. The soft keyboard is hidden before dismissing.
     */
    private void onPositiveClicked() {
        if (isEdit) {
            mEditText = mEditTextView.getText().toString();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
        }
        // The box's visibility, not checkText, decides, matching how onCreate showed it.
        if (mCheckBox.getVisibility() == View.VISIBLE) {
            isChecked = mCheckBox.isChecked();
        }
        if (positiveListener != null) {
            positiveListener.onDialogAction(this);
        }
        this.dismiss();
    }

    public String getEditText() {
        return mEditText;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public int getId() {
        return mId;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void setPositiveListener(DialogListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setCancelListener(DialogListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setNegativeListener(DialogListener listener) {
        this.negativeListener = listener;
    }

    public void setNegativeButton(boolean negativeButton) {
        isNegativeButton = negativeButton;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setCheckText(String checkText) {
        this.checkText = checkText;
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Only title, text, id and the caller bundle go into the saved state; restore reads the
        // same keys, with id falling back to 0.
        Bundle bundle = super.onSaveInstanceState();
        bundle.putString(BUNDLE_ARG_TITLE, mTitle);
        bundle.putString(BUNDLE_ARG_TEXT, mText);
        bundle.putInt(BUNDLE_ARG_ID, mId);
        bundle.putBundle(BUNDLE_ARG_BUNDLE, mBundle);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mTitle = savedInstanceState.getString(BUNDLE_ARG_TITLE);
        mText = savedInstanceState.getString(BUNDLE_ARG_TEXT);
        mId = savedInstanceState.getInt(BUNDLE_ARG_ID, 0);
        mBundle = savedInstanceState.getBundle(BUNDLE_ARG_BUNDLE);
    }
    


    /**
     * One callback type shared by the positive, negative and cancel actions. It receives the
     * dialog, so a listener can read getId, getBundle, getEditText and isChecked.
     */
    public interface DialogListener {
        void onDialogAction(WuiAlertDialog dialog);
    }
}
