package BravoNo.LBluetoothCommunication;

import BravoNo.LCommunicationFault.LTrepReadingFault;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LArrayFunctions;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import java.io.IOException;
import java.util.Arrays;

public class LGetFrontVehicleUnit
{
	private static final byte[] Trep01Download = new byte[] {};
	private static final byte[] Trep21Download = new byte[] {};
	private static Boolean IsSmartTachograph = null;
	private static LTrepReadingFault trepReadingFault;
	LBluetoothmodule bluetoothmodule = null;

	/**
	 * Thread that downloads Trep data from the tachograph over Bluetooth
	 * and checks the answers it receives.
	 */
	class TachographReadTrep1ProcessThread extends Thread
	{
		
		Boolean Isinterupted = false;
		final byte[] positiveresonse = new byte[] {};
		
		
		private byte[] GetTrep21() throws IOException 
		{		
			try 
			{
				myLog("GetTrep21");
				byte[] Answer = ReceiveDataFromBluetooth(Trep21Download, (byte) 0x36);
				Answer = Gettrep(Answer);
				if (Answer == null) 
				{
					return null;
				}
				if (Answer.length == 0) 
				{
					return null;
				}
				
				byte[] getTrep = ConcatData(new byte[] {}, Answer);	
				myLog("GetTrep21 ready data = "+LAccessories.byteArrayToHex(getTrep));
				return getTrep;
			}
			catch(IOException ea) 
			{
				trepReadingFault.SameTrepFault(1);
				throw new IOException(ea.getMessage());
			}
		}
		private byte[] GetTrep01() throws IOException 
		{
			try 
			{
				myLog("GetTrep01");
				byte[] Answer = ReceiveDataFromBluetooth(Trep01Download, (byte) 0x36);
				Answer = Gettrep(Answer);
				if (Answer == null) 
				{
					return null;
				}
				if (Answer.length == 0) 
				{
					return null;
				}
				
				byte[] getTrep = ConcatData(new byte[] {}, Answer);
				myLog("GetTrep01 ready data = "+LAccessories.byteArrayToHex(getTrep));
				return getTrep;
			}
			catch(IOException ea) 
			{
				trepReadingFault.SameTrepFault(1);
				throw new IOException(ea.getMessage());
			}
		}
		
		
		
		
		
		private byte[] Gettrep(byte[] fulldata) throws IOException 
		{
			if (fulldata == null) 
			{
				return null;
			}
			try 
			{
			if (fulldata.length < 255+5) 
				{
					if (fulldata.length > 5+2) 
					{
						// single answer: strip the header and the checksum
						int datalength = fulldata.length-5-2;
						byte[] newdata = new byte[datalength];
						System.arraycopy(fulldata, 5+1, newdata, 0, datalength);
						return newdata;
					}
					else 
					{
						return null;
					}
				}
				byte[] newdata  = null;
				while (!Isinterupted) 
				{
					int maxlenght = GetLen(fulldata);
					byte[] msgcounter = IncrementMsgC(GetMsgC(fulldata));
					
					sendingmessagetoServicehandler(CGlobalHandlerTypes.SendingPositionOfTachographReading, LAccessories.byteArrayToInt(msgcounter),25);
					// load to old data
					newdata = ConcatAnswerToData(newdata, fulldata);
					if (maxlenght < 255) 
					{
						return newdata;
					}
					else 
					{
						//send new package
						byte[] message = LGetFrontTrepsFromTachograph.AcceptSubmessage;
						byte[] submessage = CreateSubMessage(message, msgcounter);
						fulldata = ReceiveDataFromBluetooth(submessage,(byte) 0x83);
					}
				}
				return null;
			} 
			catch (IOException e) 
			{
				if (e.getMessage().trim().equals("")) 
				{
					return null;
				}
				throw new IOException(e.getMessage());
			} 
		}

		
		private byte[] ConcatData(byte[] olddata, byte[] newdata) 
		{
			if (olddata == null) 
			{
				return newdata;
			}
			if (olddata.length == 0) 
			{
				return newdata;
			}
			
			if (newdata == null) 
			{
				return olddata;
			}
			if (newdata.length == 0) 
			{
				return olddata;
			}
			
			int totaldatalength = olddata.length + newdata.length;
			byte[]addeddata = new byte[totaldatalength]; 
			System.arraycopy(olddata, 0, addeddata, 0, olddata.length);
			System.arraycopy(newdata, 0, addeddata, olddata.length, newdata.length);
			
			return addeddata;
		}

		private byte[] CreateSubMessage(byte[] submessage, byte[] msgcounter) 
		{
			if (submessage == null) 
			{
				return null;
			}
			if (LGetFrontTrepsFromTachograph.AcceptSubmessage.length != submessage.length) 
			{
				return null;
			}
			
			if (msgcounter == null) 
			{
				return null;
			}
			if (msgcounter.length != 2) 
			{
				return null;
			}

			int message_length = LGetFrontTrepsFromTachograph.AcceptSubmessage.length ;
			byte[] message = new byte[message_length];
			System.arraycopy(submessage, 0, message, 0, message_length);
			System.arraycopy(msgcounter, 0, message, 9, msgcounter.length);
			int length = 10;
			int start_position = 3;
			byte checksum = LGetFrontVehicleUnit.this.CreateChecksum(message,start_position,length);
			message[message.length-2] = checksum;		
			
			return message;
		}
		
		private byte[] ConcatAnswerToData(byte[] newdata, byte[] fulldata) 
		{
			if (fulldata==null) 
			{
				return newdata;
			}
			if (fulldata.length < 10) 
			{
				return newdata;
			}
			if (newdata == null) 
			{
				// first package: skip the header, the message counter and the checksum
				int datalength = fulldata.length-5-2-2;
				newdata = new byte[datalength];
				System.arraycopy(fulldata, 8, newdata, 0, datalength);
				return newdata;
			}
			if (newdata.length == 0) 
			{
				// first package: skip the header, the message counter and the checksum
				int datalength = fulldata.length-5-2-2;
				newdata = new byte[datalength];
				System.arraycopy(fulldata, 8, newdata, 0, datalength);
				return newdata;
			}
			
			// all length + fulldatalength - not myaccept length and not header
			int totaldatalength =newdata.length+fulldata.length - 5-2 -2;
			byte[]addeddata = new byte[totaldatalength]; 
			System.arraycopy(newdata, 0, addeddata, 0, newdata.length);
			// from fulldatalength
			System.arraycopy(fulldata, 8, addeddata, newdata.length, fulldata.length - 5-2 -2);
			
			return addeddata;
		}
		
		private byte [] IncrementMsgC(byte [] msgcounter)
		{
			if (msgcounter == null) 
			{
				return null;
			}
			if (msgcounter.length != 2) 
			{
				return null;
			}
			
			if ((byte)msgcounter[1] == (byte)0xff) 
			{			
				msgcounter[1] = (byte)0x00;
				msgcounter[0] = (byte) (msgcounter[0] + (byte)0x01);
				return msgcounter;
			}
			else 
			{
				msgcounter[1] =(byte) (msgcounter[1] + (byte)0x01);
				return msgcounter;
			}
		}

		private byte[] GetMsgC(byte[] fulldata) 
		{
			if (fulldata == null) 
			{
				return null;
			}
			if (fulldata.length < 7+1) 
			{
				return null;
			}
			byte[] result = new byte[2];
			System.arraycopy(fulldata, 6, result, 0, result.length);
			return result;
		}
		
		private int GetLen(byte[] fulldata) 
		{
			if (fulldata == null) 
			{
				return -1;
			}
			if (fulldata.length < 3+1) 
			{
				return -1;
			}
			return LAccessories.byteArrayToInt(fulldata[3]);
		}

		private byte[] ReceiveDataFromBluetooth(byte[] writebyte, byte code) throws IOException 	
		{
			try 
			{
				Long timeoutmili = 20*1000l;
				if (code == (byte) 0x36)
				{
					timeoutmili *= 10;
				}
				Boolean isfinished = false;
				int repeatetimes = 2;
				byte[] result = null;
				while (true)
				{
					result = ReceiveDataFromBluetooth(writebyte);
					// the tachograph asked to wait: read again
					if (WaitingforAnswer(result, code)) 
					{
						continue;
					}
					if (result ==null) 
					{
						return null;
					}
					if (result.length<4) 
					{
						return null;
					}
					int start_position  = 0;
					int length = result.length-2;
					byte checksum = LGetFrontVehicleUnit.this.CreateChecksum(result, start_position,length);
					isfinished = checksum == result[result.length-1];
					if (isfinished) 
					{
						return result;
					}
					repeatetimes--;
					if (repeatetimes<=0) 
					{
						throw new IOException("100");
					}
				}
			} 
			catch (IOException e) 
			{
				throw new IOException(e.getMessage());
			}
		}
		private byte[] ReceiveDataFromBluetooth(byte[] writebyte) throws IOException 
		{
			if (writebyte == null) 
			{
				return null;
			}
			if (writebyte.length<4) 
			{
				return null;
			}
			
			byte[] Answer = null;
			int repeat_times =3;
			do 
			{
				if (LGetFrontVehicleUnit.this.bluetoothmodule == null) 
				{
					sendingmessagetoServicehandler(CGlobalHandlerTypes.Bluetoothmodule_Should_Restart);
					return null;
				}
				Answer = LGetFrontVehicleUnit.this.bluetoothmodule.WriteWithAnswer(writebyte);
				if (Answer != null) 
				{	
					break;
				}
			} while (--repeat_times > 0);
			if (Answer == null) 
			{
				return null;
			}	
			if (Answer.length<3) 
			{
				return null;
			}
			byte[] alength = new byte[2];
			System.arraycopy(Answer, 1, alength, 0, alength.length);
			int length = LArrayFunctions.byteArrayToInt(alength);
			if (Answer.length<length+3) 
			{
				return null;
			}
			byte [] resultdata = new byte[length];
			System.arraycopy(Answer, 3, resultdata, 0, length);
			try
			{
				myLog("ReceiveDataFromBluetooth Result = "+LAccessories.byteArrayToHex(resultdata));
				// a shorter answer would run out of bounds
				if (length>=6) 
				{
					WaitingforAnswer(resultdata, resultdata[5]);
				}
			}
			catch(Exception e)
			{
				throw new IOException(e.getMessage());
			}
			return resultdata;	
		}

		private Boolean WaitingforAnswer(byte[] receiveddata, byte code) throws IOException
		{
			try 
			{
				if (Arrays.equals(receiveddata, positiveresonse)) 
				{
					return false;
				}
				if (receiveddata  == null) 
				{
					throw new IOException("FF");
				}
				if (receiveddata.length < LGetFrontTrepsFromTachograph.Rejection.length) 
				{
					throw new IOException("FF");
				}
				byte[] Waiting = new byte[LGetFrontTrepsFromTachograph.Rejection.length];
				System.arraycopy(receiveddata, 0, Waiting, 0, Waiting.length);
				
				LGetFrontTrepsFromTachograph.Rejection[5] = code;
				LGetFrontTrepsFromTachograph.ServicesIsNotSupperted[5] = code;
				LGetFrontTrepsFromTachograph.FunctionIsNotSupperted[5] = code;
				LGetFrontTrepsFromTachograph.MessageLengthIsWrong[5] = code;
				LGetFrontTrepsFromTachograph.RequestFault[5] = code;
				LGetFrontTrepsFromTachograph.OutOfRange[5] = code;
				LGetFrontTrepsFromTachograph.UploadIsrefused[5] = code;
				LGetFrontTrepsFromTachograph.WaitingForAnswer[5] = code;
				LGetFrontTrepsFromTachograph.ThereIsNotData[5] = code;
				
				try 
				{
					if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.WaitingForAnswer)) 
					{
						myLog("WaitingForAnswer");
						return true;
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.Rejection)) 
					{
						throw new IOException("10");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.ServicesIsNotSupperted)) 
					{
						throw new IOException("11");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.FunctionIsNotSupperted)) 
					{					
						myLog("IsSmartTachograph=true;");					
						LGetFrontVehicleUnit.IsSmartTachograph=true;
						throw new IOException("12");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.MessageLengthIsWrong)) 
					{
						throw new IOException("13");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.RequestFault)) 
					{
						myLog("IsSmartTachograph=true;");						
						LGetFrontVehicleUnit.IsSmartTachograph=true;
						throw new IOException("22");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.OutOfRange)) 
					{
						throw new IOException("31");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.UploadIsrefused)) 
					{
						throw new IOException("50");
					}
					else if (Arrays.equals(Waiting,LGetFrontTrepsFromTachograph.ThereIsNotData)) 
					{
						throw new IOException("");
					}

				} 
				catch (Exception e)
				{
					throw new IOException(e.getMessage());
				}	
				return false;
			} 
			catch (Exception e) 
			{
				throw new IOException(e.getMessage());
			}
		}
		

		private Boolean Compare(byte[] waited, byte[] received) throws IOException 
		{
			try 
			{
				if (waited == null) 
				{
					throw new IOException("Waited is empty");
				}
				if (received == null) 
				{
					throw new IOException("Received is empty");
				}
				if (received.length < waited.length) 
				{
					throw new IOException("Received data is too short");
				}
				if (received.length == waited.length) 
				{
					if (!Arrays.equals(received, waited)) 
					{
						throw new IOException("Unwaited answer");
					}
					return true;
				}
				else 
				{
					byte[] same_part = new byte[waited.length];
					System.arraycopy(received, 0, same_part, 0, waited.length);
					if (!Arrays.equals(same_part, waited)) 
					{
						throw new IOException("Unwaited answer");
					}
					return true;
				}
			} 
			catch (IOException e) 
			{
				throw new IOException(e.getMessage());
			}
			
		}
		@Override
		public void interrupt() 
		{	
			Isinterupted=true;
			super.interrupt();
		}
		
		public byte[] intToByteArray(int value) 
		{
		    byte[] b = new byte[4];
		    b[3] = (byte) (value & 0xFF);
		    b[2] = (byte) ((value >> 8) & 0xFF);
		    b[1] = (byte) ((value >> 16) & 0xFF);
		    b[0] = (byte) ((value >> 24) & 0xFF);
		    return b;
		}	
	}
}
