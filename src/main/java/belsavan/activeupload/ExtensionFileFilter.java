/*
 * Decides which files a chooser or directory listing shows, from a comma-separated list of
 * patterns and an optional byte limit. It serves both JFileChooser, as a Swing filter, and
 * File.listFiles, as a java.io filter. addExtensions fills the pattern list and may turn on
 * accept-all. accept then lets directories through, and for other files tries each pattern in
 * order, applying the size limit to the first match.
 */
package belsavan.activeupload;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter implements java.io.FileFilter
{
    /**
     * Patterns as they stood between commas, untrimmed; accept trims them when comparing.
     */
    ArrayList extensions       = new ArrayList();
    String    description      = null;
    /**
     * Upper limit in bytes, compared with File.length; null means no limit.
     */
    Long      maxSize          = null;
    private boolean acceptAll          = false;

    /**
     * The same string is both the pattern list and the description, so "*.txt,*.log" is also what
     * the chooser displays.
     */
    public ExtensionFileFilter(String d)
    {
        this.addExtensions(d);
        this.description = d;
    }

    public ExtensionFileFilter(String e,String d)
    {
        this.addExtensions(e);
        this.description = d;
    }

    /**
     * Only the limit is set: with no patterns and accept-all off, accept rejects every regular
     * file until patterns are added or setAcceptAll(true) is called.
     */
    public ExtensionFileFilter(Long size)
    {
        this.maxSize = size;
    }

    public boolean accept(File f)
    {
        if (f.isDirectory())
        {
            return true;
        }

        if(this.isAcceptAll())
        {
            if(this.maxSize != null)
            {
                if(f.length() <= this.maxSize)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return true;
            }
        }

        Iterator ext = extensions.iterator();

        while(ext.hasNext())
        {
            String s = (String)ext.next();

            if(this.isWildcardPattern(s))
            {
                // getExtension lower-cases, so Photo.JPG gives "*.jpg", which still matches a
                // pattern "*.JPG" because this comparison ignores case.
                String extension = "*." + getExtension(f);
                if (extension.compareToIgnoreCase(s.trim()) == 0)
                {
                    if(this.maxSize != null)
                    {
                        if(f.length() <= this.maxSize)
                        {
                            return true;
                        }
                        else
                        {
                            // A matching file that is too large is rejected at once, without
                            // trying the remaining patterns.
                            return false;
                        }
                    }
                    else
                    {
                        return true;
                    }
                }
            }

            // Every pattern, wildcard or not, is also compared with the whole file name, and this
            // comparison is case-sensitive.
            if(f.getName().trim().compareTo(s.trim()) == 0)
            {
                if(this.maxSize != null)
                {
                    if(f.length() <= this.maxSize)
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return true;
                }
            }
        }

        return false;
    }

    public String getDescription()
    {
        return description;
    }

    public static String getExtension(File f)
    {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // i > 0 skips names whose only dot comes first, such as .profile, and the upper bound
        // skips a trailing dot; both give null.
        if (i > 0 && i < s.length() - 1)
        {
            ext = s.substring(i + 1).toLowerCase();
        }

        return ext;
    }

    public boolean isWildcardPattern(String extPattern)
    {
        if(extPattern.trim().startsWith("*."))
        {
            return true;
        }

        return false;
    }

    public void addExtensions(String exts)
    {
        String joker     = "*.*";
        String nojoker   = null;

        // Each entry before a comma is stored, and the tail after the last comma goes through the
        // recursive call, so "*.jpg, *.png" stores "*.jpg" and " *.png".
        if(exts.indexOf(',') != -1)
        {   //Si il y a des extensions multiples
            String extension;
            int indice = exts.indexOf(',');
            while(indice != -1)
            {
                extension = exts.substring(0,indice);

                // A "*.*" entry drops the earlier entries and everything after it in the string,
                // and turns on accept-all.
                if(extension.trim().compareTo(joker) == 0)
                {
                    this.extensions.clear();
                    this.extensions.add(extension);
                    this.setAcceptAll(true);
                    return;
                }

                this.extensions.add(extension);

                exts      = exts.substring(indice+1);

                indice = exts.indexOf(',');
            }
            this.addExtensions(exts);
        }
        else
        {
            if(exts.trim().compareTo(joker) == 0)
            {
                this.extensions.clear();
                // While accept-all stays on, accept returns before reading this list, so this
                // element is not compared.
                this.extensions.add(nojoker);
                this.setAcceptAll(true);
                return;
            }
            //Une seule extension
            this.extensions.add(exts);
        }
    }

    public void setMaxSize(Long m)
    {
        this.maxSize = m;
    }

    public void setAcceptAll( boolean b )
    {
        this.acceptAll = b;
    }

    public boolean isAcceptAll()
    {
        return this.acceptAll;
    }
}
