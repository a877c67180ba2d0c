/*
 * Holds the settings of one gateway resource, including a client class name, filled from an XML
 * element and written back as an XML fragment. The constructor maps each child element's first
 * text onto a field by tag name, trimming strings, and ignores unknown tags. Per-child errors are
 * logged without stopping the loop. asXML emits the same tags, so the result can be parsed again
 * by this constructor.
 */
package com.galvovex.fts.manage;

import com.galvovex.fts.FTSException;
import com.galvovex.fts.Info;
import com.galvovex.fts.Util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GatewayInfo extends Info {
    public String strDesc = null;
    public String strFilePath = null;
    /**
     * Client class name read from the ClientClass child, trimmed, and null when that child is
     * absent.
     */
    public String strClientClass = null;

    public GatewayInfo() {
    }

    /**
     * A null element leaves every field null. Elements with no child node are skipped, so an empty
     * "<ClientClass/>" leaves strClientClass unchanged.
     */
    public GatewayInfo(Element element) throws FTSException {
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
            nodetmp = node.getChildNodes().item(0);
            if (nodetmp == null) {
                continue;
            }
            strNodeName = node.getNodeName();
            Util.debug(strNodeName + " " + nodetmp.getNodeValue());
            // An exception on one child is logged, and parsing goes on with the next child.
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
                } else if (strNodeName.equals("ClientClass")) {
                    strClientClass = nodetmp.getNodeValue();
                    if (strClientClass != null) {
                        strClientClass = strClientClass.trim();
                    }
                }
            } catch (Exception e) {
                Util.error("Error during IndexInfo Construction.", e);
            }
        }
    }

    /**
     * Writes the elements Id, Name, Description, FilePath and ClientClass in that order, without a
     * root element around them.
     */
    public String asXML() {
        String result = "<Id>" + escape(strId) + "</Id>" +
                "<Name>" + escape(strName) + "</Name>" +
                "<Description>" + escape(strDesc) + "</Description>" +
                "<FilePath>" + escape(strFilePath) + "</FilePath>" +
                "<ClientClass>" + strClientClass + "</ClientClass>";
        return result;
    }
}
