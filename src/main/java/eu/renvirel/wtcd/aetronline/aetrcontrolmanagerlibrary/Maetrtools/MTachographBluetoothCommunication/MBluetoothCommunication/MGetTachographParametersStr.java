package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import java.util.Calendar;

/**
 * Request parameters for reading tachograph data: a UTC time window, and which parameter groups
 * and driver card data to output.
 */
public class MGetTachographParametersStr {


  /***
    *  Az adatkiíratások kezdetének és végének dátuma
    *
    */

 public    Calendar        From = MAccessories.CalendarNowUTCAddDays(-10) ;
 /**
  * The defaults cover the last 10 days up to now, in UTC; the constructor replaces them.
  */
 public   Calendar        To = MAccessories.calendarnowUTC();
  /***
   *   Milyen adatokat szeretnénk megjeleníteni?
   *   Driver card: járművezetői kártya adatok
   *   Kiírandó paraméterek:
   *   trep3: a 3-as paraméterek
   *   trep4: a 4-es paraméterek
   *   trep5: a 5-ös paraméterek
    */
  public   Boolean   trep3 = false;
  public   Boolean   trep4 = false;
  public   Boolean   trep5 = false;
  /**
   * No default; stays null until set.
   */
  public   Boolean   DriverCard;

  public MGetTachographParametersStr(Calendar from, Calendar to, Boolean trep3, Boolean trep4,
          Boolean trep5, Boolean driverCard) {
      From = from;
      To = to;
      this.trep3 = trep3;
      this.trep4 = trep4;
      this.trep5 = trep5;
      DriverCard = driverCard;
  }
}
