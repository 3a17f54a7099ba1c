// Stand-in for the host app's plugin API: an entry of PPluginInfo's list; the plugin calls none of it.
package com.elvator.thirdapp.plugin.bean;

public class PluginInfo {
}
