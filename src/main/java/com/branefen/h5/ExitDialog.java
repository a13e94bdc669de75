/*
 * Builds a leave-confirmation dialog once, in the constructor, and shows it on demand. The
 * positive button dismisses the dialog and finishes the owning activity. The negative button has
 * no listener and only closes the dialog.
 */
package com.branefen.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ExitDialog {
    private AlertDialog dialog;

    public ExitDialog(final Activity context) {
        initDialog(context);
    }

    private void initDialog(final Activity context) {
        TextView title = new TextView(context);
        title.setText("温馨提示");
        title.setTextColor(Color.DKGRAY);
        title.setPadding(10, 35, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(23);

        TextView msg = new TextView(context);
        msg.setText("游戏好玩，请三思而行~");
        msg.setTextColor(Color.DKGRAY);
        msg.setPadding(10, 35, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(16);
        // The custom TextViews carry their own size, colour and padding, which replace the theme's
        // title and message styling.
        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setView(msg)
                .setCustomTitle(title)
                .setPositiveButton("去意已决", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (context != null) {
                            context.finish();
                        }
                    }
                })
                .setNegativeButton("我再玩会", null)
                .create();
    }

    public void show() {
        if (dialog == null) {
            return;
        }
        dialog.show();
        // A dialog's buttons exist only after it has been shown, so this styling has to follow
        // show().
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextSize(18);
        btnPositive.setTextColor(Color.rgb(40, 141, 254));

        Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancel.setTextSize(18);
        btnCancel.setTextColor(Color.rgb(40, 141, 254));

        try {
            Context dialogContext = dialog.getContext();
            // The divider is looked up by name among the platform resources. If the theme has no
            // such view, the catch below absorbs the resulting exception and the dialog stays
            // shown.
            int dividerId = dialogContext.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            divider.setBackgroundColor(Color.TRANSPARENT);
            divider.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
