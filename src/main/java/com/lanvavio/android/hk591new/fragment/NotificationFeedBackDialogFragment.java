/*
 * Shows a feedback dialog with two mutually exclusive option toggles and a free-text field, and
 * reports the result to the hosting activity through FeedBackListener. The target id is kept in
 * the arguments bundle so that onCreate can restore it when the system recreates the dialog. Each
 * option's on/off state lives in its view tag: setToggleState writes it, the toggle click handler
 * flips it, and the submit handler reads it. Submitting checks the input, dismisses the dialog,
 * then calls onSubmit; the close icon dismisses and calls onCancel.
 */
package com.lanvavio.android.hk591new.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanvavio.android.hk591new.R;
import com.valtavik.fast.utils.ToastUtils;

public class NotificationFeedBackDialogFragment extends DialogFragment {
    /**
     * Both callbacks receive the ImageView that was passed to the constructor, so the host gets
     * back the same view it opened the dialog with.
     */
    public interface FeedBackListener {
        void onSubmit(ImageView imageView, String targetId, String status, String content);

        void onCancel(ImageView imageView);
    }

    private EditText contentEdit;
    private TextView firstOption;
    private Button submitButton;
    private String targetId;
    private FeedBackListener listener;
    private ImageView sourceImage;
    private TextView secondOption;

    /**
     * Used when the system recreates the dialog. targetId comes back from the arguments;
     * sourceImage belonged to the old screen and stays null.
     */
    public NotificationFeedBackDialogFragment() {
    }

    /**
     * targetId is stored both in the field and in the arguments; only the arguments survive
     * recreation.
     */
    public NotificationFeedBackDialogFragment(ImageView sourceImage, String targetId) {
        this.targetId = targetId;
        this.sourceImage = sourceImage;
        Bundle args = new Bundle();
        args.putString("targetId", targetId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Overwrites the field from the arguments, so an instance built with the no-argument
            // constructor still has the id.
            targetId = getArguments().getString("targetId");
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, 2131820805);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity must implement FeedBackListener, or this cast throws
        // ClassCastException.
        listener = (FeedBackListener) getActivity();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0.3f);
        View rootView = inflater.inflate(2131493137, container, false);
        ((ImageView) rootView.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before the host is notified, in both the cancel and the
                // submit paths.
                listener.onCancel(sourceImage);
            }
        });
        contentEdit = rootView.findViewById(R.id.feedback_content_edit);
        firstOption = rootView.findViewById(R.id.feedback_option_1_tv);
        secondOption = rootView.findViewById(R.id.feedback_option_2_tv);
        // Both options start off, and these calls also install each option's click listener.
        setToggleState(firstOption, "off");
        setToggleState(secondOption, "off");

        // submitButton is assigned only further down, but this listener runs on a later focus
        // change, by which time the field is set.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    submitButton.setBackgroundResource(2131231277);
                }
            }
        });

        submitButton = rootView.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keyboard
                InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mInputMethodManager.isActive()) {
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                String content = contentEdit.getText().toString();
                // Any tag other than "off" counts as selected; setToggleState only ever stores
                // "on" or "off".
                String firstOptionStatus = (firstOption.getTag() != null && firstOption.getTag().equals("off")) ? "0" : "1";
                String secondOptionStatus = (secondOption.getTag() != null && secondOption.getTag().equals("off")) ? "0" : "1";

                // check required
                if (firstOptionStatus.equals("0") && secondOptionStatus.equals("0") && (content == null || content.equals(""))) {
                    ToastUtils.showToast("請填寫內容");
                    return;
                }

                // The first option maps to "1" and the second to "2"; with neither on, status
                // stays "" and only the text is sent.
                String status = "";
                if (firstOptionStatus.equals("1")) {
                    status = "1";
                } else if (secondOptionStatus.equals("1")) {
                    status = "2";
                }
                dismiss();
                listener.onSubmit(sourceImage, targetId, status, content);
            }
        });
        return rootView;
    }

    /**
     * Index 0 of each array is the "on" look and index 1 the "off" look; any state other than "on"
     * is normalised to "off". Each call replaces the view's click listener.
     */
    private void setToggleState(final TextView v, String state) {
        final String[] states = {"on", "off"};
        final int[] textColors = {0xFFF77518, 0xFF999999};
        final int[] backgrounds = {2131231074, 2131231073};
        state = (state.equals(states[0])) ? states[0] : states[1];
        int backgroundResId = (state.equals(states[0])) ? backgrounds[0] : backgrounds[1];
        int textColor = (state.equals(states[0])) ? textColors[0] : textColors[1];

        v.setBackgroundResource(backgroundResId);
        v.setTextColor(textColor);
        v.setTag(state);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle between "on" and "off"
                String changeToState = (view.getTag() != null && view.getTag().equals(states[1])) ? states[0] : states[1];
                if (changeToState.equals(states[0])) {
                    v.setBackgroundResource(backgrounds[0]);
                    v.setTextColor(textColors[0]);

                    // Turning one option on forces the other off, which keeps at most one option
                    // selected.
                    if (v.equals(firstOption)) {
                        setToggleState(secondOption, "off");
                    } else if (v.equals(secondOption)) {
                        setToggleState(firstOption, "off");
                    }

                    submitButton.setBackgroundResource(2131231277);
                } else {
                    v.setBackgroundResource(backgrounds[1]);
                    v.setTextColor(textColors[1]);
                }
                // The tag is written last, so the submit handler sees the new state.
                v.setTag(changeToState);
            }
        });
    }
}
