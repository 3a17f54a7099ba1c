/*
 * Provides a spoken quick-action menu for the target app's video playback screens, driven through
 * the accessibility nodes that ISupport locates from JSON node descriptions. isMatch decides from
 * the last screen name and a visible edit field whether the menu applies, and it stores the
 * ISupport that isVisible and executeTask later read. getMenuItems builds one item per
 * VideoPlayingFun constant; isVisible and onMenuSelected turn an item id back into its constant to
 * check or perform that action. Some actions click nodes directly and then speak an outcome, while
 * others hand a JSON file to executeSOP. executeTask carries out named automation actions on nodes
 * found from each task's params.
 */
package com.elvator.thirdapp.plugin.tiktok;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.thirdapp.plugin.IPlugin;
import com.elvator.thirdapp.plugin.ISupport;
import com.elvator.thirdapp.plugin.bean.AutomationTask;
import com.elvator.thirdapp.plugin.bean.ExeResult;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//正在播放视频的场景
//抖音主页
public class VideoPlayingMenuImpl implements IPlugin {
	/**
	 * Set only in isMatch, so isVisible and executeTask depend on isMatch having run first;
	 * onMenuSelected uses its own parameter instead.
	 */
	private ISupport iSupport;

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public String getName() {
		return "短视频快捷菜单";
	}

	@Override
	public boolean isMatch(ISupport iSupport) {
		this.iSupport = iSupport;
		// On these two activities the menu applies only if a visible EditText exists and its text
		// is not the comment placeholder "评论...". If no EditText is found, the check below fails
		// for these names and the method returns false.
		if (TextUtils.equals("com.ss.android.ugc.aweme.main.MainActivity", iSupport.getLastScreenName())
				|| TextUtils.equals("com.ss.android.ugc.aweme.detail.ui.DetailActivity", iSupport.getLastScreenName())) {
			String cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.EditText\",\"index\":-1,\"matcheWithEquals\":false,\"visibleToUser\":true}";
			AccessibilityNodeInfoCompat editNode =  iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, true);
			if (editNode != null) {
				try {
					if (TextUtils.equals(editNode.getText(), "评论...")) {
						return false;
					}
				} finally {
					// The finally block recycles the node even on the early return false.
					iSupport.recycleNodes(editNode);
				}
				return true;
			}
		}
		// This screen name matches without any node check.
		if (TextUtils.equals("com.ss.android.ugc.aweme.feed.ui.seekbar.detailvideo.e", iSupport.getLastScreenName())) {
			return true;
		}
		return false;
	}

	@Override
	public String getPackageName() {
		return TiktokUtil.PACKAGE_NAME;
	}

	@Override
	public int getVesionCode() {
		return TiktokUtil.VERSION;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		
	}

	@Override
	public String getMenuOrderKey() {
		return "tiktop.detailvideo.menu.v1";
	}

	@Override
	public List<MenuItem> getMenuItems() {
		List<MenuItem> menuItems = new ArrayList<MenuItem>();
		// Each item is built from a constant in values() order, and the item ids are indexed back
		// into values() later.
		VideoPlayingFun[] videoPlayingFuns = VideoPlayingFun.values();
		for(int i=0; i < videoPlayingFuns.length; i++) {
			menuItems.add(videoPlayingFuns[i].toMenuItem());
		}
		
		return menuItems;
	}
	
	@Override
	public boolean isVisible(MenuItem menuItem) {
		int funId = menuItem.getId();
		boolean visible = true;
		// Assumes the item id equals the constant's index in values(); any other id selects the
		// wrong function or throws ArrayIndexOutOfBoundsException.
		VideoPlayingFun videoPlayingFun = VideoPlayingFun.values()[funId];
		// Like and UnLike are shown only when the like control is in the opposite state ("未选中" for
		// Like, "已选中" for UnLike). Every other item stays visible.
		switch (videoPlayingFun) {
		case Like://赞！
		case UnLike://取消赞！
			AccessibilityNodeInfoCompat likeNode = null;
			if (videoPlayingFun == VideoPlayingFun.Like) {
				String cmdNodeJson = "{\"childCount\":0,\"className\":\"\",\"desc\":\"未选中，喜欢\",\"index\":-1,\"visibleToUser\":true}";
				
				likeNode =  iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, false);
			} else {
				String cmdNodeJson = "{\"childCount\":0,\"className\":\"\",\"desc\":\"已选中，喜欢\",\"index\":-1,\"visibleToUser\":true}";
				
				likeNode =  iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, false);
			}
			visible = likeNode != null;
			
			iSupport.recycleNodes(likeNode);
			break;
		default:
			break;
		}
		return visible;
	}

	@Override
	public void onMenuSelected(ISupport iSupport, MenuItem menuItem) {
		int funId = menuItem.getId();
		boolean result = false;
		VideoPlayingFun videoPlayingFun = VideoPlayingFun.values()[funId];
		switch (videoPlayingFun) {
		case CommendView://评论
			String cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"评论\",\"index\":0,\"visibleToUser\":true}";
			
			result =  iSupport.clickCmdNode(cmdNodeJson, false, -1);
			break;
		case CommendPost:
			//执行SOP
			Context context = iSupport.getContext();
			// SOP scripts are read from the plugin folder under the app's files directory. The
			// method returns here, so no result is spoken for these items.
			File file = new File(context.getFilesDir(), "plugin/com.ss.android.ugc.aweme/发布评论detailvideo.json");
			iSupport.executeSOP(this, menuItem, file);
			return;
		case Follow://关注该主播
			cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"关注\",\"index\":-1,\"visibleToUser\":true}";
			
			result =  iSupport.clickCmdNode(cmdNodeJson, true);
			break;
		case AuthorPageEnter://进入主播主页。
			//执行SOP
			context = iSupport.getContext();
			file = new File(context.getFilesDir(), "plugin/com.ss.android.ugc.aweme/主播主页.json");
			iSupport.executeSOP(this, menuItem, file);
			return;
		case PrivateMsgForwarding:
			cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"分享，按钮\",\"index\":0,\"visibleToUser\":true}";
			
			AccessibilityNodeInfoCompat forwardNode =  iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, false);
			if (forwardNode != null) {
				// On API 24 and later, the code taps the centre of the node's screen bounds; for
				// example, bounds (100,200)-(140,260) give a tap at (120,230). On older versions,
				// the matched node is a leaf (childCount 0), so its parent receives ACTION_CLICK
				// instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Rect forwardRect = new Rect();
					forwardNode.getBoundsInScreen(forwardRect);
					iSupport.click(forwardRect.centerX(), forwardRect.centerY());
					result = true;
				} else {
					AccessibilityNodeInfoCompat forwardButtonNode = forwardNode.getParent();
					if (forwardButtonNode != null) {
						result =  forwardButtonNode.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
						iSupport.recycleNodes(forwardButtonNode);
					}
				}
				
				iSupport.recycleNodes(forwardNode);
			}
			break;
		case Like://赞！
		case UnLike://取消赞！
			// Like looks for the unselected state and UnLike for the selected one, so each click
			// toggles the state that isVisible checked.
			String desc = "未选中，喜欢";
			if (videoPlayingFun != VideoPlayingFun.Like) {
				desc = "已选中，喜欢";
			}
			cmdNodeJson = "{\"childCount\":0,\"className\":\"\",\"desc\":\""+desc+"\",\"index\":-1,\"visibleToUser\":true}";
			AccessibilityNodeInfoCompat likeNode =  iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, false);
			if (likeNode != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Rect likeRect = new Rect();
					likeNode.getBoundsInScreen(likeRect);
					iSupport.click(likeRect.centerX(), likeRect.centerY());
					result = true;
				} else {
					AccessibilityNodeInfoCompat likeButtonNode = likeNode.getParent();
					if (likeButtonNode != null) {
						result =  likeButtonNode.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
						iSupport.recycleNodes(likeButtonNode);
					}
				}
				
				iSupport.recycleNodes(likeNode);
			}
			break;
		case Search:
			cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.EditText\",\"index\":1,\"matcheWithEquals\":false}";
			AccessibilityNodeInfoCompat sourceNode =  iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, false);
			if (sourceNode != null) {
				AccessibilityNodeInfoCompat parentNode = sourceNode.getParent();
				// The search button is taken as the second-to-last sibling of the edit field. With
				// 4 children, for example, child 3 - 1 = index 2 is clicked. Fewer than 3 children
				// leaves result false.
				if (parentNode != null && parentNode.getChildCount()>2) {
					//搜索按钮是倒数第二个子节点
					AccessibilityNodeInfoCompat searchNode = parentNode.getChild(parentNode.getChildCount() - 2);
					if (searchNode != null) {
						result =  searchNode.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
						iSupport.recycleNodes(searchNode);
					}
					
				}
				// parentNode is recycled here even when it is null or too small.
				iSupport.recycleNodes(parentNode);
				iSupport.recycleNodes(sourceNode);
			}
			break;
		case IWantSay:
			//执行SOP
			context = iSupport.getContext();
			file = new File(context.getFilesDir(), "plugin/com.ss.android.ugc.aweme/我想说.json");
			iSupport.executeSOP(this, menuItem, file);
			return;
		default:
			break;
		}
		// On success a non-empty function-specific prompt is spoken. Otherwise the listener hears
		// "已为您打开：" plus the description on success, or "打开出错" on failure.
		if (result && !TextUtils.isEmpty(videoPlayingFun.getSuccessPrompt())) {
			iSupport.speakNowToEnd(videoPlayingFun.getSuccessPrompt());
		} else {
			iSupport.speakNowToEnd(result ? "已为您打开：" + videoPlayingFun.getDesc() : "打开出错");
		}
	}

	@Override
	public boolean onGesture(int gestureId) {
		return false;
	}

	@Override
	public boolean onKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	/**
	 * Suppresses the lint warning for the ACTION_SET_TEXT-related constants used below, which
	 * belong to a newer API level.
	 */
	@SuppressLint("InlinedApi") @Override
	public ExeResult executeTask(AutomationTask automationTask, String keyword) throws Exception {
		ExeResult exeResult = new ExeResult();
		// Each branch finds its node from the task's params JSON. When no node is found, exeResult
		// keeps its default.
		if (TextUtils.equals(automationTask.getAction(), "setComment")) {
			AccessibilityNodeInfoCompat nodeInfo =  iSupport.getAccessibilityNodeInfoCompatByCmdNode(automationTask.getParams(), false);
			if (nodeInfo != null) {
				boolean result = iSupport.doSetTextAction(nodeInfo, keyword);
				iSupport.recycleNodes(nodeInfo);
				exeResult.setSuccess(result);
			}
		} else if (TextUtils.equals(automationTask.getAction(), "AuthorPageEnter")) {//进入主页
			AccessibilityNodeInfoCompat nodeInfo =  iSupport.getAccessibilityNodeInfoCompatByCmdNode(automationTask.getParams(), false);
			// A missing node or parent leaves the result at its default, as in the other branches.
			AccessibilityNodeInfoCompat pNodeInfo = nodeInfo != null ? nodeInfo.getParent() : null;
			// Finds the follow button among the siblings and clicks the child right after it. For
			// example, a follow button at index 2 of 5 clicks child 3. The i + 1 bound skips a
			// follow button that is the last child.
			for (int i=0; pNodeInfo != null && i < pNodeInfo.getChildCount(); i++) {
				AccessibilityNodeInfoCompat child = pNodeInfo.getChild(i);
				if (child != null) {
					try {
						if (TextUtils.equals("android.widget.Button", child.getClassName())
						&& TextUtils.equals("关注", child.getContentDescription()) && i + 1 < pNodeInfo.getChildCount()) {
							AccessibilityNodeInfoCompat nextChild = pNodeInfo.getChild(i + 1);
							boolean result = nextChild.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
							exeResult.setSuccess(result);
							iSupport.recycleNodes(nextChild);
							//只执行一次，不进行goback操作
							break;
						}
					} finally {
						iSupport.recycleNodes(child);
					}
				}
			}
			
			
			// nodeInfo and pNodeInfo are recycled together, whichever of them were found.
			iSupport.recycleNodes(nodeInfo, pNodeInfo);
		} else if (TextUtils.equals(automationTask.getAction(), "pluginCustom")){
			// pluginCustom reports success without touching the UI.
			exeResult.setSuccess(true);
		} else if (TextUtils.equals(automationTask.getAction(), "SaySomething")) {
			//我想说
			AccessibilityNodeInfoCompat nodeInfo =  iSupport.getAccessibilityNodeInfoCompatByCmdNode(automationTask.getParams(), false);
			if (nodeInfo != null) {
				Bundle arguments = new Bundle();
	            arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, keyword);
	            // The node is focused first, then its text is replaced with keyword through the
	            // ACTION_SET_TEXT argument bundle.
	            nodeInfo.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
				boolean result = nodeInfo.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
				if (result) {
					//需要按发送按钮
					AccessibilityNodeInfoCompat pNodeInfo = nodeInfo.getParent();
					// After the text is set, the children are scanned from the last one down to
					// index 1, and the first visible ImageView is clicked as the send button.
					// Index 0 is never checked. If no ImageView is found, result stays true from
					// setting the text.
					for (int i=pNodeInfo.getChildCount() - 1; i > 0; i--) {
						AccessibilityNodeInfoCompat child = pNodeInfo.getChild(i);
						if (child != null) {
							try {
								if (child.isVisibleToUser() && TextUtils.equals("android.widget.ImageView", child.getClassName())) {
									result = child.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
									
									break;
								}
							} finally {
								iSupport.recycleNodes(child);
							}
						}
					}
					iSupport.recycleNodes(pNodeInfo);
				}
				iSupport.recycleNodes(nodeInfo);
				// The reported success is the click result when a send button was found, otherwise
				// the set-text result.
				exeResult.setSuccess(result);
			}
		}
		// Unknown action names return a default ExeResult.
		return exeResult;
	}

	
}
