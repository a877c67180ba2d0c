/*
 * Typed front for InfoManager that fixes the "Gateway" resource name on every call. It hands
 * GatewayInfo objects or ids to the generic base methods and casts lookups back to GatewayInfo.
 */
package com.galvovex.fts.manage;

import com.galvovex.fts.Connection;
import com.galvovex.fts.FTSException;
import com.galvovex.fts.InfoManager;

public class GatewayInfoManager extends InfoManager {
    /**
     * Name passed with each base call to select the gateway resource.
     */
    public static final String STR_RESOURCE_NAME = "Gateway";

    public GatewayInfoManager(Connection co) {
        super(co);
    }

    public void add(GatewayInfo info) throws FTSException {
        super.add(info, STR_RESOURCE_NAME);
    }

    public void mod(GatewayInfo info) throws FTSException {
        super.mod(info, STR_RESOURCE_NAME);
    }

    public void del(String id) throws FTSException {
        super.del(id, STR_RESOURCE_NAME);
    }

    public GatewayInfo get(String id) throws FTSException {
        return (GatewayInfo) super.get(id, STR_RESOURCE_NAME);
    }

    /**
     * Relies on the base getAll returning an array whose runtime type can be cast to
     * GatewayInfo[].
     */
    public GatewayInfo[] getAll() throws FTSException {
        return (GatewayInfo[]) super.getAll(STR_RESOURCE_NAME);
    }

}
