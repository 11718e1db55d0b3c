// Stand-in for the host platform: entity types, read from the stand-in's schema file (kd.bos.stub.Schema).
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.stub.Schema;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityName) {
        return Schema.type(entityName);
    }
}
