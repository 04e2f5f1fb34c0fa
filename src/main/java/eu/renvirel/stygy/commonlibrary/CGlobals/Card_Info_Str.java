/*
 * Plain holder for an error code (0 by default) and message plus three Calendar dates that start
 * null.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

import java.util.Calendar;

public  class Card_Info_Str {
        public int errorcode=0;
        public String errormsg = null;
        public Calendar cardValidityStop=null;
        public Calendar memberStateCertificateEOV=null;
        public Calendar cardCertificateEOV = null;

        public  Card_Info_Str() {

        }

  }
