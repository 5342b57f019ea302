/*
 * Shows a two-item list and passes the tapped item's label to the registered listener; with no
 * listener set, a tap only closes the dialog.
 */
package com.lanvavio.android.hk591new.ui.crop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ImageSourceDialog extends DialogFragment {

    /**
     * Listeners receive these exact strings, so callers must match on this text.
     */
    private String[] items = {"拍照", "從相冊選擇"};
    private ImageSourceListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (listener != null) {
                    listener.onSourceSelected(items[which]);
                }
            }
        });
        return builder.create();
    }

    public void setListener(ImageSourceListener listener) {
        this.listener = listener;
    }

    public interface ImageSourceListener {
        void onSourceSelected(String source);
    }
}
