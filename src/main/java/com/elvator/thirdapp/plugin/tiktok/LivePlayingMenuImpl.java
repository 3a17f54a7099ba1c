/*
 * Provides a live-room shortcut menu and an optional read-aloud mode for the target app, driven
 * through ISupport by an accessibility service. isMatch stores the ISupport, cancels any running
 * reading, and matches when a visible gift button is on screen. getMenuItems and isVisible then
 * build and filter the menu from LivePlayingFun, and onMenuSelected either clicks a located node,
 * runs a JSON SOP file, or switches reading modes. While reading is on, onAccessibilityEvent pulls
 * new comments from scroll events and gift notices from content changes, deduplicates them in
 * small queues and hands them to TiktokUtil for speech; it stops once no application window
 * belongs to the target package. isMatch must run first, since it is the only place the iSupport
 * field is set.
 */
package com.elvator.thirdapp.plugin.tiktok;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.elvator.thirdapp.plugin.IPlugin;
import com.elvator.thirdapp.plugin.ISupport;
import com.elvator.thirdapp.plugin.bean.AutomationTask;
import com.elvator.thirdapp.plugin.bean.ExeResult;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class LivePlayingMenuImpl implements IPlugin {
	/**
	 * Set only in isMatch; getShoppingNode, stop, isLivePlayingFunValid and executeTask all read
	 * this field, even when onMenuSelected was handed its own ISupport.
	 */
	private ISupport iSupport;
	
	/**
	 * Together with isGiftReportEnable this decides isRunning; onMenuSelected sets the pair, while
	 * stop and gesture 3 clear it.
	 */
	private boolean isMsgReportEnable = false;
	/**
	 * Item count of the last scroll event that was read; a later scroll with the same count is
	 * skipped, so re-scrolling an unchanged list speaks nothing.
	 */
	private int itemCount = 0;
	/**
	 * Recent comment texts in arrival order, capped at 20 by msgEnqueue and used only to avoid
	 * repeating a comment.
	 */
	private final LinkedList<String> msgSet = new LinkedList<String>();
	private boolean isGiftReportEnable = false;
	/**
	 * Recent gift descriptions, capped at 5 by giftEnqueue.
	 */
	private final LinkedList<String> giftSet = new LinkedList<String>();

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public String getName() {
		return "直播快捷菜单";
	}

	@Override
	public boolean isMatch(ISupport iSupport) {
		// Stored before stop() runs, because stop passes this field to TiktokUtil.independentStop.
		this.iSupport = iSupport;
		
		// Any reading mode left on is turned off each time matching is rechecked.
		stop();
		
		// Matches only inside the target app while a visible Button whose description equals the
		// gift label exists; the node only proves presence and is recycled at once.
		if(TiktokUtil.isInApp(iSupport)) {
			String cmdNode = "{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"礼物\",\"index\":-1,\"matcheWithEquals\":true,\"visibleToUser\":true}";
			AccessibilityNodeInfoCompat giftNode = iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNode, true);
			if(giftNode != null) {
				iSupport.recycleNodes(giftNode);
				return true;
			}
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
	public String getMenuOrderKey() {
		return "tiktop.liveplay.menu.v1";
	}

	@Override
	public List<MenuItem> getMenuItems() {
		List<MenuItem> menuItems = new ArrayList<MenuItem>();
		// One MenuItem per LivePlayingFun constant, in declaration order.
		for(int i=0; i<LivePlayingFun.values().length; i++) {
			menuItems.add(LivePlayingFun.values()[i].toMenuItem());
		}
		
		return menuItems;
	}

	@Override
	public boolean isVisible(MenuItem menuItem) {
		int id = menuItem.getId();
		// The menu id is used as an index into values(), so it must be a valid ordinal or this
		// throws ArrayIndexOutOfBoundsException.
		LivePlayingFun livePlayingFun = LivePlayingFun.values()[id];
		return isLivePlayingFunValid(livePlayingFun);
	}

	@Override
	public void onMenuSelected(ISupport iSupport, MenuItem menuItem) {
		int id = menuItem.getId();
		LivePlayingFun livePlayingFun = LivePlayingFun.values()[id];
		boolean isOK = false;
		// Reading cases only flip the report flags, and the speaking then happens in
		// onAccessibilityEvent. The three SOP cases return early and speak no prompt here; every
		// other case falls through to the prompt below.
		switch (livePlayingFun) {
		case CommendsReading:
			isOK = true;
			isGiftReportEnable = false;
			isMsgReportEnable = true;
			break;
		case GiftsReading:
			isOK = true;
			isGiftReportEnable = true;
			isMsgReportEnable = false;
			break;
		case AllReading:
			isOK = true;
			isGiftReportEnable = true;
			isMsgReportEnable = true;
			break;
		case SaySomething:
			Context context = iSupport.getContext();
			File file = new File(context.getFilesDir(), "plugin/com.ss.android.ugc.aweme/LiveSaySomething.json");
			iSupport.executeSOP(this, menuItem, file);
			
			return;
		case MoreEnter:
			String cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.RelativeLayout\",\"desc\":\"更多面板\",\"index\":-1,\"matcheWithEquals\":true,\"visibleToUser\":true}";
			isOK = iSupport.clickCmdNode(cmdNodeJson, false);
			break;
		case ShoppingEnter:
			AccessibilityNodeInfoCompat shoppingNode = getShoppingNode();
			if(shoppingNode != null) {
				isOK = shoppingNode.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
				iSupport.recycleNodes(shoppingNode);
			}
			break;
		case RedHeartGiving:
			cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"小心心\",\"index\":-1,\"matcheWithEquals\":true,\"visibleToUser\":true}";
			isOK = iSupport.clickCmdNode(cmdNodeJson, true);
			break;
		case GiftsGiving:
			cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"礼物\",\"index\":-1,\"matcheWithEquals\":true,\"visibleToUser\":true}";
			isOK = iSupport.clickCmdNode(cmdNodeJson, true);
			break;
		case Follow:
			String[] cmdNodeJsons = new String[2];
			cmdNodeJsons[0] = "{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"index\":-1,\"viewId\":\"com.ss.android.ugc.aweme:id/cb7\",\"visibleToUser\":true}";
			cmdNodeJsons[1] = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":3,\"matcheWithEquals\":true,\"text\":\"关注\",\"visibleToUser\":true}";
			AccessibilityNodeInfoCompat targetNode = iSupport.getAccessibilityNodeInfoCompatByCmdNodes(cmdNodeJsons);
			if(targetNode != null) {
				isOK = targetNode.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
			}
			iSupport.recycleNodes(targetNode);
			break;
		case JoinFanGroup:
			cmdNodeJson = "{\"childCount\":-1,\"className\":\"android.widget.RelativeLayout\",\"desc\":\"加入粉丝团\",\"index\":0,\"matcheWithEquals\":false,\"visibleToUser\":true}";
			isOK = iSupport.clickCmdNode(cmdNodeJson, true);
			break;
		case AuthorPageEnter:
			context = iSupport.getContext();
			file = new File(context.getFilesDir(), "plugin/com.ss.android.ugc.aweme/Live主播主页.json");
			iSupport.executeSOP(this, menuItem, file);
			
			return;
		case MoreLivesEnter:
			cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":0,\"matcheWithEquals\":true,\"text\":\"更多直播\",\"visibleToUser\":true}";
			isOK = iSupport.clickCmdNode(cmdNodeJson, true, -1);
			break;
		case BackHome:
			context = iSupport.getContext();
			file = new File(context.getFilesDir(), "plugin/com.ss.android.ugc.aweme/Home.json");
			iSupport.executeSOP(this, menuItem, file);
			
			return;
		default:
			break;
		}
		
		// A function's own success prompt wins when it has one; otherwise success speaks a fixed
		// opening phrase plus the description, and failure speaks a fixed error phrase, so a
		// failed click never uses the success prompt.
		if(isOK && !TextUtils.isEmpty(livePlayingFun.getSuccessPrompt())) {
			iSupport.speakNowToEnd(livePlayingFun.getSuccessPrompt());
		} else {
			iSupport.speakNowToEnd(isOK ? "已为您打开：" + livePlayingFun.getDesc() : "打开出错");
		}
	}

	@Override
	public boolean isRunning() {
		return isMsgReportEnable || isGiftReportEnable;
	}

	@Override
	public boolean onGesture(int gestureId) {
		// Gestures 3 and 4 are consumed only while reading runs; 3 also clears both flags, while 4
		// calls independentStop but leaves the flags set, so isRunning stays true.
		if(isRunning() && (gestureId == 4 || gestureId == 3)) {
			if(gestureId == 3) {
				isMsgReportEnable = false;
				isGiftReportEnable = false;
			}

			TiktokUtil.independentStop(iSupport);
			return true;
		}
		
		return false;
	}

	@Override
	public boolean onKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
		try {
			// Every event is ignored when neither report is on, including the window-state check
			// below.
			if(!isRunning()) {
				return;
			}
			
			if(accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && isMsgReportEnable) {
				if(itemCount == accessibilityEvent.getItemCount()) {
					return;
				}
				AccessibilityNodeInfo nodeInfo = accessibilityEvent.getSource();
				if(nodeInfo == null) {
					return;
				}
				itemCount = accessibilityEvent.getItemCount();
				// Each direct child of the scrolled list is flattened to text; only texts that
				// msgEnqueue accepts are spoken. The "$" is removed after the dedup check, so the
				// queue holds the raw text.
				for(int i=0; i<nodeInfo.getChildCount(); i++) {
					AccessibilityNodeInfo child = nodeInfo.getChild(i);
					if(child != null) {
						try {
							StringBuilder sb = new StringBuilder();
							getNodeText(child, sb);
							if(msgEnqueue(sb.toString())) {
								TiktokUtil.independentAddSpeak(iSupport, sb.toString().replace("$", ""));
							}
						} finally {
							child.recycle();
						}
					}
				}
				nodeInfo.recycle();
			} else if(accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED && isGiftReportEnable) {
				// Gift notices are looked for only when the changed node is a FrameLayout, and
				// only among its direct ImageView children.
				if(!TextUtils.equals("android.widget.FrameLayout", accessibilityEvent.getClassName())) {
					return;
				}
				AccessibilityNodeInfo nodeInfo = accessibilityEvent.getSource();
				if(nodeInfo != null) {
					for(int i=0; i<nodeInfo.getChildCount(); i++) {
						AccessibilityNodeInfo child = nodeInfo.getChild(i);
						if(child != null) {
							try {
								if(TextUtils.equals("android.widget.ImageView", child.getClassName())) {
									CharSequence des = child.getContentDescription();
									
									// The description needs at least one character on each side of
									// 送: "A送B" is spoken once, while "送B" never is.
									if(!TextUtils.isEmpty(des) && Pattern.matches("^.+送.+$", des) && giftEnqueue(des.toString())) {
										TiktokUtil.independentAddSpeak(iSupport, des.toString());
									}
								}
							} finally {
								child.recycle();
							}
						}
					}
					nodeInfo.recycle();
				}	
			} else if(accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
				// Reading stops when no application window has a root in the target package, for
				// example after the user leaves the app; windows with a null root are skipped
				// rather than counted.
				List<AccessibilityWindowInfo> windowInfos = iSupport.getAccessibilityService().getWindows();
				boolean isOut = true;
				for(AccessibilityWindowInfo accessibilityWindowInfo : windowInfos) {
					if(accessibilityWindowInfo.getType() == AccessibilityWindowInfo.TYPE_APPLICATION) {
						AccessibilityNodeInfo nodeInfo = accessibilityWindowInfo.getRoot();
						if(nodeInfo == null) {
							continue;
						}
						if(TextUtils.equals(TiktokUtil.PACKAGE_NAME, nodeInfo.getPackageName())) {
							isOut = false;
						}
						
						nodeInfo.recycle();
					}
				}
				
				if(isOut) {
					stop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stop() {
		// independentStop is called only on an actual change from running to stopped.
		if(isMsgReportEnable || isGiftReportEnable) {
			isMsgReportEnable = false;
			isGiftReportEnable = false;
			TiktokUtil.independentStop(iSupport);
		}
	}

	@Override
	public ExeResult executeTask(AutomationTask automationTask,
			String voiceContent) throws Exception {
		ExeResult exeResult = new ExeResult();
		
		// setComment writes voiceContent into the node matched by the task params via
		// doSetTextAction; if no node matches, exeResult is returned without setSuccess being
		// called.
		if(TextUtils.equals(automationTask.getAction(), "setComment")) {
			AccessibilityNodeInfoCompat node = iSupport.getAccessibilityNodeInfoCompatByCmdNode(automationTask.getParams(), false);
			if(node != null) {
				boolean isOK = iSupport.doSetTextAction(node, voiceContent);
				iSupport.recycleNodes(node);
				exeResult.setSuccess(isOK);
			}
		} else if(TextUtils.equals(automationTask.getAction(), "SaySomething")) {
			// SaySomething focuses the input, sets its text with the standard set-text argument,
			// then clicks the send ImageView; success needs both the text set and the click.
			AccessibilityNodeInfoCompat inputNode = iSupport.getAccessibilityNodeInfoCompatByCmdNode(automationTask.getParams(), false);
			if(inputNode != null) {
				Bundle bundle = new Bundle();
				bundle.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, voiceContent);
				inputNode.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
				boolean isOK = inputNode.performAction(AccessibilityNodeInfoCompat.ACTION_SET_TEXT, bundle);
				String cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"发送\",\"index\":-1,\"matcheWithEquals\":true}";
				isOK = isOK && iSupport.clickCmdNode(cmdNodeJson, true);
				iSupport.recycleNodes(inputNode);
				
				exeResult.setSuccess(isOK);
			}
		}
			
		return exeResult;
	}
	
	private boolean isLivePlayingFunValid(LivePlayingFun livePlayingFun) {
		// Read on every call but used only by MoreLivesEnter.
		String lastScreenName = iSupport.getLastScreenName();
		
		switch (livePlayingFun) {
		// Node-backed functions are visible only while their node exists right now; each found
		// node is recycled after the check.
		case ShoppingEnter:
			AccessibilityNodeInfoCompat shoppingNode = getShoppingNode();
			boolean isValid = shoppingNode != null;
			iSupport.recycleNodes(shoppingNode);
			
			return isValid;
		case Follow:
			String[] cmdNodeJsons = new String[2];
			cmdNodeJsons[0] = "{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"index\":-1,\"viewId\":\"com.ss.android.ugc.aweme:id/cb7\",\"visibleToUser\":true}";
			cmdNodeJsons[1] = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":3,\"matcheWithEquals\":true,\"text\":\"关注\",\"visibleToUser\":true}";
			AccessibilityNodeInfoCompat targetNode = iSupport.getAccessibilityNodeInfoCompatByCmdNodes(cmdNodeJsons);
			isValid = targetNode != null;
			iSupport.recycleNodes(targetNode);
			
			return isValid;
		case JoinFanGroup:
			String cmdNodeJson = "{\"childCount\":-1,\"className\":\"android.widget.RelativeLayout\",\"desc\":\"加入粉丝团\",\"index\":0,\"matcheWithEquals\":false,\"visibleToUser\":true}";
			targetNode = iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, true);
			isValid = targetNode != null;
			iSupport.recycleNodes(targetNode);
			
			return isValid;
		case MoreLivesEnter:
			// MoreLivesEnter is offered only when the last screen was the live-play activity;
			// every function not listed here is always visible.
			return TextUtils.equals("com.ss.android.ugc.aweme.live.LivePlayActivity", lastScreenName);
		default:
			break;
		}
		
		return true;
	}
	
	// The shopping entry is the node right after the visible "more" button
	private AccessibilityNodeInfoCompat getShoppingNode() {
		// Intermediate nodes are recycled in finally blocks; only the returned node is left for
		// the caller to recycle, as onMenuSelected and isLivePlayingFunValid do.
		AccessibilityNodeInfoCompat targetNode = null;
		AccessibilityNodeInfoCompat moreNode = null;
		AccessibilityNodeInfoCompat pNode = null;
		try {
			String cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"更多\",\"index\":-1,\"matcheWithEquals\":true,\"visibleToUser\":true}";
			moreNode = iSupport.getAccessibilityNodeInfoCompatByCmdNode(cmdNodeJson, true);
			// If no more button is found, moreNode is null, getParent throws, the catch prints it,
			// and null is returned.
			pNode = moreNode.getParent();
			// The parent's children are scanned to find the index of the more button, because the
			// sibling after it is the candidate.
			for(int i=0; i<pNode.getChildCount(); i++) {
				AccessibilityNodeInfoCompat child = pNode.getChild(i);
				if(child != null) {
					try {
						if(child.isVisibleToUser() && TextUtils.equals(child.getClassName(), "android.widget.Button") && TextUtils.equals(child.getContentDescription(), "更多")) {
							AccessibilityNodeInfoCompat node = pNode.getChild(i+1);
							try {
								// Accepted shapes are a FrameLayout with exactly one child that is
								// itself a FrameLayout, which is returned, or a leaf sibling,
								// returned as an obtain copy so the original can be recycled;
								// anything else gives null.
								if(TextUtils.equals(node.getClassName(), "android.widget.FrameLayout") && node.getChildCount() == 1) {
									targetNode = node.getChild(0);
									if(!TextUtils.equals(targetNode.getClassName(), "android.widget.FrameLayout")) {
										iSupport.recycleNodes(targetNode);
										targetNode = null;
									}
								} else if(node.getChildCount() == 0){
									targetNode = AccessibilityNodeInfoCompat.obtain(node);
								}
							} finally {
								iSupport.recycleNodes(node);
							}
							// Only the first matching more button is examined.
							break;
						}
					} finally {
						iSupport.recycleNodes(child);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			iSupport.recycleNodes(moreNode, pNode);
		}
		
		return targetNode;
	}
	
	/**
	 * Depth-first: a node's description wins over its text, and children are visited only when the
	 * node has neither; each piece ends with "; ". For example, an unlabeled parent with children
	 * described "A" and texted "B" yields "A; B; ".
	 */
	private void getNodeText(AccessibilityNodeInfo nodeInfo, StringBuilder stringBuilder) {
		if(nodeInfo == null || stringBuilder == null) {
			return;
		}
		
		CharSequence des = nodeInfo.getContentDescription();
		CharSequence text = nodeInfo.getText();
		
		if(!TextUtils.isEmpty(des)) {
			stringBuilder.append(des).append("; ");
		} else if(!TextUtils.isEmpty(text)) {
			stringBuilder.append(text).append("; ");
		}else {
			for(int i=0; i<nodeInfo.getChildCount(); i++) {
				AccessibilityNodeInfo child = nodeInfo.getChild(i);
				getNodeText(child, stringBuilder);
				if(child != null) {
					child.recycle();
				}
			}
		}
	}
	
	/**
	 * Rejects repeats of the last 20 accepted messages and any message containing a fixed phrase.
	 * When an add makes 21 entries the oldest is dropped, so a comment can be spoken again after
	 * 20 newer ones.
	 */
	private boolean msgEnqueue(String msg) {
		if(msgSet.contains(msg) || msg.contains("抖音严禁")) {
			return false;
		}
		
		msgSet.add(msg);
		if(msgSet.size() > 20) {
			msgSet.removeFirst();
		}
		
		return true;
	}
	
	/**
	 * Same scheme for gifts with a window of 5: a sixth distinct gift evicts the first, which can
	 * then be spoken again.
	 */
	private boolean giftEnqueue(String gift) {
		if(giftSet.contains(gift)) {
			return false;
		}
		
		giftSet.add(gift);
		if(giftSet.size() > 5) {
			giftSet.removeFirst();
		}
		
		return true;
	}
}
