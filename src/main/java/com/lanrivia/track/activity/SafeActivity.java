/*
 * Builds a screen of cards, one for each entry from IntentWrapper.getIntentWrapperList(). Each
 * card shows a title, a message and a button that opens the related system page. Five fixed
 * layouts from the XML are also wired to info dialogs. The battery-optimization (DOZE) entry is
 * handled differently: its button gets the fixed id btnIDBattery and is launched for a result.
 * Once PowerManager reports that the app ignores battery optimizations, the button turns grey and
 * has no listener. onActivityResult checks that state again and restyles the same button, so the
 * id, the request code and the grey styling in both places must stay in step.
 */
package com.lanrivia.track.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.wrapper.IntentWrapper;

import java.util.List;

public class SafeActivity extends BaseActivity {
    private LinearLayout contentView;
    Context mContext;
    /**
     * View id given to the DOZE button so onActivityResult can find it again with findViewById. It
     * must not clash with an id used in the inflated layout.
     */
    private final int btnIDBattery = 10000;
    /**
     * Request code passed to startActivityForResult by the DOZE button and matched in
     * onActivityResult. Any other request code is ignored there.
     */
    private final static int RETURN_TBATTERY_OPTIMIZATIONS = 156;
    /**
     * Scale factor for the card margin and padding. At 1, the 5 used below stays 5 raw pixels, not
     * dp.
     */
    private float fDimRatio = 1f;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_safe;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setOptionsButtonInVisible();
        setTitle(R.string.baohuo);
        // Must stay after super.onCreate, because initCtrl looks up content_view and the five
        // layout_safe_* views by id.
        initCtrl();
    }

    private void initCtrl() {
        contentView = (LinearLayout) this.findViewById(R.id.content_view);
        addContent();
    }

    private void addContent() {

        // Entries are shown in list order, one card each, appended to content_view.
        List<IntentWrapper> intentWrapperList = IntentWrapper.getIntentWrapperList();
        for (final IntentWrapper iw : intentWrapperList) {
            // 98 是电池优化白名单项，其余项只在对应页面存在时显示
            if (iw.type != IntentWrapper.DOZE && !IntentWrapper.doesActivityExists(iw.intent)) {
                continue;
            }
            //主布局
            LinearLayout layoutMain = new LinearLayout(mContext);
            // Card spacing is a 5 * fDimRatio top margin plus the same padding on every side,
            // which is 5 px each at the default ratio of 1.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, (int) (5 * fDimRatio), 0, 0);
            layoutMain.setLayoutParams(layoutParams);
            layoutMain.setPadding((int) (5 * fDimRatio), (int) (5 * fDimRatio), (int) (5 * fDimRatio), (int) (5 * fDimRatio));
            layoutMain.setOrientation(LinearLayout.VERTICAL);
            //布局标题
            LinearLayout layoutSub = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParamsSub = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutSub.setGravity(Gravity.CENTER_VERTICAL);
            layoutSub.setLayoutParams(layoutParamsSub);
            layoutSub.setOrientation(LinearLayout.HORIZONTAL);
            //标题
            TextView tvTitle = new TextView(mContext);
            LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvTitle.setGravity(Gravity.CENTER_VERTICAL);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            TextPaint paint = tvTitle.getPaint();
            paint.setFakeBoldText(true);
            tvTitle.setLayoutParams(layoutParamsTitle);
            tvTitle.setText(iw.title + "-" + iw.device);
            //布局显示内容 按钮区
            LinearLayout layoutButton = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutButton.setLayoutParams(layoutParamsButton);
            layoutButton.setOrientation(LinearLayout.HORIZONTAL);
            // Right gravity pushes the button to the far edge of this match-parent area, so it
            // sits to the right of the title.
            layoutButton.setGravity(Gravity.RIGHT);
            //button 动态背景
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            // Passing 0 as the default style attribute applies no theme button style, so there is
            // no theme background or minimum size. The drawable and the zero minimums below give
            // the button its whole look.
            Button btnSubmit = new Button(mContext, null, 0);
            LinearLayout.LayoutParams layoutParamsButtonSubmit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            btnSubmit.setPadding(60, 10, 60, 10);
            // View and TextView keep separate minimums, so both pairs are zeroed. This lets the
            // wrap-content button shrink to its text plus the 60 by 10 pixel padding.
            btnSubmit.setMinimumHeight(0);
            btnSubmit.setMinimumWidth(0);
            btnSubmit.setMinHeight(0);
            btnSubmit.setMinWidth(0);
            btnSubmit.setLayoutParams(layoutParamsButtonSubmit);
            int strokeWidth = 4; // 边框宽度
            // The corner radius scales with screen width using integer division, e.g. a
            // 1080-pixel-wide screen gives 1080 / 40 = 27 pixels.
            int roundRadius = width / 40; // 圆角半径
            int strokeColor = getResources().getColor(R.color.layout_title);
            int fillColor = Color.parseColor("#ededed");
// 创建 GradientDrawable 对象
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(fillColor);
// 设置 GradientDrawable 属性
            gd.setCornerRadius(roundRadius);
// 设置 GradientDrawable 属性
            gd.setStroke(strokeWidth, strokeColor);

// 将 GradientDrawable 应用到 View 上
            btnSubmit.setBackground(gd);
            btnSubmit.setTextColor(getResources().getColor(R.color.layout_title));
            btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            btnSubmit.setGravity(Gravity.CENTER);
            // Only the DOZE entry gets the fixed id, so onActivityResult can reach its button.
            // Below API 23 this branch sets neither text nor a listener on that button.
            if (iw.type == IntentWrapper.DOZE) {
                btnSubmit.setId(btnIDBattery);
                //此方法是判断自己的app是否在白名单中
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String packageName1 = mContext.getPackageName();
                    PowerManager pm = (PowerManager) mContext.getSystemService(POWER_SERVICE);
                    // Not yet exempt: the button opens the entry's intent for a result, so the
                    // state can be checked again on return. Exceptions such as a missing activity
                    // are caught and only printed.
                    if (!pm.isIgnoringBatteryOptimizations(packageName1)) {
                        btnSubmit.setText("设置");
                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {
                                    startActivityForResult(iw.intent, RETURN_TBATTERY_OPTIMIZATIONS);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Already exempt: the button is restyled grey and gets no click listener,
                        // so tapping it does nothing. The same styling is repeated in
                        // onActivityResult.
                        int strokeWidth1 = 4; // 边框宽度
                        int roundRadius1 = width / 40; // 圆角半径
                        int strokeColor1 = getResources().getColor(R.color.gray_999);
                        int fillColor1 = Color.parseColor("#ededed");
// 创建 GradientDrawable 对象
                        GradientDrawable gd1 = new GradientDrawable();
                        gd1.setColor(fillColor1);
// 设置 GradientDrawable 属性
                        gd1.setCornerRadius(roundRadius1);
// 设置 GradientDrawable 属性
                        gd1.setStroke(strokeWidth1, strokeColor1);

// 将 GradientDrawable 应用到 View 上
                        btnSubmit.setBackground(gd1);
                        btnSubmit.setTextColor(getResources().getColor(R.color.gray_999));
                        btnSubmit.setText("已设置");
                    }
                }
            }else {
                // Every other entry just starts its intent and reads nothing back, so its button
                // keeps the same text and style after the user returns.
                btnSubmit.setText("设置");
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            startActivity(iw.intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Each card nests layoutMain (vertical), which holds layoutSub (title and button area
            // side by side) and then layoutContent (the message).
            layoutButton.addView(btnSubmit);

            layoutSub.addView(tvTitle);
            layoutSub.addView(layoutButton);
            //main add sub layout
            layoutMain.addView(layoutSub);

            //布局内容
            LinearLayout layoutContent = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParamsContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutContent.setLayoutParams(layoutParamsContent);
            layoutContent.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams layoutParamsDetail = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


            TextView tv_Content = new TextView(mContext);
            tv_Content.setLayoutParams(layoutParamsDetail);
            tv_Content.setText(iw.message);

            layoutContent.addView(tv_Content);

            layoutMain.addView(layoutContent);
            contentView.addView(layoutMain);

        }

        // Each of these five layouts from activity_safe opens a dialog with a fixed title and menu
        // path. setCancelable(false) stops back or an outside tap from closing it. Only the
        // positive button closes it, because a null listener still dismisses the dialog.
        LinearLayout layout_safe_360 = (LinearLayout) this.findViewById(R.id.layout_safe_360);
        layout_safe_360.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext).setCancelable(false)
                        .setTitle("360手机卫士")
                        .setMessage("清理加速-设置-内存加速忽略名单-添加人员管控")
                        .setPositiveButton("我知道了", null).show();
            }
        });

        LinearLayout layout_safe_baidu = (LinearLayout) this.findViewById(R.id.layout_safe_baidu);
        layout_safe_baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext).setCancelable(false)
                        .setTitle("百度手机卫士")
                        .setMessage("手机加速-设置-白名单-添加人员管控")
                        .setPositiveButton("我知道了", null).show();
            }
        });

        LinearLayout layout_safe_lbe = (LinearLayout) this.findViewById(R.id.layout_safe_lbe);
        layout_safe_lbe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext).setCancelable(false)
                        .setTitle("LBE安全大师")
                        .setMessage("手机加速-智能加速-白名单任务-添加人员管控")
                        .setPositiveButton("我知道了", null).show();
            }
        });

        LinearLayout layout_safe_liebao = (LinearLayout) this.findViewById(R.id.layout_safe_liebao);
        layout_safe_liebao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext).setCancelable(false)
                        .setTitle("猎豹清理大师")
                        .setMessage("手机加速-设置-进程白名单-添加人员管控")
                        .setPositiveButton("我知道了", null).show();
            }
        });

        LinearLayout layout_safe_tencent = (LinearLayout) this.findViewById(R.id.layout_safe_tencent);
        layout_safe_tencent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext).setCancelable(false)
                        .setTitle("腾讯手机管家")
                        .setMessage("我的-设置-清理加速-加速保护名单-添加人员管控")
                        .setPositiveButton("我知道了", null).show();
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RETURN_TBATTERY_OPTIMIZATIONS:
                // The result code and data are not read; PowerManager is asked again instead. A
                // user who backs out without changing anything therefore finds the button still
                // active for another try.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String packageName = mContext.getPackageName();
                    PowerManager pm = (PowerManager) mContext.getSystemService(POWER_SERVICE);
                    if (pm.isIgnoringBatteryOptimizations(packageName)) {
                        // This finds the button built for the DOZE entry in addContent, since only
                        // that branch launches with this request code.
                        Button btn = (Button) findViewById(btnIDBattery);
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        int width = dm.widthPixels;
                        int strokeWidth1 = 4; // 边框宽度
                        int roundRadius1 = width / 40; // 圆角半径
                        int strokeColor1 = getResources().getColor(R.color.gray_999);
                        int fillColor1 = Color.parseColor("#ededed");
// 创建 GradientDrawable 对象
                        GradientDrawable gd1 = new GradientDrawable();
                        gd1.setColor(fillColor1);
// 设置 GradientDrawable 属性
                        gd1.setCornerRadius(roundRadius1);
// 设置 GradientDrawable 属性
                        gd1.setStroke(strokeWidth1, strokeColor1);

// 将 GradientDrawable 应用到 View 上
                        btn.setBackground(gd1);
                        btn.setTextColor(getResources().getColor(R.color.gray_999));
                        btn.setText("已设置");
                        // Removing the listener matches the grey state that addContent builds for
                        // an app that is already exempt.
                        btn.setOnClickListener(null);
                    }
                }
                break;

        }

    }


}
