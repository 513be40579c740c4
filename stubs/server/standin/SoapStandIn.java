/*
 * Stand-in for the legal department's SOAP service, which can't be had: a small HTTP/1.1 server on
 * 127.0.0.1 (port chosen at start) that answers the SOAP 1.1 operations the app calls from an
 * in-memory store loaded from data.txt beside this file (see Service for the operations). It also
 * answers the reachability probe that reaches it as a proxy request ("GET http://www.google.com/")
 * and serves stored documents under /doc/<id>.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapStandIn {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final Pattern RELATIVE = Pattern.compile("(today|year)([+-]\\d+)?");

    private final ServerSocket server;
    private final Service service;

    private SoapStandIn(ServerSocket server, Map<String, List<Map<String, String>>> tables) {
        this.server = server;
        this.service = new Service(tables, "http://127.0.0.1:" + server.getLocalPort() + "/doc/");
    }

    /** Loads data.txt, binds 127.0.0.1 on a free port and serves on its own threads. */
    public static SoapStandIn start() {
        try {
            SoapStandIn standIn = new SoapStandIn(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")), load());
            Thread acceptor = new Thread(standIn::accept, "soap-stand-in");
            acceptor.setDaemon(true);
            acceptor.start();
            return standIn;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SOAP endpoint the app uses as its service address. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/Service.asmx";
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The live rows of a table (users, matters, activities, contracts, ...). */
    public List<Map<String, String>> rows(String table) {
        return service.table(table);
    }

    /** The live row of a table with this id, or null; a test may change its fields. */
    public Map<String, String> row(String table, String id) {
        return service.find(table, id);
    }

    /**
     * Tables start with a line "=name|column|...", each row is a line of cells split on "|". A
     * cell "today", "today+N" or "today-N" becomes that date as "dd MMM yyyy", "year" or "year-N"
     * that year, so the data stays relative to the day it is loaded.
     */
    private static Map<String, List<Map<String, String>>> load() throws IOException {
        Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
        String[] columns = null;
        List<Map<String, String>> table = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SoapStandIn.class.getResourceAsStream("data.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cells = line.split("\\|", -1);
                if (line.startsWith("=")) {
                    columns = cells;
                    table = new ArrayList<>();
                    tables.put(cells[0].substring(1), table);
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 1; i < columns.length; i++) {
                    row.put(columns[i], i - 1 < cells.length ? relative(cells[i - 1]) : "");
                }
                table.add(row);
            }
        }
        return tables;
    }

    private static String relative(String cell) {
        Matcher m = RELATIVE.matcher(cell);
        if (!m.matches()) {
            return cell;
        }
        int offset = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        LocalDate today = LocalDate.now();
        return m.group(1).equals("year") ? String.valueOf(today.getYear() + offset)
                : Service.format(today.plusDays(offset));
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "soap-stand-in-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Reads one HTTP/1.1 request and answers it, then closes the connection. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String header; !(header = readLine(in)).isEmpty(); ) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            OutputStream out = s.getOutputStream();
            String method = request[0], target = request.length > 1 ? request[1] : "/";
            // Any proxy-form target, whatever its host, gets this same fixed 200 page, where a
            // real HTTP proxy would forward the request to that host and relay its answer.
            if (target.startsWith("http://")) {
                // proxy-form request: the reachability probe
                reply(out, 200, "text/html", "<html><body>OK</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (target.startsWith("/doc/")) {
                Map<String, String> doc;
                synchronized (service) {
                    doc = service.find("documents", target.substring(5));
                }
                if (doc == null) {
                    reply(out, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(out, 200, "application/octet-stream", Base64.getMimeDecoder().decode(doc.get("Content")));
                }
            } else if (method.equals("POST")) {
                soap(out, body);
            } else {
                reply(out, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /** Dispatches on the local name of the operation element; a failure becomes a SOAP fault. */
    private void soap(OutputStream out, byte[] body) throws IOException {
        String op = "Unknown", namespace = "", content;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            Element operation = child(child(envelope, "Body"), null);
            op = operation.getLocalName();
            namespace = operation.getNamespaceURI();
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element e = (Element) n;
                    boolean nil = "true".equals(e.getAttributeNS(XSI, "null"));
                    params.put(e.getLocalName(), nil ? null : e.getTextContent());
                }
            }
            String result;
            synchronized (service) {
                result = service.call(op, params);
            }
            content = "<" + op + "Response xmlns=\"" + Service.escape(namespace) + "\"><" + op + "Result>" + result
                    + "</" + op + "Result></" + op + "Response>";
        } catch (Exception e) {
            status = 500;
            content = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + Service.escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + content + "</soap:Body></soap:Envelope>";
        reply(out, status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("No " + (name == null ? "operation" : name) + " element");
    }

    private static void reply(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Internal Server Error")
                + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
