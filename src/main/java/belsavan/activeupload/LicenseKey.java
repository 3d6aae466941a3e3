/*
 * Holds a license's serial, product spec, expiry date and owner. A license is built either from
 * these parts or by parsing a key string of serial, product spec, expiry and owner separated by
 * dollar signs.
 */
package belsavan.activeupload;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

public class LicenseKey
{
    private String      serial;
    private ProductSpec product;
    private Calendar    expiry;
    private String      owner;
    private static String SEPARATOR = "$";

    public LicenseKey()
    {
        // Defaults are an empty serial and owner, no product, and an expiry set to the current
        // moment.
        this.assign("",null,Calendar.getInstance(),"");
    }

    public LicenseKey(String serial,ProductSpec product,Calendar expiry)
    {
        this.assign(serial,product,expiry,"");
    }

    public LicenseKey(String serial,ProductSpec product,Calendar expiry,String owner)
    {
        this.assign(serial,product,expiry,owner);
    }

    public LicenseKey(String key)
    {
        // Pattern.quote is required because a bare $ is a regex end anchor; a key with fewer than
        // four fields throws ArrayIndexOutOfBoundsException.
        String[] components = key.split(Pattern.quote(SEPARATOR));

        String   sserial    = components[0];
        String   sproduct   = components[1];
        String   sexpiry    = components[2];
        String   sowner     = components[3];

        // Expiry must be numeric text with slashes, e.g. "31/12/2030" parses to 31, 12 and 2030; a
        // non-number throws NumberFormatException.
        String[] date = sexpiry.split("/");

        int day   = Integer.parseInt(date[0]);
        int month = Integer.parseInt(date[1]);
        int year  = Integer.parseInt(date[2]);

        this.assign(sserial,new ProductSpec(sproduct),new GregorianCalendar(day,month,year),sowner);
    }

    private void assign(String serial,ProductSpec product,Calendar expiry,String owner)
    {
        this.serial     = serial;
        this.product    = product;
        this.expiry     = expiry;
        this.owner      = owner;
    }
}
