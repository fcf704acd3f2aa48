// Stand-in for BasePopup (razerdp.basepopup): a full-window PopupWindow over a dimmed backdrop holding
// the subclass's content view (placed by its own layout_gravity); a tap on the backdrop dismisses it,
// and the subclass's show / dismiss animators run on show and before dismiss.
package razerdp.basepopup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    private final Context context;
    private final FrameLayout backdrop;
    private final PopupWindow window;
    private View contentView;
    private boolean dismissing;

    public BasePopupWindow(Context context) {
        this.context = context;
        backdrop = new FrameLayout(context);
        backdrop.setBackgroundColor(0x80000000);
        backdrop.setOnClickListener(v -> dismiss());
        contentView = onCreateContentView();
        if (contentView != null) {
            contentView.setClickable(true); // taps on the content don't reach the backdrop
            if (contentView.getParent() == null) backdrop.addView(contentView);
        }
        window = new PopupWindow(backdrop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setClippingEnabled(false);
    }

    public abstract View onCreateContentView();

    /** Inflates a layout as the content, keeping its layout_gravity inside the window. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, backdrop, false);
    }

    public View getContentView() {
        return contentView;
    }

    protected Animator onCreateShowAnimator() {
        return null;
    }

    protected Animator onCreateDismissAnimator() {
        return null;
    }

    /** Shows the popup over the window of the activity view with this id (the activity's own window when there is none). */
    public void showPopupWindow(int anchorViewResId) {
        Activity activity = activity(context);
        View anchor = activity == null ? null : activity.findViewById(anchorViewResId);
        if (anchor == null && activity != null) anchor = activity.getWindow().getDecorView();
        if (anchor == null || window.isShowing()) return;
        dismissing = false;
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        Animator a = onCreateShowAnimator();
        if (a != null) a.start();
    }

    public void dismiss() {
        if (!window.isShowing() || dismissing) return;
        Animator a = onCreateDismissAnimator();
        if (a == null) {
            window.dismiss();
            return;
        }
        dismissing = true;
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismissing = false;
                window.dismiss();
            }
        });
        a.start();
    }

    private static Activity activity(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }
}
