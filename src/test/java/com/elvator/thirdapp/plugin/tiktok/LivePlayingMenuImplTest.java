/*
 * Checks how LivePlayingMenuImpl matches a live room and which of its items show and act on which
 * nodes. room rebuilds the window as a "礼物" button plus the given nodes, then matches again. Each
 * later isVisible, onMenuSelected or executeTask call therefore works on the screen shown last.
 */
package com.elvator.thirdapp.plugin.tiktok;

import static com.elvator.thirdapp.plugin.tiktok.Nodes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.thirdapp.plugin.SupportService;
import com.elvator.thirdapp.plugin.bean.AutomationTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LivePlayingMenuImplTest {
    private final SupportService host = Nodes.host();
    private final LivePlayingMenuImpl menu = new LivePlayingMenuImpl();

    /** A live room on the given screen: the "礼物" button and the given nodes. */
    private boolean room(String screenName, AccessibilityNodeInfo... nodes) {
        show(host, screenName, node(FRAME, null, null, node(BUTTON, "礼物", null), node(LINEAR, null, null, nodes)));
        return menu.isMatch(host);
    }

    private boolean visible(LivePlayingFun fun) {
        return menu.isVisible(fun.toMenuItem());
    }

    @Test
    public void matchesOnTheGiftButton() {
        assertTrue(room(LIVE));
        // A button described "礼物榜" does not count, because the gift button must be described
        // exactly "礼物".
        show(host, LIVE, node(FRAME, null, null, node(BUTTON, "礼物榜", null)));
        assertFalse(menu.isMatch(host));
    }

    @Test
    public void shoppingEnterTakesEitherShapeAfterTheMoreButton() {
        AccessibilityNodeInfo inner = node(FRAME, null, null);
        // Here the more button is followed by a FrameLayout, and the click is expected on the
        // FrameLayout nested inside it.
        room(MAIN, node(BUTTON, "更多", null), node(FRAME, null, null, inner));
        assertTrue(visible(LivePlayingFun.ShoppingEnter));
        menu.onMenuSelected(host, LivePlayingFun.ShoppingEnter.toMenuItem());
        assertTrue(clicked(inner));

        AccessibilityNodeInfo leaf = node(IMAGE, "小黄车", null);
        room(MAIN, node(BUTTON, "更多", null), leaf);
        menu.onMenuSelected(host, LivePlayingFun.ShoppingEnter.toMenuItem());
        assertTrue(clicked(leaf));
        // get(1) is the prompt of this second selection, because the first selection above put its
        // own prompt at index 0.
        assertEquals("已为您打开小黄车或连接申请", host.spoken.get(1));

        room(MAIN, node(BUTTON, "更多", null), node(FRAME, null, null, node(IMAGE, null, null)));
        assertFalse(visible(LivePlayingFun.ShoppingEnter));
    }

    @Test
    public void moreLivesShowOnlyOnTheLivePlayActivity() {
        room(LIVE);
        assertTrue(visible(LivePlayingFun.MoreLivesEnter));
        room(MAIN);
        assertFalse(visible(LivePlayingFun.MoreLivesEnter));
    }

    @Test
    public void followTakesEitherNode() {
        AccessibilityNodeInfo byId = node(IMAGE, null, null);
        // A node with this resource id alone is enough for Follow, with no text or description.
        byId.setViewIdResourceName("com.ss.android.ugc.aweme:id/cb7");
        room(LIVE, byId);
        menu.onMenuSelected(host, LivePlayingFun.Follow.toMenuItem());
        assertTrue(clicked(byId));

        AccessibilityNodeInfo byText = node(TEXT, null, "关注");
        // Without the id, a "关注" text is accepted here after the "主播" and "本场点赞" texts and an
        // image. Shown alone below, it does not make Follow visible.
        room(LIVE, node(TEXT, null, "主播"), node(TEXT, null, "本场点赞"), node(IMAGE, null, null), byText);
        assertTrue(visible(LivePlayingFun.Follow));
        room(LIVE, byText);
        assertFalse(visible(LivePlayingFun.Follow));
    }

    @Test
    public void saySomethingFailsWithoutSendOrWhenTheTextIsNotSet() throws Exception {
        AutomationTask task = new AutomationTask("SaySomething", "{\"className\":\"android.widget.EditText\"}");
        AccessibilityNodeInfo edit = node(EDIT, null, "说点什么");
        room(LIVE, edit);
        assertFalse(menu.executeTask(task, "你好").isSuccess());
        // With no send node on screen the task fails, yet the text has already been set.
        assertEquals("你好", textSet(edit));

        // Every action on the edit field now returns false, so setting the text fails and the task
        // must fail before it clicks send.
        shadowOf(edit).setOnPerformActionListener((action, arguments) -> false);
        AccessibilityNodeInfo send = node(IMAGE, "发送", null);
        room(LIVE, edit, send);
        assertFalse(menu.executeTask(task, "你好").isSuccess());
        assertFalse(clicked(send));
    }
}
