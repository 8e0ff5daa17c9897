// Small replacement for the QBadgeView library (q.rorbin.badgeview), written for this app: the
// badge calls MainActivity, EarnFragment and FindFragment make.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    /** Shows the badge over target. */
    Badge bindTarget(View target);

    Badge setShowShadow(boolean showShadow);

    /** Corner of the target, a Gravity value such as Gravity.END | Gravity.TOP. */
    Badge setBadgeGravity(int gravity);

    Badge setOnDragStateChangedListener(OnDragStateChangedListener listener);

    /** Moves the badge inward from its corner; in dp when isDpValue, else in pixels. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** 0 hides the badge; any other number (the app gives -1) shows the dot. */
    Badge setBadgeNumber(int badgeNumber);

    void hide(boolean animate);

    interface OnDragStateChangedListener {
        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
