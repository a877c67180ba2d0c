/*
 * Runs queries through a QueryConnection that is opened as sa before each test and closed after
 * it, over the books and news indexes that StandIn writes. It checks ordering across two indexes,
 * paging past the requested row count, seeking, long field values, and hilite positions and words.
 * It also checks that a closed or close-on-send result set can no longer be used on the server.
 */
package com.galvovex.fts;

import static com.galvovex.fts.StandIn.HOST;
import static com.galvovex.fts.StandIn.assertCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

public class SearchTest {
	@ClassRule
	public static StandIn server = new StandIn();

	private QueryConnection conn;

	@Before
	public void connect() throws Exception {
		conn = (QueryConnection) FTSDriver.getQueryConnection(HOST, server.port, "sa", "sa");
	}

	@After
	public void close() throws Exception {
		conn.close();
	}

	/**
	 * Drains the result set from its current row, collecting column 0. A row already read with
	 * next() is not included, which is why the first test checks news2 on its own.
	 */
	private static List<String> titles(ResultSet rs) throws FTSException {
		List<String> titles = new ArrayList<String>();
		while (rs.next())
			titles.add(rs.getString(0));
		return titles;
	}

	@Test
	public void queryOverTwoIndexesReadsRowsInOrder() throws Exception {
		// BODY holds river in books 00, 05, 10, 15 and 20, in book03, and in news0 and news2.
		// Sorted by YEAR descending, news2 (2023) comes first and book00 (2000) last.
		ResultSet rs = conn.executeQuery("SELECT TITLE,YEAR FROM books,news WHERE BODY:river ORDER BY YEAR DESC");
		assertTrue(rs.next());
		assertEquals("news2", rs.getString(0));
		assertEquals("2023", rs.getString(1));
		assertEquals(Arrays.asList("book20", "book15", "book10", "book05", "book03", "news0", "book00"), titles(rs));
	}

	@Test
	public void resultLargerThanFetchSizeWalkedToItsEndAndSeek() throws Exception {
		// With 10 rows asked for at a time, the 25 books arrive over three pages, yet next() must
		// return every title in file order.
		ResultSet rs = conn.executeQuery("select * from books", 10);
		List<String> titles = titles(rs);
		assertEquals(25, titles.size());
		for (int i = 0; i < 25; i++)
			assertEquals(String.format("book%02d", i), titles.get(i));
		assertFalse(rs.next());

		// seek takes an absolute row. Column 2 of select * is YEAR, so row 22 gives 2022. Rows run
		// 0 to 24, so seek(25) is past the end and returns false.
		assertTrue(rs.seek(3));
		assertEquals("book03", rs.getString(0));
		assertTrue(rs.seek(22));
		assertEquals("2022", rs.getString(2));
		assertFalse(rs.seek(25));

		// With 12 as the start, the first next() already lands on book12. getFieldValue reads row
		// 13 directly, without moving to it.
		rs = conn.executeQuery("select * from books", 12, 5);
		assertTrue(rs.next());
		assertEquals("book12", rs.getString(0));
		assertEquals("book13", rs.getFieldValue(13, 0));
	}

	@Test
	public void fieldValueLongerThanOneRead() throws Exception {
		ResultSet rs = conn.executeQuery("SELECT TITLE,BODY FROM books");
		// Row 3 is book03, whose BODY of 5006 characters is longer than 4 KB.
		assertEquals(StandIn.LONG_BODY, rs.getFieldValue(3, 1));
	}

	@Test
	public void hilite() throws Exception {
		ResultSet rs = conn.executeQuery("SELECT TITLE,BODY FROM books WHERE BODY:river");
		assertTrue(rs.next());
		// riv* stretches each hit to the whole word. The first match, book00, reads "the river and
		// the river bank", with river at offsets 4 and 18.
		assertEquals("river,river", rs.getHiliteWord(1, "riv*"));
		assertEquals("4,18", rs.getHilitePos(1, "river"));
		assertEquals("books", rs.getRecordIdxName());
		// A word that does not occur gives an empty string, not an error.
		assertEquals("", rs.getHiliteWord(1, "sea"));
		// Without a result set, hilite works on the text given: ab sits at offsets 2 and 6 of
		// xxabyyab.
		assertEquals("2,6", conn.requestGetHilitePos("1", "ab", "xxabyyab"));
	}

	@Test
	public void closedResultSetIsGoneFromTheServer() throws Exception {
		final ResultSet rs = conn.executeQuery("select * from books");
		rs.close();
		// After close, the server no longer knows the handle.
		assertCode(FTSConstant.FTS_ERR_SERVER_INDEXPOOL_HANDLE_NOT_FOUND, () -> rs.getRecordIdxName());

		// The single reply holds only 10 of the 25 books, and next() yields no more, since no
		// handle is left to fetch from.
		final ResultSet once = conn.executeQueryWithClose("select * from books", 10);
		assertEquals(10, titles(once).size());
		assertCode(FTSConstant.FTS_ERR_SERVER_INDEXPOOL_HANDLE_NOT_FOUND, () -> once.getRecordIdxName());
	}

	@Test
	public void childRecordKeepsItsOwnFields() throws Exception {
		// The child record's TITLE must not overwrite the parent's own. It is reached only through
		// getSameContentDocs, as a map.
		Record record = new Record(conn.getDocumentElement("<Record><Field name='TITLE'>own</Field>"
				+ "<ChildRecord><Field name='TITLE'>same</Field></ChildRecord></Record>"));
		assertEquals("own", record.getValue("TITLE"));
		assertEquals("same", ((Map) record.getSameContentDocs().get(0)).get("TITLE"));
	}

	@Test
	public void driverQuery() throws Exception {
		// Passing 2 limits the rows to news0 and news1 of the three news documents.
		ResultSet rs = FTSDriver.Query(HOST, server.port, "select * from news", 2);
		assertEquals(Arrays.asList("news0", "news1"), titles(rs));
	}

	@Test
	public void unknownIndexRefused() {
		assertCode(FTSConstant.FTS_ERR_SERVER_NOSUCHINDEX, () -> conn.executeQuery("select * from nosuch"));
	}
}
