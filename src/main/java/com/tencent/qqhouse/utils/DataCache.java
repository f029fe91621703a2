/*
 * Persists app data as Base64 strings made by FileIoUtil.serializeToBase64 and reads them back
 * with deserializeFromBase64 plus a cast. City data goes to CityPrefs, search config to
 * CacheStore, and everything else to ConfigCache. Per-city or per-target entries build their key
 * by appending the id directly to a fixed prefix, so each load must use the same prefix and id as
 * its save. Saving the full city list also writes a flattened copy, which getCityByName searches.
 * On any caught exception, save methods return false and loaders return null; the exception is
 * only printed.
 */
package com.tencent.qqhouse.utils;

import com.tencent.qqhouse.c.CacheStore;
import com.tencent.qqhouse.c.CityPrefs;
import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.model.pojo.AppList;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CityList;
import com.tencent.qqhouse.model.pojo.GroupList;
import com.tencent.qqhouse.model.pojo.HistoryKeyword;
import com.tencent.qqhouse.model.pojo.HomeIconSetting;
import com.tencent.qqhouse.model.pojo.HomePage;
import com.tencent.qqhouse.model.pojo.HotNewsList;
import com.tencent.qqhouse.model.pojo.HouseMessage;
import com.tencent.qqhouse.model.pojo.HouseMessageMap;
import com.tencent.qqhouse.model.pojo.MessageSwitchList;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.model.pojo.NewCitySearchConfig;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.model.pojo.QueryCityList;
import com.tencent.qqhouse.model.pojo.ReminderList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Holds only static methods and no fields, so all state lives in the preference stores it writes
 * to.
 */
public class DataCache {

	// 保存城市列表
	public static boolean saveCityList(Object obj) {
		// A null list is rejected before anything is written, so the stored list and its flattened
		// copy keep their previous values.
		if (null == obj) {
			return false;
		}

		try {
			// The full list is stored before the cast below. If obj is not a CityList, the cast
			// throws and false is returned, but this entry has already been overwritten while the
			// flattened copy keeps its old value.
			CityPrefs.setCityList(FileIoUtil.serializeToBase64(obj));

			CityList cityList = ((CityList) obj);

			Iterator<Map.Entry<String, City[]>> iter = cityList.getCities()
					.entrySet().iterator();

			List<City> queryCity = new ArrayList<City>();

			// Flattens every group's array into one list in the map's iteration order; for
			// example, groups A=[c1,c2] and B=[c3] give [c1,c2,c3]. Duplicates are kept.
			while (iter.hasNext()) {
				Map.Entry<String, City[]> entry = iter.next();
				City[] city = entry.getValue();
				for (City c : city) {
					queryCity.add(c);
				}
			}

			QueryCityList query = new QueryCityList();
			query.setCities(queryCity);

			// The result of this save is not checked, so true can be returned even when the
			// flattened copy failed to store.
			saveQueryCityList(query);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 获取城市列表
	 */
	public static CityList getCityList() {
		// Returns null when reading or casting fails; the exception is only printed.
		CityList cityList = null;
		try {
			cityList = (CityList) FileIoUtil
					.deserializeFromBase64(CityPrefs.getCityList());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cityList;
	}

	// 保存城市列表
	public static boolean saveQueryCityList(Object obj) {
		try {
			CityPrefs.setQueryCityList(FileIoUtil.serializeToBase64(obj));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 根据城市名获取
	 */
	public static City getCityByName(String city) {
		City result = null;
		try {
			// Reads the flattened copy written by saveCityList rather than the grouped list, so a
			// city stored only through saveCurrentCity is not found here.
			QueryCityList cityList = (QueryCityList) FileIoUtil
					.deserializeFromBase64(CityPrefs.getQueryCityList());

			if (null != cityList && null != cityList.getCities()) {
				List<City> citys = cityList.getCities();
				// Linear scan that returns the first city whose name equals the argument exactly.
				// Null entries are skipped; a city with a null name makes equals throw, which is
				// caught and yields null.
				for (int i = 0; i < citys.size(); i++) {
					City c = citys.get(i);
					if (null != c) {
						if (c.getCityname().equals(city)) {
							result = c;
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 保存当前选择城市
	 */
	public static boolean saveCurrentCity(Object obj) {
		// The stored selection must be read before it is overwritten below, because after the
		// write getCurrentCity would no longer return null; so the event is sent only when no city
		// was stored before. The cast and getCityid run outside the try, so obj must be a non-null
		// City here.
		if (getCurrentCity() == null) { // 第一次点击才做打点
			City city = (City) obj;
			Properties p = BossSDKManager
					.buildReportProperties(BossSDKManager.IsAuto.SYSTEM);
			p.setProperty("cityid", city.getCityid());
			BossSDKManager.trackCustomEvent(AppManager.getInstance()
					.getContext(), "home_clicknum", p);
		}

		boolean result = false;
		try {
			// The event above is sent before this write, so it is reported even if the write then
			// fails, in which case the earlier selection stays in place.
			CityPrefs.setSelectCity(FileIoUtil.serializeToBase64(obj));
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取当前选择城市
	 */
	public static City getCurrentCity() {
		City city = null;
		try {
			city = (City) FileIoUtil.deserializeFromBase64(CityPrefs
					.getSelectCity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return city;
	}

	/**
	 * 保存用户名字与手机号
	 */
	public static boolean saveNameAndMobile(Object obj) {
		boolean result = false;
		// Stores under one fixed key, so each save replaces the previous value. The method returns
		// true from inside the try, and result, still false, is returned only after a caught
		// exception.
		try {
			ConfigCache.putString("name_and_mobile",
					FileIoUtil.serializeToBase64(obj));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取用户名字与手机号
	 */
	public static NameAndMobile getNameAndMobile() {
		NameAndMobile m = null;
		try {
			m = (NameAndMobile) FileIoUtil.deserializeFromBase64(ConfigCache
					.getString("name_and_mobile"));
			return m;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return m;
	}

	/**
	 * 保存频道列表
	 */
	public static boolean saveGroupList(String cityId, Object obj) {
		boolean result = false;
		try {
			String s = FileIoUtil.serializeToBase64(obj);
			// The city id is appended with no separator: id 12 gives key group_by_cityid12, and a
			// null id gives group_by_cityidnull by string concatenation.
			ConfigCache.putString("group_by_cityid"
					+ cityId, s);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取频道列表
	 */
	public static GroupList getGroupList(String cityId) {
		GroupList g = null;
		try {
			// A stored value of another type makes the cast throw; the exception is caught and
			// null is returned.
			g = (GroupList) FileIoUtil.deserializeFromBase64(ConfigCache
					.getString("group_by_cityid"
							+ cityId));
			return g;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return g;
	}

	/**
	 * 保存列表页搜索配置数据
	 */
	public static boolean saveNewCitySearchConfig(String cityId, Object obj) {
		boolean result = false;
		try {
			String s = FileIoUtil.serializeToBase64(obj);
			// Search config is kept in CacheStore and read with getString, unlike the ConfigCache
			// entries. Save and load must use the same store and key.
			CacheStore.putString("search_config"
					+ cityId, s);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取列表页搜索配置数据
	 */
	public static NewCitySearchConfig getNewCitySearchConfig(String cityId) {
		NewCitySearchConfig g = null;
		try {
			g = (NewCitySearchConfig) FileIoUtil
					.deserializeFromBase64(CacheStore
							.getString("search_config"
									+ cityId));
			return g;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return g;
	}

	/**
	 * 保存应用推荐
	 */
	public static boolean saveAppRecommend(Object obj) {
		boolean result = false;

		if (obj == null) {// 保证不会把缓存覆盖为null
			return false;
		}

		try {
			ConfigCache.putString("app_recommend",
					FileIoUtil.serializeToBase64(obj));
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取应用推荐
	 */
	public static AppList getAppRecommend() {
		AppList app = null;
		try {
			app = (AppList) FileIoUtil.deserializeFromBase64(ConfigCache
					.getString("app_recommend"));
			return app;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return app;
	}

	/**
	 * 保存加号跳转链接
	 */
	public static boolean saveAppPlusUrl(Object obj) {
		boolean result = false;

		if (obj == null) {// 保证不会把缓存覆盖为null
			return false;
		}

		try {
			ConfigCache.putString("app_plus_url",
					FileIoUtil.serializeToBase64(obj));
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 保存搜索历史记录
	 */
	public static boolean saveHistoryKeyword(String key, Object obj) {
		boolean result = false;

		try {
			String str = FileIoUtil.serializeToBase64(obj);
			// Each key gets its own history entry, e.g. key home gives history_keyword_home. The
			// whole object is serialized on each save, replacing the previous entry.
			ConfigCache.putString("history_keyword_"
					+ key, str);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取搜索历史记录
	 */
	public static HistoryKeyword getHistoryKeyword(String key) {
		HistoryKeyword hk = null;
		try {
			hk = (HistoryKeyword) FileIoUtil.deserializeFromBase64(ConfigCache
					.getString("history_keyword_"
							+ key));
			return hk;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return hk;
	}

	/**
	 * 保存新闻列表
	 */
	public static boolean saveNewsList(String cityid, Object obj) {
		boolean result = false;

		try {
			String str = FileIoUtil.serializeToBase64(obj);
			// The key is news_list_data_v1 followed directly by the city id, and getNewsList must
			// build the identical string.
			ConfigCache.putString(
					"news_list_data_v1" + cityid, str);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取新闻列表缓存
	 */
	public static List<NewsData> getNewsList(String cityid) {
		List<NewsData> newslist = null;
		try {
			// This is an unchecked cast: at runtime only the list itself is checked, not its
			// elements, so an element of another type fails only when a caller reads it as
			// NewsData.
			newslist = (List<NewsData>) FileIoUtil
					.deserializeFromBase64(ConfigCache
							.getString("news_list_data_v1"
									+ cityid));
			return newslist;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return newslist;
	}

	/**
	 * 保存首页数据
	 */
	public static boolean saveHomePage(String cityId, Object obj) {
		boolean result = false;

		try {
			String str = FileIoUtil.serializeToBase64(obj);
			// Keyed per city like the group list, so each city keeps its own cached home page.
			ConfigCache.putString(
					"home_page_by_cityid" + cityId, str);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取首页数据缓存
	 */
	public static HomePage getHomePage(String cityId) {
		HomePage targetId = null;
		try {
			targetId = (HomePage) FileIoUtil
					.deserializeFromBase64(ConfigCache
							.getString("home_page_by_cityid"
									+ cityId));
			return targetId;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return targetId;
	}

	/**
	 * 保存提醒Id
	 */
	public static boolean saveReminderList(Object obj) {
		boolean result = false;

		try {
			String str = FileIoUtil.serializeToBase64(obj);
			ConfigCache.putString("reminder_list",
					str);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取提醒Id缓存
	 */
	public static ReminderList getReminderList() {
		ReminderList reminderList = null;
		try {
			reminderList = (ReminderList) FileIoUtil
					.deserializeFromBase64(ConfigCache
							.getString("reminder_list"));
			return reminderList;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return reminderList;
	}

	/**
	 * 获取当前定位城市
	 */
	public static City getCurrentLocationCity() {
		// Falls back to the city built by DefaultCityUtil.createBeijingCity when
		// LocationManageUtil has none. Either way the returned city is also set as CityManager's
		// current city, so calling this getter changes that state.
		City city = LocationManageUtil.getInstance().getCity();
		if (city == null) {
			city = DefaultCityUtil.createBeijingCity();
			CityManager.getInstance().setCurrentCity(city);
		} else {
			CityManager.getInstance().setCurrentCity(city);
		}
		return city;
	}

	public static final void setQbDeadline(String string) {
		// Stores the string as given, without Base64 serialization.
		ConfigCache
				.putString("cache_qb_deadline", string);
	}

	/**
	 * 保存楼盘消息
	 */
	public static boolean saveHouseMessage(String targetid, Object obj) {
		boolean result = false;

		try {
			String s = FileIoUtil.serializeToBase64(obj);
			// Returns true straight from the try; result is reached only after a caught exception,
			// so it is false there.
			ConfigCache.putString(
					"house_message_list_300" + targetid,
					s);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获得targetid对应的展示楼盘
	 */
	public static HouseMessage getHouseMessage(String targetid) {
		HouseMessage hm = null;
		try {
			hm = (HouseMessage) FileIoUtil.deserializeFromBase64(ConfigCache
					.getString("house_message_list_300"
							+ targetid));
			return hm;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return hm;
	}

	/***
	 * 保存消息路由数据
	 */
	public static boolean saveMessageSwitchList(String key, Object obj) {
		boolean result = false;

		try {
			String s = FileIoUtil.serializeToBase64(obj);
			// Key is route_message_list_300 followed by the caller's key; getMessageSwitchList
			// must pass the same key.
			ConfigCache.putString(
					"route_message_list_300" + key, s);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取消息路由数据
	 */
	public static MessageSwitchList getMessageSwitchList(String key) {
		MessageSwitchList hm = null;
		try {
			hm = (MessageSwitchList) FileIoUtil
					.deserializeFromBase64(ConfigCache
							.getString("route_message_list_300"
									+ key));
			return hm;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return hm;
	}

	/**
	 * 保存热门新闻列表
	 */
	public static boolean saveHotNewsList(Object obj) {
		boolean result = false;

		try {
			String str = FileIoUtil.serializeToBase64(obj);
			ConfigCache.putString(
					"hot_news_list_data_v1", str);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取热门新闻列表缓存
	 */
	public static HotNewsList getHotNewsList() {
		HotNewsList newslist = null;
		try {
			newslist = (HotNewsList) FileIoUtil
					.deserializeFromBase64(ConfigCache
							.getString("hot_news_list_data_v1"));
			return newslist;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return newslist;
	}

	public static final void setCalculatorH5Url(String url) {
		// These URL setters and getters bypass FileIoUtil, so values are stored and returned
		// exactly as given, with no cast that could fail.
		ConfigCache.putString("calculator_h5_url",
				url);
	}

	public static final String getCalculatorH5Url() {
		return ConfigCache.getString("calculator_h5_url");
	}

	public static final void setTaxCalculatorH5Url(String url) {
		ConfigCache.putString(
				"tax_calculator_h5_url", url);
	}

	public static final String getTaxCalculatorH5Url() {
		return ConfigCache.getString("tax_calculator_h5_url");
	}

	/**
	 * 保存报名类型
	 */
	public static final void setSignUpType(String signUpType) {
		ConfigCache.putString(
				"cache_sign_up_type", signUpType);
	}

	/**
	 * 获取保存的报名类型
	 */
	public static final String getSignUpType() {
		return ConfigCache.getString("cache_sign_up_type");
	}

	public static final void setLifeDealsUrl(String url) {
		// The key ends with a space, and the setter and getter both use it, so a change must be
		// made to both or stored URLs stop being found.
		ConfigCache.putString(
				"cache_life_deals_url ", url);
	}

	public static final String getLifeDealsUrl() {
		return ConfigCache.getString("cache_life_deals_url ");
	}
	
	public static final void setBuyHouseKnowledgeUrl(String url) {
		ConfigCache.putString(
				"cache_buy_house_knowledge_url", url);
	}

	public static final String getBuyHouseKnowledgeUrl() {
		return ConfigCache.getString("cache_buy_house_knowledge_url");
	}
	
	public static final void setHouseWxArticleUrl(String url) {
		ConfigCache.putString("cache_house_wx_article_url", url);
	}

	public static final String getHouseWxArticleUrl() {
		return ConfigCache.getString("cache_house_wx_article_url");
	}
	
	public static boolean saveHouseMessageMap(String targetid, Object obj) {
		boolean result = false;

		try {
			String s = FileIoUtil.serializeToBase64(obj);
			// Uses the house_message_map prefix, separate from the house_message_list_300 entry,
			// so the same target id can hold different data in each.
			ConfigCache.putString("house_message_map"
					+ targetid, s);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static HouseMessageMap getHouseMessageMap(String targetid) {
		HouseMessageMap hm = null;
		try {
			hm = (HouseMessageMap) FileIoUtil
					.deserializeFromBase64(ConfigCache
							.getString("house_message_map"
									+ targetid));
			return hm;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return hm;
	}
	
	public static boolean saveHomeIconSetting(String cityid, Object obj) {
		boolean result = false;

		try {
			// Serialization runs inside the putString argument, so if it throws, nothing is
			// written and false is returned.
			ConfigCache.putString("cache_home_icon_setting" + cityid,
					FileIoUtil.serializeToBase64(obj));
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static HomeIconSetting getHomeIconSetting(String cityid) {
		HomeIconSetting hm = null;
		try {
			hm = (HomeIconSetting) FileIoUtil.deserializeFromBase64(ConfigCache
					.getString("cache_home_icon_setting" + cityid));
			return hm;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hm;
	}
}
