/*
 * Builds, once at class load, the full request address for each server endpoint the app calls,
 * held as public static final strings. Nearly every constant is a host and path followed by '?'
 * and commonParams, so a caller adds its own fields by appending '&name=value'. Some also fix one
 * field, such as newHouse, cate, opt or t, or end in an empty registration_id for the caller to
 * fill. A second group is built on apiPhpUrl and selects its handler with module and action fields
 * instead of the path. commonParams calls AppInfo during static initialization, so AppInfo must be
 * able to return a version name before any field here is first read, and the value read then is
 * kept for the life of the process.
 */
package com.lanvavio.android.hk591new.api;

import android.os.Build;

import com.lanvavio.android.hk591new.util.AppInfo;

/**
 * The values call a method, so they are not compile-time constants and are not inlined into other
 * classes. The first read of any field therefore runs this class's static initializer, which
 * builds every string once, in textual order.
 */
public class ApiUrls {
    // Query string shared by every request: platform, app version and SDK level
    public static final String commonParams = "device=android&version=" + AppInfo.getInstance().getVersionName() + "&sdk=" + Build.VERSION.SDK;

    /**
     * commonParams is initialized before every line that uses it, because static fields are set in
     * textual order; moving it below a simple-name use would not compile. With a version name of
     * 3.2.1 and an SDK string of 30, it reads device=android&version=3.2.1&sdk=30. The version
     * name is concatenated as-is, with no URL encoding. houseListUrl then fixes newHouse=1 after
     * the common fields.
     */
    public static final String houseListUrl = "https://www.property-portal.example/Api/House/houselist?" + commonParams + "&newHouse=1";
    /**
     * Unlike houseListUrl, this constant has no newHouse flag, and its path is under newhouse
     * rather than House.
     */
    public static final String newHouseListUrl = "https://www.property-portal.example/Api/newhouse/newHouseList?" + commonParams;
    public static final String sendReplaceMobileCodeUrl = "https://www.property-portal.example/Api/User/sendReplaceMobileCode?" + commonParams;
    public static final String checkMobileSmsUrl = "https://www.property-portal.example/Api/User/checkMobileSms?" + commonParams;
    public static final String updateUserMobileUrl = "https://www.property-portal.example/Api/User/updateUserMobile?" + commonParams;
    /**
     * recommendListUrl also ends with newHouse=1, while recommendListPhpUrl further down reaches a
     * recommendList action through api.php, without that flag and without the sdk field.
     */
    public static final String recommendListUrl = "https://www.property-portal.example/Api/house/recommendList?" + commonParams + "&newHouse=1";

    public static final String houseDetailUrl = "https://www.property-portal.example/Api/House/detail?" + commonParams;
    public static final String doPwdtelUrl = "https://www.property-portal.example/Api/User/doPwdtel?" + commonParams;
    public static final String doChkcodeUrl = "https://www.property-portal.example/Api/User/doChkcode?" + commonParams;
    public static final String doUpdatepwdUrl = "https://www.property-portal.example/Api/User/doUpdatepwd?" + commonParams;
    public static final String insertAppealUrl = "https://www.property-portal.example/Api/Appeal/insert?" + commonParams;
    public static final String planOrderUrl = "https://www.property-portal.example/Api/plan/order?" + commonParams;
    public static final String getNewIndexInfoUrl = "https://www.property-portal.example/Api/house/getNewIndexInfo?" + commonParams;
    public static final String getRecordUrl = "https://www.property-portal.example/Api/Money/getRecord?" + commonParams;
    public static final String getNewIconPicUrl = "https://www.property-portal.example/Api/house/getNewIconPic?" + commonParams;
    public static final String appStartCountUrl = "https://www.property-portal.example/Api/app/appStartCount?" + commonParams;
    public static final String preloadUrl = "https://www.property-portal.example/Api/Public/preload?" + commonParams;
    /**
     * Both bayArea constants use a second host, not the one the Api paths share, and a path
     * without the Api prefix. They still end in commonParams, so callers append fields the same
     * way.
     */
    public static final String bayAreaListUrl = "https://m.property-portal.example/bayarea/list?" + commonParams;
    public static final String bayAreaNewsListUrl = "https://m.property-portal.example/bayarea/newslist?" + commonParams;
    public static final String selectUpgradeUrl = "https://www.property-portal.example/Api/ware/selectUpgrade?" + commonParams;
    public static final String upgradeUrl = "https://www.property-portal.example/Api/ware/upgrade?" + commonParams;
    /**
     * The path ends in search/ with a slash before '?'. Fields appended after it still start with
     * &.
     */
    public static final String mapSearchUrl = "https://www.property-portal.example/Api/map/search/?" + commonParams;
    /**
     * This uses the same path as houseListUrl but leaves out newHouse=1, so any newHouse value
     * comes only from what the caller appends.
     */
    public static final String houseListSecondaryUrl = "https://www.property-portal.example/Api/House/houselist?" + commonParams;

    public static final String imListUrl = "https://www.property-portal.example/Api/RongCloud/getImList?" + commonParams;
    /**
     * unreadNumUrl and hideUserCommentUrl start their path with a lowercase api, unlike the Api
     * prefix above. The strings are sent exactly as written, so keep the casing when editing them.
     */
    public static final String unreadNumUrl = "https://www.property-portal.example/api/app/getUnreadNum?" + commonParams;
    public static final String hideUserCommentUrl = "https://www.property-portal.example/api/question/hideUserComment?" + commonParams;

    public static final String checkMobileBindUrl = "https://www.property-portal.example/api/User/doCheckMobileBind?" + commonParams;
    public static final String sendSmsCheckBindUrl = "https://www.property-portal.example/api/User/sendSmsCheckBind?" + commonParams;

    /**
     * rssListUrl and pushListUrl end in registration_id= with no value. The caller appends the id
     * directly, with no '&' before it, and any further field comes after the id and starts with &.
     */
    public static final String rssListUrl = "https://www.property-portal.example/api/mailPaper/getRssList?" + commonParams + "&registration_id=";
    public static final String pushListUrl = "https://www.property-portal.example/api/mailPaper/getPushList?" + commonParams + "&registration_id=";
    /**
     * The three fcmPush constants share one path prefix and differ only in the final segment. None
     * of them ends in registration_id, so appended fields start with & as usual.
     */
    public static final String addBehaviorUrl = "https://www.property-portal.example/api/fcmPush/addBehavior?" + commonParams;
    public static final String addUserTokenUrl = "https://www.property-portal.example/api/fcmPush/addUserToken?" + commonParams;
    public static final String countUnablePushDeviceUrl = "https://www.property-portal.example/api/fcmPush/countUnablePushDevice?" + commonParams;

    public static final String newCouponsShowUrl = "https://www.property-portal.example/Api/User/getNewCouponsShow?" + commonParams;
    public static final String sendSmsCheckMobileUrl = "https://www.property-portal.example/Api/User/sendSmsCheckMobile?" + commonParams;
    public static final String doCheckMobileUrl = "https://www.property-portal.example/Api/User/doCheckMobile?" + commonParams;

    public static final String invitationPopUrl = "https://www.property-portal.example/Api/act/getInvitationPop?" + commonParams;
    /**
     * This is a /home/ page rather than an Api call and ends with t=mobile, the same form as
     * newPrivilegeUrl and rentChargeUrl.
     */
    public static final String inviteFriendsUrl = "https://www.property-portal.example/home/act/invitefriends?" + commonParams + "&t=mobile";
    public static final String standListUrl = "https://www.property-portal.example/Api/Stand/standList?" + commonParams;
    public static final String standManageListUrl = "https://www.property-portal.example/Api/Stand/standManageList?" + commonParams;
    public static final String changeStandBelongUrl = "https://www.property-portal.example/Api/Stand/changeStandBelong?" + commonParams;
    public static final String offWareUrl = "https://www.property-portal.example/Api/Stand/offWare?" + commonParams;

    public static final String userAllOrderUrl = "https://www.property-portal.example/Api/User/getUserAllOrder?" + commonParams;
    public static final String moneyRecordUrl = "https://www.property-portal.example/Api/Money/Record?" + commonParams;

    /**
     * loginUrl and logoutUrl carry only the common fields. Anything else the request needs is
     * added by the caller.
     */
    public static final String loginUrl = "https://www.property-portal.example/Api/User/doLogin?" + commonParams;
    public static final String logoutUrl = "https://www.property-portal.example/Api/User/logout?" + commonParams;
    public static final String userWareUrl = "https://www.property-portal.example/Api/User/userWare?" + commonParams;
    public static final String newPrivilegeUrl = "https://www.property-portal.example/home/act/newprivile?" + commonParams + "&t=mobile";
    public static final String rentChargeUrl = "https://www.property-portal.example/home/help/rentcharge?" + commonParams + "&t=mobile";
    public static final String checkIsActiveUrl = "https://www.property-portal.example/Api/act/checkIsActive?" + commonParams;
    public static final String accountManageUrl = "https://www.property-portal.example/Api/User/AccountManage?" + commonParams;
    public static final String doEditInfoUrl = "https://www.property-portal.example/Api/User/DoEditInfo?" + commonParams;

    public static final String refreshWareUrl = "https://www.property-portal.example/Api/User/refreshWare?" + commonParams;
    public static final String delOutTimeHouseUrl = "https://www.property-portal.example/Api/User/delOutTimeHouse?" + commonParams;
    public static final String closeHouseUrl = "https://www.property-portal.example/Api/User/closeHouse?" + commonParams;
    public static final String doSetWitnessUrl = "https://www.property-portal.example/Api/User/doSetWitness?" + commonParams;
    public static final String openWareUrl = "https://www.property-portal.example/Api/User/openWare?" + commonParams;

    public static final String updateHouseUrl = "https://www.property-portal.example/Api/House/updateHouse?" + commonParams;
    public static final String doPostDataUrl = "https://www.property-portal.example/Api/House/doPostData?" + commonParams;

    /**
     * questionListUrl and answerListUrl hit the same getQsList path and differ only in
     * cate=question versus cate=answer. questionMsgUrl and answerMsgUrl split the msg path the
     * same way.
     */
    public static final String questionListUrl = "https://www.property-portal.example/Api/Question/getQsList?" + commonParams + "&cate=question";
    public static final String answerListUrl = "https://www.property-portal.example/Api/Question/getQsList?" + commonParams + "&cate=answer";
    public static final String questionMsgUrl = "https://www.property-portal.example/Api/Question/msg?" + commonParams + "&cate=question";
    public static final String answerMsgUrl = "https://www.property-portal.example/Api/Question/msg?" + commonParams + "&cate=answer";
    /**
     * ajaxQsInfoUrl fixes cate=detail, a third cate value on the Question paths.
     */
    public static final String ajaxQsInfoUrl = "https://www.property-portal.example/Api/Question/getAjaxQsInfo?" + commonParams + "&cate=detail";
    /**
     * commentAddUrl, commentReplyUrl, commentModifyUrl and delCommentsUrl all fix cate=answer. A
     * caller that appends another cate would leave two cate fields in the query.
     */
    public static final String commentAddUrl = "https://www.property-portal.example/Api/Question/doCommentAdd?" + commonParams + "&cate=answer";

    public static final String commentReplyUrl = "https://www.property-portal.example/Api/Question/doCommentReply?" + commonParams + "&cate=answer";
    public static final String commentModifyUrl = "https://www.property-portal.example/Api/Question/doCommentMdy?" + commonParams + "&cate=answer";
    public static final String delCommentsUrl = "https://www.property-portal.example/Api/Question/delComments?" + commonParams + "&cate=answer";

    public static final String addCommunityUrl = "https://www.property-portal.example/Api/Community/addCommunity?" + commonParams;

    /**
     * doPostDataAltUrl builds exactly the same string as doPostDataUrl, so either name gives the
     * same address at run time.
     */
    public static final String doPostDataAltUrl = "https://www.property-portal.example/Api/House/doPostData?" + commonParams;
    public static final String feedbackUrl = "https://www.property-portal.example/Api/User/doFeedback?" + commonParams;
    // Photo upload endpoint
    public static final String uploadPhotoUrl = "https://www.property-portal.example/Api/House/doUploadPhoto?" + commonParams;
    public static final String receiptInfoUrl = "https://www.property-portal.example/Api/Receipt/info?" + commonParams;

    public static final String userIndexUrl = "https://www.property-portal.example/Api/User/index?" + commonParams;
    /**
     * addFavoriteUrl and delFavoriteUrl share the optFavorite path. Only opt=add or opt=del tells
     * them apart, and syncFavoriteUrl uses a separate Favorite path.
     */
    public static final String addFavoriteUrl = "https://www.property-portal.example/Api/User/optFavorite?" + commonParams + "&opt=add";
    public static final String sendCustomMsgUrl = "https://www.property-portal.example/Api/RongCloud/sendCustomMsgFromOwnerToGuest?" + commonParams;

    public static final String saveAgentUrl = "https://www.property-portal.example/api/user/saveAgent?" + commonParams;
    public static final String agentListUrl = "https://www.property-portal.example/api/user/agentList?" + commonParams;
    public static final String delAgentUrl = "https://www.property-portal.example/api/user/delAgent?" + commonParams;
    public static final String addEffectInfoUrl = "https://www.property-portal.example/Api/house/addEffectInfo?" + commonParams;
    /**
     * This differs from doEditInfoUrl only in the first letter of the action segment: doEditInfo
     * here, DoEditInfo there.
     */
    public static final String doEditInfoAltUrl = "https://www.property-portal.example/Api/User/doEditInfo?" + commonParams;
    public static final String delFavoriteUrl = "https://www.property-portal.example/Api/User/optFavorite?" + commonParams + "&opt=del";
    public static final String favHouseUrl = "https://www.property-portal.example/Api/User/getFavHouse?" + commonParams;

    public static final String syncFavoriteUrl = "https://www.property-portal.example/Api/Favorite/syncFavorite?" + commonParams;
    /**
     * communityUrl sits under /home/ like the page addresses, but unlike them it has no t=mobile
     * field.
     */
    public static final String communityUrl = "https://www.property-portal.example/home/house/community?" + commonParams;

    // Base of the api.php endpoints; carries only device and version
    public static final String apiPhpUrl = "https://www.property-portal.example/api.php?device=android&version=" + AppInfo.getInstance().getVersionName();

    public static final String wareAboutInfoUrl = "https://www.property-portal.example/Api/Map/wareAboutInfo?" + commonParams;

    /**
     * Each api.php constant appends a module and an action to apiPhpUrl, so apiPhpUrl must stay
     * declared above these lines. With a version name of 3.2.1, androidMapUrl ends in
     * api.php?device=android&version=3.2.1&module=iphone&action=androidMap and has no sdk field.
     */
    public static final String androidMapUrl = apiPhpUrl + "&module=iphone&action=androidMap";
    public static final String mapListUrl = apiPhpUrl + "&module=iphone&action=MapList";
    public static final String mvipHouseUrl = apiPhpUrl + "&module=iphone&action=mvipHouse";
    public static final String streetListUrl = apiPhpUrl + "&module=iphone&action=getStreetList";
    public static final String recommendListPhpUrl = apiPhpUrl + "&module=iphone&action=recommendList";
    public static final String delQuestionUrl = apiPhpUrl + "&module=iphone&action=delQuestion";
    /**
     * payOrderIdUrl and paySubmitUrl use module=index, while the other api.php constants use
     * module=iphone. Only the module and action values set these constants apart.
     */
    public static final String payOrderIdUrl = apiPhpUrl + "&module=index&action=payOrderId";
    public static final String paySubmitUrl = apiPhpUrl + "&module=index&action=paySubmit";

    public static final String workPhotoUrl = apiPhpUrl + "&module=iphone&action=workPhoto";
    public static final String iphoneAnswerUrl = apiPhpUrl + "&module=iphone&action=iphoneAnswer";

    /**
     * unitListAreaUrl and unitListUrl use a lowercase api/newhouse path. NEW_HOUSE_UNIT_LIST_URL
     * below targets a different action, patternUnitList, under Api/newhouse.
     */
    public static final String unitListAreaUrl = "https://www.property-portal.example/api/newhouse/unitListArea?" + commonParams;
    public static final String unitListUrl = "https://www.property-portal.example/api/newhouse/unitList?" + commonParams;

    public static final String incBrowseNumUrl = "https://www.property-portal.example/api/house/incBrowseNum?" + commonParams;
    /**
     * newsListsUrl uses the lowercase api/news path, while the news constants further down, such
     * as NEWS_DETAIL_URL, use Api/news.
     */
    public static final String newsListsUrl = "https://www.property-portal.example/api/news/newslists?" + commonParams;

    public static final String newsPushRecordUrl = "https://www.property-portal.example/Api/news/newsPushRecord?" + commonParams;

    public static final String functionSwitchesUrl = "https://www.property-portal.example/api/app/functionSwitches?" + commonParams;
    public static final String messageListUrl = "https://www.property-portal.example/Api/NotifyMessage/getMessageList?" + commonParams;
    public static final String checkUserDebugUrl = "https://www.property-portal.example/Api/House/checkUserDebug?" + commonParams;
    public static final String debugLogUrl = "https://www.property-portal.example/Api/House/getDebugLog?" + commonParams;

    // Account binding, allocation and member data
    public static final String ACCOUNT_BIND_LIST = "https://www.property-portal.example/Api/User/bindMobileList?" + commonParams;
    /**
     * These upper-case constants are built the same way as the fields above: a User path, an
     * action segment, then '?' and commonParams. The three ACCOUNT_BIND values differ only in that
     * segment.
     */
    public static final String ACCOUNT_BIND_CHECK = "https://www.property-portal.example/Api/User/checkBindMobile?" + commonParams;
    public static final String ACCOUNT_BIND_SUBMIT = "https://www.property-portal.example/Api/User/bindMobile?" + commonParams;
    /**
     * ALLOCATION_INFO_URL, ALLOCATION_PREVIEW_URL and ALLOCATION_SUBMIT_URL share the User path
     * and differ only in the final segment.
     */
    public static final String ALLOCATION_INFO_URL = "https://www.property-portal.example/Api/User/allocationInfo?" + commonParams;
    public static final String ALLOCATION_PREVIEW_URL = "https://www.property-portal.example/Api/User/allocationPreview?" + commonParams;
    public static final String ALLOCATION_SUBMIT_URL = "https://www.property-portal.example/Api/User/allocationSubmit?" + commonParams;
    public static final String USER_INFO_URL = "https://www.property-portal.example/Api/User/userInfo?" + commonParams;
    public static final String REGISTER_INFO_URL = "https://www.property-portal.example/Api/User/registerInfo?" + commonParams;
    public static final String DO_USER_I_HOUSE_NEW = "https://www.property-portal.example/Api/User/iHouseNew?" + commonParams;
    public static final String USER_COUPON_LIST = "https://www.property-portal.example/Api/User/couponList?" + commonParams;
    /**
     * GIFT_INFO, USER_JOINED_SALE_ONE_ACT and ACTIVITY_LIST_URL use the act path, as do
     * checkIsActiveUrl and invitationPopUrl.
     */
    public static final String GIFT_INFO = "https://www.property-portal.example/Api/act/giftInfo?" + commonParams;
    public static final String USER_JOINED_SALE_ONE_ACT = "https://www.property-portal.example/Api/act/userJoinedSaleOneAct?" + commonParams;
    public static final String ACTIVITY_LIST_URL = "https://www.property-portal.example/Api/act/activityList?" + commonParams;
    /**
     * Ends with an empty registration_id, like pushListUrl: the caller appends the id directly.
     */
    public static final String PUSH_REGISTER_URL = "https://www.property-portal.example/api/push/register?" + commonParams + "&registration_id=";
    /**
     * This shares the push path with PUSH_REGISTER_URL but has no trailing registration_id, so
     * fields are appended with & as usual.
     */
    public static final String NOTIFY_SETTING = "https://www.property-portal.example/api/push/notifySetting?" + commonParams;

    // Listings: agent wares, quick publish, templates, video and geocoding
    public static final String baseUrl = "https://www.property-portal.example/Api/Stand/wareList?" + commonParams;
    /**
     * baseUrl above is a complete wareList address, not a prefix for the other constants here.
     * updateWareStatusUrl uses the same Stand path with a different action.
     */
    public static final String updateWareStatusUrl = "https://www.property-portal.example/Api/Stand/updateWareStatus?" + commonParams;
    /**
     * PUBLISH_LIST_URL, PUBLISH_URL and DELETE_PUBLISH_URL differ only in the House action
     * segment. HOUSE_DETAIL_URL below uses User/houseDetail, while houseDetailUrl uses
     * House/detail.
     */
    public static final String PUBLISH_LIST_URL = "https://www.property-portal.example/Api/House/quickPublishList?" + commonParams;
    public static final String PUBLISH_URL = "https://www.property-portal.example/Api/House/quickPublish?" + commonParams;
    public static final String DELETE_PUBLISH_URL = "https://www.property-portal.example/Api/House/delQuickPublish?" + commonParams;
    public static final String HOUSE_DETAIL_URL = "https://www.property-portal.example/Api/User/houseDetail?" + commonParams;
    public static final String TEMPLATE_LIST_URL = "https://www.property-portal.example/Api/House/templateList?" + commonParams;
    public static final String TEMPLATE_DETAIL_URL = "https://www.property-portal.example/Api/House/templateDetail?" + commonParams;
    public static final String TITLE_SUGGEST_URL = "https://www.property-portal.example/Api/House/titleSuggest?" + commonParams;
    public static final String TRACE_CODE_URL = "https://www.property-portal.example/Api/House/traceCode?" + commonParams;
    public static final String FEATURED_HOUSE_URL = "https://www.property-portal.example/Api/House/featuredList?" + commonParams;
    /**
     * The three Video constants share one path prefix and differ only in the last segment.
     */
    public static final String VIDEO_UPLOAD_LINK_URL = "https://www.property-portal.example/Api/Video/uploadLink?" + commonParams;
    public static final String VIDEO_INFO_URL = "https://www.property-portal.example/Api/Video/info?" + commonParams;
    public static final String VIDEO_DELETE_URL = "https://www.property-portal.example/Api/Video/delete?" + commonParams;
    public static final String GEOCODE_CONFIG_URL = "https://www.property-portal.example/Api/Map/geocodeConfig?" + commonParams;
    public static final String NEARBY_PLACES_URL = "https://www.property-portal.example/Api/Map/nearby?" + commonParams;
    /**
     * The four Estate constants differ only in their final segment: estate, phase, block or floor
     * select.
     */
    public static final String URL_ESTATE_SELECT = "https://www.property-portal.example/Api/Estate/estateSelect?" + commonParams;
    public static final String URL_PHASE_SELECT = "https://www.property-portal.example/Api/Estate/phaseSelect?" + commonParams;
    public static final String URL_BLOCK_SELECT = "https://www.property-portal.example/Api/Estate/blockSelect?" + commonParams;
    public static final String URL_FLOOR_SELECT = "https://www.property-portal.example/Api/Estate/floorSelect?" + commonParams;
    /**
     * URL_UPLOAD_RECEIPT uses the Receipt path, as does receiptInfoUrl.
     */
    public static final String URL_UPLOAD_RECEIPT = "https://www.property-portal.example/Api/Receipt/upload?" + commonParams;

    // New homes and news
    public static final String NEW_HOUSE_AD_LIST = "https://www.property-portal.example/Api/newhouse/adList?" + commonParams;
    public static final String NEW_HOUSE_MAP_URL = "https://www.property-portal.example/Api/newhouse/mapList?" + commonParams;
    public static final String NEW_HOUSE_PATTERN_URL = "https://www.property-portal.example/Api/newhouse/pattern?" + commonParams;
    public static final String NEW_HOUSE_UNIT_LIST_URL = "https://www.property-portal.example/Api/newhouse/patternUnitList?" + commonParams;
    public static final String NEW_HOUSE_NEWS_LIST_URL = "https://www.property-portal.example/Api/newhouse/newsList?" + commonParams;
    public static final String NEW_HOUSE_SUBSCRIBE_URL = "https://www.property-portal.example/Api/newhouse/subscribe?" + commonParams;
    public static final String NEW_HOUSE_SEARCH_URL = "https://www.property-portal.example/Api/newhouse/search?" + commonParams;
    public static final String NEW_HOUSE_HOT_SEARCH_URL = "https://www.property-portal.example/Api/newhouse/hotSearch?" + commonParams;
    public static final String NEW_HOUSE_FAVORITES_URL = "https://www.property-portal.example/Api/newhouse/favoriteList?" + commonParams;
    /**
     * FAVORITE_URL is on the newhouse path and has no opt field, unlike addFavoriteUrl and
     * delFavoriteUrl on User/optFavorite.
     */
    public static final String FAVORITE_URL = "https://www.property-portal.example/Api/newhouse/favorite?" + commonParams;
    public static final String SALE_LIST_URL = "https://www.property-portal.example/Api/newhouse/saleList?" + commonParams;
    public static final String HK_HOUSE_RECOMMENDED = "https://www.property-portal.example/Api/newhouse/recommended?" + commonParams;
    public static final String CONTACT_CLICK_URL = "https://www.property-portal.example/Api/newhouse/contactClick?" + commonParams;
    public static final String CALL_DURATION_URL = "https://www.property-portal.example/Api/newhouse/callDuration?" + commonParams;
    /**
     * NEW_HOUSE_DETAIL_URL differs from houseDetailUrl and HOUSE_DETAIL_URL by its newhouse path.
     */
    public static final String NEW_HOUSE_DETAIL_URL = "https://www.property-portal.example/Api/newhouse/detail?" + commonParams;
    public static final String NEW_HOUSE_NEARBY_URL = "https://www.property-portal.example/Api/newhouse/nearby?" + commonParams;
    public static final String NEW_HOUSE_POPUP_AD_URL = "https://www.property-portal.example/Api/newhouse/popupAd?" + commonParams;
    public static final String NEW_HOUSE_DISCOUNT_URL = "https://www.property-portal.example/Api/newhouse/discount?" + commonParams;
    public static final String NEWS_CATEGORY_LIST = "https://www.property-portal.example/Api/news/categoryList?" + commonParams;
    public static final String NEWS_SEARCH_URL = "https://www.property-portal.example/Api/news/search?" + commonParams;
    public static final String THUMB_URL = "https://www.property-portal.example/Api/news/thumb?" + commonParams;
    public static final String SHARE_URL = "https://www.property-portal.example/Api/news/share?" + commonParams;
    public static final String VIEW_DURATION_URL = "https://www.property-portal.example/Api/news/viewDuration?" + commonParams;
    public static final String NEWS_DETAIL_URL = "https://www.property-portal.example/Api/news/detail?" + commonParams;
    public static final String NEWS_CATE_LIST_URL = "https://www.property-portal.example/Api/news/cateNewsList?" + commonParams;
    /**
     * STATS_URL and BROWSE_STATS_URL share the Stats path and differ only in the action, add or
     * browse.
     */
    public static final String STATS_URL = "https://www.property-portal.example/Api/Stats/add?" + commonParams;
    public static final String BROWSE_STATS_URL = "https://www.property-portal.example/Api/Stats/browse?" + commonParams;

    // Business data: zones, attention, orders and partaking
    public static final String ZONE_LIST_URL = "https://www.property-portal.example/Api/Business/zoneList?" + commonParams;
    /**
     * The Business constants share one path prefix and differ only in the action segment, for
     * example attentionList and delAttention.
     */
    public static final String ATTENTION_LIST_URL = "https://www.property-portal.example/Api/Business/attentionList?" + commonParams;
    public static final String ATTENTION_DELETE_URL = "https://www.property-portal.example/Api/Business/delAttention?" + commonParams;
    public static final String ORDER_LIST_URL = "https://www.property-portal.example/Api/Business/orderList?" + commonParams;
    public static final String PARTAKE_LIST_URL = "https://www.property-portal.example/Api/Business/partakeList?" + commonParams;
    public static final String PARTAKE_DELETE_URL = "https://www.property-portal.example/Api/Business/delPartake?" + commonParams;

    // Payment
    public static final String PAY_CHECK_URL = "https://www.property-portal.example/Api/Money/payCheck?" + commonParams;
    /**
     * A page opened in the browser, in the /home/ form with t=mobile like rentChargeUrl.
     */
    public static final String PAY_PAGE_URL = "https://www.property-portal.example/home/money/pay?" + commonParams + "&t=mobile";
    /**
     * The four GooglePay constants share one path prefix and carry only the common fields. Any
     * product, order or purchase data comes from the caller.
     */
    public static final String URL_POINT_PRODUCTS = "https://www.property-portal.example/Api/GooglePay/pointProducts?" + commonParams;
    public static final String URL_POINT_BALANCE = "https://www.property-portal.example/Api/GooglePay/pointBalance?" + commonParams;
    public static final String URL_CREATE_ORDER = "https://www.property-portal.example/Api/GooglePay/createOrder?" + commonParams;
    public static final String URL_VERIFY_PURCHASE = "https://www.property-portal.example/Api/GooglePay/verifyPurchase?" + commonParams;
}
