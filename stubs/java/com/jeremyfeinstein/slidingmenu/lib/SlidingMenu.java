// Stand-in for the SlidingMenu library: wraps the activity's content and lays the menu over it at the chosen side, hidden until showMenu().
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private float fadeDegree = 0.33f;
    private View menu;
    private final View scrim;

    public SlidingMenu(Context context) {
        super(context);
        // Touching the content beside an open menu closes it.
        scrim = new View(context);
        scrim.setVisibility(GONE);
        scrim.setClickable(true);
        scrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The touch mode is only stored and never read, so no drag opens the menu here; in SlidingMenu
     * it picks whether a drag from the edge margin or from the whole screen opens it.
     */
    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /** The width of the content left visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        if (menu != null) {
            menu.setLayoutParams(menuParams());
        }
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        // Here the degree dims a scrim laid over the content, while SlidingMenu uses it to fade
        // the menu itself as it slides in.
        scrim.setBackgroundColor(Color.argb((int) (255 * fadeDegree), 0, 0, 0));
    }

    public void setMenu(int layoutRes) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
    }

    public void setMenu(View view) {
        boolean showing = isMenuShowing();
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        if (menu.getBackground() == null) {
            menu.setBackgroundColor(Color.WHITE);
        }
        menu.setClickable(true);
        menu.setVisibility(showing ? VISIBLE : GONE);
        addView(menu, menuParams());
    }

    /** Moves the activity's views into this view and puts this view in their place, so activity.findViewById finds the menu's views too. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup host = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        int index = 0;
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            host.removeViewAt(0);
            addView(child, index++, params != null ? params
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (scrim.getBackground() == null) {
            setFadeDegree(fadeDegree);
        }
        addView(scrim, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        host.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The menu appears at once, while SlidingMenu's showMenu() slides the content aside with an
     * animation.
     */
    public void showMenu() {
        if (menu != null) {
            scrim.setVisibility(VISIBLE);
            menu.setVisibility(VISIBLE);
            menu.bringToFront();
        }
    }

    public void showContent() {
        scrim.setVisibility(GONE);
        if (menu != null) {
            menu.setVisibility(GONE);
        }
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == VISIBLE;
    }

    private LayoutParams menuParams() {
        // LEFT_RIGHT is laid out the same as LEFT, with no secondary menu on the right as
        // SlidingMenu has in that mode.
        boolean right = mode == RIGHT;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                (right ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        if (right) {
            params.leftMargin = behindOffset;
        } else {
            params.rightMargin = behindOffset;
        }
        return params;
    }
}
