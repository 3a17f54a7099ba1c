// Stand-in for the host app, the screen reader that loads this plugin, which can't be had here: an
// AccessibilityService, made under Robolectric with Robolectric.setupService, that answers the
// plugin's ISupport calls. The screen it sees is its own getRootInActiveWindow(). Speech is a
// device and isn't rebuilt: each line spoken is printed and kept in order, and each stop counted.
package com.elvator.thirdapp.plugin;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.thirdapp.plugin.bean.AutomationTask;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SupportService extends AccessibilityService implements ISupport {
    /** Every line spoken, in order. */
    public final List<String> spoken = new ArrayList<>();
    /** How many times speech was stopped. */
    public int stops;
    /** The text that the user would dictate, handed to the plugin's script steps. */
    public String voiceContent;

    private String lastScreenPkgName;
    private String lastScreenName;

    /** Installs the plugin's step scripts into the files folder, as the host does with a plugin. */
    @Override
    public void onCreate() {
        super.onCreate();
        String scripts = "plugin/com.ss.android.ugc.aweme";
        File target = new File(getFilesDir(), scripts);
        target.mkdirs();
        try {
            for (File script : new File(getClassLoader().getResource(scripts).toURI()).listFiles()) {
                Files.copy(script.toPath(), new File(target, script.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            throw new IllegalStateException("can't install the plugin's scripts", e);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            lastScreenPkgName = Objects.toString(event.getPackageName(), null);
            lastScreenName = Objects.toString(event.getClassName(), null);
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public String getLastScreenPkgName() {
        return lastScreenPkgName;
    }

    @Override
    public String getLastScreenName() {
        return lastScreenName;
    }

    @Override
    public AccessibilityNodeInfoCompat getAccessibilityNodeInfoCompatByCmdNode(String cmdNodeJson, boolean flag) {
        try {
            return AccessibilityNodeInfoCompat.wrap(find(getRootInActiveWindow(), 0, new JSONObject(cmdNodeJson)));
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad cmdNode: " + cmdNodeJson, e);
        }
    }

    @Override
    public AccessibilityNodeInfoCompat getAccessibilityNodeInfoCompatByCmdNodes(String[] cmdNodeJsons) {
        for (String cmdNodeJson : cmdNodeJsons) {
            AccessibilityNodeInfoCompat node = getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, false);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    /** The first node, depth first, that matches every key that the cmdNode gives. */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, int index, JSONObject cmdNode) {
        if (node == null) {
            return null;
        }
        if (matches(node, index, cmdNode)) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = find(node.getChild(i), i, cmdNode);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean matches(AccessibilityNodeInfo node, int index, JSONObject cmdNode) {
        boolean equals = cmdNode.optBoolean("matcheWithEquals");
        String className = cmdNode.optString("className");
        int childCount = cmdNode.optInt("childCount", -1);
        int wantedIndex = cmdNode.optInt("index", -1);
        return (className.isEmpty() || TextUtils.equals(className, node.getClassName()))
                && textMatches(cmdNode, "desc", node.getContentDescription(), equals)
                && textMatches(cmdNode, "text", node.getText(), equals)
                && (!cmdNode.has("viewId") || TextUtils.equals(cmdNode.optString("viewId"), node.getViewIdResourceName()))
                && (childCount == -1 || childCount == node.getChildCount())
                && (wantedIndex == -1 || wantedIndex == index)
                && (!cmdNode.has("visibleToUser") || cmdNode.optBoolean("visibleToUser") == node.isVisibleToUser());
    }

    private static boolean textMatches(JSONObject cmdNode, String key, CharSequence value, boolean equals) {
        if (!cmdNode.has(key)) {
            return true;
        }
        String wanted = cmdNode.optString(key);
        String actual = value == null ? "" : value.toString();
        return equals ? actual.equals(wanted) : actual.contains(wanted);
    }

    @Override
    public void recycleNodes(AccessibilityNodeInfoCompat... nodes) {
        for (AccessibilityNodeInfoCompat node : nodes) {
            if (node != null) {
                node.unwrap().recycle();
            }
        }
    }

    @Override
    public boolean doSetTextAction(AccessibilityNodeInfoCompat node, String text) {
        Bundle arguments = new Bundle();
        arguments.putCharSequence(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
        return node.performAction(AccessibilityNodeInfoCompat.ACTION_SET_TEXT, arguments);
    }

    @Override
    public void speak(int type, String text, int mode, Object extra) {
        speakNowToEnd(text);
    }

    @Override
    public void speakNowToEnd(String text) {
        System.out.println("speak: " + text);
        spoken.add(text);
    }

    @Override
    public void stop(int type, int mode) {
        System.out.println("stop speech");
        stops++;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public AccessibilityService getAccessibilityService() {
        return this;
    }

    @Override
    public boolean clickCmdNode(String cmdNodeJson, boolean flag) {
        AccessibilityNodeInfoCompat node = getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, flag);
        boolean clicked = node != null && node.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
        recycleNodes(node);
        return clicked;
    }

    @Override
    public boolean clickCmdNode(String cmdNodeJson, boolean flag, int index) {
        return clickCmdNode(cmdNodeJson, flag);
    }

    @Override
    public void click(int x, int y) {
        Path path = new Path();
        path.moveTo(x, y);
        dispatchGesture(new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 0, 1)).build(), null, null);
    }

    /**
     * Runs a script: a JSON array of steps {"action", "params"}. "click" and "back" are done here,
     * every other step by the plugin's executeTask. Stops at the first step that fails.
     */
    @Override
    public void executeSOP(IPlugin plugin, MenuItem menuItem, File file) {
        boolean success;
        try {
            JSONArray steps = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            success = true;
            for (int i = 0; i < steps.length() && success; i++) {
                JSONObject step = steps.getJSONObject(i);
                String action = step.getString("action");
                String params = step.optString("params");
                switch (action) {
                    case "click":
                        success = clickCmdNode(params, false);
                        break;
                    case "back":
                        success = performGlobalAction(GLOBAL_ACTION_BACK);
                        break;
                    default:
                        success = plugin.executeTask(new AutomationTask(action, params), voiceContent).isSuccess();
                }
            }
        } catch (Exception e) {
            success = false;
        }
        if (!success) {
            speakNowToEnd("打开出错");
        } else if (!TextUtils.isEmpty(menuItem.getSuccessPrompt())) {
            speakNowToEnd(menuItem.getSuccessPrompt());
        }
    }
}
