/*
 * Holds the settings of one dictionary resource, filled from the child elements of an XML element
 * and turned back into an XML fragment. The constructor walks the element's children, reads the
 * first text of each, and maps it onto a field by tag name. Unknown tags are ignored, and fields
 * whose tags are missing keep their defaults. asXML writes those same fields back out, so a parsed
 * object can be sent again.
 */
package com.galvovex.fts.manage;

import com.galvovex.fts.FTSConstant;
import com.galvovex.fts.FTSException;
import com.galvovex.fts.Info;
import com.galvovex.fts.Util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DictInfo extends Info
        implements FTSConstant {
    public String strDesc = null;
    public String strFilePath = null;
    /**
     * Default encoding code, kept when no Encoding child is present or when its text fails to
     * parse.
     */
    public int nEncoding = 2;

    public DictInfo() {
    }
    /**
     * A null element leaves every field at its default. This mirrors the empty constructor.
     */
    public DictInfo(Element element) throws FTSException {
        if (element == null) {
            return;
        }

        NodeList nodes = null;
        Node node = null,nodetmp=null;
        String strNodeName = null;

        nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // Only the first child node is read, so "<Name> abc </Name>" yields " abc ", which is
            // trimmed to "abc". An empty element such as "<Name/>" has no child and is skipped.
            nodetmp = node.getChildNodes().item(0);
            if (nodetmp == null) {
                continue;
            }
            strNodeName = node.getNodeName();
            Util.debug(strNodeName + " " + nodetmp.getNodeValue());
            // The try sits inside the loop, so a bad value such as "<Encoding>x</Encoding>" is
            // logged and the loop goes on to the remaining children, leaving nEncoding at its
            // prior value.
            try {
                if (strNodeName.equals("Id")) {
                    strId = nodetmp.getNodeValue();
                } else if (strNodeName.equals("Name")) {
                    strName = nodetmp.getNodeValue();
                    if (strName != null) {
                        strName = strName.trim();
                    }
                } else if (strNodeName.equals("Description")) {
                    strDesc = nodetmp.getNodeValue();
                    if (strDesc != null) {
                        strDesc = strDesc.trim();
                    }
                } else if (strNodeName.equals("FilePath")) {
                    strFilePath = nodetmp.getNodeValue();
                    if (strFilePath != null) {
                        strFilePath = strFilePath.trim();
                    }
                } else if (strNodeName.equals("Encoding")) {
                    String encoding = nodetmp.getNodeValue();
                    if (encoding != null) {
                        encoding = encoding.trim();
                        this.nEncoding = Integer.parseInt(encoding);
                    }
                }
            } catch (Exception e) {
                Util.error("Error during IndexInfo Construction.", e);
            }
        }
    }

    /**
     * Builds the child elements only, without an enclosing root, in the order Id, Name, Encoding,
     * Description, FilePath. Encoding is written as its decimal number. The constructor matches
     * tags by name, so this order does not matter when the fragment is read back.
     */
    public String asXML() {
        String result = "<Id>" + escape(strId) + "</Id>" +
                "<Name>" + escape(strName) + "</Name>" +
                "<Encoding>" + this.nEncoding + "</Encoding>" +
                "<Description>" + escape(strDesc) + "</Description>" +
                "<FilePath>" + escape(strFilePath) + "</FilePath>";

        return result;
    }
}
