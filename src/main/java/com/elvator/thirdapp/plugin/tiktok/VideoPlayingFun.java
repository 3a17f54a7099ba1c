/*
 * Lists the video-playback-page menu functions, each with a label and an optional spoken success
 * prompt; toMenuItem uses the ordinal as the item id, as MainFun does. The ordinals differ from
 * MainFun's (Like is 1 here and 6 there), so an id maps back correctly only through the enum that
 * created it.
 */
package com.elvator.thirdapp.plugin.tiktok;

import com.elvator.thirdapp.plugin.bean.MenuItem;

/**
 * @ClassName VideoPlayingFun
 * @Description 视频播放页功能菜单
 */
public enum VideoPlayingFun {
    Search("搜索", null),
    Like("喜欢点赞", "已点赞"),
    UnLike("取消点赞", "已取消点赞"),
    CommendView("查看评论", "已为您打开评论"),
    CommendPost("发布评论", "已为您发布评论"),
    PrivateMsgForwarding("私信转发", null),
    IWantSay("我想说", "已为您发送想说的内容"),
    AuthorPageEnter("主播主页", null),
    Follow("点击关注", "已关注");

    private final String desc;
    private final String successPrompt;


    VideoPlayingFun(String desc, String successPrompt) {
        this.desc = desc;
        this.successPrompt = successPrompt;
    }


    public String getDesc() {
        return desc;
    }

    public String getSuccessPrompt() {
        return successPrompt;
    }

    public MenuItem toMenuItem() {
        MenuItem menuItem = new MenuItem(ordinal(), desc);
        TiktokUtil.setMenuSuccessPrompt(menuItem, successPrompt);
        return menuItem;
    }
}
