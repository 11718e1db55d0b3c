// Stand-in for the host platform: the type of a bill or base-data entity, built from the stand-in's schema file.
// Its display name is the entity number (the stand-in keeps no captions).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }

    public LocaleString getDisplayName() {
        return new LocaleString(getName());
    }

    /** The number of the entity this one extends; the stand-in has no extensions, so its own number. */
    public String getExtendName() {
        return getName();
    }

    /** The entity's main table; the stand-in names it "t_" + the entity number (see kd.bos.db.DB.queryDataSet). */
    public String getAlias() {
        return "t_" + getName();
    }
}
