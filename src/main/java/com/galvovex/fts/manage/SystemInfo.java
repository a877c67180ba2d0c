/*
 * Holds server-wide configuration: connection limits, default index path, merge factors and
 * default split mode. It is read from an XML element and written back as an XML fragment. The
 * constructor maps each child element's first text onto a field by tag name. Any parse failure is
 * logged and rethrown as FTSException, which ends construction. asXML emits the six configuration
 * elements, and no Id or Name.
 */
package com.galvovex.fts.manage;

import com.galvovex.fts.FTSConstant;
import com.galvovex.fts.FTSException;
import com.galvovex.fts.IndexInfo;
import com.galvovex.fts.Info;
import com.galvovex.fts.Util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SystemInfo extends Info implements FTSConstant {
    /**
     * The numeric settings start at 0 and keep that value when their element is missing from the
     * input.
     */
    public int nMaxQueryConnection = 0;
    public int nMaxManageConnection = 0;
    public String strDefaultIndexPath = null;
    public int nSegmentsMergeFactor = 0;
    public int nFirstLevelMergeFactor = 0;
    /**
     * Starts from the combined split mode defined by IndexInfo, and is replaced only by a
     * DefaultSplitMode element that parses.
     */
    public int nDefaultSplitMode = IndexInfo.FTS_INDEX_SPLITMODE_COMBIN;

    public SystemInfo() {
    }

    /**
     * A null element leaves all defaults. Children that are not elements, or that have no child
     * node, are skipped, and tags not listed below are ignored.
     */
    public SystemInfo(Element element) throws FTSException {
        if (element == null) {
            return;
        }

        NodeList nodes = null;
        Node node = null, nodetmp = null;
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
            // Only the six configuration tags are read here. The inherited id and name fields are
            // never set by this constructor.
            try {
                if (strNodeName.equals("DefaultIndexPath")) {
                    strDefaultIndexPath = nodetmp.getNodeValue();
                    if (strDefaultIndexPath != null) {
                        strDefaultIndexPath = strDefaultIndexPath.trim();
                    }
                } else if (strNodeName.equals("MaxQueryConnection")) {
                    String maxQuery = nodetmp.getNodeValue();
                    if (maxQuery != null) {
                        maxQuery = maxQuery.trim();
                        // Text such as "8" becomes 8. Text such as "eight" throws
                        // NumberFormatException, which the catch below turns into FTSException.
                        this.nMaxQueryConnection = Integer.parseInt(maxQuery);
                    }
                } else if (strNodeName.equals("MaxManageConnection")) {
                    String maxManage = nodetmp.getNodeValue();
                    if (maxManage != null) {
                        maxManage = maxManage.trim();
                        this.nMaxManageConnection = Integer.parseInt(maxManage);
                    }
                } else if (strNodeName.equals("SegmentsMergeFactor")) {
                    String mergeFactor = nodetmp.getNodeValue();
                    if (mergeFactor != null) {
                        mergeFactor = mergeFactor.trim();
                        this.nSegmentsMergeFactor = Integer.parseInt(
                                mergeFactor);
                    }
                } else if (strNodeName.equals("FirstLevelMergeFactor")) {
                    String firMergeFactor = nodetmp.getNodeValue();
                    if (firMergeFactor != null) {
                        firMergeFactor = firMergeFactor.trim();
                        this.nFirstLevelMergeFactor = Integer.parseInt(
                                firMergeFactor);
                    }
                } else if (strNodeName.equals("DefaultSplitMode")) {
                    String splitMode = nodetmp.getNodeValue();
                    if (splitMode != null) {
                        splitMode = splitMode.trim();
                        this.nDefaultSplitMode = Integer.parseInt(splitMode);
                    }
                }
            } catch (Exception e) {
                Util.error("Error during IndexInfo Construction.", e);
                throw new FTSException(
                        "Error during IndexInfo Construction.");
            }
        }
    }

    /**
     * Integers are written as decimal text and the path goes through escape. The output is six
     * elements in a fixed order, with no enclosing root.
     */
    public String asXML() {
        String result =
                "<MaxQueryConnection>" + this.nMaxQueryConnection +
                "</MaxQueryConnection>" +
                "<MaxManageConnection>" + this.nMaxManageConnection +
                "</MaxManageConnection>" +
                "<DefaultIndexPath>" + escape(strDefaultIndexPath) +
                "</DefaultIndexPath>" +
                "<SegmentsMergeFactor>" + this.nSegmentsMergeFactor +
                "</SegmentsMergeFactor>" +
                "<FirstLevelMergeFactor>" + this.nFirstLevelMergeFactor +
                "</FirstLevelMergeFactor>" + "<DefaultSplitMode>" +
                this.nDefaultSplitMode + "</DefaultSplitMode>";
        return result;
    }
}
