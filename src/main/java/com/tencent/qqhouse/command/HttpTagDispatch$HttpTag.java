package com.tencent.qqhouse.command;

/**
 * One constant per HTTP request type. HttpTagDispatch chooses a response parser by the constant
 * itself, not by nativeInt.
 */
public enum HttpTagDispatch$HttpTag {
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
     * Numeric code fixed for each constant. No constant uses 3, 4, 43 or 44, so ordinal() cannot
     * stand in for it: HOUSE_DETAIL has ordinal 2 but nativeInt 5.
     */
    final int nativeInt;

    HttpTagDispatch$HttpTag(int nativeInt) {
        this.nativeInt = nativeInt;
    }
}
