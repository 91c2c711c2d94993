/*
 * Queries stored Telephone records through the model's find helper: by exact address, by main
 * equal to "1", or by alarmnopower equal to "1", each returning the matching list.
 */
package pl.th.stw.EscoLog.Repository;

import java.util.List;

import pl.th.stw.EscoLog.model.Telephone;

public class TelephoneRepository {
	
	
	
	
	public List<Telephone> findByAdress(String address) {

		return Telephone.find(Telephone.class, "address = ?", address);
	}
	
	public List<Telephone> findByMain() {

		 String[] argsz = {"1"};
		return  Telephone.find(Telephone.class, "main = ?", argsz);
	}
	
	public List<Telephone> findNoPower() {

		String[] argsa = {"1"};
		
		return Telephone.find(Telephone.class, "alarmnopower =?", argsa);
	}
	
}
