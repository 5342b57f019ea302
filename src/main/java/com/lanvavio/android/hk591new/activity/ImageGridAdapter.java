/*
 * Grid adapter for picking photos from one album, with a selection cap of 1 for type
 * "photo_receipt" and 15 otherwise. The static selectedPaths list is shared by all instances. Each
 * constructor resets it to those already-chosen paths, from the receipt screen or the posting
 * form, that appear in this album. getSelectedCount adds the chosen paths to the picks made here
 * without counting the overlap twice, and a click changes selection only under the cap. Count
 * changes go to the listener, and a click on an unselected photo at the cap sends message 0 to the
 * handler.
 */
package com.lanvavio.android.hk591new.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;
import com.lanvavio.android.hk591new.ui.receipt.PhotoReceiptActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册相框适配器
 */
public class ImageGridAdapter extends BaseAdapter {

    private List<ImageItem> items;
    private Activity activity;
    private Handler handler;
    /**
     * Static, so the list that getSelectedPaths returns stays readable after the adapter is gone,
     * and building a new adapter replaces it.
     */
    private static ArrayList<String> selectedPaths = new ArrayList<String>();

    private OnSelectionChangeListener listener = null;

    /**
     * Compared with equals in several places, so it must not be null.
     */
    private String type = "";

    public ImageGridAdapter(Activity activity, List<ImageItem> dataList, Handler handler, String type) {
        super();
        this.activity = activity;
        this.items = dataList;
        this.handler = handler;
        this.type = type;
        // Runs after items and type are set, because getValidSelected reads both.
        selectedPaths = getValidSelected();
    }

    /**
     * Picks the receipt adapter's paths for type "photo_receipt", otherwise the posting form's (HousePublishActivity).
     * When PhotoReceiptActivity.photoAdapter is null, the result is an empty list for type "photo_receipt".
     */
    private List<String> getSourcePaths(){
        if(PhotoReceiptActivity.photoAdapter!=null || !type.equals("photo_receipt")){
            if(type.equals("photo_receipt")){
                return PhotoReceiptActivity.photoAdapter.getPaths();
            }else{
                return HousePublishActivity.getSelectedPaths();
            }

        }else{
            return new ArrayList<String>();
        }
    }

    private int getSelectedCount(){
        // Example: the form holds 3 paths and 2 of them are in this album, so selectedPaths starts
        // with those 2. Picking one more makes it 3, and the count is 3 + 3 - 2 = 4. Subtracting
        // the valid paths removes the overlap between the source list and selectedPaths.
        return getSourcePaths().size()+selectedPaths.size()-getValidSelected().size();
    }

    /**
     * 查找有效的已选图片
     * @return
     */
    private ArrayList<String> getValidSelected(){
        // Keeps, in source order, the source paths that equal some item's imagePath; the cost is
        // source size times album size.
        List<ImageItem> currentItems = this.items;
        List<String> paths = getSourcePaths();
        ArrayList<String> validSelected = new ArrayList<String>();
        if(paths.size() > 0) {
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                boolean match = false;
                for (int j = 0; j < currentItems.size(); j++) {
                    if (path.equals(currentItems.get(j).imagePath)) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    validSelected.add(path);
                }
            }
        }

        return validSelected;
    }

    /**
     * 路径来判断是否被选中
     * @param path
     * @return
     */
    private int indexOfSelected(String path) {
        if(selectedPaths.size() > 0){
            for(int i = 0; i < selectedPaths.size(); i++) {
                if(selectedPaths.get(i).equals(path)) {
                    return i;
                }
            }
        }
        // -1 means not selected; only the first equal entry is found.
        return -1;
    }

    /**
     * Returns the live static list, not a copy.
     */
    public static List<String> getSelectedPaths(){
        return selectedPaths;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener l) {
        listener = l;
        if(listener != null){
            // Reports the starting count at once, so the listener can show it before any click.
            listener.onCountChanged(getSelectedCount());
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range or negative positions give null instead of throwing.
        return items != null ? (items.size() > position && position >= 0 ? items.get(position) : null) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnSelectionChangeListener {
        void onCountChanged(int count);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageGridHolder holder;
        if (convertView == null) {
            holder = new ImageGridHolder();
            convertView = View.inflate(activity, R.layout.item_image_grid, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.checkView = (ImageView) convertView.findViewById(R.id.isselected);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_image_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (ImageGridHolder) convertView.getTag();
        }
        final ImageGridHolder finalHolder = holder;
        final ImageItem item = items.get(position);

        //加载图片
        ImageLoader.getInstance().loadUrlWithDefault(item.imagePath, holder.imageView);


        // The selected flag is recomputed from selectedPaths on every bind, because recycled views
        // and items may carry state from an earlier position.
        item.selected = indexOfSelected(item.imagePath) > -1;
        if (item.selected) {
            holder.checkView.setImageResource(R.drawable.image_checked);
            holder.nameView.setBackgroundResource(R.drawable.bgd_relatly_line);
        } else {
            holder.checkView.setImageResource(R.color.transparent);
            holder.nameView.setBackgroundColor(0x00000000);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String path = items.get(position).imagePath;
                // Below the cap a click toggles the photo; the cap is 1 for "photo_receipt" and 15
                // for any other type.
                if((getSelectedCount() < (type.equals("photo_receipt")?1:15) ? true : false)) {
                    item.selected = !item.selected; //取反
                    if (item.selected) {
                        finalHolder.checkView.setImageResource(R.drawable.image_checked);
                        finalHolder.nameView.setBackgroundResource(R.drawable.bgd_relatly_line);
                        // Each added pick raises getSelectedCount by one, since the source and
                        // valid lists do not change here.
                        selectedPaths.add(path);
                        if (listener != null) {
                            listener.onCountChanged(getSelectedCount());
                        }
                    } else {
                        finalHolder.checkView.setImageResource(R.color.transparent);
                        finalHolder.nameView.setBackgroundColor(0x00000000);
                        int pn = indexOfSelected(item.imagePath);
                        if (pn > -1) {
                            selectedPaths.remove(pn);
                        }
                        if (listener != null) {
                            listener.onCountChanged(getSelectedCount());
                        }
                    }
                }else{
                    // At or over the cap a selected photo can still be deselected, but an
                    // unselected one stays unselected.
                    if(getSelectedCount() >= (type.equals("photo_receipt")?1:15)){
                        if(item.selected){
                            item.selected = false;
                            finalHolder.checkView.setImageResource(R.color.transparent);
                            finalHolder.nameView.setBackgroundColor(0x00000000);
                            int pn = indexOfSelected(item.imagePath);
                            if (pn > -1) {
                                selectedPaths.remove(pn);
                            }
                            if (listener != null) {
                                listener.onCountChanged(getSelectedCount());
                            }
                        }else {
                            // Sends an empty message with what 0, so the handler's owner can react
                            // to the cap being reached.
                            Message.obtain(handler, 0).sendToTarget();
                        }
                    }
                }
            }
        });
        return convertView;
    }

    class ImageGridHolder {
        private ImageView imageView;
        private ImageView checkView;
        private TextView nameView;
    }
}
