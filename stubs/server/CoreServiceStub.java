/*
 * Stand-in for the servers the app talks to, which are not to be had here: the SOAP data service
 * (CoreService) that logins download their data from, and the upgrade files. JDK only:
 *
 *   java stubs/server/CoreServiceStub.java [port] [dataDir]     (defaults 6188, stubs/server/data)
 *
 * POST /demo/services/CoreService takes SOAP 1.1: downloadDataForMobile checks the user against
 * dataDir/users.txt and answers update.sql, themes/ and reports/; invoke answers the request
 * document back with replyCode 0. GET on that path answers 200; GET /upgrade/NAME serves
 * dataDir/upgrade/NAME.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CoreServiceStub {

    static final String PATH = "/demo/services/CoreService";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** The DES key of the app's XmlMessageEncrypt, which the request parameter is encrypted with. */
    static final String DES_KEY = "CHANGEME";

    private final HttpServer server;
    private final File dataDir;
    /** Clients whose lastUpdateTime is before this second get the data; later ones an empty update. */
    private final long started = System.currentTimeMillis() / 1000 * 1000;

    private CoreServiceStub(int port, String dataDir) throws IOException {
        this.dataDir = new File(dataDir);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CoreServiceStub start(int port, String dataDir) throws IOException {
        return new CoreServiceStub(port, dataDir);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6188;
        start(port, args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println("CoreService stand-in on http://localhost:" + port + PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int status = 200;
        byte[] body;
        File file = new File(dataDir, path);
        if ("POST".equals(method) && PATH.equals(path)) {
            String answer;
            try {
                Document request = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
                Element operation = firstElement(request.getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild());
                Node param = operation.getElementsByTagName("xml").item(0);
                String name = operation.getLocalName();
                String text = param == null ? "" : param.getTextContent();
                if ("downloadDataForMobile".equals(name)) {
                    answer = download(text);
                } else if ("invoke".equals(name)) {
                    answer = invoke(text);
                } else {
                    throw new IllegalArgumentException("不支持的操作：" + name);
                }
                answer = "<" + name + "Response><return>" + escape(answer) + "</return></" + name + "Response>";
            } catch (Exception e) {
                status = 500;
                answer = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
                        + escape(String.valueOf(e.getMessage())) + "</faultstring></soapenv:Fault>";
            }
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV
                    + "\"><soapenv:Body>" + answer + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        } else if ("GET".equals(method) && PATH.equals(path)) {
            body = "<definitions name=\"CoreService\"/>".getBytes(StandardCharsets.UTF_8);
        } else if ("GET".equals(method) && path.startsWith("/upgrade/") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Answers downloadDataForMobile: the parameter is Base64(DES(Base64(GZIP(request xml)))). */
    private String download(String param) throws Exception {
        Document request;
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes())));
            byte[] zipped = Base64.getMimeDecoder().decode(cipher.doFinal(Base64.getMimeDecoder().decode(param)));
            request = parse(new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), StandardCharsets.UTF_8), false);
        } catch (Exception e) {
            return failure("请求报文无法解析");
        }
        String loginname = text(request, "loginname");
        String password = null;
        for (String line : Files.readAllLines(new File(dataDir, "users.txt").toPath())) {
            String[] user = line.trim().split("\\s+");
            if (user.length == 2 && user[0].equals(loginname)) {
                password = user[1];
            }
        }
        if (password == null) {
            return failure("用户不存在");
        }
        if (!password.equals(text(request, "password"))) {
            return failure("密码错误");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder xml = new StringBuilder("<root><return><code>0</code></return><updateTime>")
                .append(format.format(new Date())).append("</updateTime><updateSql>");
        boolean fresh;
        try {
            fresh = format.parse(text(request, "lastUpdateTime")).getTime() < started;
        } catch (Exception e) {
            fresh = true;
        }
        if (!fresh) {
            return xml.append("</updateSql></root>").toString();
        }
        String sql = new String(Files.readAllBytes(new File(dataDir, "update.sql").toPath()), StandardCharsets.UTF_8).trim();
        xml.append(Base64.getEncoder().encodeToString(sql.getBytes(StandardCharsets.UTF_8))).append("</updateSql>");
        File[] themes = new File(dataDir, "themes").listFiles();
        Arrays.sort(themes);
        for (File theme : themes) {
            String name = theme.getName();
            if (name.endsWith(".xml") || name.endsWith(".zip")) {
                String id = name.substring(0, name.length() - 4);
                File image = new File(theme.getParentFile(), id + ".jpg");
                xml.append("<themeContent><id>").append(id).append("</id><datacontent>").append(base64(theme))
                        .append("</datacontent><reportFile>").append(image.isFile() ? base64(image) : "")
                        .append("</reportFile></themeContent>");
            }
        }
        File[] reports = new File(dataDir, "reports").listFiles();
        Arrays.sort(reports);
        for (File report : reports) {
            String id = report.getName().replaceFirst("\\.txt$", "");
            xml.append("<simpleReportContent><id>").append(id).append("</id><datacontent>").append(base64(report))
                    .append("</datacontent></simpleReportContent>");
        }
        return xml.append("</root>").toString();
    }

    /** Answers invoke: the request document back, with head/service/replyCode 0 and handleTime set. */
    private String invoke(String param) throws Exception {
        Document document = parse(param, false);
        document.getElementsByTagName("replyCode").item(0).setTextContent("0");
        document.getElementsByTagName("handleTime").item(0)
                .setTextContent(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }

    private static String failure(String message) {
        return "<root><return><code>1</code><errmessage>" + escape(message) + "</errmessage></return></root>";
    }

    private static Document parse(String xml, boolean namespaceAware) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static String text(Document document, String tag) {
        Node node = document.getElementsByTagName(tag).item(0);
        return node == null ? null : node.getTextContent();
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String base64(File file) throws IOException {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
