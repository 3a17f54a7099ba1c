package com.elvator.thirdapp.plugin.tiktok;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.Pair;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.thirdapp.plugin.SupportService;

import org.robolectric.Robolectric;

/** Lays out screens of the target app as node trees, for the example and the tests. */
final class Nodes {
    static final String BUTTON = "android.widget.Button";
    static final String IMAGE = "android.widget.ImageView";
    static final String EDIT = "android.widget.EditText";
    static final String TEXT = "android.widget.TextView";
    static final String FRAME = "android.widget.FrameLayout";
    static final String LINEAR = "android.widget.LinearLayout";
    static final String MAIN = "com.ss.android.ugc.aweme.main.MainActivity";
    static final String LIVE = "com.ss.android.ugc.aweme.live.LivePlayActivity";

    private Nodes() {
    }

    /** A visible node of the target app; desc and text may be null. */
    static AccessibilityNodeInfo node(String className, String desc, String text, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName(TiktokUtil.PACKAGE_NAME);
        node.setClassName(className);
        node.setContentDescription(desc);
        node.setText(text);
        node.setVisibleToUser(true);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(node).addChild(child);
        }
        return node;
    }

    static SupportService host() {
        // Builds the service and runs its onCreate, as the platform would.
        return Robolectric.setupService(SupportService.class);
    }

    /** Shows root as the active window and sends the window-state event of the given screen. */
    static void show(SupportService host, String packageName, String screenName, AccessibilityNodeInfo root) {
        // The root is set before the event is sent, so the host sees the new window while it
        // handles it.
        shadowOf(host).setRootInActiveWindow(root);
        host.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, packageName, screenName, root));
    }

    /** Shows root on a screen of the target app. */
    static void show(SupportService host, String screenName, AccessibilityNodeInfo root) {
        show(host, TiktokUtil.PACKAGE_NAME, screenName, root);
    }

    static boolean clicked(AccessibilityNodeInfo node) {
        // Only ACTION_CLICK counts; other actions performed on the node are ignored.
        return shadowOf(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /** The text that the last set-text action put in the node, or null. */
    static CharSequence textSet(AccessibilityNodeInfo node) {
        CharSequence text = null;
        for (Pair<Integer, Bundle> action : shadowOf(node).getPerformedActionsWithArgs()) {
            // Later set-text actions overwrite earlier ones, so the last one wins.
            if (action.first == AccessibilityNodeInfo.ACTION_SET_TEXT) {
                text = action.second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE);
            }
        }
        return text;
    }

    static AccessibilityEvent event(int type, String packageName, String className, AccessibilityNodeInfo source) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(packageName);
        event.setClassName(className);
        // The source is set through the shadow, since the platform setter takes a View rather than
        // a node.
        shadowOf(event).setSourceNode(source);
        return event;
    }
}
