// Stand-in for QBadgeView (q.rorbin.badgeview): a red badge drawn over a target view (through its
// parent's overlay, so the layout is untouched): a count (99+ above 99), a plain dot for a negative
// number, nothing for 0.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private View target;
    private int number;
    private float offsetX, offsetY;
    private boolean shadow = true;

    public QBadgeView(Context context) {
        super(context);
        dp = context.getResources().getDisplayMetrics().density;
        offsetX = offsetY = dp;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * dp);
    }

    /**
     * The real QBadgeView moves the target into a new container in its parent and fails when the
     * target has no parent; here the badge joins the parent's overlay, and a target with no parent
     * gets no badge.
     */
    public QBadgeView bindTarget(View target) {
        this.target = target;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).getOverlay().remove(this);
        if (target.getParent() instanceof ViewGroup) ((ViewGroup) target.getParent()).getOverlay().add(this);
        target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> follow());
        follow();
        return this;
    }

    /** Distance of the badge's centre from the target's top right corner, in dp when isDpValue. */
    public QBadgeView setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? offsetX * dp : offsetX;
        this.offsetY = isDpValue ? offsetY * dp : offsetY;
        invalidate();
        return this;
    }

    public QBadgeView setShowShadow(boolean showShadow) {
        shadow = showShadow;
        invalidate();
        return this;
    }

    public QBadgeView setBadgeNumber(int badgeNumber) {
        number = badgeNumber;
        invalidate();
        return this;
    }

    private void follow() {
        if (target == null) return;
        int m = (int) (12 * dp); // room for a badge that sits on the target's edge
        layout(target.getLeft() - m, target.getTop() - m, target.getRight() + m, target.getBottom() + m);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (number == 0 || target == null || target.getVisibility() != VISIBLE) return;
        float m = (int) (12 * dp), cx = getWidth() - m - offsetX, cy = m + offsetY;
        paint.setColor(0xFFE53935);
        if (shadow) paint.setShadowLayer(dp, 0, dp / 2, 0x55000000);
        else paint.clearShadowLayer();
        if (number < 0) {
            canvas.drawCircle(cx, cy, 4 * dp, paint);
            return;
        }
        String text = number > 99 ? "99+" : String.valueOf(number);
        float h = 16 * dp, w = Math.max(h, paint.measureText(text) + 8 * dp);
        canvas.drawRoundRect(new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2), h / 2, h / 2, paint);
        paint.clearShadowLayer();
        paint.setColor(Color.WHITE);
        canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
