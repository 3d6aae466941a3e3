/*
 * Drives UploadApplet through a fake browser: hostAt builds one dynamic proxy that serves as both
 * AppletStub and AppletContext, answers parameters from a map and records showDocument calls, then
 * creates, starts and shows the applet in a frame on the event thread. Tests then find Swing
 * components by walking the container tree, click buttons and pick files in the real JFileChooser.
 * For uploads a one-request socket server records the raw HTTP request and probes the applet's
 * state while it waits. The proxy fills shown and the server thread fills duringUpload, and tests
 * read both only after waiting for the upload thread to end.
 */
package belsavan.activeupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Plays the host: its own AppletStub and AppletContext, the applet in a frame, init() then start(). */
public class UploadAppletTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private UploadApplet applet;
    private final List<Object[]> shown = new ArrayList<>();   // showDocument(url, target) calls
    private final List<String> duringUpload = new ArrayList<>(); // what the applet showed while the server read

    /**
     * choose scans every showing window for a JFileChooser, so frames left from earlier hosts or
     * tests are disposed to keep them out of that search.
     */
    @After
    public void closeFrames() {
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
    }

    /**
     * Params come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
     * params[i + 1].
     */
    private void hostAt(String codeBase, String... params) throws Exception {
        Map<String, String> map = new HashMap<>();
        // Put before the loop, so a test that passes its own server_script overwrites this
        // default.
        map.put("server_script", "upload");
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        URL base = new URL(codeBase);
        // One proxy implements both interfaces, so getAppletContext returns the proxy itself and
        // the applet's showDocument calls reach the same handler.
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {AppletStub.class, AppletContext.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "getParameter": return map.get(args[0]);
                        case "getCodeBase": return base;
                        case "getDocumentBase": return new URL(base, "page.html");
                        case "getAppletContext": return proxy;
                        case "isActive": return true;
                        case "showDocument": shown.add(args); return null;
                        default: return null;
                    }
                });
        // Run on the event dispatch thread; invokeAndWait returns only after start() and
        // setVisible, so tests may look for components right away.
        SwingUtilities.invokeAndWait(() -> {
            applet = new UploadApplet();
            // The stub is set before init(), so init() can already read the page parameters.
            applet.setStub((AppletStub) host);
            applet.init();
            applet.start();
            JFrame frame = new JFrame();
            frame.add(applet);
            frame.setSize(600, 300);
            frame.setVisible(true);
        });
    }

    private void host(String... params) throws Exception {
        hostAt("http://localhost/app/", params);
    }

    /**
     * Depth-first, and a match that is itself a container is searched too, so nested matches come
     * after their parent in the list.
     */
    private <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private List<String> labels() {
        List<String> texts = new ArrayList<>();
        for (JLabel l : find(applet, JLabel.class)) {
            texts.add(l.getText());
        }
        return texts;
    }

    private JTable table() {
        // Takes the first JTable found; with none the get(0) throws IndexOutOfBoundsException.
        return find(applet, JTable.class).get(0);
    }

    /**
     * Matches exact text, so a button relabelled by a page parameter must be looked up by its new
     * label.
     */
    private AbstractButton button(String text) {
        for (AbstractButton b : find(applet, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private void click(String text) throws Exception {
        SwingUtilities.invokeAndWait(button(text)::doClick);
    }

    /** Clicks Add ..., then selects the files in the real JFileChooser and approves. */
    private void choose(File... files) throws Exception {
        // The click is queued rather than waited on, since this thread must go on to find and
        // approve the dialog that the click opens.
        SwingUtilities.invokeLater(button("Add ...")::doClick);
        JFileChooser chooser = null;
        // Polls every 100 ms, for about 10 seconds at most; if no chooser shows up, chooser stays
        // null and setSelectedFiles below throws NullPointerException.
        for (int tries = 0; chooser == null && tries < 100; tries++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) {
                    chooser = find(w, JFileChooser.class).get(0);
                }
            }
        }
        // Copied into an effectively final local so the lambda can capture it.
        JFileChooser found = chooser;
        SwingUtilities.invokeAndWait(() -> {
            found.setSelectedFiles(files);
            found.approveSelection();
        });
        // An empty task queued after the approval runs only once the events queued before it are
        // done, so the table already holds the new rows when choose returns.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Missing parent folders are created so names like folder/sub/d.bin work; the Random is seeded
     * with the size, so equal sizes give equal bytes.
     */
    private File file(String name, int size) throws Exception {
        File f = new File(dir.getRoot(), name);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * Column 0 holds the absolute path; only base names are returned, in table order.
     */
    private List<String> rows() {
        List<String> paths = new ArrayList<>();
        for (int r = 0; r < table().getRowCount(); r++) {
            paths.add(new File((String) table().getValueAt(r, 0)).getName());
        }
        return paths;
    }

    @Test
    public void startShowsThePageLabelsUnregistered() throws Exception {
        // Each label and header parameter replaces a default text; a button lookup below fails
        // with AssertionError if a parameter was ignored.
        host("LABEL_BUTTON_ADD", "Choose", "LABEL_BUTTON_REMOVE", "Drop", "LABEL_BUTTON_UPLOAD", "Send",
                "TABLE_HEADER_FILENAME", "Name", "TABLE_HEADER_SIZE", "Bytes", "TABLE_HEADER_MODIFIED", "Date");
        button("Choose");
        button("Drop");
        button("Send");
        assertEquals("Name", table().getColumnName(0));
        assertEquals("Bytes", table().getColumnName(1));
        assertEquals("Date", table().getColumnName(2));
        assertTrue(labels().contains("Unregistered Version !"));
        assertEquals(0, table().getRowCount());
    }

    @Test
    public void addListsFilesAndFoldersOnce() throws Exception {
        host();
        File a = file("a.bin", 10), b = file("b.bin", 20);
        file("folder/c.bin", 30);
        File d = file("folder/sub/d.bin", 40);
        // The folder is expanded to its files, subfolders included, and d.bin is then chosen again
        // on its own, yet it must appear only once.
        choose(a, b, new File(dir.getRoot(), "folder"));
        choose(d);
        List<String> names = rows();
        names.sort(null);
        assertEquals(Arrays.asList("a.bin", "b.bin", "c.bin", "d.bin"), names);
        assertEquals(d.getAbsolutePath(), table().getValueAt(rows().indexOf("d.bin"), 0));
        // The size column holds a Long byte count; the date column holds lastModified as a short
        // date in the default locale.
        assertEquals(40L, table().getValueAt(rows().indexOf("d.bin"), 1));
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(d.lastModified())),
                table().getValueAt(rows().indexOf("d.bin"), 2));
    }

    @Test
    public void removeTakesTheRowOutOfCountAndSize() throws Exception {
        host();
        File big = file("big.bin", 5000000);
        choose(big, file("1", 1), file("2", 1), file("3", 1), file("4", 1));
        // Row 0 is big.bin, since rows follow the order in which files were chosen.
        SwingUtilities.invokeAndWait(() -> table().setRowSelectionInterval(0, 0));
        click("Remove");
        assertEquals(Arrays.asList("1", "2", "3", "4"), rows());
        // a fifth file of 5 MB fits again only if both the count and the size went down
        choose(file("other.bin", 5000000));
        assertEquals(Arrays.asList("1", "2", "3", "4", "other.bin"), rows());
    }

    @Test
    public void addRules() throws Exception {
        // filters with two patterns and a max_file_size, in the folder and its subfolders
        // a pattern in capitals, a space after a comma, a plain file name
        host("file_filter_1", "*.TXT, *.doc,c.pdf", "file_filter_description_1", "Texts", "max_file_size", "1000");
        file("f/a.txt", 10);
        file("f/b.doc", 10);
        file("f/c.pdf", 10);
        // 2000 bytes, over the max_file_size of 1000, so it is left out although its name matches
        // *.TXT.
        file("f/big.txt", 2000);
        file("f/sub/d.doc", 10);
        // e.pdf matches no pattern: c.pdf is a plain file name, not *.pdf.
        file("f/sub/e.pdf", 10);
        choose(new File(dir.getRoot(), "f"));
        List<String> names = rows();
        names.sort(null);
        // *.TXT takes a.txt, so patterns ignore case, and the pattern after ", " still takes b.doc
        // and d.doc.
        assertEquals(Arrays.asList("a.txt", "b.doc", "c.pdf", "d.doc"), names);

        // max_file_number
        host("max_file_number", "2");
        // Three chosen with a limit of 2: the first two, in order, are kept.
        choose(file("1", 1), file("2", 1), file("3", 1));
        assertEquals(Arrays.asList("1", "2"), rows());
        assertTrue(labels().contains("Max number of files you can upload : 2"));
        // click waits for doClick to return, so at the limit Add must show this message rather
        // than open the chooser.
        click("Add ...");
        assertTrue(labels().contains("Max number of files to upload is 2"));

        // unregistered: 5 files
        host();
        choose(file("1", 1), file("2", 1), file("3", 1), file("4", 1), file("5", 1), file("6", 1));
        assertEquals(5, table().getRowCount());
        assertTrue(labels().contains("Unregistered version : only 5 files may be selected"));
        click("Add ...");
        assertTrue(labels().contains("This version is unregistered, only 5 files can be selected for upload ! "));

        // unregistered: 5 MB
        host();
        File full = new File(dir.getRoot(), "full.bin");
        try (RandomAccessFile raf = new RandomAccessFile(full, "rw")) {
            // setLength makes a 5,120,000-byte file without writing its data; it is accepted on
            // its own, and the next Add gives the 5 MB message.
            raf.setLength(5120000);
        }
        choose(full);
        assertEquals(1, table().getRowCount());
        click("Add ...");
        assertTrue(labels().contains("This version is unregistered, upload Maximum size : 5 MB"));
    }

    /** One request on a local socket: records it, notes what the applet shows meanwhile and whether Remove works, answers. */
    private ServerSocket server(StringBuilder request, String status) throws Exception {
        // Port 0 lets the system pick a free port, which tests read back with getLocalPort.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                // Reads one byte at a time until the blank line that ends the headers.
                while (!got.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                    got.write(in.read());
                }
                String headers = got.toString("ISO-8859-1");
                // Looks for the applet's "Content-length: " with a lowercase l; 16 is the length
                // of that text, so at points to the first digit.
                int at = headers.indexOf("Content-length: ") + 16;
                got.write(in.readNBytes(Integer.parseInt(headers.substring(at, headers.indexOf("\r\n", at)))));
                // Probed after the whole body has arrived but before any answer, while the applet
                // is still waiting; the progress bar count becomes entry 0.
                duringUpload.add(Integer.toString(find(applet, JProgressBar.class).size()));
                // Tries Remove on row 0 in mid-upload; entry 1 then records whether the row count
                // changed.
                SwingUtilities.invokeAndWait(() -> {
                    table().setRowSelectionInterval(0, 0);
                    button("Remove").doClick();
                });
                duringUpload.add(table().getRowCount() + " rows");
                duringUpload.addAll(labels());
                // The answer goes out only after the probes, so the upload thread is still running
                // while they look.
                s.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Length: 2\r\n\r\nOK").getBytes());
                // Ends the response stream, then reads whatever the applet still sends until it
                // closes its side.
                s.shutdownOutput();
                got.write(in.readAllBytes());
                request.append(got.toString("ISO-8859-1"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        return server;
    }

    private void uploadAndWait() throws Exception {
        click("Upload");
        // Waits, for about 10 seconds at most, while a thread named ActiveUpload is alive, then
        // flushes the event queue so the applet's last updates are visible.
        for (int tries = 0; tries < 100 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> "ActiveUpload".equals(t.getName())); tries++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** What the server reads of a text that the applet sends in UTF-8. */
    private String utf8(String s) {
        // For example, é is two bytes in UTF-8, which read as ISO-8859-1 become two characters,
        // just as server() decodes the request.
        return new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }

    /**
     * The expected text of one file part from filename on: the absolute path, the binary headers,
     * the raw bytes and the next boundary line.
     */
    private String part(File f) throws Exception {
        return "filename=\"" + utf8(f.getAbsolutePath()) + "\"\r\nContent-Type: application/octet-stream\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\n"
                + new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) + "\r\n--AaB03x";
    }

    @Test
    public void uploadPostsFieldsFilesAndHeaders() throws Exception {
        StringBuilder request = new StringBuilder();
        ServerSocket server = server(request, "200 OK");
        // The query of server_script must become form fields rather than part of the request path;
        // été checks that field values go out in UTF-8.
        host("server_script", "http://localhost:" + server.getLocalPort() + "/upload?user=bob&dir=été",
                "header_1", "X-Page = example");
        File a = file("a.bin", 5000), b = file("b-été.bin", 300);
        choose(a, b);
        uploadAndWait();
        server.close();
        String r = request.toString();
        assertTrue(r, r.startsWith("POST /upload HTTP/1.1\r\n"));
        assertTrue(r.contains("Content-Type: multipart/form-data; boundary=AaB03x\r\n"));
        // The declared length must equal the number of body characters after the first blank line,
        // one character per byte in ISO-8859-1.
        assertTrue(r.contains("\r\nContent-length: " + r.substring(r.indexOf("\r\n\r\n") + 4).length() + "\r\n"));
        assertTrue(r.contains("\r\nX-Page: example\r\n"));
        assertTrue(r.contains("--AaB03x\r\nContent-Disposition: form-data; name=\"user\"\r\n\r\nbob\r\n--AaB03x\r\n"));
        assertTrue(r.contains("--AaB03x\r\nContent-Disposition: form-data; name=\"dir\"\r\n\r\n" + utf8("été") + "\r\n--AaB03x\r\n"));
        assertTrue(r.contains(part(a)));
        // b is the last part, so its boundary is followed by the closing --.
        assertTrue(r.endsWith(part(b) + "--\r\n"));
        // while it ran: one progress bar, the minutes left, no Remove; afterwards neither, and an empty list
        assertEquals("1", duringUpload.get(0));
        assertEquals("2 rows", duringUpload.get(1));
        assertTrue(duringUpload.contains("1min."));
        assertEquals(0, table().getRowCount());
        assertTrue(find(applet, JProgressBar.class).isEmpty());
        assertTrue(labels().contains("Unregistered Version !"));
    }

    @Test
    public void redirectShowsThePageInItsTarget() throws Exception {
        StringBuilder request = new StringBuilder();
        ServerSocket server = server(request, "200 OK");
        // a server_script relative to the code base
        hostAt("http://localhost:" + server.getLocalPort() + "/app/", "server_script", "scripts/upload.php",
                "finished_redirect_page", "done.html", "finished_redirect_target", "_blank");
        choose(file("a.bin", 10));
        uploadAndWait();
        server.close();
        assertTrue(request.toString().startsWith("POST /app/scripts/upload.php HTTP/1.1\r\n"));
        assertEquals(1, shown.size());
        // The redirect page is resolved against the code base too, and passed with its target in a
        // single showDocument call.
        assertEquals(new URL("http://localhost:" + server.getLocalPort() + "/app/done.html"), shown.get(0)[0]);
        assertEquals("_blank", shown.get(0)[1]);

        // no redirect when the script answers an error, and the error stays shown
        server = server(request, "500 Internal Server Error");
        hostAt("http://localhost:" + server.getLocalPort() + "/app/", "server_script", "scripts/upload.php",
                "finished_redirect_page", "done.html");
        choose(file("a.bin", 10));
        uploadAndWait();
        server.close();
        assertEquals(1, shown.size());
        // The error label quotes the status line of the answer.
        assertTrue(labels().contains("Error when trying to receive server response : HTTP/1.1 500 Internal Server Error"));
    }
}
