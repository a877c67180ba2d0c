/*
 * Checks opening and closing query and manage connections against the server process that StandIn
 * starts once for the class. It also checks the error codes for a wrong password, for a manage
 * login by a non-admin user, and for a password change. A raw socket peer, in place of that
 * server, checks that a connect or query which fails on the reply still closes its socket.
 */
package com.galvovex.fts;

import static com.galvovex.fts.StandIn.HOST;
import static com.galvovex.fts.StandIn.assertCode;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;

import org.junit.ClassRule;
import org.junit.Test;

import com.galvovex.fts.manage.ManageConnection;
import com.galvovex.fts.manage.UserInfo;

public class ConnectionTest {
	@ClassRule
	public static StandIn server = new StandIn();

	/**
	 * Opens its own sa manage connection and closes it before returning. The user's type is left
	 * unset, and manageConnectionOnlyForAdmins expects such a user to be refused manage
	 * permission.
	 */
	private void addQueryUser(String name, String password) throws Exception {
		ManageConnection manage = (ManageConnection) FTSDriver.getManageConnection(HOST, server.port, "sa", "sa");
		UserInfo user = new UserInfo();
		user.strName = name;
		user.strPassword = password;
		manage.getUserInfoManager().add(user);
		manage.close();
	}

	private interface Call {
		void to(int port) throws Exception;
	}

	/** a server that answers the first command with reply, then waits until the client closes its socket */
	private static void assertSocketClosedAfter(final String reply, Call call) throws Exception {
		// Port 0 lets the system pick a free port on the test host. Try-with-resources closes the
		// listener only after peer.get() has returned.
		try (final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
			FutureTask<Void> peer = new FutureTask<Void>(() -> {
				try (Socket socket = listener.accept()) {
					socket.setSoTimeout(5000);
					InputStream in = socket.getInputStream();
					// Takes the first chunk of whatever the client sends and ignores its content,
					// since every command gets the same reply.
					in.read(new byte[8192]);
					// Frames the reply with a Content-Length header and a blank line, as the real
					// server's replies are framed. reply.length() counts chars, which matches the
					// byte count for the ASCII replies used here.
					socket.getOutputStream().write(("Content-Length: " + reply.length() + "\r\n\r\n" + reply).getBytes("UTF-8"));
					// Drains until end of stream. If the client never closes, the 5 second timeout
					// makes read throw, and peer.get() rethrows it so the test fails.
					while (in.read() != -1)
						;
				}
				return null;
			});
			new Thread(peer).start();
			// The client must fail with FTSException before the peer is awaited, so the socket
			// check runs only after the client has given up.
			assertThrows(FTSException.class, () -> call.to(listener.getLocalPort()));
			peer.get();
		}
	}

	@Test
	public void failedOpenOrQueryClosesItsSocket() throws Exception {
		String refused = "<?xml version='1.0' encoding='UTF-8'?><Result returnCode='-31022'><Content></Content></Result>";
		// "not xml" cannot be parsed as a reply. The second case gets a well-formed reply whose
		// return code is not zero.
		assertSocketClosedAfter("not xml", port -> new QueryConnection().connect(HOST, port, "sa", "sa"));
		assertSocketClosedAfter(refused, port -> FTSDriver.Query(HOST, port, "select * from books", 10));
	}

	@Test
	public void openAndClose() throws Exception {
		Connection manage = FTSDriver.getManageConnection(HOST, server.port, "sa", "sa");
		Connection query = FTSDriver.getQueryConnection(HOST, server.port, "sa", "sa");
		assertTrue(manage.isConnected() && query.isConnected());
		manage.close();
		query.close();
		// Both connections must report not connected once closed.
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
		// A user added without a type can still open a query connection.
		FTSDriver.getQueryConnection(HOST, server.port, "reader", "r1").close();
		assertCode(FTSConstant.FTS_ERR_SERVER_CONNECT_NOMNGPERMISSION,
				() -> FTSDriver.getManageConnection(HOST, server.port, "reader", "r1"));
	}

	@Test
	public void changePassword() throws Exception {
		// The apostrophe in the password must survive being sent and compared, or the login just
		// below and the changePassword call would fail.
		addQueryUser("writer", "o'ld");
		final Connection conn = FTSDriver.getQueryConnection(HOST, server.port, "writer", "o'ld");
		assertCode(FTSConstant.FTS_ERR_SERVER_OLDPWD_ERROR, () -> conn.changePassword("wrong", "new"));
		conn.changePassword("o'ld", "new");
		conn.close();
		// After the change, only the new password logs in and the old one is refused.
		FTSDriver.getQueryConnection(HOST, server.port, "writer", "new").close();
		assertCode(FTSConstant.FTS_ERR_SERVER_CONNECT_USERPASSWORD,
				() -> FTSDriver.getQueryConnection(HOST, server.port, "writer", "o'ld"));
	}
}
