/*
 * Backs a one-row grid of photos for upload, each entry a path string: a web URL, a local file
 * path, or a drawable resource id written as digits. addPath and removePath change the list,
 * refresh, then call updateGridLayout so the grid gets one column per photo and a width that fits
 * them all. Web URLs removed through removePath are kept in deletedUrls, once each. selectedIndex
 * marks the cell that shows the cover layout when showDeleteButton is set. Taps on a cell's image
 * or delete button go, with its position, to the context as HouseUserActionListener.
 */
package com.lanvavio.android.hk591new.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.HouseUserActionListener;
import com.lanvavio.android.hk591new.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上傳照片
 */
public class PhotoGridAdapter2 extends BaseAdapter {
    private Context context;
    // 聲明網格控件
    private GridView gridView;
    // 保存刪除了的照片地址
    private ArrayList<String> deletedUrls;
    // 列數
    private int columnCount;
    // 間隔尺寸
    private int itemSpacing;
    private int gridPadding;
    // 顯示覆蓋層的位置
    private int selectedIndex = 0;
    // 聲明佈局加載器
    private LayoutInflater inflater;
    // 回調監聽
    private HouseUserActionListener itemActionListener;
    // Item寬高
    private int itemWidth;
    private int itemHeight;
    // 是否顯示選中位置的覆蓋層
    private boolean showDeleteButton;
    // 保存照片地址
    private List<String> photoPaths;


    /**
     * context must implement HouseUserActionListener, or the cast throws ClassCastException. width and
     * height are the size of each cell's image. columnCount must be non-zero, because
     * updateGridLayout divides by it.
     */
    public PhotoGridAdapter2(Context context, GridView gridView, int width, int height,
                             int columnCount, int itemSpacing, int gridPadding, boolean showDeleteButton) {
        this.context = context;
        this.gridView = gridView;
        this.columnCount = columnCount;
        this.itemSpacing = itemSpacing;
        this.gridPadding = gridPadding;
        this.itemActionListener = (HouseUserActionListener) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemWidth = width;
        itemHeight = height;
        this.showDeleteButton = showDeleteButton;
        photoPaths = new ArrayList<>();
        deletedUrls = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return photoPaths != null ? photoPaths.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list.
        return photoPaths == null ? "" : photoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<String> getPaths() {
        return photoPaths;
    }

    /**
     * 添加一個圖片地址
     */
    public void addPath(String path) {
        // Commas are stripped first, e.g. "a,b.jpg" is stored as "ab.jpg"; path must be non-null.
        photoPaths.add(path.replace(",", ""));
        notifyDataSetChanged();
        updateGridLayout();
    }

    /**
     * 刪除一個圖片地址
     */
    public void removePath(int position) {
        String path = photoPaths.get(position);
        // Only web URLs are remembered, and never twice; local paths and resource ids are simply
        // dropped from the list.
        if (deletedUrls != null && (path.contains("http://") || path.contains("https://"))
                && !deletedUrls.contains(path)) {
            deletedUrls.add(path);
        }
        photoPaths.remove(position);
        notifyDataSetChanged();
        updateGridLayout();
    }


    /**
     * 統計網址圖片的數量
     */
    public int countUrls() {
        int count = 0;
        for (int i = 0; i < photoPaths.size(); i++) {
            // A path counts if it contains the scheme anywhere, not only at the start, whereas
            // getView tests startsWith("http").
            if (photoPaths.get(i).contains("http://") || photoPaths.get(i).contains("https://")) {
                count++;
            }
        }
        return count;
    }

    /**
     * 只保留網址文件
     */
    public void keepUrlsOnly() {
        // Keeps the URLs in their order. Unlike addPath and removePath, it does not call
        // updateGridLayout, so the grid keeps its size until the next change through those
        // methods.
        synchronized (photoPaths) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0, length = photoPaths.size(); i < length; i++) {
                String path = photoPaths.get(i);
                if (path.contains("http://") || path.contains("https://")) {
                    list.add(path);
                }
            }
            photoPaths.clear();
            // photoPaths is empty after clear, so containsAll is false for any non-empty list, and
            // this adds the kept URLs whenever there are any.
            if (list.size() > 0 && !photoPaths.containsAll(list)) {
                photoPaths.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    public void setSelectedIndex(int location) {
        // An index that is too large is clamped to the last cell: with 3 photos, 5 becomes 2, and
        // with 0 or 1 photo it becomes 0. Negative values pass through unchanged and then match no
        // cell.
        if (location >= getCount()) {
            location = (getCount() - 1) > 0 ? getCount() - 1 : 0;
        }
        this.selectedIndex = location;
        notifyDataSetChanged();
    }

    public String getSelectedPath() {
        // Returns "" when the selected index is past the end of the list, e.g. after removals.
        return photoPaths != null && photoPaths.size() > selectedIndex ? photoPaths.get(selectedIndex) : "";
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoHolder holder;

        if (convertView == null) {
            holder = new PhotoHolder();
            convertView = inflater.inflate(R.layout.item_upload_photo, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.coverLayout = (LinearLayout) convertView.findViewById(R.id.cover_layout);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.image_del_btn);
            // Size and centring are set only when the row is first inflated, since every cell uses
            // the same itemWidth and itemHeight.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            holder.imageView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }

        if (position == selectedIndex) {
            // Only the selected cell can show the cover, and only when showDeleteButton is set;
            // other cells are hidden on each bind because rows are reused.
            holder.coverLayout.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
        } else {
            holder.coverLayout.setVisibility(View.GONE);
        }

        String path = photoPaths.get(position);
        if (!TextUtils.isEmpty(path)) {
            // startsWith("http") takes both http and https URLs.
            if (path.startsWith("http")) {
                holder.imageView.setTag(holder.imageView.getId(), path);
                ImageLoader.getInstance().loadUrlWithDefault(path, holder.imageView);
            } else {
                // A path with no slash is read as a resource id. Text that is not a number, such
                // as "photo.jpg", or an id with no drawable, shows loading_error.
                if (path.indexOf("/") == -1) {
                    try {
                        int id = Integer.parseInt(path);
                        holder.imageView.setImageDrawable(context.getResources().getDrawable(id));
                    } catch (Exception e) {
                        holder.imageView.setImageResource(R.drawable.loading_error);
                    }
                } else {
                    File file = new File(path);
                    ImageLoader.getInstance().loadFile(file, holder.imageView, R.drawable.loading_error);
                }
            }
        } else {
            holder.imageView.setImageResource(R.drawable.loading_error);
        }

        // Listeners are replaced on every bind, so each captures the position this view now shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemActionListener.onItemAction(v, position);
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemActionListener.onItemAction(v, position);
            }
        });

        holder.imageView.setAdjustViewBounds(true);

        return convertView;
    }

    public void updateGridLayout() {
        int count = getCount();
        ViewGroup.LayoutParams lp = gridView.getLayoutParams();
        int mod = count % columnCount;
        int rowCount = count / columnCount;
        // All cells sit in one row: the width is itemWidth times count plus itemSpacing between
        // cells, e.g. 3 photos 100 wide with spacing 10 give 320, and the height is one cell. With
        // 0 photos the width works out to minus itemSpacing.
        int itemWidth = this.itemWidth * count + itemSpacing * (count - 1);
        lp.width = itemWidth;
        lp.height = this.itemHeight;
        // The column count is the photo count, not columnCount.
        gridView.setNumColumns(count);
        gridView.setLayoutParams(lp);
    }

    public static class PhotoHolder {
        public ImageView imageView;
        public LinearLayout coverLayout;
        public ImageView deleteButton;
    }
}
