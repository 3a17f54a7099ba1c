// Stand-in for the host app's plugin API: the outcome of one script step.
package com.elvator.thirdapp.plugin.bean;

public class ExeResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
