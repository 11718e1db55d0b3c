// Stand-in for the host platform: a drop-down field holding its item value as text.
package kd.bos.entity.property;

public class ComboProp extends TextProp {
    /** The drop-down's items; the stand-in's schema lists none, so there are none. */
    public java.util.List<kd.bos.entity.ValueMapItem> getComboItems() {
        return new java.util.ArrayList<>();
    }
}
