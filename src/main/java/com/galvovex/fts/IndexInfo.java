/*
 * Holds the configuration and status of one full-text index: storage path, dictionary, encoding
 * and split mode, data source gateway and filters, fields, and document and percent counters. The
 * Element constructor reads these from the child elements of an index node and hands each Field to
 * FieldInfo. asXML writes most of them back as a tag sequence without an enclosing element.
 * nStatus takes the FTS_INDEX_STATUS codes and starts at NOCREATE.
 */
package com.galvovex.fts;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class IndexInfo extends Info implements FTSConstant
{
	public static final int FTS_INDEX_CODE_AUTO = 1;
	public static final int FTS_INDEX_CODE_GBK = 2;
	public static final int FTS_INDEX_CODE_BIG5 = 3;
	public static final int FTS_INDEX_CODE_UTF8 = 4;
	public static final int FTS_INDEX_CODE_UTF16 = 5;
	public static final int FTS_INDEX_CODE_UTF16BIG = 6;
	
	public static final int FTS_INDEX_SPLITMODE_CHAR = 1;
	public static final int FTS_INDEX_SPLITMODE_COMBIN = 2;
	public static final int FTS_INDEX_SPLITMODE_WORD = 4;
	
	public static final int FTS_INDEX_STATUS_NOCREATE = 1;
	public static final int FTS_INDEX_STATUS_CREATING = 2;
	public static final int FTS_INDEX_STATUS_INCREMENTING = 3;
	public static final int FTS_INDEX_STATUS_OPTIMIZED = 4;
	public static final int FTS_INDEX_STATUS_COMPLETE = 5;
	public static final int FTS_INDEX_STATUS_STOPEDERROR = 6;
	public static final int FTS_INDEX_STATUS_USERSTOPED = 7;
	public static final int FTS_INDEX_STATUS_OUTOFCRYPT = 8;
	public static final int FTS_INDEX_STATUS_DISKFULL = 9;
	public static final int FTS_INDEX_STATUS_RECOVERING = 10;
	public static final int FTS_INDEX_STATUS_MERGING = 11;
	public static final int FTS_INDEX_STATUS_MERGEERROR = 12;
	public static final int FTS_INDEX_STATUS_OPTIMIZEERROR = 13;
	public static final int FTS_INDEX_STATUS_UNKNOWN = 14;

	//索引配置信息字段
	public String strDesc = null;
	public String strIndexPath = null;
	public String strDictId = null;
	public String strDictName = null;
	public String strGatewayId = null;
	public String strGatewayName = null;
	public String strGatewayDesc = null;
	public String strSampleFile = null;

	public String strGatewayConfig = null;
	public String[] filterIds = null;
	public String[] filterNames = null;
	/**
	 * Starts empty rather than null, so it stays empty when neither SQLCondition nor GatewayConfig
	 * supplies a value.
	 */
	public String strSQLCondition = "";

	public int nPercent = 0;
	public int nIndexedDocuments = 0;
	public int nTotalDocuments = 0;
	public long lLastFinishTime = 0;

	//索引状态信息
	public int nStatus = FTS_INDEX_STATUS_NOCREATE;
	public int nPhase = 0;
	public int nError = 0;

	public int nEncoding = FTS_INDEX_CODE_GBK; //Gbk as default
	
	public int nSplitMode = FTS_INDEX_SPLITMODE_COMBIN; //Combin(缺省方式)
	
	public boolean bSupportIncrementalIndex = true;
	/**
	 * Stays null until a Fields element with content is read; the entries then follow the document
	 * order of the Field elements.
	 */
	public FieldInfo[] fieldInfos = null;

	public IndexInfo(){}
	public IndexInfo(Element element) throws FTSException
	{
		// A null element leaves every field at its default, the same result as the no-argument
		// constructor.
		if(element == null)
			return;
		System.out.println("Enter IndexInfo!!!!!!");
		System.out.println(element.toString());
		NodeList nodes = element.getChildNodes();

		for(int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				Node nodetmp = node.getChildNodes().item(0);
				// Elements with no child nodes are skipped, so an empty <Fields/> or <Filters/>
				// leaves the arrays null instead of empty.
				if(nodetmp != null)
				{
					String strNodeName = node.getNodeName();
					// The try covers a single child element, so a bad number or a failed cast is
					// logged and the remaining elements are still read; the failed field keeps its
					// previous value.
					try
					{
						if(strNodeName.equals("Id"))
						{
							strId = nodetmp.getNodeValue();
						}
						else if(strNodeName.equals("Name"))
						{
							strName = nodetmp.getNodeValue();
						}
						else if(strNodeName.equals("Description"))
						{
							strDesc = nodetmp.getNodeValue();
						}
						else if(strNodeName.equals("IndexPath"))
						{
							strIndexPath = nodetmp.getNodeValue();
						}
						else if(strNodeName.equals("DictId"))
						{
							// Dictionary id and name are trimmed of surrounding whitespace; all
							// other strings are kept as read.
							strDictId = nodetmp.getNodeValue().trim();
						}
						else if(strNodeName.equals("DictName"))
						{
							strDictName = nodetmp.getNodeValue().trim();
						}
						else if(strNodeName.equals("Encoding"))
						{
							String encoding = nodetmp.getNodeValue();
							nEncoding = Integer.parseInt(encoding);
						}
						else if(strNodeName.equals("SplitMode"))
						{
							String splitMode = nodetmp.getNodeValue();
							nSplitMode = Integer.parseInt(splitMode);
						}
						else if(strNodeName.equals("SupportIncrementalIndex"))
						{
							String s = nodetmp.getNodeValue();
							// Any nonzero integer enables incremental indexing; for example 2
							// gives true and 0 gives false.
							bSupportIncrementalIndex = (Integer.parseInt(s) != 0);
						}
						else if(strNodeName.equals("Status"))
						{
							String status = nodetmp.getNodeValue();
							nStatus = Integer.parseInt(status);
						}
						else if(strNodeName.equals("Phase"))
						{
							String phase = nodetmp.getNodeValue();
							nPhase = Integer.parseInt(phase);
						}
						else if(strNodeName.equals("Error"))
						{
							String error = nodetmp.getNodeValue();
							nError = Integer.parseInt(error);
						}
						else if(strNodeName.equals("Percent"))
						{
							String percent = nodetmp.getNodeValue();
							nPercent = Integer.parseInt(percent);
						}
						else if(strNodeName.equals("IndexedDocuments"))
						{
							String s = nodetmp.getNodeValue();
							nIndexedDocuments = Integer.parseInt(s);
						}
						else if(strNodeName.equals("TotalDocuments"))
						{
							String s = nodetmp.getNodeValue();
							nTotalDocuments = Integer.parseInt(s);
						}
						else if(strNodeName.equals("LastFinishTime"))
						{
							String time = nodetmp.getNodeValue();
							lLastFinishTime = Long.parseLong(time);
						}
						else if(strNodeName.equals("GatewayId"))
						{
							strGatewayId = nodetmp.getNodeValue();
						}
						else if(strNodeName.equals("GatewayName"))
						{
							strGatewayName = nodetmp.getNodeValue();
						}
						else if(strNodeName.equals("DataSourceDesc"))
						{
							strGatewayDesc = nodetmp.getNodeValue();
						}
						else if(strNodeName.equals("SampleFile"))
						{
							strSampleFile = nodetmp.getNodeValue();
						}
						else if(strNodeName.equals("SQLCondition"))
						{
							strSQLCondition = nodetmp.getNodeValue();
						}
						else if(strNodeName.equals("Filters"))
						{
							// getElementsByTagName searches all descendants, so Filter elements at
							// any depth are counted, and both arrays are sized to that count.
							NodeList nodesTmp = ((Element)node).getElementsByTagName("Filter");
							int length = nodesTmp.getLength();
							if(length > 0)
							{
								filterIds = new String[length];
								filterNames = new String[length];
								for(int j = 0; j < length; j++)
								{
									Node tempnode = nodesTmp.item(j);
									if(tempnode == null || tempnode.getNodeType() != Node.ELEMENT_NODE)
										continue;
									Element e = (Element)tempnode;
									NodeList p = e.getElementsByTagName("Id");
									NodeList q = e.getElementsByTagName("Name");

									// If a Filter lacks an Id or Name element, its entry stays
									// null in both arrays, and asXML writes it as empty text.
									if(p.getLength() > 0 && q.getLength() > 0)
									{
									
										filterIds[j] = p.item(0).getChildNodes().item(0).getNodeValue();
										filterNames[j] = q.item(0).getChildNodes().item(0).getNodeValue();
									}
								}
							}
						}
						else if(strNodeName.equals("Fields"))
						{
							NodeList nodesTmp = ((Element)node).getElementsByTagName("Field");
							int length = nodesTmp.getLength();
							// The array length equals the Field count, so a Fields element holding
							// only text gives a zero-length array.
							fieldInfos = new FieldInfo[length];
							for(int j = 0; j < length; j++)
								fieldInfos[j] = new FieldInfo((Element)nodesTmp.item(j));
						}
						else if(strNodeName.equals("GatewayConfig"))
						{
							// The whole GatewayConfig element, including its own tags, is
							// serialized without an XML declaration and kept as text so that asXML
							// can append it verbatim.
							DOMImplementationLS ls = (DOMImplementationLS)node.getOwnerDocument().getImplementation();
							LSSerializer serializer = ls.createLSSerializer();
							serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
							strGatewayConfig = serializer.writeToString(node);

							// An SQLCondition inside the gateway config overwrites
							// strSQLCondition, so whichever of this and a top-level SQLCondition
							// comes later in the document wins.
							NodeList nodesTmp = ((Element)node).getElementsByTagName("SQLCondition");
							int length = nodesTmp.getLength();
							if(length > 0)
							{
								Node nd = nodesTmp.item(0);
								if(nd.hasChildNodes())
								{
									strSQLCondition = nd.getFirstChild().getNodeValue();
								}

							}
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
		// Strings pass through escape, so null becomes empty text; numbers and the 0/1 incremental
		// flag are written directly. DictName, GatewayName and the top-level SQLCondition are not
		// written. After a round trip, only the SQL condition can come back, through the
		// serialized GatewayConfig.
		String result = "<Id>" + escape(strId) 
				+ "</Id><Name>" + escape(strName)
				+ "</Name><Description>" + escape(strDesc)
				+ "</Description><IndexPath>" + escape(strIndexPath)
				+ "</IndexPath><DictId>" + escape(strDictId)
				+ "</DictId><Encoding>" + nEncoding
				+ "</Encoding><SplitMode>" + nSplitMode
				+ "</SplitMode><SupportIncrementalIndex>" + (bSupportIncrementalIndex ? 1 : 0)
				+ "</SupportIncrementalIndex>"
				+ "<Status>" + nStatus
				+ "</Status>"

				+ "<Phase>" + nPhase
				+ "</Phase>"

				+ "<Error>" + nError
				+ "</Error>"

				+ "<Percent>" + nPercent
				+ "</Percent><IndexedDocuments>" + nIndexedDocuments
				+ "</IndexedDocuments><TotalDocuments>" + nTotalDocuments
				+ "</TotalDocuments><LastFinishTime>" + lLastFinishTime
				+ "</LastFinishTime><GatewayId>" + escape(strGatewayId)
				+ "</GatewayId><DataSourceDesc>" + escape(strGatewayDesc)
				+ "</DataSourceDesc><SampleFile>" + escape(strSampleFile)
				+ "</SampleFile><Filters>";

		// filterIds uses the same positions as filterNames; the constructor sets both together.
		if(filterNames != null)
		{
			for(int i = 0; i < filterNames.length; i++)
			{
				result += "<Filter><Id>" + escape(filterIds[i]) + "</Id><Name>"
					+ escape(filterNames[i]) + "</Name></Filter>";
			}
		}
		result += "</Filters><Fields>";
		if(fieldInfos != null)
		{
			for(int i = 0; i < fieldInfos.length; i++)
			{
				// Each FieldInfo writes its tags without a wrapper, so the Field element is added
				// here.
				result += "<Field>"
					+ fieldInfos[i].asXML()
					+ "</Field>";
			}
		}

		// The stored gateway config is already XML, so it is appended without escaping.
		result += "</Fields>"
			+ (strGatewayConfig == null ? "" : strGatewayConfig);

		return result;
	}
}
