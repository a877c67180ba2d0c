package com.galvovex.fts;

import static com.galvovex.fts.StandIn.HOST;
import static com.galvovex.fts.StandIn.assertCode;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import com.galvovex.fts.manage.ManageConnection;
import com.galvovex.fts.manage.UserInfo;

public class ConnectionTest {
	@ClassRule
	public static StandIn server = new StandIn();

	private void addQueryUser(String name, String password) throws Exception {
		ManageConnection manage = (ManageConnection) FTSDriver.getManageConnection(HOST, server.port, "sa", "sa");
		UserInfo user = new UserInfo();
		user.strName = name;
		user.strPassword = password;
		manage.getUserInfoManager().add(user);
		manage.close();
	}

	@Test
	public void openAndClose() throws Exception {
		Connection manage = FTSDriver.getManageConnection(HOST, server.port, "sa", "sa");
		Connection query = FTSDriver.getQueryConnection(HOST, server.port, "sa", "sa");
		assertTrue(manage.isConnected() && query.isConnected());
		manage.close();
		query.close();
		assertFalse(manage.isConnected() || query.isConnected());
	}

	@Test
	public void wrongPasswordRefused() {
		assertCode(FTSConstant.FTS_ERR_SERVER_CONNECT_USERPASSWORD,
				() -> FTSDriver.getQueryConnection(HOST, server.port, "sa", "wrong"));
	}

	@Test
	public void manageConnectionOnlyForAdmins() throws Exception {
		addQueryUser("reader", "r1");
		FTSDriver.getQueryConnection(HOST, server.port, "reader", "r1").close();
		assertCode(FTSConstant.FTS_ERR_SERVER_CONNECT_NOMNGPERMISSION,
				() -> FTSDriver.getManageConnection(HOST, server.port, "reader", "r1"));
	}

	@Test
	public void changePassword() throws Exception {
		addQueryUser("writer", "o'ld");
		final Connection conn = FTSDriver.getQueryConnection(HOST, server.port, "writer", "o'ld");
		assertCode(FTSConstant.FTS_ERR_SERVER_OLDPWD_ERROR, () -> conn.changePassword("wrong", "new"));
		conn.changePassword("o'ld", "new");
		conn.close();
		FTSDriver.getQueryConnection(HOST, server.port, "writer", "new").close();
		assertCode(FTSConstant.FTS_ERR_SERVER_CONNECT_USERPASSWORD,
				() -> FTSDriver.getQueryConnection(HOST, server.port, "writer", "o'ld"));
	}
}
