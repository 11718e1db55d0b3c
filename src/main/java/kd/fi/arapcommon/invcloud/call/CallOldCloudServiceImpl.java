package kd.fi.arapcommon.invcloud.call;

/**
 * 发票云调用（原接口）: the cloud's first-generation API, under /api/v1. Used unless er_stdconfig
 * invoicecloud.invoicecloudxh is "true".
 */
public class CallOldCloudServiceImpl extends AbstractCallCloudService {
    @Override
    String apiPath() {
        // Every call of this implementation goes under this path.
        return "/api/v1";
    }
}
