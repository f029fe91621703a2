package com.tencent.qqhouse.command;

import com.tencent.qqhouse.im.model.ImResponseParser;
import com.tencent.qqhouse.parser.ResponseParser;
import com.tencent.qqhouse.utils.Logger;

/**
 * Maps each request tag to the parser for its response body. A tag that is sent must have a case
 * here, or its reply cannot be turned into an object.
 */
public class HttpTagDispatch {
    private static final String TAG = HttpTagDispatch.class.getSimpleName();

    /**
     * The result type depends on the tag, so the return type is Object.
     */
    public static Object parseResponse(ResponseData responseData, String json) {
        // Logs the whole raw body before parsing, so the input is already in the debug log if a
        // parser throws.
        Logger.debug(TAG, "ResponseData [tag=" + responseData.getTag() + ", json=" + json + "]");
        Object result;
        // If getTag() returns null, the enum switch throws NullPointerException before any parser
        // runs.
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
            // Adding to a collection and checking it share one parser, so a change to
            // parseCollectHouse affects both tags.
            case COLLECT_HOUSE:
            case COLLECT_HOUSE_STATUS:
                result = ResponseParser.parseCollectHouse(json);
                break;
            case COLLECT_HOUSE_LIST:
                result = ResponseParser.parseCollectHouseList(json);
                break;
            // These tags only carry a generic result. REPORT_HOUSE_NUM, further down, uses the
            // same parseResult from its own case.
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
            // Same parser as UPDATE_USER, so both tags yield the same user-info result type.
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
            // Nothing is extracted from this body. The result is only a string wrapping the raw
            // json, which then shows up in the log line below.
            case BOSS_EVENT:
                result = new String("big data BOSS result is OK! --> " + json);
                break;
            case GET_FAVOR_LIST:
                result = ResponseParser.parseFavorList(json);
                break;
            case SIGN_IN:
                result = ResponseParser.parseSignIn(json);
                break;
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
            // IM replies go through ImResponseParser instead of ResponseParser.
            case IM_GET_MESSAGE_LIST:
                result = ImResponseParser.parseMessageList(json);
                break;
            case IM_SEND_MESSAGE:
                result = ImResponseParser.parseSendMessage(json);
                break;
            case IM_SET_MESSAGE_READ:
                result = ImResponseParser.parseSetMessageRead(json);
                break;
            // Any tag without a case, such as GET_DEFAULT, lands here and throws. A new enum
            // constant needs a case before its response is parsed.
            default:
                throw new IllegalArgumentException("Unknown HttpTag for request: " + responseData.getTag());
        }
        // The logged text comes from the result's toString.
        Logger.debug(TAG, "json parse result = " + result);
        return result;
    }

}
