/*
 * Loads the bytes of one Android asset into ddd: either the first asset whose name contains ".ddd"
 * or a file named by the caller. With a null AssetManager, no matching name, or an IOException,
 * ddd stays null and the exception is only printed.
 */
package eu.renvirel.stygy.commonlibrary.ddd_manages;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class GetDddFromAssets
{
    public byte[] ddd = null;

    public GetDddFromAssets(AssetManager assets)
    {
        if (assets == null) return;
        try
        {
            String[] list = assets.list("");
            String filename = getfilename(list);
            if (filename == null) return;
            InputStream is = assets.open(filename);
            // The buffer is sized from available(), so ddd holds at most that many bytes.
            this.ddd = new byte[is.available()];
            int off = 0, n;
            while (off < this.ddd.length && (n = is.read(this.ddd, off, this.ddd.length - off)) > 0) off += n;
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public GetDddFromAssets(AssetManager assets, String filename)
    {
        if (assets == null) return;
        try
        {
            assets.list("");
            if (filename == null) return;
            InputStream is = assets.open(filename);
            this.ddd = new byte[is.available()];
            int off = 0, n;
            while (off < this.ddd.length && (n = is.read(this.ddd, off, this.ddd.length - off)) > 0) off += n;
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive and first match in list order; indexOf must exceed 0, so "a.DDD" matches
     * but ".ddd" alone does not.
     */
    private String getfilename(String[] list)
    {
        if (list == null) return null;
        for (int i = 0; i< list.length; i++)
            if (list[i].toLowerCase().indexOf(".ddd")>0) return list[i];
        return null;
    }
}
