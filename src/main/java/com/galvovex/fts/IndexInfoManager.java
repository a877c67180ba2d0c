/*
 * Typed wrapper that passes each operation to InfoManager with the resource name "Index" and casts
 * the results back to IndexInfo.
 */
package com.galvovex.fts;

public class IndexInfoManager extends InfoManager
{
	public static final String STR_RESOURCE_NAME = "Index";

	public IndexInfoManager(Connection co)
	{
		super(co);
	}

	public void add(IndexInfo info) throws FTSException
	{
		super.add(info, STR_RESOURCE_NAME);
	}

	public void mod(IndexInfo info) throws FTSException
	{
		super.mod(info, STR_RESOURCE_NAME);
	}

	public void del(String id) throws FTSException
	{
		super.del(id, STR_RESOURCE_NAME);
	}

	public IndexInfo get(String id) throws FTSException
	{
		return (IndexInfo)super.get(id, STR_RESOURCE_NAME);
	}

	public IndexInfo[] getAll() throws FTSException
	{
		// This array cast succeeds only if the inherited getAll returns an array created as
		// IndexInfo[].
		return (IndexInfo[])super.getAll(STR_RESOURCE_NAME);
	}
}
