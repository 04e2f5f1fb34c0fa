/*
 * Copies a driver's identity from a card record read by DDDReader_smart into flat fields: names,
 * driver identification, replacement and renewal indexes, card generation and expiry date. The two
 * constructors differ only in the record type they accept and in where Generation comes from.
 * equals judges sameness from the names, the identification and the expiry date.
 */
package eu.renvirel.stygy.commonlibrary.ddd_manages;

import java.util.Calendar;

public class DriverStr
{
    public String Surname = null;
    public String FirtsName = null;
    public String DriverId = null;
    public int cardReplacementIndex = 0;
    public int cardRenewalIndex = 0;
    public int Generation = 1;
    public Calendar cardExpiryDate = null;

    public DriverStr(DDDReader_smart.VuCardIWRecord drivercard)
    {
        this.Surname = drivercard.CardHolderName.holderSureName.name;
        this.FirtsName = drivercard.CardHolderName.holderFirstName.name;
        this.DriverId = drivercard.fullCardNumber.cardNumber.driverIdentification;
        this.cardReplacementIndex = Integer.valueOf(drivercard.fullCardNumber.cardNumber.cardReplacementIndex);
        this.cardRenewalIndex = Integer.valueOf(drivercard.fullCardNumber.cardNumber.cardRenewalIndex);
        // This record type carries no generation, so it is fixed at 1.
        this.Generation = 1;
        // Cloned so later changes to the card record's Calendar do not alter this object.
        this.cardExpiryDate = (Calendar) drivercard.cardExpiryDate.clone();
    }

    public DriverStr(DDDReader_smart.VuCardIWRecord_Gen2 drivercard)
    {
        this.Surname = drivercard.CardHolderName.holderSureName.name;
        this.FirtsName = drivercard.CardHolderName.holderFirstName.name;
        this.DriverId = drivercard.fullCardNumber.cardNumber.driverIdentification;
        this.cardReplacementIndex = Integer.valueOf(drivercard.fullCardNumber.cardNumber.cardReplacementIndex);
        this.cardRenewalIndex = Integer.valueOf(drivercard.fullCardNumber.cardNumber.cardRenewalIndex);
        // Taken from the card number rather than fixed, unlike the first constructor.
        this.Generation = Integer.valueOf(drivercard.fullCardNumber.Generation);
        this.cardExpiryDate = (Calendar) drivercard.cardExpiryDate.clone();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        final DriverStr other = (DriverStr) obj;
        if (other.Surname == null || this.Surname == null) return false;
        if (other.FirtsName == null || this.FirtsName == null)return false;
        if (other.DriverId == null || this.DriverId == null) return false;
        if (other.cardExpiryDate == null || this.cardExpiryDate == null) return false;
        
        if (!this.Surname.equals(other.Surname)) {
            return false;
        }
        if (!this.FirtsName.equals(other.FirtsName)) {
            return false;
        }
        if (!this.DriverId.equals(other.DriverId)) {
            return false;
        }
        if (!this.cardExpiryDate.equals(other.cardExpiryDate)) {
            return false;
        }
        return true;
    }

}
