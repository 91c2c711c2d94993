/*
 * Turns BLE advertisement bytes into sensor state, held in the static scanAray of up to 100
 * ProduktScanner entries. BtScanner decodes battery voltage, two temperatures, a device type and
 * two alarm flags from fixed byte positions. It then finds the entry for the device address, or
 * creates one through createProdukt. Next it updates level, signal and timestamp, plus
 * temperatures and the alarm and battery notification latches for devices found in the Sensor
 * store. The static read methods convert byte pairs to volts and degrees through bytesToHex, and
 * the array is handed to ProduktScanner.setScanArray after updates.
 */
package pl.th.stw.EscoLog.Repository;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.Sensor;
import pl.th.stw.EscoLog.model.settings;
import pl.th.stw.EscoLog.util.ByteUtils;

public class BackgroundRepository {
	
	
/**
 * Shared by every instance and fixed at 100 slots; null slots are free and are filled in order by
 * createProdukt.
 */
public static ProduktScanner[] scanAray = new ProduktScanner[100];
	
	/**
	 * Upper-case digit table for bytesToHex, indexed by a 4-bit value from 0 to 15.
	 */
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	Calendar cal;
	/**
	 * Filled and cleared by BackgroundRepository$$ViewBinder.
	 */
	@Bind(android.R.id.empty) protected View mEmpty;
	protected ListView mList;
	
	Context mcontext;
/**
 * Used only for its device_find_by_address lookup.
 */
Sensor sensor = new Sensor();
	
	
	/**
	 * Processes one advertisement, so scanRecord needs at least 15 bytes because indices 6 to 14
	 * are read. Byte 6 gives the type, bytes 7 and 8 the battery, bytes 9 and 10 the alarm flags
	 * for T1 and T2, and bytes 13-14 and 11-12 the T1 and T2 readings.
	 */
	public void BtScanner(final BluetoothDevice device,final int rawRssi,final byte[] scanRecord, Context context) {

		String xsf_scanRecord = ByteUtils.byteArrayToHexString(scanRecord);
	    String[] scanRecords = xsf_scanRecord.split(",");
	    
	    Log.i("scanRecordRec","=" + xsf_scanRecord);
	    
	    // Stored so the battery error message and check_voice_alarm below use this call's context.
	    this.mcontext = context;
	    
	    
	    ProduktScanner pscanner = ProduktScannerfindbyAddress(device.getAddress());
	    
		// Refreshed on each call; createProdukt reads this same instant for the new entry's time.
		cal = Calendar.getInstance();

		// Seconds since the epoch, stored below as the entry's last-seen time.
		long timestamp = cal.getTimeInMillis()/1000;
		
		// The alarm flags are compared against 0 below: a value above 0 raises an alarm and 0
		// clears it.
		byte type_10 = scanRecord[9];
		byte type_11 = scanRecord[10];
		
		// For example, scanRecord[8] = 0x70 gives 2.4 V (see readBattery).
		Double batcalc = readBattery(scanRecord[7], scanRecord[8]);
		
		 Log.i("battery_v_", "is"+device.getAddress() + " = " +batcalc);
		 double ty=(batcalc-1.8)/1.2;
		 DecimalFormat df = new DecimalFormat("###.#");
		 settings settings = new settings();
		 
		 // The bands are tested in order and each later match overwrites the earlier one, so 10
		 // holds only when the voltage is at or below both the low level and 2.7. For example,
		 // 2.76 V always ends at 50 and 2.88 V at 75.
		 int battery =100;
		 if(batcalc<=settings.getLow_level_battery()) battery = 10;
		 if(batcalc<=2.7 && batcalc>settings.getLow_level_battery()) battery = 25;
		 if(batcalc<=2.8 && batcalc>2.7) battery = 50;
		 if(batcalc<=2.9 && batcalc>2.8) battery = 75;
		 if(batcalc>2.9) battery = 100;
		 
		
		 settings.setTime(cal.getTimeInMillis()/1000);
		 
		 int isAlarm = ByteUtils.getIntFromByte(type_10);
		 int isAlarmST2 = ByteUtils.getIntFromByte(type_11);
		 // This is -1 while pscanner is null, and it is recomputed after a new entry is created.
		 int position = Arrays.asList(scanAray).indexOf(pscanner);
		 
		   // A value of -30 marks a reading clamped at the low end; such a T1 never raises an
		   // alarm below.
		   Double t1 = readtemp(scanRecord[13], scanRecord[14]);
		   Double t2 = readtemp(scanRecord[11], scanRecord[12]);	
		   
		   if(device.getAddress().equals("D0:F0:18:43:E5:34")) {
			   Log.i("D0F0", "scanRecord_13 " + (int)scanRecord[13] +" - scanRecord_14:" +(int)scanRecord[14]);
			}
		   
		   int type = 0;
		   
		   switch (scanRecord[6]) {
	          case (byte) 0x9B:
	        	  Log.i("t1andt2", "0x9B = t1: "+t1 + " - t2:"+t2);
	              // 1 Temperatura typu 1 czujnik
	        	  type = 1;
	              break;
	          case (byte) 0x9E: 
	        	 
	        	  Log.i("t1andt2", "0x9E = t1: "+t1 + " - t2:"+t2);
	        	  // 2 Temperatura typu 2 czujniki
	        	  type = 2;
	              break;
	          default:
	        	  // 0 Inny lub nie okreslony
	        	  type = 0;
		   }
		   
		   Log.i("getMactype", "mac:"+device.getAddress()+" type="+type);
		   
		   // signal strength as a percentage
		   int rssi = (int) ((rawRssi + 127F) * 100F / 127F + 20F);
		   // For example, rawRssi -60 gives 67*100/127+20 = 72.76, truncated to 72, and -127 gives
		   // 20. From -24 upward the result passes 100 and is capped here.
		   if(rssi>100) rssi = 100;
		   
		   Log.i("rssi_produkt", "zasieg: "+rssi);
		   Log.i("rss_checks",  device.getAddress() + " is:"+rssi);
		   
		   if(device !=null) {
			   Log.i("cccccpccccc", 	"produkt "+device.getName());
		   }
		   
		   // When no null slot is left, createProdukt stores nothing, pscanner stays null and the
		   // update block below is skipped.
		   if(pscanner==null) {
			   scanAray = createProdukt(device, scanRecord, battery,batcalc,rssi,type);
			   // ProduktScanner is handed the array so the new entry is visible through it.
			   ProduktScanner.setScanArray(scanAray);
			   pscanner = ProduktScannerfindbyAddress(device.getAddress());
			   position = Arrays.asList(scanAray).indexOf(pscanner);
			   }
		   
		   // The field updates run only for devices reporting a name of at least two characters.
		   if(pscanner!=null && device.getName()!=null) {
			   if(device.getName().length()>1) {
				   // A name that differs from the stored one flags the entry for a list reload.
				   if(device.getName().equals(scanAray[position].getName())==false) {
					   // Produkt zmienil nazwe odswierzamy liste
					   scanAray[position].setListManualReload(true);    
				   }
					   
				   // Every processed scan re-arms the no-signal notification latch.
				   scanAray[position].setSend_no_rssi_sms(false);
				   
				   scanAray[position].setBattery_v(batcalc);
					   
				   scanAray[position].setBattery(battery);
				   // A value outside 0..100 (raw signals below about -152) leaves the previous
				   // rssi in place.
				   if(rssi>=0 && rssi<=100) {
					   scanAray[position].setRssi(rssi);
				   }

				   scanAray[position].setLastuptime(timestamp);
				   
				   // isinbase is 1 when createProdukt found the address in the Sensor store, and 0
				   // otherwise.
				   if(scanAray[position].getIsinbase()>0) {
					   // Odczyt danych z czujnika tylko dla znanych urzadzen
					   pscanner.setType(type);


					   pscanner.setT2(t2);
					   
					   // This is a battery notification latch: it sends once when the voltage
					   // drops below the low level and re-arms only when the voltage rises above
					   // it. A voltage exactly at the level changes nothing.
					   if(scanAray[position].getSend_battery_sms()==false && scanAray[position].getBattery_v()<settings.getLow_level_battery()) {
						   scanAray[position].setSend_battery_sms(true);
						   settings.send_notification(scanAray[position], "pref_sms_battery");
					   } else {
						   if(scanAray[position].getBattery_v()>settings.getLow_level_battery()) {
							   scanAray[position].setSend_battery_sms(false);
						   }
					   }
					   switch (type) {
				          case 1:
				        	  // Type 1 notifies once per rise of the flag; the latch and AlarmT1
				        	  // reset only once the flag reads 0 again.
				        	  if(isAlarm>0 && t1!=-30) {
				        		  if(scanAray[position].getSend_alarm_sms()==false) {
				        			  scanAray[position].setIsAlarm(true);
				        			  scanAray[position].setAlarmT1(true);
				        			  
				        			  scanAray[position].setSend_alarm_sms(true); 
				        			  settings.send_notification(scanAray[position], "pref_sms_temp");
				        		  } 
				        	  } else {
				        		  if(scanAray[position].getSend_alarm_sms()==true && isAlarm==0) {
				        			  scanAray[position].setSend_alarm_sms(false);
				        			  scanAray[position].setAlarmT1(false);
				        		  }
				        	  }
				        	  // wyłącz alarm?
				        	  if(isAlarm == 0) {
				        		  scanAray[position].setIsAlarm(false); 
				        		  scanAray[position].setAlarmT1(false); 
				        	  }
				        	  
				        	  break;
				          case 2: 
				        	  
				        	  // Type 2 latches each sensor separately through isAlarmT1 and
				        	  // isAlarmT2, so each sensor's rise gives one notification, and both
				        	  // rising in the same scan gives two.
				        	  if(isAlarm>0 && t1!=-30) {
				        		  //Jest Alarm na czujniku T1 - sprawdzmy czy jest już ustawiony
				        		  if(scanAray[position].isAlarmT1()==false) {
				        			  //Ustaw jest Alarm na czujniku T1
				        			  scanAray[position].setIsAlarm(true);
				        			  scanAray[position].setAlarmT1(true); 
				        			  
				        			  // Wyslij powiadomienie o tym ze jest alarm na czujniku T1
				        			  scanAray[position].setSend_alarm_sms(true); 
				        			  settings.send_notification(scanAray[position], "pref_sms_temp");
				        		  }
				        	  }
				        	  // Czy jest Alarm na czujniku T2?
				        	  if(isAlarmST2>0 && t2!=-30) {
				        		 // Jest - sprawdzmy czy jest już ustawiony alam na czujniku t2?
				        		  if(scanAray[position].isAlarmT2()==false) {
				        			// Ustaw alam na czujniku T2
				        			  scanAray[position].setIsAlarm(true);
				        			  scanAray[position].setAlarmT2(true); 
				        			 
				        			  // Wyslij powiadomienie o tym ze jest alarm na czujniku T2
				        			  
				        			  scanAray[position].setSend_alarm_sms(true); 
				        			  settings.send_notification(scanAray[position], "pref_sms_temp");
				        		  }
				        	  }
				        	  
				        	  // Wyłaczenie alarmu na czujniku t1
				        	  if (isAlarm==0) {
				        		  scanAray[position].setAlarmT1(false);  
				        	  }
				        	  // Wyłaczenie alarmu na czujniku t2
				        	  if (isAlarmST2==0) {
				        		  scanAray[position].setAlarmT2(false); 
				        	  }
				        	  
				        	  // isAlarm and the send latch clear only when both flags are clear;
				        	  // if only one sensor clears, they stay set.
				        	  if(isAlarm==0 && isAlarmST2==0) {
				        		  scanAray[position].setIsAlarm(false); 
				        		  scanAray[position].setSend_alarm_sms(false); 
				        	  }
				        	  break;
				          default :
				              // 0 Inny lub nie okreslony
				              break;
				       }
					   
					   
					    
					   // While the entry is still marked offline, before it is switched back
					   // below, the alarm send latch is reset.
					   if(scanAray[position].getIsOnline()==false) {
						   scanAray[position].setSend_alarm_sms(false); 
						  
					   } 
					   
					   // readBattery returns exactly 1.8 for a top nibble of 2, so every scan with
					   // that raw value sets the error and shows the notification.
					   if(batcalc==1.8) {
						   
						   scanAray[position].setError_battery(true);
						   settings.show_notification(mcontext.getString(R.string.battery_error));
					   }
					   
					   scanAray[position].setT1(t1);
					   // Coming back from offline sets the online-reload and toOnline flags and
					   // re-arms the no-signal latch.
					   if(scanAray[position].getIsOnline()==false) {
					   // Timeout czujnika nastapił zmiana czasu
						   scanAray[position].setListOnlineReload(true);
						   scanAray[position].setToOnline(true);
						   scanAray[position].setIsonline(true);
						   scanAray[position].setSend_no_rssi_sms(false);
						   
					   }

					   
					   // check_voice_alarm returns the entry to keep, and that entry replaces the
					   // one in the slot.
					   scanAray[position] = settings.check_voice_alarm(mcontext,scanAray[position]);
					 
				   } else {
					   
					   // Devices not in the Sensor store only get the offline-to-online change,
					   // with a manual list reload instead of an online reload.
					   if(scanAray[position].getIsOnline()==false) {
					   // Timeout czujnika nastapił zmiana czasu
						   scanAray[position].setListManualReload(true);
						   scanAray[position].setToOnline(true);
						   scanAray[position].setIsonline(true);
					   }
				   }
				   
			   }

			   // Runs for any named device that has an entry, even one whose name is too short for
			   // the updates above.
			   pscanner.setScanArray(scanAray);

		      }
	
	}

	/**
	 * Searches scanAray in order, skipping free slots, and returns the first entry whose address
	 * equals the given one, or null when none matches.
	 */
	public ProduktScanner ProduktScannerfindbyAddress(String address) {
		
		for(int i=0;i<scanAray.length;i++) {
			if(scanAray[i]!=null) {
			String innyaddres = scanAray[i].getAddress();
				if(innyaddres.equals(address)) {
					return scanAray[i];
				}
			}	
		}
		
		return null;
	}
	
	/**
	 * Builds LSByte:MSByte as a 16-bit value (bytesToHex emits bytes[0] first), keeps its top 4
	 * bits n and returns (n-2)*0.12+1.8. Results therefore step by 0.12 from 1.56 (n=0) to 3.36
	 * (n=15); for example, LSByte 0x70 gives n=7 and 2.4.
	 */
	public static double readBattery(byte MSByte, byte LSByte) {

		byte[] bytes = new byte[2];

		bytes[1] = MSByte;
		bytes[0] = LSByte;

		String string = bytesToHex(bytes);
		Integer i    = Integer.parseInt(string, 16);
		
		i = (i>>12);

		double ret_val = ((i-2)*0.12)+1.8;
		
		return ret_val;
	}
	
	/**
	 * Writes two digits per byte, high nibble first, in array order; masking with 0xFF keeps
	 * negative bytes in 0..255. For example, {0x0A, (byte)0xF3} gives "0AF3".
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j*2] = hexArray[v >>>4];
	        hexChars[j*2+1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}

	/**
	 * Reads LSByte:MSByte as an unsigned 16-bit value i and returns i*702.88/65536-46.85, clamped
	 * to -30..70; for example, i=0x1859 (6233) gives about 20.0. A result that hits either limit
	 * is recomputed with readtempOld, and that method's own clamp is final.
	 */
	public static double readtemp(byte MSByte, byte LSByte) {
		 
		 byte[] bytes = new byte[2];

		bytes[1] = MSByte;
		bytes[0] = LSByte;
		
		String string = bytesToHex(bytes);
		Integer i    = Integer.parseInt(string, 16);
		
		double ret_val = (i * 702.88 / 65536) -46.85;
		
		if(ret_val < -30) ret_val = -30;
		if(ret_val > 70) ret_val = 70;
	
		// out of range: fall back to the old format
		if(ret_val==-30 || ret_val==70) {
			ret_val = readtempOld(MSByte,LSByte);
		}

		return ret_val;
	}
	
	

	/**
	 * Takes the first byte unsigned times 0.0625, plus the low 4 bits of the second times 16, and
	 * subtracts 256 when bit value 16 of the second is set, then clamps to -30..70. For example,
	 * (0x40, 0x01) gives 4+16 = 20.0 and (0x00, 0x1F) gives 240-256 = -16.
	 */
	public static double readtempOld(byte downVali2, byte downVali3) {
		
		byte[] temperature = {downVali2 ,downVali3};
		
		float temperature_out = (float) ((float)(temperature[0] & 0xFF) * 0.0625) + (temperature[1] & 15)* 16;
		if ((temperature[1] & 16 )==16) {
			temperature_out -= 256;
		}
		if (temperature_out < -30) 
			temperature_out = -30;
		if (temperature_out > 70) 
			temperature_out = 70;
		
		return temperature_out;
		
	}
	
	
	/**
	 * Does the same computation as readtempOld and also logs the first byte, its unsigned value
	 * and ds1; ds1 plays no part in the result.
	 */
	public static double readtempOldTest(byte downVali2, byte downVali3, String ds1) {
		
		byte[] temperature = {downVali2 ,downVali3};
		
		float t= (temperature[0] & 0xFF);
		Log.i("t_06", "t="+t);
		Log.i("t_06", "down="+downVali2);
		Log.i("t_06", "ds1="+ds1);
		float temperature_out = (float) ((float)(temperature[0] & 0xFF) * 0.0625) + (temperature[1] & 15)* 16;
		
		if ((temperature[1] & 16 )==16) {
			temperature_out -= 256;
		}
		if (temperature_out < -30) 
			temperature_out = -30;
		if (temperature_out > 70) 
			temperature_out = 70;
		
		return temperature_out;
		
	}
	
	/**
	 * Creates an online entry from this scan and links it to its Sensor record when one exists,
	 * marking that record online and saving it. It then puts the entry in the first free slot of
	 * scanAray, dropping it when no slot is free, and returns the shared static array itself.
	 */
	public ProduktScanner[] createProdukt(BluetoothDevice product, byte[] scanRecord,
			int battery,double battery_v, int rssi, int type) {
		
		
		String xsf_scanRecord = ByteUtils.byteArrayToHexString(scanRecord);
	    String[] scanRecords = xsf_scanRecord.split(", ");
		
		   Double t1 = readtemp(scanRecord[13], scanRecord[14]);
		   Double t2 = readtemp(scanRecord[11], scanRecord[12]);	
		
		// cal is assigned only in BtScanner, so this method relies on an earlier BtScanner call on
		// the same instance.
		long timestamp = cal.getTimeInMillis()/1000;
		
		ProduktScanner pscanner = new ProduktScanner();
		pscanner.setAddress(product.getAddress());
		pscanner.setName(product.getName());
		pscanner.setLastuptime(timestamp);
		pscanner.setIsonline(true);
		pscanner.setT1(t1);
		pscanner.setT2(t2);
		pscanner.setBattery(battery);
		pscanner.setBattery_v(battery_v);
		pscanner.setRssi(rssi);
		pscanner.setType(type);
		
		// The record is fetched again below in order to mark it online.
		Boolean checkbase = SensorfindbyAdress(product.getAddress());
		if(checkbase==true) {
			Sensor xsensor = sensor.device_find_by_address(product.getAddress());
			xsensor.setOnline(true);
			xsensor.save();
			pscanner.setIsinbase(1);
			pscanner.setSensor(xsensor);			
		} else {
			pscanner.setIsinbase(0);	
		}

			// do/while(false) runs the slot search exactly once.
			do {
				  
				// put the new product into the first free slot
				for(int i=0;i<scanAray.length;i++) {
					if(scanAray[i]==null) {
						scanAray[i] = pscanner;
						break;
					}
				}
				
	   		} while(false);
	   	ProduktScanner produktScanner = new ProduktScanner();

	   	produktScanner.setScanArray(scanAray);

		return scanAray;
	}
	
	/**
	 * Returns true when device_find_by_address returns a record for the address, and false when it
	 * returns null.
	 */
	public boolean SensorfindbyAdress(String address) {
		
		
		Sensor xsensor = sensor.device_find_by_address(address);
		
		if(xsensor!=null) {
			return true;
		} else {
			return false;
		}
		
	}
}
