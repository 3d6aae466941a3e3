package belsavan.activeupload;

import java.util.ArrayList;

public class UrlParser
{
    /**
    *         Umm, the Url ?
    */
    private String url;

    /**
     *         Host name or adresse  (ip or dns)
     */
    private String host;

    /**
     *         Port associated with the host
     */
    private int port;

    /**
     *         The conainer for entire Url string, excwpt the protocol
     */
    private String pathAndQuery;

    /**
     *         The part of the url after '?', e.g. name=value
     */
    private String query;
    private String scriptPath;
    private ArrayList parameters;
    boolean secure = false;

    public UrlParser(){
    }

    /**
     *  public UrlParser(String url)
     * Parse the upload handler URL
     */
    public UrlParser(String url) throws UrlParsingException
    {
        this.url = url;
        String tmpChaine, tmpParam = null;

        // First, lets grab the URL prefix which is http://
        if(url.startsWith("http://"))
        {
            tmpChaine = url.substring("http://".length());
        }
        else
        {
            if(url.startsWith("https://"))
            {
                tmpChaine = url.substring("https://".length());
                secure = true;
            }
            else
                // Ok, this is not a HTTP link, but it's also possible that the asuthor forget to add the "http://"
                // as a prefix, in this case, we must throw an error to inform that there's something wrong, and
                // explicitely specify what's going wrong.
                throw new UrlParsingException("Could not find the protocol prefix (http://) in the upload url !");
        }

        // Second, we must get the host string from the url
        int index1 = tmpChaine.indexOf('/');
        if(index1 == -1) // something is wrong with the URL since there's no index found
        {
            throw new UrlParsingException("Could not find the first \"/\" after host name in the upload url !");
        }
        else
            host = tmpChaine.substring(0,index1);

        // Third, now lets get all after the host name (including "/" charachetr) until here we have /dummy/java/test/param.ext
        pathAndQuery = tmpChaine.substring(index1);

        // separating the Host name from the port if something like host:port is passed,
        // the applet must be capable to use the specified port
        int index2 = host.indexOf(':');
        if(index2 != -1) // found
        {
            /*
             *  initializing tmpParam with the port string and converting it to int
             */
            tmpParam = host.substring(index2+1, host.length());
            host = host.substring(0, index2);  // removing the unused string
            port = Integer.parseInt(tmpParam, 10);
        }
        else
        {   if ( ! secure )     // the standard doesn't specify a port, the browser will use port 80
                port = 80;
            else
                port = 443;
        }

        /*
         * Determining if the script_page parameter of the applet contains some name/value
         * pairs after the script name. Those parameters can be send to the server script.
         */

        index1 = pathAndQuery.indexOf('?');
        int cpt = 0;
        parameters = new ArrayList();
        boolean end = false;
        if(index1 != -1) // there are arguments
        {
            scriptPath = pathAndQuery.substring(0, index1);
            query = pathAndQuery.substring(index1+1, pathAndQuery.length());

            /*
             * Parsing of parameters (name/value) pairs separated from query by '?' and separated
             * from each others by '&', each parameter was associated by HttpParameter object.
             * Parameters were added to the ArrayList class attribute java
             */
            while(end == false)
            {
                index1 = query.indexOf('=');
                if(index1 != -1) // we found the first parameter
                {
                    String name = query.substring(0,index1);
                    String value = query.substring(index1+1, query.length());
                    if( (index1 = value.indexOf('&')) != -1) // Still parameters
                    {
                        query = value.substring(index1 + 1, value.length());
                        value = value.substring(0,index1);
                    }
                    else  // No more parameters
                        end = true;
                    parameters.add(new HttpParameter(name, value));
                    ++cpt;
                }
                else // There are no parameters but something is wrong with the queryString
                    throw new UrlParsingException("Parsing Errors with script parameters");
            }
        }
        else // No arguments/parameters
        {
            scriptPath = pathAndQuery;
            query = "";
        }
    }

    /**
     *  Gets the host attribute of the UrlParser object
     *
     *@return   The host value
     */
    public String getHost()
    {
        return host;
    }


    /**
     *  Sets the host attribute of the UrlParser object
     *
     *@param  host  The new host value
     */
    public void setHost(String host)
    {
        this.host = host;
    }


    /**
     *  Sets the port attribute of the UrlParser object
     *
     *@param  port  The new port value
     */
    public void setPort(int port)
    {
        this.port = port;
    }


    /**
     *  Gets the port attribute of the UrlParser object
     *
     *@return   The port value
     */
    public int getPort()
    {
        return port;
    }


    /**
     *  Sets the query attribute of the UrlParser object
     *
     *@param  query  The new query value
     */
    public void setQuery(String query)
    {
        this.query = query;
    }


    /**
     *  Gets the query attribute of the UrlParser object
     *
     *@return   The query value
     */
    public String getQuery()
    {
        return this.query;
    }


    /**
     *  Gets the parameterCount attribute of the UrlParser object
     *
     *@return   The parameterCount value
     */
    public int getParameterCount()
    {
        return parameters.size();
    }


    /**
     *  Sets the parameters attribute of the UrlParser object
     *
     *@param  parameters  The new parameters value
     */
    public void setParameters(ArrayList parameters)
    {
        this.parameters = parameters;
    }


    /**
     *  Gets the parameters attribute of the UrlParser object
     *
     *@return   The parameters value
     */
    public ArrayList getParameters()
    {
        return this.parameters;
    }


    /**
     *  Gets the pathAndQuery attribute of the UrlParser object
     *
     *@return   The pathAndQuery value
     */
    public String getPathAndQuery()
    {
        return this.pathAndQuery;
    }


    /**
     *  Gets the url attribute of the UrlParser object
     *
     *@return   The url value
     */
    public String getUrl()
    {
        return this.url;
    }


    public String getScriptPath()
    {
        return scriptPath;
    }


    public boolean isSecure()
    { return secure; }
}
