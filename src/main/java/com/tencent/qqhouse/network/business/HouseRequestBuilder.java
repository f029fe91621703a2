/*
 * Builds the app's HTTP requests as static factory methods, plus a few plain URL strings for web
 * pages and map images. Most methods create an HttpRequest.Builder and set an HttpTag naming the
 * request kind, the HTTP method and the auth flag. Main-host builders then point at getBaseUrl()
 * and add mod/act query parameters naming the server action, and most of them also add
 * majorversion 3.6.5. IM, comment, discussion, picture and map requests use their own hosts
 * instead. Every host goes through serverRoot, except the direct-IP branch of getBaseUrl. The
 * class keeps no instance state, and its two static flags are read once at class load.
 */
package com.tencent.qqhouse.network.business;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.tencent.omgid.OMGIDSdk;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.model.IMJsonParser;
import com.tencent.qqhouse.im.model.data.JsonPhotoMessage;
import com.tencent.qqhouse.managers.ServerCommandManager;
import com.tencent.qqhouse.model.business.HouseCommentContent;
import com.tencent.qqhouse.model.pojo.DiscountHouse;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.model.pojo.ResponseStatus;
import com.tencent.qqhouse.model.pojo.SearchCondition;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.network.base.FileInput;
import com.tencent.qqhouse.network.base.HttpMethod;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.MapUtils;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HouseRequestBuilder {
    public static boolean isDebugBuild = DeviceInfoUtils.isReleaseBuild();
    /**
     * Read once when the class loads, so changing the feature later has no effect on it.
     * getImBaseUrl uses it to pick between the two IM hosts.
     */
    public static boolean isReleaseServer = DeviceInfoUtils.isFeatureEnabled();

    /**
     * Gives the single index.php endpoint that every main-host builder targets; the server tells
     * actions apart by the mod and act query parameters, not by path.
     */
    private static String getBaseUrl() {
        // The server command manager is asked on every call, so switching direct-IP mode on or off
        // affects the next request built. This branch skips serverRoot, so the system property has
        // no effect while direct IP is on.
        if (ServerCommandManager.getInstance().isDirectIpEnabled()) {
            return "http://" + ServerCommandManager.getInstance().getDirectIp() + "/" + "index.php";
        } else {
            return serverRoot("http://m.housing.example") + "/index.php";
        }
    }

    /**
     * 服务器根地址：设置了系统属性 qqhouse.server.root 时用它，否则用给定的域名
     */
    private static String serverRoot(String host) {
        // Once the property is set, its value is returned whatever host was passed in. All hosts
        // in this class then resolve to that one root, and only the appended paths differ. For
        // example, with the property set to <root>, buildImGetMessageListRequest targets
        // <root>/imkfapp/imgetmsglist/.
        return System.getProperty("qqhouse.server.root", host);
    }

    /**
     * Both the IM message builders and buildUrlInfoRequest append their /imkfapp/... paths to this
     * root. Its scheme is https, while the main host uses http.
     */
    private static String getImBaseUrl() {
        return serverRoot(isReleaseServer ? "https://im.app.example" : "https://test.app.example");
    }

    /**
     * Asks for the kft configuration with GET and auth. The request carries a bonus value derived
     * from device identity, so it is the one main-host request whose parameters depend on screen
     * and hardware details.
     */
    public static HttpRequest buildKftConfigRequest() {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_KFT_CONFIG);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "kftconfig");
        // The device signature joins seven fields with underscores in this fixed order: literal
        // appkft, screen width, screen height, manufacturer and model concatenated with no
        // separator, version 3.6.5, and "Android" followed by the SDK version. For a 1080x1920
        // screen on SDK 23 it reads appkft_1080_1920_<manufacturer><model>_3.6.5_Android23.
        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append("appkft").append("_").append(DeviceInfoUtils.getScreenWidth()).append("_").
                append(DeviceInfoUtils.getScreenHeight()).append("_").append(DeviceInfoUtils.getManufacturer() + DeviceInfoUtils.getDeviceModelName()).append("_")
                .append("3.6.5").append("_").append("Android" + DeviceInfoUtils.getSdkVersion());

        // The leading empty string makes this string concatenation from the start, so a null
        // device id becomes the text "null" rather than failing. The device id and signature are
        // joined with '|' and passed to md5Padded. Changing any field, its order or a separator
        // changes the bonus value sent.
        builder.addUrlParam("bonus", StringUtils.md5Padded("" + DeviceInfoUtils.getDeviceId() + "|" + sbBuffer.toString()));
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches the city list through act kftcitylistnew. It takes no arguments, so every call
     * produces an identical request.
     */
    public static HttpRequest buildCityListRequest() {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.CITY_LIST);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "kftcitylistnew");
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Asks for recommended apps. The platform value is fixed to android here, unlike
     * buildVersionUpgradeRequest, where the caller supplies it.
     */
    public static HttpRequest buildAppRecommendRequest() {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_APP_RECOMMEND);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "apprecommend");
        builder.addUrlParam("platform", "android");
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Reports the device's identifiers and settings. settingSwitch is sent as its decimal string,
     * for example 5 becomes "5". The omgid value is read from the SDK when the request is built,
     * not when it is sent, and producttype is always "0".
     */
    public static HttpRequest buildDeviceReportRequest(String deviceId, String token, String cityId, String xgToken, long settingSwitch) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.DEVICE_REPORT);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "devicereport");
        builder.addUrlParam("deviceid", deviceId);
        builder.addUrlParam("token", token);
        builder.addUrlParam("xgtoken", xgToken);
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("omgid", OMGIDSdk.getOmgId());
        builder.addUrlParam("switch", String.valueOf(settingSwitch));
        builder.addUrlParam("producttype", "0");
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * The stored huid from DevicePrefs is read when the request is built and sent as old_huid, so
     * a value saved later is not reflected in an already-built request.
     */
    public static HttpRequest buildHuidRequest() {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_HUID);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "huid");
        builder.addUrlParam("majorversion", "3.6.5");
        builder.addUrlParam("old_huid", DevicePrefs.getHuidNew());
        return builder.build();
    }

    /**
     * Returns a URL string rather than a request. It uses mod appwechat instead of appkft, and
     * houseId is appended as given after houseid=, with no encoding and no majorversion.
     */
    public static String getHouseInfoUrl(String houseId) {
        StringBuffer url = new StringBuffer();
        url.append(serverRoot("http://m.housing.example")).append("/");
        return url.append("index.php?mod=appwechat&act=houseinfo&houseid=").append(houseId).toString();
    }

    /**
     * Logs out through act logout. It takes no arguments, and the session identity depends on
     * whatever the auth flag attaches.
     */
    public static HttpRequest buildLogoutRequest() {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.LOGOUT);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "logout");
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches the current user's info through act getuserinfo. Like logout, it takes no arguments,
     * so the user is identified only through authentication.
     */
    public static HttpRequest buildUserInfoRequest() {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_USER_INFO);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "getuserinfo");
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches search filter settings for one city. cityId is the only caller-supplied value.
     */
    public static HttpRequest buildSearchSettingRequest(String cityId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.NEW_SEARCH_SETTING);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "searchsetting");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches type-ahead suggestions. All four caller strings are added even when empty, and rf is
     * always "kanfang".
     */
    public static HttpRequest buildSmartBoxRequest(String city, String query, String showCount, String scope) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.SMART_BOX);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "smartbox");
        builder.addUrlParam("city", city);
        builder.addUrlParam("query", query);
        builder.addUrlParam("showcount", showCount);
        builder.addUrlParam("scope", scope);
        builder.addUrlParam("rf", "kanfang");
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * cityId is sent as a parameter and also attached as extra info, so whatever handles the
     * response can tell which city the region counts belong to. This is the one main-host builder
     * here that uses mod mapsearch instead of appkft.
     */
    public static HttpRequest buildMapRegionNumberRequest(String cityId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.MAP_SEARCH_REGIONNUMBER);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "mapsearch");
        builder.addUrlParam("act", "regionnumber");
        builder.addUrlParam("cityid", cityId);
        builder.setExtraInfo(cityId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Searches houses inside a map rectangle with optional filters and paging. Every argument
     * except cityId is optional: an empty string or a condition with an empty id simply leaves
     * that parameter out of the query.
     */
    public static HttpRequest buildSearchHouseRequest(String cityId, String nlat, String nwlat, String selat, String selng,
                                                      String keyword, SearchCondition region, SearchCondition subway,
                                                      SearchCondition price, SearchCondition houseType, SearchCondition unit,
                                                      SearchCondition openDate, SearchCondition feature, String orderBy,
                                                      String page, String extraInfo) {

        HttpRequest.Builder builder = new HttpRequest.Builder();
        // The tag separates a first page from later pages of the same searchhouse action. An empty
        // page or "1" gives MAP_SEARCH_HOUSE, while "2" gives MAP_SEARCH_HOUSE_MORE. A null page
        // is treated as a first page and sends no page parameter.
        if (TextUtils.isEmpty(page) || "1".equals(page)) {
            builder.setTag(HttpTag.MAP_SEARCH_HOUSE);
        } else {
            builder.setTag(HttpTag.MAP_SEARCH_HOUSE_MORE);
        }
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "searchhouse");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("searchtype", "normal");
        // Each bound of the rectangle is added only when present, so a partial rectangle sends
        // just the bounds that were given.
        if (!TextUtils.isEmpty(nlat)) {
            builder.addUrlParam("nwlat", nlat);
        }
        if (!TextUtils.isEmpty(nwlat)) {
            builder.addUrlParam("nwlng", nwlat);
        }
        if (!TextUtils.isEmpty(selat)) {
            builder.addUrlParam("selat", selat);
        }
        if (!TextUtils.isEmpty(selng)) {
            builder.addUrlParam("selng", selng);
        }
        // A SearchCondition counts only when it is non-null and its id is non-empty, so a selected
        // "unrestricted" option whose id is empty sends nothing. The id, not any display text, is
        // what goes on the wire.
        if (region != null && !TextUtils.isEmpty(region.getId())) {
            builder.addUrlParam("region", region.getId());
        }
        if (subway != null && !TextUtils.isEmpty(subway.getId())) {
            builder.addUrlParam("subway", subway.getId());
        }
        if (price != null && !TextUtils.isEmpty(price.getId())) {
            builder.addUrlParam("price", price.getId());
        }
        if (houseType != null && !TextUtils.isEmpty(houseType.getId())) {
            builder.addUrlParam("housetype", houseType.getId());
        }
        if (openDate != null && !TextUtils.isEmpty(openDate.getId())) {
            builder.addUrlParam("opendate", openDate.getId());
        }
        if (unit != null && !TextUtils.isEmpty(unit.getId())) {
            builder.addUrlParam("unit", unit.getId());
        }
        if (feature != null && !TextUtils.isEmpty(feature.getId())) {
            builder.addUrlParam("feature", feature.getId());
        }
        // Ordering, page, extra info and keyword follow the same rule and are omitted when empty.
        // Keyword comes last, but the order of addition matters only to the builder.
        if (!TextUtils.isEmpty(orderBy)) {
            builder.addUrlParam("order", orderBy);
        }
        if (!TextUtils.isEmpty(page)) {
            builder.addUrlParam("page", page);
        }
        if (!TextUtils.isEmpty(extraInfo)) {
            builder.addUrlParam("extrainfo", extraInfo);
        }
        if (!TextUtils.isEmpty(keyword)) {
            builder.addUrlParam("keyword", keyword);
        }
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches one house's details by hid through act houseinfo. This is the request form of the
     * page URL built by getHouseInfoUrl.
     */
    public static HttpRequest buildHouseDetailRequest(String hid) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.HOUSE_DETAIL);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "houseinfo");
        builder.addUrlParam("hid", hid);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches surrounding information for one house through act housearound, keyed by hid.
     */
    public static HttpRequest buildHouseSurroundRequest(String hid) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_HOUSE_SURROUND);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "housearound");
        builder.addUrlParam("hid", hid);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches houses at a similar price to the given hid through act samepricehouse.
     */
    public static HttpRequest buildSamePriceHouseRequest(String hid) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_SAME_PRICE_HOUSE);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "samepricehouse");
        builder.addUrlParam("hid", hid);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches nearby houses for the given hid through act surroundhouse. It differs from
     * buildHouseSurroundRequest only in the act value and the tag.
     */
    public static HttpRequest buildSurroundHouseRequest(String hid) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_SURROUND_HOUSE);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "surroundhouse");
        builder.addUrlParam("hid", hid);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches news as a first load or a continuation. Paging state is passed explicitly through
     * pageflag and lastId, and this class keeps none of it.
     */
    public static HttpRequest buildNewsListRequest(String pageflag, int reqnum, String lastId, String cityId, int buttonmore) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        // Only the exact string "0" gives GET_NEWS_LIST. Any other value, including null or an
        // empty string, gives GET_NEWS_MORE.
        if ("0".equals(pageflag)) {
            builder.setTag(HttpTag.GET_NEWS_LIST);
        } else {
            builder.setTag(HttpTag.GET_NEWS_MORE);
        }
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "newslist");
        builder.addUrlParam("pageflag", pageflag);
        // The ints are turned into text by concatenation, so 20 becomes "20". buttonmore is
        // converted the same way a few lines below.
        builder.addUrlParam("reqnum", reqnum + "");
        builder.addUrlParam("lastid", lastId);
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("buttonmore", buttonmore + "");
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }


    /**
     * pageflag only chooses between the list and more tags; it is not sent to the server. Paging
     * relies on page, for example page 2 with reqnum 10.
     */
    public static HttpRequest buildAdviserListRequest(String houseId, String pageflag, int reqnum, int page) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        if ("0".equals(pageflag)) {
            builder.setTag(HttpTag.GET_HOUSE_ADVISER_LIST);
        } else {
            builder.setTag(HttpTag.GET_HOUSE_ADVISER_MORE);
        }
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "agentlist");
        builder.addUrlParam("hid", houseId);
        builder.addUrlParam("reqnum", reqnum + "");
        builder.addUrlParam("page", page + "");
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches one news article by id through act newsdetail.
     */
    public static HttpRequest buildNewsByIdRequest(String newsId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_NEWS_BY_ID);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "newsdetail");
        builder.addUrlParam("newsid", newsId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches the topic list linked to a news id through act newstopic. It shares its single
     * argument with buildNewsByIdRequest but uses a different action and tag.
     */
    public static HttpRequest buildSpecialNewsListRequest(String newsId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_SPECIAL_NEWS_LIST);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "newstopic");
        builder.addUrlParam("newsid", newsId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }


    /**
     * Fetches comments for a news target. hotId is sent as commenttype, and every argument is
     * added even when empty.
     */
    public static HttpRequest buildNewsCommentRequest(String targetId, String pageFlag, String lastId, int reqnum, String sort,
                                                      String hotId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_NEWS_COMMENT);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "newscomment");
        builder.addUrlParam("targetid", targetId);
        builder.addUrlParam("pageflag", pageFlag);
        builder.addUrlParam("lastid", lastId);
        builder.addUrlParam("reqnum", reqnum + "");
        builder.addUrlParam("sort", sort);
        builder.addUrlParam("commenttype", hotId);

        // pageFlag is also attached as extra info, so the response handler can tell a first page
        // from a later one even though both share the GET_NEWS_COMMENT tag.
        builder.setExtraInfo(pageFlag);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Posts a new news comment to the discussion host instead of the main endpoint. There are no
     * mod/act parameters and no majorversion, and every field goes in the POST body.
     */
    public static HttpRequest buildPostNewsCommentRequest(String targetId, String content, String deviceId, int req_flag) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.POST_NEWS_COMMENT);
        builder.setUrl(serverRoot("http://discuss.app.example") + "/article/comment");
        builder.setMethod(HttpMethod.POST);
        builder.setNeedAuth(true);
        builder.addPostParam("targetid", targetId);
        builder.addPostParam("content", content);
        builder.addPostParam("deviceid", deviceId);
        // code "0" and source "11" are fixed for every comment posted from here, and the reply
        // builder sends the same values.
        builder.addPostParam("code", "0");
        builder.addPostParam("source", "11");
        // The real HTTP method is POST, but the body also carries _method=PUT, a common form-based
        // method override the server can honour.
        builder.addPostParam("_method", "PUT");
        // req_flag is converted to text by concatenation, so 1 becomes "1".
        builder.addPostParam("req_flag", req_flag + "");
        return builder.build();
    }

    /**
     * Replies to an existing comment. It sends the same body as buildPostNewsCommentRequest, and
     * the comment being answered is named only by the path.
     */
    public static HttpRequest buildReplyNewsCommentRequest(String replyId, String targetId, String content, String deviceId,
                                                           int req_flag) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.REPLY_NEWS_COMMENT);
        // replyId is appended as a raw path segment after /article/comment/to/, so a value
        // containing '/' or '?' would change the path itself.
        builder.setUrl(serverRoot("http://discuss.app.example") + "/article/comment/to/" + replyId);
        builder.setMethod(HttpMethod.POST);
        builder.setNeedAuth(true);
        builder.addPostParam("targetid", targetId);
        builder.addPostParam("content", content);
        builder.addPostParam("deviceid", deviceId);
        builder.addPostParam("code", "0");
        builder.addPostParam("source", "11");
        builder.addPostParam("_method", "PUT");
        builder.addPostParam("req_flag", req_flag + "");
        return builder.build();
    }

    /**
     * Lists kft entries for one city through act kftlist.
     */
    public static HttpRequest buildKftListRequest(String cityId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.KFT_LIST);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "kftlist");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Lists ktsf entries for one city, one page at a time. page and pageSize are passed as strings
     * and sent even when empty.
     */
    public static HttpRequest buildKtsfListRequest(String cityId, String page, String pageSize) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_KTSF_LIST);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "ktsflist");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("page", page);
        builder.addUrlParam("pagesize", pageSize);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches one ktsf entry by house id. The parameter name here is houseid, while the house
     * detail builders use hid.
     */
    public static HttpRequest buildKtsfDetailRequest(String houseId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_KTSF_DETAIL);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "ktsfdetail");
        builder.addUrlParam("houseid", houseId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches nearby houses and facilities for one house in a single request through act
     * aroundhouseandequips.
     */
    public static HttpRequest buildAroundHouseAndEquipsRequest(String hid) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.AROUND_HOUSE_AND_EQUIPS);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "aroundhouseandequips");
        builder.addUrlParam("hid", hid);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Adds a house to the user's collection. The request uses GET even though it changes server
     * state, and each call sends the same parameters again, so a repeated call repeats the add.
     */
    public static HttpRequest buildCollectHouseRequest(String cityId, String houseId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.COLLECT_HOUSE);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "collecthouseadd");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("houseid", houseId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Changes a collected house's subscription. isSubscribe is passed through as given, so the
     * caller must supply the value the server expects.
     */
    public static HttpRequest buildCollectHouseModRequest(String cityId, String houseId, String isSubscribe) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.COLLECT_HOUSE_MOD);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "collecthousemod");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("houseid", houseId);
        builder.addUrlParam("issubscribe", isSubscribe);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }


    /**
     * Asks whether a house is in the user's collection for the given city through act
     * collecthousestatus.
     */
    public static HttpRequest buildCollectHouseStatusRequest(String cityId, String houseId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.COLLECT_HOUSE_STATUS);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "collecthousestatus");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("houseid", houseId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }


    /**
     * Lists the user's collected houses for one city through act collecthouselist.
     */
    public static HttpRequest buildCollectHouseListRequest(String cityId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.COLLECT_HOUSE_LIST);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "collecthouselist");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Signs up for a house using a name and mobile number. mobile must be non-null because both of
     * its getters are called while the request is built.
     */
    public static HttpRequest buildMobileSignupHouseRequest(String cityId, String houseId, NameAndMobile mobile) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.MOBILE_SIGNUP_HOUSE);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "mobilesignuphouse");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("houseid", houseId);
        builder.addUrlParam("mobile", mobile.getMobile());
        builder.addUrlParam("name", mobile.getName());
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }


    /**
     * Same parameters as buildMobileSignupHouseRequest but uses act signuphouse and its own tag,
     * so the two flows can be told apart in responses.
     */
    public static HttpRequest buildSignupHouseRequest(String cityId, String houseId, NameAndMobile mobile) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.SIGNUP_HOUSE);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "signuphouse");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("houseid", houseId);
        builder.addUrlParam("mobile", mobile.getMobile());
        builder.addUrlParam("name", mobile.getName());
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Lists house team entries for one city through act houseteamlist.
     */
    public static HttpRequest buildRequestGroupRequest(String cityId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_REQUEST_GROUP);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "houseteamlist");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Removes a house team entry, identified by both houseTeamId and houseId within the city. It
     * uses GET even though it changes server state.
     */
    public static HttpRequest buildDelRequestGroupRequest(String cityId, String houseTeamId, String houseId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.DEL_REQUEST_GROUP);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "houseteamdel");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("houseteamid", houseTeamId);
        builder.addUrlParam("houseid", houseId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }


    /**
     * Asks for the signup status of one house in a city through act housesignupstatus.
     */
    public static HttpRequest buildHouseSignupStatusRequest(String cityId, String houseId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_HOUSE_SIGNUP_STATUS);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "housesignupstatus");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("houseid", houseId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }


    /**
     * Lists the user's routes for one city through act myroute.
     */
    public static HttpRequest buildMyRouteListRequest(String cityId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.MY_ROUTE_LIST);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "myroute");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }


    /**
     * Signs up for a route with a name and mobile number. mobile must be non-null because both of
     * its getters are called.
     */
    public static HttpRequest buildMobileSignupRoutesRequest(String cityId, String houseId, String routeId, NameAndMobile mobile) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.MOBILE_SIGNUP_ROUTES);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "mobilesignuproutes");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("houseid", houseId);
        builder.addUrlParam("routeid", routeId);
        builder.addUrlParam("name", mobile.getName());
        builder.addUrlParam("mobile", mobile.getMobile());
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * The same parameters as buildMobileSignupRoutesRequest under act signuproutes. Only the order
     * of name and mobile differs.
     */
    public static HttpRequest buildSignupRoutesRequest(String cityId, String houseId, String routeId, NameAndMobile mobile) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.SIGNUP_ROUTES);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "signuproutes");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("houseid", houseId);
        builder.addUrlParam("routeid", routeId);
        builder.addUrlParam("mobile", mobile.getMobile());
        builder.addUrlParam("name", mobile.getName());
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Deletes a route signup, identified by city, house, route and house team ids together. It
     * uses GET like the other changing actions here.
     */
    public static HttpRequest buildDelSignupRouteRequest(String cityId, String houseId, String routeId, String houseTeamId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.DEL_SIGNUP_ROUTE);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "signuproutesdel");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("houseid", houseId);
        builder.addUrlParam("routeid", routeId);
        builder.addUrlParam("houseteamid", houseTeamId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Pages through a house's messages by page and lastId. It uses the same getmessagelist action
     * as buildMessageListRequest but always carries the GET_HOUSE_MESSAGE_LIST_NEW tag.
     */
    public static HttpRequest buildHouseMessageListNewRequest(String cityId, String hId, String page, String lastId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_HOUSE_MESSAGE_LIST_NEW);
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "getmessagelist");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("hid", hId);
        builder.addUrlParam("lastid", lastId);
        builder.addUrlParam("page", page);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches group or house messages. The tag chooses among four kinds, so callers can tell a
     * first load from a continuation and a group from a house.
     */
    public static HttpRequest buildMessageListRequest(String cityId, String isGroup, String requestId, String lastId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        // An empty lastId means a first load. Only isGroup equal to "1" selects the group tags;
        // null or any other value selects the house tags. For example, isGroup "1" with lastId
        // "57" gives GET_GROUP_MESSAGE_LIST_MORE.
        if (TextUtils.isEmpty(lastId)) {
            if (isGroup != null && isGroup.equals("1")) {
                builder.setTag(HttpTag.GET_GROUP_MESSAGE_LIST);
            } else {
                builder.setTag(HttpTag.GET_HOUSE_MESSAGE_LIST);
            }
        } else {
            if (isGroup != null && isGroup.equals("1")) {
                builder.setTag(HttpTag.GET_GROUP_MESSAGE_LIST_MORE);
            } else {
                builder.setTag(HttpTag.GET_HOUSE_MESSAGE_LIST_MORE);
            }
        }
        builder.setUrl(getBaseUrl());
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "getmessagelist");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("isgroup", isGroup);
        builder.addUrlParam("requestid", requestId);
        builder.addUrlParam("lastid", lastId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Marks messages as read for a city and group flag through the same setmsgread action as
     * buildSetSingleMsgReadRequest. Unlike that builder, it sends no msgid.
     */
    public static HttpRequest buildSetMsgReadRequest(String cityId, String isGroup, String lastId, String firstId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.SET_MSG_READ);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "setmsgread");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("isgroup", isGroup);
        builder.addUrlParam("firstid", lastId);
        builder.addUrlParam("firsttime", firstId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Marks one message as read. Only msgid identifies it, with no city or group parameters.
     */
    public static HttpRequest buildSetSingleMsgReadRequest(String firstId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.SET_SINGLE_MSG_READ);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "setmsgread");
        builder.addUrlParam("msgid", firstId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Updates the user's name and mobile number. discountHouse is not sent; it is only attached as
     * extra info for whoever handles the response, and mobile must be non-null.
     */
    public static HttpRequest buildUpdateUserRequest(NameAndMobile mobile, DiscountHouse discountHouse) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.UPDATE_USER);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "updateuser");
        builder.addUrlParam("mobile", mobile.getMobile());
        builder.addUrlParam("name", mobile.getName());
        builder.setExtraInfo(discountHouse);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }


    /**
     * albumType is sent as type and also attached as extra info, so responses for different album
     * types can be told apart under the same GET_PICS_TYPE tag.
     */
    public static HttpRequest buildPicsTypeRequest(String albumId, String albumType) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_PICS_TYPE);
        builder.setExtraInfo(albumType);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "getpicsbyalbumtype");
        builder.addUrlParam("albumid", albumId);
        builder.addUrlParam("type", albumType);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Asks for unread counts since the given time. The time string is passed through unchanged.
     */
    public static HttpRequest buildUnreadNumRequest(String cityId, String time) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_UNREAD_NUM);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "unreadnum");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("time", time);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Checks for an upgrade. The version name and platform come from the caller, while
     * majorversion is still the fixed 3.6.5.
     */
    public static HttpRequest buildVersionUpgradeRequest(String version, String platform) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.VERSION_UPGRADE);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "versionupgrade");
        builder.addUrlParam("versionname", version);
        builder.addUrlParam("platform", platform);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches homepage content for one city through act homepage.
     */
    public static HttpRequest buildHomepageRequest(String cityId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_HOMEPAGE);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "homepage");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }


    /**
     * Asks the server to send an SMS code to the given mobile number. The returned code is checked
     * with buildCheckSmsRequest.
     */
    public static HttpRequest buildSendSmsRequest(String mobile) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.SEND_SMS);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "sendsms");
        builder.addUrlParam("mobile", mobile);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }


    /**
     * Checks an SMS code against a mobile number. The code goes out as smscode, the same name
     * buildApplyQbRequest uses.
     */
    public static HttpRequest buildCheckSmsRequest(String mobile, String code) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.CHECK_SMS);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "checksms");
        builder.addUrlParam("mobile", mobile);
        builder.addUrlParam("smscode", code);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Returns a map image URL with one labelled point, or null when the input is null, its
     * coordinates fail validation, or encoding fails.
     */
    public static String getStaticMapUrl(ResponseStatus bottomRight) {
        String baiduStaticMapUrl = null;
        if (bottomRight != null) {
            // ResponseStatus is reused as a coordinate holder: code holds the longitude, message
            // holds the latitude, and detail holds the label text.
            String lon = bottomRight.getCode();
            String lat = bottomRight.getMessage();
            // Validation runs before Double.valueOf, so strings that cannot be parsed never reach
            // the conversion. The point is then converted with MapUtils.toBaiduCoordinate before
            // being written into the URL.
            if (MapUtils.isValidLatLng(lat, lon)) {
                LatLng baiduLatLng = MapUtils.toBaiduCoordinate(new LatLng(Double.valueOf(lat), Double.valueOf(lon)));
                String paramBaiduLon = String.valueOf(baiduLatLng.longitude);
                String paramBaiduLat = String.valueOf(baiduLatLng.latitude);
                // Map parameters put longitude first, so a converted point at longitude 116.4,
                // latitude 39.9 becomes "116.4,39.9". The label is placed at the center point.
                String paramCenter = paramBaiduLon + ',' + paramBaiduLat;
                String paramLabelPosition = paramBaiduLon + ',' + paramBaiduLat;
                String paramLabels;
                try {
                    // Commas in the label text are replaced with spaces before UTF-8 URL encoding,
                    // so the label cannot add commas to the labelStyles value.
                    paramLabels = URLEncoder.encode(bottomRight.getDetail().replace(",", " "), "utf-8") + "";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // UTF-8 is a charset every Java platform must support, so in practice this
                    // branch returns the still-null URL only in theory.
                    return baiduStaticMapUrl;
                }
                // Width 350 and height 200 are fixed, and the host still goes through serverRoot.
                baiduStaticMapUrl = serverRoot("http://api.map.baidu.com") + "/staticimage?width=350&height=200&center=" + paramCenter + "&labels=" + paramLabelPosition
                        + "&labelStyles=" + paramLabels;
            }
        }
        return baiduStaticMapUrl;
    }


    /**
     * Returns a map image URL with one marker for each valid coordinate, or null when the list is
     * null or empty. Each element uses the same layout as the single-point version: code holds the
     * longitude and message holds the latitude.
     */
    public static String getStaticMapUrl(List<ResponseStatus> coordinates) {
        String baiduStaticMapUrl = null;
        if (coordinates != null && coordinates.size() > 0) {
            String paramCenter = "";
            String paramMarkers = "";
            // Elements that fail validation are skipped. Markers are joined with "%7C", the
            // URL-encoded form of '|'. For example, two valid points give "lon1,lat1%7Clon2,lat2".
            for (int i = 0; i < coordinates.size(); i++) {
                ResponseStatus responseStatus = coordinates.get(i);
                String lon = responseStatus.getCode();
                String lat = responseStatus.getMessage();
                if (MapUtils.isValidLatLng(lat, lon)) {
                    LatLng baiduLatLng = MapUtils.toBaiduCoordinate(new LatLng(Double.valueOf(lat), Double.valueOf(lon)));
                    String paramBaiduLon = String.valueOf(baiduLatLng.longitude);
                    String paramBaiduLat = String.valueOf(baiduLatLng.latitude);
                    // The first element sets the map center, so its validity decides whether a
                    // center is set at all.
                    if (i == 0) {
                        paramCenter = paramBaiduLon + ',' + paramBaiduLat;
                    }
                    // The separator is left off only after the element at the final index.
                    if (i == coordinates.size() - 1) {
                        paramMarkers += paramBaiduLon + ',' + paramBaiduLat;
                    } else {
                        paramMarkers += paramBaiduLon + ',' + paramBaiduLat + "%7C";
                    }
                }
            }
            baiduStaticMapUrl = serverRoot("http://api.map.baidu.com") + "/staticimage?width=350&height=200&center=" + paramCenter
                    + "&markers=" + paramMarkers
                    + "&markerStyles=-1,http://static.app.example/img/baidu_static_map_flag.png";

            // Zoom depends on the list size: one element gives zoom 13, closer in, and two or more
            // give zoom 9, so the points are more likely to fit.
            if (coordinates.size() == 1) {
                baiduStaticMapUrl += "&zoom=13";
            } else {
                baiduStaticMapUrl += "&zoom=9";
            }
            // The full URL is written to the log each time it is built.
            LogUtils.logWarn("baidu map url = " + baiduStaticMapUrl);
        }
        return baiduStaticMapUrl;
    }

    // Replaces everything after the last '/' of the url with the given value.
    public static String replaceUrlFileName(String staticMap, String replaceValue) {
        // Empty or null input returns an empty string. Input with no '/' is returned unchanged.
        // Otherwise the cut is made just after the last slash, so "a/b/c.png" with "d.png" becomes
        // "a/b/d.png".
        if (TextUtils.isEmpty(staticMap)) {
            staticMap = "";
        } else {
            int index = staticMap.lastIndexOf("/");
            if (index != -1) {
                index++;
                staticMap = staticMap.substring(0, index) + replaceValue;
            }
        }
        return staticMap;
    }

    /**
     * Lists discounts with the same optional filters as buildSearchHouseRequest. page, pageSize
     * and cityId are always sent, even when empty.
     */
    public static HttpRequest buildDiscountListRequest(String cityId, String page, String pageSize, SearchCondition region, SearchCondition subway, SearchCondition price, SearchCondition houseType, SearchCondition unit, SearchCondition openDate, SearchCondition feature, String orderBy, int section) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_DISCOUNT_LIST);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        // Each filter is added only when the condition is non-null and its id is non-empty,
        // following the same rule as the house search.
        if (region != null && !TextUtils.isEmpty(region.getId())) {
            builder.addUrlParam("region", region.getId());
        }
        if (subway != null && !TextUtils.isEmpty(subway.getId())) {
            builder.addUrlParam("subway", subway.getId());
        }
        if (price != null && !TextUtils.isEmpty(price.getId())) {
            builder.addUrlParam("price", price.getId());
        }
        if (houseType != null && !TextUtils.isEmpty(houseType.getId())) {
            builder.addUrlParam("housetype", houseType.getId());
        }
        if (openDate != null && !TextUtils.isEmpty(openDate.getId())) {
            builder.addUrlParam("opendate", openDate.getId());
        }
        if (unit != null && !TextUtils.isEmpty(unit.getId())) {
            builder.addUrlParam("unit", unit.getId());
        }
        if (feature != null && !TextUtils.isEmpty(feature.getId())) {
            builder.addUrlParam("feature", feature.getId());
        }
        if (!TextUtils.isEmpty(orderBy)) {
            builder.addUrlParam("order", orderBy);
        }
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "discountslist");
        builder.addUrlParam("majorversion", "3.6.5");
        builder.addUrlParam("page", page);
        builder.addUrlParam("pagesize", pageSize);
        builder.addUrlParam("cityid", cityId);
        // section is attached as extra info only and is not sent, so the response handler can tell
        // which list section the data belongs to.
        builder.setExtraInfo(section);
        return builder.build();
    }

    /**
     * Returns the discover page URL string for a city. cityId is appended as given, and rf is
     * kanfang.
     */
    public static String getDiscoverUrl(String cityId) {
        StringBuilder url = new StringBuilder();
        url.append(serverRoot("http://m.housing.example")).append("/");
        url.append("index.php");
        url.append("?mod=").append("appkft").append("&act=discover&cityid=").append(cityId).append("&rf=kanfang");
        return url.toString();
    }

    /**
     * Fetches one page of the qb history. page and pageSize are sent as given.
     */
    public static HttpRequest buildQbHistoryRequest(String page, String pageSize) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_QB_HISTORY);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "getQBHistory");
        builder.addUrlParam("page", page);
        builder.addUrlParam("pagesize", pageSize);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Applies for qb using a mobile number and SMS code. The code is most likely obtained through
     * buildSendSmsRequest, and it is sent with the same smscode name that buildCheckSmsRequest
     * uses.
     */
    public static HttpRequest buildApplyQbRequest(String smscode, String mobile, String cityid, String qbname) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.APPLY_QB);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "applyQB");
        builder.addUrlParam("mobile", mobile);
        builder.addUrlParam("smscode", smscode);
        builder.addUrlParam("cityid", cityid);
        builder.addUrlParam("qbname", qbname);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * A POST whose mod, act and majorversion stay in the URL while the caller's map supplies the
     * body.
     */
    public static HttpRequest buildReportDevInfoRequest(Map<String, String> params) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.REPORT_DEV_INFO);
        builder.setMethod(HttpMethod.POST);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "reportdevinfo");
        builder.addUrlParam("majorversion", "3.6.5");
        // A null map sends a body with no fields. Entries are added in the map's own key iteration
        // order.
        if (params != null) {
            for (String key : params.keySet()) {
                builder.addPostParam(key, params.get(key));
            }
        }
        return builder.build();
    }

    /**
     * A POST that keeps mod, act and majorversion in the URL and puts the suggestion text, mobile,
     * city id and city name in the body.
     */
    public static HttpRequest buildSuggestRequest(String content, String mobile, String cityId, String cityName) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.SUBMIT_SUGGEST);
        builder.setMethod(HttpMethod.POST);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "submitsuggest");
        builder.addUrlParam("majorversion", "3.6.5");
        builder.addPostParam("content", content);
        builder.addPostParam("mobile", mobile);
        builder.addPostParam("cityid", cityId);
        builder.addPostParam("cityname", cityName);
        return builder.build();
    }

    /**
     * Returns the coinsui page URL string. It takes no arguments, so the result changes only when
     * the server root changes.
     */
    public static String getCoinsuiUrl() {
        StringBuilder url = new StringBuilder();
        url.append(serverRoot("http://m.housing.example")).append("/");
        url.append("index.php");
        url.append("?mod=").append("appkft").append("&act=coinsui").append("&rf=kanfang");
        return url.toString();
    }

    /**
     * Returns the intro page URL string, built the same way as getCoinsuiUrl but with act intro.
     */
    public static String getIntroUrl() {
        StringBuilder url = new StringBuilder();
        url.append(serverRoot("http://m.housing.example")).append("/");
        url.append("index.php");
        url.append("?mod=").append("appkft").append("&act=intro").append("&rf=kanfang");
        return url.toString();
    }

    /**
     * Fetches the favor list without auth, unlike most main-host builders. section is attached as
     * extra info only and is not sent.
     */
    public static HttpRequest buildFavorListRequest(String cityId, int page, int reqNum, int section) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_FAVOR_LIST);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(false);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "housewiilist");
        builder.addUrlParam("page", String.valueOf(page));
        builder.addUrlParam("reqnum", String.valueOf(reqNum));
        builder.addUrlParam("majorversion", "3.6.5");
        builder.addUrlParam("cityid", cityId);
        builder.setExtraInfo(section);
        return builder.build();
    }

    /**
     * The lottery flag is sent as "1" or "0", so both outcomes add the parameter.
     */
    public static HttpRequest buildSignInRequest(boolean lottery) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setMethod(HttpMethod.GET);
        builder.setTag(HttpTag.SIGN_IN);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "signin");
        if (lottery) {
            builder.addUrlParam("lottery", "1");
        } else {
            builder.addUrlParam("lottery", "0");
        }
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches the activity bulletin. It takes no arguments.
     */
    public static HttpRequest buildActivityBulletinRequest() {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setMethod(HttpMethod.GET);
        builder.setTag(HttpTag.ACTIVITY_BULLETIN);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "activitybulletin");
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Reports a house number string through act reporthousenum. The value is passed through
     * unchanged.
     */
    public static HttpRequest buildReportHouseNumRequest(String houseNum) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setMethod(HttpMethod.GET);
        builder.setTag(HttpTag.REPORT_HOUSE_NUM);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "reporthousenum");
        builder.addUrlParam("housenum", houseNum);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches several houses at once. ids is sent as one houseids value exactly as given, so any
     * joining of the ids is up to the caller.
     */
    public static HttpRequest buildHouseListByIdsRequest(String ids) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setMethod(HttpMethod.GET);
        builder.setTag(HttpTag.GET_HOUSE_LIST_BY_IDS);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "houselist");
        builder.addUrlParam("houseids", ids);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * page is sent and also attached as extra info, so the handler can tell page 1 from later
     * pages under the single GET_MY_GRADE_HISTORY tag.
     */
    public static HttpRequest buildMyGradeHistoryRequest(int page, int reqNum) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_MY_GRADE_HISTORY);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "scorelist");
        builder.addUrlParam("page", String.valueOf(page));
        builder.addUrlParam("reqnum", String.valueOf(reqNum));
        builder.addUrlParam("majorversion", "3.6.5");
        builder.setExtraInfo(page);
        return builder.build();
    }

    /**
     * Same shape as buildMyGradeHistoryRequest but with act prizelist. page is again attached as
     * extra info.
     */
    public static HttpRequest buildMyLotteryHistoryRequest(int page, int reqNum) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_MY_LOTTERY_HISTORY);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "prizelist");
        builder.addUrlParam("page", String.valueOf(page));
        builder.addUrlParam("reqnum", String.valueOf(reqNum));
        builder.setExtraInfo(page);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Fetches IM messages after last_id from the IM host. IM builders send no mod, act or
     * majorversion.
     */
    public static HttpRequest buildImGetMessageListRequest(String last_id) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.IM_GET_MESSAGE_LIST);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getImBaseUrl() + "/imkfapp/imgetmsglist/");
        builder.addUrlParam("lastid", last_id);
        return builder.build();
    }

    /**
     * Sends one IM message. The content sent depends on msg_channel_type, and the message object
     * rides along as extra info for the response handler.
     */
    public static HttpRequest buildImSendMessageRequest(String dialog_id, String secret, Message2 message, int msg_type, int msg_channel_type) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.IM_SEND_MESSAGE);
        builder.setMethod(HttpMethod.POST);
        builder.setNeedAuth(true);
        builder.setUrl(getImBaseUrl() + "/imkfapp/imsendmsg");
        // dialogid is left out when empty, while secret is always sent.
        if (!TextUtils.isEmpty(dialog_id)) {
            builder.addPostParam("dialogid", dialog_id);
        }
        builder.addPostParam("secret", secret);
        // For channels 2 and 3, the stored content is parsed back into an object and only its id
        // is sent as a small JSON object. For example, channel 2 with house id 123 posts
        // {"FHouseId": "123"}.
        if (msg_channel_type == 2) {
            SearchHouse searchHouse = IMJsonParser.parseJson(message.getContent(), SearchHouse.class);
            builder.addPostParam("content", String.format("{\"FHouseId\": \"%1$s\"}", searchHouse.getFid()));
        } else if (msg_channel_type == 3) {
            NewsData newsData = IMJsonParser.parseJson(message.getContent(), NewsData.class);
            builder.addPostParam("content", String.format("{\"newsId\": \"%1$s\"}", newsData.getId()));
        } else if (msg_channel_type == 4 || msg_channel_type == 1) {
            builder.addPostParam("content", message.getContent());
        } else if (msg_channel_type == -2) {
            builder.addPostParam("content", message.getContent());
            // Channel -2 sends its content like channel 1 and is rewritten to 1 before the channel
            // parameter is added below, so the server receives channel 1.
            msg_channel_type = 1;
        } else if (msg_channel_type == 5) {
            JsonPhotoMessage post = IMJsonParser.parseJson(message.getContent(), JsonPhotoMessage.class);
            // A photo whose content does not parse sends no content field. Channel values not
            // handled here also send none.
            if (post != null) {
                String jsonText = String.format("{\"imageResourceId\": \"%1$s\"}", post.getImageResourceId());
                builder.addPostParam("content", jsonText);
            }
        }
        // Added after the branches on purpose, so the channel sent reflects any rewrite above.
        builder.addPostParam("type", String.valueOf(msg_type));
        builder.addPostParam("channel", String.valueOf(msg_channel_type));
        builder.setExtraInfo(message);
        return builder.build();
    }

    /**
     * Marks a dialog message as read. mDi must be non-null because its type is read while
     * building, and the dialog is also attached as extra info.
     */
    public static HttpRequest buildImSetMessageReadRequest(String dialog_id, String msg_id, Dialog2 mDi) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.IM_SET_MESSAGE_READ);
        builder.setMethod(HttpMethod.POST);
        builder.setNeedAuth(true);
        builder.setUrl(getImBaseUrl() + "/imkfapp/immsgsetread");
        builder.addPostParam("dialogid", dialog_id);
        builder.addPostParam("msgid", msg_id);
        builder.addPostParam("type", String.valueOf(mDi.getType()));
        builder.setExtraInfo(mDi);
        return builder.build();
    }

    /**
     * Checks a group's state through a GET to the IM host.
     */
    public static HttpRequest buildImCheckGroupStateRequest(String groupid) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.IM_CHECK_GROUP_STATE);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getImBaseUrl() + "/imkfapp/checkIMGroupState/");
        builder.addUrlParam("groupid", groupid);
        return builder.build();
    }

    /**
     * Joins a group through a POST that carries only groupid.
     */
    public static HttpRequest buildImJoinGroupRequest(String groupid) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.IM_JOIN_GROUP);
        builder.setMethod(HttpMethod.POST);
        builder.setNeedAuth(true);
        builder.setUrl(getImBaseUrl() + "/imkfapp/joingroup");
        builder.addPostParam("groupid", groupid);
        return builder.build();
    }

    /**
     * Leaves a group. It has the same shape as buildImJoinGroupRequest with a different path.
     */
    public static HttpRequest buildImQuitGroupRequest(String groupid) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.IM_QUIT_GROUP);
        builder.setMethod(HttpMethod.POST);
        builder.setNeedAuth(true);
        builder.setUrl(getImBaseUrl() + "/imkfapp/quitGroup");
        builder.addPostParam("groupid", groupid);
        return builder.build();
    }

    /**
     * groupid is both sent and attached as extra info, so concurrent info requests for different
     * groups can be matched to their responses.
     */
    public static HttpRequest buildImGetGroupInfoRequest(String groupid) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.IM_GET_GROUP_INFO);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getImBaseUrl() + "/imkfapp/getGroupInfo/");
        builder.addUrlParam("groupid", groupid);
        builder.setExtraInfo(groupid);
        return builder.build();
    }

    /**
     * Sets a group's silent mode. isSilent is sent as switch exactly as given.
     */
    public static HttpRequest buildImGroupSetSilentRequest(String groupid, String isSilent) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.IM_GROUP_SET_SILENT);
        builder.setMethod(HttpMethod.POST);
        builder.setNeedAuth(true);
        builder.setUrl(getImBaseUrl() + "/imkfapp/setSilent");
        builder.addPostParam("groupid", groupid);
        builder.addPostParam("switch", isSilent);
        return builder.build();
    }

    /**
     * Sets a blacklist switch. dialogId is sent under the field name userId, and isBlack is sent
     * as switch.
     */
    public static HttpRequest buildImSetBlackRequest(String dialogId, String isBlack) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.IM_SET_BLACK);
        builder.setMethod(HttpMethod.POST);
        builder.setNeedAuth(true);
        builder.setUrl(getImBaseUrl() + "/imkfapp/setBlack");
        builder.addPostParam("userId", dialogId);
        builder.addPostParam("switch", isBlack);
        return builder.build();
    }

    /**
     * Sends no majorversion. page is sent as suggesttype in decimal form.
     */
    public static HttpRequest buildBigDataSuggestRequest(String cityId, int page) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.BIG_DATA_SUGGEST);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "bigdatasuggest");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("suggesttype", String.valueOf(page));
        return builder.build();
    }

    /**
     * A POST without auth. The circle definition in params goes in the body, while page and reqnum
     * stay in the URL.
     */
    public static HttpRequest buildSearchByCircleRequest(String cityId, String params, int pageNum, int reqNum) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.SEARCH_BY_CIRCLE);
        builder.setMethod(HttpMethod.POST);
        builder.setNeedAuth(false);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "searchbycircle");
        builder.addUrlParam("cityid", cityId);
        builder.addPostParam("params", params);
        builder.addUrlParam("page", String.valueOf(pageNum));
        builder.addUrlParam("reqnum", String.valueOf(reqNum));
        return builder.build();
    }

    /**
     * Fetches a city's splash content without auth. cityId is attached as extra info so responses
     * can be matched to a city.
     */
    public static HttpRequest buildCitySplashRequest(String cityId) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_CITY_SPLASH);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(false);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "citysplash");
        builder.addUrlParam("cityid", cityId);
        builder.setExtraInfo(cityId);
        return builder.build();
    }

    /**
     * Lists live entries without auth. cateId is sent as roseid and also attached as extra info,
     * and from is sent as a decimal string.
     */
    public static HttpRequest buildLiveListRequest(String cityId, String cateId, int from) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_LIVE_LIST);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(false);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "livelist");
        builder.addUrlParam("cityid", cityId);
        builder.addUrlParam("roseid", cateId);
        builder.addUrlParam("from", String.valueOf(from));
        builder.setExtraInfo(cateId);
        return builder.build();
    }

    /**
     * Fetches live configuration without auth. vid is sent as roseid, and ver is sent as polling
     * and also attached as extra info.
     */
    public static HttpRequest buildLiveConfigRequest(String vid, String ver) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_LIVE_CONFIG);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(false);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "liveconfig");
        builder.addUrlParam("roseid", vid);
        builder.addUrlParam("polling", ver);
        builder.setExtraInfo(ver);
        return builder.build();
    }

    /**
     * Fetches live host messages. type is sent as msgid, and id is sent as pageflag and also
     * attached as extra info, so pages can be told apart in responses.
     */
    public static HttpRequest buildLiveHostMsgRequest(String vid, String type, String id, String ver) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_LIVE_HOST_MSG);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(false);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "livehostmsg");
        builder.addUrlParam("roseid", vid);
        builder.addUrlParam("msgid", type);
        builder.addUrlParam("pageflag", id);
        builder.addUrlParam("ver", ver);
        builder.setExtraInfo(id);
        return builder.build();
    }

    /**
     * Reports a push message for a group without auth, and it carries majorversion.
     */
    public static HttpRequest buildPushReportRequest(String groupid, String messageid) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.PUSH_REPORT);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(false);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "pushreport");
        builder.addUrlParam("groupid", groupid);
        builder.addUrlParam("messageid", messageid);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Asks the IM host for information about a URL. The caller's extra object is attached
     * unchanged for the response handler.
     */
    public static HttpRequest buildUrlInfoRequest(String url, Object extra) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.GET_URL_INFO);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(false);
        builder.setUrl(getImBaseUrl() + "/imkfapp/urlinfo");
        builder.addUrlParam("url", url);
        builder.setExtraInfo(extra);
        return builder.build();
    }

    /**
     * The type argument is not sent; it is only attached as extra info, so responses can be
     * matched to the icon type that was asked for.
     */
    public static HttpRequest buildHomeIconSettingRequest(String cityId, int type) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.HOME_ICON_SETTING);
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(false);
        builder.setUrl(getBaseUrl());
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "homeIconSetting");
        builder.addUrlParam("cityid", cityId);
        builder.setExtraInfo(type);
        builder.addUrlParam("majorversion", "3.6.5");
        return builder.build();
    }

    /**
     * Uploads a file from imagePath as the multipart part named "file" to the picture host. mod
     * and act are added as URL parameters alongside the query already in the URL. This builder
     * never calls setNeedAuth.
     */
    public static HttpRequest buildPostPhotoRequest(String imagePath, Object object) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.POST_PHOTO);
        builder.setUrl(serverRoot("http://pic.app.example") + "/pic/upload?appid=YOUR_UPLOAD_APP_ID");
        builder.addUrlParam("mod", "appkft");
        builder.addUrlParam("act", "uploadImage");
        FileInput fileInput = new FileInput(imagePath);
        builder.addFile("file", fileInput);
        builder.setMethod(HttpMethod.POST);
        builder.setExtraInfo(object);
        return builder.build();
    }

    /**
     * Gives the comment service root through serverRoot. The publish, list and like builders
     * append their /hcomment/ paths to it.
     */
    private static String getCommentBaseUrl() {
        if (isReleaseServer) {
        }
        return serverRoot("https://comment.app.example");
    }

    /**
     * Publishes a house comment or a reply. The text segments are serialized with Gson into a JSON
     * array in the content field, so an empty list sends "[]". This builder never calls
     * setNeedAuth.
     */
    public static HttpRequest buildHouseCommentReplyRequest(String hId, String targetId, String score, boolean isAnonymous, List<HouseCommentContent> models) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setMethod(HttpMethod.POST);
        builder.setUrl(getCommentBaseUrl() + "/hcomment/publish/");
        builder.setTag(HttpTag.POST_HOUSE_COMMENT);
        builder.addPostParam("appid", "YOUR_COMMENT_APP_ID");
        builder.addPostParam("source", "1");
        builder.addPostParam("btype", "3");
        builder.addPostParam("format", "json");
        builder.addPostParam("commentid", hId);
        builder.addPostParam("replymsgid", targetId);
        builder.addPostParam("score", score);
        Gson gson = new Gson();
        // A new Gson is created on each call. A null list is serialized as the text "null".
        builder.addPostParam("content", gson.toJson(models));
        builder.addPostParam("isanonymous", isAnonymous ? "1" : "0");
        return builder.build();
    }

    /**
     * Delegates to the reply builder with an empty target id, so both kinds of comment share one
     * code path.
     */
    public static HttpRequest buildHouseCommentRequest(String hId, String score, boolean isAnonymous, List<HouseCommentContent> models) {
        return buildHouseCommentReplyRequest(hId, "", score, isAnonymous, models);
    }

    /**
     * Fetches comments by commentid and lastid. onlyBest becomes isbest "1" or "0", and sort is
     * sent as its decimal string.
     */
    public static HttpRequest buildHouseCommentListRequest(String commentId, String messageId, boolean onlyBest, int sort) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setTag(HttpTag.HOUSE_COMMENT_LIST);
        builder.setUrl(getCommentBaseUrl() + "/hcomment/list/");
        builder.setMethod(HttpMethod.GET);
        builder.setNeedAuth(true);
        builder.addUrlParam("appid", "YOUR_COMMENT_APP_ID");
        builder.addUrlParam("btype", "3");
        builder.addUrlParam("format", "json");
        builder.addUrlParam("commentid", commentId);
        builder.addUrlParam("lastid", messageId);
        builder.addUrlParam("sort", "" + sort);
        builder.addUrlParam("isbest", onlyBest ? "1" : "0");
        return builder.build();
    }

    /**
     * Sends a like on one comment message. like is always "1", and the caller's extra object is
     * attached for the response handler.
     */
    public static HttpRequest buildHouseCommentLikeRequest(String messageId, String commentId, Object extraInfo) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setMethod(HttpMethod.POST);
        builder.setUrl(getCommentBaseUrl() + "/hcomment/like/");
        builder.setTag(HttpTag.MAKE_HOUSE_COMMENT_LIKE);
        builder.addPostParam("appid", "YOUR_COMMENT_APP_ID");
        builder.addPostParam("btype", "3");
        builder.addPostParam("format", "json");
        builder.addPostParam("like", "1");
        builder.addPostParam("commentid", commentId);
        builder.addPostParam("msgid", messageId);
        builder.setExtraInfo(extraInfo);
        return builder.build();
    }

}
