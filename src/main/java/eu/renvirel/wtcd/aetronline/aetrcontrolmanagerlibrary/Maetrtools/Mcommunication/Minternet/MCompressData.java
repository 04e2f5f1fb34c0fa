/*
 * Declares an empty class with no fields or methods.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet;

public class MCompressData {

}
