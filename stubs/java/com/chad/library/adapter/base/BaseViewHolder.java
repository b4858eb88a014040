// Stand-in for BRVAH's BaseViewHolder: a plain RecyclerView.ViewHolder, the type the app's drag listener names.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }
}
