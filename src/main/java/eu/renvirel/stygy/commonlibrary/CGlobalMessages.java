package eu.renvirel.stygy.commonlibrary;

/**
 * Each string equals its field name, for example START_RENVIREL_MANAGER.
 */
public class CGlobalMessages {
    public final static String START_RENVIREL_MANAGER = "START_RENVIREL_MANAGER";
    public final static String START_RenviRelCardreader = "START_RenviRelCardreader";
    public final static String START_RenviRel_MiniManager = "START_RenviRel_MiniManager";

}
