/*
 * Describes one indexed field: its value type and its boolean options for splitting, storing,
 * indexing and scoring. The Element constructor fills these from the child elements of a field
 * node. asXML writes them back under the same tag names, so its output can be read again by the
 * constructor once wrapped in a field element. Options missing from the XML keep their declared
 * defaults.
 */
package com.galvovex.fts;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FieldInfo extends Info
{
	//字段类型标识
	public static final int FIELD_KEY_FLAG 			= 0x0001;		
	public static final int FIELD_TEXT_FLAG 		= 0x0002;	
	public static final int FIELD_UNINDEXED_FLAG	= 0x0004;
	public static final int FIELD_UNSTORED_FLAG 	= 0x0008;
	public static final int FIELD_INTEGER_FLAG 		= 0x0010;
	public static final int FIELD_FLOAT_FLAG 		= 0x0020;
	public static final int FIELD_DATE_FLAG 		= 0x0040;
	public static final int FIELD_FTP_FLAG 			= 0x0080;
	public static final int FIELD_DOUBLE_FLAG		= 0x0100;
	public static final int FIELD_INT64_FLAG		= 0x0200;
	public static final int FIELD_INT128_FLAG		= 0x0400;
		
	/**
	 * These are the type codes stored in nType; the constructor accepts any parsed integer without
	 * checking it against this range.
	 */
	public static final int FIELD_TEXT = 0;
	public static final int FIELD_INT = 1;
	public static final int FIELD_FLOAT = 2;
	public static final int FIELD_DATE = 3;
	public static final int FIELD_DOUBLE = 4;
	public static final int FIELD_INT64 = 5;
	public static final int FIELD_INT128 = 6;

	public int nType = FIELD_TEXT;
	public boolean bSplit = true;
	public boolean bSave = false;
	public boolean bIndex = true;
	public boolean bIndirect = true;
	public boolean bPage = false;
	public boolean bKeyField = false;
	public boolean bSpell = false;

	public boolean bOrder = false;
	public boolean bNoScore = false;
	public boolean bOmitNorm = false;

	public FieldInfo()
	{
	}

	public FieldInfo(Element element) throws FTSException
	{
		NodeList nodes = element.getChildNodes();

		for(int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);

			// Only element children count, and only their first child node is read, so an empty
			// element such as <Save/> is skipped and its option keeps its default.
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				Node nodetmp = node.getChildNodes().item(0);
				
				if(nodetmp != null)
				{
					String strNodeName = node.getNodeName();
					
					Util.debug(strNodeName + " " + nodetmp.getNodeValue());

					try
					{
						String s = nodetmp.getNodeValue();
						if(strNodeName.equals("Name"))
						{
							strName = s;
						}
						else if(strNodeName.equals("Type"))
						{
							// A non-numeric Type throws NumberFormatException; the catch below
							// logs it and the loop moves on to the next element.
							nType = Integer.parseInt(s);
						}
						else if(strNodeName.equals("Split"))
						{
							// An option is true only for the exact text "1"; "true", " 1" or "2"
							// all give false.
							bSplit = s.equals("1");
						}
						else if(strNodeName.equals("Save"))
						{
							bSave = s.equals("1");
						}
						else if(strNodeName.equals("BIndex"))
						{
							bIndex = s.equals("1");
						}
						else if(strNodeName.equals("Indirect"))
						{
							bIndirect = s.equals("1");
						}
						else if(strNodeName.equals("KeyField"))
						{
							bKeyField = s.equals("1");
						}
						else if(strNodeName.equals("Paged"))
						{
							bPage = s.equals("1");
						}
						else if(strNodeName.equals("Homophony"))
						{
							bSpell = s.equals("1");
						}
						else if(strNodeName.equals("Order"))
						{
							bOrder = s.equals("1");
						}
						else if(strNodeName.equals("NoScore"))
						{
							bNoScore = s.equals("1");
						}
						else if(strNodeName.equals("OmitNorm"))
						{
							bOmitNorm = s.equals("1");
						}

					}
					catch (Exception e)
					{
						Util.error("Error during IndexInfo Construction.", e);
					}
				}
			}
		}
	}

	public String asXML()
	{
		// Each boolean becomes 1 or 0 so that the constructor's equals("1") test reads it back
		// unchanged.
		int nSplit = 0;
		int nSave = 0;
		int nIndex = 0;
		int nIndirect = 0;
		int nKeyField = 0;
		int nPage = 0;
		int nSpell = 0;
		int nOrder = 0;
		int nNoScore = 0;
		int nOmitNorm = 0;

		if(bSplit) nSplit = 1;
		if(bSave) nSave = 1;
		if(bIndex) nIndex = 1;
		if(bIndirect) nIndirect = 1;
		if(bKeyField) nKeyField = 1;
		if(bPage) nPage = 1;
		if(bSpell) nSpell = 1;
		if(bOrder) nOrder = 1;
		if(bNoScore) nNoScore = 1;
		if(bOmitNorm) nOmitNorm = 1;

		// Only the name is escaped, since the other values are numbers. No enclosing element is
		// written, so the caller must wrap the result.
		String result = "<Name>" + escape(strName) 
				+ "</Name><Type>" + nType
				+ "</Type><Split>" + nSplit
				+ "</Split><Save>" + nSave
				+ "</Save><BIndex>" + nIndex
				+ "</BIndex><Indirect>" + nIndirect
				+ "</Indirect><KeyField>" + nKeyField
				+ "</KeyField><Paged>" + nPage
				+ "</Paged><Homophony>" + nSpell
				+ "</Homophony><Order>" + nOrder
				+ "</Order>" 
				+ "<NoScore>" + nNoScore
				+ "</NoScore>"
				+ "<OmitNorm>" + nOmitNorm
				+ "</OmitNorm>";

		return result;
	}
}
