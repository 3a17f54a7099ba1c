/*
 * Runs the same reading scenarios against both live menus, sharing one host and its spoken list.
 * startReading matches a menu on a live screen holding both "礼物" and "粉丝团" buttons, clears spoken,
 * and picks an item by LivePlayingFun ordinal. That assumes the reading items sit at the same
 * indexes in both menus. Scroll events carry comment rows and content-changed events carry gift
 * nodes, and spokenDuring returns only what one call said.
 */
package com.elvator.thirdapp.plugin.tiktok;

import static com.elvator.thirdapp.plugin.tiktok.Nodes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.elvator.thirdapp.plugin.IPlugin;
import com.elvator.thirdapp.plugin.SupportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Reading comments and gifts aloud, the same on both live menus. */
@RunWith(RobolectricTestRunner.class)
public class LiveReadingTest {
    private final SupportService host = Nodes.host();
    private final IPlugin[] menus = {new LivePlayingMenuImpl(), new LiveBroadcastMenuImpl()};

    /** Matches the menu on a live room that both live menus know, and selects a reading item. */
    private void startReading(IPlugin menu, int itemId) {
        show(host, LIVE, node(FRAME, null, null, node(BUTTON, "礼物", null), node(BUTTON, "粉丝团", null)));
        assertTrue(menu.isMatch(host));
        // Cleared after matching so that the lists asserted below start with the selection's
        // prompt.
        host.spoken.clear();
        menu.onMenuSelected(host, menu.getMenuItems().get(itemId));
    }

    private static AccessibilityEvent scroll(int itemCount, AccessibilityNodeInfo... rows) {
        AccessibilityEvent event = event(AccessibilityEvent.TYPE_VIEW_SCROLLED, TiktokUtil.PACKAGE_NAME,
                "androidx.recyclerview.widget.RecyclerView", node(LINEAR, null, null, rows));
        // The item count is what marks new comments: a scroll whose count equals the previous one
        // is expected to be ignored.
        event.setItemCount(itemCount);
        return event;
    }

    private static AccessibilityEvent changed(String className, AccessibilityNodeInfo... children) {
        return event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, TiktokUtil.PACKAGE_NAME, className,
                node(className, null, null, children));
    }

    private static AccessibilityWindowInfo window(int type, String packageName) {
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setType(type);
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(packageName);
        shadowOf(window).setRoot(root);
        return window;
    }

    private List<String> spokenDuring(Runnable run) {
        int before = host.spoken.size();
        run.run();
        return host.spoken.subList(before, host.spoken.size());
    }

    @Test
    public void newCommentsAreReadOnceFromScrollsThatChangeTheItemCount() {
        for (IPlugin menu : menus) {
            startReading(menu, LivePlayingFun.CommendsReading.ordinal());
            AccessibilityNodeInfo row = node(LINEAR, null, null, node(TEXT, "小明", "头像"), node(TEXT, null, "你好$"));
            // Expected to read "小明; 你好; ": the first child by its description, the second by its
            // text without the "$", and the notice row not at all.
            menu.onAccessibilityEvent(scroll(2, row, node(TEXT, null, "抖音严禁未成年人打赏")));
            menu.onAccessibilityEvent(scroll(2, node(TEXT, null, "不读")));
            // The count rises to 3, so this scroll is read, but the row already read is not
            // repeated and only "主播好" is new.
            menu.onAccessibilityEvent(scroll(3, row, node(TEXT, null, "主播好")));
            menu.onAccessibilityEvent(changed(FRAME, node(IMAGE, "小红送墨镜", null)));
            assertEquals(List.of("已打开评论朗读", "小明; 你好; ", "主播好; "), host.spoken);

            // Nineteen more distinct comments at rising counts should push the first row out of
            // what the menu remembers while keeping "主播好". That is why only the row is read again
            // below.
            for (int i = 0; i < 19; i++) {
                menu.onAccessibilityEvent(scroll(4 + i, node(TEXT, null, "评论" + i)));
            }
            assertEquals(List.of("小明; 你好; "), spokenDuring(
                    () -> menu.onAccessibilityEvent(scroll(99, node(TEXT, null, "主播好"), row))));
        }
    }

    @Test
    public void giftsAreReadFromFrameLayoutChangesAndTheLastFiveKept() {
        for (IPlugin menu : menus) {
            startReading(menu, LivePlayingFun.GiftsReading.ordinal());
            AccessibilityNodeInfo gift = node(IMAGE, "小明送小心心", null);
            // Only the first child is expected to be read; neither "送你" nor the TextView's
            // description is spoken.
            menu.onAccessibilityEvent(changed(FRAME, gift, node(IMAGE, "送你", null), node(TEXT, "小红送墨镜", null)));
            menu.onAccessibilityEvent(changed(FRAME, gift));
            // A LinearLayout change is ignored, and the comment scroll that follows is ignored too
            // while only gift reading is on.
            menu.onAccessibilityEvent(changed(LINEAR, node(IMAGE, "小刚送墨镜", null)));
            menu.onAccessibilityEvent(scroll(2, node(TEXT, null, "主播好")));
            assertEquals(List.of("已打开礼物朗读", "小明送小心心"), host.spoken);

            // Five newer gifts push "小明送小心心" out of the last five kept while "观众0送玫瑰" stays, so
            // only the former is read again below.
            for (int i = 0; i < 5; i++) {
                menu.onAccessibilityEvent(changed(FRAME, node(IMAGE, "观众" + i + "送玫瑰", null)));
            }
            assertEquals(List.of("小明送小心心"), spokenDuring(
                    () -> menu.onAccessibilityEvent(changed(FRAME, node(IMAGE, "观众0送玫瑰", null), gift))));
        }
    }

    @Test
    public void leavingTheAppGestureThreeAndMatchingEndReading() {
        for (IPlugin menu : menus) {
            startReading(menu, LivePlayingFun.AllReading.ordinal());
            host.stops = 0;
            AccessibilityEvent windowChanged = event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, TiktokUtil.PACKAGE_NAME, LIVE, null);
            shadowOf(host).setWindows(List.of(window(AccessibilityWindowInfo.TYPE_APPLICATION, TiktokUtil.PACKAGE_NAME)));
            menu.onAccessibilityEvent(windowChanged);
            assertTrue(menu.isRunning());
            // A launcher application window, with the app present only as a system window, counts
            // as leaving the app, and reading stops once.
            shadowOf(host).setWindows(List.of(window(AccessibilityWindowInfo.TYPE_APPLICATION, "com.android.launcher"),
                    window(AccessibilityWindowInfo.TYPE_SYSTEM, TiktokUtil.PACKAGE_NAME)));
            menu.onAccessibilityEvent(windowChanged);
            assertFalse(menu.isRunning());
            assertEquals(1, host.stops);

            startReading(menu, LivePlayingFun.AllReading.ordinal());
            // Gesture 1 is not consumed. Gesture 4 is consumed and leaves reading running, gesture
            // 3 stops it, and after that gesture 4 is no longer consumed.
            assertFalse(menu.onGesture(1));
            assertTrue(menu.onGesture(4));
            assertTrue(menu.isRunning());
            assertTrue(menu.onGesture(3));
            assertFalse(menu.isRunning());
            assertFalse(menu.onGesture(4));
            assertEquals(3, host.stops);

            startReading(menu, LivePlayingFun.AllReading.ordinal());
            // Matching again while reading is on is expected to stop it and to add one more stop.
            assertTrue(menu.isMatch(host));
            assertFalse(menu.isRunning());
            assertEquals(4, host.stops);
        }
    }
}
