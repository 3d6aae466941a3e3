/*
 * Defines a closed set of eight edition constants in the typesafe-enum style. The private
 * constructor means only the static fields below ever exist, each with a name and an ordinal.
 * Lookups go through VALUES, where each constant's position matches its ordinal, so fromName,
 * values and readResolve all depend on that order. Identity-based equals and hashCode, together
 * with readResolve, keep one instance per constant even across serialization, and compareTo orders
 * constants by ordinal.
 */
package belsavan.activeupload;

import java.io.Serializable;

public final class Edition
    implements Serializable, Comparable
{
    private Edition(String s, int i)
    {
        ordinal = i;
        name = s;
    }

    /**
     * Cloning always throws, so no second instance of a constant can be made and identity equality
     * stays valid.
     */
    protected final Object clone()
        throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    /**
     * Returns a signed difference rather than -1, 0 or 1; for example, sl (2) against d1 (0) gives
     * 2, and the reverse gives -2.
     */
    public int ordinalDifference(Edition edition)
    {
        return ordinal - edition.ordinal;
    }

    public final boolean equals(Object obj)
    {
        return this == obj;
    }

    public final Class getDeclaringClass()
    {
        Class class1 = getClass();
        Class class2 = class1.getSuperclass();
        // Compares the superclass with a lazily cached java.lang.Object class. Edition is final
        // and extends Object directly, so this returns Edition's own class.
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
     * Linear, case-sensitive search over the names; an unknown name such as "d1" throws
     * IllegalArgumentException carrying that name.
     */
    public static Edition fromName(String name)
    {
        Edition values[] = VALUES;
        for(int i = 0; i < values.length; i++)
            if(values[i].getName().equals(name))
                return values[i];

        throw new IllegalArgumentException(name);
    }

    public static final Edition[] values()
    {
        Edition[] values;
        try
        {
            // Returns a copy so callers cannot alter the shared array that fromName and
            // readResolve index; rethrow passes any throwable on unchanged.
            values = (Edition[])VALUES.clone();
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
        // Throws ClassCastException for a non-Edition argument.
        return ordinalDifference((Edition)obj);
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
     * Casting to the erased type parameter lets a checked exception escape without being declared
     * or wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T
    {
        throw (T)ex;
    }
    static Class objectClass;
    public static final Edition d1 = new Edition("D1", 0);
    public static final Edition d4 = new Edition("D4", 1);
    public static final Edition sl = new Edition("SL", 2);
    public static final Edition sc = new Edition("SC", 3);
    public static final Edition s1 = new Edition("S1", 4);
    public static final Edition s4 = new Edition("S4", 5);
    public static final Edition wl = new Edition("WL", 6);
    public static final Edition wc = new Edition("WC", 7);
    private final String name;
    private final int ordinal;
    /**
     * Must come after the constant declarations, which are still null until initialized, and must
     * list them in ordinal order, because readResolve uses the ordinal as an index here.
     */
    private static final Edition VALUES[] = {
        d1, d4, sl, sc, s1, 
        s4, wl, wc
    };

}
