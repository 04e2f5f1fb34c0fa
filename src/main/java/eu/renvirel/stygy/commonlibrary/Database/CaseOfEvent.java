/*
 * Names four event kinds: downloadMfile, downloadcard, renewcard and tachographservice.
 */
package eu.renvirel.stygy.commonlibrary.Database;

public enum  CaseOfEvent{
    downloadMfile,
    downloadcard,
    renewcard,
    tachographservice,
}
