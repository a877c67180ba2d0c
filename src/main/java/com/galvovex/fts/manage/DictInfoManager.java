/*
 * Typed front for InfoManager that ties every add, modify, delete and lookup to the "Dict"
 * resource name. It casts the results of the generic base calls to DictInfo, so callers work with
 * dictionary objects and ids only.
 */
package com.galvovex.fts.manage;

import com.galvovex.fts.Connection;
import com.galvovex.fts.FTSException;
import com.galvovex.fts.InfoManager;

public class DictInfoManager extends InfoManager {
    /**
     * Passed with each base call to select the dictionary resource on the server.
     */
    public static final String STR_RESOURCE_NAME = "Dict";

    public DictInfoManager(Connection co) {
        super(co);
    }

    public void add(DictInfo info) throws FTSException {
        super.add(info, STR_RESOURCE_NAME);
    }

    public void mod(DictInfo info) throws FTSException {
        super.mod(info, STR_RESOURCE_NAME);
    }

    public void del(String id) throws FTSException {
        super.del(id, STR_RESOURCE_NAME);
    }

    public DictInfo get(String id) throws FTSException {
        return (DictInfo) super.get(id, STR_RESOURCE_NAME);
    }

    /**
     * Relies on the base getAll returning an array whose runtime type can be cast to DictInfo[].
     */
    public DictInfo[] getAll() throws FTSException {
        return (DictInfo[]) super.getAll(STR_RESOURCE_NAME);
    }
}
