/*
 * Stores one e-mail alarm recipient through SugarRecord. Each field is saved as a column.
 */
package pl.th.stw.EscoLog.model;

import com.orm.SugarRecord;

/**
 * One recipient of alarms by e-mail, saved through SugarRecord: either on the main list (main true, address
 * "") or on a sensor's own list (address is the sensor's). Each alarm_ flag says which alarms it gets.
 */
public class Email extends SugarRecord {

    /**
     * Filled in only by the constructor, since there is no setter.
     */
    String address;
    String name;
    String info;
    String email;
    boolean alarm_temp;
    boolean alarm_noconnect;
    boolean alarm_battery;
    boolean alarm_nopower;
    /**
     * Separates main-list entries from a sensor's own entries. There is no getter for it.
     */
    boolean main;

    /**
     * The no-argument constructor lets SugarRecord create instances when it loads rows.
     */
    public Email() {
    }

    /**
     * The field order here is fixed: the boolean flags go temp, noconnect, battery, nopower, main.
     * Swapping two of them would still compile.
     */
    public Email(String address, String name, String info, String email, boolean alarm_temp,
            boolean alarm_noconnect, boolean alarm_battery, boolean alarm_nopower, boolean main) {
        this.address = address;
        this.name = name;
        this.info = info;
        this.email = email;
        this.alarm_temp = alarm_temp;
        this.alarm_noconnect = alarm_noconnect;
        this.alarm_battery = alarm_battery;
        this.alarm_nopower = alarm_nopower;
        this.main = main;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String value) {
        info = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        email = value;
    }

    public boolean isAlarm_temp() {
        return alarm_temp;
    }

    public void setAlarm_temp(boolean value) {
        alarm_temp = value;
    }

    public boolean isAlarm_noconnect() {
        return alarm_noconnect;
    }

    public void setAlarm_noconnect(boolean value) {
        alarm_noconnect = value;
    }

    public boolean isAlarm_battery() {
        return alarm_battery;
    }

    public void setAlarm_battery(boolean value) {
        alarm_battery = value;
    }

    public boolean isAlarm_nopower() {
        return alarm_nopower;
    }

    public void setAlarm_nopower(boolean value) {
        alarm_nopower = value;
    }
}
