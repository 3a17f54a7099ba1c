/*
 * Lists the actions offered while watching a live stream, each with a menu label and a spoken
 * success prompt, and turns each into a menu item whose id is its ordinal. The first three share
 * their labels and prompts with the reading modes, so their ids 0 to 2 line up.
 */
package com.elvator.thirdapp.plugin.tiktok;

import com.elvator.thirdapp.plugin.bean.MenuItem;

public enum LivePlayingFun {

    CommendsReading("朗读评论", "已打开评论朗读"),
    GiftsReading("朗读礼物", "已打开礼物朗读"),
    AllReading("全部朗读", "已打开全部朗读"),
    SaySomething("说点什么", "已为您发送想说的内容"),
    MoreEnter("打开更多", "已为您打开更多"),
    ShoppingEnter("打开小黄车或连接申请", "已为您打开小黄车或连接申请"),
    RedHeartGiving("点红心", "已送出小红心"),
    /**
     * GiftsGiving, JoinFanGroup and AuthorPageEnter carry a null prompt, which toMenuItem passes
     * on unchanged.
     */
    GiftsGiving("送礼物", null),
    Follow("点击关注", "已关注"),
    JoinFanGroup("加入粉丝团", null),
    AuthorPageEnter("主播主页", null),
    MoreLivesEnter("进入更多直播", "已为您打开更多直播"),
    BackHome("回到首页", "已回到首页");

    private final String desc;
    private final String successPrompt;

    LivePlayingFun(String desc, String successPrompt) {
        this.desc = desc;
        this.successPrompt = successPrompt;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getSuccessPrompt() {
        return successPrompt;
    }

    /**
     * Ids follow declaration order, so inserting or moving a constant shifts the id of every
     * constant after it.
     */
    public MenuItem toMenuItem(){
        final MenuItem menuItem = new MenuItem(this.ordinal(), this.desc);
        TiktokUtil.setMenuSuccessPrompt(menuItem, this.successPrompt);
        return menuItem;
    }

}
