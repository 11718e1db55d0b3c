package kd.fi.arapcommon.invcloud;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.business.piaozone.kingdee.ConfigCache;
import kd.fi.arapcommon.invcloud.call.CallOldCloudServiceImpl;
import kd.fi.arapcommon.invcloud.call.CallXHCloudServiceImpl;
import kd.fi.arapcommon.invcloud.call.ICallCloudService;
import kd.fi.arapcommon.util.ErStdConfig;
import kd.sdk.annotation.SdkDeprecated;

public class CallCloudServiceFactory {

    /**
     * 按配置获取云服务调用实现，缓存值与库中不一致时以库中为准并清除缓存
     * @return 云服务调用实现
     */
    @SdkDeprecated
    public static ICallCloudService getCloudService(){

        String apCacheValue=ErStdConfig.get("invoicecloud.invoicecloudxh");
        // The stored value is read on every call and wins over the cached one. A missing key is
        // treated as a null stored value.
        DynamicObject queryOne = QueryServiceHelper.queryOne("er_stdconfig", "value", new QFilter[]{new QFilter("key", "=", "invoicecloud.invoicecloudxh")});
        String dbValue = queryOne == null ? null : queryOne.getString("value");
        // When the cache differs from the database, the cache entry is removed so later reads see
        // the stored value.
        if (!Objects.equals(dbValue, apCacheValue)){
            ConfigCache.remove("er_stdconfig","invoicecloud.invoicecloudxh");
            apCacheValue=dbValue;
        }
        // Only the exact string "true" selects the XH implementation; any other value selects the
        // old one.
        return "true".equals(apCacheValue)?new CallXHCloudServiceImpl():new CallOldCloudServiceImpl() ;
    }
}
