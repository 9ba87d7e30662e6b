/*
 * A lazily created singleton holds one positive listener that every shown dialog uses.
 * setPositiveListener must be called before the user confirms, and the listener stays set for
 * later dialogs.
 */
package com.lannoria.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.lannoria.zgsdk.R;

/**
 * Second confirmation of the account cancellation: shows the tips with confirm and cancel.
 * Confirm runs the listener set before; cancel only closes the dialog.
 */
public class ZenAccountCancelRegulationSecondConfirmDialog {
    private static ZenAccountCancelRegulationSecondConfirmDialog mInstance;

    public static ZenAccountCancelRegulationSecondConfirmDialog getInstance() {
        if (mInstance == null) {
            mInstance = new ZenAccountCancelRegulationSecondConfirmDialog();
        }
        return mInstance;
    }

    private ZenAccountCancelRegulationSecondConfirmDialog() {
    }

    private View.OnClickListener positiveListener;

    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void showDialog(Activity activity, String tips) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.zg_account_cancellation_second_confirm_title)
                .setMessage(tips)
                .setCancelable(false)
                .setPositiveButton(R.string.zg_confirm, (dialog, which) -> {
                    if (positiveListener != null) {
                        // The listener expects a View, so getButton(which) hands it the positive
                        // button that was pressed.
                        positiveListener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .setNegativeButton(R.string.zg_cancel, null)
                .show();
    }
}
