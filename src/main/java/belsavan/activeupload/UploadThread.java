/*
 * Sends a set of local files and configured form parameters to a server as one multipart/form-data
 * POST, written by hand over a plain or TLS socket and run on its own thread. The run method
 * connects, computes the exact body length up front by pre-encoding every part header, then writes
 * the HTTP header with the parameters, each file's part header and chunked content, and the
 * closing boundary. While sending it advances a progress bar lent to the owning applet and reports
 * an estimated number of minutes left. It then reads the whole reply, accepts only a 2xx status
 * line, and optionally asks the applet context to show a redirect page. Every exit through the
 * main try restores the applet and closes whatever stream or socket is still open.
 */
package belsavan.activeupload;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.JProgressBar;

/**
 * Uploads files to the server as a multipart/form-data POST over a raw socket.
 *
 */
public class UploadThread extends Thread
{
    /**
     * Bytes read from a file and written per packet; with 2048 each full packet advances the
     * KB-based progress bar by exactly 2048/1024 = 2.
     */
    private int chunkSize = 2048;
    /**
     * Elements are cast to File when iterated, and the collection is walked twice, so both passes
     * must see the files in the same order.
     */
    protected Collection files;
    /**
     * Expected to equal the sum of the files' lengths in bytes, because it is added straight into
     * Content-length while the bytes actually sent come from each file's length.
     */
    private long totalSize = 0;
    /**
     * Only one of socket and sslSocket is opened per upload, chosen by config.isSecure(); the
     * other stays null.
     */
    private Socket socket = null;
    private SSLSocket sslSocket;
    private DataOutputStream outputStream = null;
    private InputStream inputStream = null;
    private UrlParser config;
    /**
     * Multipart delimiter written in the Content-Type header, before every part and, with a
     * trailing "--", after the last one.
     */
    private String boundary = "AaB03x";
    private JProgressBar progressBar;
    UploadApplet applet;
    /**
     * Each element is a two-entry String array holding a header name at index 0 and its value at
     * index 1.
     */
    private ArrayList headers = new ArrayList();
    /**
     * When null, no page is shown after a successful upload.
     */
    private URL redirectUrl;
    private String status; // the last message shown, shown again after reset() when the upload failed

    /**
     * Constructs a UploadThread and initialises it
     * @param files files to upload
     * @param totalSize size sum of files in Bytes
     * @param config configuration object
     * @param headers list of additional HTTP headers
     * @param redirectUrl URL to redirect to when upload finishes
     * @param applet applet that owns this upload
     */
    public UploadThread(Collection files, long totalSize, UrlParser config, ArrayList headers, URL redirectUrl, UploadApplet applet)
    {
        this.files = files;
        this.totalSize = totalSize;
        // Rounds up to whole KB, so a total of 3000 bytes gives (3000 + 1023) / 1024 = 3 as the
        // maximum.
        this.progressBar = new JProgressBar(0, (int)((totalSize + 1023) / 1024)); // in KB, for more than 2 GB
        this.config = config;
        this.redirectUrl = redirectUrl;
        this.headers = headers;
        this.applet = applet;
        this.setName("ActiveUpload");
    }

    public void run()
    {
        // This return comes before the main try, so the finally cleanup does not run; no progress
        // bar has been added yet.
        if ( this.files.isEmpty()) {
            this.applet.reset();
            return;
        }

        try
        {
            this.showStatus("Connecting ...");
            InetAddress addr = null;

            try
            {
                // Only the plain socket uses the resolved address, but a failed lookup stops both
                // kinds of upload before any connection is tried.
                addr = InetAddress.getByName(this.config.getHost());
            }
            catch(Exception e)
            {
                e.printStackTrace();
                this.showStatus("Could not resolving host");
                return;
            }

            try
            {
                // The TLS socket is opened by host name rather than by the resolved address, which
                // the HTTPS endpoint check needs to compare against the certificate.
                if ( this.config.isSecure() ) {
                    System.out.println("SSLServer");
                    SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
                    sslSocket = (SSLSocket)factory.createSocket(this.config.getHost(), this.config.getPort());
                    SSLParameters sslParameters = sslSocket.getSSLParameters();
                    sslParameters.setEndpointIdentificationAlgorithm("HTTPS"); // the certificate must name the host
                    sslSocket.setSSLParameters(sslParameters);
                    System.out.println("SecuredSocket created");
                }
                else {
                    socket = new Socket(addr, this.config.getPort());
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                this.showStatus("Could not connect to host");
                return;
            }
            catch ( SecurityException e )
            {
                e.printStackTrace();
                this.showStatus("Applet cannot use sockets connection, check security flags of browser");
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                this.showStatus("Could not connect to host");
                return;
            }

            // Returns from here on still pass through the finally block, which calls
            // removeProgressBar even when the bar was never added.
            System.out.println("Opening outputstream");
            try
            {
                if ( this.config.isSecure() ) {
                    this.outputStream = new DataOutputStream(sslSocket.getOutputStream());
                    this.outputStream.flush();
                    System.out.println("Secured socket opened");
                }
                else {
                    this.outputStream = new DataOutputStream(socket.getOutputStream());
                    this.outputStream.flush();
                }
            }
            catch (UnknownServiceException ex)
            {
                ex.printStackTrace();
                this.showStatus("Error in server script URL (check param [server_script])");
                if ( this.outputStream != null )
                {
                   try  { this.outputStream.close(); outputStream = null; }
                   catch(Exception e) {}
                }
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                this.showStatus("Connection to server host failed");
                if ( this.outputStream != null )
                {
                   try  { this.outputStream.close(); outputStream = null; }
                   catch(Exception anE) {}
                }
                return;
            }

            // First pass over the files builds every part header before anything is sent, so their
            // byte lengths can go into Content-length.
            Iterator iter = this.files.iterator();
            int i = 0;
            long size = 0;

            ArrayList fileHdrs = new ArrayList(this.files.size());
            this.showStatus("Uploading...");

            File file = null;
            while (iter.hasNext())
            {
                i++;
                file = (File)iter.next();
                // The leading CRLF ends the previous part's content, since neither parameter
                // values nor file data are followed by their own line break.
                String hdr = "\r\n--"+ this.boundary
                             +"\r\n"
                             + "Content-Disposition: form-data; name=\""+ file.getName() +"\"; filename=\""+ file.getAbsolutePath() +"\"\r\n"
                             + "Content-Type: application/octet-stream\r\n"
                             + "Content-Transfer-Encoding: binary\r\n\r\n"
                             /* 13 10 == \r\n */ ;

                byte[] hdrBytes = hdr.getBytes("UTF-8"); // counted and sent as the same bytes
                // Stored in iteration order; the sending loop fetches these by index i, so entry n
                // belongs to the nth file.
                fileHdrs.add(hdrBytes);
                size += hdrBytes.length;
            }
            size += this.totalSize;

            // The closing delimiter is pure ASCII, so its character count equals the bytes sent.
            String footer = "\r\n--"+ this.boundary +"--\r\n";
            size += footer.length();

            this.progressBar.setStringPainted(true);
            applet.addProgressBar(this.progressBar);

            // Milliseconds since the epoch, used as the base for the time-remaining estimate.
            double start_time = new Date().getTime();

            //Construct params part
            Iterator paramIter = this.config.getParameters().iterator();
            String paramsString = "";
            while (paramIter.hasNext())
            {
                HttpParameter httpParameter = (HttpParameter)paramIter.next();
                // Each parameter value is left without a trailing CRLF; the next delimiter's
                // leading CRLF closes it.
                paramsString = paramsString
                               + "\r\n--" + this.boundary + "\r\n"
                               + "Content-Disposition: form-data; name=\"" + httpParameter.getName() + "\"\r\n\r\n"
                               + httpParameter.getValue(); //added at each param
            }

            // Counted as UTF-8 bytes because paramsString is sent inside the header bytes encoded
            // the same way, so non-ASCII values keep Content-length exact.
            size += paramsString.getBytes("UTF-8").length;



            // Content-length counts only what follows the blank line: parameters, file part
            // headers, file data and footer, not these header lines.
            String header = "";
            header += "POST "+ this.config.getScriptPath() +" HTTP/1.1\r\n";
            header += "Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*\r\n";
            header += "Accept-Language: fr,en-us;q=0.7,zh;q=0.3\r\n";
            header += "Content-Type: multipart/form-data; boundary="+ this.boundary +"\r\n";
            header += "Accept-Encoding: gzip, deflate\r\n";
            header += "User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; .NET CLR 1.0.3705)\r\n";
            header += "Host: "+ this.config.getHost() +":"+ this.config.getPort() +"\r\n";
            header += "Content-length: "+ size +"\r\n";
            header += "Connection: Close\r\n";


            /** add additional headers */
            Iterator httpHeaderIter = this.headers.iterator();
            String[] httpHeader = null;
            while ( httpHeaderIter.hasNext() )
            {
                httpHeader = (String[])httpHeaderIter.next();
                header += httpHeader[0] +": "+ httpHeader[1] +"\r\n";
            }

            // The blank line ends the HTTP headers; the parameters are appended so they go out in
            // the same write as the header.
            header += "Cache-Control: no-cache\r\n\r\n";

            header += paramsString;


            byte[] byteBuffer = header.getBytes("UTF-8");
            int byteRead = byteBuffer.length;
            try
            {
                this.outputStream.write(byteBuffer, 0, byteRead);
                this.outputStream.flush();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                this.showStatus("Error : cannot send HTTP header !");
                try
                {
                   this.outputStream.close(); outputStream = null;
                }
                catch(Exception anE) {}
                return;
            }

            // Second pass sends data; i is reset to index the pre-built part headers in step with
            // the files.
            iter = this.files.iterator();
            i=0;
            while (iter.hasNext())
            {
                file = (File)iter.next();
                System.out.println("Envoi header :"+ file.getName());
                byteBuffer = (byte[])fileHdrs.get(i);
                byteRead = byteBuffer.length;

                try
                {
                    this.outputStream.write(byteBuffer, 0, byteRead);
                    this.outputStream.flush();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    this.showStatus("Error : could send file header !");
                    try
                    {
                       this.outputStream.close(); outputStream = null;
                    }
                    catch(Exception anE) {}
                    return;
                }


                System.out.println("Envoi fichier : "+ file.getName());
                // Splits the file into full chunks plus a remainder, e.g. 5000 bytes gives 5000 /
                // 2048 = 2 packets and 5000 % 2048 = 904 remaining bytes.
                int nbPackets = (int)(file.length() / this.chunkSize);
                int reste = (int)(file.length() % this.chunkSize);

                FileInputStream fis = null;
                try
                {
                    fis = new FileInputStream(file);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    this.showStatus("Error : error reading input file !");
                    try
                    {
                       this.outputStream.close(); outputStream = null;
                    }
                    catch(Exception anE) {}
                    return;
                }

                long nb = 0;
                byteBuffer = new byte[this.chunkSize];

                // Only full chunks advance the progress bar and the estimate; the remainder is
                // written afterwards without updating either.
                while (nb < nbPackets)
                {
                    try
                    {
                        fis.read(byteBuffer, 0, this.chunkSize);

                        this.outputStream.write(byteBuffer, 0, this.chunkSize);
                        this.outputStream.flush();

                        progressBar.setValue(progressBar.getValue()+this.chunkSize/1024);
                        progressBar.revalidate();

                        double time_elapsed = new Date().getTime() - start_time;
                        // Milliseconds per KB so far; multiplied by the KB still to send and
                        // divided by 1000 and 60 it gives minutes, e.g. 10000 ms over 100 KB of a
                        // 1000 KB total gives 100 * 900 / 60000 = 1.5, shown as 1.
                        double average = time_elapsed/progressBar.getValue() ;
                        long time_remained_for_display = (long)(average * ((double)totalSize/1024 - progressBar.getValue()) / 1000 / 60);
                        // Estimates under a minute, including zero and negative values once
                        // progress reaches the total, are shown as 1.
                        if ( time_remained_for_display < 1 )
                        {
                            time_remained_for_display = 1;
                        }
                        this.applet.setTimeRemained(Long.toString(time_remained_for_display));

                        nb++;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        this.showStatus("Error : error durring data upload !");
                        try
                        {
                           this.outputStream.close(); outputStream = null;
                        }
                        catch(Exception anE) {}
                        return;
                    }
                }

                // Reuses the chunk buffer, writing only the first reste bytes.
                if (reste != 0)
                {
                    try
                    {
                        fis.read(byteBuffer, 0, reste);
                        this.outputStream.write(byteBuffer, 0, reste);
                        this.outputStream.flush();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        this.showStatus("Error : error sending last data packet !");
                        try
                        {
                           this.outputStream.close(); outputStream = null;
                        }
                        catch(Exception anE) {}
                        return;
                    }
                }

                // Moves to the header of the next file, keeping i aligned with fileHdrs.
                i++;
            }

            byteBuffer = footer.getBytes();
            byteRead = footer.length();
            try {
                this.outputStream.write(byteBuffer, 0, byteRead);
                this.outputStream.flush();
                this.showStatus("Closing connection...");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                this.showStatus("Error : error finishing upload !");
                try
                {
                   this.outputStream.close(); outputStream = null;
                }
                catch(Exception anE) {}
                return;
            }

            // The reply is read on the same socket that carried the request.
            InputStreamReader aIReader = null;
            BufferedReader aIBuffer = null;
            try
            {
                if ( this.config.isSecure() ) {
                    inputStream = this.sslSocket.getInputStream();
                }
                else {
                    inputStream = this.socket.getInputStream();
                }
                aIReader = new InputStreamReader(inputStream);
                aIBuffer = new BufferedReader(aIReader);
                String line, statusLine = null;
                // Reads until the server closes the connection, which the Connection: Close header
                // asks for; only the first line is kept as the status line.
                while ((line = aIBuffer.readLine()) != null)
                {
                   if (statusLine == null) statusLine = line;
                   System.out.println("line: "+ line);
                }
                // Any 2xx status passes, e.g. "HTTP/1.1 200 OK", while "HTTP/1.1 404 Not Found" or
                // an empty reply becomes an IOException whose message is shown as the status.
                if (statusLine == null || !statusLine.matches("HTTP/\\S+ 2\\d\\d.*"))
                {
                    throw new IOException(statusLine == null ? "no answer" : statusLine);
                }
                aIBuffer.close(); aIBuffer = null;
                aIReader.close(); aIReader = null;
                inputStream.close(); inputStream = null;
            }

            catch (Exception e)
            {
                // Each close is wrapped separately so one failure does not stop the others, and
                // fields are nulled so the finally block does not close them again.
                e.printStackTrace();
                try {if ( aIBuffer != null ) {aIBuffer.close(); aIBuffer = null;} } catch(Exception anE) {}
                try {if ( aIReader != null ) {aIReader.close(); aIReader = null;} } catch(Exception anE) {}
                try {if ( this.inputStream != null ) {this.inputStream.close(); this.inputStream = null;}} catch(Exception anE) {}
                System.out.println("Error when trying to receive server response : "+ e.getMessage());
                this.showStatus("Error when trying to receive server response : "+ e.getMessage());
                return;
            }

            // Closing the socket before the output stream matches which of the two sockets was
            // opened, and nulling it keeps finally from closing it twice.
            try
            {
                if ( this.config.isSecure() ) {
                    this.sslSocket.close(); this.sslSocket = null;
                    if ( this.outputStream != null ) this.outputStream.close();
                    System.out.println("Secured socket closed");
                }
                else {
                    this.socket.close(); this.socket = null;
                    if ( this.outputStream != null ) this.outputStream.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                this.showStatus("Error when trying to close socket");
                return;
            }

            this.showStatus("Upload Succeeded !");

            if ( this.redirectUrl != null )
            {
                // Shown only after the reply was accepted and the socket closed; any earlier
                // failure returns before reaching here.
                this.applet.getAppletContext().showDocument(redirectUrl , this.applet.finishedRedirectionTarget);
            }
        }
        catch (Exception io)
        {
            // Unexpected failures are only logged, so the last status set before the failure stays
            // on display.
            io.printStackTrace();
        }
        finally
        {
            // The bar is detached and the applet reset on every exit from the main try, whether
            // the upload succeeded or not.
            this.applet.removeProgressBar(this.progressBar);
            this.applet.reset();
            // After reset, a failure message is shown again, while a success message is not
            // repeated.
            if (!"Upload Succeeded !".equals(this.status)) this.showStatus(this.status);
            // Closes whatever an early return left open; each close is guarded so that one failure
            // does not skip the rest.
            if (this.socket != null)  { try  { this.socket.close(); socket = null; } catch(Exception anE) {}}
            if (this.sslSocket != null)  { try  { this.sslSocket.close(); sslSocket = null; } catch(Exception anE) {}}
            if (this.outputStream != null)  { try  { this.outputStream.close(); outputStream = null; } catch(Exception anE) {}}
            if (this.inputStream != null)  { try  { this.inputStream.close(); inputStream = null; } catch(Exception anE) {}}
        }
    }

    /**
     * Records the message in status before passing it to the applet, so the finally block can show
     * it again after reset.
     */
    private void showStatus(String message)
    {
        this.status = message;
        applet.showMessage(message);
    }
}
