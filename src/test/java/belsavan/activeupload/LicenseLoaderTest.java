package belsavan.activeupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The licence job, run up to its refusal: no licence key is made. */
public class LicenseLoaderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void refusesAMissingFileOrATextThatDoesNotDecrypt() {
        LicenseLoader loader = new LicenseLoader(dir.getRoot().getPath());
        FileNotFoundException missing = assertThrows(FileNotFoundException.class,
                () -> loader.loadLicense(ProductCode.aup, 1, null));
        assertEquals("Unable to find the file " + new File(dir.getRoot(), "License.AUP1.lic"), missing.getMessage());

        // 13 bytes once decoded: not a DES block
        assertNull(DesCipher.decrypt("bm90IGEgbGljZW5jZQ==", "CHANGEME"));
        assertThrows(RuntimeException.class, () -> loader.loadLicense(ProductCode.aup, 1, "bm90IGEgbGljZW5jZQ=="));
    }

    @Test
    public void desCipherGivesTheTextBack() {
        String text = "a text long enough for the base64 lines to wrap, with accents: é à ü";
        String crypted = DesCipher.encrypt(text, "SOMEKEY1");
        assertEquals(text, DesCipher.decrypt(crypted, "SOMEKEY1"));
    }
}
