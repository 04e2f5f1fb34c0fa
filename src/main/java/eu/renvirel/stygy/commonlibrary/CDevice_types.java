package eu.renvirel.stygy.commonlibrary;

/**
 * The trailing hex notes are ordinals and stay true only while the declaration order stays fixed.
 */
public enum CDevice_types {
	usb, 		//0x00
	bluetooth, 	//0x01
	acs_bluetooth, //0x02
	front, 		//0x03
	front005, 	//0x04
	downloader, //0x05
	join_to_company, //0x06
	tachograph_bluetooth, //0x07
	NULL 		//0x08
}
