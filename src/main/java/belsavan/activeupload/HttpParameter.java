package belsavan.activeupload;

public class HttpParameter
{
    private String username;
    private String password;

    public HttpParameter()
    {

    }

    public HttpParameter(String user, String pass)
    {
        this.username = user;
        this.password = pass;
    }

    public String getUsername()
    {
        return this.username;
    }

    public void setUsername(String user)
    {
        this.username = user;
    }

    public void setPassword(String pass)
    {
        this.password = pass;
    }

    public String getPassword()
    {
        return this.password;
    }
}
