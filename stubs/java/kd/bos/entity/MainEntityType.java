// Stand-in for the host platform: the type of a bill or base-data entity, built from the stand-in's schema file.
package kd.bos.entity;

public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }
}
