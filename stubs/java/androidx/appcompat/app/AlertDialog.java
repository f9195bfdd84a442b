// Stand-in for androidx.appcompat.app.AlertDialog (served only as an Android archive, which this build does not link): only the members this app calls.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class AlertDialog extends AppCompatDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private View view;
        private CharSequence[] items;
        private int checkedItem = -1;
        private boolean singleChoice;
        private DialogInterface.OnClickListener itemListener;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setTitle(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.itemListener = listener;
            singleChoice = true;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = context.getText(textId);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(textId);
            negativeListener = listener;
            return this;
        }

        /** The custom view if set, else title, items and buttons. */
        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context);
            // With a custom view, the dialog shows only that view and drops the title, items and
            // buttons set on the builder; androidx shows the view between the title and the button
            // bar.
            if (view != null) {
                // A view that already has a parent is detached here first; androidx adds the view
                // as it is, so a view with a parent makes addView throw IllegalStateException.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                dialog.setContentView(view);
                return dialog;
            }
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                content.addView(titleView);
            }
            if (items != null) {
                if (singleChoice) {
                    RadioGroup group = new RadioGroup(context);
                    for (int index = 0; index < items.length; index++) {
                        final int which = index;
                        RadioButton item = new RadioButton(context);
                        item.setId(View.generateViewId());
                        item.setText(items[index]);
                        group.addView(item);
                        if (index == checkedItem) {
                            group.check(item.getId());
                        }
                        item.setOnClickListener(v -> {
                            if (itemListener != null) {
                                itemListener.onClick(dialog, which);
                            }
                        });
                    }
                    content.addView(group);
                } else {
                    for (int index = 0; index < items.length; index++) {
                        final int which = index;
                        TextView item = new TextView(context);
                        item.setText(items[index]);
                        item.setOnClickListener(v -> {
                            if (itemListener != null) {
                                itemListener.onClick(dialog, which);
                            }
                            dialog.dismiss();
                        });
                        content.addView(item);
                    }
                }
            }
            if (positiveText != null || negativeText != null) {
                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                if (negativeText != null) {
                    buttons.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE));
                }
                if (positiveText != null) {
                    buttons.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE));
                }
                content.addView(buttons);
            }
            dialog.setContentView(content);
            return dialog;
        }

        private Button button(final AlertDialog dialog, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            });
            return button;
        }
    }
}
