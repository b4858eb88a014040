// Stand-in for the q.rorbin badgeview library's QBadgeView: draws a red circle with the number over a corner of the bound target; 0 or hide(true) hides it.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Draws the number in a red circle at one corner of the bound target and shares a frame with that
 * target. A number of 0 hides the view, and a negative number shows a half-size dot with no text.
 */
public class QBadgeView extends View implements Badge {

    private int number;
    private int gravity = Gravity.END | Gravity.TOP;
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public QBadgeView(Context context) {
        super(context);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, context.getResources().getDisplayMetrics());
        circle.setColor(0xFFE84E40);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
        setVisibility(GONE);
    }

    /** Wraps the target in a container that also holds this view, at the target's place in its parent. */
    @Override
    public Badge bindTarget(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent instanceof Container) {
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                if (parent.getChildAt(i) instanceof QBadgeView) {
                    parent.removeViewAt(i);
                }
            }
            parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else if (parent != null) {
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            parent.removeView(view);
            Container container = new Container(getContext());
            parent.addView(container, index, params);
            container.addView(view, new FrameLayout.LayoutParams(fill(params == null ? 0 : params.width),
                    fill(params == null ? 0 : params.height)));
            container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        setVisibility(number == 0 ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return number;
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored here, so the badge always vanishes at once, unlike the
        // library, which plays a disappearing animation when animate is true.
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes no room of its own: it only covers the target inside the container.
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String label = number < 0 ? "" : number > 99 ? "99+" : String.valueOf(number);
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        float cx = (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? radius : getWidth() - radius;
        float cy = (absolute & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? getHeight() - radius : radius;
        canvas.drawCircle(cx, cy, number < 0 ? radius / 2 : radius, circle);
        canvas.drawText(label, cx, cy - (text.descent() + text.ascent()) / 2, text);
    }

    /** Inside the container the target fills what the container was given (also for weighted 0 sizes). */
    private static int fill(int size) {
        return size == ViewGroup.LayoutParams.MATCH_PARENT || size == 0 ? FrameLayout.LayoutParams.MATCH_PARENT : size;
    }

    /** Holds the target and its badge. */
    private static class Container extends FrameLayout {
        Container(Context context) {
            super(context);
        }
    }
}
