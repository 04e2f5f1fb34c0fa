/*
 * Mutable state record carried from one event to the next by the rules checks. It holds counters
 * in seconds, counts, flags, three compensation slots and alarm markers. Most budget counters
 * start at their limits from MAETRConstants, and the compensation deadlines start at negated rest
 * lengths. clone gives each copy its own break_history, while Calendar fields stay shared with the
 * original and the static ferry fields are shared by every instance. CompareDrivereventtype
 * matches the current event_code against a driver event type.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;

import java.util.Calendar;

//------------------------------------------------------
// Moving string data of  Conditional regulametum 561
//-----------------------------------------------------



public class MAETRstr implements Cloneable
    {
        public int NoEventsLine=0;
        public Mtype_of_event_code event_code=Mtype_of_event_code.first;
        public Calendar date=null;
        public Calendar start_main=null;
        public int dt=0;
        public Boolean divided_daily_rest_b=false;          //If division of daily rest started
        public int availability_time=0;                     //Used automatically during divided daily rest

        /**
         * Each instance gets its own object, and clone duplicates it, so copied states do not
         * share break history.
         */
        public Mbreak_record break_history=new Mbreak_record();


        /**
         * Starts at 16200 s, the continuous driving maximum; the night variant starts at 10800 s.
         */
        public int continuously_driving=MAETRConstants.continuously_driving_max;
        public int continuously_driving_night=MAETRConstants.continuously_driving_night_max;
        public int napivezeteseiido=MAETRConstants.napivezetesiido_max;
        public int meghosszabbitott_napivezetesiido=MAETRConstants.meghosszabbitott_napivezetesiido_max;
        public int heti_vezetesiido=MAETRConstants.heti_vezetesiido_max;
        public int ketheti_vezetesiido_paros=MAETRConstants.ketheti_vezetesiido_max;
        public int ketheti_vezetesiido_paratlan=MAETRConstants.ketheti_vezetesiido_max;
        /**
         * Starts at 86400 - 32400 = 54000 s.
         */
        public int d_napi_pihenoido=MAETRConstants.daily_rest_max - MAETRConstants.napivezetesiido_max;              //time in sec. Min then 9 hours
        public int oneday_rest=MAETRConstants.daily_rest_max;
        public Boolean staff=false;
        public Boolean BusPostponeenabled=false;

        public String HostCountry="";
        public int DtOfStrangeCountry=0;  //No need the value, If right country conditions


        /**
         * The staff variant starts at 108000 - 32400 = 75600 s.
         */
        public int staff_d_napi_pihenoido=MAETRConstants.staff_daily_rest_max - MAETRConstants.napivezetesiido_max;              //time in sec. Min then 9 hours
        public int staff_oneday_rest=MAETRConstants.staff_daily_rest_max;




        public int d_heti_pihenoido=MAETRConstants.d_weekly_rest_max;
        /**
         * Twice the weekly value: 2 * 518400 = 1036800 s.
         */
        public int d_heti_pihenoido_busz=2*MAETRConstants.d_weekly_rest_max;
        /**
         * Starts at 2; no_reduced_daily_rest starts at 3, while the fortnight counters below start
         * at 0.
         */
        public int lehetseges_meghosszabbitott_napivezetesiido_szama=MAETRConstants.lehetseges_meghosszabbitott_napivezetesiido_szama_max;
        public int no_reduced_daily_rest=MAETRConstants.no_reduced_daily_rest_max;
        public int no_reduced_weekly_rest_fortnight_odd=0;
        public int no_weekly_rest_fortnight_odd=0;
        public int no_reduced_weekly_rest_fortnight_even=0;
        public int no_weekly_rest_fortnight_even=0;
        public int No_week_local=0; // number of weeks from the start of event file or 2000 !!!You have to Initialise first time the value!!!

        public int savedno_weekly_rest_fortnight_odd=0;
        public int savedno_weekly_rest_fortnight_even=0;

        /**
         * Starts at 21600 s (6 h), and BreakOfWork_Time starts at 0.
         */
        public int ContinuouslyWorkingTime=MAETRConstants.MaxContinuouslyWorkingTime;
        public int BreakOfWork_Time=0;
        /**
         * was_night_driving starts true, while WasNightWork starts false.
         */
        public Boolean was_night_driving=true;
        public Boolean WasNightWork=false;
        public int Country_code=0;


        /**
         * Starts at 36000 s and the weekly sum at 216000 s, while SumWeeklyWorkingTimeReal starts
         * at 0.
         */
        public int SumDailyWorkingTime=MAETRConstants.const_LimitOfDailyWorkIfNightWork;    //24hour = 0
        public int SumWeeklyWorkingTime=MAETRConstants.const_LimitOfWeeklyWork;            // 60hour= 0
        public int SumWeeklyWorkingTimeReal=0;    //Real working time    60hour= 0
        public int SumCycleworkingTime=MAETRConstants.     const_LimitOfWeeklyWork;        //maximum compensatinal weekly time
        public int AverageWeeklyWorkingTime=0; // should be reseted by No_week when these days reached


        /**
         * Starts at 86400 s, and the staff version at 108000 s.
         * MAETRSahreStaticFunctions.count_actual_dt returns one of the two according to the global
         * staff flag.
         */
        public int actual_dt=MAETRConstants.daily_rest_max; // maybe 11 hours decreased by Break or Breaks
        public int staff_actual_dt=MAETRConstants.staff_daily_rest_max;
        public Boolean set_staff_off=false;
        public Calendar staff_off_time=null;
        public int staff_off_deadline=0;


        //Auto mode on

        public  Boolean autoscope=false;
        public  Calendar start_autoscope=null;
        public Mtype_of_event_code last_statement_autoscope=Mtype_of_event_code.non;


        //Compensation data


        public int CompensationTime1=0;
        public Calendar CompensationDeadline1=null;
        /**
         * In each of the three slots the deadlines start at -32400, -39600, -86400 and -162000 s,
         * and the matching rest times start at 0.
         */
        public int CompensationDeadline1_9=-MAETRConstants.reduced_daily_rest_t; //compensation time
        public int CompensationRestTime1_9=0;
        public int CompensationDeadline1_11=-MAETRConstants.daily_rest_t; //compensation time
        public int CompensationRestTime1_11=0;
        public int CompensationDeadline1_24=-MAETRConstants.one_day; //compensation time
        public int CompensationRestTime1_24=0;
        public int CompensationDeadline1_45=-MAETRConstants.weekly_rest_t; //compensation time
        public int CompensationRestTime1_45=0;


        public int CompensationTime2=0;
        public Calendar CompensationDeadline2=null;
        /**
         * Same starting values as slot 1.
         */
        public int CompensationDeadline2_9=-MAETRConstants.reduced_daily_rest_t; //compensation time
        public int CompensationRestTime2_9=0;
        public int CompensationDeadline2_11=-MAETRConstants.daily_rest_t; //compensation time
        public int CompensationRestTime2_11=0;
        public int CompensationDeadline2_24=-MAETRConstants.one_day; //compensation time
        public int CompensationRestTime2_24=0;
        public int CompensationDeadline2_45=-MAETRConstants.weekly_rest_t; //compensation time
        public int CompensationRestTime2_45=0;



        public int CompensationTime3=0;
        public Calendar CompensationDeadline3=null;
        public int CompensationDeadline3_9=-MAETRConstants.reduced_daily_rest_t; //compensation time
        public int CompensationRestTime3_9=0;
        public int CompensationDeadline3_11=-MAETRConstants.daily_rest_t; //compensation deadline time
        public int CompensationRestTime3_11=0;
        public int CompensationDeadline3_24=-MAETRConstants.one_day; //compensation time
        public int CompensationRestTime3_24=0;
        public int CompensationDeadline3_45=-MAETRConstants.weekly_rest_t; //compensation time
        public int CompensationRestTime3_45=0;




        //Pressure message about needer weekly rest
        public int pressureweeklyrest=Integer.MAX_VALUE;
        /**
         * Starts at Integer.MAX_VALUE, above any seconds value, like pressureweeklyrest; the last
         * values start at 0.
         */
        public int pressureweeklyrest_9=Integer.MAX_VALUE;
        public Mtype_of_break_limit caseofpressureweeklyrest=Mtype_of_break_limit.non;
        public int  lastpressureweeklyrest=0;
        public int  lastpressureweeklyrest_9=0;


        public Boolean WasStopWarningTime1=false;
        public Boolean WasStopWarningTime2=false;
        public Boolean WasStopWarning=false;
        public Boolean WasStartWarning=false;
        public int FineWarningLevel=0; // 0 nu fine  1= EUR   2= €€  
        public Mtype_of_manual_alarm manual_alarm=Mtype_of_manual_alarm.non;
        public int manual_alarm_time=0;
        public int base_alarm_time=0;      // 0 not assinged , cheking for alrams purpose
        public int compensation1_alarm_time=0;      // 0 not assinged , cheking for alrams purpose
        public int compensation2_alarm_time=0;      // 0 not assinged , cheking for alrams purpose
        public int compensation3_alarm_time=0;      // 0 not assinged , cheking for alrams purpose


        //Message info
        public int NoDailyRest=0;
        public int NoWeeklyRest=0;





        /**
         * These are static, so one value is shared by all instances and is neither copied nor
         * reset by clone.
         */
        public static boolean ferry_satement=false;
        public static int remained_ferry_interrupt_time=0;
        public static int remained_no_ferry_interrupt=0;
        public static Calendar start_event=null;





        /**
         * Returns true when event_code fits the given type. Driving, Working and Availability each
         * need their matching code, Rest accepts d_break or rest, and any other type returns true.
         * For example, Rest with event_code work gives false.
         */
        public boolean CompareDrivereventtype(MDriverEvent.DriverEventType check_it)
            {


            switch (check_it)
                {
                case Driving:
                    if (event_code.equals( Mtype_of_event_code.driving))
                        {
                        return true;
                        }
                    else
                        {
                        return false;
                        }


                case Working:
                    if (event_code.equals(Mtype_of_event_code.work))
                        {
                        return true;
                        }
                    else
                        {
                        return false;
                        }

                case Availability:
                    if (event_code.equals(Mtype_of_event_code.availability))
                        {
                        return true;
                        }
                    else
                        {
                        return false;
                        }

                case Rest:
                    if ( (event_code.equals(Mtype_of_event_code.d_break))       ||
                            (event_code.equals(Mtype_of_event_code.rest)))
                        {
                        return true;
                        }
                    else
                        {
                        return false;
                        }
                default:
                    //Card type asked
                    return true;
                }
            }



        @Override
        public Object clone()
            {
            try
                {
                // super.clone copies every field value. Calendar fields such as date, start_main
                // and CompensationDeadline1 therefore refer to the same objects in both copies.
                MAETRstr new_object =  (MAETRstr) super.clone();
                // Replaced with a separate copy so changes to one state's break history do not
                // reach the other.
                new_object.break_history = (Mbreak_record) break_history.clone();
                // These ints are boxed and unboxed straight back, so they keep the values
                // super.clone already copied.
                new_object.pressureweeklyrest   =  new Integer(pressureweeklyrest);
                new_object.pressureweeklyrest_9   =  new Integer(pressureweeklyrest_9);
                new_object.lastpressureweeklyrest   =  new Integer(lastpressureweeklyrest);
                new_object.lastpressureweeklyrest_9   =  new Integer(lastpressureweeklyrest_9);
                return new_object;
                }
            catch (CloneNotSupportedException e)
                {
                // Not reached in practice, since the class implements Cloneable.
                return null;
                }
            }


    }
