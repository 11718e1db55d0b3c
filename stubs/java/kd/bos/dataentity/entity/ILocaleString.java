// Stand-in for the host platform: a text in several languages; the current language's value is read.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    String getLocaleValue_zh_CN();
}
