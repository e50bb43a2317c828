/*
 * Stand-in for the mail service at mail-service.example, which can't be had here. It takes the
 * app's POST to /rs2/rc_SendMailMobile.aspx (reached as an HTTP proxy: the app's JVM sets
 * http.proxyHost and http.proxyPort to it), reads the query values and the XML body, writes the
 * mail it would send into an outbox folder and answers OK. A request without a valid to_address
 * is refused with a reply that is not OK.
 *
 * Run: java -cp target/classes mail.MailService <port> <outbox folder>
 */
package mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class MailService {
    private final File outbox;
    private int sent;

    private MailService(File outbox) {
        this.outbox = outbox;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("mail service on 127.0.0.1:" + args[0] + ", outbox " + args[1]);
    }

    /** Serves on the loopback port (0 picks a free one) until stopped. */
    public static HttpServer start(int port, File outbox) throws IOException {
        outbox.mkdirs();
        MailService service = new MailService(outbox);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rs2/rc_SendMailMobile.aspx", service::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            reply = send(exchange.getRequestURI().getRawQuery(), exchange.getRequestBody().readAllBytes());
        } catch (Exception e) {
            reply = "FAIL " + e;
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String send(String query, byte[] body) throws Exception {
        StringBuffer parameters = new StringBuffer();
        String to = null;
        String[] pairs = query == null ? new String[0] : query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int equals = pairs[i].indexOf('=');
            if (equals > 0) {
                String name = pairs[i].substring(0, equals);
                String value = URLDecoder.decode(pairs[i].substring(equals + 1), "UTF-8");
                if (name.equals("to_address")) {
                    to = value;
                }
                parameters.append(name).append('=').append(value).append('\n');
            }
        }
        if (to == null || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "FAIL no valid to_address";
        }
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        xml.write("<mail>".getBytes("UTF-8"));
        xml.write(body);
        xml.write("</mail>".getBytes("UTF-8"));
        Document mail = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.toByteArray()));
        File file = new File(outbox, "mail-" + System.currentTimeMillis() + "-" + (++sent) + ".txt");
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        PrintWriter out = new PrintWriter(writer);
        out.println("To: " + to);
        out.println("Subject: " + text(mail, "subject"));
        out.println();
        out.println(text(mail, "content"));
        out.println();
        out.println("Bubble:");
        NodeList lines = mail.getElementsByTagName("line");
        for (int i = 0; i < lines.getLength(); i++) {
            out.println(((Element) lines.item(i)).getAttribute("text"));
        }
        out.println();
        out.println("Avatar:");
        out.print(parameters);
        out.close();
        return "OK";
    }

    private static String text(Document mail, String element) {
        NodeList found = mail.getElementsByTagName(element);
        return found.getLength() == 0 ? "" : ((Element) found.item(0)).getAttribute("text");
    }
}
