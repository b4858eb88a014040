// Stand-in for the youth Banner library's Banner: shows the given images one at a time through the image loader, turning every few seconds.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private static final long DELAY_MS = 3000;

    private final List<Object> images = new ArrayList<>();
    private ImageLoaderInterface imageLoader;
    private int current;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 1) {
                show((current + 1) % getChildCount());
                postDelayed(this, DELAY_MS);
            }
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Banner start() {
        removeCallbacks(turn);
        removeAllViews();
        if (imageLoader != null) {
            for (Object path : images) {
                View view = imageLoader.createImageView(getContext());
                if (view instanceof ImageView) {
                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageLoader.displayImage(getContext(), path, view);
            }
        }
        show(0);
        postDelayed(turn, DELAY_MS);
        return this;
    }

    /**
     * Pictures switch only by visibility, with no slide, swipe or dot indicator, unlike the Banner
     * library, which pages them in a ViewPager.
     */
    private void show(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
