package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CDevice_types;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.CGlobals.Trep02;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import eu.renvirel.stygy.commonlibrary.CGlobals.UserStatement;
import eu.renvirel.stygy.commonlibrary.IMI.Driver_TokenStr;
import eu.renvirel.stygy.commonlibrary.IMI.Posting_ConfirmationStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import java.util.Calendar;

/**
 * Loads the rows of the 'config' table into MSettings and CGlobalDatas, derives the user statement
 * from them, and queues the statements that remove stored device and driver data.
 */
public class MManageDDDDataBase {


    /**
     * Shared by all instances. Setting it makes a config load in progress stop at the next row.
     */
    static Boolean ManageDDDDataBase_Is_Destroyed;
    SQLiteDatabase db = null;
    String group;


    public void GetSettingsFromConfig() {

        Cursor c;
        Calendar created = null;
        String Name = "";
        String Content = "";
        Boolean bluetoothmacaddressreaded = false;
        Boolean bluetoothmacaddressnamereaded = false;
        Boolean driveridreaded = false;
        try {
            // Only rows not marked deleted are read. They come sorted by Name, so if a name
            // appears twice, the later row overwrites the earlier one.
            c = db.rawQuery("SELECT Name, Content, Created  FROM  'config' where deleted=0 order by Name", null);

            // The device is reset before reading, so it stays NULL when there is no non-blank
            // 'device' row.
            CGlobalDatas.device = MSettings.device = CDevice_types.NULL;

            if (c.moveToFirst()) {
                do {
                    // Returning here also skips the missing-value handlers after the loop.
                    if (ManageDDDDataBase_Is_Destroyed) return;
                    try {
                        // Each column is read in its own try. A failure in one column is logged
                        // and does not stop the other two from being read.
                        Name = c.getString(0).trim();
                    } catch (Exception e) {
                        myLogAlways("GetSettingsFromConfig Name Exception = " + e.getLocalizedMessage());
                    }
                    try {
                        Content = c.getString(1).trim();
                    } catch (Exception e) {
                        myLogAlways("GetSettingsFromConfig Content Exception = " + e.getLocalizedMessage());
                    }
                    try {
                        created = CAccessories.StringToUTCCalendar(c.getString(2).trim());
                        myLog("Created = " + CAccessories.DatetoyyyyMMddHHmmss(created));
                    } catch (Exception e) {
                        myLogAlways("GetSettingsFromConfig Created Exception = " + e.getLocalizedMessage());
                    }

                    myLog("GetSettingsFromConfig Name = " + Name + " Content =" + Content);
                    // Blank content is skipped, so it never overwrites the current value. For
                    // BluetoothMacAddress, BluetoothMacAddressName and DriverId, a blank row
                    // counts as not read.
                    if (Content.trim().equals("")) continue;
                    switch (Name) {
                        case "EmailAddress":
                            MSettings.EmailAddress = Content;
                            break;
                        case "DriverFirstName":
                            MSettings.DriverFirstName = Content;
                            break;
                        case "DriverLastName":
                            MSettings.DriverLastName = Content;
                            break;
                        case "Birthday":
                            MSettings.DriverBirthday = MAccessories.StringToUTCCalendar(Content);
                            // The offsets are 5*60*60 = 18000 and 10*60*60 = 36000. A birthday
                            // stored as midnight becomes 05:00, and the password is built from
                            // 15:00 of the same day. Either way the yyyyMMdd day stays the same.
                            MSettings.DriverBirthday = MAccessories.DatesAddRealSec(MSettings.DriverBirthday, 5 * 60 * 60);
                            MSettings.PasswordfromBirthday = CAccessories.DatetoPasswordyyyyMMdd(CAccessories.DatesAddRealSec(MSettings.DriverBirthday, 10 * 60 * 60));
                            myLog("Content = " + Content + " MSettings.DriverBirthday = "
                                    + CAccessories.DatetoyyyyMMdd(MSettings.DriverBirthday) + " MSettings.PasswordfromBirthday = " + MSettings.PasswordfromBirthday);
                            break;
                        case "EnableVoiceAutomaticManage":
                            // Only an exact, upper-case "YES" enables this. BusDriver below also
                            // accepts "yes", "true" and "TRUE".
                            MSettings.EnableVoiceAutomaticManage = Content.trim().equals("YES");
                            break;
                        case "DriverCardValidityStop":
                            MSettings.DriverCardValidityStop = MAccessories.StringToUTCCalendar(Content);
                            myLog("Card_info DriverCardValidityStop");
                            break;
                        case "MemberStateCertificateEOV":
                            MSettings.memberStateCertificateEOV = MAccessories.StringToUTCCalendar(Content);
                            myLog("Card_info MemberStateCertificateEOV");
                            break;
                        case "CardCertificateEOV":
                            MSettings.cardCertificateEOV = MAccessories.StringToUTCCalendar(Content);
                            myLog("Card_info CardCertificateEOV");
                            break;
                        case "BusDriver":
                            MSettings.ISBUS = (Content.trim().toUpperCase().equals("YES") || Content.trim().toUpperCase().equals("TRUE"));
                            break;
                        case "Offsettime":
                            // A non-numeric value throws here. The outer catch then abandons all
                            // remaining rows and skips the missing-value handlers. The same holds
                            // for every Integer.valueOf and enum valueOf in this switch.
                            MSettings.Offsetmobiletime = Integer.valueOf(Content);
                            break;
                        case "DriverId":
                            MSettings.DriverId = Content.trim();
                            myLog("MSettings.DriverId = " + MSettings.DriverId);
                            driveridreaded = true;
                            break;
                        case "BluetoothMacAddress":
                            MSettings.BluetoothMacAddress = Content;
                            bluetoothmacaddressreaded = true;
                            break;
                        case "BluetoothMacAddressName":
                            MSettings.BluetoothMacAddressName = Content;
                            bluetoothmacaddressnamereaded = true;
                            break;
                        case "worktimeset":
                            // Any non-blank content sets this to true. The value itself is never
                            // looked at.
                            MSettings.worktimeset = true;
                            break;
                        case "Actual_device_type":
                            MSettings.FirmwareType = Content.trim();
                            break;

                        case "BluetoothModuleSoftwareVersionNumber":
                            CGlobalDatas.BluetoothModuleSoftwareVersionNumber = MSettings.BluetoothModuleSoftwareVersionNumber = Content.trim();
                            break;

                        case "IMEI":
                            MSettings.IMEI = Content.trim();
                            break;

                        case "device":
                            // The content must match a CDevice_types constant name exactly,
                            // otherwise the load is abandoned.
                            CGlobalDatas.device = MSettings.device = CDevice_types.valueOf(Content.trim());
                            myLog("3. MSettings.device = " + MSettings.device.name());
                            break;

                        case "local":
                            MSettings.LocalLanguage = Content;
                            CGlobalDatas.LocalLanguage = Content;
                            break;

                        case "company_group":
                            CGlobalDatas.company_group = Content.trim();
                            // This one group value also copies the group into Company_name and
                            // marks the driver as joined to the company.
                            if (CGlobalDatas.company_group.equals("Waberers")) {
                                CGlobalDatas.Company_name = CGlobalDatas.company_group;
                                CGlobalDatas.join_to_company = true;
                            }
                            break;

                        case "subscriptionLevel":
                            MSettings.subscriptionLevel = SubscriptionLevels.valueOf(Content.trim());
                            myLog("3. MSettings.subscriptionLevel = " + MSettings.subscriptionLevel.name());
                            break;

                        case "CheckBaseOfWorkingTime":
                            MSettings.CheckBaseOfWorkingTime = (Content.trim().equals("YES"));
                            break;
                        case "CheckNightWorking":
                            MSettings.CheckNightWorking = (Content.trim().equals("YES"));
                            break;
                        case "Law_night_start":
                            CGlobalDatas.Law_night_start = Integer.valueOf(Content);
                            break;
                        case "Law_night_stop":
                            // Only the stop value flags the work time setting as modified. A
                            // Law_night_start row alone does not.
                            CGlobalDatas.WorkTimeSettingModified = true;
                            CGlobalDatas.Law_night_stop = Integer.valueOf(Content);
                            break;
                        case "Shift_night_start":
                            CGlobalDatas.StartNight22 = Integer.valueOf(Content);
                            break;
                        case "Shift_night_stop":
                            CGlobalDatas.StopNinght06 = Integer.valueOf(Content);
                            break;
                        case "AcceptGDPR":
                            MSettings.AcceptGDPR = Content.trim().equals("YES");
                            break;
                        case "AcceptNewsLetters":
                            MSettings.AcceptNewsLetters = CGlobalDatas.AcceptNewsLetters = Content.trim().equals("YES");
                            break;

                        case "IsEndOfBetaTest":
                            myLog("IsEndOfBetaTest = " + Content);
                            MSettings.IsEndOfBetaTest = Content.trim().equals("YES");
                            break;

                        case "driver_s_license_number":
                            MSettings.driver_s_license_number = Content.trim();
                            myLog("4. MSettings.driver_s_license_number = " + MSettings.driver_s_license_number);
                            break;

                        case "Company_id":
                            MSettings.Company_id = Integer.valueOf(Content);
                            break;

                        case "Company_name":
                            MSettings.Company_name = Content.trim();
                            break;

                        case "reduced_rest_strict":
                            CGlobalDatas.reduced_rest_strict = Content.trim().equals("YES");
                            break;

                        case "StopWarningTime1":
                            MSettings.StopWarningTime1 = Integer.valueOf(Content);
                            // The second warning is half the first from 600 upward, and otherwise
                            // disabled. For example, 900 gives 450, while 599 gives 0.
                            if (MSettings.StopWarningTime1 >= 600) {
                                MSettings.StopWarningTime2 = MSettings.StopWarningTime1 / 2;
                            } else {
                                MSettings.StopWarningTime2 = 0;
                            }
                            break;

                        case "RegisteredUser":
                            myLog("RegisteredUser = " + Content);
                            CGlobalDatas.RegisteredUser = (Content.trim().toUpperCase().equals("YES") || Content.trim().toUpperCase().equals("TRUE"));
                            break;

                        case "WaitForAcceptdeviceWasChanged":
                            myLog("WaitForAcceptdeviceWasChanged = " + Content);
                            CGlobalDatas.WaitForAcceptdeviceWasChanged = (Content.trim().toUpperCase().equals("YES") || Content.trim().toUpperCase().equals("TRUE"));
                            break;

                        case "community_tax_number"://Stores last validated community tax number
                            myLog("community_tax_number = " + Content);
                            CGlobalDatas.validated_community_tax_number = Content;
                            // This field is shared with community_tax_number_invalid. Because
                            // "community_tax_number" sorts before "community_tax_number_invalid",
                            // the invalid row's Created wins when both rows exist.
                            CGlobalDatas.validated_community_tax_number_at = created;
                            break;

                        case "community_tax_number_invalid"://Stores last invalid community tax number
                            myLog("community_tax_number = " + Content);
                            CGlobalDatas.validated_community_tax_number_invalid = Content;
                            CGlobalDatas.validated_community_tax_number_at = created;
                            break;

                        case "Deadline_is_written_into_Google_Calendar":
                            // The content is lower-cased first, so it only parses into TriState
                            // constants whose names are lower case.
                            CGlobalDatas.Deadline_is_written_into_Google_Calendar = TriState.valueOf(Content.trim().toLowerCase());
                            break;

                        case "warning_before_nextcardreading":
                            CGlobalDatas.warning_before_nextcardreading = Integer.valueOf(Content);
                            break;

                        case "warning_before_nexttachographdownloading":
                            CGlobalDatas.warning_before_nexttachographdownloading = Integer.valueOf(Content);
                            break;

                        case "warning_before_nextservice":
                            CGlobalDatas.warning_before_nextservice = Integer.valueOf(Content);
                            break;

                        case "warning_before_renewalcard":
                            CGlobalDatas.warning_before_renewalcard = Integer.valueOf(Content);
                            break;
                        case "Application_has_been_introduced":
                            CGlobalDatas.Application_has_been_introduced = true;
                            break;

                        case "Overview":
                            // Accepts "yes" or "true" in any case. Any other text gives false.
                            CGlobalDatas.downloaderConfiguration.Overview = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "Activities":
                            CGlobalDatas.downloaderConfiguration.Activities = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "EventsandFaults":
                            CGlobalDatas.downloaderConfiguration.EventsandFaults = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "DetailedSpeed":
                            CGlobalDatas.downloaderConfiguration.DetailedSpeed = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "TechnicalData":
                            CGlobalDatas.downloaderConfiguration.TechnicalData = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "trep02":
                            // Content was already trimmed when read, so no further trim is needed
                            // before the enum lookup.
                            CGlobalDatas.trep02 = Trep02.valueOf(Content);
                            break;
                        case "setabledays":
                            CGlobalDatas.setabledays = Integer.valueOf(Content);
                            break;

                        case "crossborder_enter_automatically":
                            CGlobalDatas.crossborder_enter_automatically = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "get_crossborder_signal":
                            CGlobalDatas.get_crossborder_signal = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "is_voice_exist":
                            // Content is "<voice language>;<1 if voice exists>"
                            try {
                                // Exactly two parts are required, for example "en;1" gives
                                // language "en" with voice present. "en;" splits into a single
                                // part, so it is ignored. In that case, and on any exception, the
                                // previous values are kept.
                                if (Content.split(";").length == 2) {
                                    CGlobalDatas.voice_language = Content.split(";")[0];
                                    CGlobalDatas.is_voice_exist = Content.split(";")[1].equals("1");
                                }
                            } catch (Exception e) {
                            }

                            break;
                        case "dafni_introduced":
                            CGlobalDatas.dafni_introduced = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "speaker_on":
                            CGlobalDatas.speaker_on = Content.trim().toUpperCase().replace("YES", "TRUE").equals("TRUE");
                            break;
                        case "Posting_company_id":
                            // The token object is created by whichever Posting_ row comes first,
                            // so all of these rows fill the same object whatever their order.
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.company_id = Integer.valueOf(Content.trim());
                            break;
                        case "Posting_company_name":
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.company_name = Content.trim();
                            break;
                        case "Posting_driver_card_id":
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.driver_card_id = Content.trim();
                            break;
                        case "Posting_driver_first_name":
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.driver_first_name = Content.trim();
                            break;
                        case "Posting_driver_last_name":
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.driver_last_name = Content.trim();
                            break;
                        case "Posting_native_language_code":
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.native_language_code = Content.trim();
                            break;
                        case "Posting_token":
                            if (CGlobalDatas.driver_token == null) CGlobalDatas.driver_token = new Driver_TokenStr();
                            CGlobalDatas.driver_token.token = Content.trim();
                            break;
                        case "Posting_licence_number":
                            // The confirmation object is created lazily in the same way as
                            // driver_token.
                            if (CGlobalDatas.posting_confirmation == null) CGlobalDatas.posting_confirmation = new Posting_ConfirmationStr();
                            CGlobalDatas.posting_confirmation.licence_number = Content.trim();
                            break;
                        case "Posting_birthday":
                            if (CGlobalDatas.posting_confirmation == null) CGlobalDatas.posting_confirmation = new Posting_ConfirmationStr();
                            CGlobalDatas.posting_confirmation.birthday = Content.trim();
                            break;
                        case "Posting_Numberplate":
                            if (CGlobalDatas.posting_confirmation == null) CGlobalDatas.posting_confirmation = new Posting_ConfirmationStr();
                            CGlobalDatas.posting_confirmation.Numberplate = Content.trim();
                            break;


                    }

                } while (c.moveToNext());
            }
            c.close();

            // These handlers run only when the loop finishes without an exception and without the
            // destroyed flag being set.
            if (!bluetoothmacaddressreaded)
                ThereIsNotBluetoothMacAddress();
            if (!bluetoothmacaddressnamereaded)
                ThereIsNotBluetoothMacAddressName();
            if (!driveridreaded)
                ThereIsNotDriverId();
        } catch (Exception e) {
            // Settings already assigned before the failure stay in place. Later rows are not
            // applied.
            MAccessories.myLogError(group, "GetSettingsFromConfig whole Exception = " + e.getLocalizedMessage());
        }
    }

    /**
     * Derives CGlobalDatas.userStatement from RegisteredUser, the subscriptions object and
     * subscriptionLevel. These have to be loaded first, for example by GetSettingsFromConfig.
     */
    public void set_userstatement() {

        myLog("set_userstatement");
        // The statement is reset first, so an unregistered user always ends with Null.
        CGlobalDatas.userStatement = UserStatement.Null;

        if (!CGlobalDatas.RegisteredUser) return;

        CGlobalDatas.userStatement = UserStatement.registred;

        myLog("subscriptionLevel = " + MSettings.subscriptionLevel.name());

        if (MSettings.subscriptions != null)
        {
            // A free subscription gives full status whatever subscriptionLevel says.
            if (MSettings.subscriptions.is_free) {
                CGlobalDatas.userStatement = UserStatement.fullsubscription;
                return;
            }
        }

        // Levels not listed here leave the statement at registred.
        switch (MSettings.subscriptionLevel) {
            case full:
                CGlobalDatas.userStatement = UserStatement.fullsubscription;
                break;
            case simple:
                CGlobalDatas.userStatement = UserStatement.simplesubscription;
                break;
            case first_test:
                CGlobalDatas.userStatement = UserStatement.first_test;
                break;
        }

    }

    /**
     * Removes the stored Bluetooth device. The config rows are deleted outright, not marked
     * deleted, and the in-memory values are cleared here rather than by reading config again.
     */
    public void DeleteBluetoothDevice() {
        // This replaces "@Name" inside the SQL text. It is not a bound parameter.
        String newSQL = "Delete from 'config' where Name='@Name'".replace("@Name", "BluetoothMacAddress");
        SQLQUEUE_add(newSQL);
        MSettings.BluetoothMacAddress = "";

        newSQL = "Delete from 'config' where Name='@Name'".replace("@Name", "BluetoothMacAddressName");
        SQLQUEUE_add(newSQL);
        MSettings.BluetoothMacAddressName = "";
    }

    /**
     * Removes the driver's identity and the per-driver tables on a separate thread, so the caller
     * does not wait while the statements are queued.
     */
    private void DeleteDriver() {
        (new Thread(new Runnable() {

            public void run() {

                String newSQL;
                newSQL = "Delete from 'config' where Name='@Name'".replace("@Name", "DriverFirstName");

                SQLQUEUE_add(newSQL);
                MSettings.DriverFirstName = "";

                newSQL = "Delete from 'config' where Name='@Name'".replace("@Name", "DriverLastName");
                SQLQUEUE_add(newSQL);
                MSettings.DriverLastName = "";

                newSQL = "Delete from 'config' where Name='@Name'".replace("@Name", "DriverId");
                SQLQUEUE_add(newSQL);
                MSettings.DriverId = "";

                // 'events' is dropped and not recreated here.
                SQLQUEUE_add("DROP TABLE IF EXISTS 'events'");
                // 'dynamic_events' is dropped first so that the CREATE IF NOT EXISTS that follows
                // builds a new, empty table with this layout. Without the drop, an existing table
                // would keep its rows and columns.
                SQLQUEUE_add("DROP TABLE IF EXISTS 'dynamic_events'");


                SQLQUEUE_add("CREATE TABLE IF NOT EXISTS 'dynamic_events'("
                        /** Primary Key */
                        + " 'Id' Integer Primary Key AUTOINCREMENT NOT NULL "
                        /** general data */
                        + ",'driver_id' CHAR(22) NOT NULL DEFAULT ('')"
                        + ", 'staff' TINYINT(1) NOT NULL DEFAULT (0)"
                        + ",'driver_type' TINYINT(1) NOT NULL DEFAULT (0)"
                        + ", 'slot_number' TINYINT(1) NOT NULL DEFAULT (0)"                 //additional info
                        + ",'card_statement' TINYINT(1) NOT NULL DEFAULT (0)"               //additional info
                        /** data from tachograph */
                        + ",'Odometer' INTEGER NOT NULL DEFAULT (0)"
                        + ",'Numberplate'  CHAR(22) NOT NULL DEFAULT ('')"
                        + ",'tachograph_time' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)"
                        + ", 'driver_activity' CHAR(20) NOT NULL DEFAULT ('')"      //not number!
                        /** standard data for database */
                        + ",'Created' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)"
                        + ", 'Source' CHAR(1)NOT NULL DEFAULT ('T')"
                        /** upload data */
                        + ", 'WasUploaded' TINYINT(1) NOT NULL DEFAULT (0) "
                        + ",'SuccesfulUploaded' TINYINT(1) NOT NULL DEFAULT (0) "//Succesful upload
                        + ",'UploadedTime' DateTime NOT NULL DEFAULT (CURRENT_TIMESTAMP)"
                        + ",'Deleted' TINYINT(1) NOT NULL DEFAULT (0)"
                        + ");");

                // These tables are dropped and not recreated here.
                SQLQUEUE_add("DROP TABLE IF EXISTS 'start_events'");

                SQLQUEUE_add("DROP TABLE IF EXISTS 'MOperatorView'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'BasicCardView'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'CompensationView'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'Location'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'Location_Provider_Statement'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'NoExtendedDrivingTime_NoReducedDailyRest'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'RestButtons'");
                SQLQUEUE_add("DROP TABLE IF EXISTS 'Staff_Statement'");



                // Called after every statement above has been queued.
                DriverHasBeenDeleted();

            }
        })

        ).start();
    }


}
