/*
 * Management session to the server that reaches the resource managers and runs utility commands.
 * Each call builds an XML command string, sends it through executeCommand, and throws FTSException
 * when the return code is not FTS_ERR_OK. After that it reads the answer from the result's content
 * element. The five managers are created with this connection, so their calls go through the same
 * session. connect must succeed before any of them or any utility command is used.
 */
package com.galvovex.fts.manage;

import com.galvovex.fts.Connection;
import com.galvovex.fts.FTSDriver;
import com.galvovex.fts.FTSException;
import com.galvovex.fts.FieldInfo;
import com.galvovex.fts.InfoManager;
import com.galvovex.fts.ReturnResult;
import com.galvovex.fts.Util;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ManageConnection extends Connection {
    /**
     * Passed to the base connect so the server opens a management session rather than another
     * kind.
     */
    public static final String STR_RESOURCE_NAME = "ManageConnection";

    /**
     * Built at field initialisation with this connection, and the getters return these same
     * instances each time.
     */
    private UserInfoManager userManager = new UserInfoManager(this);
    private DictInfoManager dictManager = new DictInfoManager(this);
    private GatewayInfoManager gatewayManager = new GatewayInfoManager(this);
    private FilterInfoManager filterManager = new FilterInfoManager(this);
    private TaskInfoManager taskManager = new TaskInfoManager(this);
    /**
     * Option codes sent as the Option of isPathExist, to check that a path is a file or a
     * directory.
     */
    public static final int PATH_FILE = 1;//path must be a file
    public static final int PATH_DIR = 2;//path must be a directory

    /**
     * 初始化连接
     *
     * @param host
     * @param port
     * @param user
     * @param password
     * @throws FTSException
     */
    public void connect(String host, int port, String user, String password)
            throws FTSException {
        super.connect(host, port, user, password, STR_RESOURCE_NAME);
    }

    /**
     * 关闭连接
     *
     * @throws FTSException
     */
    public void close() throws FTSException {
        super.close();
    }

    public UserInfoManager getUserInfoManager() {
        return userManager;
    }

    public DictInfoManager getDictInfoManager() {
        return dictManager;
    }

    public TaskInfoManager getTaskInfoManager() {
        return taskManager;
    }

    public GatewayInfoManager getGatewayInfoManager() {
        return gatewayManager;
    }

    public FilterInfoManager getFilterInfoManager() {
        return filterManager;
    }

    /**
     * 获得系统的配置信息
     *
     * @return SystemInfo
     * @throws FTSException
     */
    public SystemInfo getSystemInfo() throws FTSException {
        // Delegates to the static InfoManager helper, passing this connection to use.
        return InfoManager.getSystemInfo(this);
    }

    /**
     * 在服务器端获得文件列表
     * 如果strDir、dirList或fileList为null,则什么都不做
     * 如果driverList!=null,则一起获得驱动器列表
     * strDir参数既是输入参数也是输出参数
     * 如果是输入参数,则传入一个包含当前目录的StringBuffer(例如DATA:\FTS_ROOT\Index)
     * 输出参数会返回真正的目录名称.因为有可能用户传入的目录路径为一个空字符串或路径不存在
     *
     * @param strDir               IN OUT
     * @param dirList  IN OUT
     * @param fileList IN OUT
     * @throws FTSException
     */
    public void getFileList(String strType, StringBuffer strDir,
                            Vector dirList, Vector fileList, Vector driverList)
            throws FTSException {
        // If any required argument is null, the method returns without a server call and leaves
        // every output untouched.
        if (strDir == null || dirList == null || fileList == null) { // no
            // action
            // needed
            return;
        }

        String command = "<?xml version='1.0' encoding='UTF-8'?>";

        command += "<Command resource='Utility' type='getDirectory'><Content>";
        command += ("<Type>" + Util.escapeString(strType) + "</Type>");
        // An empty buffer is sent as the literal text "null", because "<Path>" + null yields
        // "<Path>null</Path>".
        if (strDir.length() == 0) {
            command += ("<Path>" + null + "</Path>");
        } else {
            command += ("<Path>" + Util.escapeString(strDir.toString()) + "</Path>");
        }
        // Drivers are requested only when a list to receive them is given.
        if (driverList == null) {
            command += "<GetDriver>0</GetDriver>";
        } else {
            command += "<GetDriver>1</GetDriver>";
        }
        command += "</Content></Command>";

        ReturnResult result = executeCommand(command);
        // The check runs before any output is changed, so on failure the vectors and strDir keep
        // their old contents.
        if (result.nReturnCode != FTS_ERR_OK) {
            throw new FTSException(result);
        }

        // Entries are appended in document order and trimmed, after whatever the vectors already
        // held.
        NodeList nodes = result.contentElement
                .getElementsByTagName("Directory");
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            dirList.add(node.getChildNodes().item(0).getNodeValue().trim());
        }

        nodes = result.contentElement.getElementsByTagName("File");
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            fileList.add(node.getChildNodes().item(0).getNodeValue().trim());
        }

        if (driverList != null) {
            nodes = result.contentElement.getElementsByTagName("Driver");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                driverList
                        .add(node.getChildNodes().item(0).getNodeValue().trim());
            }
        }

        // strDir is cleared only after a successful reply. Every CurPath text is appended, so no
        // CurPath leaves it empty, and two CurPath texts are concatenated.
        strDir.setLength(0);
        nodes = result.contentElement.getElementsByTagName("CurPath");
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            strDir.append(node.getChildNodes().item(0).getNodeValue().trim());
        }
    }

    /**
     * Sends the path and an option such as PATH_FILE or PATH_DIR. Returns true only when the text
     * of the first Result element equals "1", so "0" or " 1" gives false.
     */
    public boolean isPathExist(String path,
                               int option)
            throws FTSException {
        String command = "<?xml version='1.0' encoding='UTF-8'?>";

        command +=
                "<Command resource='Utility' type='isPathExist'><Content>";
        command += ("<Path>" + Util.escapeString(path)
                    +
                    "</Path>");
        command += ("<Option>" + option +
                    "</Option>");
        command += "</Content></Command>";

        ReturnResult result = executeCommand(command);
        if (result.nReturnCode != FTS_ERR_OK) {
            throw new FTSException(result);
        }

        NodeList nodes = result.contentElement.getElementsByTagName("Result");
        String s = nodes.item(0).getFirstChild().getNodeValue();
        return s.equals("1");
    }

    /**
     * Asks the server for the fields a filter finds in a sample file. Each Field element is
     * wrapped in a FieldInfo and appended to fields, after any entries it already holds.
     */
    public void getFieldsOfFilter(String filterName, String sampleFile,
                                  Vector fields) throws FTSException {
        String command = "<?xml version='1.0' encoding='UTF-8'?>";

        command +=
                "<Command resource='Utility' type='getFieldsOfFilter'><Content>";
        command += ("<Filter>" + Util.escapeString(filterName) +
                    "</Filter>");
        command += ("<SampleFile>" + Util.escapeString(sampleFile) +
                    "</SampleFile>");
        command += "</Content></Command>";

        ReturnResult result = executeCommand(command);
        if (result.nReturnCode != FTS_ERR_OK) {
            throw new FTSException(result);
        }

        NodeList nodes = result.contentElement.getElementsByTagName("Field");
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            fields.add(new FieldInfo((Element) node));
        }
    }

    /**
     * Returns the trimmed text of the first child of the reply's content element as the index id.
     */
    public String getIdxIDByName(String Name)
            throws FTSException {
        String command = "<?xml version='1.0' encoding='UTF-8'?>";

        command +=
                "<Command resource='Utility' type='getIndexID'><Content>";

        command += ("<IndexName>" + Util.escapeString(Name) +
                    "</IndexName>");
        command += "</Content></Command>";

        ReturnResult result = executeCommand(command);
        if (result.nReturnCode != FTS_ERR_OK) {
            throw new FTSException(result);
        }
        return result.contentElement.getFirstChild().getNodeValue().trim();

    }
    /**
     * Sends a command of type stopIndex carrying the id, through the shared helper.
     */
    public void stopIndex(String id) throws FTSException {
        executeCommandWithId("stopIndex", id);

    }

    /**
     * Sends the index id together with the numeric task type, and throws on any non-OK return
     * code.
     */
    public void executeIndexAtOnce(String id,int taskType) throws FTSException {
        String command = "<?xml version='1.0' encoding='UTF-8'?>";

        command +=
                "<Command resource='Utility' type='executeIndexAtOnce'><Content>";

        command += ("<Id>" + Util.escapeString(id) +
                    "</Id>");
        command += ("<TaskType>" + taskType +
                    "</TaskType>");
        command += "</Content></Command>";

        ReturnResult result = executeCommand(command);
        if (result.nReturnCode != FTS_ERR_OK) {
            throw new FTSException(result);
        }
    }

    /**
     * General form for Utility commands that need only an id: commtype becomes the escaped type
     * attribute, and id becomes the single Id element.
     */
    public void executeCommandWithId(String commtype, String id) throws
            FTSException {
        String command = "<?xml version='1.0' encoding='UTF-8'?>";

        command +=
                ("<Command resource='Utility' type='" + Util.escapeString(
                        commtype) + "'><Content>");
        command += ("<Id>" + Util.escapeString(id) + "</Id>");
        command += "</Content></Command>";

        ReturnResult result = executeCommand(command);
        if (result.nReturnCode != FTS_ERR_OK) {
            throw new FTSException(result);
        }
    }

    /**
     * Places the caller's xml inside the Command element as is, with the escaped gateway name as
     * the type. The result is returned without a return-code check, so the caller must inspect
     * nReturnCode.
     */
    public ReturnResult send(String gateway, String xml) throws FTSException {
        String command = "<?xml version='1.0' encoding='UTF-8'?>";
        command += "<Command resource=\"DGServer\" type=\"";
        command += Util.escapeString(gateway) + "\">";
        command += xml;
        command += "</Command>";
        return executeCommand(command);
    }

    /**
     * @param args String[]
     */
    public static void main(String[] args) {
        // Opens a manage connection with the host and password taken from the fts.host and
        // fts.password system properties, then prints the ids found for two index names.
        ManageConnection conn = null;
        try {
            conn = (ManageConnection)
                   FTSDriver.getManageConnection(
                           System.getProperty("fts.host", "172.18.25.129"), FTS_SERVER_DEFAULT_PORT, "sa",
                           System.getProperty("fts.password", "YOUR_PASSWORD"));
            System.out.println(conn.getIdxIDByName("local"));
            System.out.println(conn.getIdxIDByName("3"));
        } catch (FTSException fe) {

        }
    }
}
