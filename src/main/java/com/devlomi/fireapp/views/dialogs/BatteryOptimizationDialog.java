/*
 * Builds an alert dialog with a message, a check box as its content and two buttons. The check box
 * and the positive button report through one Listener, set after construction. Both callbacks
 * check for null, so before setListener is called they only do their default work. The negative
 * button has no handler and only dismisses.
 */
package com.devlomi.fireapp.views.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.paki.fireapp.R;

/**
 * Asks the user to exempt the app from battery optimization, with a "don't ask again" box.
 */
public class BatteryOptimizationDialog extends AlertDialog {

    public interface Listener {
        void onOpenSettings();

        void onDontAskChanged(boolean dontAsk);
    }

    private Listener listener;

    public BatteryOptimizationDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.battery_optimization_message));

        // The root of this layout must itself be a CheckBox, because it is cast directly.
        // Inflating with a null parent means the root's own layout params are not applied.
        CheckBox dontAskBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.dialog_battery_optimization, null);
        dontAskBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onDontAskChanged(isChecked);
                }
            }
        });
        setView(dontAskBox);

        setButton(BUTTON_POSITIVE, context.getString(R.string.open_settings), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onOpenSettings();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.later), (OnClickListener) null);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
