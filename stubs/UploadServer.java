/*
 * Stand-in for the page's server script (the applet's users write their own; none is here).
 * JDK only. Run: java stubs/UploadServer.java PORT FOLDER
 * On each request it reads the multipart/form-data body, writes each file part into FOLDER
 * under the base name of its filename, prints each saved file with its size, each form field
 * as name=value and each header the page added (header_N), and answers 200 with a short text.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UploadServer
{
    // the headers that UploadThread always sends; any other one was added by the page
    static final List APPLET_HEADERS = Arrays.asList("Accept", "Accept-language", "Content-type", "Accept-encoding",
            "User-agent", "Host", "Content-length", "Connection", "Cache-control");

    public static void main(String[] args) throws Exception
    {
        File folder = new File(args[1]);
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> handle(exchange, folder));
        server.start();
        System.out.println("UploadServer on http://localhost:" + args[0] + "/, saving into " + folder.getAbsolutePath());
    }

    static void handle(HttpExchange exchange, File folder) throws java.io.IOException
    {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (!APPLET_HEADERS.contains(h.getKey())) {
                System.out.println("header " + h.getKey() + ": " + String.join(", ", h.getValue()));
            }
        }
        // ISO-8859-1 keeps one char a byte, so the file contents come back unchanged
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int files = 0;
        if (type != null && type.contains("boundary=")) {
            String delimiter = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
            String[] parts = ("\r\n" + body).split(java.util.regex.Pattern.quote(delimiter));
            for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
                int end = parts[i].indexOf("\r\n\r\n");
                String headers = parts[i].substring(0, end), content = parts[i].substring(end + 4);
                String name = attribute(headers, "name"), filename = attribute(headers, "filename");
                if (filename == null) {
                    System.out.println("field " + name + "=" + utf8(content));
                    continue;
                }
                File saved = new File(folder, new File(filename.replace('\\', '/')).getName());
                try (OutputStream out = new FileOutputStream(saved)) {
                    out.write(content.getBytes(StandardCharsets.ISO_8859_1));
                }
                System.out.println("file " + saved + " (" + saved.length() + " bytes)");
                files++;
            }
        }
        byte[] answer = ("Received " + files + " file(s)\n").getBytes(StandardCharsets.US_ASCII);
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    static String attribute(String headers, String name)
    {
        int start = headers.indexOf(" " + name + "=\"");
        return start == -1 ? null : utf8(headers.substring(start + name.length() + 3, headers.indexOf('"', start + name.length() + 3)));
    }

    // the applet sends names and fields in UTF-8
    static String utf8(String latin1)
    {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
