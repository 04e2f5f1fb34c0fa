/*
 * Two button states, each with an int code; GetValue maps a code back to its state.
 */
package eu.renvirel.wtcd.minimanager.Shows.Waberers;

public enum Waberers_button_satements {
    basic_state(0),
    pressed(1);

    private final int code;
    Waberers_button_satements(int value){
        code = value;
    }

    public int getCode() {
        return code;
    }

    public boolean Compare(int pcode){
        return code == pcode;
    }
    /**
     * Out-of-range codes wrap around: a negative code gives the last state and one at or past the
     * count gives the first, so -1 gives pressed and 2 gives basic_state.
     */
    public static Waberers_button_satements GetValue(int pcode){
        int count = values().length;
        if (pcode < 0) pcode = count -1;
        else if (pcode >=  count) pcode = 0;
        for (int counter =0; counter < count ;counter++){
            if (values()[counter].Compare(pcode)) return values()[counter];
        }
        return basic_state;
    }
}
