package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class MToolDebug {
    //region Write string to File
    public static void writestringtofile(String fileName , String message) {
        // Overwrites fileName in the RenviRel folder on external storage. The folder is not
        // created here, and an IOException is dropped silently. A null message throws, uncaught.
        try {
            Log.e("writestringtofile ","FileName" + fileName);
            String extarnalstoragedir=Environment.getExternalStorageDirectory().toString()+"/" +"RenviRel";
            File myFile=new File(extarnalstoragedir,fileName);
            try (FileOutputStream fOut=new FileOutputStream(myFile);
                 OutputStreamWriter myOutWriter=new OutputStreamWriter(fOut)) {
                myOutWriter.write(message,0,message.length());
            }
        } catch (IOException e) {
            //Error
        }
    }
    //endregion
}
