// Stand-in for the host platform: a drop-down field holding its item value as text.
package kd.bos.entity.property;

public class ComboProp extends TextProp {
}
