// Stand-in for the permission library, which is not available here: only a field's type.
package com.wanmei.permission;

public class PermissionManager {
}
