/*
 * Describes a product by its code, version and edition, given either as parts or as a compact
 * string.
 */
package belsavan.activeupload;

public class ProductSpec
{
    ProductCode code;
    int version;
    Edition edition;

    public ProductSpec(ProductCode code,int version,Edition edition)
    {
        this.assign(code,version,edition);
    }

    public ProductSpec(String spec)
    {
        // Needs at least four characters: e.g. "ABC2PRO" sends ABC and PRO to the fromName lookups
        // and parses version 2.
        this.assign(ProductCode.fromName(spec.substring(0,3)),Integer.parseInt(spec.substring(3,4)),Edition.fromName(spec.substring(4)));
    }

    private void assign(ProductCode code,int version,Edition edition)
    {
        this.code    = code;
        this.version = version;
        this.edition = edition;
    }

}
