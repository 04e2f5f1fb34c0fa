/*
 * Button kinds on the rest planning page, with Null as an extra value.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler;

public enum RestPlanningButtons
{
	Break15,        // 0
	Break30,   //1
	Break45,   //2
	Rest9, //3
	Rest3_9,  // 4
	Rest11, //5
	Rest24, //6
	Rest45, //7
	Null;  // 8

}
