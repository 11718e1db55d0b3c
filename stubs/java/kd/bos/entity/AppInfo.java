// Stand-in for the host platform: an app's description (its number and name).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo {
    private final String number;
    private final LocaleString name;

    public AppInfo(String number, LocaleString name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public LocaleString getName() {
        return name;
    }
}
