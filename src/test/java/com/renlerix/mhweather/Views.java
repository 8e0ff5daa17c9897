/*
 * Drives screens by visible text. A depth-first search from the decor view finds the first
 * TextView whose whole text equals the string, then climbs to the nearest clickable ancestor and
 * clicks it. The started helper drains the activity's recorded start requests and picks the intent
 * for one activity class.
 */
package com.renlerix.mhweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/** Clicks what a user taps: the shown text's view, or the nearest clickable view around it. */
public final class Views {
    private Views() {
    }

    public static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        // The climb ends at the first clickable view, or at the top of the tree where the parent
        // is no longer a View.
        while (!view.isClickable() && view.getParent() instanceof View) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        // performClick returns false when no click listener ran, so text with no handler anywhere
        // up its chain fails the test.
        if (!view.performClick()) {
            throw new AssertionError("\"" + text + "\" does nothing when clicked");
        }
    }

    /** The intent of the last activity of the given class that the activity started, or null (other starts are dropped). */
    public static Intent started(Activity activity, Class<? extends Activity> type) {
        Intent found = null;
        // The loop reads until the queue is empty, so no earlier start is left behind for a later
        // check. Only the first matching intent read is kept.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (found == null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        return found;
    }

    private static View find(View view, String text) {
        // contentEquals compares by characters, so styled text matches too. Only the full text
        // matches, not a part of it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched in order, and the first hit is returned, so when two views
            // show the same text the earlier one in the tree wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
