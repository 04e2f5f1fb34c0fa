package BravoNo.LBluetoothCommunication;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DownloaderConfigurationStr;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class LManageFrontBluetooth {
	public static LBluetoothmodule bluetoothmodule;
	public static Boolean FinishDirectWrite;

	static Context context;
	static AssetManager assetManager;
	private final static byte[] TachographTime;
	private final static byte[] ReadNumberplate;
	private final static byte[] GetIndicatorInfo;
	private final static byte[] GetMemoryStatement;

	ReentrantLock tachographprocessesLock = new ReentrantLock();
	CountDownTimer countDownTimer;

	// Dispatches handler messages for the front Bluetooth device, keyed by the ordinal of the handler type.
	class MyCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
				CGlobalHandlerTypes handlerTypes;
				// The case labels below are enum ordinals, because msg.what is used as an index
				// into CGlobalHandlerTypes.values. Reordering that enum silently changes which
				// branch runs, and a what outside its range throws here, before any catch.
				handlerTypes = CGlobalHandlerTypes.values[msg.what];
				myLog("handlerTypes = " + handlerTypes.name());
					switch (handlerTypes.ordinal()) {
						case 382:
							try {
								if(tachographprocessesLock.isLocked()) {
									// The lock is replaced rather than unlocked, since unlock from
									// a thread that does not hold it throws
									// IllegalMonitorStateException. A thread still holding the old
									// lock keeps it, and new callers acquire the fresh one.
									tachographprocessesLock = new ReentrantLock();
								}
							}catch(Exception ex){
								myLogAlways("tachographprocessesUnLock exception = "+ex.getMessage());
							}
							break;

					case 63:
						try {
							changingFirmwareThreadDestroy();
						} catch (Exception ex) {
						}
						break;

					case 64:
						try {
							changingFirmwareThreadDestroy();
						} catch (Exception ex) {
						}
						break;

					case 228:
						myLog("RestartDirectWrite");
                        InitialiseDirectWrite();
						break;
					case 224:
						FinishDirectWrite = true;
						break;

					case 227:
							// With no module, FinishDirectWrite is left as it was.
							if (bluetoothmodule == null) break;
							bluetoothmodule.Stop_Direct_Write();
							FinishDirectWrite = true;
						break;

					case 161:
							myLog("PushDrivercardReadingbutton");
							ReceiveAnySlotViaFront(true);
							break;
						case 162:
							myLog("PushDrivercardReadingbuttonSlot0");
							ReceiveSlot_0_1_ViaFront(true,0);
							break;

						case 163:
							myLog("PushDrivercardReadingbuttonSlot1");
							ReceiveSlot_0_1_ViaFront(true,1);
							break;

						case 140:
							sendingmessagetohandler(CGlobalHandlerTypes.GetTre01IsReady);
							break;

						case 67:
							try {
								BluetoothDevice mBlueToothDevice;
								mBlueToothDevice = (BluetoothDevice) msg.obj;
								myLog("FindBluetoothDevice device = "+ mBlueToothDevice.toString());
								if (!CGlobalDatas.ble_not_supported) {
									// Scanning is stopped before the connect attempt because a
									// device has already been found.
									scanLeDevice(false, 60000);
								}
								if (mBlueToothDevice != null) {
									try {
										ConnectBluetooth(mBlueToothDevice);
									} catch (IOException e) {
										// A failed connect goes back to scanning, through this
										// handler's own queue.
										sendingmessagetoownhandler(CGlobalHandlerTypes.StartBluetoothScanAgain);
									}
								}
							} catch (Exception ex) {
								myLog("FindBluetoothDevice exception = "+ex.getLocalizedMessage());
							}
							break;
					case 193:
							try {
								BluetoothDevice mBlueToothDevice;
								mBlueToothDevice = (BluetoothDevice) msg.obj;
								myLog("FindBluetoothDevice device = "+ mBlueToothDevice.toString());
								if (mBlueToothDevice != null) {
									if (mBlueToothDevice != null) {
										try {
											try {
												ConnectBluetooth(mBlueToothDevice);
											} catch (IOException e) {
												e.printStackTrace();
											}
										} catch (Exception ex) {
											sendingmessagetoownhandler(CGlobalHandlerTypes.StartBluetoothScanAgain);
										}
									}
								}
							} catch (Exception ex) {
								myLog("FindBluetoothDevice exception = "+ex.getLocalizedMessage());
							}
							break;
						case 68:
							myLog("StartBluetoothScanAgain");
							if (!CGlobalDatas.ble_not_supported) {
								scanLeDevice(true, 60000);
							}
							break;
						case 69:
							myLog("StopBluetoothScan");
							if (!CGlobalDatas.ble_not_supported) {
								scanLeDevice(false, 60000);
							}
							break;
						case 264:
							// While a timer exists, this message is ignored. The timer posts
							// StartDevice once, after 5000 ms, and logs about every 1000 ms until
							// then.
							if (countDownTimer != null) break;
							countDownTimer = new CountDownTimer(5000, 1000) {
								@Override
								public void onTick(long millisUntilFinished) {
									myLog("countDownTimer click");
								}

								@Override
								public void onFinish() {
									sendingmessagetohandler(CGlobalHandlerTypes.StartDevice);
								}
							}.start();
							break;
						case 261:
							myLog("Bluetoothmodule_Should_Restart");
							sendingmessagetohandler(CGlobalHandlerTypes.ManageBluetoothShoulRestart);
							// Re-initialisation runs after the restart notice is posted, reusing
							// the stored context and asset manager.
							_LManageFrontBluetooth(context, assetManager);
							break;

						case 109:
							// The order is reposted through this handler as orderToFrontDevice
							// instead of being written here.
							sendingmessagetoownhandler(CGlobalHandlerTypes.orderToFrontDevice,ReadNumberplate);
							break;

						case 112:
							try{
                                byte[] order;
                                order = (byte[]) msg.obj;
                                // The Bluetooth write runs on its own thread so the handler thread
                                // is not held up by I/O. The module is checked inside the thread
                                // because the static field may have changed by the time it runs.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bluetoothmodule == null) return;
                                        myLog("GetNumberPlate");
                                        bluetoothmodule.WriteWithoutAnswerCheck_K_Line(order);
                                    }
                                }).start();
                            }catch(Exception ex){
							}
							break;
						case 372:
							// The download is reported first. The tachograph time is then
							// requested on a worker thread, and any failure of that request is
							// dropped.
							sendingmessagetohandler(CGlobalHandlerTypes.MemoryIsDownloaded);
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (bluetoothmodule == null) return;
										try {
											bluetoothmodule.WriteWithAnswer(TachographTime);
										} catch (Exception ex) {
										}
								}
							}).start();
							break;
						case 373:
						{
							int filetype = msg.arg1;
							sendingmessagetohandler(CGlobalHandlerTypes.MemoryDownloading,filetype);
							break;
						}

						case 225:
								try {
										DownloaderConfigurationStr configuration = (DownloaderConfigurationStr) msg.obj;
										new Thread(new Runnable() {
											@Override
											public void run() {
												if (bluetoothmodule == null) return;
												bluetoothmodule.WriteWithoutAnswer(GetIndicatorInfo);
												myLog("GetIndicatorInfo = " + CAccessories.byteArrayToHex(GetIndicatorInfo));
											}
										}).start();
									} catch (Exception ex) {
										myLog("Exception exception = "+ex.getLocalizedMessage());
								}
									break;

							case 226:
								try {

										new Thread(new Runnable() {
											@Override
											public void run() {
												if (bluetoothmodule == null) return;
												bluetoothmodule.WriteWithoutAnswer(GetMemoryStatement);
												myLog("GetMemoryStatement = "+CAccessories.byteArrayToHex(GetMemoryStatement));
											}
										}).start();
									} catch (Exception ex) {
										myLog("Exception exception = "+ex.getLocalizedMessage());
								}
								break;

							case 375:
                                try {
                                    final DownloaderConfigurationStr command;
                                    command = (DownloaderConfigurationStr) msg.obj;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (bluetoothmodule == null) return;
                                                // The upload setting is copied to the global before
                                                // the indirect download starts.
                                                CGlobalDatas.UploadDddd = command.UploadDdd;
                                                myLog("SendIndirectCommand");

                                                new DonwloadTachographIndirectly(bluetoothmodule, command);
                                        }
                                    }).start();
                                }catch(Exception ex) {
                                    myLog("Exception exception = "+ex.getLocalizedMessage());
                                }
									break;
							default:
								break;

					}

			// Every message counts as handled, including types that match no case.
			return true;
		}

	}

}
