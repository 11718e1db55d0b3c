package kd.fi.arapcommon.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Holds an enum item's display text with its resource key, and loads it in the current language.
 */
public class MultiLangEnumBridge {

    private final String description;
    private final String resourceID;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        // The text is loaded on every call, so it follows the language current at call time, not
        // at construction.
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
