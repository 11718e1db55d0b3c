// Stand-in for the host platform: the link rows (_lk) of an entry, pointing to source rows.
package kd.bos.entity.property;

public class LinkEntryProp extends EntryProp {
}
