package com.obrinix.obriNix;

import android.content.Intent;

/**
 * CropActivity for a photo picked from the gallery. The album is told the photo came from the
 * gallery ("fromGallery"), so its saved-image popup reopens this screen.
 */
public class GalleryCropActivity extends CropActivity {

    @Override
    public void startActivity(Intent intent) {
        if (intent.getComponent() != null
                && intent.getComponent().getClassName().equals(AlbumActivity.class.getName())) {
            intent.putExtra("fromGallery", true);
        }
        super.startActivity(intent);
    }
}
