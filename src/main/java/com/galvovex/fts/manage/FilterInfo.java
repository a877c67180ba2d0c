/*
 * Holds the settings of one filter resource, filled from the child elements of an XML element and
 * written back as an XML fragment. Each child element's first text is matched to a field by tag
 * name, trimmed, and stored. A multi-field flag is read from and written as 1 or 0. Parse errors
 * for one child are logged and the loop carries on with the others.
 */
package com.galvovex.fts.manage;

import com.galvovex.fts.FTSException;
import com.galvovex.fts.Info;
import com.galvovex.fts.Util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilterInfo extends Info {
    public String strDesc = null;
    public String strFilePath = null;
    public String strFileExtendName = null;
    /**
     * Set from IsMultiField, and true only when the trimmed text is exactly "1".
     */
    public boolean bMulti = false;

    public FilterInfo() {
    }

    /**
     * A null element leaves all fields at their defaults. Children that are not elements, or that
     * have no child node, are skipped.
     */
    public FilterInfo(Element element) throws FTSException {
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
            // Takes only the first child node, which for "<FilePath>a</FilePath>" is the text "a".
            nodetmp = node.getChildNodes().item(0);
            if (nodetmp == null) {
                continue;
            }
            strNodeName = node.getNodeName();
            Util.debug(strNodeName + " " + nodetmp.getNodeValue());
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
                } else if (strNodeName.equals("FileExtendName")) {
                    strFileExtendName = nodetmp.getNodeValue();
                    if (strFileExtendName != null) {
                        strFileExtendName = strFileExtendName.trim();
                    }
                } else if (strNodeName.equals("IsMultiField")) {
                    String s = nodetmp.getNodeValue();
                    if (s != null) {
                        s = s.trim();
                        bMulti = s.equals("1");
                    }
                }
            } catch (Exception e) {
                Util.error("Error during IndexInfo Construction.", e);
            }
        }
    }

    /**
     * Converts bMulti back to 1 or 0, so a filter parsed from IsMultiField "1" writes
     * "<IsMultiField>1</IsMultiField>". The output has no enclosing root element.
     */
    public String asXML() {
        int n = 0;
        if (bMulti) {
            n = 1;
        }

        String result = "<Id>" + escape(strId) + "</Id>" +
                "<Name>" + escape(strName) + "</Name>" +
                "<Description>" + escape(strDesc) + "</Description>" +
                "<FilePath>" + escape(strFilePath) + "</FilePath>" +
                "<FileExtendName>" + escape(strFileExtendName) + "</FileExtendName>" +
                "<IsMultiField>" + n + "</IsMultiField>";

        return result;
    }
}
