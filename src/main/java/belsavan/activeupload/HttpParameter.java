/*
 * Holds one HTTP parameter as a name and value pair of strings.
 */
package belsavan.activeupload;

public class HttpParameter
{
    private String name;
    private String value;

    /**
     * Leaves name and value null until the setters are called.
     */
    public HttpParameter()
    {

    }

    public HttpParameter(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return this.value;
    }
}
