/*
 * Shared constants and helpers for the plugin's menus: the target package and version, a check
 * that the last screen belongs to that package, and wrappers around MenuItem and ISupport calls.
 * Each wrapper catches any Throwable, so a failing call does nothing instead of propagating.
 */
package com.elvator.thirdapp.plugin.tiktok;

import android.text.TextUtils;

import com.elvator.thirdapp.plugin.ISupport;
import com.elvator.thirdapp.plugin.bean.MenuItem;
import com.elvator.thirdapp.plugin.bean.PPluginInfo;
import com.elvator.thirdapp.plugin.bean.PluginInfo;

import java.util.ArrayList;
import java.util.List;

public class TiktokUtil {
    public static final String PACKAGE_NAME = "com.ss.android.ugc.aweme";             //包名
    /**
     * Returned by each menu's getVesionCode.
     */
    public static final int VERSION = 1;                    //版本号

    /**
     * 是否在APP中
     */
    public static boolean isInApp(ISupport iSupport) {
        // A null last-screen package compares unequal, so isInApp returns false rather than
        // throwing.
        return TextUtils.equals(PACKAGE_NAME, iSupport.getLastScreenPkgName());
    }

    /**
     * 设置菜单成功播报提示
     */
    public static void setMenuSuccessPrompt(MenuItem menuItem, String str) {
        try {
            // Any Throwable from the setter is discarded, leaving the item without a prompt.
            menuItem.setSuccessPrompt(str);
        } catch (Throwable e) {

        }
    }

    /**
     * 播报
     */
    public static void independentAddSpeak(ISupport iSupport, String str) {
        try {
            iSupport.speak(1, str, 1,null);
        } catch (Throwable e) {

        }
    }


    /**
     * 独立调用停止
     */
    public static void independentStop(ISupport accessibility) {
        try {
            accessibility.stop(1, 2);
        } catch (Throwable e) {

        }
    }

    /**
     * Builds info carrying only the package name and an empty PluginInfo list.
     */
    public static PPluginInfo getPPluginInfo() {
        List<PluginInfo> pluginInfos = new ArrayList<>();
        PPluginInfo pPluginInfo = new PPluginInfo();
        pPluginInfo.setPackageName(PACKAGE_NAME);
        pPluginInfo.setPluginInfos(pluginInfos);
        return pPluginInfo;
    }

}
