package BravoNo.LBluetoothCommunication;

import java.util.Arrays;

/**
 * Status codes from device answers. Ids are stored as bytes, so values above 127 are written as
 * negatives: -96 is 0xA0, -18 is 0xEE.
 */
public enum PeterAnswer {


    /**
     * Returned only by getvalue(byte[], byte), never by the single-byte lookup.
     */
    foreign   (-2),  //related to header byte different than 0xDA
    non       (-1), //it is empty, null to send
    nem       (0),  //nem, no
    igen      (1),     //igen, yes
    ok        (2),         //ok
    indokolatlan_keres (0x10),  //= 16  indokolatlan keres,unjustified request
    a_funkcio_mar_el          (18),  //a funkcio mar el, Data is not sent due to (already running) function.
    nem_letezo_parancs        (19),  // nem letezo parancs, nem letezo, non-existent command
    nincs_startbyte           (0x7a),  //= 122 a parancsbol hianyzik a '[' startbyte
    dlc_hiba                  (0x7D),  // 125
    crc_hiba                  (0x7c),  // 124 crc hiba, crc error
    nincs_stopbyte            (0x75),  // = 117 a parancsbol hianyzik a ']' stopbyte
    hiba                      (0x7f),  // 127
    varj                      (0x78), //( 120) Please wait.
    ido_tullepes              (0x71), // (113) time overstep, idolepes
    tomb_csordulas            (0x72), // tömb csordulas, (114) Array overflow.
    adat_elakadt              (0x73), // adat elakadt, (115) Data got stuck.
    rovid_parancs             (-96), //short command,  rövid parancs
    hosszu_parancs            (-95), // long commando,  ( (hosszú parancs)
    feldolgozas               (-86), // processing ( feldolgozás)
    kesz                      (-81), // ready (kész)
    buntetes_hivasa           (-78), // calling fine ( büntetés hívása)
    app_verzio                (-69),    //  ( 0xBB APP verzio) = 187  , app version ( app verzio)
    bl_verzio                 (-68),    // app unström verzio (BL verzio)
    event                     (-32),            // (0xE0)  = -32
    app_elhagyasa             (-20),            //requests Bootloader APP to leave and start (0xEC)
    ee_iras                   (-18);          // EEPROM_Write_Data  EEPROM must be written

    private final byte id;

    PeterAnswer(int id) { this.id = (byte)id; }
    public byte getid() { return id; }

    /**
     * Needs at least 4 bytes, with 0xDA at index 0. The status is read from index 3, and anything
     * else gives non.
     */
    public static PeterAnswer getvalue(byte[] Answer) {
        if(Answer == null) return PeterAnswer.non;
        if(Answer.length < 4) return PeterAnswer.non;

        if(!BytesEqual((byte)0xDA, Answer[0])) return PeterAnswer.non;

        return getvalue( Answer[3]);
    }
    public static PeterAnswer getvalue(byte[] Answer, byte Startbyte) {
        if(Answer == null) return PeterAnswer.non;
        if(Answer.length < 4) return PeterAnswer.non;

        // When the first byte is not 0xDA: if it equals Startbyte, the answer is non; any other
        // first byte makes it foreign.
        if(!BytesEqual((byte)0xDA, Answer[0])) {

            if(!BytesEqual(Startbyte, Answer[0])) {
                return PeterAnswer.foreign;
            }
            return PeterAnswer.non;

        }

        return getvalue( Answer[3]);
    }


    /**
     * Unknown codes map to non, so non means both "no answer" and "unrecognised status".
     */
    private static PeterAnswer getvalue(byte b1) {

        switch (b1) {
            case 0x71: /* 113 time overstep, idolepes*/  return  ido_tullepes;
            case 0x72: /* 114 tomb csordulas, (Array overflow.)*/  return  tomb_csordulas;
            case 0x73: /* 115 adat elakadt, (Data got stuck.)*/  return  adat_elakadt;
            case 0x75: /* = 117 a parancsbol hianyzik a ']' stopbyte*/  return  nincs_stopbyte;

            case 0x78: /*120 varj kerem, (Please wait.)*/  return  varj;
            case 0x7A: /*122 a parancsbol hianyzik a '[' startbyte*/return  nincs_startbyte;
            case 0x7C: /* 124 crc hiba, crc error*/  return  crc_hiba;
            case 0x7D: /* 125 dlc hibas hossz, dlc hossz hibas*/  return  dlc_hiba;
            case 0x7F: /*127 hibas, general error*/  return  hiba;
            case (byte)0xA0: /*  -96,160 rovid parancs(short command)*/  return  rovid_parancs;
            case (byte)0xA1: /*  -95,161 hosszu parancs (long command,  ( (hosszú parancs))*/  return  hosszu_parancs;
            case (byte)0xAA: /* -86,170 feldolgozas, processing*/  return  feldolgozas;
            case (byte)0xAF: /* -81,175 keszen all, (ready)*/  return  kesz;
            case (byte)0xB2: /* -78,178 buntetes hivasa (calling fine (bunetes hivasa))*/
                return buntetes_hivasa;
            case (byte)0xBB: /* -69, 187,  app verzio*/
                return app_verzio;
            case (byte)0xBC: /* -68,188   app unström verzio (BL verzio)*/  return  bl_verzio;
            case (byte)0xE0: /* -32, 224 */  return  event;
            case (byte)0xEC: /* -20 app elhagyasa requests Bootloader APP to leave and start */ return app_elhagyasa;
            case (byte)0xEE: /* -18 ee iras EEPROM must be written*/ return ee_iras;
            case 0x00: /*0 nem (No)*/  return  nem;
            case 0x01: /*  1 igen  (Yes)*/ return  igen;
            case 0x02: /*  2 Ok    (Ok)*/return  ok;
            case 0x10: /*  16 Unjustified request*/    return  indokolatlan_keres;
            case 0x12: /*  18   It is not sent due to (already running) function.*/  return  a_funkcio_mar_el;
            case 0x13: /*  19 nem letezo, non-existent command*/ return  nem_letezo_parancs;

            default: return PeterAnswer.non;
        }
    }
    public static PeterAnswer[] getvaules(byte[] Answer) {
        if(Answer == null) return null;
        if(Answer.length < 4) return null;

        if(!BytesEqual((byte)0xDA, Answer[0])) return null;

        // The array length is taken from Answer[1], and every byte from index 3 on fills slot i-3.
        // Answer[1] must therefore be non-negative and at least Answer.length - 3.
        PeterAnswer[] PeterAnsware = new PeterAnswer[ Integer.valueOf(Answer[1])];
        for(int i=3; i<Answer.length; i++) {
            PeterAnsware[i-3] = getvalue(Answer[i]);
        }
        return PeterAnsware;
    }
    private static Boolean BytesEqual(byte[] array1,  byte[] array2 ) {

        if(Arrays.equals(array1, array2)) return true;
        return false;
    }
    private static Boolean BytesEqual(byte b1,  byte b2) {
        if(Byte.compare(b1, b2) == 0) return true;
        return false;
    }
}
