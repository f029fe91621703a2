/*
 * Maps each request kind to the parser for its reply. HttpTag names every backend call with a
 * fixed number, and dispatch switches on the tag of an HttpRequest to turn the raw JSON text into
 * an object from BusinessApi or IMJsonParser. HttpCallback.DEFAULT_CALLBACK calls dispatch after
 * reading the whole body as a string and returns what it gives, typed only as Object, so each
 * receiver must cast to the type its tag's parser produces. A new tag needs both an enum constant
 * and a case in dispatch, or its requests reach the throwing default branch.
 */
package com.tencent.qqhouse.network.business;

import com.tencent.qqhouse.im.model.IMJsonParser;
import com.tencent.qqhouse.im.model.net.IMh5Content;
import com.tencent.qqhouse.network.base.HttpRequest;

public class HttpTagDispatch {

    /**
     * nativeInt is not the ordinal. The numbers skip 3, 4, 43, 44 and 49, so HOUSE_DETAIL has
     * ordinal 3 but nativeInt 5, and GET_KTSF_LIST, the last constant, has 100. No two constants
     * share a number. Code that needs the number must read nativeInt, not ordinal(), because
     * inserting or reordering constants shifts ordinals but leaves these values unchanged.
     */
    public enum HttpTag {
        TEST(0),
        CITY_LIST(1),
        NEW_SEARCH_SETTING(2),
        HOUSE_DETAIL(5),

        COLLECT_HOUSE(6), // 收藏（单个收藏）
        COLLECT_HOUSE_MOD(7),
        COLLECT_HOUSE_STATUS(8), // 收藏（查询状态）
        COLLECT_HOUSE_LIST(9), // 收藏（查询列表）

        SIGNUP_HOUSE(10), // 预约看盘
        MOBILE_SIGNUP_HOUSE(11), // 手机号预约看盘

        REG_USER(12), // 用户信息
        UPDATE_USER(13),

        SMART_BOX(14),
        SHARE_TO_QZONE(15), // 上报微信分享、QQ空间分享
        SHARE_TO_BLOG(16), // 上报分享到新浪微博,QQ空间属性,微信属性，朋友圈属性
        GET_PICS_TYPE(17), // 房源图片类型分类

        MAP_SEARCH_HOUSE(18),
        MAP_SEARCH_HOUSE_MORE(19),
        MAP_SEARCH_REGIONNUMBER(20),

        KFT_LIST(21),

        AROUND_HOUSE_AND_EQUIPS(22), // 查看周边房源和配套

        SUBMIT_SUGGEST(23), // 意见反馈
        LOGOUT(24), // 注销用户信息

        GET_USER_INFO(25), // 获取用户信息
        GET_REQUEST_GROUP(26), // 获取约看路线列表
        DEL_REQUEST_GROUP(27), // 删除约看路线

        GET_HOUSE_SIGNUP_STATUS(28), // 查询预约状态
        GET_GROUP_MESSAGE_LIST(29), // 拉取约看路线消息列表
        GET_GROUP_MESSAGE_LIST_MORE(30), // 拉取更多约看路线消息列表
        GET_HOUSE_MESSAGE_LIST(31), // 拉取预约消息列表
        GET_HOUSE_MESSAGE_LIST_MORE(32), // 拉取更多预约消息列表
        SET_MSG_READ(33), // 设置消息状态已读
        MY_ROUTE_LIST(34), // 拉取自定义约看路线列表
        SIGNUP_ROUTES(35), // 自定义约看路线预约
        MOBILE_SIGNUP_ROUTES(36), // 自定义约看路线手机号预约
        DEL_SIGNUP_ROUTE(37), // 删除自定义约看路线
        GET_UNREAD_NUM(38), // 获取预约和约看路线未读消息数量

        VERSION_UPGRADE(39), // 版本升级
        DEVICE_REPORT(40), // 上报设备ID

        GET_APP_RECOMMEND(41), // 获取应用推荐列表

        GET_KFT_CONFIG(42), // 邀请码配置

        GET_NEWS_LIST(45),
        GET_NEWS_MORE(46),
        GET_NEWS_BY_ID(47),
        GET_NEWS_COMMENT(48),
        POST_NEWS_COMMENT(50),
        REPLY_NEWS_COMMENT(51),

        GET_HOMEPAGE(52), // 获取首页

        HOUSE_COMMENT_LIST(53), // 楼盘评论列表
        MAKE_HOUSE_COMMENT_LIKE(54), // 评论点赞
        POST_HOUSE_COMMENT(55), // 发表评论

        SEND_SMS(56), // 验证码请求
        CHECK_SMS(57), // 验证码比较

        GET_KTSF_DETAIL(58), //获取空投详情
        GET_HOUSE_ADVISER_LIST(59), //拉取房源顾问列表
        GET_HOUSE_ADVISER_MORE(60), //拉取更多房源顾问列表

        GET_DISCOUNT_LIST(61), //优惠房源列表
        GET_QB_HISTORY(62), //获取筐币历史
        APPLY_QB(63), //申请使用筐币

        REPORT_DEV_INFO(64), //用户信息上报
        GET_HUID(65), //获取用户id，用于大数据
        GET_SPECIAL_NEWS_LIST(66), //获取楼盘资讯专题列表
        GET_HOUSE_SURROUND(67),

        GET_SAME_PRICE_HOUSE(68), // 获取同价位的用户关注的楼盘
        GET_SURROUND_HOUSE(69), // 获取周边的用户关注的楼盘

        BOSS_EVENT(70), // 大数据上报

        /**
         * No case in dispatch handles GET_DEFAULT, so sending such a request through it throws
         * IllegalArgumentException; TEST behaves the same way.
         */
        GET_DEFAULT(71), // 默认的HTTP请求类型

        GET_FAVOR_LIST(72), // 大数据相似房源人群喜欢列表

        SIGN_IN(73), // 签到信息

        ACTIVITY_BULLETIN(74), // 滚动新闻

        REPORT_HOUSE_NUM(75), //房源购买数量上报
        GET_HOUSE_LIST_BY_IDS(76), //根据ids获取房源信息

        GET_MY_LOTTERY_HISTORY(77), // 获取我的抽奖码

        GET_MY_GRADE_HISTORY(78),//获取我的积分兑换纪录

        GET_HOUSE_MESSAGE_LIST_NEW(79),//获取新的资讯列表


        SET_SINGLE_MSG_READ(80),//单条资讯消息已读上报接口

        IM_GET_MESSAGE_LIST(81), //获取客厅消息列表
        IM_SEND_MESSAGE(82), // 发送客厅消息
        IM_SET_MESSAGE_READ(83), // 设置客厅消息状态已读
        IM_CHECK_GROUP_STATE(84), // 查询入群状态
        IM_JOIN_GROUP(85), // 加入IM房间
        IM_QUIT_GROUP(86), // 退出IM房间
        IM_GET_GROUP_INFO(87), // 获取IM房间信息
        IM_GROUP_SET_SILENT(88), // 设置IM群禁言
        IM_SET_BLACK(89),  //手机号分群
        //bigdata
        BIG_DATA_SUGGEST(90),

        // 搜索同圈层房源
        SEARCH_BY_CIRCLE(91),
        GET_CITY_SPLASH(92), //获取开屏页

        GET_LIVE_LIST(93), //获取房播列表
        GET_LIVE_CONFIG(94), // 获取房播首页相关配置：歌单、特权列表、系统配置
        GET_LIVE_HOST_MSG(95), // 获取主播信息
        PUSH_REPORT(96), // 上报push状态
        GET_URL_INFO(97), //获取url对应消息
        HOME_ICON_SETTING(98), //首页icon
        POST_PHOTO(99), //图片预览
        GET_KTSF_LIST(100), //看图识房列表
        ;
        /**
         * Package-private and final, so it is set once by the constructor and is readable only
         * inside this package.
         */
        final int nativeInt;

        HttpTag(int nativeInt) {
            this.nativeInt = nativeInt;
        }

    }

    /**
     * Parses jsonData according to the request's tag and returns the parsed object, or a String
     * for BOSS_EVENT; the tag alone tells the caller which type to expect. A null tag makes the
     * enum switch throw NullPointerException before any case runs. Whatever a parser throws
     * propagates unchanged, since nothing here catches it.
     */
    public static Object dispatch(HttpRequest req, String jsonData) {
        Object result;
        switch (req.getTag()) {
            case CITY_LIST:
                result = BusinessApi.parseCityList(jsonData);
                break;
            case UPDATE_USER:
                result = BusinessApi.parseUserBase(jsonData);
                break;
            case SUBMIT_SUGGEST:
                result = BusinessApi.parseWrappedResult(jsonData);
                break;
            case HOUSE_DETAIL:
                result = BusinessApi.parseHouseInfo(jsonData);
                break;
            // Single collect and collect-status replies share one parser, so both tags yield the
            // same result type.
            case COLLECT_HOUSE:
            case COLLECT_HOUSE_STATUS:
                result = BusinessApi.parseCollectStatusResult(jsonData);
                break;
            case COLLECT_HOUSE_LIST:
                result = BusinessApi.parseCollectHouseList(jsonData);
                break;
            case GET_PICS_TYPE:
                result = BusinessApi.parseHousePictureList(jsonData);
                break;
            case SMART_BOX:
                result = BusinessApi.parseKeywordList(jsonData);
                break;
            // Both map searches, the big-data suggestion and the same-circle search go through
            // parseSearchHouseList, so their callers all receive one list type.
            case MAP_SEARCH_HOUSE:
            case MAP_SEARCH_HOUSE_MORE:
            case BIG_DATA_SUGGEST:
            case SEARCH_BY_CIRCLE:
                result = BusinessApi.parseSearchHouseList(jsonData);
                break;
            case MAP_SEARCH_REGIONNUMBER:
                result = BusinessApi.parseMapRegion(jsonData);
                break;
            case KFT_LIST:
                result = BusinessApi.parseGroupList(jsonData);
                break;
            case AROUND_HOUSE_AND_EQUIPS:
                result = BusinessApi.parseAroundList(jsonData);
                break;
            // Uses the same parser as UPDATE_USER in its own case, so either tag produces the same
            // user type.
            case GET_USER_INFO:
                result = BusinessApi.parseUserBase(jsonData);
                break;
            case GET_REQUEST_GROUP:
                result = BusinessApi.parseRequestGroupList(jsonData);
                break;
            case GET_HOUSE_SIGNUP_STATUS:
                result = BusinessApi.parseHouseSignUpStatusResult(jsonData);
                break;
            case GET_DISCOUNT_LIST:
                result = BusinessApi.parseDiscountHouseList(jsonData);
                break;
            // The first page and the "more" page of a list share one parser, as with news and map
            // searches, so paging code gets the same type for both.
            case GET_HOUSE_ADVISER_LIST:
            case GET_HOUSE_ADVISER_MORE:
                result = BusinessApi.parseHouseAdviser(jsonData);
                break;
            // The newer message list has its own parser, distinct from parseMessageSwitchList,
            // which the four older house and group message lists below share.
            case GET_HOUSE_MESSAGE_LIST_NEW:
                result = BusinessApi.parseHouseMessage(jsonData);
                break;
            case GET_HOUSE_MESSAGE_LIST:
            case GET_HOUSE_MESSAGE_LIST_MORE:
            case GET_GROUP_MESSAGE_LIST:
            case GET_GROUP_MESSAGE_LIST_MORE:
                result = BusinessApi.parseMessageSwitchList(jsonData);
                break;
            case MY_ROUTE_LIST:
                result = BusinessApi.parseSignUpGroupList(jsonData);
                break;
            case GET_UNREAD_NUM:
                result = BusinessApi.parseUnreadNum(jsonData);
                break;
            case VERSION_UPGRADE:
                result = BusinessApi.parseNewVersionResult(jsonData);
                break;
            case GET_APP_RECOMMEND:
                result = BusinessApi.parseAppList(jsonData);
                break;
            case GET_KFT_CONFIG:
                result = BusinessApi.parseKftConfig(jsonData);
                break;
            case GET_NEWS_LIST:
            case GET_NEWS_MORE:
                result = BusinessApi.parseNews(jsonData);
                break;
            case GET_SPECIAL_NEWS_LIST:
                result = BusinessApi.parseNewsSpecialList(jsonData);
                break;
            case GET_NEWS_BY_ID:
                result = BusinessApi.parseNewsDetail(jsonData);
                break;
            case GET_NEWS_COMMENT:
                result = BusinessApi.parseNewsCommentPort(jsonData);
                break;
            case GET_KTSF_DETAIL:
                result = BusinessApi.parseKtsfDetail(jsonData);
                break;
            case GET_KTSF_LIST:
                result = BusinessApi.parseKtsfList(jsonData);
                break;
            // Posting a new comment and replying to one give the same result type.
            case POST_NEWS_COMMENT:
            case REPLY_NEWS_COMMENT:
                result = BusinessApi.parsePostComment(jsonData);
                break;
            case GET_HOMEPAGE:
                result = BusinessApi.parseHomePage(jsonData);
                break;
            case HOUSE_COMMENT_LIST:
                result = BusinessApi.parseHouseCommentListPojo(jsonData);
                break;
            case MAKE_HOUSE_COMMENT_LIKE:
                result = BusinessApi.parseEnvelopeResult(jsonData);
                break;
            case POST_HOUSE_COMMENT:
                result = BusinessApi.parseHouseCommentPostPojo(jsonData);
                break;
            // Sixteen tags share parseJsonResult, so all of them yield the same result type;
            // REPORT_HOUSE_NUM uses this parser too, in a separate case further down.
            case COLLECT_HOUSE_MOD:
            case SHARE_TO_BLOG:
            case SHARE_TO_QZONE:
            case REG_USER:
            case LOGOUT:
            case DEL_REQUEST_GROUP:
            case SET_MSG_READ:
            case SIGNUP_HOUSE:
            case MOBILE_SIGNUP_HOUSE:
            case SIGNUP_ROUTES:
            case MOBILE_SIGNUP_ROUTES:
            case DEL_SIGNUP_ROUTE:
            case DEVICE_REPORT:
            case SEND_SMS:
            case CHECK_SMS:
            case REPORT_DEV_INFO:
                result = BusinessApi.parseJsonResult(jsonData);
                break;
            case GET_QB_HISTORY:
                result = BusinessApi.parseQBHistoryList(jsonData);
                break;
            case APPLY_QB:
                result = BusinessApi.parseApplyQBResult(jsonData);
                break;
            case NEW_SEARCH_SETTING:
                result = BusinessApi.parseNewCitySearchConfig(jsonData);
                break;
            case GET_HUID:
                result = BusinessApi.parseHuidInfo(jsonData);
                break;
            case GET_HOUSE_SURROUND:
                result = BusinessApi.parseHouseSurroundList(jsonData);
                break;
            case GET_SAME_PRICE_HOUSE:
            case GET_SURROUND_HOUSE:
                result = BusinessApi.parsePropertyHouseList(jsonData);
                break;
            case BOSS_EVENT:
                // No parsing happens here: the reply is wrapped in a new String with a fixed
                // prefix, so a body of abc becomes "big data BOSS result is OK! --> abc". Callers
                // receive a String, not a parsed object.
                result = new String("big data BOSS result is OK! --> " + jsonData);
                break;
            case GET_FAVOR_LIST:
                result = BusinessApi.parseGetFavorHouseList(jsonData);
                break;
            case SIGN_IN:
                result = BusinessApi.parseSignInResponseInfo(jsonData);
                break;
            case REPORT_HOUSE_NUM:
                result = BusinessApi.parseJsonResult(jsonData);
                break;
            case ACTIVITY_BULLETIN:
                result = BusinessApi.parseActivityBulletin(jsonData);
                break;
            case GET_HOUSE_LIST_BY_IDS:
                result = BusinessApi.parseScanHouseHistoryList(jsonData);
                break;
            case GET_MY_LOTTERY_HISTORY:
                result = BusinessApi.parseMyLotteryHistoryList(jsonData);
                break;
            case GET_MY_GRADE_HISTORY:
                result = BusinessApi.parseMyGradeHistoryList(jsonData);
                break;
            case SET_SINGLE_MSG_READ:
                result = BusinessApi.parseSetStatusResponse(jsonData);
                break;
            // IM tags are parsed by IMJsonParser instead of BusinessApi; the five group actions
            // below share parseCommonState.
            case IM_GET_MESSAGE_LIST:
                result = IMJsonParser.parseMessageList(jsonData);
                break;
            case IM_SEND_MESSAGE:
                result = IMJsonParser.parseSendMessage(jsonData);
                break;
            case IM_SET_MESSAGE_READ:
                result = IMJsonParser.parseSetMessageRead(jsonData);
                break;
            case IM_CHECK_GROUP_STATE:
            case IM_JOIN_GROUP:
            case IM_QUIT_GROUP:
            case IM_GROUP_SET_SILENT:
            case IM_SET_BLACK:
                result = IMJsonParser.parseCommonState(jsonData);
                break;
            case IM_GET_GROUP_INFO:
                result = IMJsonParser.parseGroupInfo(jsonData);
                break;
            case GET_CITY_SPLASH:
                result = BusinessApi.parseSplashAd(jsonData);
                break;
            case GET_LIVE_LIST:
                result = BusinessApi.parseLiveList(jsonData);
                break;
            case GET_LIVE_CONFIG:
                result = BusinessApi.parseLiveConfig(jsonData);
                break;
            case GET_LIVE_HOST_MSG:
                result = BusinessApi.parseLiveHostMsg(jsonData);
                break;
            case GET_URL_INFO:
                // The only case here that passes a target class, IMh5Content, to a generic
                // IMJsonParser.parseJson instead of calling a dedicated parse method.
                result = IMJsonParser.parseJson(jsonData, IMh5Content.class);
                break;
            case PUSH_REPORT:
                result = BusinessApi.parseHolderResult(jsonData);
                break;
            case HOME_ICON_SETTING:
                result = BusinessApi.parseHomeIconSetting(jsonData);
                break;
            case POST_PHOTO:
                result = BusinessApi.parseUploadImageData(jsonData);
                break;
            default:
                // Reached only by TEST and GET_DEFAULT, the two constants without a case. The
                // message includes the constant's name, so the request kind that failed shows up
                // in the exception.
                throw new IllegalArgumentException("Unknown HttpTag for request: " + req.getTag());
        }
        return result;
    }
}
