/*
 * Builds a dialog in code. Builder setters only record title, message, the optional initial field
 * text and the two buttons. create() then lays out a vertical white panel holding a bold title,
 * then either an EditText or a message TextView, then a row of buttons. getETMessage is meant to
 * be read after create, usually from a button listener, when it returns what the user typed.
 */
package com.beldarel.eyesapp.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, either a message or a text field, and up to two buttons. The buttons do
 * not dismiss it themselves: their listeners get the dialog and dismiss it when they are done.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /** Initial text of the text field; null means the dialog shows message instead. */
        private String etMessage;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Set only by create, and only when etMessage is non-null; each create call replaces it.
         */
        private EditText editText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setETMessage(String etMessage) {
            this.etMessage = etMessage;
            return this;
        }

        /** The text typed into the text field of the created dialog. */
        public String getETMessage() {
            // Before create, or when the dialog has no field, this returns the initial etMessage
            // instead of typed text.
            return editText == null ? etMessage : editText.getText().toString();
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Window features must be requested before setContentView, so this comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 16 dp, used for the panel padding and the margins around the body.
            int pad = dp(16);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(pad, pad, pad, pad);

            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(titleView);

            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bodyParams.topMargin = pad;
            bodyParams.bottomMargin = pad;
            // An empty string still counts as a field, since only null selects the message.
            if (etMessage != null) {
                editText = new EditText(context);
                editText.setText(etMessage);
                root.addView(editText, bodyParams);
            } else {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextColor(Color.DKGRAY);
                root.addView(messageView, bodyParams);
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(buttons);
            // Adding negative before positive puts the negative button on the left; a button whose
            // text is null is left out.
            if (negativeText != null) {
                addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            }
            if (positiveText != null) {
                addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            }

            dialog.setContentView(root);
            return dialog;
        }

        private void addButton(LinearLayout parent, final CustomDialog dialog, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE, so one
                    // listener can serve both buttons by checking which.
                    listener.onClick(dialog, which);
                }
            });
            // Zero width with weight 1 gives two buttons half the row each, and a single button
            // the whole row.
            parent.addView(button, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        private int dp(int dp) {
            // Converts dp to pixels with the screen density; at density 2, dp(16) is 32 px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    context.getResources().getDisplayMetrics());
        }
    }
}
