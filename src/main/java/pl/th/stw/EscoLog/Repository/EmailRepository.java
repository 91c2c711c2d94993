/*
 * Queries stored Email records through the model's find helper: by exact address, by main equal to
 * "1", or by alarmnopower equal to "1", each returning the matching list.
 */
package pl.th.stw.EscoLog.Repository;

import java.util.List;

import pl.th.stw.EscoLog.model.Email;

public class EmailRepository {
	
	
	public List<Email> findByAdress(String address) {

		return Email.find(Email.class, "address = ?", address);
	}
	
	public List<Email> findByMain() {

	 String[] argsz = {"1"};
	return  Email.find(Email.class, "main = ?", argsz);
	}
	
	public List<Email> findNoPower() {

		String[] argsa = {"1"};
		
		return Email.find(Email.class, "alarmnopower =?", argsa);
	}
	
	
}
