/*
 * Combines several java.io file filters into one: a file passes when any member filter accepts it,
 * and then only if it also fits under an optional byte limit. Directories always pass, and an
 * empty list accepts every file within the limit.
 */
package belsavan.activeupload;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;

public class FileFilterList implements FileFilter
{
    private ArrayList filters = null;
    Long              maxSize    = null;

    public FileFilterList()
    {
        this.filters = new ArrayList();
    }

    public FileFilterList(Long size)
    {
        this.filters = new ArrayList();
        this.maxSize = size;
    }

    public boolean accept(File f)
    {
        // && binds tighter than ||, so with an empty list a file over the limit skips this branch,
        // finds no filter and gets false.
        if(f.isDirectory() || this.filters.isEmpty() && (this.maxSize == null || f.length() <= maxSize))
        {
            return true;
        }

        Iterator iter = this.filters.iterator();
        while(iter.hasNext())
        {
            FileFilter ff = (FileFilter)iter.next();

            // The first accepting filter decides; after the size check its result ends the loop.
            if(ff.accept(f))
            {
                if(this.maxSize != null)
                {
                    if(f.length() <= maxSize)
                    {
                        System.out.println(f.getName() + ":" + f.length() + " < " + maxSize);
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

    public void setFilters(ArrayList f)
    {
        this.filters = f;
    }

    public void addFilter(FileFilter f)
    {
        this.filters.add(f);
    }

    public ArrayList getFilters()
    {
        return this.filters;
    }

    public void setMaxSize(Long s)
    {
        this.maxSize = s;
    }

    public Long getMaxSize()
    {
        return this.maxSize;
    }
}
