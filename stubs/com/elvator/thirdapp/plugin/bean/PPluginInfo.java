// Stand-in for the host app's plugin API: the package that a plugin serves, and its plugin infos.
package com.elvator.thirdapp.plugin.bean;

import java.util.List;

public class PPluginInfo {
    private String packageName;
    private List<PluginInfo> pluginInfos;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPluginInfos(List<PluginInfo> pluginInfos) {
        this.pluginInfos = pluginInfos;
    }
}
