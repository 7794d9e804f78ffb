/*
 * Stand-in for XXPermissions' OnPermission callback (old API). A Java interface, so callers may
 * declare the lists as List or MutableList, nullable or not.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> granted, boolean all);

    void noPermission(List<String> denied, boolean never);
}
