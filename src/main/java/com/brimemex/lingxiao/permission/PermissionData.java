/*
 * A plain holder passed into PermissionsUtils.chekPermissions and handed back to the callback.
 * That method clears the three outcome lists first, so one object can be reused for a new request.
 */
package com.brimemex.lingxiao.permission;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One permission request: the permissions asked for (name -> description), its request code, the three
 * tips (first time, denied, always denied) and, once answered, the permissions sorted by outcome.
 */
public class PermissionData {
    public LinkedHashMap<String, String> paramLinkedHashMap = new LinkedHashMap<>();
    public int RequestCode;
    /**
     * Read by index 0, 1 and 2. A null array, or one too short for an index, just shows no tip.
     */
    public String[] tipInfos;
    public List<String> grantedPermissions = new ArrayList<>();
    public List<String> deniedPermissions = new ArrayList<>();
    public List<String> permanentlyDeniedPermissions = new ArrayList<>();
}
