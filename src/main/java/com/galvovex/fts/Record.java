/*
 * Parses one result record element from a query reply into public fields. SameContentCount,
 * SimScore, MergeID and MergeCount become scalars, and each ChildRecord becomes a name-to-value
 * map in sameDocs. The record's own Field elements fill three maps keyed by their name attribute,
 * holding the text, the WordPos attribute and the HiWord attribute. The getters only read these
 * fields.
 */
package com.galvovex.fts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * 检索结果中的一条记录
 */


class Record
{
    public float score = 0;
    public Map   map   = null;  // 存储记录的字段名到相应的值的映射
    public Map   posmap= null;  // 存储记录的字段名到相应的值的匹配上的词的位置信息的映射
	public Map   wordmap = null; // 存储记录的字段名到相应的值的匹配上的词的映射
    public int   sameContentCount = 0;
    public ArrayList sameDocs = null;
    public String mergeID = "";
    public int mergeCount = 0;

    public Record()
    {
    }

    public Record(Element element)
    {
        // getElementsByTagName searches all descendants, so the first matching element in document
        // order is used for each scalar. A scalar keeps its default when its element is absent or
        // has no child.
        NodeList nodes = element.getElementsByTagName("SameContentCount");
        Node node, n, m;

        // 相同文章个数及相同文章表
        if(nodes != null && nodes.getLength() > 0){
            node = nodes.item(0);
            n = node.getChildNodes().item(0);
            if(n != null)
                this.sameContentCount = Integer.parseInt(n.getNodeValue().trim());
        }

        nodes = element.getElementsByTagName("ChildRecord");
        if(nodes != null && nodes.getLength() > 0){
            this.sameDocs = new ArrayList();
            for(int i=0; i<nodes.getLength(); i++){
                node = nodes.item(i);

                NodeList fields = ((Element) node).getElementsByTagName("Field");
                // Each ChildRecord becomes its own map, where a repeated field name keeps the last
                // value; names are trimmed but values are not.
                Map sameDocsMap   = new HashMap(fields.getLength());
                for (int j = 0; j < fields.getLength(); j++) {
                    n = fields.item(j);
                    String name = ((Element) n).getAttribute("name").trim();
                    m = n.getChildNodes().item(0);
                    String value = "";
                    if(m != null)
                        value = m.getNodeValue();
                    sameDocsMap.put(name, value);
                }

                this.sameDocs.add(sameDocsMap);
            }
        }

        nodes = element.getElementsByTagName("SimScore");
        if(nodes != null && nodes.getLength() > 0){
            node = nodes.item(0);
            n = node.getChildNodes().item(0);
            if(n != null)
                this.score = Float.parseFloat(n.getNodeValue().trim());
        }

		//MergeID
		nodes = element.getElementsByTagName("MergeID");
        if(nodes != null && nodes.getLength() > 0){
            node = nodes.item(0);
            n = node.getChildNodes().item(0);
            
            if(n != null)
            this.mergeID = n.getNodeValue().trim();
        }
		
		//MergeCount
		nodes = element.getElementsByTagName("MergeCount");		   
		if(nodes != null && nodes.getLength() > 0){
            node = nodes.item(0);
            n = node.getChildNodes().item(0);
            if(n != null)
                this.mergeCount = Integer.parseInt(n.getNodeValue().trim());
        }
		
        NodeList fields = element.getElementsByTagName("Field");
		int len = fields.getLength();
        this.map = new HashMap( len );
        this.posmap = new HashMap( len );
		this.wordmap = new HashMap( len );
        for (int j = 0; j < len; j++) {
            node = fields.item(j);
            // Fields nested in ChildRecord also match the search above. Comparing the parent keeps
            // only direct children, so a record with two own fields and one child record holding
            // three fields fills map with two entries.
            if (node.getParentNode() != element)
                continue;   // ChildRecord中的字段属于相同内容的文章
            String name = ((Element) node).getAttribute("name").trim();
            n = node.getChildNodes().item(0);
            String value = "";
            if(n != null)
                value = n.getNodeValue();
            map.put(name, value);

            // getAttribute returns an empty string for an absent attribute, so every direct field
            // gets an entry in all three maps.
            String wordpos = ((Element) node).getAttribute("WordPos").trim();
            if(wordpos != null)
                posmap.put(name, wordpos);
            else
                posmap.put(name, "");

            String hiword = ((Element) node).getAttribute("HiWord").trim();
            if(hiword != null)
                wordmap.put(name, hiword);
            else
                wordmap.put(name, "");
        }
    }

    /**
     * 取得相同内容的文章个数
     */
    public int getSameContentCount()
    {
        return sameContentCount;
    }

     /**
     * 取得相同内容的文章
     */
    public ArrayList getSameContentDocs()
    {
        return sameDocs;
    }

    /**
     * 取得记录评分
     */
    public float getScore() {
        return score;
    }

    /**
     * 取得记录中指定字段的原始内容
     */
    public String getValue(String name) {
        // Returns null for a name that no direct Field carried.
        return (String)(map.get(name));
    }

    /**
     * 取得记录中指定字段词的命中位置
     */
    public String getWordPos(String name) {
        return (String)(posmap.get(name));
    }

	/**
     * 取得记录中指定字段词的命中的词语
     */
    public String getHiWord(String name) {
        return (String)(wordmap.get(name));
    }
}
