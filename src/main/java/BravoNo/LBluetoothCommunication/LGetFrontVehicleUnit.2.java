package BravoNo.LBluetoothCommunication;

import BravoNo.LCommunicationFault.LTrepReadingFault;

import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LGetFrontVehicleUnit
{
    
    private static final byte[] Trep01Download = new byte[]{};
    private static final byte[] Trep21Download = new byte[]{};
    private static final byte[] Trep02Download = new byte[]{};
    private static final byte[] Trep22Download = new byte[]{};
    private static final byte[] Trep03Download = new byte[]{};
    private static final byte[] Trep23Download = new byte[]{};
    private static final byte[] Trep04Download = new byte[]{};
    private static final byte[] Trep24Download = new byte[]{};
    private static final byte[] Trep05Download = new byte[]{};
    private static final byte[] Trep25Download = new byte[]{};

    private static ConcurrentLinkedQueue trep02s = null;
    private static ConcurrentLinkedQueue trep02days = null;

    private static LTrepReadingFault trepReadingFault;
    
    
    static String group;
    
    
    // Routines used to get the tachograph reports from the front vehicle unit. The read function
    // reads the blocks of bytes sent by the front vehicle unit and concatenates them to one
    // byte array, which the routines then return.
    class TachographProcessThread  extends Thread{
       Boolean Isinterupted = false;
         private void GetTrep02() throws IOException{
        Calendar trep02day = null; 
        try  {
            int trep02dayssize = 0;
            myLog( "start GetTrep02 = ");
            if (trep02days != null){
                myLog( "" + trep02days.size());
                trep02dayssize = trep02days.size();
            }
            else {
                myLog( "");
            }
            while (trep02days.size() >0) {
                if (Isinterupted)
                    return;
                trep02day = (Calendar) trep02days.peek();
                sendingmessagetoServicehandler(CGlobalHandlerTypes.ReadTrep02,trep02dayssize,trep02dayssize - trep02days.size(),trep02day);
                
                myLog( "from = " + LAccessories.DatetoyyyyMMdd(trep02day));
                byte[] data = GetTrep02(trep02day);
                myLog( "GetTrep02 data = " + LAccessories.byteArrayToHex(data));
                if (data != null){
                    trep02s.add(data);
                }
                trep02days.poll();
            }
        
        } catch(IOException e) {
            
            trepReadingFault.SameTrepFault(2,trep02day);
            LAccessories.myLogError(group, "GetTrep02 IOException");
            throw new IOException(e.getMessage());
        }
    }
         
        private void GetTrep22() throws IOException{
        Calendar trep02day = null; 
        try  {
            int trep02dayssize = 0;
            myLog( "start GetTrep22 = ");
            if (trep02days != null){
                myLog( "" + trep02days.size());
                trep02dayssize = trep02days.size();
            }
            else {
                myLog( "");
            }
            while (trep02days.size() >0) {
                if (Isinterupted)
                    return;
                trep02day = (Calendar) trep02days.peek();
                sendingmessagetoServicehandler(CGlobalHandlerTypes.ReadTrep02,trep02dayssize,trep02dayssize - trep02days.size(),trep02day);
                
                myLog( "from = " + LAccessories.DatetoyyyyMMdd(trep02day));
                byte[] data = GetTrep22(trep02day);
                myLog( "GetTrep22 data = " + LAccessories.byteArrayToHex(data));
                if (data != null){
                    trep02s.add(data);
                }
                trep02days.poll();
            }
        
        } catch(IOException e) {
            trepReadingFault.SameTrepFault(2,trep02day);
            LAccessories.myLogError(group, "GetTrep02 IOException");
            throw new IOException(e.getMessage());
        }
    }

    private byte[] GetTrep02(Calendar trep02day) throws IOException{
        try {
            byte[] data = ReceiveDataFromBluetooth(CreateTrep02Order(trep02day),(byte) 0x36);
            data = Gettrep(data,20);  
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            byte[] retdata = new byte[]{};
            return ConcatData(retdata,data);
        } catch (IOException e) {
            if (e.getMessage().equals("31")){
               return null;
            }
            else if (e.getMessage().equals(""))
            {
                // empty message: no data for this day
            }
            else
            {
                throw new IOException(e.getMessage());
            }
        }
        
        return null;
    }
    
        private byte[] GetTrep22(Calendar trep02day) throws IOException{
        try {
            byte[] data = ReceiveDataFromBluetooth(CreateTrep22Order(trep02day),(byte) 0x36);
            data = Gettrep(data,20);  
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            byte[] retdata = new byte[]{};
            return ConcatData(retdata,data);
        } catch (IOException e) {
            if (e.getMessage().equals("31")){
               return null;
            }
            else if (e.getMessage().equals(""))
            {
                // empty message: no data for this day
            }
            else
            {
                throw new IOException(e.getMessage());
            }
        }
        
        return null;
    }

    
    private byte[] CreateTrep02Order(Calendar trep02day){
        byte[] unixtime = GetUnixTimestamOfDay(trep02day);
         System.arraycopy(unixtime, 0, Trep02Download, 9, 4);
         Trep02Download[Trep02Download.length - 2] = CreateChecksum(Trep02Download,3,Trep02Download.length-3);
         return Trep02Download;
    }
    
        private byte[] CreateTrep22Order(Calendar trep02day){
        byte[] unixtime = GetUnixTimestamOfDay(trep02day);
         System.arraycopy(unixtime, 0, Trep22Download, 9, 4);
         Trep22Download[Trep22Download.length - 2] = CreateChecksum(Trep22Download,3,Trep22Download.length-3);
         myLog("CreateTrep22Order = " + CAccessories.byteArrayToHex(Trep22Download));
         return Trep22Download;
    }
    
    private byte[] GetUnixTimestamOfDay(Calendar trep02day)
    {
        long timelong = trep02day.getTimeInMillis();
        timelong = timelong / 1000;
        timelong = timelong / (24*3600);
        timelong *= 24 * 3600;
        return intToByteArray((int)timelong);
    }
            
    private byte[] GetTrep01() throws IOException{

        try  {
            myLog( "GetTrep01");
            byte[] data  = ReceiveDataFromBluetooth(Trep01Download,(byte) 0x36);
            if (Arrays.equals(data, LGetFrontTrepsFromTachograph.UploadingRequestAnswer))
                return null;
            data = Gettrep(data,50);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            data = ConcatData(new byte[]{} , data);
            myLog("GetTrep01 ready data = " + LAccessories.byteArrayToHex(data));
            return data;
        } catch(IOException e) {
            myLog("GetTrep01 iOException = " + e.getMessage());
            trepReadingFault.SameTrepFault(1); //cannot get it
            throw new IOException(e.getMessage());
        }
    }
    


    private byte[] GetTrep21() throws IOException{

        try  {
            myLog( "GetTrep21");
            byte[] data  = ReceiveDataFromBluetooth(Trep21Download,(byte) 0x36);
            if (Arrays.equals(data, LGetFrontTrepsFromTachograph.UploadingRequestAnswer))
                return null;
            data = Gettrep(data,50);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            data = ConcatData(new byte[]{} , data);
            myLog("GetTrep21 ready data = " + LAccessories.byteArrayToHex(data));
            return data;
        } catch(IOException e) {
            myLog("GetTrep21 iOException = " + e.getMessage());
            trepReadingFault.SameTrepFault(1); //cannot get it
            throw new IOException(e.getMessage());
        }
    }
    
    

    private byte[] GetTrep03() throws IOException{
        try  {
            myLog( "GetTrep03");
            byte[] data  = ReceiveDataFromBluetooth(Trep03Download,(byte) 0x36);
            data = Gettrep(data,50);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            return ConcatData(new byte[]{} , data);
            
        } catch(IOException e){
            trepReadingFault.SameTrepFault(3);
            throw new IOException(e.getMessage());
        }
    }
    
    private byte[] GetTrep23() throws IOException{
        try  {
            myLog( "GetTrep23");
            byte[] data  = ReceiveDataFromBluetooth(Trep23Download,(byte) 0x36);
            data = Gettrep(data,50);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            return ConcatData(new byte[]{} , data);
            
        } catch(IOException e){
            trepReadingFault.SameTrepFault(3);
            throw new IOException(e.getMessage());
        }
    }

        private byte[] GetTrep05() throws IOException{
        try  {
            myLog( "GetTrep05");
            byte[] data  = ReceiveDataFromBluetooth(Trep05Download,(byte) 0x36);
            data = Gettrep(data,50);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            data = ConcatData(new byte[]{} , data);
            myLog("GetTrep05 ready");
            return data;
            
        } catch(IOException e){
            trepReadingFault.SameTrepFault(5);
            throw new IOException(e.getMessage());
        }
    }
    
    private byte[] GetTrep04() throws IOException{
        try  {
            myLog( "GetTrep04");
            byte[] data  = ReceiveDataFromBluetooth(Trep04Download,(byte) 0x36);
            data = Gettrep(data,370);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            data = ConcatData(new byte[]{} , data);
            myLog("GetTrep04 ready");
            return data;
            
        } catch(IOException e){
            trepReadingFault.SameTrepFault(5);
            throw new IOException(e.getMessage());
        }
    }
        
    private byte[] GetTrep24() throws IOException{
        try  {
            myLog( "GetTrep24");
            byte[] data  = ReceiveDataFromBluetooth(Trep24Download,(byte) 0x36);
            data = Gettrep(data,370);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            data = ConcatData(new byte[]{} , data);
            myLog("GetTrep24 ready");
            return data;
            
        } catch(IOException e){
            trepReadingFault.SameTrepFault(5);
            throw new IOException(e.getMessage());
        }
    }
    
    private byte[] GetTrep25() throws IOException{
        try  {
            myLog( "GetTrep25");
            byte[] data  = ReceiveDataFromBluetooth(Trep25Download,(byte) 0x36);
            data = Gettrep(data,50);
            if (data == null)
                return null;
            if (data.length == 0)
                return null;
            return ConcatData(new byte[]{} , data);
            
        } catch(IOException e){
            trepReadingFault.SameTrepFault(5);
            throw new IOException(e.getMessage());
        }
    }
    
    private byte[] Gettrep(byte[] data,int totalnumberofprogress) throws IOException
    {
        
        if (data == null)
        {
            return null;
        }

        try  {

            if (data.length < (255 + 5))
            {
                // single short answer: payload between the 6-byte header and the trailing byte
                if (data.length > 7)
                {
                    byte[] retdata = new byte[data.length - 7];
                    System.arraycopy(data, 6, retdata, 0, data.length - 7);
                    return retdata;
                }
                return null;
            }
            byte[] retdata = null;
            while  (!Isinterupted) {
                int len = GetLen(data);
                byte[] msgC = GetMsgC(data);
                msgC = IncrementMsgC(msgC);
                int numberofisn = LAccessories.byteArrayToInt(msgC);
                sendingmessagetoServicehandler(CGlobalHandlerTypes.SendingPositionOfTachographReading,numberofisn,totalnumberofprogress);
                
                retdata = ConcatAnswerToData(retdata,data);
                if (len < 255)
                {
                    return retdata;
                }
                // ask the unit for the next submessage
                data = CreateSubMessage(LGetFrontTrepsFromTachograph.AcceptSubmessage, msgC);
                data = ReceiveDataFromBluetooth(data,(byte) 0x83);
            }
            return null;
        }catch(IOException e){
            if (e.getMessage().trim().equals(""))
            {
                    return null;
            }
            else
            {
                throw new IOException(e.getMessage());
            }
        }       
        
    }
    
    private byte[] ConcatData(byte[] destination, byte[] data)
    {
        if (destination == null)
            return data;
        if (destination.length == 0)
            return data;
        
        if (data == null)
            return destination;
        
        if (data.length == 0)
            return destination;
        
        byte[] retdata = new byte[destination.length + data.length];
        System.arraycopy(destination, 0, retdata, 0, destination.length);
        System.arraycopy(data, 0, retdata, destination.length, data.length);
        return retdata;
    }
    
    private byte[] CreateSubMessage(byte[] HeaderOfMessage,byte[] msgC)
    {        
        if (HeaderOfMessage == null)
            return null;
        if (LGetFrontTrepsFromTachograph.AcceptSubmessage.length != HeaderOfMessage.length )
            return null;
        
        if (msgC == null)
            return null;
        if (msgC.length != 2)
            return null;
        
        byte[] data = new byte[LGetFrontTrepsFromTachograph.AcceptSubmessage.length];
        System.arraycopy(HeaderOfMessage, 0, data, 0, data.length);
        System.arraycopy(msgC, 0, data, 9, msgC.length);

        data[data.length - 2] = CreateChecksum (data,3,10);
        return data;
    }

    
    private byte[] ConcatAnswerToData(byte[] retdata, byte[] data){
        if (data == null)
            return retdata;
        if (data.length < 10)
            return retdata;
        
        if (retdata == null)
        {
            byte[] ret = new byte[data.length - 9];
            System.arraycopy(data, 8, ret, 0, data.length - 9);
            return ret;
        }
        if (retdata.length == 0 )
        {
            byte[] ret = new byte[data.length - 9];
            System.arraycopy(data, 8, ret, 0, data.length - 9);
            return ret;
        }
        
        byte[] ret = new byte[retdata.length + (data.length - 9)];
        System.arraycopy(retdata, 0, ret, 0, retdata.length);
        System.arraycopy(data, 8, ret, retdata.length, data.length - 9);
        return ret;
    }

    
    private byte[] IncrementMsgC(byte[] msgC)
    {
        if (msgC == null)
            return null;
        
        if (msgC.length != 2)
            return null;
        
        if (msgC[1] == (byte)255)
        {
            msgC[1] = 0;
            msgC[0]++;
        }
        else
        {
            msgC[1]++;
        }
        return msgC;
    }

    
}

    
}
