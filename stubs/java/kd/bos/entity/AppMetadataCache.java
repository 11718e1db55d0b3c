// Stand-in for the host platform: the apps' metadata. An app is a row of the stand-in's entity "bos_devportal_bizapp"
// (number, name); an app without a row is named by its number.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AppMetadataCache {
    public static AppInfo getAppInfo(String appNumber) {
        DynamicObject app = QueryServiceHelper.queryOne("bos_devportal_bizapp", "name",
                new QFilter[] {new QFilter("number", "=", appNumber)});
        return new AppInfo(appNumber, new LocaleString(app == null ? appNumber : app.getString("name")));
    }
}
