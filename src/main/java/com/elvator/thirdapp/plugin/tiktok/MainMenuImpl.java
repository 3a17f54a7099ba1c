/*
 * Quick-menu plugin for the target app's main page. isMatch confirms that the last screen belongs
 * to the target package and records in isVideo whether a like button is visible. getMenuItems
 * builds one item per MainFun constant, and isVisible filters them using isVideo or fresh node
 * lookups. Choosing an item makes onMenuSelected pass a JSON file named after the item to
 * iSupport.executeSOP, while executeTask carries out the named AutomationTask actions this class
 * knows. isMatch must run first, since it stores the ISupport that isVisible and executeTask use.
 */
package com.elvator.thirdapp.plugin.tiktok;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.thirdapp.plugin.IPlugin;
import com.elvator.thirdapp.plugin.ISupport;
import com.elvator.thirdapp.plugin.bean.AutomationTask;
import com.elvator.thirdapp.plugin.bean.ExeResult;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 抖音菜单
 */
public class MainMenuImpl implements IPlugin {

    /**
     * Set in isMatch to true when a visible node described as the like button exists; isVisible
     * uses it to hide the like, comment, forward and author-page items elsewhere.
     */
    private boolean isVideo;
    /**
     * Null until isMatch has been called, so isVisible, which dereferences it, and most
     * executeTask actions fail before then.
     */
    private ISupport iSupport;

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getName() {
        return "抖音快捷菜单";
    }

    @Override
    public String getPackageName() {
        return TiktokUtil.PACKAGE_NAME;
    }

    @Override
    public int getVesionCode() {
        return TiktokUtil.VERSION;
    }

    @Override
    public String getMenuOrderKey() {
        return "tiktop.main.menu.v1";
    }

    @Override
    public boolean isMatch(ISupport iSupport) {
        // Stored before the package check, so the latest ISupport is kept even when the result is
        // false.
        this.iSupport = iSupport;
        if (!TiktokUtil.isInApp(iSupport)) {
            return false;
        } else {
            // 有点赞按钮即认为处于视频播放页面
            String cmdNodeJson = "{\"childCount\":0,\"className\":\"\",\"desc\":\"点赞，喜欢\",\"index\":0,\"visibleToUser\":true}";
            AccessibilityNodeInfoCompat likeNode = iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, false);
            isVideo = likeNode != null;
            iSupport.recycleNodes(likeNode);
        }
        // True for any screen of the target app; isVideo only narrows which items isVisible lets
        // through.
        return true;
    }

    @Override
    public List<MenuItem> getMenuItems() {

        List<MenuItem> menuItems = new ArrayList<>();
        // Items follow declaration order, so list index i matches the id i that toMenuItem
        // assigns.
        for (int i = 0; i < MainFun.values().length; i++) {
            MainFun mainFun = MainFun.values()[i];
            menuItems.add(mainFun.toMenuItem());
        }

        return menuItems;
    }


    @Override
    public boolean isVisible(MenuItem menuItem) {
        int id = menuItem.getId();
        // The id is the MainFun ordinal from toMenuItem; an id outside 0 to values().length - 1
        // throws ArrayIndexOutOfBoundsException.
        MainFun mainFun = MainFun.values()[id];
        switch (mainFun){
            case LiveEnter:
                // The live-stream entry is always hidden.
                return false;
            case MyHomePage:
                break;
            case LocEnter:
            case FollowEnter:
            case RecommendEnter:
                break;
            case Follow:
                // Follow shows only when a visible Button whose description equals the follow
                // label exactly is found by a live lookup.
                String cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"关注\",\"index\":-1,\"matcheWithEquals\":true,\"visibleToUser\":true}";
                AccessibilityNodeInfoCompat followNode = iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, true);
                boolean followEnable = followNode != null;
                if (followNode != null) {
                    iSupport.recycleNodes(followNode);
                }
                return followEnable;
            case Like:
            case UnLike:
                Log.e("Util_","=========isVideo:"+isVideo);
                // Like needs the node whose description carries the not-liked prefix, UnLike the
                // one with the liked prefix, so on a video page only the item matching the
                // button's current state shows; off a video page both are hidden.
                if (isVideo) {        //当前为视频播放页面
                    String cmdNodeJsonTmp="";
                    if(mainFun == MainFun.Like){
                         cmdNodeJsonTmp="{\"childCount\":0,\"className\":\"\",\"desc\":\"未点赞，喜欢\",\"index\":0,\"visibleToUser\":true}";
                    }else {
                         cmdNodeJsonTmp="{\"childCount\":0,\"className\":\"\",\"desc\":\"已点赞，喜欢\",\"index\":0,\"visibleToUser\":true}";
                    }
                    AccessibilityNodeInfoCompat node = iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJsonTmp, false);
                    Log.e("Util_","=========nodeInfo:"+node);

                    boolean enable = node != null;
                    iSupport.recycleNodes(node);
                    return enable;
                }
                return false;
            case CommendView:
            case CommendPost:
            case PrivateMsgForwarding:
            case AuthorPageEnter:
                // These items act on the current video, so they are hidden when isMatch found no
                // like button.
                if (!isVideo) {
                    return false;
                }
                break;
            case FriendsNews:
            case StartShooting:
                break;
            case FriendsFind:
                // The name is reset to the enum label on each visibility check, which also fixes
                // the file name onMenuSelected builds.
                menuItem.setName(MainFun.FriendsFind.getDesc());
                break;
            case MsgView:
            case Search:
            case CreateGroupChat:
                break;
        }

        // Every case that breaks out of the switch stays visible.
        return true;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean onGesture(int i) {
        return false;
    }

    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    @SuppressLint("InlinedApi")
    @Override
    public ExeResult executeTask(AutomationTask automationTask, String keyword) throws Exception {
        ExeResult exeResult = new ExeResult();
        // setComment finds the node described by the task's params JSON and writes the keyword
        // into it; when no node is found, success is never set.
        if (TextUtils.equals(automationTask.getAction(), "setComment")) {                                          //设置评论
            AccessibilityNodeInfoCompat editNode = iSupport.getAccessibilityNodeInfoCompatByCmdNode(automationTask.getParams(),false);
            if (editNode != null) {
                boolean textSeted = iSupport.doSetTextAction(editNode, keyword);
                iSupport.recycleNodes(editNode);
                exeResult.setSuccess(textSeted);
            }
        } else if (TextUtils.equals(automationTask.getAction(), "AuthorPageEnter")) {
            // AuthorPageEnter finds the follow button, walks its parent's children to find it
            // again, and clicks the sibling right after it.
            String cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"关注\",\"index\":-1,\"matcheWithEquals\":true,\"visibleToUser\":true}";
            AccessibilityNodeInfoCompat followNode = iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, true);
            if (followNode != null) {
                AccessibilityNodeInfoCompat pNode = followNode.getParent();
                for (int i = 0; i < pNode.getChildCount(); i++) {
                    AccessibilityNodeInfoCompat child = pNode.getChild(i);
                    if (child != null) {
                        try {
                            if (TextUtils.equals("android.widget.Button", child.getClassName())
                                    && TextUtils.equals("关注", child.getContentDescription())) {
                                // When the follow button is the last child, nothing is clicked,
                                // but the loop still stops.
                                if (i + 1 < pNode.getChildCount()) {
                                    AccessibilityNodeInfoCompat targetChild = pNode.getChild(i + 1);
                                    boolean clicked = targetChild.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                                    exeResult.setSuccess(clicked);
                                    iSupport.recycleNodes(targetChild);
                                }
                                break;
                            }
                        } finally {
                            // The finally block recycles each child, including the matched one
                            // when the loop breaks.
                            iSupport.recycleNodes(child);
                        }
                    }
                }
                iSupport.recycleNodes(followNode, pNode);
            }
        }else if (TextUtils.equals(automationTask.getAction(), "CommendPost")) {    //发布评论
            // CommendPost writes the keyword into the params node and then taps the send
            // ImageView.
            AccessibilityNodeInfoCompat editNode = iSupport.getAccessibilityNodeInfoCompatByCmdNode(automationTask.getParams(),false);
            if (editNode != null) {
                Bundle arguments = new Bundle();
                arguments.putCharSequence(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, keyword);
                // Focuses the field before setting the text, which goes in the arguments bundle.
                editNode.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
                boolean textSeted = editNode.performAction(AccessibilityNodeInfoCompat.ACTION_SET_TEXT, arguments);
                // Send is tried only when the text was set. If no send node is found, the result
                // is the set-text outcome; otherwise it is the click outcome.
                if (textSeted) {
                    String cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"发送\"}";
                    AccessibilityNodeInfoCompat sendNode = iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, true);
                    if (sendNode != null) {
                        textSeted = sendNode.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                        iSupport.recycleNodes(sendNode);
                    }
                }
                iSupport.recycleNodes(editNode);
                exeResult.setSuccess(textSeted);
            }
        } else if (TextUtils.equals(automationTask.getAction(), "pluginCustom")) {
            // pluginCustom reports success without touching the screen.
            exeResult.setSuccess(true);
        } else if (TextUtils.equals(automationTask.getAction(), "forward")) {
            AccessibilityNodeInfoCompat forwardNode = iSupport.getAccessibilityNodeInfoCompatByCmdNode(automationTask.getParams(),false);
            if (forwardNode != null) {
                // From API 24 it taps the centre of the node's screen bounds (bounds 100,200 to
                // 300,400 give 200,300) and reports success whatever the tap does; older versions
                // click the node's parent instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Rect rect = new Rect();
                    forwardNode.getBoundsInScreen(rect);
                    iSupport.click(rect.centerX(), rect.centerY());
                    exeResult.setSuccess(true);
                } else {
                    AccessibilityNodeInfoCompat targetNode = forwardNode.getParent();
                    if (targetNode != null) {
                        boolean clicked = targetNode.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                        exeResult.setSuccess(clicked);
                        iSupport.recycleNodes(targetNode);
                    }
                }
                iSupport.recycleNodes(forwardNode);
            }
        }
        return exeResult;
    }

    @Override
    public void onMenuSelected(ISupport iSupport, MenuItem menuItem) {
        Context context = iSupport.getContext();
        // Maps the item to filesDir/plugin/<package>/<name>.json, dropping slashes so a name like
        // "a/b" becomes "ab.json" and cannot add directory levels.
        File file = new File(context.getFilesDir(),
                "plugin/" + TiktokUtil.PACKAGE_NAME +
                        "/" + menuItem.getName().replace("/", "") + ".json");
        iSupport.executeSOP(this, menuItem, file);
    }


}
