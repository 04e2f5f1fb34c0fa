package eu.renvirel.stygy.commonlibrary.MonthView;

/**
 * HolidayStr writes these names as text into JSON and SQL and reads them back with valueOf.
 * Renaming a constant therefore breaks stored and received values.
 */
public enum Absence_type {
    worktime,       //  Munkavégzés
    possible_vacation,  //  elérhető szabi
    NORMAL,  //  Normál munkanap
    POT ,    //  Pótszabadság
    BETEG,   //  Betegszabi
    SZUL,
    MUNKAIDO_KEDV_TELJ,  //  Munkaidő kedvezmény teljes napos
    MUNKAIDO_KEDV_SZAKSZ,//  Munkaidő kedvezmény szakszervezeti
    FIZ_NELKUL,     //  Fizetés nélküli
    GYERMEK_GOND,   //  Gyermekgondozás
    CSUSZTATAS,     //  Csúsztatás
    ALLASIDO,       //  Állásidő
    PIHENONAP,      //  Pihenőnap
    IGAZOLATLAN,    //  Igazolatlan
    HIANYZO_KORONG, //  Hiányzó korong
    KULFOLD,        // Külföldön
    MUNKA_MASHOL,    // Munka máshol
    RENDKIVULI,      // Rendkívüli
    APANAP,          // Apa nap
    SZABADNAP,       // Szabadnap
    IGAZOLT_TAVOLLET, //Igazolt távollét
    EGYEB,          // Egyéb
    /**
     * Not an absence: it marks removal of every entry for a date, and is sent with "on" set to 0.
     */
    delete,
    NULL;
}
