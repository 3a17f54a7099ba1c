/*
 * Defines the three reading modes offered on a live broadcast page, each pairing a menu label with
 * the prompt spoken when it is chosen, and turns each mode into a menu item.
 */
package com.elvator.thirdapp.plugin.tiktok;

import com.elvator.thirdapp.plugin.bean.MenuItem;

public enum LiveBroadcastFun {

    CommendsReading("朗读评论", "已打开评论朗读"),
    GiftsReading("朗读礼物", "已打开礼物朗读"),
    AllReading("全部朗读", "已打开全部朗读");

    private final String desc;
    private final String successPrompt;

    LiveBroadcastFun(String desc, String successPrompt) {
        this.desc = desc;
        this.successPrompt = successPrompt;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getSuccessPrompt() {
        return this.successPrompt;
    }

    /**
     * The item id is the ordinal, which is how the selection handler maps a chosen item back to
     * its constant, so reordering the constants changes the ids.
     */
    public MenuItem toMenuItem(){
        final MenuItem menuItem = new MenuItem(this.ordinal(), this.desc);
        TiktokUtil.setMenuSuccessPrompt(menuItem, this.successPrompt);
        return menuItem;
    }

}
