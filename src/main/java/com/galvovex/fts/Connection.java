/*
 * Talks to the search server over a raw TCP socket using a length-framed XML protocol. Each
 * command goes out as a "Content-Length: N" line, a blank line and N bytes of UTF-8 XML, and each
 * reply is read back in the same framing, then either parsed into a DOM or scanned as text.
 * connect or query must run first, because they build the XML parser and open the socket and
 * streams that every later call uses. executeCommand and getFieldValue hold one per-instance lock
 * across a send and its receive, so concurrent callers on one connection take turns on the stream.
 * close sends a close command and then releases the socket.
 */
package com.galvovex.fts;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * 实现与服务器连接的类
 */
public abstract class Connection implements FTSConstant {
    /**
     * 客户端与服务器通信返回的报文的头部
     */
	public static final String FTS_RESULT_XML_HEADER = "<?xml version='1.0' encoding='UTF-8'?>";

	/**
	 * HTTP模式查询时使用的资源名
	 */
    public static final String FTS_HTTP_QUERY = "HttpQuery";

	/**
	 * Written by sendCommandMessage and searched for by recvResultMessage, so both ends of the
	 * framing depend on this exact text, trailing space included.
	 */
	private static String STR_CONTENT_LENGTH = "Content-Length: ";
	/**
	 * Numbers the err_result_N.xml files written by getDocumentElement; it is static, so the
	 * sequence is shared by all connections in the process.
	 */
	public static int nErrorNum = 0;

	/**
	 * Size of the first receive buffer. The reply header must arrive within this many bytes or
	 * recvResultMessage fails with FTS_ERROR_CONN_SERVER; the body then gets its own buffer sized
	 * from the header.
	 */
	public static int nBufferSize = 1024 * 4;

	/**
	 * Connect timeout in milliseconds for Socket.connect; no read timeout is set, so a read waits
	 * as long as the server keeps the socket open.
	 */
	public static int nTimeout = 5000;
	
	/**
	 * Stored by connect and reused by close to name the resource being closed.
	 */
	private String strResource = null; // 操作资源的完整路径

	private String strHost = null; // 要连接服务器的IP地址

	private int nPort = 0; // 服务器的端口号

	private String strUser = null; // 连接服务器使用的用户名

	private String strPassword = null; // 连接服务器使用的密码

	/**
	 * Recreated by every connect and query call; the builder is then shared by all parses on this
	 * instance.
	 */
	public DocumentBuilderFactory dbf = null; // XML转换的时候的DocumentBuilderFactory

	public DocumentBuilder db = null; // XML转换的时候的DocumentBuilder

	private Socket socket = null; // 与服务器连接的Socket

	private OutputStream outputStream = null; // 与服务器连接socket的OutputStream

	private InputStream inputStream = null; // 与服务器连接socket的InputStream

	private boolean isConnected = false; // 是否与服务器是连接的状态

	/**
	 * Held across each send and its matching receive, so a reply is read by the same thread that
	 * sent the command.
	 */
	private Integer mutex = new Integer(0); // 写命令与读命令，与一个对象，需要对象的同步

	/**
	 * Kept separate from mutex so that parsing one reply does not hold up network traffic; a
	 * DocumentBuilder must not parse on two threads at once.
	 */
	private Integer parserMutex = new Integer(1); // XML转换的工作对象，只能同的对象才能用，所以需要同步
	
	/**
	 * 连接服务器的方法，需要提供用户名密码和要连接资源的路径
	 * @param strHost 	服务器的IP或者主机名
	 * @param nPort 	服务器的端口号
	 * @param strUser 	连接使用的用户名
	 * @param strPassword 	连接使用的密码
	 * @param strResource 	需要连接的资源的路径
	 * @throws FTSException
	 */
	public void connect(String strHost, int nPort, String strUser, String strPassword, String strResource) throws FTSException {
		
		if (FTSException.getResourceMap() == null) {
			throw new FTSException(FTS_ERROR_RESOURCE_NOTFOUND);
		}
		// The parser is prepared before the socket opens, so a parser failure returns without any
		// socket to clean up.
		dbf = DocumentBuilderFactory.newInstance();
		try {
			// 禁止解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持时保持默认设置
		}
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Util.error(e);
			throw new FTSException(FTS_ERROR_XMLPARSER_INIT);
		}
		this.strHost = strHost;
		this.nPort = nPort;
		this.strUser = strUser;
		this.strPassword = strPassword;
		this.strResource = strResource;
		String strCmd = null;
		ReturnResult rtnRst = null;
		try {
			// Socket creation and connect are serialized across all instances, including the wait
			// of up to nTimeout ms.
			synchronized (Connection.class) {
				socket = new Socket();
				socket.connect(new InetSocketAddress(this.strHost, this.nPort), nTimeout);
			}
			// Disables Nagle's algorithm so the short header write and the body write go out
			// without delay.
			socket.setTcpNoDelay(true);
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
			// These values sit inside single-quoted attributes, so each is passed through
			// Util.escapeString first.
			strCmd = FTS_COMMAND_XML_HEADER + "<Command resource='" + Util.escapeString(this.strResource) + "' type='open' user='" + Util.escapeString(this.strUser) + "' password='" + Util.escapeString(this.strPassword) + "'/>";
			rtnRst = executeCommand(strCmd);
			// A non-OK code becomes an exception carrying the server's result; the catch below
			// closes the socket before rethrowing.
			if (rtnRst == null || rtnRst.nReturnCode != FTS_ERR_OK) {
				throw new FTSException(rtnRst); // catch关闭连接
			}
			// Set only after the server accepts the open command.
			isConnected = true;
		} catch (IOException | FTSException e) {
			// FTSExceptions pass through unchanged, while IO errors are reported as
			// FTS_ERROR_CONN_SERVER.
			closeSocket();
			if (e instanceof FTSException)
				throw (FTSException) e;
			e.printStackTrace();
			throw new FTSException(FTS_ERROR_CONN_SERVER);
		}
    }
	
	
	/**
	 * 查询方法，
	 * 
	 * @param strHost
	 * 		要连接服务器的IP地址
	 * @param nPort
	 * 		服务器的端口号
	 * @param strQuery
	 * 		原始查询语句
	 * @param nFetchSize
	 * 		每次从服务器取回的记录数，用户在后面的取值过程中，如果取到大于fetchSize的记录，将从服务器继续取数
	 * 
	 * @return ResultSet
	 * @throws FTSException
	 */
	public ResultSet query(String strHost, int nPort, String strQuery, int nFetchSize) throws FTSException {
        // Unlike connect, this sends no user or password, stores no host, port or resource, and
        // never sets isConnected; the socket stays open for the returned ResultSet.
        if (FTSException.getResourceMap() == null) {
			throw new FTSException(FTS_ERROR_RESOURCE_NOTFOUND);
		}


		
		dbf = DocumentBuilderFactory.newInstance();
		try {
			// 禁止解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持时保持默认设置
		}

		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Util.error(e);
			throw new FTSException(FTS_ERROR_XMLPARSER_INIT);
		}
		
		String strCmd = null;
		ReturnResult rtnRst = null;


		//建立和服务器的连接

		try {

			// Not synchronized on Connection.class, unlike connect.
			socket = new Socket();
			socket.connect(new InetSocketAddress(strHost, nPort), nTimeout);
			socket.setTcpNoDelay(true);
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
			
			//生成查询
			strCmd = FTS_COMMAND_XML_HEADER + 
			"<Command resource='" + FTS_HTTP_QUERY + "'  type='open'><Content><SQL>" + Util.escapeString(strQuery) + "</SQL>" +
			"<StartIndex>0</StartIndex><MaxReturnCount>"+nFetchSize+"</MaxReturnCount><Extension>0</Extension></Content></Command>"; 

				// For strQuery "abc" and nFetchSize 20, the command carries <SQL>abc</SQL>,
				// StartIndex 0 and MaxReturnCount 20, so only the first 20 hits come back in this
				// reply.
				rtnRst = executeCommand(strCmd);
			    if (rtnRst == null || rtnRst.nReturnCode != FTS_ERR_OK){
					throw new FTSException(rtnRst);
				} else {

					// Because of the cast, query must be called on a QueryConnection, otherwise a
					// ClassCastException is thrown.
					ResultSet rs = new ResultSet((QueryConnection) this, rtnRst.contentElement);
					rs.setFetchSize(nFetchSize);
					return rs;
				}
		} catch (IOException | FTSException e) {
			closeSocket();
			if (e instanceof FTSException)
				throw (FTSException) e;
			e.printStackTrace();
			throw new FTSException(FTS_ERROR_CONN_SERVER);
		}
	}
	

	/**
	 * 在连接对象不需要的时候，一定要调用此函数关闭连接
	 * 
	 * @throws FTSException
	 */
	public void close() throws FTSException {
		ReturnResult rtn = null;
		String strCmd = FTS_COMMAND_XML_HEADER + "<Command resource='" + Util.escapeString(this.strResource) + "' type='close'/>";
		try {
			// Sends the close command up to three times and stops at the first OK; an exception
			// from executeCommand leaves the loop at once.
			for (int i = 0; i < 3; i++) {
				rtn = executeCommand(strCmd);
				if (rtn != null && rtn.nReturnCode == FTS_ERR_OK) {
					break;
				}
			}
		} finally {
			// Runs whether or not the server acknowledged, so the socket is released even when
			// close then throws.
			closeSocket();
		}
		// Reached only when the loop finished without an exception; a thrown FTSException leaves
		// isConnected unchanged.
		isConnected = false;
		if (rtn == null || rtn.nReturnCode != FTS_ERR_OK) {
			throw new FTSException(rtn);
		}
	}

	/**
	 * 关闭与服务器连接的流和Socket，忽略关闭时的错误
	 */
	private void closeSocket() {
		// Each resource is closed in its own try, so one failure cannot skip the rest; catching
		// Exception also absorbs a NullPointerException when connect failed before the streams
		// existed.
		try {
			outputStream.close();
		} catch (Exception e) {
		}
		try {
			inputStream.close();
		} catch (Exception e) {
		}
		try {
			socket.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 修改连接的用户和管理资源的用户的密码，需要管理员权限
	 * 
	 * @param strOldPassword
	 * @param strNewPassword
	 * @throws FTSException
	 */
	public void changePassword(String strOldPassword, String strNewPassword) throws FTSException {
		String strCmd = FTS_COMMAND_XML_HEADER;
		strCmd += "<Command resource='Utility' type='changePassword'><Content>";
		// strUser is the name given to connect; it is null on an instance set up only by query.
		strCmd += "<User>" + Util.escapeString(strUser) + "</User>";
		strCmd += "<Old>" + Util.escapeString(strOldPassword) + "</Old>";
		strCmd += "<New>" + Util.escapeString(strNewPassword) + "</New>";
		strCmd += "</Content></Command>";
		// Any code other than FTS_ERR_OK becomes an FTSException carrying the server's result.
		ReturnResult result = executeCommand(strCmd);
		if (result.nReturnCode != FTS_ERR_OK) {
			throw new FTSException(result);
		}
	}

	/**
	 * 查询连接的当前状态
	 * 
	 * @return 是否已连接
	 */
	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * 获得IndexManager，管理index资源
	 * 
	 * @return IndexManager
	 * @throws FTSException
	 */
	public IndexInfoManager getIndexInfoManager() throws FTSException {
		// Each call builds a new IndexInfoManager bound to this connection.
		return new IndexInfoManager(this);
	}

	/**
	 * 发送指定的command，取回指定的field的值
	 * 
	 * @param strCmd
	 * @return CDATA中的字段值
	 * @throws FTSException
	 */
	public String getFieldValue(String strCmd) throws FTSException {
		String str = null;
		try {
			// Passes false so that \r characters survive in the returned field value.
			synchronized (mutex) {
				sendCommandMessage(strCmd);
				str = recvResultMessage(false);
			}
		} catch (IOException e) {
			e.printStackTrace();
			isConnected = false;
			throw new FTSException(FTS_ERROR_CONN_SERVER);
		}
		if (str == null || str.length() <= 0) {
			throw new FTSException(FTS_ERROR_RESULT_STYLE);
		}
		// The reply is checked as text, not parsed, so success requires exactly this tag text with
		// single quotes.
		if (str.indexOf("<Result returnCode='0'>") == -1) {
			throw new FTSException(FTS_ERROR_RESULT_RETURN_CODE);
		}
		// Takes the text between the first CDATA opener and the first "]]>"; for example, "<Result
		// returnCode='0'><![CDATA[abc]]></Result>" yields "abc".
		int n1 = str.indexOf("<![CDATA[");
		int n2 = str.indexOf("]]>");
		if (n1 == -1 || n2 == -1) {
			throw new FTSException(FTS_ERROR_RESULT_STYLE);
		}
		return str.substring(n1 + "<![CDATA[".length(), n2);
	}

	

	/**
	 * 发送指定的command，取回服务器返回的结果
	 * 
	 * @param strCmd
	 * @return 服务器返回的结果
	 * @throws FTSException
	 */
	public ReturnResult executeCommand(String strCmd) throws FTSException {
		String str = null;
		Element docElement = null;
		try {
			synchronized (mutex) {
				sendCommandMessage(strCmd);
				// Passes true, so \r is turned into a space before parsing.
				str = recvResultMessage(true);			
			}
		} catch (IOException e) {
			e.printStackTrace();
			isConnected = false;
			throw new FTSException(FTS_ERROR_CONN_SERVER);
		}
		// 以下是转为XML树的过程

		if (str == null || str.length() <= 0) {
			throw new FTSException(FTS_ERROR_RESULT_STYLE);
		}

		// Malformed XML makes getDocumentElement throw FTS_ERROR_RESULT_STYLE; otherwise the
		// ReturnResult is built from the root element.
		docElement = getDocumentElement(str);

		return new ReturnResult(docElement);

	}
	
	
	
	
	/**
	 * 将命令字符串的内容发送到服务器端
	 * 
	 * @param str 编码完成的XML命令
	 * @throws IOException
	 */
	private void sendCommandMessage(String str) throws IOException {
		// The length counts UTF-8 bytes, not chars. The command "<a/>" gives "Content-Length:
		// 4\r\n\r\n" followed by 4 bytes, and each Chinese character adds 3.
		byte[] b = str.getBytes("UTF-8");
		String strByteLength = STR_CONTENT_LENGTH + b.length + "\r\n\r\n";
		
		outputStream.write(strByteLength.getBytes("UTF-8"));
		outputStream.write(b);
				
		outputStream.flush();
		
	}

	/**
	 * 从服务器返回信息字符数组
	 * 
	 * @param blnRemoveReturn 是否同时把\r替换为空格
	 * @return 服务器返回的信息的XML的字符串
	 * @throws FTSException
	 */
	private String recvResultMessage(boolean blnRemoveReturn) throws FTSException {
		Charset charSetSource = Charset.forName("UTF-8");
		int nReturnCount = 0;
		int nHasRead = 0;
		int nRemain = nBufferSize;
		byte[] bBufferRead = new byte[nBufferSize];
		boolean blHeaderRead = false;
		CharBuffer chBuffer = null;
		
		try {
			int nRead;
			// Each read fills the buffer at offset nHasRead; until the header is found, everything
			// read so far is decoded and searched again after each read.
			while ((nRead = inputStream.read(bBufferRead, nHasRead, nRemain)) != -1) {
				nHasRead += nRead;
				nRemain -= nRead;
				if (!blHeaderRead) {
					ByteBuffer bbuf = ByteBuffer.wrap(bBufferRead, 0, nHasRead);
					String ss = charSetSource.decode(bbuf).toString();
					int k = ss.indexOf(STR_CONTENT_LENGTH);
					if (k > -1) {
						String strLength = ss.substring(k + STR_CONTENT_LENGTH.length());
						// If the digits are not yet followed by \r\n, they are parsed
						// provisionally and parsed again after the next read.
						if (strLength.indexOf("\r\n") > -1){
							nReturnCount = Integer.parseInt(strLength.substring(0, strLength.indexOf("\r\n")));
						}else if (strLength.matches("\\d+")){ // 长度可能还没读全，读到\r\n时再取
							nReturnCount = Integer.parseInt(strLength);
						}
					}

					int n = ss.indexOf("\r\n\r\n");
					// With "Content-Length: 10\r\n\r\n" the blank line starts at n = 18, so the
					// body begins at byte 22. If 25 bytes have arrived, m = 3, those 3 bytes move
					// into a 10-byte buffer and nRemain becomes 7. The char index n is used as a
					// byte offset, which holds while the header text is single-byte.
					if (n > 0) {
						// m是头信息之后已经读到的字节数
						int m = nHasRead - (n + 4);
						// 把有用的字节数据放到字节流的开始位置
						byte[] b = new byte[nReturnCount];
						for (int j = 0; j < m; j++) {
							b[j] = bBufferRead[n + 4 + j];
						}
						// From here on, reads go straight into the body buffer, and the final
						// decode covers exactly nReturnCount bytes.
						bBufferRead = b;
						nHasRead = m;
						nRemain = nReturnCount - m;
						blHeaderRead = true;
					} else if (nRemain == 0) { // 缓冲区已满仍没有完整的头信息
						throw new FTSException(FTS_ERROR_CONN_SERVER);
					}
				}
				// Stops once the whole body has arrived; the stream stays open for the next
				// command.
				if (blHeaderRead && nReturnCount == nHasRead)
					break;
			}

			chBuffer = charSetSource.decode(ByteBuffer.wrap(bBufferRead));
			int i = 0;
            //将控制字符转换为空格，因为这样的不可打印字符在XML里不允许出现,但是为了保持\n,\t等还是要辨认一下
			if (blnRemoveReturn) {
				for (i = 0; i < chBuffer.length(); i++) {
					// This branch also blanks \r. Each replacement swaps one char for one space,
					// so the text length is unchanged.
					if (((chBuffer.charAt(i) < 32) && chBuffer.charAt(i) != '\n' && chBuffer.charAt(i) != '\t') || chBuffer.charAt(i) == 127) {
						chBuffer.put(i, ' ');
					}
				}
			} else {
				for (i = 0; i < chBuffer.length(); i++) {
					// Same as above except that \r is kept, for getFieldValue's plain-text scan.
					if (((chBuffer.charAt(i) < 32) && chBuffer.charAt(i) != '\n' && chBuffer.charAt(i) != '\r' && chBuffer.charAt(i) != '\t') ||
					    chBuffer.charAt(i) == 127) {
						chBuffer.put(i, ' ');
					}
				}
			}
		} catch (IOException e) {
			throw new FTSException(FTS_ERROR_CONN_SERVER);
		}

		return chBuffer.toString();
	}

	// 只同步解析方法本身
	public Element getDocumentElement(String str) throws FTSException {
		Element docElement = null;
		Document doc = null;
		try {
			// 解析器不是线程安全的，需要同步
			synchronized(parserMutex){
				// trim drops leading whitespace, since an XML declaration must be the first thing
				// in the document.
				doc = db.parse(new InputSource(new StringReader(str.trim())));
			}
			docElement = doc.getDocumentElement();
		} catch (Exception e) {
			// 把不合法的xml记录到本地
			try (FileWriter fw = new FileWriter( "err_result_"+ (nErrorNum++)+".xml" )) {
				// The raw reply is saved to err_result_N.xml in the working directory before the
				// failure is logged and rethrown.
				fw.write( str );
			} catch (IOException e2){
				e2.printStackTrace();
			}
			Util.error(e);
			throw new FTSException(FTS_ERROR_RESULT_STYLE);
		}
		return docElement;
	}
}
