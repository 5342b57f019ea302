/*
 * Applies the photo rules to the grid. A photo is ticked when it matches a member of selectedList,
 * and a tick tap is refused once selectedCount reaches MAX_PHOTOS. A tap on the photo itself opens
 * LookPhotoActivity with the chosen photos and the tapped one.
 */
package com.lanvavio.android.hk591new.ui.publish.fragment;

import android.content.Intent;

import com.lanvavio.android.hk591new.ui.publish.entity.Album;
import com.lanvavio.android.hk591new.ui.publish.view.LookPhotoActivity;
import com.valtavik.fast.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The album picker's photos: several are chosen, up to 15; the chosen list is the picker's own.
 * A tap on a photo shows it large (LookPhotoActivity), where it can be chosen too.
 */
public class AlbumPhotoFragment extends AlbumGridFragment {

    static final int MAX_PHOTOS = 15;

    private List<Album> selectedList = new ArrayList<>();

    public static AlbumPhotoFragment getInstance() {
        return new AlbumPhotoFragment();
    }

    /** The photos chosen now; the grid ticks them. */
    public void setSelectedList(List<Album> selected) {
        // Keeps the given list itself, not a copy; null becomes an empty list so markChosen can
        // always loop over it.
        selectedList = selected != null ? selected : new ArrayList<Album>();
        markChosen();
        refreshGrid();
    }

    /** How many photos are chosen now. */
    public void selectItem(int count) {
        // Has the same effect as onCountChanged; the limit in toggle reads this value.
        selectedCount = count;
    }

    /** Takes this photo's tick from the strip of chosen media. */
    public void addSelected(Album album) {
        refresh(album);
    }

    @Override
    protected void markChosen() {
        for (Album item : albums) {
            boolean chosen = false;
            for (Album selected : selectedList) {
                if (item.isSameMedia(selected)) {
                    chosen = true;
                }
            }
            item.setSelected(chosen);
        }
    }

    @Override
    protected void toggle(Album album) {
        // Only adding is limited: with 15 chosen, an unticked photo is refused, while a ticked one
        // can still be unticked. The count comes from selectItem or onCountChanged, not from this
        // toggle.
        if (!album.isSelected() && selectedCount >= MAX_PHOTOS) {
            ToastUtils.show("最多只能選擇" + MAX_PHOTOS + "張");
            return;
        }
        album.setSelected(!album.isSelected());
        notifyChosen(album);
    }

    /** Shows the photo large among the grid's photos, with the ones chosen now. */
    @Override
    protected void open(Album album) {
        Intent intent = new Intent(getActivity(), LookPhotoActivity.class);
        // A new ArrayList is built because the extra takes an ArrayList, while selectedList may be
        // any List.
        intent.putParcelableArrayListExtra("select_album_list", new ArrayList<>(selectedList));
        // The cast picks the Parcelable overload of putExtra, because Album is both Parcelable and
        // Serializable and the call would otherwise be ambiguous.
        intent.putExtra("curr_album", (android.os.Parcelable) album);
        startActivity(intent);
    }

    @Override
    protected String cameraLabel() {
        return "拍照";
    }
}
