/*
 * Shows a top banner whose height is scaled to the screen width so the image keeps its aspect
 * ratio.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lanrivia.track.R;

public class MJActivity extends BaseActivity {
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext = this;
		LinearLayout layout_top = (LinearLayout)findViewById(R.id.layout_top);
		WindowManager wm = getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		layout_top.setBackgroundResource(R.drawable.top_mj);
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) layout_top.getLayoutParams();

		// 顶部图片的高宽比
		float ratio = 0.49697703F;
		// Height is width times ratio, truncated by the int cast. For example, a width of 1080 px
		// gives 536.73, which becomes 536 px.
		para.height =(int) (width * ratio);
		layout_top.setLayoutParams(para);
		hideBottomUIMenu();
	}

	/**
	 * An overridable hook, called at the end of onCreate.
	 */
	protected void hideBottomUIMenu() {
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_mj;
	}

}
