// Stand-in for TransformersTip (cn.bingoogolapple.transformerstip): a PopupWindow tip beside an anchor
// view, made of the subclass's layout and a small arrow pointing at the anchor.
// Tip gravity bits: 0x01 above the anchor, 0x02 below it; 0x80 centred on it horizontally
// (otherwise aligned with its left edge).
package cn.bingoogolapple.transformerstip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public abstract class TransformersTip {
    private static final int TO_TOP = 0x01, TO_BOTTOM = 0x02, CENTER = 0x80;
    private final View anchor;
    private final View contentView;
    private final PopupWindow window;
    private final float dp;
    private int shadowColor = 0x33000000, arrowHeight, gravity = TO_TOP | CENTER, offsetY;
    private boolean dim;

    public TransformersTip(View anchorView, int layoutId) {
        anchor = anchorView;
        Context c = anchorView.getContext();
        dp = c.getResources().getDisplayMetrics().density;
        arrowHeight = (int) (6 * dp);
        contentView = LayoutInflater.from(c).inflate(layoutId, new LinearLayout(c), false);
        window = new PopupWindow(c);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0));
        initView(contentView);
    }

    protected abstract void initView(View contentView);

    public TransformersTip setShadowColor(int color) {
        shadowColor = color;
        return this;
    }

    public TransformersTip setArrowHeightDp(int heightDp) {
        arrowHeight = (int) (heightDp * dp);
        return this;
    }

    public TransformersTip setTipGravity(int tipGravity) {
        gravity = tipGravity;
        return this;
    }

    public TransformersTip setTipOffsetYDp(int offsetDp) {
        offsetY = (int) (offsetDp * dp);
        return this;
    }

    public TransformersTip setBackgroundDimEnabled(boolean enabled) {
        dim = enabled;
        return this;
    }

    public TransformersTip setDismissOnTouchOutside(boolean dismiss) {
        window.setOutsideTouchable(dismiss);
        window.setFocusable(dismiss);
        return this;
    }

    public void show() {
        boolean below = (gravity & TO_BOTTOM) != 0 && (gravity & TO_TOP) == 0;
        Context c = anchor.getContext();
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        if (contentView.getParent() != null) ((ViewGroup) contentView.getParent()).removeView(contentView);
        // Arrow colour follows the content view's own ColorDrawable background, or white when it
        // has none; the library instead paints the tip body and arrow in the colour passed to its
        // background-colour setter.
        int fill = contentView.getBackground() instanceof ColorDrawable ? ((ColorDrawable) contentView.getBackground()).getColor() : Color.WHITE;
        View arrow = new Arrow(c, fill, below);
        LinearLayout.LayoutParams ap = new LinearLayout.LayoutParams(arrowHeight * 2, arrowHeight);
        if (below) box.addView(arrow, ap);
        box.addView(contentView);
        if (!below) box.addView(arrow, ap);
        box.setPadding((int) (2 * dp), (int) (2 * dp), (int) (2 * dp), (int) (2 * dp));
        contentView.setElevation(2 * dp); // the shadow around the tip, in the shadow colour where supported
        if (Build.VERSION.SDK_INT >= 28) contentView.setOutlineSpotShadowColor(shadowColor);
        window.setContentView(box);
        box.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        // The tip is only ever centred on the anchor or aligned with its left edge, with no
        // horizontal offset; the library can also place the tip left or right of the anchor and
        // shift it by an x offset.
        int x = (gravity & CENTER) != 0 ? at[0] + (anchor.getWidth() - box.getMeasuredWidth()) / 2 : at[0];
        int y = (below ? at[1] + anchor.getHeight() : at[1] - box.getMeasuredHeight()) + offsetY;
        window.showAtLocation(anchor, Gravity.TOP | Gravity.START, Math.max(0, x), Math.max(0, y));
        if (dim) dimBehind(box);
    }

    public void dismissTip() {
        window.dismiss();
    }

    private void dimBehind(View box) {
        View root = box.getRootView();
        if (!(root.getLayoutParams() instanceof WindowManager.LayoutParams)) return;
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) root.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        ((WindowManager) box.getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(root, p);
    }

    private static class Arrow extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final boolean up;

        Arrow(Context c, int color, boolean up) {
            super(c);
            this.up = up;
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            Path p = new Path();
            p.moveTo(0, up ? h : 0);
            p.lineTo(w, up ? h : 0);
            p.lineTo(w / 2, up ? 0 : h);
            p.close();
            canvas.drawPath(p, paint);
        }
    }
}
