/*
 * Mutable record for one planned or actual weekly rest: its type, expected stay, length figures, a
 * deadline, two compensation dates and week numbers. Fields are public and carry defaults, and
 * clone gives a shallow copy.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools;

import eu.renvirel.stygy.commonlibrary.CGlobals.Compensation_type;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_rest;

import java.util.Calendar;

public class PlanStr  implements Cloneable {
    public int id=0;
    public type_of_rest weekly_rest_type=type_of_rest.Null;
    public type_of_stay_statement possible_stay_statement= type_of_stay_statement.at_home;
    public Boolean international_noninternational=true;
    public int last=0;
    public int part__last=0;
    public Calendar deadline=null;
    public Calendar join_compensation1=null;
    public Calendar join_compensation2=null;
    public Boolean fact_plan=false;
    public int no_week_start2=0;
    public Boolean Change_week=false;
    public Compensation_type compensation_type =null;
    public int dependence=0;
    public int dependence2=0;
    /*
compensation_type=None, or Regular compensation or Foreign compensation
*/

    public PlanStr() {}
    /**
     * Sets only the six given fields and clears possible_stay_statement to null, unlike the
     * no-argument form that leaves it at_home; the deadline Calendar is stored as given, not
     * copied.
     */
    public PlanStr(int id, type_of_rest weekly_rest_type, int last, Calendar deadline, Boolean fact_plan,int no_week_start2 ) {
        this.id=id;
        this.weekly_rest_type = weekly_rest_type;
        this.last=last;
        this.deadline=deadline;
        this.fact_plan=fact_plan;
        this.no_week_start2=no_week_start2;
        this.possible_stay_statement=null;
    }
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
