/*
 * Drives the add, getAll, get, mod and del cycle of each of the six info managers over a
 * ManageConnection opened as sa before every test. After each del, the manager's own not-found
 * code is expected. Tests never choose ids: each adds by name and looks the id up through getAll
 * with byName. Empty and taken names, task state commands and system settings are checked as well.
 */
package com.galvovex.fts.manage;

import static com.galvovex.fts.StandIn.HOST;
import static com.galvovex.fts.StandIn.assertCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import com.galvovex.fts.FTSConstant;
import com.galvovex.fts.FTSDriver;
import com.galvovex.fts.FieldInfo;
import com.galvovex.fts.Info;
import com.galvovex.fts.IndexInfo;
import com.galvovex.fts.IndexInfoManager;
import com.galvovex.fts.InfoManager;
import com.galvovex.fts.StandIn;

public class ManagerTest implements FTSConstant {
	@ClassRule
	public static StandIn server = new StandIn();

	private ManageConnection conn;

	@Before
	public void connect() throws Exception {
		conn = (ManageConnection) FTSDriver.getManageConnection(HOST, server.port, "sa", "sa");
	}

	@After
	public void close() throws Exception {
		conn.close();
	}

	/**
	 * Searches getAll's items by strName and fails the test instead of returning null, so an add
	 * that did not take shows up here.
	 */
	private static Info byName(Info[] all, String name) {
		for (Info info : all)
			if (name.equals(info.strName))
				return info;
		throw new AssertionError(name + " not in getAll");
	}

	@Test
	public void index() throws Exception {
		final IndexInfoManager manager = conn.getIndexInfoManager();
		IndexInfo index = new IndexInfo();
		index.strName = "idx";
		index.bSupportIncrementalIndex = false;
		// The &lt; entity must come back unchanged in strGatewayConfig, while strSQLCondition
		// holds it decoded as a < b.
		index.strGatewayConfig = "<GatewayConfig><SQLCondition>a &lt; b</SQLCondition></GatewayConfig>";
		index.fieldInfos = new FieldInfo[] {new FieldInfo()};
		index.fieldInfos[0].strName = "TITLE";
		manager.add(index);

		final String id = byName(manager.getAll(), "idx").strId;
		IndexInfo got = manager.get(id);
		assertFalse(got.bSupportIncrementalIndex);
		assertEquals(index.strGatewayConfig, got.strGatewayConfig);
		assertEquals("a < b", got.strSQLCondition);
		assertEquals("TITLE", got.fieldInfos[0].strName);

		// mod is sent with a fetched copy and must keep the fields it did not change, here the
		// gateway config.
		got.strDesc = "changed";
		manager.mod(got);
		got = manager.get(id);
		assertEquals("changed", got.strDesc);
		assertEquals(index.strGatewayConfig, got.strGatewayConfig);
		manager.del(id);
		assertCode(FTS_ERR_SERVER_NOSUCHINDEX, () -> manager.get(id));
		// A fresh IndexInfo's XML must still end with the Fields element, even with no fields set.
		assertTrue(new IndexInfo().asXML().endsWith("</Fields>"));
	}

	@Test
	public void emptyOrTakenNameRefused() {
		final IndexInfo index = new IndexInfo();
		// The empty name is checked before the taken one. books exists because StandIn wrote
		// books.tsv before the server started.
		index.strName = "";
		assertCode(FTS_ERR_SERVER_INFO_NAME_EMPTY, () -> conn.getIndexInfoManager().add(index));
		index.strName = "books";
		assertCode(FTS_ERR_SERVER_INDEXEXIST, () -> conn.getIndexInfoManager().add(index));
	}

	@Test
	public void user() throws Exception {
		final UserInfoManager manager = conn.getUserInfoManager();
		UserInfo user = new UserInfo();
		user.strName = "user1";
		user.strPassword = "pw";
		manager.add(user);
		final String id = byName(manager.getAll(), "user1").strId;
		// A user added with no type must come back as a query user. mod then raises it to admin.
		assertEquals(UserInfo.FTS_USER_TYPE_QUERY, manager.get(id).nType);
		user = manager.get(id);
		user.nType = UserInfo.FTS_USER_TYPE_ADMIN;
		manager.mod(user);
		assertEquals(UserInfo.FTS_USER_TYPE_ADMIN, manager.get(id).nType);
		manager.del(id);
		assertCode(FTS_ERR_SERVER_NOSUCHUSER, () -> manager.get(id));
	}

	@Test
	public void dictWithMarkupInItsName() throws Exception {
		final DictInfoManager manager = conn.getDictInfoManager();
		DictInfo dict = new DictInfo();
		// Markup characters in the name must be escaped on the way out and still match exactly
		// when getAll is searched.
		dict.strName = "a&b<c'd";
		dict.strFilePath = "/dict/main.dic";
		manager.add(dict);
		final String id = byName(manager.getAll(), "a&b<c'd").strId;
		dict = manager.get(id);
		assertEquals("/dict/main.dic", dict.strFilePath);
		dict.strDesc = "main";
		manager.mod(dict);
		assertEquals("main", manager.get(id).strDesc);
		manager.del(id);
		// Dictionaries report the generic NOSUCHITEM code, not a code of their own.
		assertCode(FTS_ERR_SERVER_NOSUCHITEM, () -> manager.get(id));
	}

	@Test
	public void gateway() throws Exception {
		final GatewayInfoManager manager = conn.getGatewayInfoManager();
		GatewayInfo gateway = new GatewayInfo();
		gateway.strName = "gw";
		gateway.strClientClass = "com.example.Gateway";
		manager.add(gateway);
		final String id = byName(manager.getAll(), "gw").strId;
		gateway = manager.get(id);
		assertEquals("com.example.Gateway", gateway.strClientClass);
		gateway.strFilePath = "/gw.so";
		manager.mod(gateway);
		assertEquals("/gw.so", manager.get(id).strFilePath);
		manager.del(id);
		assertCode(FTS_ERR_SERVER_NOSUCHGATEWAY, () -> manager.get(id));
	}

	@Test
	public void filter() throws Exception {
		final FilterInfoManager manager = conn.getFilterInfoManager();
		FilterInfo filter = new FilterInfo();
		filter.strName = "pdf";
		filter.bMulti = true;
		manager.add(filter);
		final String id = byName(manager.getAll(), "pdf").strId;
		filter = manager.get(id);
		assertTrue(filter.bMulti);
		filter.strFileExtendName = "pdf";
		manager.mod(filter);
		assertEquals("pdf", manager.get(id).strFileExtendName);
		manager.del(id);
		assertCode(FTS_ERR_SERVER_NOSUCHFILTER, () -> manager.get(id));
	}

	@Test
	public void taskStoppedEnabledAndDisabled() throws Exception {
		final TaskInfoManager manager = conn.getTaskInfoManager();
		TaskInfo task = new TaskInfo();
		task.strName = "nightly";
		// The status given at add is stored as is. stopTask must set it to idle, and disable and
		// enable flip bEnabled.
		task.nStatus = TaskInfo.FTS_TASK_STATUS_RUNINNING;
		manager.add(task);
		final String id = byName(manager.getAll(), "nightly").strId;
		assertEquals(TaskInfo.FTS_TASK_STATUS_RUNINNING, manager.get(id).nStatus);
		manager.stopTask(id);
		assertEquals(TaskInfo.FTS_TASK_STATUS_IDLE, manager.get(id).nStatus);
		manager.disableTask(id);
		assertFalse(manager.get(id).bEnabled);
		manager.enableTask(id);
		assertTrue(manager.get(id).bEnabled);

		task = manager.get(id);
		task.nTimeType = TaskInfo.FTS_TASK_TIMETYPE_WEEK;
		manager.mod(task);
		assertEquals(TaskInfo.FTS_TASK_TIMETYPE_WEEK, manager.get(id).nTimeType);
		manager.del(id);
		assertCode(FTS_ERR_SERVER_NOSUCHTASK, () -> manager.get(id));
	}

	@Test
	public void systemReadAndChanged() throws Exception {
		SystemInfo system = conn.getSystemInfo();
		system.nMaxQueryConnection = 7;
		system.strDefaultIndexPath = "/fts/index";
		system.nFirstLevelMergeFactor = 3;
		// System settings are written with the static InfoManager.setSystemInfo and this
		// connection, not through a manager object. All three values are then read back.
		InfoManager.setSystemInfo(conn, system);
		system = conn.getSystemInfo();
		assertEquals(7, system.nMaxQueryConnection);
		assertEquals(3, system.nFirstLevelMergeFactor);
		assertEquals("/fts/index", system.strDefaultIndexPath);
	}
}
