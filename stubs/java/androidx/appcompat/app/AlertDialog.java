// Stand-in for androidx.appcompat.app.AlertDialog (library not served here): only the members this app calls, under the names it calls them.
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
        public final AlertController.AlertParams a;

        public Builder(Context context) {
            a = new AlertController.AlertParams(context);
        }

        /** create: the custom view n if set, else title, items and buttons. */
        public AlertDialog a() {
            final AlertController.AlertParams p = a;
            final AlertDialog dialog = new AlertDialog(p.a);
            if (p.n != null) {
                if (p.n.getParent() instanceof ViewGroup) {
                    ((ViewGroup) p.n.getParent()).removeView(p.n);
                }
                dialog.setContentView(p.n);
                return dialog;
            }
            LinearLayout content = new LinearLayout(p.a);
            content.setOrientation(LinearLayout.VERTICAL);
            if (p.d != null) {
                TextView title = new TextView(p.a);
                title.setText(p.d);
                content.addView(title);
            }
            if (p.k != null) {
                if (p.o) {
                    RadioGroup group = new RadioGroup(p.a);
                    for (int index = 0; index < p.k.length; index++) {
                        final int which = index;
                        RadioButton item = new RadioButton(p.a);
                        item.setId(View.generateViewId());
                        item.setText(p.k[index]);
                        group.addView(item);
                        if (index == p.p) {
                            group.check(item.getId());
                        }
                        item.setOnClickListener(v -> {
                            if (p.m != null) {
                                p.m.onClick(dialog, which);
                            }
                        });
                    }
                    content.addView(group);
                } else {
                    for (int index = 0; index < p.k.length; index++) {
                        final int which = index;
                        TextView item = new TextView(p.a);
                        item.setText(p.k[index]);
                        item.setOnClickListener(v -> {
                            if (p.m != null) {
                                p.m.onClick(dialog, which);
                            }
                            dialog.dismiss();
                        });
                        content.addView(item);
                    }
                }
            }
            if (p.f != null || p.h != null) {
                LinearLayout buttons = new LinearLayout(p.a);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                if (p.h != null) {
                    buttons.addView(button(dialog, p.h, p.i, DialogInterface.BUTTON_NEGATIVE));
                }
                if (p.f != null) {
                    buttons.addView(button(dialog, p.f, p.g, DialogInterface.BUTTON_POSITIVE));
                }
                content.addView(buttons);
            }
            dialog.setContentView(content);
            return dialog;
        }

        private Button button(final AlertDialog dialog, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(a.a);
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
