/*
 * Holds the state of one scanned sensor device: its readings (t1, t2), signal strength, battery,
 * alarm thresholds and flags, notification and SMS flags, and the UI views tied to it. A static
 * scanArray, shared by all instances, acts as the registry of every known device. The instance
 * query methods read that registry through getAll, filter it on isinbase and isonline, and return
 * new arrays sized to the number of matches. update swaps in an entry by address, and
 * clearScanAray resets the registry to 100 empty slots. getPostList turns the current reading into
 * form fields.
 */
package pl.th.stw.EscoLog.model;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;


public class ProduktScanner {


    public String name;
    public int rssi;
    public String address;
    /**
     * Persisted record linked to this entry; this class only stores and returns it.
     */
    public Sensor sensor;
    /**
     * The filters compare this against 0 and 1: value 1 selects the entry for getAllOnline and
     * getAllOffline, and value 0 selects it for getAllOnlineNoBase.
     */
    public int isinbase;
    /**
     * Combined with isinbase by most filters; getAllProd selects on this flag alone.
     */
    public boolean isonline;
    public double t1 = 0;
    public int type = 0;
    public double t2 = 0;
	/**
	 * The upper and lower alarm thresholds for t1, plus the _t2 pair for t2, are only stored and
	 * returned in this class; nothing here compares readings to them.
	 */
	public double Alarmup;
	public double Alarmdown;
	public double Alarmup_t2;
	public double Alarmdown_t2;
	public boolean isAlarmup = false;
	public boolean isAlarmup_t2 = false;
	public boolean isAlarmdown = false;
	public boolean isAlarmdown_2 = false;
	/**
	 * Stored as given; no method here reads it to decide online state.
	 */
	public long lastuptime;
	public int battery = 0;
	public boolean isAlarm = false;
	public boolean isAlarmT1 = false;
	public boolean isAlarmT2 = false;
	public boolean wasAlarm = false;
	/**
	 * Starts at 1, not 0; this class only stores and returns it.
	 */
	public int AlarmCounter = 1;
	public boolean toOnline = false;
	public boolean send_alarm_sms = false;
	public boolean send_battery_sms = false;
	public boolean send_no_rssi_sms = false;
	public double battery_v = 0;
	public boolean isConnected = false;
	public int ver = 0;
	/**
	 * Setters keep the array reference passed in without copying it.
	 */
	public byte[] dataAlarmByte;
	public byte[] dataWzorcowanieByte;
	public boolean stopAlarm= false;
	public boolean justadded = false;
	/**
	 * UI row views are kept by reference, so an entry keeps its view alive for as long as it stays
	 * in the registry.
	 */
	public View Manual_view_row;
	public boolean ListManualReload=false;
	public boolean ListOnlineReload = false;
	public boolean alarm_notification = false;
	public boolean battery_notification = false;
	public boolean rssi_notification = false;
	public boolean error_battery = false;
	
	public boolean isAlarmT1(){
		
		return this.isAlarmT1;
	}
	public void setAlarmT1(boolean value){
		
		this.isAlarmT1 = value;
	}
	
	public boolean isAlarmT2(){
		return this.isAlarmT2;
	}
	
	public void setAlarmT2(boolean value){
		this.isAlarmT2 = value;
	}
	
	public boolean isAlarmdown_2(){
		return this.isAlarmdown_2;
	}
	
	public void setAlarmdown_2(boolean value){
		this.isAlarmdown_2 = value;
	}
	
	public boolean isAlarmup_t2(){
		return this.isAlarmup_t2;
	}
	
	public void setAlarmup_t2(boolean value){
		this.isAlarmup_t2 = value;
	}
	
	public int getType(){
		return this.type;
	}
	public void setType(int value){
		this.type = value;
	}
	
	public double getT2(){
		return this.t2;
	}
	public void setT2(double value){
		this.t2 = value;
	}
	public void setJustadded(boolean value)
	{
		this.justadded = value;
	}
	public boolean getJustadded()
	{
		return this.justadded;
	}
	
	public void setVer(int value)
	{
		this.ver = value;
	}
	public int getVer(){
		return this.ver;
	}
	
	public void setBattery_v(double value)
	{
		this.battery_v = value;
	}
	public double getBattery_v()
	{
		return this.battery_v;
	}
	
	public void setToOnline(boolean value)
	{
		this.toOnline = value;		
	}
	public boolean getToOnline()
	{
		return this.toOnline;
	}
	
	public void setAlarmCounter(int value)
	{
		this.AlarmCounter = value;		
	}
	public int getAlarmCounter()
	{
		return this.AlarmCounter;
	}
	
	
	public void setwasAlarm(boolean value){
		this.wasAlarm = value;
	}
	public boolean getwasAlarm(){
		return this.wasAlarm;
	}
	
	
	public void setIsAlarm(boolean value){
		this.isAlarm = value;
	}
	public boolean getIsAlarm(){
		return this.isAlarm;
	}
	
	
	public void setdataWzorcowanieByte(byte[] value){
		dataWzorcowanieByte = value;
	}
	public byte[] getdataWzorcowanieByte(){
		return dataWzorcowanieByte;
	}
	
	public void setdataAlarmByte(byte[] value){
		dataAlarmByte = value;
	}
	public byte[] getdataAlarmByte(){
		return dataAlarmByte;
	}
	
	
	public void setBattery(int value)
	{
		this.battery = value;
	}
	public int getBattery()
	{
		return this.battery;
	}
	
	
	public void setIsAlarmdown(boolean value)
	{
		isAlarmdown = value;
	}
	public boolean getIsAlarmdown()
	{
		return this.isAlarmdown;
	}
	public void setIsAlarmup(boolean value)
	{
		isAlarmup = value;
	}
	public boolean getIsAlarmup()
	{
		return this.isAlarmup;
	}
	public void setAlarmup(double value){
		this.Alarmup = value;
	}
	public double getAlarmup(){
		return this.Alarmup;
	}
	public void setAlarmdown(double value){
		this.Alarmdown = value;
	}
	public double getAlarmdown(){
		return this.Alarmdown;
	}
	
	public double getAlarmup_t2(){
		return this.Alarmup_t2;
	}
	
	public void setAlarmup_t2(double value){
		this.Alarmup_t2 = value;
	}
	
	public double getAlarmdown_t2(){
		return this.Alarmdown_t2;
	}
	public void setAlarmdown_t2(double value){
		this.Alarmdown_t2 = value;
	}
	
	
	public String dataAlarm;
	public void setdataAlarm(String value){
		this.dataAlarm = value;
	}
	public String getdataAlarm(){
		return this.dataAlarm;
	}
	public void setT1(double value){
		this.t1 = value;
	}
	public double getT1(){
		return this.t1;
	}
	public void setName(String value)
	{
		this.name = value;
	}
	public String getName(){
		return this.name;
	}
	public void setRssi(int value)
	{
		this.rssi = value;
	}
	public int getRssi()
	{
		return this.rssi;
	}
	public void setAddress(String value)
	{
		this.address = value;
	}
	public String getAddress()
	{
		return this.address;
	}
	
	public void setLastuptime(long value)
	{
		this.lastuptime = value;
	}
	public long getLastuptime()
	{
		return this.lastuptime;
	}
	public void setIsonline(boolean value)
	{
		this.isonline = value;
	}
	public boolean getIsOnline()
	{
		return this.isonline;
	}
	
	public void setIsinbase(int value)
	{
		this.isinbase = value;
	}
	public int getIsinbase()
	{
		return this.isinbase;
	}
	


	public void setSensor(Sensor obj)
	{
		this.sensor = obj;
	}
	public  Sensor getSensor()
	{
		return this.sensor;
	}
	
	public void setAlarm_notofication(boolean val)
	{
		this.alarm_notification = val;
	}
	public boolean getAlarm_notofication()
	{
		return this.alarm_notification;
	}
	public void setBattery_notofication(boolean val)
	{
		this.battery_notification = val;
	}
	public boolean getBattery_notification()
	{
		return this.battery_notification;
	}
	public void setRssi_notofication(boolean val)
	{
		this.rssi_notification = val;
	}
	public boolean getRssi_notification()
	{
		return this.rssi_notification;
	}
	
	public void setListManualReload(boolean val)
	{
		this.ListManualReload = val;
	}
	public boolean getListManualReload()
	{
		return this.ListManualReload;
	}
	
		public void setListOnlineReload(boolean val)
		{
			this.ListOnlineReload = val;
		}
		public boolean getListOnlineReload()
		{
			return this.ListOnlineReload;
		}
		
	/**
	 * Static and shared by every instance, so the query methods of any instance read and write the
	 * same array, including a throwaway instance created just to query. It is null until
	 * setScanArray or clearScanAray runs.
	 */
	public static ProduktScanner[] scanArray;
	/**
	 * update passes in the copy it built from getAll, replacing the registry reference.
	 */
	public static void setScanArray(ProduktScanner[] value)
	{
		scanArray = value;
	}
	
	
	
	
	
	// Returns the number of slots in the scan array (including empty ones)
	public int getCount()
	{
		scanArray = getScanArray();
		int c=0;
		if(scanArray != null){
			for(int i=0; i < scanArray.length; i++)
			{
				if(scanArray != null) c++;
			}
			return c;
		}
		else return 0;
	}

	
	/**
	 * Copies every slot counted by getCount, nulls included, into a new array, so callers can
	 * replace entries without touching scanArray. It logs each non-null name. When scanArray is
	 * null, getCount gives 0 and an empty array is returned.
	 */
	public ProduktScanner[] getAll(){
		int licznik = this.getCount();
		
		ProduktScanner[] find = new ProduktScanner[licznik];
	
		for(int i = 0; i < licznik; i++)
		{
			find[i] = scanArray[i];
			if(scanArray[i] != null) Log.i("buildList", "online -> " + scanArray[i].getName());
		}
		
		return find;
	}
	/**
	 * Keeps the non-null entries that are online and have isinbase 0, packed into an array exactly
	 * as long as the match count. For example, slots [A(online, base 0), null, B(online, base 1)]
	 * give [A].
	 */
	public ProduktScanner[] getAllOnlineNoBase(){
		
		ProduktScanner[] skan = this.getAll();
		
		// Sized for the case where every slot matches; arraycopy then trims it to licznik entries.
		ProduktScanner[] temp = new ProduktScanner[skan.length];
		int licznik = 0;
		for(int i=0; i < skan.length; i++){
			
			if(skan[i] != null){
				if(skan[i].getIsinbase() == 0 && skan[i].getIsOnline()){
					temp[licznik] = skan[i]; licznik++;
				}
			}
		}
		Log.i("getAllOnlineNoBase","licznik: "+licznik);
		ProduktScanner[] fin_temp = new ProduktScanner[licznik];
		System.arraycopy(temp, 0, fin_temp, 0, licznik);
			
		
		return fin_temp;
	}
	/**
	 * Same filter pattern, but keeps every online entry whatever isinbase holds; in the example
	 * above it gives [A, B].
	 */
	public ProduktScanner[] getAllProd(){
		ProduktScanner[] skan = this.getAll();
		
		ProduktScanner[] temp = new ProduktScanner[skan.length];
		int licznik = 0;
		for(int i=0; i < skan.length; i++){
			
			if(skan[i] != null){
				if(skan[i].getIsOnline()){
					temp[licznik] = skan[i]; licznik++;
				}
			}
		}
		ProduktScanner[] fin_temp = new ProduktScanner[licznik];
		System.arraycopy(temp, 0, fin_temp, 0, licznik);
		
		return fin_temp;
	}
	/**
	 * Keeps online entries with isinbase 1. It logs each non-null name before testing, so the log
	 * lists all entries, not only the matches.
	 */
	public ProduktScanner[] getAllOnline(){
		
		ProduktScanner[] skan = this.getAll();
		
		ProduktScanner[] temp = new ProduktScanner[skan.length];
		int licznik = 0;
		for(int i=0; i < skan.length; i++){
			
			if(skan[i] != null){
				Log.i("getAllOnline", "online ---------> "+skan[i].getName());
				if(skan[i].getIsinbase() == 1 && skan[i].getIsOnline()){
				temp[licznik] = skan[i]; licznik++;
				}
			}
		}
		
		ProduktScanner[] fin_temp = new ProduktScanner[licznik];
		System.arraycopy(temp, 0, fin_temp, 0, licznik);
		
		
		return fin_temp;
	}
	/**
	 * Reads scanArray directly rather than through getAll. It counts the non-null slots and copies
	 * that many slots starting at index 0; for example, 3 filled slots out of 100 return slots 0
	 * to 2. scanArray must already be set.
	 */
	public ProduktScanner[] getFullScanArray(){
		int licznik = 0;
		for(int i=0; i < ProduktScanner.scanArray.length; i++){
			if(ProduktScanner.scanArray[i] != null) licznik++;
		}
		ProduktScanner[] fin_temp = new ProduktScanner[licznik];
		System.arraycopy(ProduktScanner.scanArray, 0, fin_temp, 0, licznik);
		return fin_temp;
	}
	
	/**
	 * Works on the copy from getAll. It replaces every entry whose address equals skaner's with
	 * skaner itself, then installs the copy as the new scanArray. If no address matches, the
	 * registry is reinstalled with the same contents and skaner is not added.
	 */
	public void update(ProduktScanner skaner){

		ProduktScanner[] skan = this.getAll();
		
		for(int i = 0; i < skan.length; i++)
		{
			if(skan[i] != null){
				if(skan[i].getAddress().equals(skaner.getAddress()))
				{
					skan[i] = skaner;
					Log.i("update-jquer", "aa");
				};
			}
		}
		this.setScanArray(skan);
	}
	
	/**
	 * Searches only online entries with isinbase 1. Because the loop does not stop at a hit, it
	 * returns the last matching entry, or null when none matches.
	 */
	public ProduktScanner findByAdressOnline(String address){
		
		ProduktScanner[] online = this.getAllOnline();
		
		ProduktScanner znalazl = null;
		for(int i=0; i < online.length; i++)
		{
			
			if(online[i].getAddress().equals(address)) znalazl = online[i];
		}
		return znalazl;
	}
	/**
	 * Same search, but over every online entry regardless of isinbase.
	 */
	public ProduktScanner findByAdressFromAll(String address){
		
		ProduktScanner[] online = this.getAllProd();
		
		ProduktScanner znalazl = null;
		for(int i=0; i < online.length; i++)
		{
			
			if(online[i].getAddress().equals(address)) znalazl = online[i];
		}
		return znalazl;
	}	
	
	/**
	 * Same search over offline entries with isinbase 1, logging the name of each match.
	 */
	public ProduktScanner findByAdressOffline(String address){
		ProduktScanner[] offline = this.getAllOffline();
		
		ProduktScanner znalazl = null;
		for(int i=0; i < offline.length; i++){
			if(offline[i].getAddress().equals(address)){
				znalazl = offline[i];
				Log.i("isofflineinbase", znalazl.getName());
			} 
		}
		return znalazl;
		
	}	
		/**
		 * Counterpart of getAllOnline for entries that are in base but not online.
		 */
		public ProduktScanner[] getAllOffline(){
			
			ProduktScanner[] skan = this.getAll();
			
			ProduktScanner[] temp = new ProduktScanner[skan.length];
			int licznik = 0;
			for(int i=0; i < skan.length; i++){
				
				if(skan[i] != null){
					if(skan[i].getIsinbase() == 1 && !skan[i].getIsOnline()){
					temp[licznik] = skan[i]; licznik++;
					}
				}
			}
			
			ProduktScanner[] fin_temp = new ProduktScanner[licznik];
			System.arraycopy(temp, 0, fin_temp, 0, licznik);
			
			
			return fin_temp;
		}
	
	/**
	 * Logs every call; getCount goes through here, so each filter call adds one line to the log.
	 */
	public static ProduktScanner[] getScanArray()
	{
		Log.i("scanArray_produkt", "------------> get <--------------");
		return scanArray;
	}
	public ProduktScanner(){
		
	}
	/**
	 * Starts a fresh registry of 100 empty slots. Because getCount counts slots, getAll then
	 * returns 100 nulls and the filters return empty arrays until entries are placed.
	 */
	public void clearScanAray(){
		ProduktScanner.scanArray = new ProduktScanner[100];
	}
	
	public View view;
	public void setView(View vVal)
	{
		this.view = vVal;
	}
	public View getView()
	{
		return this.view;
		
	}
	public int viewFlag;
	public void setViewFlag(int val)
	{
		this.viewFlag = val;
	}
	public int getViewFlag()
	{
		return this.viewFlag;
	}
	public void setSend_alarm_sms(boolean val)
	{
		this.send_alarm_sms = val;
	}
	public boolean getSend_alarm_sms()
	{
		return this.send_alarm_sms;
	}
	public void setSend_battery_sms(boolean val)
	{
		this.send_battery_sms = val;
	}
	public boolean getSend_battery_sms(){
		return this.send_battery_sms;
	}
	public void setSend_no_rssi_sms(boolean val)
	{
		this.send_no_rssi_sms = val;
	}
	public boolean getSend_no_rssi_sms(){
		return this.send_no_rssi_sms;
	}
	
	
	
	public void setConnected(boolean val)
	{
		this.isConnected = val;
	}
	public boolean getConnected()
	{
		return this.isConnected;
	}
	
	public void setStopAlarm(boolean val){
		this.stopAlarm = val;
	}
	public boolean getStopAlarm(){
		return this.stopAlarm;
	}
	
	public ArrayList<NameValuePair> nameValuePairs;
	/**
	 * Builds a new list on each call: mac from the address, temp from t1, and battery and rssi as
	 * decimal strings. For example, t1 of 21.5 gives temp "21.5". t2 and the alarm state are not
	 * sent.
	 */
	public ArrayList<NameValuePair> getPostList(){
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("mac",this.getAddress()));
		nameValuePairs.add(new BasicNameValuePair("temp",String.valueOf(this.getT1())));
		nameValuePairs.add(new BasicNameValuePair("battery",String.valueOf(this.getBattery())));
		nameValuePairs.add(new BasicNameValuePair("rssi",String.valueOf(this.getRssi())));
		
		
		return nameValuePairs;
	}
	
	public void setManual_view_row(View view){
		this.Manual_view_row = view;
	}
	public View getManual_view_row(){
		return this.Manual_view_row;
	}
	
	public void setError_battery(boolean value){
		
		this.error_battery=value;
	}
	public boolean getError_battery(){
		return this.error_battery;
	}
	
	
	
}
