/*
 * Holds six string values (mac, temp, alarm, battery, rssi and skey), each with a plain getter and
 * setter. No value is checked, converted or given a default beyond Java's null, so even temp,
 * battery and rssi stay text and any number parsing falls to the caller.
 */
package pl.th.stw.EscoLog.activities;

public class Json {

    private String mac;

    private String temp;

    private String alarm;

    private String battery;

    private String rssi;

    private String skey;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return this.mac;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getTemp() {
        return this.temp;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getAlarm() {
        return this.alarm;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getBattery() {
        return this.battery;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getRssi() {
        return this.rssi;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getSkey() {
        return this.skey;
    }
}
