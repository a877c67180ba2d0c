/*
 * Typed front for InfoManager that binds every call to the "Filter" resource name. It passes
 * FilterInfo objects or ids to the generic base methods and casts what comes back to FilterInfo.
 */
package com.galvovex.fts.manage;

import com.galvovex.fts.Connection;
import com.galvovex.fts.FTSException;
import com.galvovex.fts.InfoManager;

public class FilterInfoManager extends InfoManager {
    /**
     * Name handed to every base call to pick the filter resource.
     */
    public static final String STR_RESOURCE_NAME = "Filter";

    public FilterInfoManager(Connection co) {
        super(co);
    }

    public void add(FilterInfo info) throws FTSException {
        super.add(info, STR_RESOURCE_NAME);
    }

    public void mod(FilterInfo info) throws FTSException {
        super.mod(info, STR_RESOURCE_NAME);
    }

    public void del(String id) throws FTSException {
        super.del(id, STR_RESOURCE_NAME);
    }

    public FilterInfo get(String id) throws FTSException {
        return (FilterInfo) super.get(id, STR_RESOURCE_NAME);
    }

    /**
     * Relies on the base getAll returning an array whose runtime type can be cast to FilterInfo[].
     */
    public FilterInfo[] getAll() throws FTSException {
        return (FilterInfo[]) super.getAll(STR_RESOURCE_NAME);
    }
}
