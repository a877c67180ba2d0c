/*
 * Holds a numeric error code, an optional message and optional parameters, and turns the code into
 * localized text using a process-wide table loaded once from resource.txt. findMessage and
 * findResource read the static map directly and fall back when it is null, so getResourceMap must
 * run before any lookup can find anything. Each table entry holds three texts, picked by the
 * encoding name GBK, BIG5 or iso8859.
 */
package com.galvovex.fts;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class FTSException extends Exception
{
	private static HashMap resourceMap = null;
	/**
	 * Synchronized so that only one thread loads the file; once the map is loaded, later calls
	 * return it without rereading.
	 */
	public static synchronized HashMap getResourceMap()
	{
		BufferedReader res = null;
		try
		{
			if(resourceMap == null)
			{
				resourceMap = new HashMap();            
				FileReader resourceFile = new FileReader("resource.txt");
				res = new BufferedReader(resourceFile);
				while(true)
				{
					String line = res.readLine();	 
					if(line == null)
						break;		
	
					if(!line.equals(""))
					{
						if(line.charAt(0) == '#')
							continue;
					}
					else
					{
						continue;	
					}
	
					// A line must split into exactly five parts on " ###". For "12 ###x ###a ###b
					// ###c" the key is 12 and the texts are a, b and c; the second part is
					// ignored. split drops trailing empty parts, so a line whose last text is
					// empty is skipped.
					String[] v = line.split(" ###");
					if(v.length != 5)
					{
						continue;
					}
	
					try
					{
						int res_id = Integer.parseInt(v[0]);	
						String[] item = new String[3];				
						for(int i=0; i<3; i++)
						{					
							item[i] = v[i + 2];
						}
	
						resourceMap.put(new Integer(res_id), item);
					}
					catch (NumberFormatException e)
					{
						continue;
					}
				}
			}
		}
		catch(IOException e)
		{
			// On a read failure the whole table is discarded and null is returned.
			Util.error("resource.txt资源文件没有找到！");
			resourceMap = null; // 下次使用时重新读取
		}
		finally
		{
			try
			{
				if(res != null)
					res.close();
			}
			catch(IOException e)
			{
			}
		}

		return resourceMap;
	}

	private int nErrorCode = FTSConstant.FTS_ERR_UNKNOWN_ERROR;
	private String strMessage = null;
	private Vector vecParams = null;
	private static final String STR_MESSAGE_UNKNOWN_ERROR = "未知错误，请重试！";

	public FTSException()
	{
	}

	public FTSException(int error)
	{
		nErrorCode = error;
	}

	public FTSException(String msg)
	{
		strMessage = msg;
	}

	public FTSException(int error, Vector vec)
	{
		nErrorCode = error;
		vecParams = vec;
	}

	public FTSException(ReturnResult result)
	{
		if (result == null)
		{
			nErrorCode = FTSConstant.FTS_ERR_UNKNOWN_ERROR;
			vecParams = null;
		}
		else
		{
			nErrorCode = result.nReturnCode;
			vecParams = result.vecParams;
		}
	}

	public String getMessage(String encoding)
	{
		// The message is resolved lazily and cached in strMessage, so the encoding used on the
		// first call fixes it for every later call.
		if(strMessage == null)
			findMessage(nErrorCode, encoding);
		return strMessage + ", " + findResource(FTSConstant.FTS_RESOURCE_ERROR_CODE, encoding) + nErrorCode;
	}

	public String getMessage()
	{
		if(strMessage == null)
			findMessage(nErrorCode, "GBK");
		return strMessage + " 错误号：" + nErrorCode;
	}

	public int getCode()
	{
		return nErrorCode;
	}

	public Vector getParams()
	{
		return vecParams;
	}

	public void findMessage(int no, String encoding)
	{
		if(resourceMap != null) 
		{
			String[] tmp = (String[])resourceMap.get(new Integer(no));
			if(tmp != null)
			{
				// Encoding names match case-insensitively. Any other name leaves strMessage null,
				// and the fallback below then fills it.
				if(encoding.compareToIgnoreCase("GBK")==0)
					strMessage = tmp[0];
				else if(encoding.compareToIgnoreCase("BIG5")==0)
					strMessage = tmp[1];
				else if(encoding.compareToIgnoreCase("iso8859")==0)
					strMessage = tmp[2];
			}
		}

		if (null == strMessage)
		{
			strMessage = STR_MESSAGE_UNKNOWN_ERROR;
		}
	}

	public String findResource(int no, String encoding)
	{
		String res = "";
		if(resourceMap != null) 
		{
			String[] tmp = (String[])resourceMap.get(new Integer(no));
			if(tmp != null)
			{
				if(encoding.compareToIgnoreCase("GBK")==0)
					res = tmp[0];
				else if(encoding.compareToIgnoreCase("BIG5")==0)
					res = tmp[1];
				else if(encoding.compareToIgnoreCase("iso8859")==0)
					res = tmp[2];
			}
		}

		if (null == strMessage)
		{
			res = "";
		}
		return res;
	}
}
