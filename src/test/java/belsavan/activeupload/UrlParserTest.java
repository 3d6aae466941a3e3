/*
 * Checks that UrlParser splits an upload URL into host, port, security flag, script path and query
 * parameters, and that it throws UrlParsingException with a set message for each malformed form it
 * refuses.
 */
package belsavan.activeupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlParserTest {

    @Test
    public void parsesHostPortPathAndParameters() throws Exception {
        UrlParser given = new UrlParser("http://example.org:8081/cgi/upload.php?user=bob&dir=in&empty=");
        assertEquals("example.org", given.getHost());
        assertEquals(8081, given.getPort());
        assertFalse(given.isSecure());
        assertEquals("/cgi/upload.php", given.getScriptPath());
        // Parameters keep their query order, so index 1 is dir; a name with = but no value gets an
        // empty string.
        assertEquals(3, given.getParameterCount());
        HttpParameter dir = (HttpParameter) given.getParameters().get(1);
        assertEquals("dir", dir.getName());
        assertEquals("in", dir.getValue());
        assertEquals("", ((HttpParameter) given.getParameters().get(2)).getValue());

        // Without an explicit port the default follows the scheme: 80 for http, 443 for https.
        assertEquals(80, new UrlParser("http://example.org/upload").getPort());
        UrlParser secure = new UrlParser("https://example.org/upload");
        assertEquals(443, secure.getPort());
        assertTrue(secure.isSecure());
        assertEquals(0, secure.getParameterCount());
    }

    @Test
    public void refusesUrlsItCannotParse() {
        assertEquals("Could not find the protocol prefix (http://) in the upload url !",
                assertThrows(UrlParsingException.class, () -> new UrlParser("example.org/upload")).getMessage());
        assertEquals("Could not find the first \"/\" after host name in the upload url !",
                assertThrows(UrlParsingException.class, () -> new UrlParser("http://example.org")).getMessage());
        assertEquals("Parsing Errors with script parameters",
                assertThrows(UrlParsingException.class, () -> new UrlParser("http://example.org/u?a=1&flag")).getMessage());
    }
}
