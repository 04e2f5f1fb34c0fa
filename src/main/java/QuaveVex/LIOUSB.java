/*
 * Exchanges CCID-style command frames with a card reader over either a USB bulk connection or a
 * Bluetooth reader connection, picked by which constructor was used. IO stamps the shared LCCID
 * sequence number into byte 6 of the command, advances it, writes the frame, then reads chunks
 * into the caller's answer until the 10-byte header plus the payload length it declares has
 * arrived. The length field's byte order is detected from a reply header and kept in a static
 * field shared by every instance. A complete reply returns its byte count, and failures return the
 * negative result codes.
 */
package QuaveVex;

import MelsaTec.LCardReaderBluetoothConnect;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;

public class LIOUSB {

	/**
	 * NULL means the order is not yet known; LSB decodes bytes 1 to 4 as little-endian, MSB as
	 * big-endian.
	 */
	public enum typeByteOrder {LSB, MSB, NULL; }
	/**
	 * Every error code is negative, so callers can tell errors apart from the reply length that IO
	 * returns on success, which includes the 10-byte header.
	 */
	public static final Integer RESULT_OK  			= 0;
	public static final Integer RESULT_ERROR_WRITE  = -1;
	public static final Integer RESULT_ERROR_READ  	= -2;
	public static final Integer RESULT_CCID_ERROR 	= -3;
	
	UsbDeviceConnection usbdeviceconnection;
    UsbEndpoint 	endpoint_out;
    UsbEndpoint 	endpoint_in;
    /**
     * Scratch area of 300 bytes that each read lands in before it is copied into the caller's
     * answer array.
     */
    byte[] 			buffer;
    LCardReaderBluetoothConnect cardReaderBluetoothConnect = null;
    
    private boolean isbluetooth = false;
    
    /**
     * Static, so an order detected by any instance is used by all instances until it is
     * reassigned.
     */
    public static typeByteOrder ByteOrder = typeByteOrder.NULL;
    /**
     * Holds the byte count of the last reply that was completely collected, including one that
     * ends in RESULT_CCID_ERROR.
     */
    public Integer len_answer = 0;
    Integer num;
    /**
     * While false, every myLog and myLoge helper returns at once; myLogError and myLogAlways still
     * write.
     */
    Boolean debug = false;
    String group = "USBBIOUSB";
    
    public LIOUSB(UsbDeviceConnection usbdeviceconnection, UsbEndpoint endpoint_out, UsbEndpoint endpoint_in) {
    	isbluetooth = false;
		this.usbdeviceconnection = usbdeviceconnection;
		this.endpoint_out = endpoint_out;
		this.endpoint_in = endpoint_in;
		buffer = new byte[300];
	}
    
    public LIOUSB(LCardReaderBluetoothConnect cardReaderBluetoothConnect) {
    	isbluetooth = true;
    	this.cardReaderBluetoothConnect = cardReaderBluetoothConnect;
		this.endpoint_out = endpoint_out;
		this.endpoint_in = endpoint_in;
		buffer = new byte[300];
	}
    
    /**
     * Reads ask only for the bytes still missing from the frame, so a read never runs past the
     * frame's end.
     */
    private Integer BluetoothIO(byte[] combuffer, byte[] answer, int len) {
    	
		Integer sumbuffer = 0;
		byte status = 0;
		byte com_statu = 0;
		
		// Writes the current sequence number into byte 6 of the caller's array and advances the
		// counter, so replies carrying another number can be told apart.
		combuffer[6] = LCCID.sequence_number;
		LCCID.IncreaseSequenceNumber();
		if ((num = cardReaderBluetoothConnect.IDeviceWrite(combuffer, len)) != len)
			return RESULT_ERROR_WRITE;
		
		sumbuffer = 0;
		int message_length = 10;  // message header
		// Loops until message_length bytes have been collected. Each read hands back the reply
		// buffered since the write from its start, so a frame of another sequence number or a
		// time extension cannot be skipped and ends the exchange as a read error.
		do {
			if ((num = cardReaderBluetoothConnect.BlueToothRead(buffer, message_length - sumbuffer)) < 0) {
				return RESULT_ERROR_READ;
			}
			
			// Only a first chunk of at least 10 bytes is parsed as a header; a shorter first chunk
			// is copied as is and message_length stays 10.
			if (sumbuffer == 0 && num >= 10) {
				if (ByteOrder.equals(typeByteOrder.NULL)) {
		            if(buffer[0] == (byte)0x80) {
		            	// A 0x80 reply with byte 1 nonzero selects LSB; with byte 1 zero and byte
		            	// 4 nonzero it selects MSB. If both are zero the order stays NULL.
		            	// Example: 80 00 00 00 05 gives MSB and a payload of 5.
		            	ByteOrder = (buffer[1] != 0) ? typeByteOrder.LSB : (buffer[4] != 0) ? typeByteOrder.MSB : typeByteOrder.NULL;
		            }
		        }
				if (ByteOrder.equals(typeByteOrder.MSB)){
					message_length = 10 + (((int)buffer[4] & 0xff) | (((int)buffer[3] & 0xff) << 8) | (((int)buffer[2] & 0xff) << 16) | (((int)buffer[1] & 0xff) << 24)); 
				} else { 
					// Example: bytes 1 to 4 reading 02 00 00 00 give 10 + 2 = 12 bytes to collect.
					message_length = 10 + (((int)buffer[1] & 0xff) | (((int)buffer[2] & 0xff) << 8) | (((int)buffer[3] & 0xff) << 16) | (((int)buffer[4] & 0xff) << 24));
				}

				if (combuffer[6] != buffer[6]) {
					return RESULT_ERROR_READ;
				}
				// The low two bits are the ICC status and the top two the command status; 2
				// requests a time extension.
				status = (byte) (buffer[7] & 0x03);
				com_statu = (byte) (((buffer[7] & 0xc0) >>> 6) & 0x03);
				// time extension requested by the reader
				if (buffer[0] == (byte)0x80 && com_statu == 2) {
	    			return RESULT_ERROR_READ;
				}
			}
			
			// The answer array must hold the whole frame; a chunk that would overflow it ends the
			// exchange before any copy.
			if (num > answer.length - sumbuffer) {
				return RESULT_ERROR_READ;
			}
			System.arraycopy(buffer, 0, answer, sumbuffer, num);
			sumbuffer += num;
			
		} while (sumbuffer != message_length); 
		
		len_answer = sumbuffer;
		// A failed command (command status 1) with ICC status 0 or 1 maps to RESULT_CCID_ERROR.
		// The reply stays in answer, with the error code at byte 8.
		if ((status < 2) && (com_statu == 1)) {
			return RESULT_CCID_ERROR;
		}
		return len_answer;
    }
	
	
	/**
	 * Sends the whole command array.
	 */
	public Integer IO(final byte[] command, final byte[] answer)
    {
		return IO(command, answer, command.length);
		
	}
	    
	/**
	 * Overwrites command[6], so the command must have at least 7 bytes. Only the first len bytes
	 * are sent.
	 */
	public Integer IO(final byte[] command, final byte[] answer, int len)
    {
		
		if (isbluetooth) {
			return BluetoothIO(command, answer, len);
		}
		
		Integer sumbuffer = 0;
		byte status = 0;
		byte com_statu = 0;
		
		command[6] = LCCID.sequence_number;
		myLog("IO sequence_number = "+LCCID.sequence_number);
		myLog(" command = "+LAccessories.byteArrayToHex(command, len));
		LCCID.IncreaseSequenceNumber();
		
		myLog("usbdeviceconnection.bulkTransferr usbdeviceconnectiont="+usbdeviceconnection);
    	myLog("usbdeviceconnection.bulkTransferr endpoint_out="+endpoint_out);
    	myLog("usbdeviceconnection.bulkTransferr endpoint_in="+endpoint_in);
    	myLog("usbdeviceconnection.bulkTransferr usbdeviceconnectiont="+usbdeviceconnection);
		myLog("usbdeviceconnection.bulkTransferr usbdeviceconnectiont="+usbdeviceconnection);
    	myLog("usbdeviceconnection.bulkTransferr endpoint_out="+endpoint_out);
    	
		// The timeout is 10000 ms. bulkTransfer returns the number of bytes moved, or a negative
		// value on failure.
		num = usbdeviceconnection.bulkTransfer(endpoint_out, command, len, 10000);
		
		myLog("usbdeviceconnection.bulkTransfer num = "+num+"  command.length = "+command.length+"  command = "+LAccessories.byteArrayToHex(command));
		myLog("buffer (1): "+LAccessories.byteArrayToHex(command, len));
		myLog("usbdeviceconnection.bulkTransfer num="+num+" command.length="+command.length);
		// Success needs the count to equal len.
		if (num.intValue() != len)
		{
			myLog("l RESULT_ERROR_WRITE");
			return RESULT_ERROR_WRITE;
		}
		myLog("Receive answer");
		sumbuffer = 0;
		int message_length = 10;
		do {
	        // Each read may fill the whole scratch buffer, so a frame longer than 300 bytes takes
	        // several reads.
	        num = usbdeviceconnection.bulkTransfer(endpoint_in, buffer, buffer.length, 10000);
	        myLog("usbdeviceconnection.bulkTransfer(endpoint_in, buffer, buffer.length, 10000) num="+num);
	        myLog("read ("+num.toString()+"): "+LAccessories.byteArrayToHex(buffer, num));
	        myLog("buffer = "+CAccessories.byteArrayToHex(buffer, num));
	        if (num < 0) {
	        	final Integer re = RESULT_ERROR_READ;
	        	myLog("RESULT_ERROR_READ");
				return re;
			}
			// The first USB read of a reply is parsed as a header when longer than 8 bytes, while
			// Bluetooth needs 10.
			if (sumbuffer == 0 && num > 8) {
	        	myLog("num > 8");
	            if (ByteOrder.equals(typeByteOrder.NULL)) {
		            if(buffer[0] == (byte)0x80) {
		            	ByteOrder = (buffer[1] != 0) ? typeByteOrder.LSB : (buffer[4] != 0) ? typeByteOrder.MSB : typeByteOrder.NULL;
		            }
		        }
	            int ret;
	            if (ByteOrder.equals(typeByteOrder.MSB)){
	            	ret = ((int)buffer[4] & 0xff) | (((int)buffer[3] & 0xff) << 8) | (((int)buffer[2] & 0xff) << 16) | (((int)buffer[1] & 0xff) << 24);
	            }
	            else
	            { 
	            	// Same little-endian decode as the Bluetooth path, split over two statements.
	            	ret = ((int) buffer[1] & 0xff) | (((int) buffer[2] & 0xff) << 8) | (((int) buffer[3] & 0xff) << 16); 
	            	ret |= (((int) buffer[4] & 0xff) << 24);
	            }
	        	message_length = 10 + ret;
	        	
	        	myLog("read_length : " + message_length);
	        	myLog("buffer : " + LAccessories.byteArrayToHex(buffer, message_length));
	        	// In a do-while, continue jumps to the loop test. sumbuffer is still 0, so the
	        	// stale frame is dropped and the next read is again treated as a header.
	        	if (command[6] != buffer[6]) {
	        		myLog("Incorrect sequence number");
	    			continue;
	    		}
	        	
				status = (byte) (buffer[7] & 0x03);
				com_statu = (byte) (((buffer[7] & 0xc0) >>> 6) & 0x03);
				if (buffer[0] == (byte)0x80 && com_statu == 2) {
					myLog("Time Extension is requested");
	    			// The time-extension frame is discarded without copying, and reading goes on
	    			// until the real reply arrives.
	    			num = 0;
	    			continue;
				}
	    	}
	        
			if (num > answer.length - sumbuffer) {
				myLog("RESULT_ERROR_READ");
				return RESULT_ERROR_READ;
			}
			System.arraycopy(buffer, 0, answer, sumbuffer, num);
			sumbuffer += num;
			
		} while (sumbuffer != message_length); 
		
		// Stored before the status check, so a caller can inspect the reply even when
		// RESULT_CCID_ERROR comes back.
		len_answer = sumbuffer;
		if (sumbuffer.intValue() > 0) {
			myLog("len_answer > 0 ("+sumbuffer+")");
		} else
			myLog("len_answer < 0 ("+sumbuffer+")");
		
		myLog("  RESULT_OK answer="+LAccessories.byteArrayToHex(answer, sumbuffer));
		if ((status < 2) && (com_statu == 1)) {
			myLog(" RESULT_CCID_ERROR IO.bmCommandStatus == 1, code: " + answer[8]);
			return RESULT_CCID_ERROR;
		}
		myLog("this.len_answer="+len_answer);
		return len_answer;
    }
	
	/**
	 * When debug is on, writes the message to Log.e and also to the LAccessories log.
	 */
	private void myLoge(String x){ if (!debug) return; myLoge(group,x); LAccessories.myLog(group, x); }
	private void myLog(String x) { if (!debug) return; myLog(group,x); }
	private void myLoge(String tag, String msg){
		if (!debug)	return;
	    Log.e(tag, msg);
	}
	private void myLog(String tag, String message){ if (!debug) return; Log.e(tag, message); LAccessories.myLog(tag, message); }
	
	/**
	 * Ignores debug and always writes: a semicolon-quoted line to the LAccessories log and the
	 * bare message to Log.e.
	 */
	public void myLogError(String s) {
		
		String toprint = "taskname=\";\""+group+"\";\t\t;\"Error=\";\""+s+"\"";
		LAccessories.myLog(group, toprint);
		Log.e(group, s);
	}
	/**
	 * Ignores debug and writes to both Log.e and the LAccessories log.
	 */
	private void myLogAlways(String s) { Log.e(group, s); LAccessories.myLog(group, s); }

}
