/*
 * Names three planning fragments, each with an integer code, and maps codes back to constants.
 */
package eu.renvirel.stygy.commonlibrary.Cpagehandler;

public enum FragmentStatements {
    daily_planing(0),
    rest_planing(1),
    weekly_planing(2);

    private final int code;

    private FragmentStatements(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean Compare(int i) {
        if (code == i) return true;

        return false;
    }

    /**
     * Out-of-range input is not taken modulo: any negative index gives weekly_planing, and any
     * index of 3 or more gives daily_planing.
     */
    public static FragmentStatements GetValue(int i) {
        FragmentStatements[] statements = values();
        // out-of-range values wrap around
        if (i < 0) {
            i = statements.length - 1;
        } else if (i >= statements.length) {
            i = 0;
        }
        for (FragmentStatements fs: statements) {
            if (fs.Compare(i))
                return fs;
        }
        // Reached only if no constant's code equals the adjusted index.
        return daily_planing;
    }

};
