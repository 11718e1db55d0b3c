// Stand-in for the host platform: a plug-in of a form's configuration: its class (or script) name and its type
// (1 for a script).
package kd.bos.entity.plugin;

public class Plugin {
    private String className;
    private int type;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
