package kd.fi.arapcommon.invcloud.call;

/**
 * 发票云调用（新接口）: the cloud's second-generation API, under /api/v2. Used when er_stdconfig
 * invoicecloud.invoicecloudxh is "true".
 */
public class CallXHCloudServiceImpl extends AbstractCallCloudService {
    @Override
    String apiPath() {
        // Every call of this implementation goes under this path.
        return "/api/v2";
    }
}
