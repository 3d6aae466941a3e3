/*
 * Defines a fixed set of eighteen product-code constants in the same typesafe-enum pattern as
 * Edition. Each instance is created only by the private constructor in the static fields, with a
 * three-letter name and an ordinal from 0 to 17. The VALUES array serves as the lookup table:
 * fromName scans it by name, values hands out a copy, and readResolve indexes it by ordinal so a
 * deserialized object is replaced by the existing constant. Equality and hashing are
 * identity-based, and cloning is refused, so each code exists as a single instance.
 */
package belsavan.activeupload;

import java.io.Serializable;

public final class ProductCode
    implements Serializable, Comparable
{
    private ProductCode(String s, int i)
    {
        ordinal = i;
        name = s;
    }

    protected final Object clone()
        throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    /**
     * Gives the raw ordinal gap; for example, hpt (12) compared with acl (0) yields 12, and acl
     * with hpt yields -12, which compareTo returns as is.
     */
    public int ordinalDifference(ProductCode productcode)
    {
        return ordinal - productcode.ordinal;
    }

    public final boolean equals(Object obj)
    {
        return this == obj;
    }

    public final Class getDeclaringClass()
    {
        Class class1 = getClass();
        Class class2 = class1.getSuperclass();
        // objectClass is loaded on first call and cached in a non-final static field. Since
        // ProductCode is final with Object as its superclass, the result is ProductCode's class.
        return class2 != (objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object"))) ? class2 : class1;
    }

    public final int hashCode()
    {
        return System.identityHashCode(this);
    }

    public final String getName()
    {
        return name;
    }

    public final int getOrdinal()
    {
        return ordinal;
    }

    /**
     * Matching is exact and case-sensitive, so "acl" or a null name finds nothing and throws
     * IllegalArgumentException with that name as the message.
     */
    public static ProductCode fromName(String name)
    {
        ProductCode values[] = VALUES;
        for(int i = 0; i < values.length; i++)
            if(values[i].getName().equals(name))
                return values[i];

        throw new IllegalArgumentException(name);
    }

    public static final ProductCode[] values()
    {
        ProductCode[] values;
        try
        {
            // The copy protects the shared table whose order readResolve and fromName depend on.
            // Anything thrown is rethrown unchanged rather than wrapped.
            values = (ProductCode[])VALUES.clone();
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
        return values;
    }

    static Class classForName(String s)
    {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    public int compareTo(Object obj)
    {
        // Throws ClassCastException for a non-ProductCode argument and NullPointerException for
        // null.
        return ordinalDifference((ProductCode)obj);
    }

    public String toString()
    {
        return name;
    }

    private Object readResolve()
    {
        return VALUES[ordinal]; // the constant itself, so that equals and hashCode hold after deserialization
    }

    /**
     * The unchecked cast to T, erased at runtime, lets any throwable, checked or not, propagate
     * without a throws clause at the call site.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T
    {
        throw (T)ex;
    }
    /**
     * Starts null and is set by getDeclaringClass on first use.
     */
    static Class objectClass;
    public static final ProductCode acl = new ProductCode("ACL", 0);
    public static final ProductCode htb = new ProductCode("HTB", 1);
    public static final ProductCode avq = new ProductCode("AVQ", 2);
    public static final ProductCode aml = new ProductCode("AML", 3);
    public static final ProductCode apg = new ProductCode("APG", 4);
    public static final ProductCode awc = new ProductCode("AWC", 5);
    public static final ProductCode awi = new ProductCode("AWI", 6);
    public static final ProductCode atv = new ProductCode("ATV", 7);
    public static final ProductCode rtf = new ProductCode("RTF", 8);
    public static final ProductCode adt = new ProductCode("ADT", 9);
    public static final ProductCode atb = new ProductCode("ATB", 10);
    public static final ProductCode app = new ProductCode("APP", 11);
    public static final ProductCode hpt = new ProductCode("HPT", 12);
    public static final ProductCode aup = new ProductCode("AUP", 13);
    public static final ProductCode ald = new ProductCode("ALD", 14);
    public static final ProductCode awt = new ProductCode("AWT", 15);
    public static final ProductCode aie = new ProductCode("AIE", 16);
    public static final ProductCode art = new ProductCode("ART", 17);
    private final String name;
    private final int ordinal;
    /**
     * Static initializers run in textual order, so this array must stay below the constants it
     * lists. Each constant's position must equal its ordinal, or readResolve would return the
     * wrong constant.
     */
    private static final ProductCode VALUES[] = {
        acl, htb, avq, aml, apg, 
        awc, awi, atv, rtf, adt, 
        atb, app, hpt, aup, ald, 
        awt, aie, art
    };

}
