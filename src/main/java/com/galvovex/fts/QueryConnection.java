/*
 * Opens full-text queries on the server and issues follow-up requests against result sets
 * identified by a numeric handle. connect fixes the resource name to "QueryConnection" before
 * delegating to Connection. Every executeQuery and executeQueryWithClose overload funnels into the
 * five-argument executeQuery, which sends a ResultSet 'open' command and wraps the reply in a
 * ResultSet. The request methods and closeResltSet each build one ResultSet command, send it
 * through executeCommand and turn a non-OK reply into FTSException. The hilite and index-name
 * readers then pull one text node out of the reply, falling back to an empty string.
 */
package com.galvovex.fts;

import com.galvovex.fts.manage.UserInfoManager;

import org.w3c.dom.Element;

public class QueryConnection extends Connection
{
	/**
	 * Overloads that take no fetch size send this as MaxReturnCount, asking for at most 20 records
	 * starting at index 0.
	 */
	public static final  int DEFAULT_FETCH_SIZE = 20;
	public static final  int  DEFAULT_START_POS = 0;

	/**
	 * connect passes this as the last argument of Connection.connect.
	 */
	public static final  String STR_RESOURCE_NAME = "QueryConnection";

	/**
	 * The extension values are distinct powers of two, and the int is written unchanged into
	 * <Extension>; for example, EXT_THESAURUS | EXT_NARROWER_TERM is sent as 5.
	 */
	public static final int EXT_NONE         = 0;         // 默认值，无扩展
	public static final int EXT_THESAURUS    = 1;         // 检索扩展到同义词
    public static final int EXT_BRODER_TERM  = 2;         // 检索扩展到上位词
    public static final int EXT_NARROWER_TERM= 4;         // 检索扩展到下位词
    public static final int EXT_LIMIT        = 8;         // 检索扩展时，保证同一级词汇不扩展

    //  管理资源
    private UserInfoManager   userManager = new UserInfoManager(this);


	public QueryConnection() { }

	public void connect(String host, int port, String user, String password)throws FTSException
	{
		super.connect(host, port, user, password, STR_RESOURCE_NAME);
	}
	public void close() throws FTSException
	{
		super.close();
	}


	/**
	 * 用缺省的取回记录串大小来返回当前查询Connection的ResultSet，默认为20条记录
	 */
	public ResultSet executeQuery(String sql) throws FTSException
	{
        return executeQuery(sql, EXT_NONE, DEFAULT_START_POS, DEFAULT_FETCH_SIZE, false);
	}

	/**
	 * 用指定的取回记录串大小来返回当前查询Connection的ResultSet,取的字符串不足指定大小就有多少取多少
	 */
	public ResultSet executeQuery(String sql, int fetchSize) throws FTSException
	{
        return executeQuery(sql, EXT_NONE, DEFAULT_START_POS, fetchSize, false);
	}

    /**
     * 以指定的位置和取回记录串大小来返回当前查询的ResultSet
     */
	public ResultSet executeQuery(String sql, int startPos, int fetchSize) throws FTSException
	{
        return executeQuery(sql, EXT_NONE, startPos, fetchSize, false);
	}

     /**
     * 以指定的位置和取回记录串大小及是否扩展来返回当前查询的ResultSet
     */
	public ResultSet executeQuery(String sql, int extension, int startPos, int fetchSize) throws FTSException
	{
        return executeQuery(sql, extension, startPos, fetchSize, false);
	}

       /**
        * 用缺省的取回记录串大小来返回当前查询Connection的ResultSet，默认为20条记录,
        * 并关闭查询连接
        */
	public ResultSet executeQueryWithClose(String sql) throws FTSException
	{
        return executeQuery(sql, EXT_NONE, DEFAULT_START_POS, DEFAULT_FETCH_SIZE, true);
	}

	/**
	 * 用指定的取回记录串大小来返回当前查询Connection的ResultSet,取的字符串不足指定大小就有多少取多少
	 * 并关闭查询连接
	 */
	public ResultSet executeQueryWithClose(String sql, int fetchSize) throws FTSException
	{
        return executeQuery(sql, EXT_NONE, DEFAULT_START_POS, fetchSize, true);
	}

	/**
	 * 以指定的位置和取回记录串大小来返回当前查询的ResultSet
	 * 并关闭查询连接
	 */
	public ResultSet executeQueryWithClose(String sql, int startPos, int fetchSize) throws FTSException
	{
        return executeQuery(sql, EXT_NONE, startPos, fetchSize, true);
	}


     /**
     * @param sql             - SQL query string
     * @param extension       - 检索时的扩展设置
     * @param startPos        - 结果集中取回记录的开始下标
     * @param fetchSize       - 结果集中取回的记录数
     * @param bClose          - 执行一次查询后是否关闭连接
     */
	public ResultSet executeQuery(String sql, int extension, int startPos, int fetchSize, boolean bClose) throws FTSException
	{
		// The SQL text passes through Util.escapeString, while startPos, fetchSize and extension
		// are appended as decimal numbers. For executeQuery(sql, 10, 10) the content is <SQL
		// close='0'>...</SQL><StartIndex>10</StartIndex><MaxReturnCount>10</MaxReturnCount><Extension>0</Extension>.
		StringBuffer command = new StringBuffer("");
		command.append("<?xml version='1.0' encoding='UTF-8'?>");
		command.append("<Command resource='ResultSet' type='open'>");
		command.append("<Content>");
		command.append("<SQL");
		// The close attribute is written on every request, '1' or '0' depending on bClose.
		if (bClose)
			command.append(" close='1'");
        else
            command.append(" close='0'");
		command.append(">").append(Util.escapeString(sql))
                .append("</SQL>").append("<StartIndex>").append(startPos)
                .append("</StartIndex>").append("<MaxReturnCount>").append(fetchSize)
                .append("</MaxReturnCount>").append("<Extension>").append(extension)
                .append("</Extension>")
		        .append("</Content>").append("</Command>");
		
		ReturnResult result = executeCommand(command.toString());
		if(result.nReturnCode != FTS_ERR_OK)
			throw new FTSException(result);
		// The set is built from the reply's contentElement and receives this connection.
		ResultSet set = new ResultSet(this, result.contentElement);
		// The requested fetchSize is recorded on the set, whatever number of records the reply
		// actually holds.
		set.setFetchSize(fetchSize);
		// With bClose the set is also marked closed on the client, matching the close='1' sent
		// above.
		if(bClose)
			set.setClosed();

		return set;
	}

    /**
     * 以指定的位置来获取ResultSet结果集，主要用于ResultSet中的断点续传
     * @param handle ResultSet结果集句柄
     * @param start ResultSet结果集中记录开始索引
     */
    public Element requestResultSetCache(long handle, int start) throws FTSException 
    {
    	// Passes 0 as the fetch size, which goes out as <MaxReturnCount>0</MaxReturnCount>.
    	return requestResultSetCache(handle, start, 0);
    }

    /**
     * 取得结果集中指定记录的指定字段值
     * @param handle ResultSet结果集句柄
     * @param curRecord 记录索引
     * @param fieldNo 字段序号
     */
    public String requestGetFieldValue(long handle, int curRecord, int fieldNo) throws FTSException 
    {
    	String command = new StringBuffer().append(
                "<?xml version='1.0' encoding='UTF-8'?>").append("<Command resource='ResultSet'")
                .append(" type='getFieldValue'>").append("<Content><Handle>").append(handle)
                .append("</Handle><CurRecord>").append(curRecord)
                .append("</CurRecord><FieldNo>").append(fieldNo)
                .append("</FieldNo></Content>").append("</Command>").toString();
    	// Sending the command and reading the reply are both done by getFieldValue(String).
    	return getFieldValue(command);
    }
    
    /**
     * This hilite request sends an index id and raw text instead of a handle. The answer is the
     * trimmed text of the first child of the first child of contentElement. Any exception while
     * walking those nodes, such as a missing child, yields an empty string.
     */
    public String requestGetHilitePos(String idxID, String hiWord, String text) throws FTSException 
    {
    	String command = new StringBuffer().append(
                "<?xml version='1.0' encoding='UTF-8'?>").append("<Command resource='ResultSet'")
                .append(" type='hilite'>").append("<Content><IdxID>").append(Util.escapeString(idxID))
                .append("</IdxID><HiliteWord>").append(Util.escapeString(hiWord))
                .append("</HiliteWord><Text>")
                .append(Util.escapeString(text)).append("</Text></Content>")
                .append("</Command>").toString();
		// The elapsed milliseconds of executeCommand alone are passed to Util.debug.
		long start = System.currentTimeMillis();
		ReturnResult result = executeCommand(command);
		long end = System.currentTimeMillis();
		Util.debug("Connection.executeCommand(): " + (end - start));
		if(result.nReturnCode != FTS_ERR_OK)
			throw new FTSException(result);
		try{
			return result.contentElement.getChildNodes().item(0).getChildNodes().item(0).getNodeValue().trim();
		}catch (Exception e) {
			return "";
		}
    }

    /**
     * Sends the same command as requestGetHiliteWord; the two differ only in reading the first
     * WordPos rather than the first HiWord element of the reply.
     */
    public String requestGetHilitePos(long handle, int curRecord, int fieldNo, String hiliteWord) throws FTSException 
    {
    	String command = new StringBuffer().append(
                "<?xml version='1.0' encoding='UTF-8'?>").append("<Command resource='ResultSet'")
                .append(" type='hilite'>").append("<Content><Handle>").append(handle)
                .append("</Handle><CurRecord>").append(curRecord)
                .append("</CurRecord><FieldNo>").append(fieldNo)
                .append("</FieldNo><HiliteWord>").append(Util.escapeString(hiliteWord))
                .append("</HiliteWord></Content>").append("</Command>").toString();
    	ReturnResult result = executeCommand(command);
		if(result.nReturnCode != FTS_ERR_OK)
			throw new FTSException(result);
		try{
			// A missing WordPos element or one without text makes item(0) null. The resulting
			// NullPointerException is caught and turned into an empty string.
			return result.contentElement.getElementsByTagName("WordPos").item(0).getChildNodes().item(0).getNodeValue().trim();
		}catch (Exception e) {
			return "";
		}
    }

    public String requestGetHiliteWord(long handle, int curRecord, int fieldNo, String hiliteWord) throws FTSException 
    {
    	String command = new StringBuffer().append(
                "<?xml version='1.0' encoding='UTF-8'?>").append("<Command resource='ResultSet'")
                .append(" type='hilite'>").append("<Content><Handle>").append(handle)
                .append("</Handle><CurRecord>").append(curRecord)
                .append("</CurRecord><FieldNo>").append(fieldNo)
                .append("</FieldNo><HiliteWord>").append(Util.escapeString(hiliteWord))
                .append("</HiliteWord></Content>").append("</Command>").toString();
    	ReturnResult result = executeCommand(command);
		if(result.nReturnCode != FTS_ERR_OK)
			throw new FTSException(result);
		try{
			return result.contentElement.getElementsByTagName("HiWord").item(0).getChildNodes().item(0).getNodeValue().trim();
		}catch (Exception e) {
			return "";
		}
    }
    
    /**
     * Returns the trimmed text of contentElement's first child, or an empty string when there is
     * none.
     */
    public String requestGetRecordIdxName(long handle, int curRecord) throws FTSException 
    {
    	String command = new StringBuffer().append(
                "<?xml version='1.0' encoding='UTF-8'?>").append("<Command resource='ResultSet'")
                .append(" type='getRecordIdxName'>").append("<Content><Handle>").append(handle)
                .append("</Handle><CurRecord>").append(curRecord)
                .append("</CurRecord></Content>").append("</Command>").toString();
    	ReturnResult result = executeCommand(command);
		if(result.nReturnCode != FTS_ERR_OK)
			throw new FTSException(result);
		try{
			return result.contentElement.getFirstChild().getNodeValue().trim();
		}catch (Exception e) {
			return "";
		}
		
    }

    /**
     * 以指定的位置和取回记录串大小来获取ResultSet结果集，主要用于ResultSet中的断点续传
     * @param handle ResultSet结果集句柄
     * @param startIndex ResultSet结果集中记录开始索引
     * @param fetchSize 要取回的结果集大小
     */
    public Element requestResultSetCache(long handle, int startIndex, int fetchSize) throws FTSException 
    {
    	// The 'continue' command reads the result set identified by handle from startIndex. It
    	// returns the raw contentElement for the caller to parse rather than extracting a value.
    	String command = new StringBuffer().append	(
                "<?xml version='1.0' encoding='UTF-8'?>").append("<Command resource='ResultSet'")
                .append(" type='continue'>").append("<Content><Handle>").append(handle)
                .append("</Handle><StartIndex>").append(startIndex)
                .append("</StartIndex><MaxReturnCount>").append(fetchSize)
                .append("</MaxReturnCount></Content>").append("</Command>").toString();
		long start = System.currentTimeMillis();
		ReturnResult result = executeCommand(command);
		long end = System.currentTimeMillis();
		Util.debug("Connection.executeCommand(): " + (end - start));
		if(result.nReturnCode != FTS_ERR_OK)
			throw new FTSException(result);

		return result.contentElement;
    }
    
    /**
     * 关闭客户端缓存的一个ResultSet结果集
     */
    public void closeResltSet(long handle) throws FTSException {
    	// Releases the handle with a 'close' command; nothing is returned, and a non-OK reply
    	// raises FTSException.
    	String command = new StringBuffer().append	(
                "<?xml version='1.0' encoding='UTF-8'?>").append("<Command resource='ResultSet'")
                .append( " type='close'>").append("<Content><Handle>").append(handle)
                .append("</Handle></Content>").append("</Command>").toString();
    	ReturnResult result = executeCommand(command);
		
		if(result.nReturnCode != FTS_ERR_OK)
			throw new FTSException(result);
    }

	/**
	 * Manual run against a local server. It repeats the same query because the first loop advances
	 * past every fetched record, then queries from start index 10 and finally calls seek on a
	 * plain select. Any exception is only printed.
	 */
	public static void main(String[] args)
	{
		try{
			QueryConnection conn = new QueryConnection();
			conn.connect("127.0.0.1", FTS_SERVER_DEFAULT_PORT, "sa", "sa");

			ResultSet rs = null;

            String sql      = "SELECT CATEGORY,DATASOURCE,TABLEENAME,PRIMARYKEY,CONTENT,TITLE FROM oracleindex,mssqlindex,fileindex WHERE CONTENT:三峡 order by CATEGORY desc";
	        rs = conn.executeQuery(sql, 0, 100);
	        while(rs.next()){
		        System.out.println(rs.getHiliteWord(4, "三峡"));
	        }

            System.out.println("CATEGORY\tDATASOURCE\tTABLEENAME\tPRIMARYKEY\tCONTENT\tTITLE");
            rs.close();
            rs = conn.executeQuery(sql, 0, 100); // 上面的循环已取完记录，重新查询
            int i = 0;
    		while(rs.next()){
	    		System.out.print(rs.getString(0)+"\t");
		        String ct = rs.getFieldValue(i, 1);
                if(ct.length()>100)
                    ct = ct.substring(0, 100);
    			System.out.print(ct+"\t");
	    		System.out.println(rs.getString(2).substring(0,2)+"\t");
                i++;
		    }
            rs.close();

            // 测试resultset的seek方法
	        rs = conn.executeQuery(sql, 10, 10);
            i = 0;
    		while(rs.next()){
	    		System.out.print(rs.getString(0)+"\t");
		        // The first argument is offset by the start index 10 given to executeQuery above.
		        String ct = rs.getFieldValue(10+i, 1);
                if(ct.length()>100)
                    ct = ct.substring(0, 100);
    			System.out.print(ct+"\t");
	    		System.out.println(rs.getString(2).substring(0,2)+"\t");
                i++;
		    }

            sql      = "select * from fileindex";
	        rs = conn.executeQuery(sql, 0, 100);

            System.out.println(rs.getFieldValue(0,0));
            System.out.println(rs.getFieldValue(1,0));

            rs.seek(5);
	        String hiword = rs.getHiliteWord(0, "信*");
            System.out.println(hiword);

            rs.seek(15);
	        hiword = rs.getHiliteWord(0, "信*");
            System.out.println(hiword);

            rs.seek(25);
	        hiword = rs.getHiliteWord(0, "信*");
            System.out.println(hiword);
            System.out.println(hiword);
            System.out.println("end!");

		}
		catch(Exception ioe)
		{
			ioe.printStackTrace();
		}
	}

    /**
     * 取得用户信息管理对象
     *
     * @return  管理对象
     * @see UserInfoManager
     */
     public UserInfoManager getUserInfoManager()
     {
        return userManager;
     }
}
