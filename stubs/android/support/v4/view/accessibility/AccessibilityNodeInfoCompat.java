// Stand-in for the support library's AccessibilityNodeInfoCompat, whose served version lacks
// members that the plugin calls: a wrapper that hands each of them on to the platform's node.
package android.support.v4.view.accessibility;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNodeInfoCompat {
    public static final int ACTION_CLICK = AccessibilityNodeInfo.ACTION_CLICK;
    public static final int ACTION_SET_TEXT = AccessibilityNodeInfo.ACTION_SET_TEXT;
    public static final String ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE =
            AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE;

    private final AccessibilityNodeInfo info;

    /**
     * Private and typed to the platform node in this stub, unlike the support library, whose
     * constructor is public and takes an Object.
     */
    private AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        this.info = info;
    }

    /** Wraps a platform node; null stays null. */
    public static AccessibilityNodeInfoCompat wrap(AccessibilityNodeInfo info) {
        return info == null ? null : new AccessibilityNodeInfoCompat(info);
    }

    public static AccessibilityNodeInfoCompat obtain(AccessibilityNodeInfoCompat info) {
        return wrap(AccessibilityNodeInfo.obtain(info.info));
    }

    public AccessibilityNodeInfo unwrap() {
        return info;
    }

    public AccessibilityNodeInfoCompat getParent() {
        return wrap(info.getParent());
    }

    public AccessibilityNodeInfoCompat getChild(int index) {
        return wrap(info.getChild(index));
    }

    public int getChildCount() {
        return info.getChildCount();
    }

    public CharSequence getClassName() {
        return info.getClassName();
    }

    public CharSequence getContentDescription() {
        return info.getContentDescription();
    }

    public CharSequence getText() {
        return info.getText();
    }

    public boolean isVisibleToUser() {
        return info.isVisibleToUser();
    }

    public void getBoundsInScreen(Rect outBounds) {
        info.getBoundsInScreen(outBounds);
    }

    public boolean performAction(int action) {
        return info.performAction(action);
    }

    public boolean performAction(int action, Bundle arguments) {
        return info.performAction(action, arguments);
    }
}
