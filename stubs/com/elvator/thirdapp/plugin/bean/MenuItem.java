// Stand-in for the host app's plugin API: a quick-menu item.
package com.elvator.thirdapp.plugin.bean;

public class MenuItem {
    private final int id;
    private String name;
    private String successPrompt;

    public MenuItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuccessPrompt() {
        return successPrompt;
    }

    public void setSuccessPrompt(String successPrompt) {
        this.successPrompt = successPrompt;
    }
}
