/*
 * Wraps the nested RestInfo record for one rest period: its begin and end times, a time limit,
 * compensation values, classification enums, and the fixed and modified state with a set of
 * TypeModification tags. Callers build one through the full, empty or copy constructor, then read
 * or set the public fields directly. length derives the duration in minutes from the two times.
 * Both the copy constructor and clone are shallow, so a copy shares the Calendar objects and the
 * modifications set with its source.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

import java.util.Calendar;
import java.util.HashSet;

public class RestInfoClass {

    public static class RestInfo implements Cloneable{
        public int id;
        public boolean Ghost;
        public boolean Home;
        public boolean Motel;
        public int noweek;
        public Calendar timeBegin;
        public Calendar timeEnd;
        public Calendar timeLimitBegin;
        public boolean together_with_previous = false;
        public int lengthLimit;
        public int compensation;

        public int country;
        public TypePossibilities typePossibilitie;
        public TypeRest typeRest;
        public Type_of_qualification_of_rest qualification_of_rest;
        public Compensation_type compensation_type;
        public boolean fixed = false;
        public boolean modified = false;
        public HashSet<TypeModification> modifications = new HashSet<>();
        public Calendar join_compensation1, join_compensation2;



        /**
         * together_with_previous has no parameter here, so it stays false, and the timeLimit
         * argument is stored as lengthLimit.
         */
        public RestInfo(int id, int country, TypePossibilities typePossibilitie, TypeRest typeRest, Type_of_qualification_of_rest qualification_of_rest, Compensation_type compensation_type, boolean Ghost, boolean Home, boolean Motel, int noweek,  Calendar begin, Calendar end ,  Calendar timeLimitBegin, int timeLimit, int compensation  , Calendar join_compensation1, Calendar join_compensation2 ,boolean fixed){
            this.id = id;
            this.noweek = noweek;
            this.compensation = compensation;

            this.country = country;
            this.typePossibilitie = typePossibilitie;
            this.typeRest = typeRest;
            this.qualification_of_rest = qualification_of_rest;
            this.compensation_type = compensation_type;
            this.Ghost = Ghost;
            this.Home = Home;
            this.Motel = Motel;
            this.timeBegin = begin;
            this.timeEnd = end;
            this.timeLimitBegin = timeLimitBegin;
            this.lengthLimit = timeLimit;
            this.join_compensation1 = join_compensation1;
            this.join_compensation2 = join_compensation2;



            this.fixed = fixed;
            modified = false;
            modifications = new HashSet<>();
        }

        /**
         * Leaves ints at 0, flags false, and every object field except modifications null.
         */
        public RestInfo(){
            modified = false;
            modifications = new HashSet<>();
        }

        /**
         * Only references are assigned, so changing a shared Calendar, or adding to modifications
         * on either object, shows in both.
         */
        public RestInfo(final RestInfo r1){
            id = r1.id;
            noweek = r1.noweek;
            compensation = r1.compensation;

            country = r1.country;
            typePossibilitie = r1.typePossibilitie;
            typeRest = r1.typeRest;
            qualification_of_rest = r1.qualification_of_rest;
            compensation_type = r1.compensation_type;
            Ghost = r1.Ghost;
            Home  = r1.Home;
            Motel = r1.Motel;
            timeBegin = r1.timeBegin;
            timeEnd = r1.timeEnd;
            timeLimitBegin = r1.timeLimitBegin;
            this.together_with_previous = r1.together_with_previous;
            lengthLimit = r1.lengthLimit;
            join_compensation1 = r1.join_compensation1;
            join_compensation2 = r1.join_compensation2;
            modified = r1.modified;
            modifications = r1.modifications;
            fixed = r1.fixed;
        }

        /**
         * Gives the minutes from timeBegin to timeEnd, truncated: 10:00 to 11:30:59 is 5459000 ms,
         * or 90.98 minutes, so the result is 90. It throws if either time is null.
         */
        public int length() {
            return (int)((float) (timeEnd.getTimeInMillis() - timeBegin.getTimeInMillis()) /1000f /60f);
        }

        @Override
        public Object clone() {
            // RestInfo implements Cloneable, so Object.clone succeeds and the null branch is not
            // reached.
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }
}
