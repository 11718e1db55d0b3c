// Stand-in for the host platform: a text in several languages, by language code; the current language is zh_CN.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String lang, String value) {
        put(lang, value);
    }

    public LocaleString(String value) {
        put("zh_CN", value);
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        LocaleString ls = new LocaleString();
        ls.putAll(map);
        return ls;
    }

    public void setItem(String lang, String value) {
        put(lang, value);
    }

    public String getItem(String lang) {
        return get(lang);
    }

    @Override
    public String getLocaleValue() {
        return get("zh_CN");
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    public void setLocaleValue(String value) {
        put("zh_CN", value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
