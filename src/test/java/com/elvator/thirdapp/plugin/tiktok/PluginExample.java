/*
 * Walks one short-video main screen through all four menus as the host would, and asserts nothing.
 * It shows the tree, asks each menu whether it matches and which items are visible, and prints
 * that. It then selects the AuthorPageEnter item on the first matching menu. Last, it prints the
 * actions each node received and the number of dispatched gestures.
 */
package com.elvator.thirdapp.plugin.tiktok;

import static com.elvator.thirdapp.plugin.tiktok.Nodes.node;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.thirdapp.plugin.IPlugin;
import com.elvator.thirdapp.plugin.SupportService;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part under Robolectric for one short-video page of the app, prints
 * which menus match and their visible items, then selects one item. Run it with
 * {@code mvn -B test -Dtest=PluginExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void run() {
        SupportService host = Nodes.host();
        AccessibilityNodeInfo like = node("android.widget.ImageView", "未点赞，喜欢", null);
        like.setBoundsInScreen(new Rect(980, 900, 1060, 980));
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, null,
                node("android.widget.LinearLayout", null, null,
                        node("android.widget.Button", "关注", null),
                        node("android.widget.ImageView", "作者头像", null)),
                node("android.widget.FrameLayout", null, null, like),
                node("android.widget.FrameLayout", null, null, node("android.widget.ImageView", "评论", null)),
                node("android.widget.FrameLayout", null, null, node("android.widget.ImageView", "分享，按钮", null)),
                node("android.widget.LinearLayout", null, null, node("android.widget.EditText", null, "评论...")));
        // Shown under the target app's package and the main activity name, the screen on which
        // MainMenuImplTest expects MainMenuImpl to match.
        Nodes.show(host, TiktokUtil.PACKAGE_NAME, "com.ss.android.ugc.aweme.main.MainActivity", root);

        System.out.println("plugin package: " + TiktokUtil.getPPluginInfo().getPackageName());
        IPlugin[] menus = {new MainMenuImpl(), new VideoPlayingMenuImpl(), new LivePlayingMenuImpl(), new LiveBroadcastMenuImpl()};
        IPlugin matched = null;
        // getMenuItems is read for every menu, but items are listed only for menus that match.
        for (IPlugin menu : menus) {
            boolean match = menu.isMatch(host);
            StringBuilder items = new StringBuilder();
            for (MenuItem item : menu.getMenuItems()) {
                if (match && menu.isVisible(item)) {
                    items.append(' ').append(item.getName());
                }
            }
            System.out.println(menu.getName() + " (" + menu.getClass().getSimpleName() + "): match=" + match + items);
            // Menus are tried in array order, so MainMenuImpl comes first whenever more than one
            // matches.
            if (match && matched == null) {
                matched = menu;
            }
        }

        // Indexes by MainFun ordinal, which assumes the first match is MainMenuImpl, whose items
        // follow MainFun order.
        MenuItem selected = matched.getMenuItems().get(MainFun.AuthorPageEnter.ordinal());
        System.out.println("select: " + selected.getName());
        matched.onMenuSelected(host, selected);
        printClicked(root);
        System.out.println("taps: " + shadowOf(host).getGesturesDispatched().size());
    }

    /**
     * Walks the tree depth-first and prints each node that received any action, naming clicks and
     * set-text actions and giving other actions by their number.
     */
    private static void printClicked(AccessibilityNodeInfo node) {
        if (!shadowOf(node).getPerformedActions().isEmpty()) {
            StringBuilder actions = new StringBuilder();
            for (int action : shadowOf(node).getPerformedActions()) {
                actions.append(' ').append(action == AccessibilityNodeInfo.ACTION_CLICK ? "click"
                        : action == AccessibilityNodeInfo.ACTION_SET_TEXT ? "set text" : String.valueOf(action));
            }
            // Only the content description is printed, so a node with no description shows as
            // "null".
            System.out.println(node.getClassName() + " \"" + node.getContentDescription() + "\":" + actions);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            printClicked(node.getChild(i));
        }
    }
}
