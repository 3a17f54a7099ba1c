/*
 * Checks the step scripts the menus run. For a fixed list of names plus every MainFun description
 * except LiveEnter, a non-empty JSON array must exist in the host's files. Three menu items then
 * drive their scripts end to end, setting text, clicking nodes and speaking a prompt.
 */
package com.elvator.thirdapp.plugin.tiktok;

import static com.elvator.thirdapp.plugin.tiktok.Nodes.*;
import static org.junit.Assert.*;

import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.thirdapp.plugin.SupportService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The step scripts that ship with the plugin, run by the host's executeSOP. */
@RunWith(RobolectricTestRunner.class)
public class ScriptsTest {
    private final SupportService host = Nodes.host();

    @Test
    public void everyScriptThatTheMenusNameIsInstalled() throws Exception {
        // Script names outside MainFun; the MainFun names come from getDesc below.
        List<String> names = new ArrayList<>(List.of("发布评论detailvideo", "主播主页", "我想说", "LiveSaySomething", "Live主播主页", "Home"));
        for (MainFun fun : MainFun.values()) {
            // LiveEnter is left out of the check.
            if (fun != MainFun.LiveEnter) {
                names.add(fun.getDesc());
            }
        }
        for (String name : names) {
            // The file must parse as a JSON array holding at least one step. A missing file makes
            // readAllBytes throw, which fails the test.
            File script = new File(host.getFilesDir(), "plugin/com.ss.android.ugc.aweme/" + name + ".json");
            assertTrue(name, new JSONArray(new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8)).length() > 0);
        }
    }

    @Test
    public void mainMenuAuthorPageClicksTheNodeAfterFollow() {
        AccessibilityNodeInfo author = node(IMAGE, "作者头像", null);
        // Here the author node comes after "关注", the order the script clicks through;
        // MainMenuImplTest checks the opposite order.
        show(host, MAIN, node(FRAME, null, null, node(LINEAR, null, null, node(BUTTON, "关注", null), author)));
        MainMenuImpl menu = new MainMenuImpl();
        menu.isMatch(host);
        menu.onMenuSelected(host, MainFun.AuthorPageEnter.toMenuItem());
        assertTrue(clicked(author));
        assertEquals(List.of("已为您打开作者主页"), host.spoken);
    }

    @Test
    public void shortVideoIWantToSaySetsTheDictatedTextAndClicksSend() {
        AccessibilityNodeInfo edit = node(EDIT, null, "有爱评论");
        AccessibilityNodeInfo send = node(IMAGE, null, null);
        // The send node has no description and is expected to be chosen by its place after the
        // edit field in the row.
        show(host, MAIN, node(FRAME, null, null, node(LINEAR, null, null, node(IMAGE, "表情", null), edit, send)));
        VideoPlayingMenuImpl menu = new VideoPlayingMenuImpl();
        assertTrue(menu.isMatch(host));
        // voiceContent is the text the selected item is expected to type.
        host.voiceContent = "真好看";
        menu.onMenuSelected(host, VideoPlayingFun.IWantSay.toMenuItem());
        assertEquals("真好看", textSet(edit));
        assertTrue(clicked(send));
        assertEquals(List.of("已为您发送想说的内容"), host.spoken);
    }

    @Test
    public void liveRoomSaySomethingSetsTheTextAndClicksSend() {
        AccessibilityNodeInfo edit = node(EDIT, null, "说点什么");
        AccessibilityNodeInfo send = node(IMAGE, "发送", null);
        // The "礼物" button makes LivePlayingMenuImpl match, while the edit and send nodes sit
        // directly under the root.
        show(host, LIVE,
                node(FRAME, null, null, node(BUTTON, "礼物", null), edit, send));
        LivePlayingMenuImpl menu = new LivePlayingMenuImpl();
        assertTrue(menu.isMatch(host));
        host.voiceContent = "主播好";
        menu.onMenuSelected(host, LivePlayingFun.SaySomething.toMenuItem());
        assertEquals("主播好", textSet(edit));
        assertTrue(clicked(send));
        assertEquals(List.of("已为您发送想说的内容"), host.spoken);
    }
}
