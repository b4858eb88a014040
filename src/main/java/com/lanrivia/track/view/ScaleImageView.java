/*
 * Shows a list of image URLs full screen in a black dialog holding a ViewPager, with one
 * Picasso-loaded page per URL. setUrls must come before create, because the adapter reads urls
 * whenever the pager asks for pages. Each create call builds and shows a new dialog and keeps it
 * in the dialog field. A tap on any page dismisses that dialog. The first page shown is the given
 * index when it is in range.
 */
package com.lanrivia.track.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看图：左右滑动切换，点击关闭
 */
public class ScaleImageView {
    private Activity activity;
    private List<String> urls = new ArrayList<String>();
    private int index;
    private Dialog dialog;

    public ScaleImageView(Activity activity) {
        this.activity = activity;
    }

    public void setUrls(List<String> urls, int index) {
        // A null list becomes empty, so getCount returns 0 and the pager shows no pages instead of
        // failing.
        this.urls = urls == null ? new ArrayList<String>() : urls;
        this.index = index;
    }

    public void create() {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewPager pager = new ViewPager(activity);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so comparing
                // identities is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built as the pager needs them and removed again in destroyItem, so
                // image views exist only for pages near the current one.
                ImageView iv = new ImageView(activity);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Picasso.get().load(urls.get(position)).into(iv);
                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // An index out of range, for example 3 with two URLs, is ignored, and the pager starts at
        // page 0.
        if (index >= 0 && index < urls.size()) {
            pager.setCurrentItem(index);
        }
        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(pager);
        dialog.show();
    }
}
