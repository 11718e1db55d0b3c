// Stand-in for the host platform: a text in the user's language (the stand-in keeps one language).
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    public String toString() {
        return value;
    }
}
