/*
 * Builds a simple dialog in code: a title, a message and a row of up to two buttons. The Builder
 * only stores the title, message, button texts and listeners; create() then assembles a vertical
 * layout, adds the message and one button for each text that was set, positive before negative,
 * and returns the dialog without showing it.
 */
package com.brabedor.znaer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 版本更新对话框：标题、说明与两个按钮
 */
public class UpDateDialog extends Dialog {

    public UpDateDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns the builder for chaining; nothing is built until create().
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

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

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public UpDateDialog create() {
            final UpDateDialog dialog = new UpDateDialog(context);
            dialog.setTitle(title);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Converts 16 dp to pixels, e.g. 32 px on a density-2 screen.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            TextView msg = new TextView(context);
            msg.setText(message);
            layout.addView(msg);
            LinearLayout buttons = new LinearLayout(context);
            addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            layout.addView(buttons);
            dialog.setContentView(layout);
            return dialog;
        }

        private void addButton(final UpDateDialog dialog, LinearLayout parent, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A button with no text is left out, so the dialog may have one button or none.
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A supplied listener takes over the button and must dismiss the dialog
                    // itself; without one the button just closes the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // Zero width with weight 1 splits the row equally between the buttons.
            parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
