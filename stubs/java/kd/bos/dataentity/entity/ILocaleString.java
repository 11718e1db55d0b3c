// Stand-in for the host platform: a text in several languages; the current language's value is read.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    /** The Chinese (zh_CN) value; the stand-in keeps one language. */
    default String getLocaleValue_zh_CN() {
        return getLocaleValue();
    }
}
