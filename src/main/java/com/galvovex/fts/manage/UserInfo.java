/*
 * Holds one user account and converts it to and from XML in the same way as the task record. The
 * element constructor copies child element text into fields, and asXML writes them back as sibling
 * elements with no enclosing tag.
 */
package com.galvovex.fts.manage;

import com.galvovex.fts.FTSConstant;
import com.galvovex.fts.FTSException;
import com.galvovex.fts.Info;
import com.galvovex.fts.Util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserInfo extends Info implements FTSConstant {
	public static final int FTS_USER_TYPE_ADMIN = 0;
	public static final int FTS_USER_TYPE_QUERY = 1;

	public String strDesc = null;
	public String strPassword = null;
	public int nType = FTS_USER_TYPE_QUERY;
	/**
	 * The constructor never reads this field; it is written out as the ModPswd element, so its
	 * value comes only from direct assignment.
	 */
	public int modPswd = 0;

	public UserInfo() {
	}

	/**
	 * A null element yields an object with defaults: query type and null strings. Text for Name,
	 * Description, Password and Type is trimmed first, so " 1 " parses as type 1. A parse failure
	 * is logged and leaves only that field at its default.
	 */
	public UserInfo(Element element) throws FTSException {
		if (element == null)
			return;

		NodeList nodes = null;
		Node node = null;
		Node nodetmp = null;
		String strNodeName = null;

		nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				nodetmp = node.getChildNodes().item(0);
				if (nodetmp == null)
					continue;
				strNodeName = node.getNodeName();
				Util.debug(strNodeName + " " + nodetmp.getNodeValue());
				try {
					if (strNodeName.equals("Id"))
						strId = nodetmp.getNodeValue();
					else if (strNodeName.equals("Name")) {
						strName = nodetmp.getNodeValue();
						if (strName != null)
							strName = strName.trim();
					} else if (strNodeName.equals("Description")) {
						strDesc = nodetmp.getNodeValue();
						if (strDesc != null)
							strDesc = strDesc.trim();
					} else if (strNodeName.equals("Password")) {
						strPassword = nodetmp.getNodeValue();
						if (strPassword != null)
							strPassword = strPassword.trim();
					} else if (strNodeName.equals("Type")) {
						String type = nodetmp.getNodeValue();
						if (type != null) {
							type = type.trim();
							nType = Integer.parseInt(type);
						}
					}
				} catch (Exception e) {
					Util.error("Error during IndexInfo Construction.", e);
				}
			}
		}
	}

	/**
	 * Password is emitted with the other fields and escaped like them; Type and ModPswd are
	 * written as decimal text.
	 */
	public String asXML() {
		String strXML;
		strXML = "<Id>" + escape(strId) + "</Id>" + "<Name>" + escape(strName)
				+ "</Name>" + "<Type>" + nType + "</Type>" + "<Description>"
				+ escape(strDesc) + "</Description>" + "<ModPswd>" + modPswd
				+ "</ModPswd>" + "<Password>" + escape(strPassword)
				+ "</Password>";
		return strXML;
	}
}
