// Stand-in for the host app's plugin API: what the host offers its plugins, with only the members
// that this plugin calls. SupportService beside it implements it.
package com.elvator.thirdapp.plugin;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import com.elvator.thirdapp.plugin.bean.MenuItem;

import java.io.File;

public interface ISupport {
    String getLastScreenPkgName();

    String getLastScreenName();

    AccessibilityNodeInfoCompat getAccessibilityNodeInfoCompatByCmdNode(String cmdNodeJson, boolean flag);

    AccessibilityNodeInfoCompat getAccessibilityNodeInfoCompatByCmdNodes(String[] cmdNodeJsons);

    void recycleNodes(AccessibilityNodeInfoCompat... nodes);

    boolean doSetTextAction(AccessibilityNodeInfoCompat node, String text);

    void speak(int type, String text, int mode, Object extra);

    void speakNowToEnd(String text);

    void stop(int type, int mode);

    Context getContext();

    void executeSOP(IPlugin plugin, MenuItem menuItem, File file);

    boolean clickCmdNode(String cmdNodeJson, boolean flag);

    boolean clickCmdNode(String cmdNodeJson, boolean flag, int index);

    void click(int x, int y);

    AccessibilityService getAccessibilityService();
}
