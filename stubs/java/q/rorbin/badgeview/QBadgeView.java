// Small replacement for the QBadgeView library (q.rorbin.badgeview), written for this app: a red
// dot drawn over a target view. The badge lives in the overlay of the target (or of
// its parent when the target is no ViewGroup), so the target's parent keeps its own layout and
// taps still reach the target. Dragging the badge away is not supported.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect badgeRect = new Rect();
    private final Rect targetRect = new Rect();

    private View target;
    private int badgeNumber = 0;
    private int gravity = Gravity.END | Gravity.TOP;
    private int offsetX;
    private int offsetY;

    private final OnLayoutChangeListener targetLayoutListener =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> place();

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        offsetX = dp(1);
        offsetY = dp(1);
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public Badge bindTarget(View target) {
        if (this.target != null) {
            this.target.removeOnLayoutChangeListener(targetLayoutListener);
            if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        }
        this.target = target;
        if (target == null) return this;
        ViewGroup host = target instanceof ViewGroup ? (ViewGroup) target : (ViewGroup) target.getParent();
        if (host != null) host.getOverlay().add(this);
        target.addOnLayoutChangeListener(targetLayoutListener);
        place();
        return this;
    }

    /** Covers the target's bounds inside the overlay host; onDraw puts the badge in its corner. */
    private void place() {
        if (target == null) return;
        if (target instanceof ViewGroup) {
            targetRect.set(0, 0, target.getWidth(), target.getHeight());
        } else {
            targetRect.set(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        }
        layout(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
        invalidate();
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        if (showShadow) {
            backgroundPaint.setShadowLayer(dp(1), 0, dp(0.5f), 0x55000000);
        } else {
            backgroundPaint.clearShadowLayer();
        }
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    /** Kept for the callers; the badge cannot be dragged, so the listener is never called. */
    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener listener) {
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : Math.round(offsetX);
        this.offsetY = isDpValue ? dp(offsetY) : Math.round(offsetY);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        invalidate();
        return this;
    }

    @Override
    public void hide(boolean animate) {
        setBadgeNumber(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber == 0) return;
        int size = dp(8);
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        Gravity.apply(gravity, size, size, bounds, offsetX, offsetY, badgeRect, getLayoutDirection());
        canvas.drawCircle(badgeRect.exactCenterX(), badgeRect.exactCenterY(), size / 2f, backgroundPaint);
    }
}
