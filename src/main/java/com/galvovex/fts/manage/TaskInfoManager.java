/*
 * Task-specific front end to the shared InfoManager. Each add, mod, del, get and getAll call
 * passes the resource name "Task" so the base class addresses task records. get and getAll cast
 * their results to TaskInfo types. The command methods send a named action with a task id through
 * the connection.
 */
package com.galvovex.fts.manage;

import com.galvovex.fts.FTSException;
import com.galvovex.fts.InfoManager;

public class TaskInfoManager extends InfoManager {
	public static final String STR_RESOURCE_NAME = "Task";

	public TaskInfoManager(ManageConnection co) {
		super(co);
	}

	public void add(TaskInfo info) throws FTSException {
		super.add(info, STR_RESOURCE_NAME);
	}

	public void mod(TaskInfo info) throws FTSException {
		super.mod(info, STR_RESOURCE_NAME);
	}

	public void del(String id) throws FTSException {
		super.del(id, STR_RESOURCE_NAME);
	}

	public TaskInfo get(String id) throws FTSException {
		return (TaskInfo) super.get(id, STR_RESOURCE_NAME);
	}

	public TaskInfo[] getAll() throws FTSException {
		return (TaskInfo[]) super.getAll(STR_RESOURCE_NAME);
	}

	/**
	 * The constructor accepts only a ManageConnection, which is the type this cast expects conn to
	 * be.
	 */
	public void stopTask(String id) throws FTSException {
		((ManageConnection) conn).executeCommandWithId("stopTask", id);
	}

	public void enableTask(String id) throws FTSException {
		((ManageConnection) conn).executeCommandWithId("enableTask", id);
	}

	public void disableTask(String id) throws FTSException {
		((ManageConnection) conn).executeCommandWithId("disableTask", id);
	}

}
