/*
 * Gives XML escape and unescape helpers, plus logging wrappers over one shared java.util.logging
 * logger: error at SEVERE, info at INFO, debug at FINE.
 */
package com.galvovex.fts;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 工具类：XML转义和日志
 */
public class Util
{
	private static final Logger logger = Logger.getLogger("com.galvovex.fts");

	/**
	 * 转义XML文本和单引号属性中的特殊字符
	 */
	public static String escapeString(String str)
	{
		if(str == null)
			return null;
		StringBuffer buf = new StringBuffer(str.length());
		for(int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch(c)
			{
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				// Both quote characters are escaped, so the result fits inside single- or
				// double-quoted attributes as well as text.
				case '\'': buf.append("&apos;"); break;
				case '"': buf.append("&quot;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * 还原escapeString转义的字符
	 */
	public static String unescapeString(String str)
	{
		if(str == null)
			return null;
		// &amp; is replaced last, so text such as &amp;lt; becomes &lt; rather than <.
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'")
				.replace("&quot;", "\"").replace("&amp;", "&");
	}

	public static void error(Exception e)
	{
		logger.log(Level.SEVERE, e.getMessage(), e);
	}

	public static void error(String msg)
	{
		logger.severe(msg);
	}

	public static void error(String msg, Exception e)
	{
		logger.log(Level.SEVERE, msg, e);
	}

	public static void info(String msg)
	{
		logger.info(msg);
	}

	public static void debug(String msg)
	{
		logger.fine(msg);
	}
}
