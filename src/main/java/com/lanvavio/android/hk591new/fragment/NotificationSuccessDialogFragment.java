/*
 * Shows an untitled, dimmed dialog with a transparent window around its inflated layout, and lets
 * the close icon dismiss it. It has no arguments and no callbacks.
 */
package com.lanvavio.android.hk591new.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.lanvavio.android.hk591new.R;

public class NotificationSuccessDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle runs in onCreate, before the dialog is built, so the no-title style takes
        // effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, 2131820805);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0.3f);
        View rootView = inflater.inflate(2131493139, container, false);
        ((ImageView) rootView.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog; nothing is reported back to the host.
                dismiss();
            }
        });
        return rootView;
    }
}
