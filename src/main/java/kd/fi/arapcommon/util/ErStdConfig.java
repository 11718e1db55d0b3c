/*
 * Reads key/value settings from the er_stdconfig table through a cache. ConfigCache is checked
 * first, then the table, and each answer is stored back. Missing or empty values are cached as the
 * sentinel "NULL", so later calls return null without another query. getBoolean and getHttpProxy
 * build on get, the latter parsing a "host:port" setting into a ProxyAddr.
 */
package kd.fi.arapcommon.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.business.piaozone.kingdee.ConfigCache;
import kd.sdk.annotation.SdkDeprecated;

public class ErStdConfig {
  private static final String ER_REGION = "er_stdconfig";

  @SdkDeprecated
  public static String get(String key) {
    String value = ConfigCache.get("er_stdconfig", key, String.class);
    // The sentinel is compared without regard to case, so a stored value of "null" in any case
    // also reads as absent.
    if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(value, "NULL"))
      return null;
    // A blank cached value is treated as a miss, so the table is queried again.
    if (org.apache.commons.lang3.StringUtils.isNotBlank(value))
      return value;
    DynamicObject queryOne = QueryServiceHelper.queryOne("er_stdconfig", "value", new QFilter[] { new QFilter("key", "=", key) });
    if (ObjectUtils.isEmpty(queryOne)) {
      ConfigCache.put("er_stdconfig", key, "NULL");
      return null;
    }
    value = queryOne.getString("value");
    if (EmptyUtils.isNotEmpty(value)) {
      ConfigCache.put("er_stdconfig", key, value);
      return value;
    }
    ConfigCache.put("er_stdconfig", key, "NULL");
    return null;
  }

  @SdkDeprecated
  public static boolean getBoolean(String key) {
    // parseBoolean ignores case, and any value other than "true", including an unset key, gives
    // false.
    String value = get(key);
    return (value == null) ? false : Boolean.parseBoolean(value);
  }

  public static ProxyAddr getHttpProxy() {
    String httpProxy = get("httpProxy");
    if (httpProxy == null || httpProxy.trim().equals(""))
      return null;
    // The trimmed value must split into exactly two parts on ':'; "host:8080" gives host and port
    // 8080. A value with more colons is rejected below, and a non-numeric port makes parseInt
    // throw NumberFormatException.
    String[] values = httpProxy.trim().split(":");
    if (values.length != 2)
      throw new RuntimeException(ResManager.loadKDString("er_stdconfig后台表中，httpProxy参数格式不对，应当为：hostname:port", "ErStdConfig_0", "fi-arapcommon", new Object[0]));
    ProxyAddr proxyAddr = new ProxyAddr(values[0], Integer.parseInt(values[1]));
    return proxyAddr;
  }

  /**
   * An immutable holder for the parsed proxy host and port.
   */
  public static class ProxyAddr {
    public final String hostname;

    public final int port;

    public ProxyAddr(String hostname, int port) {
      this.hostname = hostname;
      this.port = port;
    }
  }
}
