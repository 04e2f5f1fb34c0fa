package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MStartReaderApk;

import android.content.Intent;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;

public class MLaunchCardReader {
    /**
     * Opens the launcher activity of the given package through MSettings.context, which must
     * already be set.
     */
    public static void LaunchApk(String packagname){
        Intent LaunchintentTestReader = MSettings.context.getPackageManager().getLaunchIntentForPackage(packagname);
        // The package may not be installed or may have no launchable activity
        if (LaunchintentTestReader == null) return;
        MSettings.context.startActivity(LaunchintentTestReader);
    }
}
