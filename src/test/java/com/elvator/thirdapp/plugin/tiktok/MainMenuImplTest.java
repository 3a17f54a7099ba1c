/*
 * Checks MainMenuImpl on the main screen. page builds a short-video layout whose like and follow
 * descriptions decide which items show, and hiddenOn lists the MainFun items that isVisible
 * rejects, using each item id as a MainFun ordinal. step runs one AutomationTask with "好看" as the
 * text it may type. Each test shows a tree and calls isMatch before selecting or stepping.
 */
package com.elvator.thirdapp.plugin.tiktok;

import static com.elvator.thirdapp.plugin.tiktok.MainFun.*;
import static com.elvator.thirdapp.plugin.tiktok.Nodes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.thirdapp.plugin.SupportService;
import com.elvator.thirdapp.plugin.bean.AutomationTask;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuImplTest {
    private final SupportService host = Nodes.host();
    private final MainMenuImpl menu = new MainMenuImpl();
    /**
     * Reassigned by every page call, so the asserts refer to the nodes of the last page built.
     */
    private AccessibilityNodeInfo edit;
    private AccessibilityNodeInfo send;

    /** The short-video page, or the main page without a like node when likeDesc is null. */
    private AccessibilityNodeInfo page(String likeDesc, String followDesc) {
        edit = node(EDIT, null, "评论...");
        send = node(IMAGE, "发送", null);
        AccessibilityNodeInfo share = node(IMAGE, "分享，按钮", null);
        // Bounds 10,20 to 30,60 put the center at (20, 40), which is where the forward step is
        // expected to tap.
        share.setBoundsInScreen(new Rect(10, 20, 30, 60));
        return node(FRAME, null, null,
                node(LINEAR, null, null, node(BUTTON, followDesc, null), node(IMAGE, "作者头像", null)),
                node(FRAME, null, null, node(IMAGE, likeDesc, null)),
                node(FRAME, null, null, share),
                node(LINEAR, null, null, edit, send));
    }

    private List<MainFun> hiddenOn(AccessibilityNodeInfo root) {
        show(host, MAIN, root);
        assertTrue(menu.isMatch(host));
        List<MainFun> hidden = new ArrayList<>();
        for (MenuItem item : menu.getMenuItems()) {
            if (!menu.isVisible(item)) {
                hidden.add(MainFun.values()[item.getId()]);
            }
        }
        return hidden;
    }

    private boolean step(String action, String params) throws Exception {
        return menu.executeTask(new AutomationTask(action, params), "好看").isSuccess();
    }

    @Test
    public void matchesOnlyInsideTheApp() {
        // The screen name is the same but the package is foreign, so the menu must not match.
        show(host, "com.android.launcher", MAIN, page("未点赞，喜欢", "关注"));
        assertFalse(menu.isMatch(host));
        show(host, MAIN, page(null, null));
        assertTrue(menu.isMatch(host));
    }

    @Test
    public void visibleItemsFollowTheScreen() {
        // With "未点赞" only UnLike is hidden, and with "已点赞" and "取消关注" Follow and Like are hidden.
        // With no like description, the comment, forwarding and author items are hidden as well.
        // LiveEnter is hidden in every case.
        assertEquals(List.of(LiveEnter, UnLike), hiddenOn(page("未点赞，喜欢", "关注")));
        assertEquals(List.of(LiveEnter, Follow, Like), hiddenOn(page("已点赞，喜欢", "取消关注")));
        assertEquals(List.of(LiveEnter, Like, UnLike, CommendView, CommendPost, PrivateMsgForwarding, AuthorPageEnter),
                hiddenOn(page(null, "关注")));
    }

    @Test
    public void selectingRunsTheScriptNamedAfterTheItemWithoutSlashes() throws Exception {
        // Scripts are looked up under the app's files dir in plugin/ plus the package folder, by
        // item name plus ".json".
        File dir = new File(host.getFilesDir(), "plugin/com.ss.android.ugc.aweme");
        dir.mkdirs();
        Files.write(new File(dir, "进入推荐页.json").toPath(),
                "[{\"action\":\"pluginCustom\"}]".getBytes(StandardCharsets.UTF_8));
        show(host, MAIN, page(null, null));
        menu.isMatch(host);
        MenuItem item = RecommendEnter.toMenuItem();
        // The slash is expected to be stripped, so "进入/推荐页" finds "进入推荐页.json".
        item.setName("进入/推荐页");
        menu.onMenuSelected(host, item);
        // The script's single pluginCustom step leads to this prompt being spoken.
        assertEquals(List.of("已为您打开推荐页"), host.spoken);
    }

    @Test
    public void authorPageEnterClicksNothingWhenFollowIsTheLastChild() throws Exception {
        AccessibilityNodeInfo before = node(IMAGE, "作者头像", null);
        // The follow button is the last child, so no node follows it, and the step fails without
        // clicking the node before it.
        show(host, MAIN, node(FRAME, null, null, node(LINEAR, null, null, before, node(BUTTON, "关注", null))));
        menu.isMatch(host);
        assertFalse(step("AuthorPageEnter", null));
        assertFalse(clicked(before));
    }

    @Test
    public void commentAndForwardStepsActOnTheirNodes() throws Exception {
        show(host, MAIN, page("未点赞，喜欢", "关注"));
        menu.isMatch(host);
        String editNode = "{\"className\":\"android.widget.EditText\"}";

        assertTrue(step("CommendPost", editNode));
        assertEquals("好看", textSet(edit));
        assertTrue(clicked(send));

        show(host, MAIN, page("未点赞，喜欢", "关注"));
        // A fresh page supplies new edit and send nodes, and setComment is expected to set the
        // text without pressing send.
        assertTrue(step("setComment", editNode));
        assertEquals("好看", textSet(edit));
        assertFalse(clicked(send));

        assertTrue(step("forward", "{\"desc\":\"分享，按钮\"}"));
        // Forwarding is expected to dispatch a gesture instead of a node click; its first stroke
        // collapses to a single point.
        Path tap = shadowOf(host).getGesturesDispatched().get(0).description().getStroke(0).getPath();
        RectF at = new RectF();
        tap.computeBounds(at, true);
        assertEquals(new RectF(20, 40, 20, 40), at);
    }
}
