// Stand-in for com.tbruyelle.rxpermissions2.Permission (RxPermissions 2, not served by the registries):
// only the members the project uses.
package com.tbruyelle.rxpermissions2;

/**
 * A permission with its state after a request.
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted + '}';
    }
}
