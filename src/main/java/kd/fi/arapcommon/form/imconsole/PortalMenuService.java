/*
 * Builds per-app sets of menu IDs and asks registered IPortalAppMenuExtService plugins which of
 * those menus to hide, joining their answers per app. Published Qing menus can be merged into an
 * app's menus. They are placed after the regular menus and before menus whose ID ends in #hpce.
 * Qing menu lists are cached as JSON in the optional page cache, under a key built from the app's
 * metadata id. Separately, the class keeps each user's recently used apps in
 * bos_portal_current_app as a semicolon-joined string of at most seven IDs, newest first.
 */
package kd.fi.arapcommon.form.imconsole;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.service.IPortalAppMenuExtService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.JSONUtils;

import org.apache.commons.lang.reflect.MethodUtils;
import org.apache.commons.lang3.StringUtils;

public class PortalMenuService {
	
	private static Log logger = LogFactory.getLog(PortalMenuService.class);
	/**
	 * Null when built with the no-argument constructor; Qing menus are then loaded through
	 * reflection on every call.
	 */
	private IPageCache pageCache;
	
	public PortalMenuService(IPageCache pageCache) {
		this.pageCache = pageCache;
	}
	
	public PortalMenuService() {
	}
	
	/**
	 * Changes menusInfos in place. Entries whose ID ends with #hpce are pulled out, Qing menus are
	 * appended, and then those entries are appended again so they stay last. For example, [a,
	 * b#hpce, c] with Qing [q] becomes [a, c, q, b#hpce]. Returns without changes when no Qing
	 * menus come back, including when their lookup failed.
	 */
	private void processQingAppMenuInfos(List<AppMenuInfo> menusInfos, String appId) {
		List<AppMenuInfo> qingMenuInfos = getQingMenuArray(appId);
		if(CollectionUtils.isEmpty(qingMenuInfos)) {
			return;
		}
		List<AppMenuInfo> helpMenuInfos = menusInfos.stream().filter(menu -> menu.getId().endsWith("#hpce")).collect(Collectors.toList());
		menusInfos.removeAll(helpMenuInfos);
		menusInfos.addAll(qingMenuInfos);
		if(CollectionUtils.isNotEmpty(helpMenuInfos)) {
			menusInfos.addAll(helpMenuInfos);
		}
	}
	
	/**
	 * 获取应用已发布的轻分析菜单
	 */
	public List<AppMenuInfo> getQingMenuArray(String appId) {
		logger.info("getQingMenuArray, appid = " + appId);
		// Returns null for a blank appId and whenever any step below throws, including the
		// reflective call; callers treat null as no Qing menus.
		if(StringUtils.isBlank(appId)) return null;
		try {
			AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
			// The cache key and the reflective lookup both use the app's metadata id, not the
			// appId passed in.
			String appPkId = appInfo.getId();
			String result = "";
			if(pageCache != null) {
				result = pageCache.get(getQingMenuPageCacheKey(appPkId));
			}
			List<AppMenuInfo> qingMenus;
			// Only a blank cache entry triggers loading. An empty result serializes to "[]", which
			// is not blank, so it is cached and the lookup is not repeated.
			if(StringUtils.isBlank(result)) {
				Class qingAppMenuUtil = Class.forName("kd.bos.qing.plugin.appmenu.PublishedAppMenuUtil");
				qingMenus = (List<AppMenuInfo>) MethodUtils.invokeStaticMethod(qingAppMenuUtil, "getPublishedAppQingMenuList", appPkId);
				result = JSONUtils.toString(qingMenus);
				logger.info("getQingMenuArray--getAppQingMenu："+result);
				if(pageCache != null) {
					pageCache.put(getQingMenuPageCacheKey(appPkId),result);
				}
			} else {
				// A cache hit parses the stored JSON into new AppMenuInfo objects.
				qingMenus = JSONObject.parseArray(result, AppMenuInfo.class);
			}
			return qingMenus;
		} catch(Exception e) {
			logger.error("getQingMenuArray--error", e);
			return null;
		}
	}
	
	private String getQingMenuPageCacheKey(String appId) {
		return "qingmenus_"+appId;
	}
	
	/**
	 * Loads or creates the current user's row and moves appId to the front of its list. The save
	 * is skipped when appId is already first, and a failed save is only logged.
	 */
	public void addCurrentUseApp(String appId) {
		logger.info("addCurrentUseApp,appId:" + appId);
		Long userId = RequestContext.get().getCurrUserId();
		QFilter userFilter = new QFilter("user", "=", userId);
		DynamicObject currentAppObj = BusinessDataServiceHelper.loadSingle("bos_portal_current_app", "currentapp", new QFilter[] { userFilter });
		if(currentAppObj == null) {
			currentAppObj = BusinessDataServiceHelper.newDynamicObject("bos_portal_current_app");
			currentAppObj.set("user", userId);
		}
		String currentAppStr = currentAppObj.getString("currentapp");
		String result = addApp(currentAppStr, appId);
		if(result == null) return;
		currentAppObj.set("currentapp", result);
		try {
			SaveServiceHelper.save(new DynamicObject[] { currentAppObj });
		} catch(Exception e) {
			logger.info("addCurrentUseApp error", e);
		}
	}
	
	/**
	 * Returns null when appId is already first, meaning nothing needs saving. Otherwise it removes
	 * the first earlier occurrence of appId, inserts it at index 0 and keeps seven entries. For
	 * example, "a;b;c" with c gives "c;a;b". With seven IDs stored and a new one added, the last
	 * ID is dropped.
	 */
	private String addApp(String currentAppStr, String appId) {
		List<String> myCurrentAppList = new ArrayList<>();
        if (StringUtils.isNotBlank(currentAppStr)) {
            String[] currentAppArr = currentAppStr.split(";");
            if (currentAppArr.length>0&&currentAppArr[0].equals(appId)) {
            	return null;
			}
            myCurrentAppList = Stream.of(currentAppArr).collect(Collectors.toList());
            myCurrentAppList.remove(appId);
            myCurrentAppList.add(0,appId);
        } else {
        	myCurrentAppList.add(0,appId);
        }
        if(myCurrentAppList.size() > 7) {
        	myCurrentAppList = myCurrentAppList.subList(0, 7);
        }
        String result = String.join(";",myCurrentAppList);
		return result;
	}
	
	/**
	 * Every requested appId gets an entry; an app whose menus cannot be loaded maps to an empty
	 * set rather than being left out.
	 */
	private Map<String, Set<String>> getAllMenuByAppIds(Set<String> appIds, boolean includeQingMenu) {
		Map<String, Set<String>> result = new HashMap<>();
		appIds.forEach(appId -> {
			List<AppMenuInfo> allMenuByAppId = getAllMenuByAppId(appId, includeQingMenu);
			if(CollectionUtils.isNotEmpty(allMenuByAppId)) {
				Set<String> menuIds = allMenuByAppId.stream().map(AppMenuInfo::getId).collect(Collectors.toSet());
				result.put(appId, menuIds);
			} else {
				result.put(appId, new HashSet<>());
			}
		});
		return result;
	}
	
	/**
	 * Returns null when no menu list is found or loading throws. With includeQingMenu set, the
	 * list returned by getAppMenusInfoByAppId is changed in place.
	 */
	private List<AppMenuInfo> getAllMenuByAppId(String appId, boolean includeQingMenu) {
		try { 
			List<AppMenuInfo> menusInfos = AppMetadataCache.getAppMenusInfoByAppId(appId);
			if(menusInfos == null) return null;
			if(includeQingMenu) processQingAppMenuInfos(menusInfos, appId);
			return menusInfos;
		} catch(Exception e) {
			logger.error("getAllMenuByAppId error", e);
			return null;
		}
	}
	
	/**
	 * Returns null when no plugins are found; otherwise it returns a map, which may be empty. Each
	 * plugin receives the full menu ID sets, with Qing menus included, and its hidden IDs are
	 * joined per app key. For example, if one plugin hides {m1} and another hides {m2} for app A,
	 * the result is A -> {m1, m2}.
	 */
	public Map<String, Set<String>> getHideMenuIdsByBizAppIds(Long userId, Set<String> appIds) {
		List<IPortalAppMenuExtService> plugins = getPortalAppMenuExtService();
		if(plugins == null || plugins.isEmpty()) return null;
		Map<String, Set<String>> resultMap = new HashMap<>();
		Map<String, Set<String>> allMenuByAppIds = getAllMenuByAppIds(appIds, true);
		plugins.forEach(plugin -> {
			Map<String, Set<String>> data = plugin.getHideMenuIdsByBizAppIds(userId, allMenuByAppIds);
			logger.info(String.format("plugin:%s, result:%s", plugin.getClass().getName(), JSONArray.toJSONString(data)));
			if(data != null && data.size() > 0) {
				data.forEach((k, v) -> {
					// The first set seen for a key is stored as it is, and later sets are added
					// into it, so that set object is changed in place.
					Set<String> set = resultMap.merge(k, v,(v1,v2) -> {
						v1.addAll(v2);
						return v1;
					});
				});
			}
		});
		return resultMap;
	}
	
	/**
	 * Looks up extensions registered under BOS_SVC_PORTAL_MENU_PERM; returns null if creating the
	 * proxy or listing its plugins throws.
	 */
	private List<IPortalAppMenuExtService> getPortalAppMenuExtService() {
		List<IPortalAppMenuExtService> plugins = null;
		try {
			PluginProxy<IPortalAppMenuExtService> pluginProxy = PluginProxy.create(null, IPortalAppMenuExtService.class, "BOS_SVC_PORTAL_MENU_PERM", null);
			plugins = pluginProxy.getPlugins();
		} catch(Exception e) {
			logger.error("getPortalSchemePermService error", e);
		}
		return plugins;
	}
}
