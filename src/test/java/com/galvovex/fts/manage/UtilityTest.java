/*
 * Calls the ManageConnection utility commands as sa: directory listing, path tests, the fields a
 * filter finds in a sample file, index id lookup, indexing an index at once and stopping it, and
 * sending a message to a gateway. Paths come from a TemporaryFolder made for each test or from
 * StandIn's data folder. The server process reads them directly, so it must run on the same
 * machine.
 */
package com.galvovex.fts.manage;

import static com.galvovex.fts.StandIn.HOST;
import static com.galvovex.fts.StandIn.assertCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.galvovex.fts.FTSConstant;
import com.galvovex.fts.FTSDriver;
import com.galvovex.fts.FieldInfo;
import com.galvovex.fts.IndexInfo;
import com.galvovex.fts.QueryConnection;
import com.galvovex.fts.ResultSet;
import com.galvovex.fts.ReturnResult;
import com.galvovex.fts.StandIn;

public class UtilityTest implements FTSConstant {
	@ClassRule
	public static StandIn server = new StandIn();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ManageConnection conn;

	@Before
	public void connect() throws Exception {
		conn = (ManageConnection) FTSDriver.getManageConnection(HOST, server.port, "sa", "sa");
	}

	@After
	public void close() throws Exception {
		conn.close();
	}

	@Test
	public void fileList() throws Exception {
		folder.newFolder("sub");
		folder.newFile("a.txt");
		// dir is a StringBuffer because the call rewrites it with the path the server reports,
		// which is compared with the canonical path.
		StringBuffer dir = new StringBuffer(folder.getRoot().getPath());
		Vector dirs = new Vector(), files = new Vector(), drivers = new Vector();
		// The three vectors get the subdirectories, the files and the drive roots. The roots are
		// only checked to be non-empty.
		conn.getFileList("", dir, dirs, files, drivers);
		assertEquals(folder.getRoot().getCanonicalPath(), dir.toString());
		assertEquals(Arrays.asList("sub"), dirs);
		assertEquals(Arrays.asList("a.txt"), files);
		assertFalse(drivers.isEmpty());

		// Passing null for directories and drives leaves them out. files is refilled with only
		// a.txt rather than appended to, or the second assertion would see it twice.
		conn.getFileList("", dir, null, files, null);
		assertEquals(Arrays.asList("a.txt"), files);
	}

	@Test
	public void pathExists() throws Exception {
		String file = folder.newFile("b.txt").getPath(), dir = folder.getRoot().getPath();
		assertTrue(conn.isPathExist(file, ManageConnection.PATH_FILE));
		// PATH_FILE must reject a directory that exists, while PATH_DIR accepts it.
		assertFalse(conn.isPathExist(dir, ManageConnection.PATH_FILE));
		assertTrue(conn.isPathExist(dir, ManageConnection.PATH_DIR));
	}

	@Test
	public void fieldsOfFilter() throws Exception {
		FilterInfo filter = new FilterInfo();
		filter.strName = "tsv";
		conn.getFilterInfoManager().add(filter);
		final String sample = new File(server.data, "news.tsv").getPath();
		Vector fields = new Vector();
		// news.tsv's header is TITLE, BODY and YEAR, so three fields come back with BODY second.
		conn.getFieldsOfFilter("tsv", sample, fields);
		assertEquals(3, fields.size());
		assertEquals("BODY", ((FieldInfo) fields.get(1)).strName);
		// An unknown filter name gives the filter's not-found code.
		assertCode(FTS_ERR_SERVER_NOSUCHFILTER, () -> conn.getFieldsOfFilter("none", sample, new Vector()));
	}

	@Test
	public void indexIdByName() throws Exception {
		assertEquals("books", conn.getIndexInfoManager().get(conn.getIdxIDByName("books")).strName);
		assertCode(FTS_ERR_SERVER_NOSUCHINDEX, () -> conn.getIdxIDByName("none"));
	}

	@Test
	public void executeIndexAtOnceAndStopIndex() throws Exception {
		IndexInfo index = new IndexInfo();
		index.strName = "later";
		conn.getIndexInfoManager().add(index);
		String id = conn.getIdxIDByName("later");
		// later.tsv is written only after the index was added, so its two documents count only
		// once executeIndexAtOnce reads the file.
		server.write("later.tsv", "TITLE\none\ntwo\n");
		conn.executeIndexAtOnce(id, 0);
		index = conn.getIndexInfoManager().get(id);
		assertEquals(IndexInfo.FTS_INDEX_STATUS_COMPLETE, index.nStatus);
		assertEquals(2, index.nTotalDocuments);
		// A separate query connection must see the new documents, and TITLE:two matches only the
		// second line.
		QueryConnection query = (QueryConnection) FTSDriver.getQueryConnection(HOST, server.port, "sa", "sa");
		ResultSet rs = query.executeQuery("select TITLE from later where TITLE:two");
		assertTrue(rs.next());
		assertEquals("two", rs.getString(0));
		query.close();

		// After stopIndex, the index status reads as stopped by the user.
		conn.stopIndex(id);
		assertEquals(IndexInfo.FTS_INDEX_STATUS_USERSTOPED, conn.getIndexInfoManager().get(id).nStatus);
	}

	@Test
	public void sendToGateway() throws Exception {
		GatewayInfo gateway = new GatewayInfo();
		gateway.strName = "dg";
		conn.getGatewayInfoManager().add(gateway);
		// The reply content must carry the Ping element that was sent.
		ReturnResult result = conn.send("dg", "<Ping>1</Ping>");
		assertEquals(FTS_ERR_OK, result.nReturnCode);
		assertEquals("1", result.contentElement.getElementsByTagName("Ping").item(0).getTextContent());
		// An unknown gateway is reported through nReturnCode, not thrown as an exception.
		assertEquals(FTS_ERR_SERVER_NOSUCHGATEWAY, conn.send("none", "<Ping>1</Ping>").nReturnCode);
	}
}
