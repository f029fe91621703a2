/*
 * Turns JSON response text into typed model objects, with one static method per response type,
 * each built the same way: a fresh Gson instance deserializes the string into the requested class,
 * and any exception thrown along the way is caught so the caller gets null instead. The class has
 * no fields and shares no state between calls, so the methods can be called in any order and do
 * not depend on each other. Most failures are reported through LogUtils.logError, while the splash
 * and live methods print the stack trace instead. parseHouseAdviser also checks the raw text for a
 * fixed escaped sequence before it parses anything.
 */
package com.tencent.qqhouse.network.business;

import com.google.gson.Gson;
import com.tencent.qqhouse.live.model.net.LiveConfig;
import com.tencent.qqhouse.live.model.net.LiveHostMsg;
import com.tencent.qqhouse.live.model.net.LiveList;
import com.tencent.qqhouse.map.model.MapRegion;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.ActivityBulletin;
import com.tencent.qqhouse.model.pojo.AppList;
import com.tencent.qqhouse.model.pojo.ApplyQBResult;
import com.tencent.qqhouse.model.pojo.AroundList;
import com.tencent.qqhouse.model.pojo.CityList;
import com.tencent.qqhouse.model.pojo.CollectHouseList;
import com.tencent.qqhouse.model.pojo.CollectStatusResult;
import com.tencent.qqhouse.model.pojo.DiscountHouseList;
import com.tencent.qqhouse.model.pojo.GetFavorHouseList;
import com.tencent.qqhouse.model.pojo.GroupList;
import com.tencent.qqhouse.model.pojo.HomeIconSetting;
import com.tencent.qqhouse.model.pojo.HomePage;
import com.tencent.qqhouse.model.pojo.HouseAdviser;
import com.tencent.qqhouse.model.pojo.HouseCommentListPojo;
import com.tencent.qqhouse.model.pojo.HouseCommentPostPojo;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.model.pojo.HouseMessage;
import com.tencent.qqhouse.model.pojo.HousePictureList;
import com.tencent.qqhouse.model.pojo.HouseSignUpStatusResult;
import com.tencent.qqhouse.model.pojo.HouseSurroundList;
import com.tencent.qqhouse.model.pojo.HuidInfo;
import com.tencent.qqhouse.model.pojo.KeywordList;
import com.tencent.qqhouse.model.pojo.KftConfig;
import com.tencent.qqhouse.model.pojo.KtsfDetail;
import com.tencent.qqhouse.model.pojo.KtsfList;
import com.tencent.qqhouse.model.pojo.MessageSwitchList;
import com.tencent.qqhouse.model.pojo.MyGradeHistoryList;
import com.tencent.qqhouse.model.pojo.MyLotteryHistoryList;
import com.tencent.qqhouse.model.pojo.NewCitySearchConfig;
import com.tencent.qqhouse.model.pojo.News;
import com.tencent.qqhouse.model.pojo.NewsCommentPort;
import com.tencent.qqhouse.model.pojo.NewsDetail;
import com.tencent.qqhouse.model.pojo.NewsSpecialList;
import com.tencent.qqhouse.model.pojo.PostComment;
import com.tencent.qqhouse.model.pojo.PropertyHouseList;
import com.tencent.qqhouse.model.pojo.QBHistoryList;
import com.tencent.qqhouse.model.pojo.RequestGroupList;
import com.tencent.qqhouse.model.pojo.ScanHouseHistoryList;
import com.tencent.qqhouse.model.pojo.SearchHouseList;
import com.tencent.qqhouse.model.pojo.SetStatusResponse;
import com.tencent.qqhouse.model.pojo.SignInResponseInfo;
import com.tencent.qqhouse.model.pojo.SignUpGroupList;
import com.tencent.qqhouse.model.pojo.SplashAd;
import com.tencent.qqhouse.model.pojo.UnreadNum;
import com.tencent.qqhouse.model.pojo.UploadImageData;
import com.tencent.qqhouse.model.pojo.UserBase;
import com.tencent.qqhouse.upgrade.model.NewVersionResult;
import com.tencent.qqhouse.utils.LogUtils;

/**
 * 业务接口返回数据解析
 */
public class BusinessApi {

    /**
     * 解析城市列表
     *
     * @param str json字串
     */
    public static CityList parseCityList(String str) {
        // Starts as null so that, when fromJson throws, the catch block leaves this value in place
        // and null is what the caller gets; for example, a truncated body such as a lone opening
        // brace makes Gson throw a syntax exception and the method returns null.
        CityList list = null;
        try {
            Gson gson = new Gson();
            // The class literal tells Gson which type to build; JSON keys with no matching field
            // are skipped, and fields the JSON omits keep their initial values, so a partial
            // response still yields an object rather than an error.
            list = gson.fromJson(str, CityList.class);
        } catch (Exception e) {
            // Only the exception message is logged here, not the stack trace, so the log shows
            // that a parse failed but not where inside the parse.
            LogUtils.logError("json parse error == >" + e.getMessage());
        }

        return list;
    }

    /**
     * 搜索关键字
     *
     * @param str json字串
     */
    public static KeywordList parseKeywordList(String str) {
        // A null str makes Gson return null without throwing, so a null result can mean either no
        // input or a failed parse, and the caller cannot tell the two apart.
        KeywordList list = null;
        try {
            Gson gson = new Gson();
            list = gson.fromJson(str, KeywordList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return list;
    }

    /**
     * 楼盘详情
     *
     * @param str json字串
     */
    public static HouseInfo parseHouseInfo(String str) {
        HouseInfo info = null;
        try {
            Gson gson = new Gson();
            info = gson.fromJson(str, HouseInfo.class);
        } catch (Exception e) {
            // This failure is logged with a HouseInfo prefix instead of the generic message the
            // other methods use, which lets this type's failures be picked out of the log.
            LogUtils.logError("HouseInfo json parse error == >" + e.getMessage());
        }
        return info;
    }

    /**
     * 收藏状态
     *
     * @param str json字串
     */
    public static CollectStatusResult parseCollectStatusResult(String str) {
        // A new Gson is created on every call rather than kept in a field, so nothing built by one
        // parse is reused by the next.
        CollectStatusResult result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(str, CollectStatusResult.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return result;
    }

    /**
     * 用户楼盘收藏列表
     *
     * @param str json字串
     */
    public static CollectHouseList parseCollectHouseList(String str) {
        // The object returned is created by this call and not kept anywhere in this class, so the
        // caller owns it.
        CollectHouseList list = null;
        try {
            Gson gson = new Gson();
            list = gson.fromJson(str, CollectHouseList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return list;
    }

    /**
     * 解析通用返回结构
     *
     * @param jsonString json字串
     */
    public static BaseResponse parseJsonResult(String jsonString) {
        // Deserializes into the shared BaseResponse type; parseWrappedResult, parseEnvelopeResult
        // and parseHolderResult have the same body, so any of the four builds an equivalent object
        // from the same text.
        BaseResponse jsonResult = null;
        try {
            Gson gson = new Gson();
            jsonResult = gson.fromJson(jsonString, BaseResponse.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return jsonResult;
    }

    /**
     * 修改状态返回
     *
     * @param jsonString json字串
     */
    public static SetStatusResponse parseSetStatusResponse(String jsonString) {
        // Catching Exception rather than a Gson-specific type covers both malformed text and
        // well-formed JSON of the wrong shape, such as an array where an object is expected; in
        // either case the result is null.
        SetStatusResponse response = null;
        try {
            Gson gson = new Gson();
            response = gson.fromJson(jsonString, SetStatusResponse.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return response;
    }

    /**
     * 图片列表
     *
     * @param str json字串
     */
    public static HousePictureList parseHousePictureList(String str) {
        // The JSON literal null, as opposed to a null reference, also makes fromJson return null
        // without an exception, so in that case nothing is logged.
        HousePictureList list = null;
        try {
            Gson gson = new Gson();
            list = gson.fromJson(str, HousePictureList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return list;
    }

    /**
     * 解析通用返回结构
     *
     * @param jsonString json字串
     */
    public static BaseResponse parseWrappedResult(String jsonString) {
        // Same steps and result type as parseJsonResult; a change made to how one of them parses
        // is not picked up by the other.
        BaseResponse jsonResult = null;
        try {
            Gson gson = new Gson();
            jsonResult = gson.fromJson(jsonString, BaseResponse.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return jsonResult;
    }

    /**
     * 搜索楼盘列表
     *
     * @param str json字串
     */
    public static SearchHouseList parseSearchHouseList(String str) {
        // No check on the parsed contents is made in this method, so a non-null SearchHouseList
        // only means the text deserialized, and the caller must inspect what it holds.
        SearchHouseList list = null;
        try {
            Gson gson = new Gson();
            list = gson.fromJson(str, SearchHouseList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return list;
    }

    /**
     * 获取地图区域
     *
     * @param str json字串
     */
    public static MapRegion parseMapRegion(String str) {
        // The region object is returned exactly as Gson built it, with no post-processing;
        // validating its contents is left to the caller.
        MapRegion region = null;
        try {
            Gson gson = new Gson();
            region = gson.fromJson(str, MapRegion.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return region;
    }

    /**
     * 群列表
     *
     * @param str json字串
     */
    public static GroupList parseGroupList(String str) {
        // The try block covers both the creation of Gson and the parse, so an exception from
        // either one ends with list still null.
        GroupList list = null;
        try {
            Gson gson = new Gson();
            list = gson.fromJson(str, GroupList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return list;
    }

    /**
     * 获取用户信息
     *
     * @param str json字串
     */
    public static UserBase parseUserBase(String str) {
        // The user data is parsed straight from the text passed in; this method does no network or
        // cache access, so the caller decides where the string comes from.
        UserBase base = null;
        try {
            Gson gson = new Gson();
            base = gson.fromJson(str, UserBase.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return base;
    }

    /**
     * 申请加群列表
     *
     * @param str json字串
     */
    public static RequestGroupList parseRequestGroupList(String str) {
        // Nested objects and lists inside the response are built recursively by Gson from the
        // class definition, so one call yields the whole object tree.
        RequestGroupList list = null;
        try {
            Gson gson = new Gson();
            list = gson.fromJson(str, RequestGroupList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return list;
    }

    /**
     * 用户与报名楼盘状态
     *
     * @param str json字串
     */
    public static HouseSignUpStatusResult parseHouseSignUpStatusResult(String str) {
        // A logged failure is not rethrown, so the caller continues with a null result and must
        // check for it before reading the status.
        HouseSignUpStatusResult result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(str, HouseSignUpStatusResult.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return result;
    }

    /**
     * 获得消息开关列表
     *
     * @param str json字串
     */
    public static MessageSwitchList parseMessageSwitchList(String str) {
        // The input is read as one complete JSON document; trailing text after it makes Gson
        // throw, which ends here as a null return.
        MessageSwitchList messageList = null;
        try {
            Gson gson = new Gson();
            messageList = gson.fromJson(str, MessageSwitchList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return messageList;
    }

    /**
     * 获得消息
     *
     * @param str json字串
     */
    public static HouseMessage parseHouseMessage(String str) {
        // An empty JSON object as input gives a non-null HouseMessage whose fields all keep their
        // initial values, not null, so a non-null result does not prove the server sent any
        // content.
        HouseMessage message = null;
        try {
            Gson gson = new Gson();
            message = gson.fromJson(str, HouseMessage.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return message;
    }

    /**
     * 楼盘群成员列表
     *
     * @param str json字串
     */
    public static SignUpGroupList parseSignUpGroupList(String str) {
        // Any mismatch between SignUpGroupList's fields and the JSON keys goes unreported, since
        // unmatched keys are dropped silently rather than causing an exception.
        SignUpGroupList memberList = null;
        try {
            Gson gson = new Gson();
            memberList = gson.fromJson(str, SignUpGroupList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return memberList;
    }

    /**
     * 周边楼盘
     *
     * @param str json字串
     */
    public static AroundList parseAroundList(String str) {
        // Separate from parseHouseSurroundList further down, which carries the same description
        // but deserializes into a different class.
        AroundList list = null;
        try {
            Gson gson = new Gson();
            list = gson.fromJson(str, AroundList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return list;
    }


    /**
     * 版本更新
     *
     * @param str json字串
     */
    public static NewVersionResult parseNewVersionResult(String str) {
        // The method only converts the text; it does not compare or act on the version data it
        // returns.
        NewVersionResult upgrade = null;
        try {
            Gson gson = new Gson();
            upgrade = gson.fromJson(str, NewVersionResult.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return upgrade;
    }


    /**
     * 未读消息数
     *
     * @param str json字串
     */
    public static UnreadNum parseUnreadNum(String str) {
        UnreadNum num = null;
        try {
            Gson gson = new Gson();
            num = gson.fromJson(str, UnreadNum.class);
            // Returning here gives the same value as the final return, since num is assigned only
            // by the parse; on an exception, control falls through to the last line with num still
            // null.
            return num;
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return num;
    }

    /**
     * 应用列表
     *
     * @param str json字串
     */
    public static AppList parseAppList(String str) {
        AppList num = null;
        try {
            Gson gson = new Gson();
            num = gson.fromJson(str, AppList.class);
            // As in parseUnreadNum, the early return and the final one yield the same value; the
            // only way to reach the last line with null is through the catch.
            return num;
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return num;
    }

    /**
     * 获取客服平台信息
     *
     * @param str json字串
     */
    public static KftConfig parseKftConfig(String str) {
        // A failed parse of this config gives null, so any caller reading its fields must check
        // for null first.
        KftConfig num = null;
        try {
            Gson gson = new Gson();
            num = gson.fromJson(str, KftConfig.class);
            return num;
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return num;
    }

    /**
     * @param str content json字串
     */
    public static News parseNews(String str) {
        // The result is either a complete Gson-built object or null; a partly filled object is
        // never returned after an exception, because news is assigned only after fromJson returns
        // normally.
        News news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, News.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }

    /**
     * @param str content json字串
     */
    public static NewsDetail parseNewsDetail(String str) {
        // Parsing runs synchronously on whichever thread calls this method and finishes before it
        // returns.
        NewsDetail newsDetail = null;
        try {
            Gson gson = new Gson();
            newsDetail = gson.fromJson(str, NewsDetail.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return newsDetail;
    }

    /**
     * @param str content json字串
     */
    public static NewsSpecialList parseNewsSpecialList(String str) {
        // The string is not trimmed or altered before parsing; whitespace around the JSON is
        // accepted, but any other leading text makes Gson throw and the result null.
        NewsSpecialList list = null;
        try {
            Gson gson = new Gson();
            list = gson.fromJson(str, NewsSpecialList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return list;
    }

    /**
     * 获取评论跟帖接入信息
     *
     * @param str content json字串
     */
    public static NewsCommentPort parseNewsCommentPort(String str) {
        // This method adds no defaults, so fields the server left out stay at their initial values
        // in the returned object.
        NewsCommentPort list = null;
        try {
            Gson gson = new Gson();
            list = gson.fromJson(str, NewsCommentPort.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return list;
    }


    /**
     * 文章查赞/踩
     *
     * @param str content json字串
     */
    public static PostComment parsePostComment(String str) {
        // The whole input is read into memory as one object tree before the method returns;
        // nothing is streamed to the caller.
        PostComment postComment = null;
        try {
            Gson gson = new Gson();
            postComment = gson.fromJson(str, PostComment.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return postComment;
    }


    /**
     * 获取可信首页
     *
     * @param str json字串
     */
    public static HomePage parseHomePage(String str) {
        // The returned object is not cached; calling again with the same text builds a new,
        // separate instance.
        HomePage news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, HomePage.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }

    /**
     * 可信楼盘评论列表
     *
     * @param str json字串
     */
    public static HouseCommentListPojo parseHouseCommentListPojo(String str) {
        // Any exception type is caught, including runtime errors thrown while Gson constructs the
        // nested objects, and each one ends in a null return after logging.
        HouseCommentListPojo news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, HouseCommentListPojo.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }



    /**
     * 解析通用返回结构
     *
     * @param str json字串
     */
    public static BaseResponse parseEnvelopeResult(String str) {
        // Third of the four methods that parse into BaseResponse with identical steps; it behaves
        // exactly like parseJsonResult.
        BaseResponse news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, BaseResponse.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }

    /**
     * 可信顶防灌水
     *
     * @param str json字串
     */
    public static HouseCommentPostPojo parseHouseCommentPostPojo(String str) {
        // The result is returned as parsed; reading its fields as success or failure is left to
        // the caller.
        HouseCommentPostPojo news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, HouseCommentPostPojo.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }

    /**
     * 月月省详情页
     *
     * @param str json字串
     */
    public static KtsfList parseKtsfList(String str) {
        KtsfList list = null;
        try {
            // Creating Gson inline behaves exactly like the two-step form used elsewhere in this
            // class.
            list = new Gson().fromJson(str, KtsfList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return list;
    }

    /**
     * Parses a KtsfDetail with the same create, parse, catch and return steps as parseKtsfList
     * above, but into a separate class.
     */
    public static KtsfDetail parseKtsfDetail(String str) {
        KtsfDetail news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, KtsfDetail.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }


    /**
     * 优惠楼盘列表
     *
     * @param str json字串
     */
    public static DiscountHouseList parseDiscountHouseList(String str) {
        // The list is built only from the string given; no filtering or sorting of its entries
        // happens here.
        DiscountHouseList news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, DiscountHouseList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }
    /**
     * QB历史列表
     *
     * @param str json字串
     */
    public static QBHistoryList parseQBHistoryList(String str) {
        // A failed parse gives null rather than an empty list, so callers must tell a null result
        // apart from an empty history themselves.
        QBHistoryList news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, QBHistoryList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }
    /**
     * 获取我的专属顾问
     *
     * @param str json字串
     */
    public static HouseAdviser parseHouseAdviser(String str) {
        // This stays null only when the escaped-text check does not match and Gson then throws;
        // the shortcut branch always assigns a new object.
        HouseAdviser news = null;
        // 返回“参数错误”时按成功处理，数据为空
        if(str.indexOf("\\u53c2\\u6570\\u9519\\u8bef")!=-1) {
            // The reply is built by hand instead of parsed, so nothing from the server body is
            // copied into it; for any body containing the sequence, the caller receives retcode 0,
            // status 0, zero counts and null data, whatever else the text held.
            news = new HouseAdviser();
            news.setRetcode(0);
            news.setReqnum(0);
            news.setRetmsg("成功");
            news.setRetnum(0);
            news.setData(null);
            news.setStatus(0);
        }else{
            // Reached only when the sequence is absent; from here the method behaves like the
            // other parsers and returns null on an exception.
            try {
                Gson gson = new Gson();
                news = gson.fromJson(str, HouseAdviser.class);
            } catch (Exception e) {
                LogUtils.logError("json parse error == >" + e.getMessage());
            }
        }
        return news;
    }


    /**
     * 新城系独有功能入口
     *
     * @param str json字串
     */
    public static NewCitySearchConfig parseNewCitySearchConfig(String str) {
        NewCitySearchConfig news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, NewCitySearchConfig.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
            // Unlike the methods above, a failure here is both logged through LogUtils and printed
            // with its full stack trace.
            e.printStackTrace();
        }
        return news;
    }


    /**
     * 申请QB的前置检查
     *
     * @param str json字串
     */
    public static ApplyQBResult parseApplyQBResult(String str) {
        // The check result is returned unchanged; deciding whether to proceed is left to whatever
        // reads the returned object.
        ApplyQBResult news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, ApplyQBResult.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }

    /**
     * 获取楼盘离线包签名
     *
     * @param str json字串
     */
    public static HuidInfo parseHuidInfo(String str) {
        // This method only deserializes; it does no verification of the HuidInfo values it
        // returns.
        HuidInfo news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, HuidInfo.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }

    /**
     * 周边楼盘
     *
     * @param str json字串
     */
    public static HouseSurroundList parseHouseSurroundList(String str) {
        // This method and parseAroundList share a description but build different classes, so each
        // caller must pick the one whose type matches the response it received.
        HouseSurroundList news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, HouseSurroundList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }

    /**
     * 房产楼盘信息
     *
     * @param str json字串
     */
    public static PropertyHouseList parsePropertyHouseList(String str) {
        // A null str, or a parse that throws, both give null here, and only the throwing case is
        // logged.
        PropertyHouseList news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, PropertyHouseList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }


    /**
     * 收藏数据列表
     *
     * @param str json字串
     */
    public static GetFavorHouseList parseGetFavorHouseList(String str) {
        // The local holding the result is assigned only by a normal return from fromJson, so after
        // a failure the method returns its initial null.
        GetFavorHouseList news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, GetFavorHouseList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }

    /**
     * 活动通告
     *
     * @param str json字串
     */
    public static ActivityBulletin parseActivityBulletin(String str) {
        // The bulletin text is not changed in any way; any formatting or markup in it reaches the
        // caller as it was in the JSON.
        ActivityBulletin news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, ActivityBulletin.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }


    /**
     * 扫楼历史
     *
     * @param str json字串
     */
    public static ScanHouseHistoryList parseScanHouseHistoryList(String str) {
        // Each call yields a separate list object, so two parses of the same text do not share
        // entries.
        ScanHouseHistoryList news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, ScanHouseHistoryList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }

    /**
     * 抽奖历史
     *
     * @param str json字串
     */
    public static MyLotteryHistoryList parseMyLotteryHistoryList(String str) {
        // A response containing extra keys that are not fields of MyLotteryHistoryList still
        // parses, because Gson ignores them.
        MyLotteryHistoryList news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, MyLotteryHistoryList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }

    /**
     * 成长历史
     *
     * @param str json字串
     */
    public static MyGradeHistoryList parseMyGradeHistoryList(String str) {
        // No paging or merging is done here; each call turns one response string into one
        // MyGradeHistoryList.
        MyGradeHistoryList news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, MyGradeHistoryList.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }


    /**
     * 签到结果
     *
     * @param str json字串
     */
    public static SignInResponseInfo parseSignInResponseInfo(String str) {
        SignInResponseInfo news = null;
        // Exceptions here are logged, and a parse failure shows up to the caller as a null
        // return.
        try {
            Gson gson = new Gson();
            // A body that is the JSON literal null also yields null here but skips the log line,
            // so a null return does not always mean an error was logged.
            news = gson.fromJson(str, SignInResponseInfo.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }

    /**
     * Parses a SplashAd; failures go to printStackTrace on standard error instead of LogUtils, so
     * they do not appear among the messages written by LogUtils.logError.
     */
    public static SplashAd parseSplashAd(String str) {
        SplashAd news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, SplashAd.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return news;
    }

    /**
     * Has no access modifier, so only classes in this package can call it; otherwise it follows
     * the same parse-or-null steps and reports failures through printStackTrace.
     */
    static LiveList parseLiveList(String str) {
        LiveList liveList = null;
        try {
            Gson gson = new Gson();
            liveList = gson.fromJson(str, LiveList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return liveList;
    }

    /**
     * Like the other live parsers, this method prints the stack trace on failure instead of
     * calling LogUtils, and returns null.
     */
    public static LiveConfig parseLiveConfig(String str) {
        LiveConfig liveConfig = null;
        try {
            Gson gson = new Gson();
            liveConfig = gson.fromJson(str, LiveConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return liveConfig;
    }

    /**
     * Host messages are parsed one response at a time; each call yields one independent
     * LiveHostMsg, or null on failure.
     */
    public static LiveHostMsg parseLiveHostMsg(String str) {
        LiveHostMsg liveHostMsg = null;
        try {
            Gson gson = new Gson();
            liveHostMsg = gson.fromJson(str, LiveHostMsg.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return liveHostMsg;
    }

    /**
     * Fourth BaseResponse parser, with no Javadoc; its body matches parseJsonResult step for step,
     * so it builds an equivalent object from the same input.
     */
    public static BaseResponse parseHolderResult(String str) {
        BaseResponse response = null;
        try {
            Gson gson = new Gson();
            response = gson.fromJson(str, BaseResponse.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return response;
    }


    /**
     * 配置首页快捷入口
     *
     * @param str json字串
     */
    public static HomeIconSetting parseHomeIconSetting(String str) {
        // The icon settings come back exactly as the JSON describes them; no defaults are filled
        // in when the response omits an entry.
        HomeIconSetting news = null;
        try {
            Gson gson = new Gson();
            news = gson.fromJson(str, HomeIconSetting.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return news;
    }



    /**
     * Package-private like parseLiveList, so code outside this package cannot call it directly; a
     * failure is logged through LogUtils and null is returned.
     */
    static UploadImageData parseUploadImageData(String str) {
        UploadImageData data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(str, UploadImageData.class);
        } catch (Exception e) {
            LogUtils.logError("json parse error == >" + e.getMessage());
        }
        return data;
    }
}
