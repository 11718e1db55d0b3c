// Stand-in for the host platform: a text in several languages as loaded from a multi-language field.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;
}
