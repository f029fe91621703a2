/*
 * Maps app settings to tags on the XG push service and routes notification clicks to screens.
 * initPushTags turns the stored message switch and the lowest bit of the setting switch into
 * on/off tags, then sets three capability tags on every call. setTag and deleteTag both use the
 * context held by AppManager. handleNotificationClick parses the notification's custom JSON, reads
 * the page type "pt", may switch city first, and then either starts one activity or opens news
 * detail directly. sendImMessageAck reports receipt of pt "10" messages to the server and ignores
 * the reply.
 */
package com.tencent.qqhouse.managers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.live.ui.LiveListActivity;
import com.tencent.qqhouse.managers.localBoradcastManagers.CitySwitchLocalBroadcastManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.ui.MainActivity;
import com.tencent.qqhouse.ui.main.GroupActivity;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.main.NewHouseActivity;
import com.tencent.qqhouse.utils.CommonUtil;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.webview.ui.WebViewCommonActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager2 {
	private PushManager2() {
	}

	private static final class InstanceHolder {
		private static final PushManager2 INSTANCE = new PushManager2();
	}

	public static PushManager2 getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public void initPushTags() {
		boolean msgSwitch = DevicePrefs.getMessageSwitch();
		setImPushEnabled(msgSwitch);
		// 最低位表示新闻推送开关
		if ((DevicePrefs.getSettingSwitch() & 1) == 1) {
			setNewsPushEnabled(true);
		} else {
			setNewsPushEnabled(false);
		}
		// These three tags are set every time and are never deleted by this class.
		this.setCanPushH5News();
		this.setCanPushRoseNews();
		this.setCanPushTopicNews();
	}

	public void setTag(String tag) {
		XGPushManager.setTag(AppManager.getInstance().getContext(), tag);
	}

	/**
	 * Delete tag of push service
	 */
	public void deleteTag(String tag) {
		XGPushManager.deleteTag(AppManager.getInstance().getContext(), tag);
	}

	/**
	 * Joins "cityid", "_" and the id, so "12" gives "cityid_12".
	 */
	public String cityTagName(String cityid) {
		StringBuilder sb = new StringBuilder();
		sb.append("cityid").append("_").append(cityid);
		return sb.toString();
	}

	public void setImPushEnabled(boolean enabled) {
		if (enabled)
			setTag("push_im_on");
		else
			deleteTag("push_im_on");
	}

	public void setNewsPushEnabled(boolean enabled) {
		if (enabled) {
			setTag("push_news_on");
		} else {
			deleteTag("push_news_on");
		}
	}

	private void setCanPushH5News() {
		setTag("can_push_h5_news");
	}

	private void setCanPushTopicNews() {
		setTag("can_push_topic_news");
	}

	private void setCanPushRoseNews() {
		setTag("can_push_rose_news");
	}

	public void handleNotificationClick(Context context, XGPushClickedResult clickedResult) {
		if (context == null || clickedResult == null)
			return;
		String customContent = clickedResult.getCustomContent();
		// Without custom content there is no page type, so the click opens nothing.
		if (customContent == null || customContent.length() == 0) {
			return;
		}
		try {
			// This runs before the JSON is parsed, so the city broadcast goes out even when the
			// payload later fails to parse.
			if (DataCache.getCurrentCity() == null) {// 当前城市为空时切换到定位城市
				City city = DataCache.getCurrentLocationCity();
				CitySwitchLocalBroadcastManager.getInstance().sendCitySwitch(city);
			}
			JSONObject json = new JSONObject(customContent);
			// pt: 推送要打开的页面类型
			String pt = json.getString("pt");
			if (!TextUtils.isEmpty(pt) && json != null) {
				Intent intent = null;
				switch (pt) {
					case "-1":
						intent = new Intent(context, LiveListActivity.class);
						break;
					case "3":
						intent = new Intent(context, HouseDetailActivity.class);
						// The whole click result is passed on, so the detail screen reads the
						// payload itself.
						intent.putExtra("push_result", clickedResult);
						break;
					case "4":
						// Types "4" and "5" need a "cityid" key. Without it the click is dropped
						// before any intent is built.
						if (!switchCityFromPush(json)) {
							return;
						}
						intent = new Intent(context, NewHouseActivity.class);
						intent.putExtra("is_search_result", true);
						intent.putExtra("is_new_house", true);
						intent.putExtra("title_mode", "search_result");
						break;
					case "5":
						if (!switchCityFromPush(json)) {
							return;
						}
						intent = new Intent(context, GroupActivity.class);
					// Case "5" has no break and falls into "6", which only breaks, so the
					// GroupActivity intent built above is still started below.
					case "6":
						
						break;
					case "7":
						break;
					case "8":
						// 新闻详情
						try {
							String newsid = null;
							if (json.has("newsid")) {
								newsid = json.getString("newsid");
							}
							String type = null;
							if (json.has("type")) {
								type = json.getString("type");
							}
							int commentCount = 0;
							if (json.has("commentcount")) {
								commentCount = json.getInt("commentcount");
							}
							String commentId = null;
							if (json.has("commentid")) {
								commentId = json.getString("commentid");
							}

							String thumbnail = null;
							if (json.has("thumbnail")) {
								thumbnail = json.getString("thumbnail");
							}
							String defaultSummary = null;
							if (clickedResult != null) {
								defaultSummary = clickedResult.getContent();
							}
							// The notification's own content text serves as the summary unless the
							// payload supplies "summary".
							String summary = defaultSummary;
							if (json.has("summary")) {
								summary = json.getString("summary");
							}
							String pageUrl = null;
							if (json.has("pageurl")) {
								pageUrl = json.getString("pageurl");
							}
							String surl = null;
							if (json.has("surl")) {
								surl = json.getString("surl");
							}
							String roseid = null;
							if (json.has("roseid")) {
								roseid = json.getString("roseid");
							}
							NewsData newsData = new NewsData();
							// Id, type and comment id are set only when non-empty. Page URL, short
							// URL, live info, comment count, summary and thumbnail are always set,
							// the strings possibly to null.
							if (!TextUtils.isEmpty(newsid)) {
								newsData.setId(newsid);
							}
							if (!TextUtils.isEmpty(type)) {
								newsData.setType(type);
							}
							if (!TextUtils.isEmpty(commentId)) {
								newsData.setCommentid(commentId);
							}
							newsData.setPageurl(pageUrl);
							newsData.setSurl(surl);
							NewsData.LiveInfo liveInfo = new NewsData.LiveInfo();
							liveInfo.setRoseid(roseid);
							newsData.setLiveinfo(liveInfo);
							newsData.setCommentcount(commentCount);
							newsData.setSummary(summary);
							newsData.setThumbnail(thumbnail);
							CommonUtil.openNewsDetail(context, newsData);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case "9":
						intent = new Intent(context, WebViewCommonActivity.class);
						try {
							if(json.has("title")){
								String name = json.getString("title");
								intent.putExtra("webview_title", name);
							}
							// A type "9" push without "url" is dropped, while "title" is optional.
							if(json.has("url")){
								String url = json.getString("url");
								intent.putExtra("webview_load_url", url);
							}else{
								return;
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						break;
					case "10":
						// The tab changes only when the click is handled with MainActivity as the
						// context. With any other context this case does nothing.
						if (context instanceof MainActivity)
							((MainActivity) context).setCurrentTab(2);
						break;
					default:
						break;
				}
				if (intent != null)
					context.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true whenever "cityid" is present, even if reading it throws and no switch is made.
	 * False leaves the current city unchanged.
	 */
	private boolean switchCityFromPush(JSONObject json) {
		boolean isAvailable = false;
		if (json != null && json.has("cityid")) {
			isAvailable = true;
			try {
				CityManager.getInstance().switchCity(json.getString("cityid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isAvailable;
	}

	/**
	 * Send push message ack to the server
	 */
	public void sendImMessageAck(XGPushTextMessage xgPushTextMessage) {
		// Expects a non-null message, since getCustomContent is called on it directly.
		String customContent = xgPushTextMessage.getCustomContent();
		if (!TextUtils.isEmpty(customContent)) {
			try {
				JSONObject custom = new JSONObject(customContent);
				// All three keys must be present. A missing one throws JSONException, the catch
				// below swallows it, and no ack is sent.
				String pt = custom.getString("pt");
				String imMsgId = custom.getString("immsgid");
				String imMsggId = custom.getString("immsggid");
				if (!TextUtils.isEmpty(pt) && pt.equals("10") && !TextUtils.isEmpty(imMsgId)
						&& !TextUtils.isEmpty(imMsggId)) {
					// imMsggId is passed first and imMsgId second. The callback bodies are empty,
					// so success, error and cancellation are all ignored.
					RequestSender.send(HouseRequestBuilder.buildPushReportRequest(imMsggId, imMsgId),
							new HttpCallback() {

								@Override
								public void onHttpRecvOK(HttpRequest request, Object obj) {

								}

								@Override
								public void onHttpRecvError(HttpRequest request, HttpCode code, String o) {

								}

								@Override
								public void onHttpRecvCancelled(HttpRequest request) {
								}
							});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
