/*
 * Mutable holder of two Calendar markers, week and rest counters, three country codes defaulting
 * to 24, and the applied law, which defaults to Eu561. clone is shallow, so a copy shares the
 * end_of_workday and end_rest Calendar objects with the original. It returns null only if
 * super.clone refuses, which implementing Cloneable rules out.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

import eu.renvirel.stygy.commonlibrary.Ctools.type_of_used_law;

import java.util.Calendar;

public class GhostStr implements Cloneable
    {

        public Calendar end_of_workday=null;
        public Calendar end_rest=null;

        public int no_week_start2=0;
        public int rest_last=0;
    public int driverhostcountry = 24;
    public int vehicleHostCountry = 24;
    public int startrestcountry = 24;
        public type_of_used_law Used_law=type_of_used_law.Eu561;

        @Override
        public Object clone()
            {
            try
                {
                return (GhostStr) super.clone();
                }
            catch (CloneNotSupportedException e)
                {
                return null;
                }
            }

    }
