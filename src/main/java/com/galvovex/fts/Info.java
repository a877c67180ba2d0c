/*
 * Base for configuration records that carry an id and a name. It provides an escape helper that
 * turns null into empty text, and an abstract asXML that each subclass implements.
 */
package com.galvovex.fts;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class Info
{
	public String strId = null;
	public String strName = null;

	public void print(Object obj)
	{
		// Field definitions come from this object's class but values are read from obj, so an obj
		// of another class throws, and the exception is logged.
		Class clazz = getClass();
		Field [] fields = clazz.getFields();
	
		int modifiers = 0;

		try
		{
			for(int i = 0; i < fields.length; i++)
			{
				modifiers = fields[i].getModifiers();
				if(!Modifier.isFinal(modifiers) && !Modifier.isStatic(modifiers))
					Util.info(fields[i].getName() + " = " + fields[i].get(obj));
			}
		} 
		catch(Exception e) 
		{
			Util.error(e);
		}
	}

	public String escape(String origin)
	{
		if(origin == null)
			return "";
		return Util.escapeString(origin);
	}

	private String unescape(String origin)
	{
		if(origin == null)
			return "";
		return Util.unescapeString(origin);
	}

	public abstract String asXML();
}
