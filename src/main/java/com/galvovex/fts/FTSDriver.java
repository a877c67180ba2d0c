package com.galvovex.fts;

import com.galvovex.fts.manage.ManageConnection;

/**
 * 获取客户端到服务器上资源的连接，如管理服务器连接或者查询服务器连接。
 */
public class FTSDriver {
	
	
	/**
	 * 与服务器建立管理连接
	 * 
	 * @param host 服务器IP或主机名
	 * @param port 服务器的端口
	 * @param user 连接的用户名
	 * @param password 连接的用户密码
	 * @return 返回一个Connection对象, 可以经由Connection对象进行管理
	 * @throws FTSException
	 */
	public static Connection getManageConnection(String host, int port, String user, String password) throws FTSException {
		// connect throws on any failure, so a connection is returned only after it has opened.
		ManageConnection ret = new ManageConnection();
		ret.connect(host, port, user, password);
		return ret;
	}
	
	/**
	 * 与服务器建立连接
	 * 
	 * @param host 服务器IP或主机名
	 * @param port 服务器的端口
	 * @param user 连接的用户名
	 * @param password 连接的用户密码
	 * @return 返回一个Connection对象, 可以经由Connection对象进行查询
	 * @throws FTSException
	 */
	public static Connection getQueryConnection(String host, int port, String user, String password) throws FTSException {
		QueryConnection ret = new QueryConnection();
		ret.connect(host, port, user, password);
		return ret;
	}
	/**
	 * 提交查询语句
	 * start为0，每次提交查询取fetchSize大小,如果结果集大于fetchSize，
	 * 用户只能取到fetchSize大小的结果，而无法取到总结果数
	 * 
	 * 与服务器建立连接，并提交查询语句
	 * 
	 * @param host 服务器IP或主机名
	 * @param port 服务器的端口
	 * @param strQuery 查询语句
	 * @param fetchSize 每次缓存的大小
	 * @return 返回查询结果集ResultSet
	 * @throws FTSException
	 */
	public static ResultSet Query(String host, int port, String strQuery, int fetchSize) throws FTSException {
		// Every call opens a new socket. Failure closes it before throwing.
		QueryConnection ret = new QueryConnection();
		return ret.query(host, port, strQuery, fetchSize);
	}
	
}
