/*
 * A sensor stored through SugarRecord, holding name, address, online flag, last temperature, rssi
 * and type. Two static caches, listSensors and arraySensor, hold all stored rows; getsensorsArray
 * reloads both from the database before device_find_by_address and findOffline scan them.
 * findOffline builds ProduktScanner entries for the stored sensors that are missing from
 * ProduktScanner's online in-base list.
 */
package pl.th.stw.EscoLog.model;

import android.text.TextUtils;
import android.util.Log;

import com.orm.SugarRecord;

import java.util.List;

public class Sensor extends SugarRecord {
	

	String name;
	String address;
	Boolean online;
	Double t1;
	int rssi,type;
	public String getName() 
	{
		return this.name;
	}
	public void setName(String value)
	{
		this.name = value;
	}
	
	public int getRssi() 
	{
		return this.rssi;
	}
	public void setRssi(int value)
	{
		this.rssi = value;
	}
	

	public String getAddress() 
	{
		return this.address;
	}
	public void setAddress(String value)
	{
		this.address =value;
	}
	
	
	public Boolean getOnline() 
	{
		return this.online;
	}
	public void setOnline(Boolean value)
	{
		this.online = value;
	}

	
	public void setT1(double val)
	{
		this.t1 = val;
	}
	public double getT1()
	{
		// 0 with no reading, as findOffline sets for offline sensors
		return this.t1 == null ? 0 : this.t1;
	}
	
	public int getType(){
		return this.type;
	}
	public void setType(int val){
		this.type = val;
	}

	
	public Sensor() {
		
	}
	public Sensor(String name) {
		this.name = name;
	}
	public Sensor(String name, String address, Double t1, int rssi, boolean online, int type) 
	{
		this.name = name;
		this.address = address;
		this.t1 = t1;
		this.rssi = rssi;
		this.online = online;
		this.type = type;
	}
	
	
	/**
	 * Loaded from the database when the class initializes; each call to refreshLish replaces it.
	 */
	static List<Sensor> listSensors = listAll(Sensor.class);
	/**
	 * Allocated at the right size but left empty here; getsensorsArray fills it.
	 */
	static  Sensor[] arraySensor = new Sensor[listSensors.size()];
	
	
	/**
	 * Reloads the cache first, then returns the first sensor whose address equals the argument, or
	 * null when none matches. TextUtils.equals treats two nulls as equal.
	 */
	public Sensor device_find_by_address(String address)
	{
		
		this.getsensorsArray();
		
		for(int i=0; i < Sensor.arraySensor.length; i++)
		{
			
			if(Sensor.arraySensor[i] != null)
			{
				if(TextUtils.equals(Sensor.arraySensor[i].getAddress(), address)) 
				{
					return Sensor.arraySensor[i];
					 
				}
			}
		}
		return null;
	}
	
	/**
	 * Copies the freshly loaded sensors, then keeps those that ProduktScanner.findByAdressOnline
	 * does not find, turning each into an offline, in-base entry. For example, if A, B and C are
	 * stored and only A is online in base, the result is [B, C].
	 */
	public ProduktScanner[] findOffline(){
		Sensor[] tmp_sensor = new Sensor[999];
		
		getsensorsArray();
		int licznik = 0;
		for(int i=0; i < Sensor.arraySensor.length; i++)
		{
			if(Sensor.arraySensor[i] != null) {
				tmp_sensor[licznik] = Sensor.arraySensor[i]; licznik++;
			}
			
		}
		ProduktScanner[] fin_sensor = new ProduktScanner[licznik];
		if(licznik > 0 ){
		
			fin_sensor = new ProduktScanner[licznik];
			// from here on licznik counts the sensors that are not online
			licznik = 0;
		
			for(int i=0; i < fin_sensor.length; i++)
			{
				Sensor senstmp = tmp_sensor[i];
				ProduktScanner obj = new ProduktScanner();
				if(obj.findByAdressOnline(senstmp.getAddress()) == null)
				{
					obj.setAddress(senstmp.getAddress());
					obj.setName(senstmp.getName());
					obj.setIsonline(false);
					obj.setT1(0);
					obj.setIsinbase(1);
					fin_sensor[licznik] =obj;
					licznik++;
					Log.i("findOffline", obj.getName());
					
				}
				
			}
		}
		
		// Trims the result to the number of offline sensors actually added.
		ProduktScanner[] new_array = new ProduktScanner[licznik];
		for(int i = 0; i < licznik; i++)
		{
			new_array[i] = fin_sensor[i];
		}
		
		return new_array;
	}
	
	
	/**
	 * refreshLish allocates an empty array, and this loop then fills every slot from the list in
	 * order, so afterward no slot is null.
	 */
	public void getsensorsArray()
	{
		refreshLish();
		for(int i=0; i < listSensors.size(); i++)
		{
			Sensor.arraySensor[i] = listSensors.get(i);
		}
	}
	
	public void refreshLish(){
		Sensor.listSensors = listAll(Sensor.class);
		Sensor.arraySensor = new Sensor[listSensors.size()];
		
	}
	
	
	/**
	 * Clears the cached slots whose address matches. The next getsensorsArray rebuilds the whole
	 * array from the database, so the removal lasts only until then.
	 */
	public void setNewSensorArray(Sensor sensor){
		for(int i=0; i < Sensor.arraySensor.length; i++){
			if(Sensor.arraySensor[i] != null && TextUtils.equals(Sensor.arraySensor[i].getAddress(), sensor.getAddress())){
				Sensor.arraySensor[i] = null;
			}
		}
	}

}
