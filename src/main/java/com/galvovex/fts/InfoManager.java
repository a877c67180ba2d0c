/*
 * Builds XML command strings for managing server-side resources (Index, User, Dict, Task, Gateway,
 * Filter, System) and sends them over the held Connection. Any reply whose nReturnCode is not
 * FTS_ERR_OK becomes an FTSException. The instance methods add, mod, del, get and getAll each wrap
 * one command type. get and getAll then hand the reply's contentElement to the static factories,
 * which pick the Info subclass by comparing the resource name. The two public static methods
 * create a short-lived manager around the caller's connection to read or modify the single System
 * resource.
 */
package com.galvovex.fts;

import com.galvovex.fts.manage.DictInfo;
import com.galvovex.fts.manage.FilterInfo;
import com.galvovex.fts.manage.GatewayInfo;
import com.galvovex.fts.manage.SystemInfo;
import com.galvovex.fts.manage.TaskInfo;
import com.galvovex.fts.manage.UserInfo;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * (1)数据库，字典，过滤器，任务和网关等信息的管理类 <br>
 * (2)类的对象由Connection操作生成，仅用于数据管理维护。
 * (3)实现DB/Dict/Filter/Task/Gateway等对象的读取操作。
 */

public class InfoManager implements FTSConstant
{
    /**
     * Every command goes through this connection; it is set once by the constructor and shared by
     * all instance methods.
     */
    protected Connection conn = null;

    /**
     * The connection is not checked here, so a null one fails only when the first command is
     * executed.
     */
    protected  InfoManager(Connection co)
    {
        this.conn = co;
    }


    /**
     * 添加信息
     * @param info 资源数据类
     * @param resource 资源类型名称
     * @throws FTSException
     */
    protected  void add(Info info, String resource) throws FTSException {
        // The XML from info.asXML() is wrapped unchanged in Content, and only the resource name
        // passes through Util.escapeString; for "User" the command reads <Command resource='User'
        // type='add'><Content>...</Content></Command>.
        String command = new StringBuffer().append(
                "<?xml version='1.0' encoding='UTF-8'?>").append("<Command resource='")
                .append(Util.escapeString(resource)).append("' type='add'>")
                .append("<Content>").append(info.asXML())
                .append("</Content>").append("</Command>").toString();

        ReturnResult result = conn.executeCommand(command);
        if (result.nReturnCode != FTS_ERR_OK)
            throw new FTSException(result);
    }

    /**
     * 修改信息
     * @param info 资源数据类
     * @param resource 资源类型名称
     * @throws FTSException
     */
    protected void mod(Info info, String resource) throws FTSException {
        // The layout matches add except for type='mod', so that attribute is the only thing
        // telling the two requests apart.
        String command = new StringBuffer().append(
                "<?xml version='1.0' encoding='UTF-8'?>").append("<Command resource='")
                .append(Util.escapeString(resource)).append("' type='mod'>")
                .append("<Content>").append(info.asXML())
                .append("</Content>").append("</Command>").toString();

        ReturnResult result = conn.executeCommand(command);
        if (result.nReturnCode != FTS_ERR_OK)
            throw new FTSException(result);
    }

    /**
     * 删除信息
     * @param id 资源标识
     * @param resource 资源类型名称
     * @throws FTSException
     */
    protected  void del(String id, String resource) throws FTSException {
        // Only the identifier is sent, inside <Content><Id>, rather than a full Info body.
        String command = new StringBuffer().append(
                "<?xml version='1.0' encoding='UTF-8'?>").append("<Command resource='")
                .append(Util.escapeString(resource)).append("' type='del'>")
                .append("<Content><Id>").append(Util.escapeString(id))
                .append("</Id></Content>").append("</Command>").toString();

        ReturnResult result = conn.executeCommand(command);
        if (result.nReturnCode != FTS_ERR_OK)
            throw new FTSException(result);
    }

    /**
     * 获取指定的信息
     * @param id 资源标识
     * @param resource 资源类型名称
     * @throws FTSException
     */
    protected  Info get(String id, String resource) throws FTSException {
        String command = "<?xml version='1.0' encoding='UTF-8'?>";
        command += "<Command resource='" + Util.escapeString(resource);
        command += "' type='get'>";
        command += "<Content>";// 写入条件
        command += "<Id>" + Util.escapeString(id) + "</Id>";
        command += "</Content>"; 
        command += "</Command>";

        ReturnResult result = conn.executeCommand(command);
        if (result.nReturnCode != FTS_ERR_OK)
            throw new FTSException(result);

        // Returns null when the resource name is not one of the seven handled by the static
        // factory, without raising an exception.
        return get(result.contentElement, resource);
    }

    /**
     * 获取全部的信息
     * @param resource 资源类型名称
     * @throws FTSException
     */
    protected Info[] getAll(String resource) throws FTSException {
        // The self-closed Command carries only the resource name and no Content.
        String command = new StringBuffer().append(
                "<?xml version='1.0' encoding='UTF-8'?>").append("<Command resource='")
                .append(Util.escapeString(resource)).append("' type='getAll'/>").toString();

        ReturnResult result = conn.executeCommand(command);
        if (result.nReturnCode != FTS_ERR_OK)
            throw new FTSException(result);

        return getAll(result.contentElement, resource);
    }

    /**
     * Matching is exact and case-sensitive, so "user" or "Users" fall through to null; a null
     * resource throws NullPointerException from equals.
     */
    protected static Info get(Element element, String resource)
            throws FTSException {

        if (resource.equals("Index"))
            return new IndexInfo(element);
        if (resource.equals("User"))
            return new UserInfo(element);
        if (resource.equals("Dict"))
            return new DictInfo(element);
        if (resource.equals("Task"))
            return new TaskInfo(element);
        if (resource.equals("Gateway"))
            return new GatewayInfo(element);
        if (resource.equals("Filter"))
            return new FilterInfo(element);
        if (resource.equals("System"))
            return new SystemInfo(element);
        return null;
    }

    /**
     * Unlike get, an unknown resource name here throws FTSException instead of returning null.
     */
    protected static Info[] getAll(Element element, String resource) throws FTSException  {
        Info[] infos = null;
        // Collects every descendant element whose tag equals the resource name, in document order.
        // For example, three <Task> elements give an array of length 3, and no match gives an
        // empty array.
        NodeList nodesTmp = element.getElementsByTagName(resource);
        if (resource.equals("Index"))
            infos = new IndexInfo[nodesTmp.getLength()];
        else if (resource.equals("User"))
            infos = new UserInfo[nodesTmp.getLength()];
        else if (resource.equals("Dict"))
            infos = new DictInfo[nodesTmp.getLength()];
        else if (resource.equals("Task"))
            infos = new TaskInfo[nodesTmp.getLength()];
        else if (resource.equals("Gateway"))
            infos = new GatewayInfo[nodesTmp.getLength()];
        else if (resource.equals("Filter"))
            infos = new FilterInfo[nodesTmp.getLength()];
        else if (resource.equals("System"))
            infos = new SystemInfo[nodesTmp.getLength()];
        else
            throw new FTSException();
        for (int j = 0; j < nodesTmp.getLength(); j++) {
            if (resource.equals("Index"))
                infos[j] = new IndexInfo((Element) nodesTmp.item(j));
            else if (resource.equals("User"))
                infos[j] = new UserInfo((Element) nodesTmp.item(j));
            else if (resource.equals("Dict"))
                infos[j] = new DictInfo((Element) nodesTmp.item(j));
            else if (resource.equals("Task"))
                infos[j] = new TaskInfo((Element) nodesTmp.item(j));
            else if (resource.equals("Gateway"))
                infos[j] = new GatewayInfo((Element) nodesTmp.item(j));
            else if (resource.equals("Filter"))
                infos[j] = new FilterInfo((Element) nodesTmp.item(j));
            else if (resource.equals("System"))
                infos[j] = new SystemInfo((Element) nodesTmp.item(j));
        }

        return infos;
    }

    /**
     * 取得系统信息
     * 
     * @return 系统信息
     * @see SystemInfo
     */
    public static SystemInfo getSystemInfo(Connection conn) throws FTSException {
    	InfoManager manager = new InfoManager(conn);
        // The empty id still produces an empty <Id></Id> element. The cast holds because "System"
        // maps to SystemInfo in the static get.
        return (SystemInfo) manager.get("", "System");
    }

    /**
     * 修改系统信息
     * 
     * @see SystemInfo
     */
    public static void setSystemInfo(Connection conn, SystemInfo info) throws FTSException {
    	InfoManager manager = new InfoManager(conn);
    	manager.mod(info, "System");
    }
}
