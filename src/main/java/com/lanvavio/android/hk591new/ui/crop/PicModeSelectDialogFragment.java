/*
 * Shows a plain list dialog built from the labels in options and passes the tapped label's text to
 * the listener given to setModeSelectListener. If no listener has been set, a tap only dismisses
 * the dialog.
 */
package com.lanvavio.android.hk591new.ui.crop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class PicModeSelectDialogFragment extends DialogFragment {

    private ModeSelectListener listener;
    private String[] options = new String[]{"拍照", "從相冊選擇"};

    public interface ModeSelectListener {
        void onModeSelected(String mode);
    }

    public void setModeSelectListener(ModeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The which argument is the tapped row's position, so options[which] is the
                    // label itself. For example, row 1 sends the second string, and callers must
                    // compare against that exact text.
                    listener.onModeSelected(options[which]);
                }
            }
        });
        return builder.create();
    }
}
