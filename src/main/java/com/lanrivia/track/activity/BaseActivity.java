/*
 * Base class for the app's screens. onCreate inflates the subclass's layout, then looks up the
 * optional title text and options button, so later title and visibility calls work on layouts that
 * lack them. The setTitle overrides mirror the window title into that text. doHttpAsync sends
 * requests through the default OkHttpUtil bound to this activity.
 */
package com.lanrivia.track.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.okhttplib.callback.Callback;

/**
 * 界面基类：内容布局由子类给出，标题栏（title_bar）可有可无
 */
public abstract class BaseActivity extends AppCompatActivity {
    private TextView tvTitle;
    private View btnOptions;

    protected abstract int getContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnOptions = findViewById(R.id.btn_main_activity_options);
        // The label shown at creation is the activity's own title, such as its manifest label,
        // until a subclass calls setTitle.
        if (tvTitle != null && getTitle() != null) {
            tvTitle.setText(getTitle());
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Subclasses call setTitle after super.onCreate, when tvTitle is already looked up; an
        // earlier call only sets the window title.
        if (tvTitle != null) {
            tvTitle.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 隐藏标题栏右侧的选项按钮
     */
    protected void setOptionsButtonInVisible() {
        if (btnOptions != null) {
            btnOptions.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 标题栏返回
     */
    public void onBack(View v) {
        finish();
    }

    protected void doHttpAsync(HttpInfo info, Callback callback) {
        OkHttpUtil.getDefault(this).doAsync(info, callback);
    }
}
