package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

//------------------------------------------------------
// Break history of one MAETRstr: the break the driver has to take next
// (kept in the 'break_history_next_break_time' and 'break_history_next_minbreak'
// columns of the events table and in the server's json).
//-----------------------------------------------------

/**
 * A new record is the state right after a full break (MIncrementerProcess.Resetcontinuously):
 * the next qualifying break is the first part of a split break, 15 minutes (900 s). A 15 to 44
 * minute break moves it to min30 (1800 s); driving down to the last 15 minutes moves it to min45
 * (2700 s).
 */
public class Mbreak_record implements Cloneable
    {
        public int next_break_time=MAETRConstants.break15;
        public Mtype_of_break next_minbreak=Mtype_of_break.min15;

        @Override
        public Object clone()
            {
            try
                {
                return (Mbreak_record) super.clone();
                }
            catch (CloneNotSupportedException e)
                {
                return null;
                }
            }

    }
