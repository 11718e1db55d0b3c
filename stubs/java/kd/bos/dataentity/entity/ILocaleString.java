// Stand-in for the host platform: a multi-language text; the stand-in keeps one language.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
