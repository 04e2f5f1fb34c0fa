package BravoNo.LBluetoothCommunication;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LArrayFunctions;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.TriState;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Runs the reads for the front vehicle unit on two worker threads; both share the outer
 * bluetoothmodule and the static IsSmartTachograph flag.
 */
public class LGetFrontVehicleUnit {
	static String group;
	LBluetoothmodule bluetoothmodule = null;
	Boolean oldversionfirmwareversion = null;

	private static Boolean IsSmartTachograph = null;


	class TachographProcessThread extends Thread {

		Boolean Isinterupted = false;
		@Override
		public void interrupt() {
			Isinterupted = true;
			super.interrupt();
		}

		/**
		 * Returns bytes 6 and 7 of the frame, or null when there are fewer than 8 bytes.
		 */
		private byte[] GetMsgC(byte[] InQuery){


			if (InQuery == null) return null;
			if (InQuery.length < 8) return null;

			byte[] Result = new byte[2];
			System.arraycopy(InQuery, 6, Result, 0, 2);

			return Result;
		}
		/**
		 * Byte 3 holds the length; -1 means there is no frame or it has fewer than 4 bytes.
		 */
		private int GetLen(byte[] InQuery){


			if (InQuery == null) return -1;
			if (InQuery.length < 4) return -1;


			return LAccessories.byteArrayToInt(InQuery[3]);
		}
		// Reads an answer, skipping "waiting for answer" responses; a bad checksum is retried once.
		private byte[] ReceiveDataFromBluetooth(byte[] InQuery, byte MessageCode) throws IOException {
			try {
				Long txrxtimeout = 20000L;
				if (MessageCode == 54)
					txrxtimeout = txrxtimeout*10;

				byte[] Result = null;
				// The answer is read at most twice, ending early once the checksum matches.
				Integer Counter = 2;
				Boolean rs = false;
				do {
					// Keeps reading while the unit answers "waiting"; any rejection reply throws
					// out of here.
					do {
						Result = ReceiveDataFromBluetooth(InQuery);
					} while(WaitingforAnswer(Result, MessageCode));

					if (Result == null) return null;
					if (Result.length < 4) return null;

					int ln = Result.length;

					// The checksum worked out from the answer's leading bytes must equal its last
					// byte.
					byte CS = CreateChecksum(Result, 0,ln-2);

					rs = CS == Result[ln-1] ? true : false;
					Counter--;
				} while ((!rs) & (Counter > 0 ));

				if (Counter <= 0)
					throw new IOException("100");
				return Result;
			} catch (IOException e){
				throw new IOException(e.getMessage());

			}
		}
		/**
		 * Sends the query up to 3 times while the module returns null. The payload length sits in
		 * bytes 1 and 2 and the data starts at byte 3; for example, a length of 10 needs at least
		 * 13 bytes.
		 */
		private byte[] ReceiveDataFromBluetooth(byte[] InQuery) throws IOException {
			if (InQuery == null) return null;
			if (InQuery.length < 4) return null;


			byte[] Result8;
			byte[] Result;
			int nn;
			Integer Counter = 3;


			do {
				Result8 = bluetoothmodule.WriteWithAnswer(InQuery);
				if (Result8 != null){


					if (Result8.length < 3) return null;
					byte[] nArray = new byte[2];
					System.arraycopy(Result8, 1, nArray, 0, 2);
					nn = LArrayFunctions.byteArrayToInt(nArray);
					if (Result8.length < 3 + nn) return null;
					Result = new byte[nn];
					System.arraycopy(Result8, 3, Result, 0, nn);


					try {

						myLog("ReceiveDataFromBluetooth Result = " + LAccessories.byteArrayToHex(Result));


						if (nn >= 6){
							// The result is ignored; this only throws on a rejection reply or sets
							// IsSmartTachograph, and the caller checks it again.
							WaitingforAnswer(Result, Result[5]);
						}


						return Result;

					} catch (Exception e) {


						throw new IOException(e.getMessage());
					}

				}

			} while(--Counter > 0) ;

			return null;

		}

		final byte[] positiveresonse = {(byte)0x80,(byte)0xF0,(byte)0xEE,(byte)0x01,(byte)0xC2,(byte)0x21 };
		/**
		 * Returns false for the fixed positive answer and true for "waiting". Other known replies
		 * throw with a short code as the message. A null reply, or one shorter than Rejection,
		 * throws "FF".
		 */
		private Boolean WaitingforAnswer(byte[] InQuery, byte MessageCode) throws IOException{

			try {

				if (Arrays.equals(InQuery,positiveresonse))
                    return false;

				if (InQuery == null ) throw new IOException("FF");
				if (InQuery.length < LGetFrontTrepsFromTachograph.Rejection.length ) throw new IOException("FF");

				byte[] QueryTrunkated = new byte[LGetFrontTrepsFromTachograph.Rejection.length];

				System.arraycopy(InQuery,0, QueryTrunkated, 0, QueryTrunkated.length );


				// Byte 5 of the shared static templates is overwritten with the expected message
				// code, so every caller sees the last code written.
				LGetFrontTrepsFromTachograph.Rejection[5] = MessageCode;
				LGetFrontTrepsFromTachograph.ServicesIsNotSupperted[5] = MessageCode;
				LGetFrontTrepsFromTachograph.FunctionIsNotSupperted[5] = MessageCode;
				LGetFrontTrepsFromTachograph.MessageLengthIsWrong[5] = MessageCode;
				LGetFrontTrepsFromTachograph.RequestFault[5] = MessageCode;
				LGetFrontTrepsFromTachograph.OutOfRange[5] = MessageCode;
				LGetFrontTrepsFromTachograph.UploadIsrefused[5] = MessageCode;
				LGetFrontTrepsFromTachograph.WaitingForAnswer[5] = MessageCode;
				LGetFrontTrepsFromTachograph.ThereIsNotData[5] = MessageCode;


				if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.WaitingForAnswer))){
					myLog("WaitingForAnswer");
					return true;
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.Rejection))){
					throw new IOException("10");
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.ServicesIsNotSupperted))){
					throw new IOException("11");
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.FunctionIsNotSupperted))){
					myLog("2. IsSmartTachograph=true;");

					// This reply marks the unit as a smart tachograph before throwing.
					IsSmartTachograph=true;
					throw new IOException("12");
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.MessageLengthIsWrong))){
					throw new IOException("13");
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.RequestFault))){
					myLog("22. IsSmartTachograph=true;");

					IsSmartTachograph=true;
					throw new IOException("22");
				}  else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.OutOfRange))){
					throw new IOException("31");
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.UploadIsrefused))){
					throw new IOException("50");
				} else if (Arrays.equals(QueryTrunkated,(LGetFrontTrepsFromTachograph.ThereIsNotData))){
					throw new IOException("FA");
				}

			} catch (Exception e){

				throw new IOException(e.getMessage());
			}

			return false;
		}

		/**
		 * Returns true only when Received starts with Waited; otherwise it throws.
		 */
		private Boolean Compare(byte[] Waited, byte[] Received) throws IOException {
			try {
				byte[] Result;
				if (Waited == null)
					throw new IOException("Waited is empty");

				if (Received == null)
					throw new IOException("Received is empty");

				if (Received.length < Waited.length)
					throw new IOException("Received data is too short");

				Result = new byte[Waited.length];

				if  (Received.length == Waited.length) {
					if (!Arrays.equals(Received, Waited)) {
                        throw new IOException("Unwaited answer");
					}
					return true;
				}
				System.arraycopy(Received, 0, Result, 0, Waited.length);


				if (!Arrays.equals(Result, Waited)) {
                    throw new IOException("Unwaited answer");

				}
			} catch (IOException e){
				throw new IOException(e.getMessage());
			}


			return true;
		}
		/**
		 * Big-endian: 0x01020304 gives {1, 2, 3, 4}.
		 */
		public byte[] intToByteArray(int value) {
			byte[] b = new byte[4];
			int right = 255;

			b[3] = (byte) (value & right);
			b[2] = (byte) ((value >> 8) & right);
			b[1] = (byte) ((value >> 16) & right);
			b[0] = (byte) ((value >> 24) & right);

			return b;
		}

	}






	class TachographReadTrep1ProcessThread extends Thread {

		Boolean Isinterupted = false;
		Calendar Vehicle_lastReading_time = null;



		public TachographReadTrep1ProcessThread(){

		}



		final byte[] positiveresonse = {(byte)0x80,(byte)0xF0,(byte)0xEE,(byte)0x01,(byte)0xC2,(byte)0x21 };
		@Override
		public void run(){
			if (CGlobalDatas.BluetoothModuleSoftwareVersionNumber != null) {
				// compareTo orders the version strings character by character, not as numbers.
				oldversionfirmwareversion = (CGlobalDatas.BluetoothModuleSoftwareVersionNumber.compareTo("20.04.01.01") < 0 ? true : false);
				myLog("CGlobalDatas.BluetoothModuleSoftwareVersionNumber = " + CGlobalDatas.BluetoothModuleSoftwareVersionNumber + " oldversionfirmwareversion = " + oldversionfirmwareversion.toString());
			}
			// The K-line stays marked busy until the finally block sets it to yes again.
			CGlobalDatas.K_Line_Statement = TriState.no;
			try {
				myLogAlways("TachographReadTrep1ProcessThreadThread");

				Boolean rs = false;
				try {

					tachographProcess();
					myLog("TachographReadTrep1ProcessThread tachographProcess ready");
					rs = true;

				} catch (IOException e) {
					String ee =e.getLocalizedMessage();

					myLog("TachographReadTrep1ProcessThread tachographProcess fault = " + ee);

					LAccessories.myLogError(group,"21. TachographProcessThread iOException = " + ee);
					if (ee.equals("50")){

					} else if  (ee.equals("22")){

					}
				}
				if (Vehicle_lastReading_time != null)
					sendingmessagetoServicehandler(CGlobalHandlerTypes.Vehicle_lastReading_time, Vehicle_lastReading_time);

				myLogAlways(" ready TachographProcessThread");

		} finally {
				// Always sent, even after a failed read, so the handler is never left waiting.
				sendingmessagetoManageFrontBluetoothHandler(CGlobalHandlerTypes.GetTre01IsReady);
				CGlobalDatas.K_Line_Statement = TriState.yes;
			}
		}
	}
}
