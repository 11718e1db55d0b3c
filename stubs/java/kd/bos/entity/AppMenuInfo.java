// Stand-in for the host platform: a menu of an app: its id and name.
package kd.bos.entity;

public class AppMenuInfo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
