/*
 * Holds one scheduled indexing task as public fields and converts it to and from XML. The element
 * constructor fills fields from the child elements of a DOM element. asXML writes them back as a
 * run of sibling elements with no enclosing tag. Numeric codes travel as decimal text; the
 * constants below name their meanings, but nothing here checks a value against them.
 */
package com.galvovex.fts.manage;

import com.galvovex.fts.FTSException;
import com.galvovex.fts.Info;
import com.galvovex.fts.Util;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TaskInfo extends Info {
	/**
	 * Run state codes, held in nStatus. Status, TaskType, TimeType and LastFinishStatus are copied
	 * from the XML as parsed integers, so a value outside these lists is kept as is.
	 */
	public static final int FTS_TASK_STATUS_IDLE = 0;
	public static final int FTS_TASK_STATUS_QUEUE = 1;
	public static final int FTS_TASK_STATUS_RUNINNING = 2;

	/**
	 * Outcome of the most recent run, held in nLastFinishStatus; NOTEXECUTED is also the value a
	 * task built without XML starts with.
	 */
	public static final int FTS_TASK_LASTSTATUS_NOTEXECUTED = 0;
	public static final int FTS_TASK_LASTSTATUS_SUCCESS = 1;
	public static final int FTS_TASK_LASTSTATUS_ERROR = 2;
	public static final int FTS_TASK_LASTSTATUS_ABORT = 3;
	public static final int FTS_TASK_LASTSTATUS_OUTOFCRYPT = 4;
	public static final int FTS_TASK_LASTSTATUS_DISKFULL = 5;

	/**
	 * Job kind, held in nTaskType; the codes are not contiguous, since RECOVERY is 10.
	 */
	public static final int FTS_TASK_TYPE_CREATE = 0;
	public static final int FTS_TASK_TYPE_INCREMENTAL = 1;
	public static final int FTS_TASK_TYPE_OPTIMIZE = 2;
	public static final int FTS_TASK_TYPE_RECOVERY = 10;

	/**
	 * Schedule kind, held in nTimeType; the schedule details sit in strTimeConfig, which this
	 * class stores without reading.
	 */
	public static final int FTS_TASK_TIMETYPE_INTERVAL = 0;
	public static final int FTS_TASK_TIMETYPE_DAY = 1;
	public static final int FTS_TASK_TIMETYPE_WEEK = 2;
	public static final int FTS_TASK_TIMETYPE_ONCE = 3;
	public static final int FTS_TASK_TIMETYPE_NOW = 4;

	public String strDesc = null;
	public String strIndexId = null;
	public String strIndexName = null;
	public String strTimeConfig = null;
	public boolean bEnabled = true;
	public boolean bOptimize = false;
	/**
	 * Times are longs copied from the XML text with no unit conversion; only lLastFinishTime is
	 * read from or written to XML here.
	 */
	public long lLastBeginTime = 0;
	public long lLastFinishTime = 0;

	public int nStatus = FTS_TASK_STATUS_IDLE;

	public int nTaskType = FTS_TASK_TYPE_CREATE;
	public int nTimeType = FTS_TASK_TIMETYPE_INTERVAL;
	public int nLastFinishStatus = FTS_TASK_LASTSTATUS_NOTEXECUTED;
	public int nPercent = 0;
	public int nIndexedDocuments = 0;
	public int nTotalDocuments = 0;

	public TaskInfo() {
	}

	/**
	 * Reads each child element's first child node, normally its text, and chooses a field by the
	 * element name. Unknown names are ignored, a repeated element overwrites the earlier value,
	 * and element order does not matter. Any field without a matching element keeps its default.
	 */
	public TaskInfo(Element element) throws FTSException {
		String strNodeName = null;
		String nodeValue = null;
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			org.w3c.dom.Node node = nodes.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				// An empty element such as <Percent/> has no child node, so it is skipped and the
				// field keeps its default.
				org.w3c.dom.Node nodetmp = node.getChildNodes().item(0);
				if (nodetmp == null)
					continue;
				strNodeName = node.getNodeName();
				Util.debug(strNodeName + " " + nodetmp.getNodeValue());
				// Each element is parsed in its own try block. A bad number, e.g.
				// <Percent>abc</Percent>, is logged, only that field stays at its default, and the
				// loop goes on with the next element.
				try {
					if (strNodeName.equals("Id"))
						strId = nodetmp.getNodeValue();
					else if (strNodeName.equals("Name"))
						strName = nodetmp.getNodeValue();
					else if (strNodeName.equals("Description"))
						strDesc = nodetmp.getNodeValue();
					else if (strNodeName.equals("IndexId"))
						strIndexId = nodetmp.getNodeValue();
					else if (strNodeName.equals("IndexName"))
						strIndexName = nodetmp.getNodeValue();
					else if (strNodeName.equals("TimeConfig"))
						strTimeConfig = nodetmp.getNodeValue();
					else if (strNodeName.equals("TaskType")) {
						String taskType = nodetmp.getNodeValue();
						nTaskType = Integer.parseInt(taskType);
					} else if (strNodeName.equals("Enabled")) {
						nodeValue = nodetmp.getNodeValue();
						// Any nonzero integer means true: "1" or "2" give true, "0" gives false,
						// and "true" fails to parse and leaves the default.
						bEnabled = Integer.parseInt(nodeValue) != 0;
					} else if (strNodeName.equals("Optimize")) {
						nodeValue = nodetmp.getNodeValue();
						bOptimize = Integer.parseInt(nodeValue) != 0;
					} else if (strNodeName.equals("TimeType")) {
						String timeType = nodetmp.getNodeValue();
						nTimeType = Integer.parseInt(timeType);
					} else if (strNodeName.equals("Status")) {
						String status = nodetmp.getNodeValue();
						nStatus = Integer.parseInt(status);
					} else if (strNodeName.equals("Percent")) {
						nodeValue = nodetmp.getNodeValue();
						nPercent = Integer.parseInt(nodeValue);
					} else if (strNodeName.equals("IndexedDocuments")) {
						nodeValue = nodetmp.getNodeValue();
						nIndexedDocuments = Integer.parseInt(nodeValue);
					} else if (strNodeName.equals("TotalDocuments")) {
						nodeValue = nodetmp.getNodeValue();
						nTotalDocuments = Integer.parseInt(nodeValue);
					} else if (strNodeName.equals("LastFinishTime")) {
						String time = nodetmp.getNodeValue();
						lLastFinishTime = Long.parseLong(time);
					} else if (strNodeName.equals("LastFinishStatus")) {
						String finishStatus = nodetmp.getNodeValue();
						nLastFinishStatus = Integer.parseInt(finishStatus);
					}
				} catch (Exception e) {
					Util.error("Error during IndexInfo Construction.", e);
				}
			}
		}
	}

	/**
	 * Builds the sibling elements in a fixed order; string fields go through escape, while numbers
	 * are appended as decimal text.
	 */
	public String asXML() {
		String strOptimize = "0";
		// Written as "1" or "0", so the constructor's nonzero test reads the same flag back.
		if (bOptimize)
			strOptimize = "1";

		String strXML;
		strXML = "<Id>"
				+ escape(strId)
				+ "</Id><Name>"
				+ escape(strName)
				+ "</Name><Description>"
				+ escape(strDesc)
				+ "</Description><IndexId>"
				+ escape(strIndexId)
				+ "</IndexId><IndexName>"
				+ escape(strIndexName)
				+ "</IndexName><TimeConfig>"
				+ escape(strTimeConfig)
				+ "</TimeConfig><TaskType>"
				+ nTaskType
				+ "</TaskType><Optimize>"
				+ strOptimize
				+ "</Optimize><TimeType>"
				+ nTimeType
				+ "</TimeType><Status>"
				+ nStatus
				+ "</Status><Percent>"
				+ nPercent
				+ "</Percent><LastFinishTime>"
				+ lLastFinishTime
				+ "</LastFinishTime><LastFinishStatus>"
				+ nLastFinishStatus
				+ "</LastFinishStatus>"
				+ "<IndexedDocuments>"
				+ nIndexedDocuments
				+ "</IndexedDocuments><TotalDocuments>"
				+ nTotalDocuments
				+ "</TotalDocuments>";

		return strXML;
	}
}
