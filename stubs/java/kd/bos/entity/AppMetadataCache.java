// Stand-in for the host platform: app metadata, read from the stand-in's portal rows: apps in
// "bos_devportal_bizapp" (appid, number, name; an app without a row answers null), menus in "bos_devportal_appmenu" (appid, menuid, name).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class AppMetadataCache {
    /** The app with that number or id, or null. */
    public static AppInfo getAppInfo(String appNumberOrId) {
        QFilter filter = new QFilter("number", "=", appNumberOrId).or(new QFilter("appid", "=", appNumberOrId));
        for (DynamicObject app : Query.load("bos_devportal_bizapp", filter.toArray(), null, 1)) {
            return new AppInfo(app.getString("appid"), app.getString("number"), new LocaleString(app.getString("name")));
        }
        return null;
    }

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        List<AppMenuInfo> menus = new ArrayList<>();
        for (DynamicObject row : Query.load("bos_devportal_appmenu", new QFilter[] {new QFilter("appid", "=", appId)}, null, -1)) {
            AppMenuInfo menu = new AppMenuInfo();
            menu.setId(row.getString("menuid"));
            menu.setName(row.getString("name"));
            menus.add(menu);
        }
        return menus;
    }
}
