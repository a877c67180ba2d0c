/*
 * User-specific front end to the shared InfoManager. Every call passes the resource name "User",
 * and get and getAll cast their results to UserInfo types. Unlike the task manager, it accepts any
 * Connection and has no command methods.
 */
package com.galvovex.fts.manage;

import com.galvovex.fts.Connection;
import com.galvovex.fts.FTSException;
import com.galvovex.fts.InfoManager;

public class UserInfoManager extends InfoManager {
	public static final String STR_RESOURCE_NAME = "User";

	public UserInfoManager(Connection co) {
		super(co);
	}

	public void add(UserInfo info) throws FTSException {
		super.add(info, STR_RESOURCE_NAME);
	}

	public void mod(UserInfo info) throws FTSException {
		super.mod(info, STR_RESOURCE_NAME);
	}

	public void del(String id) throws FTSException {
		super.del(id, STR_RESOURCE_NAME);
	}

	public UserInfo get(String id) throws FTSException {
		return (UserInfo) super.get(id, STR_RESOURCE_NAME);
	}

	public UserInfo[] getAll() throws FTSException {
		return (UserInfo[]) super.getAll(STR_RESOURCE_NAME);
	}

}
