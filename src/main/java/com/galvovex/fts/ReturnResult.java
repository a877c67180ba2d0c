/*
 * Parses one server reply: the returnCode attribute, each Param text under a Params child in
 * order, and the Content child element.
 */
package com.galvovex.fts;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 服务器返回的结果：返回码、参数和内容
 */
public class ReturnResult
{
	public int nReturnCode;
	public Vector vecParams = new Vector();
	public Element contentElement = null;

	public ReturnResult(Element element)
	{
		nReturnCode = Integer.parseInt(element.getAttribute("returnCode").trim());
		NodeList nodes = element.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			// Only direct children are examined; if several Content children appear, the last one
			// is kept.
			if(node.getNodeName().equals("Content"))
				contentElement = (Element)node;
			else if(node.getNodeName().equals("Params"))
			{
				NodeList params = ((Element)node).getElementsByTagName("Param");
				for(int j = 0; j < params.getLength(); j++)
					vecParams.add(params.item(j).getTextContent());
			}
		}
	}
}
