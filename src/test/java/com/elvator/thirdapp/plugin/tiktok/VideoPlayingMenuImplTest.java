/*
 * Checks VideoPlayingMenuImpl on the three screens the test names: the main screen with a long
 * comment hint, the detail screen and the seek-bar screen. matches rebuilds the window as a
 * FrameLayout of the given nodes and matches again, and select runs an item the way the host
 * would. step runs one AutomationTask with "好看" as its text, so later checks act on the screen
 * last matched.
 */
package com.elvator.thirdapp.plugin.tiktok;

import static com.elvator.thirdapp.plugin.tiktok.Nodes.*;
import static org.junit.Assert.*;

import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.thirdapp.plugin.SupportService;
import com.elvator.thirdapp.plugin.bean.AutomationTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayingMenuImplTest {
    private static final String DETAIL = "com.ss.android.ugc.aweme.detail.ui.DetailActivity";
    /**
     * Used only as the screen name of the window-state event; the SEEKBAR name matches with no
     * nodes at all.
     */
    private static final String SEEKBAR = "com.ss.android.ugc.aweme.feed.ui.seekbar.detailvideo.e";
    private final SupportService host = Nodes.host();
    private final VideoPlayingMenuImpl menu = new VideoPlayingMenuImpl();

    private boolean matches(String screenName, AccessibilityNodeInfo... nodes) {
        show(host, screenName, node(FRAME, null, null, nodes));
        return menu.isMatch(host);
    }

    private void select(VideoPlayingFun fun) {
        menu.onMenuSelected(host, fun.toMenuItem());
    }

    private boolean step(String action, String params) throws Exception {
        return menu.executeTask(new AutomationTask(action, params), "好看").isSuccess();
    }

    @Test
    public void matchesTheThreeScreensByTheirCommentField() {
        // On the main screen only the longer hint "有爱评论，说点好听的" matches, and the live-room hint
        // "说点什么" does not match on LIVE.
        assertFalse(matches(MAIN, node(EDIT, null, "评论...")));
        assertTrue(matches(MAIN, node(EDIT, null, "有爱评论，说点好听的")));
        assertFalse(matches(DETAIL, node(IMAGE, "评论", null)));
        assertTrue(matches(SEEKBAR));
        assertFalse(matches(LIVE, node(EDIT, null, "说点什么")));
    }

    @Test
    public void likeOrUnlikeShowsByTheLikeNodesState() {
        // Like shows while the node reads "未选中" and UnLike while it reads "已选中"; Search is visible
        // here as well.
        matches(SEEKBAR, node(IMAGE, "未选中，喜欢", null));
        assertTrue(menu.isVisible(VideoPlayingFun.Like.toMenuItem()));
        assertFalse(menu.isVisible(VideoPlayingFun.UnLike.toMenuItem()));
        assertTrue(menu.isVisible(VideoPlayingFun.Search.toMenuItem()));
        matches(SEEKBAR, node(IMAGE, "已选中，喜欢", null));
        assertFalse(menu.isVisible(VideoPlayingFun.Like.toMenuItem()));
        assertTrue(menu.isVisible(VideoPlayingFun.UnLike.toMenuItem()));
    }

    @Test
    public void clickItemsSpeakTheirPromptOrAnErrorWhenTheNodeIsMissing() {
        AccessibilityNodeInfo follow = node(BUTTON, "关注", null);
        matches(SEEKBAR, follow);
        select(VideoPlayingFun.Follow);
        select(VideoPlayingFun.CommendView);
        assertTrue(clicked(follow));
        // CommendView finds no node on this screen, so "打开出错" is spoken after Follow's prompt.
        assertEquals(List.of("已关注", "打开出错"), host.spoken);
    }

    @Test
    public void searchClicksTheSecondToLastSibling() {
        AccessibilityNodeInfo search = node(BUTTON, null, "搜索");
        AccessibilityNodeInfo back = node(BUTTON, "返回", null);
        // Of the row's four children, Search is expected to click the second to last, not the back
        // button.
        matches(SEEKBAR, node(LINEAR, null, null, back, node(EDIT, null, null), search, node(BUTTON, "清除", null)));
        select(VideoPlayingFun.Search);
        assertTrue(clicked(search));
        assertFalse(clicked(back));
        assertEquals(List.of("已为您打开：搜索"), host.spoken);
    }

    @Test
    public void saySomethingClicksTheLastVisibleImageViewButNeverChildZero() throws Exception {
        AccessibilityNodeInfo first = node(IMAGE, null, null);
        AccessibilityNodeInfo edit = node(EDIT, null, null);
        AccessibilityNodeInfo send = node(IMAGE, null, null);
        AccessibilityNodeInfo hidden = node(IMAGE, null, null);
        // A node hidden from the user does not count, so send is clicked rather than the hidden
        // last ImageView.
        hidden.setVisibleToUser(false);
        matches(SEEKBAR, node(LINEAR, null, null, first, edit, send, hidden));
        assertTrue(step("SaySomething", "{\"className\":\"android.widget.EditText\"}"));
        assertEquals("好看", textSet(edit));
        assertTrue(clicked(send));
        assertFalse(clicked(hidden));

        // With only the first ImageView and the edit field, the step still succeeds, but child
        // zero is never clicked.
        matches(SEEKBAR, node(LINEAR, null, null, first, edit));
        assertTrue(step("SaySomething", "{\"className\":\"android.widget.EditText\"}"));
        assertFalse(clicked(first));
    }

    @Test
    public void authorPageEnterClicksTheNodeAfterFollow() throws Exception {
        AccessibilityNodeInfo author = node(IMAGE, "主播头像", null);
        matches(SEEKBAR, node(LINEAR, null, null, node(TEXT, null, "@主播"), node(BUTTON, "关注", null), author));
        // The text parameter names the "@主播" node, and the click goes to the node after the follow
        // button.
        assertTrue(step("AuthorPageEnter", "{\"text\":\"@主播\"}"));
        assertTrue(clicked(author));
    }
}
