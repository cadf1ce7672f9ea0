/*
 * Small UI helpers. The waiting dialog lives in one static field, so one screen can show it and
 * any later code can ask whether it is still up, or close it, without holding a reference.
 */
package com.ixtefen.vetvchannel.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Toasts, the one waiting dialog that all screens share, and the keyboard.
 */
public class UiUtil {
    private static ProgressDialog mWaitingDialog;

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showWaitingDialog(Context context, int messageId, boolean cancelable) {
        showWaitingDialog(context, context.getString(messageId), cancelable);
    }

    /**
     * Replaces the waiting dialog shown before, if any.
     */
    public static void showWaitingDialog(Context context, String message, boolean cancelable) {
        // Closing the old dialog first keeps at most one on screen.
        dismissWaitingDialog();
        mWaitingDialog = new ProgressDialog(context);
        mWaitingDialog.setMessage(message);
        mWaitingDialog.setCancelable(cancelable);
        mWaitingDialog.show();
    }

    public static boolean isWaitingDialogDisplayed() {
        return mWaitingDialog != null && mWaitingDialog.isShowing();
    }

    public static ProgressDialog getWaitingDialog() {
        return mWaitingDialog;
    }

    public static void dismissWaitingDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            // Clearing the field makes a second dismiss do nothing and makes
            // isWaitingDialogDisplayed return false.
            mWaitingDialog = null;
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard however it was opened; the view only supplies the window
        // token.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
