/*
 * Backs a card-based workbench page. It loads and saves layout schemes, decides which scheme a
 * user may edit or see, finds a free grid slot for a new card, and converts card titles between
 * config JSON and multi-language fields. The static methods read scheme records and five kinds of
 * sharing relation (group, org, user, role, user type) and merge them into one deduplicated,
 * descending list of IDs. That list is cached per user in a distributed cache whose type combines
 * the app id and the account. The instance methods use the view, page cache and logger given to
 * the constructor to save a scheme and its cards in one transaction, and then clear that cache
 * type. Card titles go into locale fields as "[key=value, ...]" text when saved, and that text is
 * written back into the config when loaded, so the save and load helpers must agree on this
 * format.
 */
package kd.fi.arapcommon.form.imconsole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 卡片页面工具类
 */
public class CardUtils {
    /**
     * Logger for the static methods. Instance methods log through the logger field passed to the
     * constructor instead.
     */
    private static Log log = LogFactory.getLog(CardUtils.class);
    /**
     * Shared cache named "shareScheme". Entries are grouped under a type string from
     * getShareSchemeCacheType and keyed per user, so removing one type drops the cached share
     * lists of every user of that app in the account.
     */
    private static DistributeSessionlessCache shareSchemeCache = CacheFactory
            .getCommonCacheFactory().getDistributeSessionlessCache("shareScheme", new DistributeCacheHAPolicy(true, true));
    //以下为卡片相关常量
    public static final String CONFIG = "config";
    public static final String SCHEME = "scheme.";
    public static final String SCHEME1 = "scheme";
    /**
     * Entity that links schemes to user groups. getGroupSchemeIds queries it.
     */
    public static final String PROTAL_SCHEME_GROUP_REL = "msbd_scheme_group";
    /**
     * Sort order for relation queries, so rows with the highest id come first.
     */
    public static final String ID_DESC = "id desc";
    public static final String ZH_CN = "zh_CN";
    public static final String EN_US = "en_US";
    /**
     * Config key of a statistics card's number title. On save its text moves to the customname
     * field and the key is set to the marker "f:customname"; on load the marker is replaced with
     * the locale text again.
     */
    public static final String NUMTITLE = "numtitle";
    /**
     * Instance state is used only by saveWorkBenchInfo and the private save helpers, so every
     * static method works without a CardUtils instance.
     */
    private IFormView iFormView = null;
    private IPageCache iPageCache = null;
    private IDataModel iDataModel = null;
    private Log logger = null;

    /**
     * Nothing is checked here. saveWorkBenchInfo calls methods on the view, the page cache and the
     * logger, so these must be non-null before saving.
     */
    public CardUtils(IFormView formView, IPageCache pageCache, IDataModel dataModel, Log logger) {
        this.iFormView = formView;
        this.iPageCache = pageCache;
        this.iDataModel = dataModel;
        this.logger = logger;
    }

    /**
     * 判断当前方案是否允许个性化自定义
     *
     * @param schemeId 方案Id
     * @return
     */
    public static boolean checkCurSchemeCustomizable(String schemeId, IFormView view) {
        // Uses the full check with showTips true, so a refusal shows a notification whenever a
        // view is given.
        return checkCurSchemeCustomizable(schemeId, view, true);
    }

    /**
     * 判断当前方案是否允许个性化自定义
     *
     * @param schemeId 方案Id
     * @return
     */
    public static boolean checkCurSchemeCustomizable(String schemeId, IFormView view, boolean showTips) {
        // The current user is compared with the scheme's creator further down.
        Long userId = RequestContext.get().getCurrUserId();
        // A null or empty schemeId skips every check and reaches the final return true, so a page
        // with no scheme selected counts as customizable.
        if (StringUtils.isNotEmpty(schemeId)) {
            try {
                // Long.parseLong throws on a non-numeric id. That error, and any load failure,
                // lands in the catch below and is reported as a possibly deleted scheme.
                DynamicObject schemeObj = BusinessDataServiceHelper.loadSingleFromCache(Long.parseLong(schemeId),
                        "msbd_wrokbench_scheme", "id,isedit,creator,enable ");
                // When no record is found, the checks are skipped and control reaches the "not
                // supported" tip and false after the try.
                if (schemeObj != null) {
                    boolean enable = schemeObj.getBoolean("enable");
                    // Disabled is checked first, so a disabled scheme is refused even if it is
                    // editable or the user created it.
                    if (!enable) {
                        if (view != null && showTips) {
                            view.showTipNotification(ResManager.loadKDString("当前方案已被禁用，请刷新界面。",
                                    "CardUtils_0", "fi-arapcommon", new Object[0]));
                        }
                        return false;
                    }
                    // isedit lets any user customize. Without it, only the creator may.
                    boolean isEdit = schemeObj.getBoolean("isedit");
                    if (isEdit) {
                        return true;
                    }
                    DynamicObject creatorDy = schemeObj.getDynamicObject("creator");
                    // A null creator means no one matches. Example: current user 100 and creator
                    // 100 gives true; creator 200 falls through to the tip and false.
                    boolean canEdit = creatorDy == null ? false : userId.equals(creatorDy.getLong("id"));
                    if (canEdit) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // The notification only appears when a view is given and tips are on; the result
                // is false either way.
                if (view != null && showTips) {
                    view.showErrorNotification(ResManager.loadKDString("当前方案可能已被删除，请刷新界面。",
                            "CardUtils_1", "fi-arapcommon", new Object[0]));
                }
                return false;
            }
            // Reached when the record is missing, or when the scheme is not editable and the user
            // is not its creator.
            if (view != null && showTips) {
                view.showTipNotification(ResManager.loadKDString("当前方案不支持个性修改。",
                        "CardUtils_2", "fi-arapcommon", new Object[0]));
            }
            return false;
        }
        return true;
    }

    /**
     * 单据权限：判断用户组织是否有修改默认方案的权限
     *
     * @param userId
     * @return
     */
    public static boolean checkHasModifySchemeRight(Long userId) {
        // Application id and entity number passed to the permission service. The permission item
        // is given as a fixed literal.
        String appIdPortal = "18XSXYEL8//U";
        String setDefaultLayoutEnittyNum = "msbd_workbench_setlayout";
        // Checked on the org dimension with org id 0. Only a result of 1 counts as granted; any
        // other value is logged and refused.
        int hasPerm = PermissionServiceHelper.checkPermission(userId, "DIM_ORG", 0L, appIdPortal, setDefaultLayoutEnittyNum, "4715a0df000000ac");
        if (hasPerm == 1) {
            return true;
        }
        log.info("没有单据权限，userid:" + userId);
        return false;
    }

    /**
     * 加载方案
     *
     * @param schemeType - 方案类型
     * @param userId     - 用户Id
     * @param selFields  - 查询字段
     * @return - 方案信息
     */
    public static DynamicObject loadScheme(SchemeType schemeType, Long userId, String selFields, IFormView view) {
        // Same lookup with no extra filters.
        return loadScheme(schemeType, userId, selFields, null, view);
    }

    /**
     * 加载方案，可附加其他过滤条件
     */
    public static DynamicObject loadScheme(SchemeType schemeType, Long userId, String selFields, List<QFilter> otherQFilters, IFormView view) {
        // Filters by scheme type, the current form's entity id and enabled flag. Only user schemes
        // are also limited to the creator, so system and group schemes match for every user of the
        // form.
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("schemetype", "=", schemeType.getValue()));
        // The view must be non-null, since its entity id becomes a filter.
        qFilters.add(new QFilter("formnum", "=", view.getEntityId()));
        if (schemeType == SchemeType.UserScheme) {
            qFilters.add(new QFilter("creator", "=", userId));
        }
        qFilters.add(new QFilter("enable", "=", "1"));
        // ObjectUtils.isEmpty covers both a null and an empty list of extra filters.
        if (!ObjectUtils.isEmpty(otherQFilters)) {
            qFilters.addAll(otherQFilters);
        }
        QFilter[] arrQFilter = qFilters.toArray(new QFilter[0]);
        return BusinessDataServiceHelper.loadSingleFromCache("msbd_wrokbench_scheme", selFields, arrQFilter);
    }

    /**
     * 添加指定宽高的卡片时，获取可放入卡片的规划好的位置
     *
     * @param currentCardLayout    - 卡片的layout
     * @param expectWidth          - 卡片待放入的宽度列数
     * @param expectHeight         - 卡片待放入的高度行数
     * @param backColumnCountLimit - 备用的列数
     */
    public static HashMap<String, Object> getLayoutForNewCard(String currentCardLayout, int expectWidth, int expectHeight, int backColumnCountLimit) {
        // An empty layout returns an empty map with no x, y, w or h. It does not return position
        // 0,0.
        if (StringUtils.isEmpty(currentCardLayout)) {
            return new HashMap(0);
        }
        // The layout is a JSON array of card objects, each with integer x, y, w and h grid values.
        List<Map<String, Object>> cardList = SerializationUtils.fromJsonString(currentCardLayout, List.class);
        // maxRow ends as the row bound of the grid, found from every card's top and bottom edges.
        int maxRow = 0;//最大行
        Map<String, Object> cardMap = null;
        for (int i = 0; i < cardList.size(); i++) {
            cardMap = cardList.get(i);
            int y = (Integer) cardMap.get("y");//纵向坐标，即行
            int h = (Integer) cardMap.get("h");//高度，占用行数
            int x = (Integer) cardMap.get("x");//横向坐标，即列
            int w = (Integer) cardMap.get("w");//宽度，占用列数
            // Trace: card A at y=0, h=2 sets maxRow to 2 via y+h > maxRow+1. Card B at y=2, h=1
            // leaves it at 2, since 2 > 2 and 3 > 3 both fail. The grid then has rows 0 to 2 and
            // covers both cards.
            if (y > maxRow) {
                maxRow = y;
            }
            if (y + h > maxRow + 1) {
                maxRow = y + h;
            }
            // The column count only grows, to the widest right edge. With a limit of 12 and a card
            // at x=10, w=4, the grid becomes 14 columns wide.
            if (backColumnCountLimit < x + w) {
                backColumnCountLimit = x + w;
            }
        }
        // One row more than maxRow, so the scan below can also try the row under the cards.
        int[][] gridValue = new int[maxRow + 1][backColumnCountLimit];
        // New int arrays already hold zeros, so the grid starts with every cell free.
        for (int y = 0; y < maxRow; y++) {
            for (int x = 0; x < backColumnCountLimit; x++) {
                gridValue[y][x] = 0;
            }
        }
        //标记layout中的卡片占用，1表示占用
        for (int i = 0; i < cardList.size(); i++) {
            cardMap = cardList.get(i);
            int x = (Integer) cardMap.get("x");
            int y = (Integer) cardMap.get("y");
            int ww = (Integer) cardMap.get("w");
            int hh = (Integer) cardMap.get("h");
            for (int indexY = y; indexY < y + hh; indexY++) {
                for (int indexX = x; indexX < x + ww; indexX++) {
                    gridValue[indexY][indexX] = 1;
                }
            }
        }
        //校验卡片大小
        if (expectWidth > backColumnCountLimit || expectWidth < 1) {
            expectWidth = 4;
        }
        if (expectHeight <= 0 || expectHeight > 5) {
            expectHeight = 1;
        }
        // -1 means no free slot found yet. A found slot stops both loops.
        int xx = -1;
        int yy = -1;
        // Scans row by row, left to right, so the first fitting top-left position wins.
        for (int y = 0; y < maxRow + 1; y++) {
            for (int x = 0; x < backColumnCountLimit; x++) {
                // Skips start columns where the card would overflow the right edge. With 12
                // columns and width 4, x runs from 0 to 8.
                if (x > backColumnCountLimit - expectWidth) {
                    break;
                }
                int sum = 0;
                // Only rows up to maxRow are tested. Window rows below the grid count as free, so
                // a card can start on the last row and reach past it.
                for (int wy = y; wy < y + expectHeight; wy++) {
                    if (wy <= maxRow) {
                        for (int wx = x; wx < x + expectWidth; wx++) {
                            if (gridValue[wy][wx] > 0) {
                                sum = 1;
                                break;
                            }
                        }
                        // A free row moves on to the next row of the window; a taken cell ends the
                        // check for this position.
                        if (sum <= 0) {
                            continue;
                        }
                        break;
                    }
                }
                if (sum == 0) {
                    xx = x;
                    yy = y;
                    break;
                }
            }
            if (yy > -1) {
                break;
            }
        }
        // When no position fits, the card goes to column 0 on the row below the grid. For example,
        // if the grid is narrower than the fallback width 4, the column loop breaks at once and
        // this default is used.
        if (xx == -1) {
            xx = 0;
        }
        if (yy == -1) {
            yy = maxRow + 1;
        }
        // Same x, y, w, h keys as the layout entries. w and h hold the corrected size, not
        // necessarily the requested one.
        HashMap<String, Object> layoutMap = new HashMap(16);
        layoutMap.put("x", xx);
        layoutMap.put("y", yy);
        layoutMap.put("w", expectWidth);
        layoutMap.put("h", expectHeight);
        return layoutMap;
    }

    /**
     * 获取卡片详细配置，对于字段config转成MAP返回
     *
     * @param cardInfo - 卡片配置信息
     * @return - 卡片配置对应的MAP
     */
    public static Map<String, Object> getDetailConfigMap(Map<String, String> cardInfo) {
        // The config value may be a JSON string, which may be escaped, or an already parsed map. A
        // missing key gives null, and so does an empty string below.
        Object configObj = cardInfo.get(CONFIG);
        Map<String, Object> configMap = null;
        if (configObj instanceof String) {
            String config = (String) configObj;
            if (StringUtils.isEmpty(config)) {
                return null;
            }
            // Escaping is removed first so nested objects parse as maps, not strings.
            config = convertToPureJson(config);
            configMap = SerializationUtils.fromJsonString(config, Map.class);
        } else {
            configMap = (Map<String, Object>) configObj;
        }
        return configMap;
    }

    /**
     * 将字符串转换成一般意义上的json字符串，而不是map.toString
     *
     * @param configStr
     * @return
     */
    public static String convertToPureJson(String configStr) {
        // Removes backslash-quote escapes, then the quotes that wrap nested objects. Example:
        // {"config":"{\"a\":1}"} becomes {"config":"{"a":1}"} and then {"config":{"a":1}}.
        configStr = replaceBackSlach(configStr);
        // This rewrites every quote next to a brace, including one inside an ordinary string value
        // that starts with { or ends with }.
        configStr = configStr.replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}");
        return configStr;
    }

    /**
     * 去除JSON中的"\"这种奇怪符号
     */
    public static String replaceBackSlach(String layout) {
        // splitStr holds a backslash followed by a quote; the input must be non-null.
        String splitStr = "\\\"";
        // Repeats because removing one level can uncover another. Three backslashes and a quote
        // shrink to two, then one, then a plain quote.
        while (layout.contains(splitStr)) {
            layout = layout.replaceAll("\\\\\"", "\"");
        }
        return layout;
    }

    /**
     * 是否是主页面
     */
    public static boolean isMainPage(IFormView mainFormView) {
        // True when this view's entity id equals the main view's form id, or the fallback console
        // id when there is no main view.
        String entityId = mainFormView.getEntityId();
        String mainPageFormId = getMainViewFormId(mainFormView);
        return mainPageFormId.equals(entityId);

    }

    public static String getMainViewFormId(IFormView fv) {
        IFormView mainView = fv.getMainView();
        String mainPageFormId = null;
        // A missing main view or an empty main entity id both fall back to "pc_main_console".
        if (mainView == null) {
            mainPageFormId = "pc_main_console";
        } else {
            mainPageFormId = mainView.getEntityId();
            if (StringUtils.isEmpty(mainPageFormId)) {
                mainPageFormId = "pc_main_console";
            }
        }
        return mainPageFormId;
    }

    /**
     * 从视图上下文获取业务应用Id
     */
    public static String getAppIdFromView(IFormView view) {
        //这里前端传值appId
        String appId = view.getFormShowParameter().getAppId();
        // Falls back to the custom "appid" parameter when the show parameter carries no app id.
        if (StringUtils.isEmpty(appId)) {
            appId = (String) view.getFormShowParameter().getCustomParam("appid");
        }
        String bizAppId = null;
        if (StringUtils.isNotEmpty(appId)) {
            // When app metadata is found, the id is normalized to that app's id; otherwise the raw
            // value is kept. The result is null when both sources are empty. Callers build the
            // share cache type from it, so readers and clearers must resolve it the same way.
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            if (app != null) {
                bizAppId = app.getId();
            } else {
                bizAppId = appId;
            }
        }
        return bizAppId;
    }

    /**
     * 获取默认配置方案id
     *
     * @param bizAppId
     * @param entityId
     */
    public static Long getDefaultSchemeId(String bizAppId, String entityId, IFormView formView) {
        Long userId = RequestContext.get().getCurrUserId();
        String selectProperties = "id,scheme, scheme.schemetype, scheme.enable,scheme.bizapp,scheme.formnum";
        List<QFilter> filterList = new ArrayList<>();
        // Reads the current user's default-scheme record for this form.
        QFilter userFilter = new QFilter("user", "=", userId);
        filterList.add(userFilter);
        QFilter enableFilter = new QFilter("scheme.enable", "=", Boolean.TRUE);
        filterList.add(enableFilter);
        QFilter formNumFilter = new QFilter("scheme.formnum", "=", entityId);
        filterList.add(formNumFilter);
        // Only schemes saved under the current license mode match. saveWorkBenchScheme writes the
        // same convertModeType value into ismultiorg.
        QFilter modelTypeFilter = new QFilter("scheme.ismultiorg", "=", convertModeType());
        filterList.add(modelTypeFilter);
        QFilter[] filters = filterList.toArray(new QFilter[filterList.size()]);
        DynamicObject schemeUserInfo = BusinessDataServiceHelper.loadSingleFromCache("msbd_defaultscheme_user", selectProperties, filters);
        if (schemeUserInfo != null) {
            String schemeType = schemeUserInfo.getString("scheme.schemetype");
            DynamicObject schemeDyObj = schemeUserInfo.getDynamicObject("scheme");
            Long schemeId = schemeDyObj.getLong("id");
            // A group scheme is returned only if the user created it or it is shared with them.
            // With a null formView this check is skipped and the id is returned directly.
            if (SchemeType.GroupScheme.getValue().equals(schemeType) && formView != null) {
                //校验当前方案是否属于当前用户
                boolean isOwner = checkCurSchemeOwner(userId, schemeId);
                if (isOwner) {
                    return schemeId;
                }
                //协同方案还需判断用户是否共享到该方案，没有则返回空ID
                List<Long> schemeIds = getShareSchemeIds(userId, formView);
                if (schemeIds != null && schemeIds.contains(schemeId)) {
                    return schemeId;
                }
            } else {
                return schemeId;
            }
        }
        // Null when there is no default record, or when a group scheme is neither owned by nor
        // shared with the user.
        return null;
    }

    public static String convertModeType() {
        // Maps the license mode to the stored ismultiorg code: 1 gives "0", 2 gives "2", and any
        // other mode gives "1".
        ILicenseService licenseService = (ILicenseService) ServiceFactory.getService(ILicenseService.class);
        int modeType = licenseService.getModeType();
        if (modeType == 1) {
            return "0";
        } else if (modeType == 2) {
            return "2";
        }
        return "1";
    }


    /**
     * 校验当前方案是否属于当前用户
     *
     * @param userId
     * @param schemeId
     * @return
     */
    public static boolean checkCurSchemeOwner(Long userId, Long schemeId) {
        // A null id, a missing record, or a failed lookup all return false. A null creator fails
        // inside the try and is logged.
        if (schemeId != null) {
            try {
                DynamicObject schemeObj = BusinessDataServiceHelper.loadSingleFromCache(schemeId,
                        "msbd_wrokbench_scheme", "id,creator");
                if (schemeObj == null) {
                    return false;
                }
                DynamicObject userDynamicObject = schemeObj.getDynamicObject("creator");
                Long creatorId = userDynamicObject.getLong("id");
                // equals on the creator id means a null userId never matches.
                if (!creatorId.equals(userId)) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                log.error("checkCurSchemeOwner error", e);
                return false;
            }
        }
        return false;
    }

    public static List<Long> getShareSchemeIds(Long userId, IFormView view) {
        return getShareSchemeIdsCache(userId, view);
    }

    /**
     * 获取用户当前个性化方案下的共享方案ID（缓存）
     *
     * @param userId
     * @return
     */
    private static List<Long> getShareSchemeIdsCache(Long userId, IFormView view) {
        // Key per user. Example: user 100 gives "100_shareSchemeIds".
        String key = getShareSchemeIdsKey(userId);
        // The type is built from the app id resolved from the view plus the account id.
        String portalType = getShareSchemeCacheType(getAppIdFromView(view));
        String shareSchemeIdsCache = (String) shareSchemeCache.get(portalType, key);
        List<Long> shareSchemeIds;
        // On a miss, the list is computed from the database and stored as JSON. An empty list is
        // stored as "[]", so later reads hit the cache.
        if (shareSchemeIdsCache == null) {
            //从缓存取不到就从数据库里查询，并缓存
            shareSchemeIds = getShareSchemeIdsByUser(userId, view);
            shareSchemeCache.put(portalType, key, SerializationUtils.toJsonString(shareSchemeIds));
        } else {
            // A hit deserializes the stored JSON array back into the list.
            shareSchemeIds = (List<Long>) SerializationUtils.fromJsonString(shareSchemeIdsCache, List.class);
        }
        return shareSchemeIds;
    }

    /**
     * 获取方案id key
     *
     * @param userId
     * @return
     */
    private static String getShareSchemeIdsKey(Long userId) {
        return String.format("%s_shareSchemeIds", userId);
    }

    /**
     * 获取方案类型值
     *
     * @param formNum
     * @return
     */
    private static String getShareSchemeCacheType(String formNum) {
        // Example: app id "abc" in account "100" gives "abc_portalscheme_100". A null app id
        // yields the text "null" at the front.
        return formNum + "_portalscheme_" + RequestContext.get().getAccountId();
    }


    /**
     * 获取用户当前个性化方案下的共享方案ID（数据库取）
     *
     * @param userId
     * @return
     */
    public static List<Long> getShareSchemeIdsByUser(Long userId, IFormView view) {
        //取当前用户下可用的方案ID，包括群组、组织、用户、角色、用户类型方案
        List<Long> groupSchemeIds = getGroupSchemeIds(userId, view);
        // Each of the five lookups filters on group-type, enabled schemes for the view's form and
        // the current license mode.
        List<Long> orgSchemeIds = getOrgSchemeIds(userId, view);
        List<Long> userSchemeIds = getUserSchemeIds(userId, view);
        List<Long> roleSchemeIds = getRoleSchemeIds(userId, view);
        List<Long> usertypeSchemeIds = getUserTypeSchemeIds(userId, view);
        // Null lists are skipped. The group and org lookups return null when nothing matches; the
        // user, role and user-type lookups return lists.
        List<Long> allShareSchemeIds = new ArrayList<>(10);
        if (groupSchemeIds != null) {
            allShareSchemeIds.addAll(groupSchemeIds);
        }
        if (orgSchemeIds != null) {
            allShareSchemeIds.addAll(orgSchemeIds);
        }
        if (userSchemeIds != null) {
            allShareSchemeIds.addAll(userSchemeIds);
        }
        if (roleSchemeIds != null) {
            allShareSchemeIds.addAll(roleSchemeIds);
        }
        if (usertypeSchemeIds != null) {
            allShareSchemeIds.addAll(usertypeSchemeIds);
        }
        //去重并按ID倒序
        return allShareSchemeIds.stream().distinct().sorted(Comparator.comparing(Long::longValue).reversed()).collect(Collectors.toList());
    }

    /**
     * 获取人员所属群组的共享方案
     *
     * @param userId
     * @return
     */
    public static List<Long> getGroupSchemeIds(Long userId, IFormView view) {
        //查询当前用户的群组Id
        DynamicObject[] groupUsers = BusinessDataServiceHelper.load("msbd_group_user", "group",
                new QFilter[]{new QFilter("user", "=", userId)});

        // The filter starts with schemes the user created, and group membership is OR-ed in. A
        // user's own group schemes match even when they belong to no group.
        List<QFilter> qfList = new ArrayList<>();
        //拼群组分录条件，包含个人创造的方案
        QFilter groupUserFilter = new QFilter("scheme.creator", "=", userId);
        if (groupUsers != null && groupUsers.length > 0) {
            List<Long> groupIds = new ArrayList<>(groupUsers.length);
            for (DynamicObject group : groupUsers) {
                // "group_id" reads the id column behind the group reference.
                groupIds.add(group.getLong("group_id"));
            }
            //拼Id 条件
            groupUserFilter.or(new QFilter("group", "in", groupIds));
        }
        qfList.add(groupUserFilter);
        qfList.add(new QFilter("scheme.schemetype", "=", SchemeType.GroupScheme.getValue()));
        qfList.add(new QFilter("scheme.enable", "=", "1"));
        String formNum = view.getEntityId();
        qfList.add(new QFilter("scheme.formnum", "=", formNum));
        String modeType = convertModeType();
        QFilter isMultiOrgFilter = new QFilter("scheme.ismultiorg", "=", modeType);
        qfList.add(isMultiOrgFilter);
        // Returns relation rows, newest relation id first. Only the scheme reference is selected.
        DynamicObject[] schemeGroups = BusinessDataServiceHelper.load(PROTAL_SCHEME_GROUP_REL, "scheme", qfList.toArray(new QFilter[0]), ID_DESC);
        List<Long> resultList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(schemeGroups)) {
            for (DynamicObject schemeGroup : schemeGroups) {
                resultList.add(schemeGroup.getLong("scheme_id"));
            }
            return resultList;
        }
        // Null, not an empty list, when no relation matches.
        return null;
    }

    /**
     * 获取组织的共享方案ID
     *
     * @param userId
     * @return
     */
    public static List<Long> getOrgSchemeIds(Long userId, IFormView view) {
        // No departments means no org lookup, and null is returned.
        List<Long> orgIds = getOrgIds(userId);
        if (CollectionUtils.isEmpty(orgIds)) {
            return null;
        }
        String bizAppId = null;
        String formNum = null;

        List<QFilter> qfList = new ArrayList<>();
        // Orgs here are the user's department ids from getOrgIds.
        qfList.add(new QFilter("org", "in", orgIds));
        qfList.add(new QFilter("scheme.schemetype", "=", SchemeType.GroupScheme.getValue()));
        qfList.add(new QFilter("scheme.enable", "=", "1"));
        formNum = view.getEntityId();
        qfList.add(new QFilter("scheme.formnum", "=", formNum));
        String modeType = convertModeType();
        QFilter isMultiOrgFilter = new QFilter("scheme.ismultiorg", "=", modeType);
        qfList.add(isMultiOrgFilter);
        DynamicObject[] schemeGroups = BusinessDataServiceHelper.load("msbd_scheme_org", "scheme", qfList.toArray(new QFilter[0]), ID_DESC);
        List<Long> resultList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(schemeGroups)) {
            for (DynamicObject schemeGroup : schemeGroups) {
                resultList.add(schemeGroup.getLong("scheme_id"));
            }
            return resultList;
        }
        return null;
    }

    /**
     * Base filters for the user, role and user-type lookups: group schemes, enabled, current form,
     * current license mode. Each call builds a new list, so callers can append their own
     * condition.
     */
    private static List<QFilter> initBaseFilter(IFormView view) {
        List<QFilter> qfList = new ArrayList<>();//拼群组分录条件
        qfList.add(new QFilter("scheme.schemetype", "=", SchemeType.GroupScheme.getValue()));
        qfList.add(new QFilter("scheme.enable", "=", "1"));
        String formNum = view.getEntityId();
        qfList.add(new QFilter("scheme.formnum", "=", formNum));
        String modeType = convertModeType();
        QFilter isMultiOrgFilter = new QFilter("scheme.ismultiorg", "=", modeType);
        qfList.add(isMultiOrgFilter);
        return qfList;
    }


    /**
     * 获取个人的组织ID
     *
     * @param userId
     * @return
     */
    public static List<Long> getOrgIds(Long userId) {
        try {
            // Org ids come from each entry's department, so a user with several posts yields
            // several orgs. Duplicates are kept.
            List<Long> orgIds = new ArrayList<>(5);
            String selectFields = "id, ispartjob, dpt, position,entryentity";
            QFilter idFilter = new QFilter("id", "=", userId);
            QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
            QFilter[] filters = {idFilter, enableFilter};
            Map<Object, DynamicObject> userMap = BusinessDataServiceHelper.loadFromCache("bos_user", selectFields, filters);

            if (userMap == null || userMap.isEmpty()) {
                // A missing or disabled user gives null, not an empty list.
                return null;
            }
            for (DynamicObject userObj : userMap.values()) {
                DynamicObjectCollection entryCol = userObj.getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : entryCol) {
                    DynamicObject dpt = (DynamicObject) entry.get("dpt");
                    if (dpt != null) {
                        // The primary key goes through a string and Long.parseLong. A non-numeric
                        // key raises NumberFormatException, which the catch turns into null.
                        orgIds.add(Long.parseLong(dpt.getPkValue().toString()));
                    }

                }
            }
            return orgIds;
        } catch (NumberFormatException e) {
            log.error("获取人员组织异常：", e.getMessage());
            return null;
        }

    }

    /**
     * 获取用户方案
     *
     * @param userId
     * @return
     */
    private static List<Long> getUserSchemeIds(Long userId, IFormView view) {
        List<QFilter> qfList = initBaseFilter(view);
        // Matches relation rows whose users field equals this user.
        qfList.add(new QFilter("users", "=", userId));
        DynamicObject[] schemes = BusinessDataServiceHelper.load("msbd_scheme_users", "scheme", qfList.toArray(new QFilter[0]), "id desc");
        // Several relation rows can point to the same scheme, so ids are made distinct.
        List<Long> schemeId = Arrays.stream(schemes)
                .map(v -> v.getLong("scheme_id"))
                .distinct()
                .collect(Collectors.toList());
        return schemeId;
    }

    /**
     * 获取角色方案
     *
     * @param userId
     * @return
     */
    private static List<Long> getRoleSchemeIds(Long userId, IFormView view) {
        List<QFilter> qFilters = initBaseFilter(view);
        Set<String> roleIds = getRoleByUserid(userId);
        // With no roles, the query is skipped and an empty list is returned.
        if (roleIds == null || roleIds.isEmpty()) {
            //如果没有角色则返回空集合
            return Collections.emptyList();
        }
        // Role ids are strings, as returned by the permission service.
        qFilters.add(new QFilter("roles", "in", roleIds));
        DynamicObject[] schemes = BusinessDataServiceHelper.load("msbd_scheme_role", "scheme", qFilters.toArray(new QFilter[0]), "id desc");
        List<Long> schemeId = Arrays.stream(schemes)
                .map(v -> v.getLong("scheme_id"))
                .distinct()
                .collect(Collectors.toList());
        return schemeId;
    }

    private static Set<String> getRoleByUserid(Long userId) {
        Set<String> roleIds = PermissionServiceHelper.getRolesByUser(userId);
        return roleIds;
    }

    /**
     * 获取用户类型方案
     *
     * @param userId
     * @return
     */
    private static List<Long> getUserTypeSchemeIds(Long userId, IFormView view) {
        List<QFilter> qFilters = initBaseFilter(view);

        // With no user types, the query is skipped and an empty list is returned.
        List<Long> userTypes = getUserTypeByUserid(userId);
        if (userTypes == null || userTypes.isEmpty()) {
            return Collections.emptyList();
        }

        qFilters.add(new QFilter("usertypes", "in", userTypes));
        DynamicObject[] schemes = BusinessDataServiceHelper.load("msbd_scheme_usertype", "scheme", qFilters.toArray(new QFilter[0]), "id desc");
        List<Long> schemeId = Arrays.stream(schemes)
                .map(v -> v.getLong("scheme_id"))
                .distinct()
                .collect(Collectors.toList());
        return schemeId;
    }

    private static List<Long> getUserTypeByUserid(Long userId) {
        // Reads the user's multi-select usertypes field. A missing user gives an empty list.
        DynamicObject load = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user", "usertypes");
        if (load == null) {
            return Collections.emptyList();
        }
        DynamicObjectCollection userTypes = (DynamicObjectCollection) load.get("usertypes");
        if (userTypes == null || userTypes.isEmpty()) {
            return Collections.emptyList();
        }
        // Entries with no referenced type are dropped by the null filter.
        return userTypes.stream()
                .map(CardUtils::getPkIdFromUserType)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Each multi-select entry holds the referenced user type under "fbasedataid". Its primary key
     * is cast to Long.
     */
    private static Long getPkIdFromUserType(DynamicObject data) {
        if (data == null) {
            return null;
        }
        DynamicObject userTypeData = (DynamicObject) data.get("fbasedataid");
        if (userTypeData == null) {
            return null;
        }
        return (Long) userTypeData.getPkValue();
    }

    /**
     * 获取群组的共享方案
     *
     * @param userId
     * @return
     */
    public static Long getGroupSchemeId(Long userId, IFormView view) {
        // Uses the full merged share list, which is sorted by descending id, so index 0 is the
        // highest shared scheme id.
        List<Long> groupSchemeIds = getShareSchemeIds(userId, view);
        if (groupSchemeIds == null || groupSchemeIds.isEmpty()) {
            return null;
        }
        //有多个共享方案时，取第一个
        return groupSchemeIds.get(0);
    }

    /**
     * 加载主页配置的所有卡片
     *
     * @param schemeId
     * @return
     */
    public static DynamicObject[] loadAllMainPageCardConfig(Long schemeId) {
        String selFields = "id,cardid,config,cardtype,cardtitle,customname";
        QFilter filter = new QFilter("scheme", "=", schemeId);
        Map<Object, DynamicObject> mainPageCardConfigs =
                BusinessDataServiceHelper.loadFromCache("msbd_workbenchcardconf", selFields, filter.toArray());
        if (mainPageCardConfigs == null || mainPageCardConfigs.size() == 0) {
            return new DynamicObject[0];
        }
        DynamicObject curDObj = null;
        Map<String, DynamicObject> validCardConfigMap = new HashMap<>(16);
        // When several config rows share a cardid, the row with the larger id wins. Example: rows
        // id 10 and id 12 for card 7 keep id 12.
        for (Iterator it = mainPageCardConfigs.values().iterator(); it.hasNext(); ) {
            curDObj = (DynamicObject) it.next();
            if (curDObj == null) {
                continue;
            }
            String cardId = curDObj.getString("cardid");
            DynamicObject cardConfigDObj = validCardConfigMap.get(cardId);
            if (cardConfigDObj == null) {
                validCardConfigMap.put(cardId, curDObj);
            } else {
                Long inMapCardConfigId = cardConfigDObj.getLong("id");
                Long curCardConfigId = curDObj.getLong("id");
                if (inMapCardConfigId < curCardConfigId) {
                    validCardConfigMap.put(cardId, curDObj);
                }
            }
        }
        if (CollectionUtils.isEmpty(validCardConfigMap)) {
            return new DynamicObject[0];
        }
        Collection<DynamicObject> validCardConfigObjs = validCardConfigMap.values();
        for (DynamicObject dObj : validCardConfigObjs) {
            // Each kept row's config is rewritten in memory with locale text for display. Nothing
            // is saved here.
            replaceSomeCardConfigForLangLoad(dObj);
        }
        return validCardConfigObjs.toArray(new DynamicObject[0]);
    }


    /**
     * 加载主页配置的所有卡片后初始化MAP
     *
     * @param cardConfigObj
     */
    private static void replaceSomeCardConfigForLangLoad(DynamicObject cardConfigObj) {
        // Undoes replaceSomeCardConfigForLangSave for display. Only the two statistics card types
        // are changed.
        String cardType = cardConfigObj.getString("cardtype");
        String configStr = cardConfigObj.getString(CONFIG);
        configStr = convertToPureJson(configStr);
        if (StringUtils.isEmpty(configStr)) {
            return;
        }
        Map<String, Object> configMap = SerializationUtils.fromJsonString(configStr, Map.class);

        if ("msbd_card_billstats".equals(cardType)) {
            String numTitleValue = (String) configMap.get(NUMTITLE);
            String numTitleFieldName = "";
            // The "f:customname" marker means the title is stored in customname. It is replaced
            // with the entry-set text, e.g. "[zh_CN=A, en_US=B]", which
            // getLocaleStrFromMapEntryStr can parse back on save.
            if (numTitleValue.startsWith("f:")) {
                numTitleFieldName = numTitleValue.substring("f:".length());
                if (numTitleFieldName.equals("customname")) {
                    ILocaleString localeStr = cardConfigObj.getLocaleString("customname");
                    if (localeStr instanceof OrmLocaleValue) {
                        OrmLocaleValue olv = (OrmLocaleValue) localeStr;
                        String mapEntryStr = olv.entrySet().toString();
                        configMap.put(NUMTITLE, mapEntryStr);
                        configStr = SerializationUtils.toJsonString(configMap);
                        cardConfigObj.set(CONFIG, configStr);
                    }
                }
            }
        } else if ("msbd_card_billstats_list".equals(cardType)) {
            // A list card's nested config is a map of statistic items, each with its own numtitle.
            Object detailConfigObj = configMap.get(CONFIG);
            if (detailConfigObj == null) {
                return;
            }
            if (detailConfigObj instanceof Map) {
                Map<String, Object> detailConfigMap = (Map<String, Object>) detailConfigObj;
                int statsItemCount = detailConfigMap.size();
                if (statsItemCount == 0) {
                    return;
                }
                ILocaleString localeStr = cardConfigObj.getLocaleString("customname");
                // One locale string per statistic item, filled language by language below.
                LocaleString[] lstrArr = new LocaleString[statsItemCount];
                if (localeStr instanceof OrmLocaleValue) {
                    OrmLocaleValue olv = (OrmLocaleValue) localeStr;
                    for (Map.Entry<String, String> entry : olv.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (StringUtils.isEmpty(value)) {
                            continue;
                        }
                        // On save, item titles are joined per language with commas, so splitting
                        // recovers item i's title. Extra pieces beyond the item count are dropped.
                        // Example: zh_CN "A,B,C" with two items gives A and B. Trailing empty
                        // pieces vanish in split, so "X," yields only X.
                        String[] valueArr = value.split(",");
                        if (lstrArr.length < valueArr.length) {
                            String[] valueArrNew = new String[lstrArr.length];
                            System.arraycopy(valueArr, 0, valueArrNew, 0, lstrArr.length);
                            valueArr = valueArrNew;
                        }
                        for (int i = 0; i < valueArr.length; i++) {
                            if (lstrArr[i] == null) {
                                lstrArr[i] = new LocaleString();
                                lstrArr[i].setItem(key, valueArr[i]);
                            } else {
                                lstrArr[i].setItem(key, valueArr[i]);
                            }
                        }
                    }
                }
                // Titles are paired with items by iteration order, so this relies on the map
                // iterating in the same order as when saved.
                int i = 0;
                for (Map.Entry<String, Object> entry : detailConfigMap.entrySet()) {
                    Object oneItemObj = entry.getValue();
                    Map<String, String> oneItemMap = (Map<String, String>) oneItemObj;
                    String numberTitle = getMapEntryStrFromLocaleString(lstrArr[i]);
                    // An item with no collected title keeps its existing numtitle, which may still
                    // be the marker.
                    if (StringUtils.isNotEmpty(numberTitle)) {
                        oneItemMap.put(NUMTITLE, numberTitle);
                    }
                    i++;
                }
                // The updated config is written back to the object for the caller.
                configStr = SerializationUtils.toJsonString(configMap);
                cardConfigObj.set(CONFIG, configStr);
            }
        }
    }


    /**
     * Builds "[k=v,k2=v2]" with no space after the comma. The entry-set text uses ", " instead;
     * the parser trims, so both read back the same. A null input gives null.
     */
    public static String getMapEntryStrFromLocaleString(LocaleString lstr) {
        String result = null;
        if (lstr == null) {
            return result;
        }
        StringBuilder sb = new StringBuilder("[");
        int entryCount = lstr.entrySet().size();
        int i = 0;
        for (Map.Entry<String, String> entry : lstr.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append("=").append(value);
            if (i != (entryCount - 1)) {
                sb.append(",");
            }
            i++;
        }
        sb.append("]");
        return sb.toString();
    }

    public static String getMapEntryStrFromOrmLocaleValue(OrmLocaleValue olv) {
        // Same format as the entry set's toString, e.g. "[zh_CN=A, en_US=B]".
        String mapEntryStr = olv.entrySet().toString();
        return mapEntryStr;
    }

    /**
     * 保存方案
     */
    public boolean saveWorkBenchInfo(SchemeType schemeType, String layout, Map<String, String> allCardConfigMap, Long curSchemeId, DynamicObject saveAsObj) {

        // An empty layout saves nothing and returns false without a message.
        if (StringUtils.isEmpty(layout)) {
            return false;
        }
        // TX.required runs the scheme save and the card-config save in one transaction, so they
        // commit or roll back together.
        try (TXHandle txHandle = TX.required();) {
            Long schemeId = null;
            try {
                // The scheme is saved first, because the card configs need its generated id.
                schemeId = saveWorkBenchScheme(schemeType, layout, curSchemeId, saveAsObj);
                saveMainPageAllCardConfig(schemeType, schemeId, layout, allCardConfigMap);
                // The page cache is only updated when both saves succeed, so a failed save leaves
                // the current scheme entries unchanged.
                iPageCache.put("pgCache_currentScheme", String.valueOf(schemeId));
                iPageCache.put("pgCache_currentSchemeType", schemeType.getValue());
            } catch (Exception e) {
                // Marks rollback and returns inside the try-with-resources, so the handle still
                // closes. The share cache is not cleared on failure.
                txHandle.markRollback();
                String errorInfo = ResManager.loadKDString("保存失败：", "CardUtils_8", "fi-arapcommon", new Object[0]);
                logger.info(errorInfo + e.getMessage());
                iFormView.showErrorNotification(errorInfo + e.getMessage());
                return false;
            }
            // The app id is resolved as on the read side, so the same cache type is cleared.
            String appId = getAppIdFromView(iFormView);
            // Drops the whole cache type, so every user's share list for this app and account is
            // rebuilt on the next read.
            removeShareIdsCache(appId);
        }
        return true;
    }

    /**
     * 保存方案
     */
    private Long saveWorkBenchScheme(SchemeType schemeType, String layout, Long curSchemeId, DynamicObject saveAsSchemeObj) {
        // ORM is only used to generate a fallback scheme number.
        ORM orm = ORM.create();
        Long userId = RequestContext.get().getCurrUserId();
        String formNum = iFormView.getEntityId();
        DynamicObject queryScheme = null;
        String selFields = "id,layout,user,modifier,modifytime,number,name,enable,isedit,ismultiorg";
        // Two parallel filter sets: delQfList targets card configs through the "scheme." path, and
        // queryQfList targets the scheme entity itself.
        List<QFilter> delQfList = new ArrayList<>();
        List<QFilter> queryQfList = new ArrayList<>();
        String modeType = convertModeType();
        QFilter modelTypeDelFilter = new QFilter("scheme.ismultiorg", "=", modeType);
        QFilter modelTypeQueryFilter = new QFilter("ismultiorg", "=", modeType);
        // Without an id, system-default and user schemes reuse the existing enabled scheme of that
        // type for this form, and for user schemes this creator. A group scheme without an id
        // always becomes a new record.
        if (curSchemeId == null) {
            if (schemeType == SchemeType.SysDefScheme || schemeType == SchemeType.UserScheme) {
                delQfList.add(new QFilter("scheme.enable", "=", Boolean.valueOf(true)));
                queryQfList.add(new QFilter("enable", "=", Boolean.valueOf(true)));
                delQfList.add(new QFilter("scheme.formnum", "=", formNum));
                queryQfList.add(new QFilter("formnum", "=", formNum));
                delQfList.add(new QFilter("scheme.schemetype", "=", schemeType.getValue()));
                queryQfList.add(new QFilter("schemetype", "=", schemeType.getValue()));
                if (schemeType == SchemeType.UserScheme) {
                    delQfList.add(new QFilter("scheme.creator", "=", userId));
                    queryQfList.add(new QFilter("creator", "=", userId));
                }
                delQfList.add(modelTypeDelFilter);
                queryQfList.add(modelTypeQueryFilter);
                queryScheme = BusinessDataServiceHelper.loadSingleFromCache("msbd_wrokbench_scheme", selFields, queryQfList.toArray(new QFilter[0]));
                if (queryScheme != null) {
                    // Card configs of matching schemes are deleted before the layout is saved.
                    // saveMainPageAllCardConfig deletes again by scheme id.
                    DeleteServiceHelper.delete("msbd_workbenchcardconf", delQfList.toArray(new QFilter[0]));
                }
            }
        } else {
            delQfList.add(modelTypeDelFilter);
            queryQfList.add(modelTypeQueryFilter);
            // With an id, the scheme must also match the current license mode to be found and
            // reused.
            queryQfList.add(new QFilter("id", "=", curSchemeId));
            queryScheme = BusinessDataServiceHelper.loadSingleFromCache("msbd_wrokbench_scheme", selFields, queryQfList.toArray(new QFilter[0]));
            if (queryScheme != null) {
                delQfList.add(new QFilter("scheme", "=", curSchemeId));
                DeleteServiceHelper.delete("msbd_workbenchcardconf", delQfList.toArray(new QFilter[0]));
            }
        }
        // A group scheme whose id is not found raises an error. Other types fall through and
        // create a new scheme.
        if (schemeType == SchemeType.GroupScheme && curSchemeId != null && queryScheme == null) {
            throw new KDBizException(ResManager.loadKDString("当前方案ID数据库查无记录，可能缓存有问题，请尝试重新刷新页面。",
                    "CardUtils_4", "fi-arapcommon", new Object[0]));
        }
        // New scheme path. For a group scheme, saveAsSchemeObj must be non-null, since isedit,
        // number and name come from it.
        if (queryScheme == null) {
            queryScheme = BusinessDataServiceHelper.newDynamicObject("msbd_wrokbench_scheme");
            queryScheme.set("ismultiorg", modeType);
            queryScheme.set("creator", userId);
            queryScheme.set("createtime", new Date());
            if (schemeType == SchemeType.SysDefScheme) {
                queryScheme.set("schemetype", SchemeType.SysDefScheme.getValue());
                // System-default and user schemes are created editable. A group scheme takes
                // isedit from the save-as object.
                queryScheme.set("isedit", "1");
            } else if (schemeType == SchemeType.GroupScheme) {
                queryScheme.set("schemetype", SchemeType.GroupScheme.getValue());
                queryScheme.set("isedit", saveAsSchemeObj.getBoolean("isedit"));
                queryScheme.set("number", saveAsSchemeObj.getString("number"));
            } else {
                queryScheme.set("schemetype", SchemeType.UserScheme.getValue());
                queryScheme.set("isedit", "1");
            }
            queryScheme.set("formnum", formNum);
            queryScheme.set("user", Long.valueOf(0L));
            // Number from the code rule when the save-as object gave none; if the rule also gives
            // none, a generated long id is used.
            if (StringUtils.isEmpty(queryScheme.getString("number"))) {
                String schemeNum = CodeRuleServiceHelper.getNumber("msbd_wrokbench_scheme", queryScheme, null);
                if (StringUtils.isEmpty(schemeNum)) {
                    Long lnum = orm.genLongId("msbd_wrokbench_scheme");
                    schemeNum = Long.toString(lnum.longValue());
                }
                queryScheme.set("number", schemeNum);
            }
            LocaleString scheme = getSchemeName(schemeType, saveAsSchemeObj);
            queryScheme.set("name", scheme);
            queryScheme.set("enable", "1");
            queryScheme.set("ismultiorg", modeType);

        } else {
            // An existing scheme only gets modifier, modify time and layout changed. Name, type
            // and isedit stay as they were.
            queryScheme.set("modifier", userId);
            queryScheme.set("modifytime", new Date());
        }
        queryScheme.set("layout", layout);
        SaveServiceHelper.save(new DynamicObject[]{queryScheme});
        // The primary key is read after saving, so a new scheme already has its assigned id.
        Long schemeId = (Long) queryScheme.getPkValue();
        // For a group scheme, one relation row is written for each entry in each of the five
        // sharing collections of the save-as object.
        if (schemeType == SchemeType.GroupScheme && saveAsSchemeObj != null) {
            saveMainPageRel(saveAsSchemeObj.getDynamicObjectCollection("groupids"), schemeId, new GroupSchemeRel());
            saveMainPageRel(saveAsSchemeObj.getDynamicObjectCollection("orgids"), schemeId, new OrgSchemeRel());
            saveMainPageRel(saveAsSchemeObj.getDynamicObjectCollection("userids"), schemeId, new UserSchemeRel());
            saveMainPageRel(saveAsSchemeObj.getDynamicObjectCollection("roleids"), schemeId, new RoleSchemeRel());
            saveMainPageRel(saveAsSchemeObj.getDynamicObjectCollection("usertypeids"), schemeId, new UserTypeSchemeRel());
        }
        return schemeId;
    }

    /**
     * 获取方案名称
     *
     * @return
     */
    private LocaleString getSchemeName(SchemeType schemeType, DynamicObject saveAsSchemeObj) {
        // A user name prefix is only added for user schemes.
        Long userId = RequestContext.get().getCurrUserId();
        String userName = "";
        if (schemeType == SchemeType.UserScheme) {
            Map<String, Object> userInfoByID = UserServiceHelper.getUserInfoByID(userId);
            userName = ResManager.loadKDString("{0}的", "CardUtils_5", "fi-arapcommon", userInfoByID.get("name"));
        }
        String schemeName = null;
        String formName = iFormView.getFormShowParameter().getFormName();
        if (schemeType == SchemeType.SysDefScheme) {
            schemeName = ResManager.loadKDString("{0}默认方案", "CardUtils_6", "fi-arapcommon", formName);
        } else if (schemeType == SchemeType.GroupScheme) {
            //另存时取传入的方案名称
            schemeName = saveAsSchemeObj.getString("name");
        } else {
            // Example: user name prefix P (built from "{0}的") and form name F give "PF个性方案".
            schemeName = ResManager.loadKDString("{0}{1}个性方案", "CardUtils_7", "fi-arapcommon", userName, formName);
        }
        String langName = RequestContext.get().getLang().name();
        LocaleString scheme = null;
        // The name is stored only under the session language: zh_CN, zh_TW, or en_US for any other
        // language.
        switch (langName) {
            case ZH_CN:
                scheme = new LocaleString(ZH_CN, schemeName);
                break;
            case "zh_TW":
                scheme = new LocaleString("zh_TW", schemeName);
                break;
            default:
                scheme = new LocaleString(EN_US, schemeName);
                break;
        }
        return scheme;
    }

    /**
     * 保存方案与共享对象的关联关系
     *
     * @param usertypeids
     * @param schemeId
     */
    private void saveMainPageRel(DynamicObjectCollection usertypeids, Long schemeId, SchemeRel type) {
        List<DynamicObject> relations = new ArrayList<>();
        for (DynamicObject id : usertypeids) {
            // get(1) reads the entry's second property, which holds the referenced object. Its
            // primary key goes into the field named by type, alongside the scheme id.
            DynamicObject groupBean = (DynamicObject) id.get(1);
            // SchemeRel supplies the relation entity and the field to fill, so one method serves
            // all five sharing kinds.
            DynamicObject schemeGroupRel = BusinessDataServiceHelper.newDynamicObject(type.getEntityName());
            schemeGroupRel.set(type.getFieldName(), groupBean.getPkValue());
            schemeGroupRel.set("scheme", schemeId);
            relations.add(schemeGroupRel);
        }
        SaveServiceHelper.save(relations.toArray(new DynamicObject[0]));
    }

    /**
     * 保存卡片配置信息
     */
    private void saveMainPageAllCardConfig(SchemeType schemeType, Long schemeId, String layout, Map<String, String> allCardConfigMap) {
        // Only cards listed in the layout are saved. Configs for cards not in the layout are
        // dropped, and layout cards without a config are skipped.
        List<Long> cardIds = getCardIdsFromLayout(layout);
        // Existing configs are deleted first, so the saved set replaces the old one.
        DeleteServiceHelper.delete("msbd_workbenchcardconf", new QFilter[]{new QFilter("scheme", "=", schemeId)});

        List<DynamicObject> newDObjs = new ArrayList(1);
        for (Long cardId : cardIds) {
            String cardConfigStr = allCardConfigMap.get(String.valueOf(cardId));
            if (StringUtils.isEmpty(cardConfigStr)) {
                continue;
            }
            // Each card's config is a JSON object whose "cardType" value picks the locale handling
            // below.
            Map<String, String> oneCardConfigMap = SerializationUtils.fromJsonString(cardConfigStr, Map.class);
            String cardType = oneCardConfigMap.get("cardType");
            boolean isSetDefault = schemeType == SchemeType.SysDefScheme || schemeType == SchemeType.GroupScheme;
            // Serialize, unescape and parse again, so nested escaped JSON becomes real nested maps
            // before titles are pulled out.
            String configStr = SerializationUtils.toJsonString(oneCardConfigMap);
            configStr = convertToPureJson(configStr);
            Map<String, Object> configMap = SerializationUtils.fromJsonString(configStr, Map.class);
            // The card title is removed from the config and returned as a locale value for the
            // cardtitle field.
            LocaleString lsCardTitle = replaceCardTitleConfigForLangSave(configMap);
            // Number titles move to customname and the config keeps the "f:customname" marker. For
            // other card types this returns null.
            LocaleString lsCustomName = replaceSomeCardConfigForLangSave(cardType, configMap);
            configStr = SerializationUtils.toJsonString(configMap);
            configStr = convertToPureJson(configStr);
            DynamicObject newDObj = BusinessDataServiceHelper.newDynamicObject("msbd_workbenchcardconf");
            newDObj.set("cardid", cardId);
            // User 0 here and in the scheme record, since configs belong to the scheme rather than
            // a user.
            newDObj.set("user", 0L);
            newDObj.set("cardtype", cardType);
            newDObj.set(CONFIG, configStr);
            newDObj.set("scheme", schemeId);
            //cardtitle、customname 均按多语保存
            newDObj.set("cardtitle", lsCardTitle);
            newDObj.set("customname", lsCustomName);
            newDObjs.add(newDObj);
        }
        if (newDObjs != null && newDObjs.size() > 0) {
            // All configs are saved in one call, using the entity type of the first object.
            SaveServiceHelper.save(newDObjs.get(0).getDataEntityType(), newDObjs.toArray(new Object[0]));
        }
    }

    /**
     * 获取布局中所有卡片的Id
     *
     * @return
     */
    public static List<Long> getCardIdsFromLayout(String layout) {
        List<Long> cardIdList = new ArrayList<>();
        if (StringUtils.isEmpty(layout)) {
            return cardIdList;
        }

        // The layout must be a JSON array of objects. Each card id is under "i".
        JSONArray jsonArr = JSON.parseArray(layout);
        for (Object object : jsonArr) {
            JSONObject jsonObj = (JSONObject) object;
            String cardId = jsonObj.getString("i");
            if (StringUtils.isEmpty(cardId)) {
                continue;
            }
            long lCardId = 0;
            try {
                // Empty and non-numeric ids are skipped. Example: [{"i":"12"},{"i":"abc"},{}]
                // gives [12]. Duplicates are kept.
                lCardId = Long.parseLong(cardId);
            } catch (Exception e) {
                continue;
            }
            cardIdList.add(lCardId);
        }
        return cardIdList;
    }

    private LocaleString replaceCardTitleConfigForLangSave(Map<String, Object> configMap) {
        // remove() takes the title out of the config, so it is stored only in the cardtitle field.
        // Plain text without brackets is kept under zh_CN. Example: "Board" gives zh_CN=Board.
        String cardTitle = (String) configMap.remove("cardtitle");
        LocaleString lsCardTitle = getLocaleStrFromMapEntryStr(cardTitle);
        if (lsCardTitle == null) {
            lsCardTitle = new LocaleString(ZH_CN, cardTitle);
        }
        return lsCardTitle;
    }

    /**
     * 获取LocaleString，MapEntryStr形如 "[zh_CN=管理看板, zh_TW=管理看板]"
     *
     * @param mapEntryStr
     * @return
     */
    public static LocaleString getLocaleStrFromMapEntryStr(String mapEntryStr) {
        if (StringUtils.isEmpty(mapEntryStr)) {
            return null;
        }
        // Only the first "[" and first "]" count; text outside them is ignored. No brackets, or
        // "[]", gives null.
        int leftStartIdx = mapEntryStr.indexOf("[");
        int rightStartIdx = mapEntryStr.indexOf("]");
        if (leftStartIdx != -1 && rightStartIdx != -1) {
            Map<String, String> map = new HashMap<>(16);
            String entryContentStr = mapEntryStr.substring(leftStartIdx + 1, rightStartIdx);
            if (StringUtils.isEmpty(entryContentStr)) {
                return null;
            }
            // Splits on commas, so a value containing a comma is cut in two.
            String[] entryMapArr = entryContentStr.split(",");
            for (int i = 0; i < entryMapArr.length; i++) {
                if (StringUtils.isEmpty(entryMapArr[i])) {
                    continue;
                }
                String[] keyValueArr = entryMapArr[i].split("=");
                // A piece without "=", or with nothing after it, is skipped. Example: "zh_CN="
                // splits to one element and is dropped.
                if (keyValueArr == null || keyValueArr.length == 1) {
                    continue;
                }
                // The value is everything after the first "=", trimmed. Example: "[zh_CN=A,
                // en_US=B]" gives zh_CN=A and en_US=B, and "k=a=b" gives a=b.
                map.put(keyValueArr[0].trim(), entryMapArr[i].substring(keyValueArr[0].length() + 1).trim());
            }
            LocaleString ls = LocaleString.fromMap(map);
            return ls;
        }
        return null;
    }

    private LocaleString replaceSomeCardConfigForLangSave(String cardType, Map<String, Object> configMap) {
        LocaleString result = null;
        // A single statistics card's numtitle is parsed into a locale value, and the config gets
        // the marker that the load path resolves from customname.
        if ("msbd_card_billstats".equals(cardType)) {
            String numtitle = (String) configMap.get(NUMTITLE);
            result = getLocaleStrFromMapEntryStr(numtitle);
            if (result == null) {
                result = new LocaleString(ZH_CN, numtitle);
            }
            configMap.put(NUMTITLE, "f:customname");
        } else if ("msbd_card_billstats_list".equals(cardType)) {
            // The nested config of a list card may be a map or a JSON string. Any other value
            // returns an empty locale value.
            Object detailConfigObj = configMap.get(CONFIG);
            Map<String, String> detailConfigMap = null;
            if (detailConfigObj instanceof Map) {
                detailConfigMap = (Map<String, String>) detailConfigObj;
            } else if (detailConfigObj instanceof String) {
                detailConfigMap = (Map<String, String>) SerializationUtils.fromJsonString((String) detailConfigObj, Map.class);
            }
            if (detailConfigMap == null) {
                return new LocaleString();
            }
            List<LocaleString> list = new ArrayList<>(1);
            for (Map.Entry<String, String> entry : detailConfigMap.entrySet()) {
                Object oneItemObj = entry.getValue();
                // An item that is neither a map nor a string gives an empty map, so its title
                // becomes a zh_CN entry with a null value.
                Map<String, String> oneItemMap = new HashMap<>(2);
                if (oneItemObj instanceof Map) {
                    oneItemMap = (Map<String, String>) oneItemObj;
                } else if (oneItemObj instanceof String) {
                    oneItemMap = (Map<String, String>) SerializationUtils.fromJsonString((String) oneItemObj, Map.class);
                }

                String strNumTitle = oneItemMap.get(NUMTITLE);
                LocaleString lsNumTitle = getLocaleStrFromMapEntryStr(strNumTitle);
                if (lsNumTitle == null) {
                    lsNumTitle = new LocaleString(ZH_CN, strNumTitle);
                }
                list.add(lsNumTitle);
                oneItemMap.put(NUMTITLE, "f:customname");
            }
            // Collects the union of languages over all items, each starting with an empty value.
            result = new LocaleString();
            for (LocaleString lStr : list) {
                for (Map.Entry<String, String> entry : lStr.entrySet()) {
                    String key = entry.getKey();
                    result.put(key, "");
                }
            }
            // Joins titles per language with commas in item order; a missing language adds an
            // empty piece. Example: items {zh_CN:A, en_US:X} and {zh_CN:B} give zh_CN "A,B" and
            // en_US "X,".
            for (int i = 0; i < list.size(); i++) {
                LocaleString lStr = list.get(i);
                for (String key : result.keySet()) {
                    String value = lStr.get(key);
                    String oldValue = result.get(key);
                    if (StringUtils.isEmpty(value)) {
                        value = "";
                    }
                    if (i == 0) {
                        result.put(key, value);
                    } else {
                        result.put(key, oldValue + "," + value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 删除共享ID缓存
     *
     * @return
     */
    public static void removeShareIdsCache(String formNum) {
        // Removes every user's entry for the type built from this id and the current account.
        shareSchemeCache.removeType(getShareSchemeCacheType(formNum));
    }

    /**
     * 设置为系统默认方案
     *
     * @param schemeId
     * @param bizAppId
     * @param entityId
     */
    public static void setDefaultScheme(Long schemeId, String bizAppId, String entityId) {
        // Keeps one default-scheme row per user and form: the first existing row is updated,
        // otherwise a new row is added.
        Long userId = RequestContext.get().getCurrUserId();
        String selectProperties = "id,scheme.id, scheme.schemetype, scheme.enable,scheme.bizapp,scheme.formnum";
        List<QFilter> filterList = new ArrayList<>();
        QFilter userFilter = new QFilter("user", "=", userId);
        filterList.add(userFilter);
        QFilter formNumFilter = new QFilter("scheme.formnum", "=", entityId);
        filterList.add(formNumFilter);
        QFilter[] filters = filterList.toArray(new QFilter[filterList.size()]);
        DynamicObjectCollection userScthemeCol = QueryServiceHelper.query("msbd_defaultscheme_user", selectProperties, filters);
        if (userScthemeCol == null || userScthemeCol.size() == 0) {
            addOrUpdateSctheme(null, userId, schemeId, Boolean.TRUE);
        } else {
            DynamicObject dyobj = userScthemeCol.get(0);
            // With several matching rows, only the first row returned is repointed.
            addOrUpdateSctheme(dyobj.getLong("id"), userId, schemeId, Boolean.FALSE);
        }
    }

    /**
     * 添加或编辑所有人关联方案
     *
     * @param id
     * @param userId
     * @param schemeId
     * @param isAdd    true:新增 false:编辑
     */
    private static void addOrUpdateSctheme(Long id, Long userId, Long schemeId, Boolean isAdd) {
        List<DynamicObject> newDObjs = new ArrayList(1);
        // A new object carrying only user and scheme. For an update, the existing id is set on it
        // and it is written with update instead of save.
        DynamicObject newDObj = BusinessDataServiceHelper.newDynamicObject("msbd_defaultscheme_user");
        newDObj.set("user", userId);
        newDObj.set("scheme", schemeId);
        if (isAdd) {
            newDObjs.add(newDObj);
            SaveServiceHelper.save(newDObjs.get(0).getDataEntityType(), newDObjs.toArray(new Object[0]));
        } else {
            newDObj.set("id", id);
            newDObjs.add(newDObj);
            SaveServiceHelper.update(newDObj);
        }
    }
}
