/*
 * Turns the raw JSON body of a finished HTTP request into a result object chosen by the request's
 * tag. parseResponse reads the tag from the ResponseData and picks the matching static parser. It
 * uses ImResponseParser for the three IM tags and ResponseParser for every other parsed tag. It
 * returns whatever that parser builds as a plain Object, so callers must know the tag to cast it.
 * Several tags share one parser, and a tag with no case raises IllegalArgumentException. The
 * nested HttpTag enum lists the request kinds, each with an explicit integer.
 */
package com.tencent.qqhouse.command;

import com.tencent.qqhouse.im.model.ImResponseParser;
import com.tencent.qqhouse.parser.ResponseParser;
import com.tencent.qqhouse.utils.Logger;

public class HttpTagDispatch {
    /**
     * The log tag comes from the simple class name, so both debug lines below are labelled
     * "HttpTagDispatch".
     */
    private static final String TAG = HttpTagDispatch.class.getSimpleName();

    /**
     * Static and stateless: the parser chosen depends only on responseData.getTag(), never on the
     * JSON content. responseData must not be null, because getTag() is called on it before
     * anything else.
     */
    public static Object parseResponse(ResponseData responseData, String json) {
        // Logs the whole JSON body before parsing, so the raw input is already in the log even if
        // the parser that follows throws.
        Logger.debug(TAG, "ResponseData [tag=" + responseData.getTag() + ", json=" + json + "]");
        Object result;
        // Switching on an enum value throws NullPointerException when getTag() returns null, so a
        // null tag never reaches the default branch.
        switch (responseData.getTag()) {
            case CITY_LIST:
                result = ResponseParser.parseCityList(json);
                break;
            case NEW_SEARCH_SETTING:
                result = ResponseParser.parseNewSearchSetting(json);
                break;
            case UPDATE_USER:
                result = ResponseParser.parseUserInfo(json);
                break;
            case SUBMIT_SUGGEST:
                result = ResponseParser.parseSubmitSuggest(json);
                break;
            case HOUSE_DETAIL:
                result = ResponseParser.parseHouseDetail(json);
                break;
            // Collecting a house and querying its collect status share one parser, so both yield
            // the same result type.
            case COLLECT_HOUSE:
            case COLLECT_HOUSE_STATUS:
                result = ResponseParser.parseCollectHouse(json);
                break;
            case COLLECT_HOUSE_LIST:
                result = ResponseParser.parseCollectHouseList(json);
                break;
            // Fall-through group: all sixteen labels down to REPORT_DEV_INFO share the generic
            // parseResult. REPORT_HOUSE_NUM further down uses the same parser in a case of its
            // own.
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
                result = ResponseParser.parseResult(json);
                break;
            case GET_HUID:
                result = ResponseParser.parseHuid(json);
                break;
            case GET_PICS_TYPE:
                result = ResponseParser.parsePicsType(json);
                break;
            case SMART_BOX:
                result = ResponseParser.parseSmartBox(json);
                break;
            // The first page and the "more" request share one parser. For example,
            // MAP_SEARCH_HOUSE_MORE falls through to this line, so its result has the same type as
            // MAP_SEARCH_HOUSE.
            case MAP_SEARCH_HOUSE:
            case MAP_SEARCH_HOUSE_MORE:
                result = ResponseParser.parseMapSearchHouse(json);
                break;
            case MAP_SEARCH_REGIONNUMBER:
                result = ResponseParser.parseMapSearchRegionNumber(json);
                break;
            case KFT_LIST:
                result = ResponseParser.parseKftList(json);
                break;
            case AROUND_HOUSE_AND_EQUIPS:
                result = ResponseParser.parseAroundHouseAndEquips(json);
                break;
            // Uses the same parser as UPDATE_USER above, so updating and fetching user info return
            // the same result type.
            case GET_USER_INFO:
                result = ResponseParser.parseUserInfo(json);
                break;
            case GET_REQUEST_GROUP:
                result = ResponseParser.parseRequestGroup(json);
                break;
            case GET_HOUSE_SIGNUP_STATUS:
                result = ResponseParser.parseHouseSignupStatus(json);
                break;
            case GET_DISCOUNT_LIST:
                result = ResponseParser.parseDiscountList(json);
                break;
            case GET_HOUSE_ADVISER_LIST:
            case GET_HOUSE_ADVISER_MORE:
                result = ResponseParser.parseHouseAdviserList(json);
                break;
            // House and group message lists, first page and more, all share parseHouseMessageList.
            // GET_HOUSE_MESSAGE_LIST_NEW, just below, uses a parser of its own.
            case GET_HOUSE_MESSAGE_LIST:
            case GET_HOUSE_MESSAGE_LIST_MORE:
            case GET_GROUP_MESSAGE_LIST:
            case GET_GROUP_MESSAGE_LIST_MORE:
                result = ResponseParser.parseHouseMessageList(json);
                break;
            case GET_HOUSE_MESSAGE_LIST_NEW:
                result = ResponseParser.parseHouseMessageListNew(json);
                break;
            case MY_ROUTE_LIST:
                result = ResponseParser.parseMyRouteList(json);
                break;
            case GET_UNREAD_NUM:
                result = ResponseParser.parseUnreadNum(json);
                break;
            case VERSION_UPGRADE:
                result = ResponseParser.parseVersionUpgrade(json);
                break;
            case GET_APP_RECOMMEND:
                result = ResponseParser.parseAppRecommend(json);
                break;
            case GET_KFT_CONFIG:
                result = ResponseParser.parseKftConfig(json);
                break;
            case GET_NEWS_LIST:
            case GET_NEWS_MORE:
                result = ResponseParser.parseNewsList(json);
                break;
            case GET_SPECIAL_NEWS_LIST:
                result = ResponseParser.parseSpecialNewsList(json);
                break;
            case GET_NEWS_BY_ID:
                result = ResponseParser.parseNewsById(json);
                break;
            case GET_NEWS_COMMENT_FIRST:
            case GET_NEWS_COMMENT_MORE:
                result = ResponseParser.parseNewsComment(json);
                break;
            case GET_KTSF_DETAIL:
                result = ResponseParser.parseKtsfDetail(json);
                break;
            case POST_NEWS_COMMENT:
            case REPLY_NEWS_COMMENT:
                result = ResponseParser.parsePostNewsComment(json);
                break;
            case GET_QB_HISTORY:
                result = ResponseParser.parseQbHistory(json);
                break;
            case APPLY_QB:
                result = ResponseParser.parseApplyQb(json);
                break;
            case GET_HOMEPAGE:
                result = ResponseParser.parseHomepage(json);
                break;
            case HOUSE_COMMENT_ALL:
            case HOUSE_COMMENT_ADV:
            case HOUSE_COMMENT_DISADV:
                result = ResponseParser.parseHouseComment(json);
                break;
            case POST_HOUSE_COMMENT:
                result = ResponseParser.parsePostHouseComment(json);
                break;
            case GET_HOUSE_SURROUND:
                result = ResponseParser.parseHouseSurround(json);
                break;
            case GET_SAME_PRICE_HOUSE:
            case GET_SURROUND_HOUSE:
                result = ResponseParser.parseSamePriceHouse(json);
                break;
            // No parser runs here. The result is a String that puts a fixed message in front of
            // the raw JSON, so a BOSS_EVENT caller gets text rather than a parsed model.
            case BOSS_EVENT:
                result = new String("big data BOSS result is OK! --> " + json);
                break;
            case GET_FAVOR_LIST:
                result = ResponseParser.parseFavorList(json);
                break;
            case SIGN_IN:
                result = ResponseParser.parseSignIn(json);
                break;
            // Has a case of its own but reads the reply with the same generic parseResult as the
            // fall-through group above.
            case REPORT_HOUSE_NUM:
                result = ResponseParser.parseResult(json);
                break;
            case ACTIVITY_BULLETIN:
                result = ResponseParser.parseActivityBulletin(json);
                break;
            case GET_HOUSE_LIST_BY_IDS:
                result = ResponseParser.parseHouseListByIds(json);
                break;
            case GET_MY_LOTTERY_HISTORY:
                result = ResponseParser.parseMyLotteryHistory(json);
                break;
            case GET_MY_GRADE_HISTORY:
                result = ResponseParser.parseMyGradeHistory(json);
                break;
            case SET_SINGLE_MSG_READ:
                result = ResponseParser.parseSingleMsgRead(json);
                break;
            // The three IM tags are the only ones routed to ImResponseParser instead of
            // ResponseParser.
            case IM_GET_MESSAGE_LIST:
                result = ImResponseParser.parseMessageList(json);
                break;
            case IM_SEND_MESSAGE:
                result = ImResponseParser.parseSendMessage(json);
                break;
            case IM_SET_MESSAGE_READ:
                result = ImResponseParser.parseSetMessageRead(json);
                break;
            // Any tag without a case lands here, for example GET_DEFAULT, which the enum declares
            // but no label matches. The exception message names the tag, and the result log line
            // below is skipped.
            default:
                throw new IllegalArgumentException("Unknown HttpTag for request: " + responseData.getTag());
        }
        // Reached only after some case has assigned result. String concatenation prints a null
        // result as "null", and that null is returned unchanged.
        Logger.debug(TAG, "json parse result = " + result);
        return result;
    }

    /**
     * Each constant carries an integer given explicitly rather than taken from ordinal(), so
     * reordering the constants leaves those numbers unchanged.
     */
    public enum HttpTag {
        CITY_LIST(1),                    // 城市列表
        NEW_SEARCH_SETTING(2),
        HOUSE_DETAIL(5),                // 楼盘详情
        COLLECT_HOUSE(6),
        COLLECT_HOUSE_MOD(7),
        COLLECT_HOUSE_STATUS(8),
        COLLECT_HOUSE_LIST(9),
        SIGNUP_HOUSE(10),
        MOBILE_SIGNUP_HOUSE(11),
        REG_USER(12),
        UPDATE_USER(13),
        SMART_BOX(14),
        SHARE_TO_QZONE(15),            // 分享到QQ空间
        SHARE_TO_BLOG(16),                // 分享到QQ微博
        GET_PICS_TYPE(17),
        MAP_SEARCH_HOUSE(18),
        MAP_SEARCH_HOUSE_MORE(19),
        MAP_SEARCH_REGIONNUMBER(20),
        KFT_LIST(21),
        AROUND_HOUSE_AND_EQUIPS(22),    // 周边楼盘及其配套
        SUBMIT_SUGGEST(23),
        LOGOUT(24),
        GET_USER_INFO(25),                // 获取用户信息
        GET_REQUEST_GROUP(26),
        DEL_REQUEST_GROUP(27),
        GET_HOUSE_SIGNUP_STATUS(28),
        GET_GROUP_MESSAGE_LIST(29),
        GET_GROUP_MESSAGE_LIST_MORE(30),
        GET_HOUSE_MESSAGE_LIST(31),
        GET_HOUSE_MESSAGE_LIST_MORE(32),
        SET_MSG_READ(33),
        MY_ROUTE_LIST(34),
        SIGNUP_ROUTES(35),
        MOBILE_SIGNUP_ROUTES(36),
        DEL_SIGNUP_ROUTE(37),
        GET_UNREAD_NUM(38),
        VERSION_UPGRADE(39),
        DEVICE_REPORT(40),
        GET_APP_RECOMMEND(41),
        GET_KFT_CONFIG(42),

        GET_NEWS_LIST(45),
        GET_NEWS_MORE(46),
        GET_NEWS_BY_ID(47),
        GET_NEWS_COMMENT_FIRST(48),
        GET_NEWS_COMMENT_MORE(49),
        POST_NEWS_COMMENT(50),
        REPLY_NEWS_COMMENT(51),
        GET_HOMEPAGE(52),
        HOUSE_COMMENT_ALL(53),        // 楼盘点评-全部
        HOUSE_COMMENT_ADV(54),        // 楼盘点评-点赞
        HOUSE_COMMENT_DISADV(54),    // 楼盘点评-吐槽
        POST_HOUSE_COMMENT(55),        // 楼盘点评提交
        SEND_SMS(56),
        CHECK_SMS(57),
        GET_KTSF_DETAIL(58),
        GET_HOUSE_ADVISER_LIST(59),
        GET_HOUSE_ADVISER_MORE(60),
        GET_DISCOUNT_LIST(61),
        GET_QB_HISTORY(62),
        APPLY_QB(63),
        REPORT_DEV_INFO(64),
        GET_HUID(65),
        GET_SPECIAL_NEWS_LIST(66),
        GET_HOUSE_SURROUND(67),
        GET_SAME_PRICE_HOUSE(68),
        GET_SURROUND_HOUSE(69),
        BOSS_EVENT(70),
        GET_DEFAULT(71),
        GET_FAVOR_LIST(72),
        SIGN_IN(73),
        ACTIVITY_BULLETIN(74),
        REPORT_HOUSE_NUM(75),
        GET_HOUSE_LIST_BY_IDS(76),
        GET_MY_LOTTERY_HISTORY(77),
        GET_MY_GRADE_HISTORY(78),
        GET_HOUSE_MESSAGE_LIST_NEW(79),
        SET_SINGLE_MSG_READ(80),
        IM_GET_MESSAGE_LIST(81),
        IM_SEND_MESSAGE(82),
        IM_SET_MESSAGE_READ(83),

        ;

        /**
         * Final and set once in the constructor. It is package-private, so code in
         * com.tencent.qqhouse.command can read it directly.
         */
        final int nativeInt;

        /**
         * Enum constructors are implicitly private, so the only instances are the constants listed
         * above, each passing its number here.
         */
        HttpTag(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }
}
