/*
 * Shows a bottom-anchored dialog that fills the window, lists templates given as string maps and
 * reports the one the user picks. The constructor inflates the layout and starts in the empty
 * state. setTemplates then either shows the list through a new inner adapter or keeps the empty
 * view. The inner adapter uses the dialog's selectedPosition and selectListener: a tap records the
 * position, redraws the rows so the chosen one is highlighted, dismisses the dialog and then
 * passes the template map and its position to the listener.
 */
package com.lanvavio.android.hk591new.ui.publish.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.view.ShadowHelper;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;

public class TemplateDialog extends Dialog implements View.OnClickListener {

    /**
     * -1 means nothing has been picked, so no row is highlighted. The field lives on the dialog
     * rather than the adapter, so after a later setTemplates call the new list highlights the same
     * index.
     */
    private int selectedPosition = -1;
    private LinearLayout emptyLayout;
    private LinearLayout contentLayout;
    private RecyclerView recyclerView;
    private HouseTypeSelectListener<HashMap<String, String>> selectListener;

    public TemplateDialog(Activity activity) {

        // One style resource serves as the dialog theme and, further down, as the window
        // animations.
        super(activity, 2131821407);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setContentView attaches it at the end of the constructor.
        View view = inflater.inflate(2131493157, null);

        view.findViewById(R.id.image_close).setOnClickListener(this);

        contentLayout = (LinearLayout) view.findViewById(R.id.linear_content);
        // Stays in the empty state until setTemplates receives a non-empty list.
        contentLayout.setVisibility(View.GONE);

        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
        emptyLayout.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Before showing, the window is sized to fill the screen and anchored to the bottom;
        // showFullScreen applies the size again after show().
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(layoutParams);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(2131821407);

        // Neither cancelable nor closed by outside touches; within this class, the close image,
        // the back-key handler and a template tap are what dismiss it.
        setCancelable(false);
        onWindowAttributesChanged(layoutParams);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        // The back key closes the dialog even though it is not cancelable
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // Returning false passes the key on to default handling, which does not cancel
                // here because the dialog is not cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
                    dismiss();
                }
                return false;
            }
        });
        setContentView(view); // 将布局设置给Dialog
    }

    /**
     * Asks for dismissal only while the dialog is visible; the close image and a template tap both
     * use it.
     */
    private void dismissIfShowing() {

        if (isShowing()) {
            dismiss();
        }
    }

    public void setTemplates(List<HashMap<String, String>> data) {

        // Null or empty input shows the empty view. Otherwise a new adapter keeps a reference to
        // the given list, so later changes to that list appear only after a refresh.
        if (data != null && data.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            recyclerView.setAdapter(new MyListAdapter(data));
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setOnTemplateSelectListener(HouseTypeSelectListener<HashMap<String, String>> listener) {
        selectListener = listener;
    }

    /**
     * Does nothing if the dialog is already showing; otherwise it shows the dialog and then sets
     * the window to fill the screen again.
     */
    public void showFullScreen() {

        if (!isShowing()) {

            show();

            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_close) {
            dismissIfShowing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 19 and above, the fullscreen flag hides the status bar for this window; older
        // versions keep the default flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public class MyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<HashMap<String, String>> templates;

        public MyListAdapter(List<HashMap<String, String>> templates) {
            this.templates = templates;
        }

        @Override
        public int getItemCount() {
            return templates != null ? templates.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof TemplateViewHolder) {

                final TemplateViewHolder viewHolder = (TemplateViewHolder) holder;

                if (templates != null && templates.size() > position) {

                    final HashMap<String, String> template = templates.get(position);

                    viewHolder.nameText.setText(JsonUtils.getString(template, "name"));
                    viewHolder.remarkText.setText(JsonUtils.getString(template, "remark"));

                    // The selected template gets a highlighted background
                    int cornerRadius = (int) BaseApplication.getInstance().getResources().getDimension(2131170496);
                    // Both branches share the shadow color, corner radius and offset; only the
                    // fill color differs between the picked row and the others.
                    if (selectedPosition == position) {
                        ShadowHelper.setShadow(viewHolder.itemLayout, Color.parseColor("#FFEFDB"),
                                cornerRadius, Color.parseColor("#1AFF8672"), cornerRadius, 0, (int) BaseApplication.getInstance().getResources().getDimension(2131171074));
                    } else {
                        ShadowHelper.setShadow(viewHolder.itemLayout, Color.parseColor("#FFFFFFFF"),
                                cornerRadius, Color.parseColor("#1AFF8672"), cornerRadius, 0, (int) BaseApplication.getInstance().getResources().getDimension(2131171074));
                    }

                    // The position captured here is the one from bind time.
                    viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The selection is stored and the rows redrawn first, then the dialog
                            // is asked to close, and the listener runs last.
                            selectedPosition = position;
                            notifyDataSetChanged();
                            dismissIfShowing();

                            if (selectListener != null) {
                                selectListener.onSelect(view, template, position);
                            }
                        }
                    });
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(2131493384, viewGroup, false);
            return new TemplateViewHolder(view);
        }

        @Override
        public long getItemId(int i) {
            // Ids are simply the row positions.
            return i;
        }

        /**
         * Looks up the name, the remark and the clickable item layout once for each created row.
         */
        private class TemplateViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout itemLayout;
            private TextView nameText;
            private TextView remarkText;

            public TemplateViewHolder(View itemView) {
                super(itemView);

                nameText = (TextView) itemView.findViewById(R.id.text_title);
                remarkText = (TextView) itemView.findViewById(R.id.text_remark);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.linear_item);
            }
        }
    }
}
