/*
 * Reads album, request_code and is_cover from the launching intent and shows the album's uri in an
 * image view. The set-cover button appears only for request code 1000, a photo that is not yet the
 * cover and an album that is present. Tapping it returns RESULT_OK with the request code, the
 * photo's path and is_cover true, then finishes.
 */
package com.lanvavio.android.hk591new.ui.publish.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.ui.publish.entity.Album;

/**
 * Shows one photo of the posting form large. In the main group (request code 1000) a photo that
 * is not the cover yet can be made the cover: the form gets back the group, the photo's path and
 * is_cover true.
 */
public class CoverPhotoActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_photo);
        Bundle extras = getIntent().getExtras();
        final Album album = extras != null ? (Album) extras.getParcelable("album") : null;
        // Missing extras fall back to a null album, code 0 and not cover, which hides the
        // set-cover button.
        final int requestCode = extras != null ? extras.getInt("request_code") : 0;
        boolean isCover = extras != null && extras.getBoolean("is_cover");

        ImageView image = findViewById(R.id.cover_image);
        // Without a uri the image view stays empty instead of failing.
        if (album != null && album.getUri() != null) {
            image.setImageURI(album.getUri());
        }
        findViewById(R.id.cover_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View setCover = findViewById(R.id.cover_set);
        setCover.setVisibility(requestCode == 1000 && !isCover && album != null ? View.VISIBLE : View.GONE);
        setCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("request_code", requestCode);
                // album is non-null here because the button is visible only when an album was
                // given.
                data.putExtra("path", album.getPath());
                data.putExtra("is_cover", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
