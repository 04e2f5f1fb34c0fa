package BravoNo.LCommunicationFault;

import java.util.Calendar;

/** Számon tartja ha egymásután többször azonos hiba lép fel. */
public class LTrepReadingFault {
	public int notrep=0;
	public Calendar date=null;
	public int repeated=-1;
	public LTrepReadingFault() {
		super();
	}
	/**Ellenörzi a hibakódot, azonos esetén növeli a ciklust. Paraméterben megkapja a hiba nyomán feldolgozandó dátumot is.
	 * @param notrep
	 * @param date
	 * @return Ha 4 azonos hiba volt, akkor true.
	 */
	public Boolean SameTrepFault(int notrep,Calendar date)
		{
			if(this.date==null )
			{
				repeated=0;
			}else if(( notrep == this.notrep)&&( date.equals(this.date)))	
				{
					repeated++;
				}else repeated=0;
			this.notrep=notrep;
			this.date=date;
			// The counter runs 0, 1, 2, 3 over consecutive matches, so the fourth identical call
			// is the first to return true.
			return (repeated<=2)?false:true;
		}
	/**Ellenörzi a hibakódot, azonos esetén növeli a ciklust.
	 * @param notrep
	 * @return Ha 4 azonos hiba volt, akkor true.
	 */
	public Boolean SameTrepFault(int notrep)
	{
		// This overload leaves the stored date unchanged.
		if(notrep == this.notrep)// Ha az előző hiba kódja csak azonos, akkor növeli a ciklust.
		{
			repeated++;
		}else repeated=0;
		this.notrep=notrep;
		return (repeated<=2)?false:true;
	}
	/**Visszaadja, hogy elég sokszor azonos volt-e a hiba.
	 * @return Ha 4 azonos hiba volt, akkor true.
	 */
	public Boolean IsSameTrepFault(){return (repeated<=2)?false:true;}
}
