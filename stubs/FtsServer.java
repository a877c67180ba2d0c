/*
 * Stand-in for the FTS full-text search server, which cannot be had here.
 *
 * It answers every command that the client in com.galvovex.fts sends, as ../shared/PROTOCOL.md
 * gathers them, so that the library's jobs can run: memory only, one thread per connection,
 * no scheduler and no thesaurus (Extension is ignored). Each file NAME.tsv in the data folder
 * (a first line of tab-separated field names, then one document a line) is the index NAME.
 *
 * Start: java stubs/FtsServer.java [port] [dataFolder]   (defaults: 8066 and stubs/data)
 */
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FtsServer {
    /** error codes of the managed resources: unknown Id, name taken */
    static final Map<String, int[]> CODES = Map.of(
            "Index", new int[] {-34102, -34202}, "User", new int[] {-34104, -34204},
            "Dict", new int[] {-34101, -34201}, "Task", new int[] {-34103, -34203},
            "Gateway", new int[] {-34105, -34205}, "Filter", new int[] {-34106, -34206});
    static final Pattern SQL = Pattern.compile("(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(.+?)"
            + "(?:\\s+WHERE\\s+(.+?))?(?:\\s+ORDER\\s+BY\\s+(\\w+)(?:\\s+(ASC|DESC))?)?\\s*");
    static final int DEFAULT_FETCH_SIZE = 20;

    record Table(List<String> fields, List<Map<String, String>> docs) {}
    record Hit(int pos, String word) {}
    record Row(String index, Map<String, String> doc, int score, Map<String, List<Hit>> hits) {}
    record Result(List<String> fields, List<Row> rows) {}

    static final Map<String, List<Element>> items = new HashMap<>(); // resource -> its items
    static final Map<String, Table> tables = new HashMap<>();        // index Id -> its documents
    static int nextId = 1;
    static long nextHandle = 1;
    static File dataDir;
    static DocumentBuilder db;
    static Transformer tf;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8066;
        dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        for (String res : List.of("Index", "User", "Dict", "Task", "Gateway", "Filter", "System"))
            items.put(res, new ArrayList<>());
        add("User", "<Name>sa</Name><Password>sa</Password><Type>0</Type><Description>admin</Description>");
        add("System", "<MaxQueryConnection>100</MaxQueryConnection><MaxManageConnection>10</MaxManageConnection>"
                + tag("DefaultIndexPath", dataDir.getAbsolutePath()) + "<SegmentsMergeFactor>10</SegmentsMergeFactor>"
                + "<FirstLevelMergeFactor>10</FirstLevelMergeFactor><DefaultSplitMode>2</DefaultSplitMode>");
        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".tsv"));
        Arrays.sort(files);
        for (File f : files)
            load(add("Index", tag("Name", f.getName().replaceFirst("\\.tsv$", "")) + "<Fields>" + headerFields(f) + "</Fields>"));
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("FTS stand-in listening on 127.0.0.1:" + port + ", data " + dataDir.getAbsolutePath());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    /** one connection: Content-Length framed commands in, one reply each */
    static void serve(Socket socket) {
        Map<Long, Result> results = new HashMap<>();
        try (socket; DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
             OutputStream out = new BufferedOutputStream(socket.getOutputStream())) {
            while (true) {
                int length = -1;
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    if (line.startsWith("Content-Length:"))
                        length = Integer.parseInt(line.substring(15).trim());
                }
                byte[] command = new byte[length];
                in.readFully(command);
                byte[] reply = handle(command, results).getBytes(StandardCharsets.UTF_8);
                out.write(("Content-Length: " + reply.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(reply);
                out.flush();
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.readUnsignedByte(); c != '\n'; c = in.readUnsignedByte())
            if (c != '\r')
                line.append((char) c);
        return line.toString();
    }

    static synchronized String handle(byte[] command, Map<Long, Result> results) {
        try {
            Element cmd = db.parse(new ByteArrayInputStream(command)).getDocumentElement();
            String res = cmd.getAttribute("resource"), type = cmd.getAttribute("type");
            Element c = child(cmd, "Content");
            if (res.equals("ManageConnection") || res.equals("QueryConnection")) {
                if (type.equals("close"))
                    return reply(0, "");
                if (!type.equals("open"))
                    return reply(-31024, "");
                Element user = find("User", "Name", cmd.getAttribute("user"));
                if (user == null || !text(user, "Password").equals(cmd.getAttribute("password")))
                    return reply(-31011, "");
                if (res.equals("ManageConnection") && !text(user, "Type").trim().equals("0"))
                    return reply(-31013, "");
                return reply(0, "");
            }
            if (res.equals("HttpQuery"))
                return type.equals("open") ? query(c, results, true) : reply(-31024, "");
            if (res.equals("ResultSet"))
                return resultSet(type, c, results);
            if (res.equals("Utility"))
                return utility(type, c);
            if (res.equals("DGServer"))
                return find("Gateway", "Name", type) == null ? reply(-34105, "") : reply(0, inner(cmd));
            if (items.containsKey(res))
                return manage(res, type, c);
            return reply(-31024, "");
        } catch (Exception e) {
            e.printStackTrace();
            return reply(-31022, "");
        }
    }

    // ---- Index, User, Dict, Task, Gateway, Filter, System ----

    static String manage(String res, String type, Element c) throws Exception {
        List<Element> list = items.get(res);
        boolean system = res.equals("System");
        if (system && !type.equals("get") && !type.equals("mod"))
            return reply(-31024, "");
        if (type.equals("getAll")) {
            StringBuilder all = new StringBuilder();
            for (Element item : list)
                all.append('<').append(res).append('>').append(inner(item)).append("</").append(res).append('>');
            return reply(0, all.toString());
        }
        if (type.equals("add")) {
            String name = text(c, "Name").trim();
            if (name.isEmpty())
                return reply(-34001, "");
            if (find(res, "Name", name) != null)
                return reply(CODES.get(res)[1], "");
            if (text(c, "Id").trim().isEmpty())
                set(c, "Id", String.valueOf(nextId++));
            list.add(c);
            return reply(0, "");
        }
        if (!type.equals("get") && !type.equals("mod") && !type.equals("del"))
            return reply(-31024, "");
        Element item = system ? list.get(0) : find(res, "Id", text(c, "Id").trim());
        if (item == null)
            return reply(CODES.get(res)[0], "");
        if (type.equals("get"))
            return reply(0, inner(item));
        if (type.equals("del")) {
            list.remove(item);
            tables.remove(text(item, "Id"));
            return reply(0, "");
        }
        boolean keepPassword = res.equals("User") && text(c, "ModPswd").trim().equals("0");
        for (Node n = c.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && !(keepPassword && n.getNodeName().equals("Password"))) {
                Element old = child(item, n.getNodeName());
                Node copy = item.getOwnerDocument().importNode(n, true);
                if (old == null)
                    item.appendChild(copy);
                else
                    item.replaceChild(copy, old);
            }
        }
        return reply(0, "");
    }

    // ---- Utility ----

    static String utility(String type, Element c) throws Exception {
        switch (type) {
            case "changePassword": {
                Element user = find("User", "Name", text(c, "User"));
                if (user == null)
                    return reply(-34501, "");
                if (!text(user, "Password").equals(text(c, "Old")))
                    return reply(-34502, "");
                set(user, "Password", text(c, "New"));
                return reply(0, "");
            }
            case "getDirectory": {
                File dir = new File(text(c, "Path"));
                if (!dir.isDirectory())
                    dir = new File(System.getProperty("user.dir"));
                dir = dir.getCanonicalFile();
                StringBuilder list = new StringBuilder(tag("CurPath", dir.getPath()));
                File[] files = dir.listFiles();
                Arrays.sort(files);
                for (File f : files)
                    list.append(tag(f.isDirectory() ? "Directory" : "File", f.getName()));
                if (text(c, "GetDriver").equals("1"))
                    for (File root : File.listRoots())
                        list.append(tag("Driver", root.getPath()));
                return reply(0, list.toString());
            }
            case "isPathExist": {
                File f = new File(text(c, "Path"));
                String option = text(c, "Option");
                boolean exists = option.equals("1") ? f.isFile() : option.equals("2") ? f.isDirectory() : f.exists();
                return reply(0, tag("Result", exists ? "1" : "0"));
            }
            case "getFieldsOfFilter": {
                if (find("Filter", "Name", text(c, "Filter")) == null)
                    return reply(-34106, "");
                File sample = new File(text(c, "SampleFile"));
                if (!sample.isFile())
                    return reply(-34701, "");
                return reply(0, headerFields(sample));
            }
            case "getIndexID": {
                Element index = find("Index", "Name", text(c, "IndexName"));
                return index == null ? reply(-34102, "") : reply(0, esc(text(index, "Id")));
            }
            case "stopIndex":
            case "executeIndexAtOnce": {
                Element index = find("Index", "Id", text(c, "Id"));
                if (index == null)
                    return reply(-34102, "");
                if (type.equals("stopIndex"))
                    set(index, "Status", "7");
                else
                    load(index);
                return reply(0, "");
            }
            case "stopTask":
            case "enableTask":
            case "disableTask": {
                Element task = find("Task", "Id", text(c, "Id"));
                if (task == null)
                    return reply(-34103, "");
                if (type.equals("stopTask"))
                    set(task, "Status", "0");
                else
                    set(task, "Enabled", type.equals("enableTask") ? "1" : "0");
                return reply(0, "");
            }
            default:
                return reply(-31024, "");
        }
    }

    /** (re)loads the documents of an index from NAME.tsv and sets its status and counts */
    static void load(Element index) throws IOException {
        File f = new File(dataDir, text(index, "Name") + ".tsv");
        List<String> lines = f.isFile() ? readLines(f) : new ArrayList<>();
        List<String> fields = lines.isEmpty() ? fieldsOf(index) : Arrays.asList(lines.get(0).split("\t"));
        List<Map<String, String>> docs = new ArrayList<>();
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            String[] values = line.split("\t", -1);
            Map<String, String> doc = new LinkedHashMap<>();
            for (int i = 0; i < fields.size(); i++)
                doc.put(fields.get(i), i < values.length ? values[i] : "");
            docs.add(doc);
        }
        tables.put(text(index, "Id"), new Table(fields, docs));
        set(index, "Status", "5");
        set(index, "Percent", "100");
        set(index, "IndexedDocuments", String.valueOf(docs.size()));
        set(index, "TotalDocuments", String.valueOf(docs.size()));
        set(index, "LastFinishTime", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /** one Field element for each name in the first line of a .tsv file */
    static String headerFields(File f) throws IOException {
        StringBuilder fields = new StringBuilder();
        for (String name : readLines(f).get(0).split("\t"))
            fields.append("<Field>").append(tag("Name", name)).append("</Field>");
        return fields.toString();
    }

    static List<String> fieldsOf(Element index) {
        List<String> fields = new ArrayList<>();
        NodeList nodes = index.getElementsByTagName("Field");
        for (int i = 0; i < nodes.getLength(); i++)
            fields.add(text((Element) nodes.item(i), "Name"));
        return fields;
    }

    // ---- queries and result sets ----

    static String query(Element c, Map<Long, Result> results, boolean http) {
        Element sql = child(c, "SQL");
        Matcher m = SQL.matcher(sql.getTextContent());
        if (!m.matches())
            return reply(-35007, "");
        List<Element> indexes = new ArrayList<>();
        for (String name : m.group(2).split(",")) {
            Element index = find("Index", "Name", name.trim());
            if (index == null)
                return reply(-34102, "");
            indexes.add(index);
        }
        List<Table> data = new ArrayList<>();
        for (Element index : indexes)
            data.add(tables.getOrDefault(text(index, "Id"), new Table(fieldsOf(index), new ArrayList<>())));
        List<String> select = new ArrayList<>();
        for (String field : m.group(1).trim().equals("*") ? data.get(0).fields() : Arrays.asList(m.group(1).split(",")))
            select.add(field.trim());
        List<String[]> where = new ArrayList<>();
        for (String cond : m.group(3) == null ? new String[0] : m.group(3).split("(?i)\\s+AND\\s+")) {
            int k = cond.indexOf(':');
            String word = cond.substring(k + 1).trim();
            if (k <= 0 || word.isEmpty())
                return reply(-35007, "");
            where.add(new String[] {cond.substring(0, k).trim(), word});
        }
        String order = m.group(4);
        Set<String> used = new HashSet<>(select);
        where.forEach(cond -> used.add(cond[0]));
        if (order != null)
            used.add(order);
        for (Table table : data)
            if (!table.fields().containsAll(used))
                return reply(-35010, "");

        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            for (Map<String, String> doc : data.get(i).docs()) {
                Map<String, List<Hit>> hits = new HashMap<>();
                int score = 0;
                for (String[] cond : where) {
                    List<Hit> found = hits(doc.get(cond[0]), cond[1]);
                    if (found.isEmpty()) {
                        score = -1;
                        break;
                    }
                    score += found.size();
                    hits.computeIfAbsent(cond[0], f -> new ArrayList<>()).addAll(found);
                }
                if (score >= 0)
                    rows.add(new Row(text(indexes.get(i), "Name"), doc, score, hits));
            }
        }
        if (order != null) {
            Comparator<Row> byField = Comparator.comparing(row -> row.doc().get(order));
            rows.sort("DESC".equalsIgnoreCase(m.group(5)) ? byField.reversed() : byField);
        }
        Result result = new Result(select, rows);
        long handle = nextHandle++;
        if (!sql.getAttribute("close").equals("1"))
            results.put(handle, result);
        return reply(0, page(handle, result, Integer.parseInt(text(c, "StartIndex").trim()),
                Integer.parseInt(text(c, "MaxReturnCount").trim()), http));
    }

    /** the records of a result from start on, at most max of them; HttpQuery counts only those sent */
    static String page(long handle, Result result, int start, int max, boolean http) {
        int end = Math.min(result.rows().size(), start + (max > 0 ? max : DEFAULT_FETCH_SIZE));
        StringBuilder page = new StringBuilder(tag("Handle", String.valueOf(handle)));
        page.append(tag("TotalCount", String.valueOf(http ? Math.max(0, end - start) : result.rows().size())));
        page.append(tag("StartIndex", String.valueOf(start)));
        for (int i = start; i < end; i++) {
            Row row = result.rows().get(i);
            page.append("<Record>").append(tag("SimScore", String.valueOf(row.score())));
            for (String field : result.fields()) {
                List<Hit> hits = row.hits().getOrDefault(field, new ArrayList<>());
                page.append("<Field name='").append(esc(field)).append("' WordPos='").append(positions(hits))
                        .append("' HiWord='").append(esc(words(hits))).append("'>").append(esc(row.doc().get(field)))
                        .append("</Field>");
            }
            page.append("</Record>");
        }
        return page.toString();
    }

    static String resultSet(String type, Element c, Map<Long, Result> results) {
        if (type.equals("open"))
            return query(c, results, false);
        if (type.equals("hilite") && child(c, "Handle") == null)
            return reply(0, hilite(hits(text(c, "Text"), text(c, "HiliteWord"))));
        long handle = Long.parseLong(text(c, "Handle").trim());
        Result result = results.get(handle);
        if (result == null)
            return reply(-35006, "");
        if (type.equals("close")) {
            results.remove(handle);
            return reply(0, "");
        }
        if (type.equals("continue")) {
            int start = Integer.parseInt(text(c, "StartIndex").trim());
            if (start < 0 || start >= result.rows().size())
                return reply(-35004, "");
            return reply(0, page(handle, result, start, Integer.parseInt(text(c, "MaxReturnCount").trim()), false));
        }
        int record = Integer.parseInt(text(c, "CurRecord").trim());
        if (record < 0 || record >= result.rows().size())
            return reply(-35004, "");
        Row row = result.rows().get(record);
        if (type.equals("getRecordIdxName"))
            return reply(0, esc(row.index()));
        if (!type.equals("getFieldValue") && !type.equals("hilite"))
            return reply(-31024, "");
        int fieldNo = Integer.parseInt(text(c, "FieldNo").trim());
        if (fieldNo < 0 || fieldNo >= result.fields().size())
            return reply(-35001, "");
        String value = row.doc().get(result.fields().get(fieldNo));
        if (type.equals("getFieldValue"))
            return reply(0, "<![CDATA[" + value + "]]>");
        return reply(0, hilite(hits(value, text(c, "HiliteWord"))));
    }

    /** where a word hits in a text; a trailing * takes the letters and digits that follow */
    static List<Hit> hits(String text, String word) {
        List<Hit> hits = new ArrayList<>();
        boolean prefix = word.endsWith("*");
        String w = prefix ? word.substring(0, word.length() - 1) : word;
        if (w.isEmpty())
            return hits;
        for (int i = text.indexOf(w); i >= 0; ) {
            int end = i + w.length();
            while (prefix && end < text.length() && Character.isLetterOrDigit(text.charAt(end)))
                end++;
            hits.add(new Hit(i, text.substring(i, end)));
            i = text.indexOf(w, end);
        }
        return hits;
    }

    static String hilite(List<Hit> hits) {
        return tag("WordPos", positions(hits)) + tag("HiWord", words(hits));
    }

    static String positions(List<Hit> hits) {
        return hits.stream().map(h -> String.valueOf(h.pos())).collect(Collectors.joining(","));
    }

    static String words(List<Hit> hits) {
        return hits.stream().map(Hit::word).collect(Collectors.joining(","));
    }

    // ---- XML helpers ----

    static Element add(String res, String xml) throws Exception {
        Element item = db.parse(new ByteArrayInputStream(("<Item>" + xml + "</Item>").getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
        set(item, "Id", String.valueOf(nextId++));
        items.get(res).add(item);
        return item;
    }

    static Element find(String res, String field, String value) {
        for (Element item : items.get(res))
            if (text(item, field).trim().equals(value))
                return item;
        return null;
    }

    static Element child(Element parent, String name) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
                return (Element) n;
        return null;
    }

    static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? "" : e.getTextContent();
    }

    static void set(Element parent, String name, String value) {
        Element e = child(parent, name);
        if (e == null)
            e = (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
        e.setTextContent(value);
    }

    /** the XML of an element's child elements */
    static String inner(Element parent) throws Exception {
        StringWriter xml = new StringWriter();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                tf.transform(new DOMSource(n), new StreamResult(xml));
        return xml.toString();
    }

    static String reply(int code, String content) {
        return "<?xml version='1.0' encoding='UTF-8'?><Result returnCode='" + code + "'><Content>" + content
                + "</Content></Result>";
    }

    static String tag(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    static List<String> readLines(File f) throws IOException {
        return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
    }
}
