package eu.renvirel.stygy.commonlibrary.Ctools;

import android.content.res.AssetManager;

import eu.renvirel.stygy.commonlibrary.CAccessories;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a text file of the assets (e.g. the demo answer jsonsample.txt) into a String, as UTF-8.
 * Used by the MiniManager demo and planning screens.
 */
public class CGetStringFromAssestfile {

    static String group = "CGetStringFromAssestfile";

    /**
     * Returns null when assets or filename is null, or when the file cannot be opened or read.
     */
    public static String GetString(AssetManager assets, String filename) {
        if (assets == null) return null;
        if (filename == null) return null;
        try {
            InputStream is = assets.open(filename);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            is.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            CAccessories.myLogError(group, "GetString IOException = " + e.getLocalizedMessage());
        }
        return null;
    }
}
