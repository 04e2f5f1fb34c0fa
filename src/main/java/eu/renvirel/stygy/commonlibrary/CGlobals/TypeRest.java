package eu.renvirel.stygy.commonlibrary.CGlobals;

/**
 * Held in RestInfo.typeRest.
 */
public enum TypeRest {
    Reduced, // rövidített
    Regular, // rendes
    Daily,   // első napi pihenőidő
    Compensation // pótlási
}
