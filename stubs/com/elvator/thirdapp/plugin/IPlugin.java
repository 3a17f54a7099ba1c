// Stand-in for the host app's plugin API, which the host hands to its plugins and no registry
// serves: only the members that this plugin overrides.
package com.elvator.thirdapp.plugin;

import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.thirdapp.plugin.bean.AutomationTask;
import com.elvator.thirdapp.plugin.bean.ExeResult;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import java.util.List;

public interface IPlugin {
    int getType();

    String getName();

    String getPackageName();

    int getVesionCode();

    String getMenuOrderKey();

    boolean isMatch(ISupport iSupport);

    List<MenuItem> getMenuItems();

    boolean isVisible(MenuItem menuItem);

    void onMenuSelected(ISupport iSupport, MenuItem menuItem);

    boolean isRunning();

    boolean onGesture(int gestureId);

    boolean onKeyEvent(KeyEvent event);

    void onAccessibilityEvent(AccessibilityEvent event);

    ExeResult executeTask(AutomationTask automationTask, String voiceContent) throws Exception;
}
