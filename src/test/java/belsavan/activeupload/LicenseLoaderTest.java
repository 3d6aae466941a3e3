/*
 * Checks the licence path from three sides: a LicenseLoader rooted in a temporary folder must fail
 * on a missing licence file and on a licence text that DesCipher cannot decrypt, DesCipher must
 * give back what it encrypted, and ProductCode and Edition values must come back after Java
 * serialization.
 */
package belsavan.activeupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Loads a licence up to its refusal: no licence key is made. */
public class LicenseLoaderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void refusesAMissingFileOrATextThatDoesNotDecrypt() {
        LicenseLoader loader = new LicenseLoader(dir.getRoot().getPath());
        // The file name is built from the product code and the number, so aup with 1 is looked for
        // as License.AUP1.lic in the loader's folder, and the message must name that full path.
        FileNotFoundException missing = assertThrows(FileNotFoundException.class,
                () -> loader.loadLicense(ProductCode.aup, 1, null));
        assertEquals("Unable to find the file " + new File(dir.getRoot(), "License.AUP1.lic"), missing.getMessage());

        // 13 bytes once decoded: not a DES block
        assertNull(DesCipher.decrypt("bm90IGEgbGljZW5jZQ==", "CHANGEME"));
        // Since decrypt gives null for this text, loadLicense must end in a RuntimeException
        // rather than return a licence.
        assertThrows(RuntimeException.class, () -> loader.loadLicense(ProductCode.aup, 1, "bm90IGEgbGljZW5jZQ=="));
    }

    @Test
    public void desCipherGivesTheTextBack() {
        // Long enough for the base64 output to wrap across lines and with non-ASCII letters, so
        // the round trip covers both.
        String text = "a text long enough for the base64 lines to wrap, with accents: é à ü";
        String crypted = DesCipher.encrypt(text, "SOMEKEY1");
        assertEquals(text, DesCipher.decrypt(crypted, "SOMEKEY1"));
    }

    @Test
    public void productCodeAndEditionStayTheirConstantsThroughSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new Object[] {ProductCode.aup, Edition.s1});
        }
        Object[] back = (Object[]) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // assertSame, not assertEquals: the deserialized values must be the existing constant
        // objects themselves, not equal copies.
        assertSame(ProductCode.aup, back[0]);
        assertSame(Edition.s1, back[1]);
    }
}
