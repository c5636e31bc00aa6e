/*
 * A dialog that shows an optional title, a message and a single button, all laid out by
 * dialog_info, and that cannot be cancelled. The Builder creates the dialog in its constructor and
 * writes text straight into its views, so every setter changes that one instance. Builder.show
 * hides an empty title or message, then displays the dialog. Pressing the button dismisses the
 * dialog first and only then reports a positive-button click to the listener, if one was set.
 */
package se.dranorio.superuser.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import se.dranorio.superuser.R;

public class MaterialInfoDialog extends Dialog {
    /**
     * Passed as the which argument to the listener, so callers can handle the single button like a
     * standard positive button.
     */
    public static final int BUTTON = DialogInterface.BUTTON_POSITIVE;

    private TextView titleView;
    private TextView textView;
    private Button button;
    private DialogInterface.OnClickListener onClickListener;

    public MaterialInfoDialog(Context context) {
        super(context);
        initComponents();
    }

    private void initComponents() {
        // Must run before setContentView, because a window feature cannot be requested once
        // content is set; the layout supplies its own title view instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
        titleView = (TextView) findViewById(R.id.dialog_title);
        textView = (TextView) findViewById(R.id.dialog_text);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });
        // Back presses and outside touches are both ignored, so the button is the only way to
        // close the dialog and reach the listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void onButtonClick() {
        dismiss();
        if (onClickListener != null) {
            onClickListener.onClick(this, BUTTON);
        }
    }

    private void show(boolean maxWidth) {
        // With maxWidth the window is stretched to full width before it is shown; otherwise it
        // keeps its default size.
        if (maxWidth) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show();
    }

    /**
     * Performs a click on the dialog button, which dismisses the dialog
     * and calls the listener set in Builder#setButtonListener, if any.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void callButtonOnClick() {
        button.callOnClick();
    }

    @UiThread
    public static class Builder {
        private MaterialInfoDialog dialog;

        public Builder(Context context) {
            dialog = new MaterialInfoDialog(context);
        }

        public Builder setButtonListener(DialogInterface.OnClickListener onClickListener) {
            dialog.onClickListener = onClickListener;
            return this;
        }

        public Builder setButtonText(CharSequence text) {
            dialog.button.setText(text);
            return this;
        }

        public Builder setMessage(CharSequence msg) {
            dialog.textView.setText(msg);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            dialog.titleView.setText(title);
            return this;
        }

        public MaterialInfoDialog show() {
            return show(false);
        }

        public MaterialInfoDialog show(boolean maxWidth) {
            // Appending an empty string turns the CharSequence into a String; a title that was
            // never set stays empty and is removed with GONE, so it takes no space.
            String title = dialog.titleView.getText()+"";
            if (TextUtils.isEmpty(title)) {
                dialog.titleView.setVisibility(View.GONE);
            }
            String message = dialog.textView.getText()+"";
            if (TextUtils.isEmpty(message)) {
                dialog.textView.setVisibility(View.GONE);
            }

            dialog.show(maxWidth);
            return dialog;
        }
    }
}
