// Stand-in for the host app's plugin API: one step of a script, its action and its params.
package com.elvator.thirdapp.plugin.bean;

public class AutomationTask {
    private final String action;
    private final String params;

    public AutomationTask(String action, String params) {
        this.action = action;
        this.params = params;
    }

    public String getAction() {
        return action;
    }

    public String getParams() {
        return params;
    }
}
