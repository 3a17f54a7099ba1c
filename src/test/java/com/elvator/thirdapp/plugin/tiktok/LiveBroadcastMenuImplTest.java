/*
 * Checks that LiveBroadcastMenuImpl matches a screen by its "粉丝团" node, and that selecting each
 * reading item speaks that item's prompt.
 */
package com.elvator.thirdapp.plugin.tiktok;

import static com.elvator.thirdapp.plugin.tiktok.Nodes.*;
import static org.junit.Assert.*;

import com.elvator.thirdapp.plugin.SupportService;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastMenuImplTest {
    private final SupportService host = Nodes.host();
    private final LiveBroadcastMenuImpl menu = new LiveBroadcastMenuImpl();

    @Test
    public void matchesOnEitherFanGroupShape() {
        show(host, MAIN, node(FRAME, null, null, node(BUTTON, "粉丝团", null)));
        assertTrue(menu.isMatch(host));
        show(host, MAIN, node(FRAME, null, null, node("android.widget.RelativeLayout", "粉丝团", null, node(TEXT, null, "12"))));
        assertTrue(menu.isMatch(host));
        // The description must be "粉丝团" exactly, so "粉丝团 12" does not match. The RelativeLayout
        // form above still matches because its count sits in a child text.
        show(host, MAIN, node(FRAME, null, null, node(BUTTON, "粉丝团 12", null)));
        assertFalse(menu.isMatch(host));
    }

    @Test
    public void eachReadingModeSpeaksItsPrompt() {
        show(host, MAIN, node(FRAME, null, null, node(BUTTON, "粉丝团", null)));
        menu.isMatch(host);
        for (MenuItem item : menu.getMenuItems()) {
            assertTrue(menu.isVisible(item));
            menu.onMenuSelected(host, item);
        }
        // Prompts arrive in item order, so this list also fixes the order of getMenuItems:
        // comments, gifts, then all. The last choice leaves reading running.
        assertEquals(List.of("已打开评论朗读", "已打开礼物朗读", "已打开全部朗读"), host.spoken);
        assertTrue(menu.isRunning());
    }
}
