package com.lanrivia.track.common;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

public class PicassoImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // A String path is loaded with Picasso; any exception retries it as an Integer resource
        // id.
        try {
            Picasso.get().load((String) path).into(imageView);
        } catch (Exception e) {
            // A path that is neither type throws out of this method.
            Picasso.get().load((Integer) path).into(imageView);
        }
    }
}
