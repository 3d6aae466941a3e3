/*
 * Finds, reads and decrypts license text, then parses it into the LicenseKey held by the loader.
 * loadLicense either takes the encrypted text directly or, when that text is null or blank, builds
 * a file name from the base name, product code and version inside the configured directory and
 * reads that file. The text is decrypted with DesCipher under the loader's key and passed to the
 * LicenseKey string constructor.
 */
package belsavan.activeupload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LicenseLoader
{
    private LicenseKey license    = null;
    private String     fileName   = "License.lic";
    private String     extension  = ".lic";
    private String     prefix     = "";
    private String     desKey     = "CHANGEME";
    private String     directory  = "";

    public LicenseLoader(String directory)
    {
        this.configure(null,directory);
    }

    public LicenseLoader(LicenseKey license,String directory)
    {
        this.configure(license,directory);
    }

    /**
     * A null license becomes an empty default LicenseKey, and a null directory keeps the empty
     * default, so the built path then starts with the file separator.
     */
    private void configure(LicenseKey license,String directory)
    {
        if(license == null)
        {
            license = new LicenseKey();
        }
        this.license   = license;

        if(directory != null)
        {
            this.directory = directory;
        }
    }

    public void loadLicense(ProductCode code,int version,String license)
    throws IOException
    {
        // The held license is replaced only after reading and parsing succeed, so an exception
        // leaves the previous one in place.
        this.license = this.readLicense(code,version,license);
    }

    private LicenseKey loadDefaultLicense(ProductCode code,int version)
    throws IOException
    {
        return this.readLicense(code,version,null);
    }

    private LicenseKey readLicense(ProductCode code,int version,String sLicense)
    throws IOException
    {
      String temp = "";
      String StringLicense = "";

      // A null or whitespace-only argument means the text is read from disk; otherwise the
      // argument itself is the encrypted text.
      if(sLicense == null || sLicense.trim().compareTo("") == 0)
      {
        String ProdCode     = "";
        String ProdType     = "";
        String ProdMajVer   = "";
        String FileExt      = "";

        // Example: for a code whose toString is ABC and version 3, License.lic becomes directory +
        // separator + License.ABC3.lic.
        int indice = this.fileName.lastIndexOf(this.extension);
        temp       = this.fileName.substring(0,indice);
        temp      += ".";
        temp      += code.toString();
        temp      += Integer.toString(version);
        temp      += this.extension;
        temp       = this.directory + System.getProperty("file.separator") + temp;

        File AFile = new File(temp);
        // Checked up front so that a missing file reports the full path built above.
        if(!AFile.exists())
        {
          throw new FileNotFoundException("Unable to find the file " + temp);
        }

        try
        {
          InputStreamReader in = new FileReader(AFile);
          StringBuffer sb = new StringBuffer();

          int car;
          // FileReader decodes the characters with the platform default charset, one char at a
          // time.
          while((car = in.read()) != -1)
          {
              sb.append((char)car);
          }

          StringLicense = sb.toString();
          in.close();
        }
        catch (FileNotFoundException fnfe)
        {
          throw new FileNotFoundException("Unable to find the file " + temp);
        }
        catch (IOException ex2)
        {
          throw ex2;
        }
      }
      else
      {
        StringLicense = sLicense;
      }

      //Déchiffrement de la licence
      String license = DesCipher.decrypt(StringLicense,this.desKey);

      // Parse errors in the decrypted text propagate from the LicenseKey constructor.
      return new LicenseKey(license);
    }
}
