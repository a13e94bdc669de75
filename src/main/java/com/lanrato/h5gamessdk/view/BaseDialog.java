package com.lanrato.h5gamessdk.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's dialogs: a plain Dialog with the SDK's theme.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
