/*
 * Provides a dialog that shows a text and an image inside one container, inflated from
 * dialog_prompt with the shared dialog theme. The view fields stay null until onCreate runs, so
 * the getters return null before that and setDialogSize does nothing. The methods after the
 * original getters are extra names that return the same three views.
 */
package com.lanvavio.customview.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.customview.ResourceIds;

public class PromptDialog extends Dialog {

    private TextView dialogText;
    private ImageView dialogImage;
    private LinearLayout dialogLayout;

    public PromptDialog(Context context) {
        super(context, ResourceIds.StyleRes.wyq_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups below depend on this content being set first.
        setContentView(ResourceIds.LayoutRes.dialog_prompt);
        dialogText = findViewById(ResourceIds.IdRes.dialog_text);
        dialogImage = findViewById(ResourceIds.IdRes.dialog_image);
        dialogLayout = findViewById(ResourceIds.IdRes.dialog_layout);
    }

    /**
     * Truncates fractions when casting: 240.9f becomes 240. Negative values -1f and -2f map to
     * MATCH_PARENT and WRAP_CONTENT.
     */
    public void setDialogSize(float width, float height) {
        if (dialogLayout != null) {
            ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
            layoutParams.width = (int) width;
            layoutParams.height = (int) height;
            dialogLayout.setLayoutParams(layoutParams);
        }
    }

    public TextView getDialogText() {
        return dialogText;
    }

    public ImageView getDialogImage() {
        return dialogImage;
    }

    public LinearLayout getDialogLayout() {
        return dialogLayout;
    }

    // The screens call these under the names below.
    public void setSize(float width, float height) {
        setDialogSize(width, height);
    }

    /**
     * getTextView and getMessageView both return dialogText, and getImageView and getIconView both
     * return dialogImage.
     */
    public TextView getTextView() {
        return getDialogText();
    }

    public ImageView getImageView() {
        return getDialogImage();
    }

    /**
     * getContainerView and getContentView both return the same dialogLayout.
     */
    public LinearLayout getContainerView() {
        return getDialogLayout();
    }

    public LinearLayout getContentView() {
        return getDialogLayout();
    }

    public ImageView getIconView() {
        return getDialogImage();
    }

    public TextView getMessageView() {
        return getDialogText();
    }
}
