/*
 * Loads into ddd the first asset in the root asset folder whose name contains ".ddd". ddd stays
 * null when there is no asset manager, no match, or the listing or opening fails.
 */
package eu.renvirel.stygy.commonlibrary.Cddd_manages;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class GetDddFromAssets {

    public byte[] ddd = null;

    public GetDddFromAssets(AssetManager assetManager){
        if(assetManager == null)return;
        InputStream inputStream= null;
        try {
            //get all files in Assets folder
            String filename = getfilename(assetManager.list(""));
            if(filename == null)return;
            inputStream = assetManager.open(filename);
            // The buffer size comes from available(). The loop then keeps reading until the buffer
            // is full or read returns 0 or -1, because one read may return fewer bytes.
            ddd = new byte[inputStream.available()];
            int off = 0, n;
            while (off < ddd.length && (n = inputStream.read(ddd, off, ddd.length - off)) > 0) off += n;
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private String getfilename(String[] strings){
        if(strings == null)return null;
        for(int i=0;i<strings.length;i++){
            // search ddd:
            if(strings[i].toLowerCase().indexOf(".ddd") > 0)
                return strings[i];
            }
        return null;
    }
}
