// Stands in for Dialog of the material design widget library (com.gc.materialdesign), which no
// registry serves: a dialog with a title, a message, an accept button and an optional cancel
// button. Either button closes the dialog, then calls its listener.
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

public class Dialog extends android.app.Dialog {

    private final LinearLayout mButtons;
    private final ButtonFlat mButtonAccept;
    private View.OnClickListener mOnAccept, mOnCancel;

    public Dialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad / 3);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        content.addView(messageView);
        mButtons = new LinearLayout(context);
        mButtons.setGravity(Gravity.END);
        content.addView(mButtons);
        mButtonAccept = addButton(context.getString(android.R.string.ok), true);
        setContentView(content);
    }

    public ButtonFlat getButtonAccept() {
        return mButtonAccept;
    }

    /** Adds a cancel button left of the accept button. */
    public void addCancelButton(String text) {
        addButton(text, false);
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        mOnAccept = listener;
    }

    public void setOnCancelButtonClickListener(View.OnClickListener listener) {
        mOnCancel = listener;
    }

    private ButtonFlat addButton(String text, final boolean accept) {
        ButtonFlat button = new ButtonFlat(getContext(), null);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here dismiss is the plain android.app.Dialog one and closes the window at once,
                // whereas the library's Dialog overrides dismiss to play a hide animation before
                // it closes.
                dismiss();
                View.OnClickListener listener = accept ? mOnAccept : mOnCancel;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        mButtons.addView(button, accept ? mButtons.getChildCount() : 0);
        return button;
    }
}
