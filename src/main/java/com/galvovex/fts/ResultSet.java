/*
 * Holds a window of records from one server result set and moves a cursor over the whole set,
 * where numbering starts at 0. When seek or next lands outside the cached window, the connection
 * is asked for another page, and setCache replaces the window with it. Field names are read once,
 * from the first non-empty page, and reused for every later page. getString reads from the cache
 * at the current cursor. The other getters, and close, pass the server handle to the connection
 * instead.
 */
package com.galvovex.fts;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 检索结果集，缓存服务器一次返回的记录，超出缓存的记录从服务器继续取回。
 * 记录序号从0开始，对整个结果集计数。
 */
public class ResultSet
{
	private QueryConnection conn = null;
	private long handle = 0;            // 服务器上结果集的句柄
	private int nTotalCount = 0;        // 结果集的记录总数
	private int nStartIndex = 0;        // 缓存中第一条记录的序号
	private Record[] records = null;    // 缓存的记录
	private String[] fieldNames = null; // 字段名，按查询语句中的顺序
	private int nCurRecord = -1;        // 当前记录的序号
	private int nFetchSize = QueryConnection.DEFAULT_FETCH_SIZE;
	private boolean bClosed = false;    // 服务器上的结果集已关闭

	/**
	 * The cursor starts one before the first cached record, so the first next() lands on it. For
	 * example, StartIndex 0 gives nCurRecord -1, and next() seeks 0.
	 */
	public ResultSet(QueryConnection conn, Element content)
	{
		this.conn = conn;
		handle = Long.parseLong(getText(content, "Handle"));
		nTotalCount = Integer.parseInt(getText(content, "TotalCount"));
		setCache(content);
		nCurRecord = nStartIndex - 1;
	}

	private static String getText(Element element, String name)
	{
		// Takes the first matching descendant, trimmed; if no such element exists, item(0) is null
		// and this throws NullPointerException.
		return element.getElementsByTagName(name).item(0).getTextContent().trim();
	}

	private void setCache(Element content)
	{
		// The reply's StartIndex, not the position that was asked for, decides which absolute
		// record records[0] is.
		nStartIndex = Integer.parseInt(getText(content, "StartIndex"));
		NodeList nodes = content.getElementsByTagName("Record");
		records = new Record[nodes.getLength()];
		for(int i = 0; i < records.length; i++)
			records[i] = new Record((Element)nodes.item(i));
		// If the first page has no records, the names are taken from the next non-empty page
		// instead.
		if(fieldNames == null && records.length > 0)
		{
			Vector names = new Vector();
			for(Node n = nodes.item(0).getFirstChild(); n != null; n = n.getNextSibling())
			{
				if(n.getNodeName().equals("Field"))
					names.add(((Element)n).getAttribute("name").trim());
			}
			fieldNames = (String[])names.toArray(new String[names.size()]);
		}
	}

	public void setFetchSize(int fetchSize)
	{
		nFetchSize = fetchSize;
	}

	/**
	 * 服务器已不保留此结果集，不再向服务器取记录或关闭
	 */
	public void setClosed()
	{
		bClosed = true;
	}

	public boolean next() throws FTSException
	{
		return seek(nCurRecord + 1);
	}

	/**
	 * 移到指定序号的记录，不在缓存中时从服务器取回
	 */
	public boolean seek(int pos) throws FTSException
	{
		// The range check is against the total count, so positions past the end fail without a
		// server request.
		if(pos < 0 || pos >= nTotalCount)
			return false;
		// A window with nStartIndex 100 and 50 records covers 100 to 149, so seeking 150 fetches a
		// new page.
		if(pos < nStartIndex || pos >= nStartIndex + records.length)
		{
			// Once closed, any position outside the cache fails even when it is below the total.
			if(bClosed)
				return false;
			setCache(conn.requestResultSetCache(handle, pos, nFetchSize));
		}
		// The cursor moves only on success; a failed seek leaves the old position.
		nCurRecord = pos;
		return true;
	}

	public String getString(int fieldNo)
	{
		// The field number is mapped to a name through fieldNames, so this needs a prior
		// successful seek or next.
		return records[nCurRecord - nStartIndex].getValue(fieldNames[fieldNo]);
	}

	public String getFieldValue(int record, int fieldNo) throws FTSException
	{
		// Takes an absolute record number and does not use the cache or the cursor.
		return conn.requestGetFieldValue(handle, record, fieldNo);
	}

	public String getHiliteWord(int fieldNo, String word) throws FTSException
	{
		return conn.requestGetHiliteWord(handle, nCurRecord, fieldNo, word);
	}

	public String getHilitePos(int fieldNo, String word) throws FTSException
	{
		return conn.requestGetHilitePos(handle, nCurRecord, fieldNo, word);
	}

	public String getRecordIdxName() throws FTSException
	{
		return conn.requestGetRecordIdxName(handle, nCurRecord);
	}

	public void close() throws FTSException
	{
		if(!bClosed)
			conn.closeResltSet(handle);
		bClosed = true;
	}
}
