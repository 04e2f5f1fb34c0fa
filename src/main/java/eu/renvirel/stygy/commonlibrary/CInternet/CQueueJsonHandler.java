/*
 * Runs a background worker that takes JSON requests from three synchronized queues in strict high,
 * normal, low priority order. It sends each request through CToolHttp and reports the outcome to
 * an Android Handler as messages whose what field is a CGlobalHandlerTypes ordinal. Producers
 * append CQueueJsonItem objects to a queue and may release Waitfornewdata to wake the worker
 * early; otherwise the worker wakes at least every 5 seconds. While items wait, it refreshes
 * CGlobalDatas.InternetIsWorking from ConnectivityManager. Each item is read at its queue head,
 * handled by a case chosen by its type, then removed whatever the result. Outcomes are judged from
 * the static isError, jsonErrors and jsonInterpretererrorcode fields that CToolHttp leaves after
 * each call.
 */
package eu.renvirel.stygy.commonlibrary.CInternet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.community_tax_numberStr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns one worker thread, started by the constructor and stopped by onDestroy. The
 * public lists and the semaphore are how other code hands work to that thread.
 */
public class CQueueJsonHandler {
    /**
     * Normal-priority queue. The lists are raw and synchronized per call, so a single size, get or
     * remove is atomic, but a size test followed by a get is not. Every element must be a
     * CQueueJsonItem: the worker casts without checking, and a ClassCastException escapes to the
     * outer catch in run and ends the worker.
     */
    public List QueueJson = Collections.synchronizedList(new ArrayList());
    /**
     * Served only when the high and normal queues are both empty at the moment of selection. A
     * steady stream of high or normal items therefore keeps these waiting.
     */
    public List QueueJsonLowPriority = Collections.synchronizedList(new ArrayList());
    /**
     * Served first: selection looks here before the other two lists on every pass. An item added
     * here while another item is in flight runs next.
     */
    public List QueueJsonHighPriority = Collections.synchronizedList(new ArrayList());
    /**
     * Non-null from the end of the constructor onward. onDestroy uses it to stop the loop and to
     * poll whether the thread has ended.
     */
    public QueueJsonHandler queueJsonHandler = null;
    /**
     * Receives every result message. It is also passed to CToolHttp.Send, to the JSON interpreters
     * and to CCheckInternet, so all of them post to this same message queue.
     */
    Handler handler = null;
    /**
     * Starts with zero permits. Each release adds one permit and ends the worker's current wait of
     * up to 5 seconds early. Permits that are not used pile up, so several releases in a row let
     * that many later waits return at once.
     */
    public Semaphore Waitfornewdata = new Semaphore(0);
    String group="QueueJsonHandler";
    /**
     * Copied once in the constructor. Changing CGlobalDatas.Debug_version later does not switch
     * logging on or off for an existing instance.
     */
    Boolean debug;
    /**
     * The null test is always true here, because the field initializer has just set
     * queueJsonHandler to null, so each new instance starts its own worker. The handler is stored
     * first because the worker copies its own reference when it is built.
     */
    public CQueueJsonHandler( Handler importedhandler ){
        debug = CGlobalDatas.Debug_version;
        myLog("CQueueJsonHandler start");
        handler = importedhandler;
        if ( queueJsonHandler == null ){
            queueJsonHandler = new QueueJsonHandler( handler );
            queueJsonHandler.start();
        }
        return;
    }
    /**
     * Sets the stop flag and interrupts the worker, then polls isAlive up to six times at 100 ms,
     * so it waits at most about 600 ms. It returns after that even if the thread is still inside a
     * network call. It clears neither the queues nor the reference.
     */
    public void onDestroy(){
        if ( queueJsonHandler != null ){
            queueJsonHandler.interrupt();
            for ( int x = 6; queueJsonHandler.isAlive() && ( x > 0 ); x-- ){
                try {
                    Thread.sleep( 100 );
                } catch (InterruptedException e) {
                    // An interrupt of the calling thread only cuts one pause short; the countdown
                    // carries on with the remaining tries.
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Logs under the class tag to the Android log only. Both this method and the two-argument
     * overload test debug, so nothing is written when debug is off.
     */
    private void myLoge( String text ){
        if ( ! debug ) return;
        myLoge( group, text );
    }
    /**
     * Debug-only log that writes through myLoge to Log.e and then to CAccessories.myLog, so a line
     * goes to both outputs.
     */
    private void myLog( String text ){
        if ( ! debug ) return;
        myLoge( group, text );
        CAccessories.myLog( group, text );
    }
    /**
     * Skips the debug test itself, but its Log.e half goes through myLoge, which still returns
     * early when debug is false. With debug off, only CAccessories.myLog writes.
     */
    private void myLogAlways( String text ){
        myLoge( group, text );
        CAccessories.myLog( group, text );
    }
    /**
     * The lowest-level writer: every log method above reaches the Android log through here, always
     * at error level.
     */
    private void myLoge( String tag, String text ){
        if ( ! debug ) return;
        Log.e( tag, text );
    }
    /**
     * A few cases use this to log under a tag of their own, such as GDPR or AFSZ, instead of the
     * class tag; output still goes to both Log.e and CAccessories.
     */
    private void myLog( String tag, String text ){
        if ( ! debug ) return;
        Log.e( tag, text );
        CAccessories.myLog( tag, text );
    }


    /**
     * The worker thread that holds the dispatch loop. It shares the three queues, the semaphore
     * and the debug flag with the outer instance. It reads and writes the static
     * CGlobalDatas.InternetIsWorking, which other code can also set.
     */
    class  QueueJsonHandler extends Thread{
        /**
         * Shadows the outer handler field; both hold the same object because the outer constructor
         * passes its own handler in.
         */
        Handler handler = null;
        /**
         * Written by the interrupt override from the stopping thread and read at the top of each
         * loop pass. Declaring it volatile makes that write visible to the worker without locking.
         */
        volatile Boolean interrupted = false;
        public QueueJsonHandler( Handler importedhandler ){
            handler = importedhandler;
            return;
        }
        /**
         * Raises the flag before calling super.interrupt, so the flag is already set when the
         * interrupt wakes the worker from tryAcquire. The resulting InterruptedException is only
         * printed; the flag is what ends the loop.
         */
        @Override
        public void interrupt() {
            interrupted = true;
            super.interrupt();
        }
        /**
         * Runs until the stop flag is set or an exception escapes a case. Each pass handles at
         * most one item. After that it either loops straight on, when work is waiting and the
         * network is marked up, or waits on the semaphore.
         */
        @Override
        public void run() {
            myLog("run start");
            CCheckInternet CCheckInternet = new CCheckInternet( CGlobalDatas.context,1000,handler);
            CQueueJsonItem queuejsonitem = null;
            Boolean isPriority = false;
            Boolean isLowPriority = false;
            // These locals live across passes. answerstr is cleared between items only in the
            // uploaddd case, so a case whose Send throws can still hold the previous item's answer
            // in it.
            String answerstr = null;
            Calendar recievedtime;
            // Holds the last purchase handed to upload_purchase and is used to skip a repeat. Only
            // the most recent one is kept, so a repeat is caught only when no other
            // upload_purchase item ran in between.
            Purchase lastpurchase = null;
            try {
                // The flag is tested only between items. A stop request made while a case is
                // running takes effect after that case and the removal step finish, unless the
                // interrupt makes the running call throw first.
                while ( ! interrupted ){
                    // Only sizes are checked here; nothing is removed yet, so the chosen item
                    // stays at its list head for the whole time it is being sent.
                    if ( ( QueueJson.size() > 0 ) || ( QueueJsonLowPriority.size() > 0 ) || ( QueueJsonHighPriority.size() > 0 )){
                        // While the network is marked down, nothing is taken off any queue. Items
                        // wait, and the block at the bottom of the loop re-reads connectivity.
                        if ( CGlobalDatas.InternetIsWorking ) {
                            // The message string is built before myLog tests debug, so the sizes
                            // are read and concatenated on every pass even with logging off.
                            myLog( "QueueJson.size() = " + String.valueOf( QueueJson.size() ) + " QueueJsonLowPriority.size() = " + String.valueOf( QueueJsonLowPriority.size() ) + " QueueJsonHighPriority.size() =" + String.valueOf( QueueJsonHighPriority.size() ) );
                            // Reset on each pass so that the removal step below targets the list
                            // this pass chose, not the one an earlier item came from.
                            queuejsonitem = null;
                            isPriority = false;
                            isLowPriority = false;
                            // Strict priority, peeking at index 0 of each list. Example: with one
                            // high, two normal and five low items queued, the order is high,
                            // normal, normal, then the five low ones. A high item that arrives in
                            // the meantime is taken before the next normal or low item.
                            if ( QueueJsonHighPriority.size() > 0 ){
                                myLog( "HighPriority" );
                                queuejsonitem = (CQueueJsonItem) QueueJsonHighPriority.get( 0 );
                                isPriority = true;
                            }else if ( QueueJson.size() > 0 ) {
                                myLog("NormalPriority" );
                                queuejsonitem = (CQueueJsonItem) QueueJson.get( 0 );
                            }else if ( QueueJsonLowPriority.size() > 0 ){
                                myLog( "LowPriority" );
                                queuejsonitem = (CQueueJsonItem) QueueJsonLowPriority.get( 0 );
                                isLowPriority = true;
                            }
                            // Each case below sends the item's cmd to its url and reads
                            // CToolHttp's static result fields, which the same call has just set,
                            // then posts zero or more messages. No case puts its item back, so the
                            // removal step drops it whatever the outcome.
                            if ( queuejsonitem != null ) {
                                // The log line reads type.name(), so type must be non-null here as
                                // well.
                                if ( queuejsonitem.url != null ) {
                                    myLog( "queuejsonitem.url = " + queuejsonitem.url.toString() + " queuejsonitem.type = " + queuejsonitem.type.name() + " queuejsonitem cmd = " + queuejsonitem.cmd );
                                }
                                // Switching on a null type throws a NullPointerException, which
                                // the outer catch turns into the end of the worker. A type with no
                                // case of its own reaches default and is dropped without a
                                // message.
                                switch ( queuejsonitem.type ){
                                    case uploadddfromcardreader:
                                        myLog("uploadddfromcardreader Id = " + queuejsonitem.Id + "cmd = " + queuejsonitem.cmd );
                                        try {
                                            // Success here only means isError is false; jsonErrors
                                            // is not consulted. Any answer without a transport
                                            // error is reported as Uploadresponse with the receive
                                            // time and the item Id.
                                            answerstr = CToolHttp.Send(queuejsonitem.url, queuejsonitem.cmd , handler, true);
                                            if ( CToolHttp.isError ){
                                                sendmessagetohandler(CGlobalHandlerTypes.UploadWasUnsuccessfull,queuejsonitem.Id);
                                            }else {
                                                myLog("uploadddfromcardreader = " + answerstr );
                                                recievedtime = CAccessories.calendarnowUTC();
                                                // Uses the Calendar,int overload, which wraps the
                                                // UTC receive time and the Id, turned into a String,
                                                // in a SaveJsonStr.
                                                sendmessagetohandler(CGlobalHandlerTypes.Uploadresponse,recievedtime, queuejsonitem.Id);
                                            }
                                        }catch (java.io.IOException ioException){
                                            myLog("uploadddfromcardreader ioException = " + ioException.getLocalizedMessage() );
                                        }
                                        break;
                                    case uploaddd:
                                        // Cleared before the send so that, when Send throws, the
                                        // SUBSCRIPTION_EXPIRED branch below passes null rather
                                        // than an earlier item's answer.
                                        answerstr = null;
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url, queuejsonitem.cmd , handler, true);
                                            if ( CToolHttp.isError ){
                                                sendmessagetohandler(CGlobalHandlerTypes.UploadWasUnsuccessfull,queuejsonitem.Id);
                                            }else {
                                                myLog("answer = " + answerstr );
                                                // Only two answer codes post a message here; any
                                                // other code without a transport error is only
                                                // logged, and the item is dropped.
                                                switch ( CToolHttp.jsonErrors ){
                                                    case Json_RESULT_OK:
                                                        myLog("Json_RESULT_OK Id = " + queuejsonitem.Id + " Card_id = " + queuejsonitem.Card_id);
                                                        recievedtime = CAccessories.calendarnowUTC();
                                                        // Uses the five-argument overload with the item Id
                                                        // as code. The stored date comes from DecodeJsons
                                                        // reading this answer together with the receive
                                                        // time, and the card id travels with it.
                                                        sendmessagetohandler(CGlobalHandlerTypes.Uploadresponse, queuejsonitem.Id, recievedtime , answerstr, queuejsonitem.Card_id);
                                                        break;
                                                    case Json_Sent_File_has_been_sent:
                                                        myLog("Json_Sent_File_has_been_sent queuejsonitem.Id = " + queuejsonitem.Id);
                                                        // The file-already-sent code gets its own message,
                                                        // both here and in the IOException branch below, so
                                                        // the receiver can tell it apart from a normal
                                                        // response.
                                                        sendmessagetohandler(CGlobalHandlerTypes.Sent_File_has_been_sent, queuejsonitem.Id);
                                                        break;
                                                    default:
                                                        myLog("jsonErrors z = " + CToolHttp.jsonErrors.name());
                                                }

                                            }
                                        }catch ( java.io.IOException ioException){
                                            // After a failing Send, the branch is chosen from the
                                            // jsonErrors value as it then stands. Each listed code
                                            // maps to its own message.
                                            myLog("Json error x = " + CToolHttp.jsonErrors.name() );
                                            switch ( CToolHttp.jsonErrors ){
                                                case Json_MISSING_CARD_ID:
                                                    myLog("Json_MISSING_CARD_ID 2");
                                                    sendmessagetohandler(CGlobalHandlerTypes.falshdatawassent,queuejsonitem.Id );
                                                    break;
                                                case Json_Sent_File_has_been_sent:
                                                    myLog("Json_Sent_File_has_been_sent 2");
                                                    sendmessagetohandler(CGlobalHandlerTypes.Sent_File_has_been_sent, queuejsonitem.Id);
                                                    break;
                                                case Json_SUBSCRIPTION_EXPIRED:
                                                    recievedtime = CAccessories.calendarnowUTC();
                                                    // Because answerstr was cleared before the send,
                                                    // this passes null as the answer whenever Send
                                                    // threw, together with the Id, the receive time and
                                                    // the card id.
                                                    sendmessagetohandler(CGlobalHandlerTypes.UploaddddFile_SUBSCRIPTION_EXPIRED, queuejsonitem.Id, recievedtime , answerstr, queuejsonitem.Card_id);
                                                    myLog("UploaddddFile_SUBSCRIPTION_EXPIRED Id = " + queuejsonitem.Id);
                                                    break;
                                                // Any other code is posted as Uploadresponse with an
                                                // empty text and the code itself, through the
                                                // Calendar,String,CJsonErrors overload. Unlike the
                                                // other branches, this message carries no item Id.
                                                default:
                                                    recievedtime = CAccessories.calendarnowUTC();
                                                    sendmessagetohandler(CGlobalHandlerTypes.Uploadresponse,recievedtime,"", CToolHttp.jsonErrors);
                                            }
                                        }
                                        break;
                                    case uploadddMfile:
                                        try {
                                            // Unlike uploaddd, both a transport error and an
                                            // IOException post UploadWasUnsuccessfull here. Both
                                            // RESULT_OK and the already-sent code count as success
                                            // for this Id. Other codes are only logged.
                                            answerstr = CToolHttp.Send(queuejsonitem.url, queuejsonitem.cmd , handler, true);
                                            if ( CToolHttp.isError ){
                                                sendmessagetohandler(CGlobalHandlerTypes.UploadWasUnsuccessfull,queuejsonitem.Id);
                                            }else {
                                                myLog("answer = " + answerstr );
                                                switch ( CToolHttp.jsonErrors ){
                                                    case Json_RESULT_OK:
                                                        myLog("Json_RESULT_OK");
                                                        sendmessagetohandler(CGlobalHandlerTypes.UploadWasSuccessfull,queuejsonitem.Id);
                                                        break;
                                                    case Json_Sent_File_has_been_sent:
                                                        myLog("Json_Sent_File_has_been_sent");
                                                        sendmessagetohandler(CGlobalHandlerTypes.UploadWasSuccessfull,queuejsonitem.Id);
                                                        break;
                                                    default:
                                                        myLog("jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                                }
                                            }
                                        }catch ( java.io.IOException ioException){
                                            myLog("Json error = " + CToolHttp.jsonErrors.name() );
                                            sendmessagetohandler(CGlobalHandlerTypes.UploadWasUnsuccessfull,queuejsonitem.Id);
                                        }
                                        break;
                                    case IsRegistered:
                                        try {
                                            myLog("queuejsonitem.cmd = " + queuejsonitem.cmd);
                                            // isError is never read in this case; only an
                                            // IOException leads to a different message.
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            myLog( "IsRegistered answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            try {
                                                // The interpreter is given the parsed answer and the
                                                // handler, and it is built only for what its
                                                // constructor does. A JSON parse failure is printed,
                                                // and UserWasRegistered is still posted below with
                                                // the raw answer.
                                                JsonIsRegisteredInterpreter jsonRegistrationInterpreter = new JsonIsRegisteredInterpreter(new JSONObject( answerstr),handler);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            sendmessagetohandler(CGlobalHandlerTypes.UserWasRegistered,answerstr);

                                        }catch (java.io.IOException ioException){
                                            myLog("IsRegistered ioException = " + ioException.getLocalizedMessage() );
                                            // On IOException the receiver gets RegisterStatus,
                                            // with the interpreter error code in arg1, instead of
                                            // UserWasRegistered.
                                            sendmessagetohandler(CGlobalHandlerTypes.RegisterStatus,CToolHttp.jsonInterpretererrorcode );

                                        }
                                        break;
                                    case IsRegisteredAfterChangedDevice:
                                        try {
                                            myLog("IsRegisteredAfterChangedDevice" , "queuejsonitem.cmd = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            // GetTokenInfo is posted right after the send, before
                                            // isError is looked at. The handler therefore sees it
                                            // on success and on a transport error alike; only an
                                            // IOException skips it.
                                            sendmessagetohandler( CGlobalHandlerTypes.GetTokenInfo );
                                            myLog("IsRegisteredAfterChangedDevice answer = " + answerstr);
                                            // A transport error and an IOException both end in
                                            // RepeatIsRegistered. This class never re-queues the
                                            // item itself.
                                            if ( CToolHttp.isError ) {
                                                myLog("RepeatIsRegistered" );
                                                sendmessagetohandler( CGlobalHandlerTypes.RepeatIsRegistered);
                                            }else{
                                                // UserWasRegistered is posted before the interpreter
                                                // runs, so any message the interpreter posts reaches
                                                // the handler after it.
                                                sendmessagetohandler( CGlobalHandlerTypes.UserWasRegistered);
                                                myLog("IsRegisteredAfterChangedDevice", "IsRegistered answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                                try {
                                                    JsonIsRegisteredInterpreter jsonRegistrationInterpreter = new JsonIsRegisteredInterpreter(new JSONObject( answerstr),handler);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }catch (java.io.IOException ioException){
                                            myLog("registration", "IsRegistered ioException = " + ioException.getLocalizedMessage() );
                                            myLog("RepeatIsRegistered" );
                                            sendmessagetohandler( CGlobalHandlerTypes.RepeatIsRegistered);
                                        }
                                        break;
                                    case registration:
                                        try {
                                            myLog("registration  queuejsonitem.cmd = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ){
                                                // A transport error posts
                                                // RegistrationWasUnsuccessfull with no code
                                                // attached.
                                                myLog("RegistrationWasUnsuccessfull" );
                                                sendmessagetohandler(CGlobalHandlerTypes.RegistrationWasUnsuccessfull);
                                            }else{
                                                myLog("registration answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                                // Posts two messages in this order: the server's
                                                // error code in arg1, then IsRegistered. sendMessage
                                                // without a delay keeps them in this order on the
                                                // handler's queue.
                                                sendmessagetohandler(CGlobalHandlerTypes.Registrationwassent,CToolHttp.jsonInterpretererrorcode);
                                                sendmessagetohandler(CGlobalHandlerTypes.IsRegistered);
                                            }
                                        }catch (java.io.IOException ioException){
                                            // A refusal (its code in jsonInterpretererrorcode) is
                                            // this registration's answer too.
                                            myLog("registration ioException = " + ioException.getLocalizedMessage() );
                                            if (CToolHttp.jsonInterpretererrorcode != 0) sendmessagetohandler(CGlobalHandlerTypes.Registrationwassent,CToolHttp.jsonInterpretererrorcode);
                                        }
                                        break;
                                    case jointocompany_registration:
                                        try {
                                            myLog("jointocompany_registration  queuejsonitem.cmd = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ){
                                                myLog("RegistrationWasUnsuccessfull" );
                                                // Failure handling is the same as for registration,
                                                // but success posts the raw answer instead of an
                                                // error code. An IOException posts nothing.
                                                sendmessagetohandler(CGlobalHandlerTypes.RegistrationWasUnsuccessfull);
                                            }else{
                                                myLog("registration answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                                sendmessagetohandler(CGlobalHandlerTypes.Join_to_company_registration_was_succeed,answerstr);
                                                sendmessagetohandler(CGlobalHandlerTypes.IsRegistered);
                                            }
                                        }catch (java.io.IOException ioException){
                                            myLog("registration ioException = " + ioException.getLocalizedMessage() );
                                        }
                                        break;
                                    case chageregistration:
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            myLog("answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            // There is no isError test: whenever Send returns, the
                                            // interpreter error code is posted. After an
                                            // IOException it is posted only when it is non-zero.
                                            sendmessagetohandler(CGlobalHandlerTypes.Registrationwassent,CToolHttp.jsonInterpretererrorcode);
                                        }catch (java.io.IOException ioException){
                                            myLog("registration ioException = " + ioException.getLocalizedMessage() );
                                            if (CToolHttp.jsonInterpretererrorcode != 0) sendmessagetohandler(CGlobalHandlerTypes.Registrationwassent,CToolHttp.jsonInterpretererrorcode);
                                        }
                                        break;
                                    case getGDPR:
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url, queuejsonitem.cmd , handler, true);
                                            myLog("getGDPR Qhandler answer = " + answerstr);
                                            try {
                                                // The interpreter is given the message to post once
                                                // parsing is done, here GetGDPR_Ready. A JSON parse
                                                // failure is printed, and nothing is posted for this
                                                // item.
                                                JsonGDPRInterpreter jsonGDPRInterpreter = new JsonGDPRInterpreter(new JSONObject( answerstr),CGlobalHandlerTypes.GetGDPR_Ready, handler);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            myLog("answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                        }catch (java.io.IOException ioException){
                                            myLog("GDPR", "registration ioException = " + ioException.getLocalizedMessage() );
                                        }
                                        break;
                                    // Handled like getGDPR, with the same ready message; only the
                                    // log tag and text differ.
                                    case getGDPR_no_English:
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url, queuejsonitem.cmd , handler, true);
                                            myLog("GDPR","getGDPR_no_English Qhandler answer = " + answerstr);
                                            try {
                                                JsonGDPRInterpreter jsonGDPRInterpreter = new JsonGDPRInterpreter(new JSONObject( answerstr),CGlobalHandlerTypes.GetGDPR_Ready, handler);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            myLog("GDPR", "getGDPR_no_English answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                        }catch (java.io.IOException ioException){
                                            myLog("GDPR", "registration ioException = " + ioException.getLocalizedMessage() );
                                        }
                                        break;
                                    // Reuses JsonGDPRInterpreter with GetAFSZ_Ready as the message
                                    // to post, so the same parsing path serves this request.
                                    case getAFSZ:
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url, queuejsonitem.cmd , handler, true);
                                            myLog("AFSZ","getAFSZ Qhandler answer = " + answerstr);
                                            try {
                                                JsonGDPRInterpreter jsonGDPRInterpreter = new JsonGDPRInterpreter(new JSONObject( answerstr),CGlobalHandlerTypes.GetAFSZ_Ready,handler);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            myLog("AFSZ","answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                        }catch (java.io.IOException ioException){
                                            myLog("AFSZ", "registration ioException = " + ioException.getLocalizedMessage() );
                                        }
                                        break;
                                    // Same handling as getAFSZ, including the ready message; only
                                    // the log text differs.
                                    case getAFSZ_no_English:
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url, queuejsonitem.cmd , handler, true);
                                            myLog("AFSZ","case getAFSZ_no_English: Qhandler answer = " + answerstr);
                                            try {
                                                JsonGDPRInterpreter jsonGDPRInterpreter = new JsonGDPRInterpreter(new JSONObject( answerstr),CGlobalHandlerTypes.GetAFSZ_Ready,handler);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            myLog("AFSZ","getAFSZ_no_English: answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                        }catch (java.io.IOException ioException){
                                            myLog("AFSZ", "registration ioException = " + ioException.getLocalizedMessage() );
                                        }
                                        break;
                                    // The only case that passes false as Send's last argument; its
                                    // sibling GetSubscriptionInfoCardreader passes true.
                                    case GetSubscriptionInfo:
                                        try {
                                            myLog( "GetSubscriptionInfo = " + queuejsonitem.cmd );
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, false);
                                            myLog( "GetSubscriptionInfo answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            recievedtime = CAccessories.calendarnowUTC();
                                            // Success posts the answer and its receive time
                                            // through the Calendar,String overload; isError is not
                                            // checked.
                                            sendmessagetohandler(CGlobalHandlerTypes.SubscriptionInfo, recievedtime , answerstr);
                                        } catch (java.io.IOException ioException) {
                                            // The error code is taken from the exception message,
                                            // which must be a plain integer. Example: the message
                                            // 42 gives 42, while a message containing text, or a
                                            // null message, leaves 0 because the parse failure is
                                            // swallowed. CJsonErrors.GetValue then maps that
                                            // number.
                                            int errorcode = 0;
                                            try {
                                                errorcode = Integer.parseInt( ioException.getLocalizedMessage() );
                                            } catch (Exception e) {
                                            }
                                            myLog("CJsonErrors.GetValue(errorcode) = " + CJsonErrors.GetValue(errorcode).name() + " queuejsonitem.Card_id = " + queuejsonitem.Card_id);
                                            // Json_No_Subscription is treated as a normal outcome
                                            // and posts nothing. Any other code posts
                                            // SubscriptionFault with
                                            // CToolHttp.jsonInterpretererrorcode in arg1, not the
                                            // parsed errorcode, and with the Card_id in obj when
                                            // it is non-null.
                                            if ( CJsonErrors.GetValue(errorcode).equals(CJsonErrors.Json_No_Subscription) ){

                                            }else {
                                                myLog("GetSubscriptionInfo ioException = " + ioException.getLocalizedMessage());
                                                sendmessagetohandler(CGlobalHandlerTypes.SubscriptionFault, CToolHttp.jsonInterpretererrorcode, queuejsonitem.Card_id);
                                            }
                                        }
                                        break;
                                    // On Json_No_Subscription the break leaves the whole switch
                                    // and skips the token request. On success and on any other
                                    // failure, control runs on into GetTokenInfo, which sends this
                                    // same item's url and cmd a second time.
                                    case GetSubscriptionInfoCardreader:
                                        try {
                                            myLog( "GetSubscriptionInfoCardreader = " + queuejsonitem.cmd );
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            myLog( "GetSubscriptionInfoCardreader answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            recievedtime = CAccessories.calendarnowUTC();
                                            sendmessagetohandler(CGlobalHandlerTypes.SubscriptionInfo, recievedtime , answerstr);
                                        } catch (java.io.IOException ioException) {
                                            int errorcode = 0;
                                            try {
                                                errorcode = Integer.parseInt( ioException.getLocalizedMessage() );
                                            } catch (Exception e) {
                                            }
                                            myLog("GetSubscriptionInfoCardreader CJsonErrors.GetValue(errorcode) = " + CJsonErrors.GetValue(errorcode).name());
                                            if ( CJsonErrors.GetValue(errorcode).equals(CJsonErrors.Json_No_Subscription) ){
                                                break;
                                            }else {
                                                myLog("GetSubscriptionInfoCardreader GetSubscriptionInfo ioException = " + ioException.getLocalizedMessage());
                                                // Unlike GetSubscriptionInfo, no Card_id is passed
                                                // here, so obj stays null.
                                                sendmessagetohandler(CGlobalHandlerTypes.SubscriptionFault, CToolHttp.jsonInterpretererrorcode);
                                            }
                                        }
                                        // falls through to GetTokenInfo
                                    case GetTokenInfo:
                                        // When entered from GetSubscriptionInfoCardreader, this is
                                        // a second request with the same url and cmd, and its
                                        // answer goes out as TokenInfo.
                                        try{
                                            myLog("queuejsonitem.url = " + queuejsonitem.url + " queuejsonitem.cmd = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            myLog("GetTokenInfo answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            recievedtime = CAccessories.calendarnowUTC();
                                            sendmessagetohandler(CGlobalHandlerTypes.TokenInfo, recievedtime ,answerstr);
                                        } catch ( java.io.IOException ioException) {
                                            myLog( "GetTokenInfo ioException = " + ioException.getLocalizedMessage()  );
                                            // Failure is reported as SubscriptionFault, the same
                                            // message the subscription cases use, with the
                                            // interpreter code in arg1.
                                            sendmessagetohandler( CGlobalHandlerTypes.SubscriptionFault, CToolHttp.jsonInterpretererrorcode );
                                        };
                                        break;
                                    // Only a send without a transport error posts a message; a
                                    // transport error and an IOException are only logged.
                                    case firmware_update_check:
                                        try {
                                            myLog( "devicechange url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd );
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd , handler, true);
                                            if ( CToolHttp.isError ) {
                                                myLog("upload was unsuccessfull");
                                            }else {
                                                myLog( "firmware_update_check answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                                sendmessagetohandler(CGlobalHandlerTypes.NewFirmWareVersion,answerstr);
                                            }
                                        } catch (java.io.IOException ioException) {
                                            myLog("firmware_update_check ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    // Same pattern as firmware_update_check: the answer is posted
                                    // as DownloadedFirmwareVersion only when there is no transport
                                    // error.
                                    case download_firmware:
                                        try {
                                            myLog( "download_firmware url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd );
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd , handler, true);
                                            if ( CToolHttp.isError ) {
                                                myLog("upload was unsuccessfull");
                                            }else {
                                                myLog( "download_firmware answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                                sendmessagetohandler(CGlobalHandlerTypes.DownloadedFirmwareVersion,answerstr);
                                            }
                                        } catch (java.io.IOException ioException) {
                                            myLog("firmware_update_check ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    // A transport error posts GeocodeFail, and the break leaves
                                    // the switch, so Destination is not reached. A normal answer
                                    // and an IOException both run on into Destination, which sends
                                    // this item's request again and posts Destination messages
                                    // too.
                                    case GetGeocode:
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                sendmessagetohandler(CGlobalHandlerTypes.GeocodeFail);
                                                break;
                                            }
                                            myLog("answer = " + answerstr );
                                            switch ( CToolHttp.jsonErrors ){
                                                case Json_RESULT_OK:
                                                    myLog("Json_RESULT_OK");
                                                    sendmessagetohandler(CGlobalHandlerTypes.Geocode,answerstr);
                                                    break;
                                                default:
                                                    myLog("GetGeocode jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                                    // Codes other than OK reach the handler as the
                                                    // jsonErrors message, with the CJsonErrors value in
                                                    // obj.
                                                    sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                            }
                                        }catch ( java.io.IOException ioException){
                                            myLog("GetGeocodeGetGeocode  ioException = " + ioException.getLocalizedMessage() );
                                            sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                        }
                                        // falls through to Destination
                                    case Destination:
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            // Reached both for Destination items and after
                                            // GetGeocode. In the second case, one item gives the
                                            // receiver a Geocode or error message followed by a
                                            // Destination message.
                                            if ( CToolHttp.isError ){
                                                sendmessagetohandler(CGlobalHandlerTypes.DestinationFail);
                                            }else {
                                                myLog("answer = " + answerstr );
                                                switch ( CToolHttp.jsonErrors ){
                                                    case Json_RESULT_OK:
                                                        myLog("Json_RESULT_OK");
                                                        sendmessagetohandler(CGlobalHandlerTypes.DestinationReady,answerstr);
                                                        break;
                                                    default:
                                                        myLog("Destination jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                                        sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                                }
                                            }
                                        }catch ( java.io.IOException ioException){
                                            myLog("Destination  ioException = " + ioException.getLocalizedMessage() );
                                            sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                        }
                                        break;
                                    // Uses the same three-way handling as Destination: a transport
                                    // error posts a fail message, OK posts the answer, and any
                                    // other code or an IOException posts the error code.
                                    case getUsedvehicles:
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ){
                                                sendmessagetohandler(CGlobalHandlerTypes.UsedVehicleFail);
                                            }else {
                                                myLog("answer = " + answerstr );
                                                switch ( CToolHttp.jsonErrors ){
                                                    case Json_RESULT_OK:
                                                        myLog("Json_RESULT_OK");
                                                        sendmessagetohandler(CGlobalHandlerTypes.UsedVehiclesReady,answerstr);
                                                        break;
                                                    default:
                                                        myLog("getUsedvehicles jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                                        sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                                }
                                            }
                                        }catch ( java.io.IOException ioException){
                                            myLog("getUsedvehicles  ioException = " + ioException.getLocalizedMessage() );
                                            sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                        }
                                        break;
                                    case getplannigdata:
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            // A transport error posts nothing for planning data,
                                            // unlike the Destination-style cases above.
                                            if ( CToolHttp.isError ){

                                            }else {
                                                myLog("answer = " + answerstr );
                                                switch ( CToolHttp.jsonErrors ){
                                                    case Json_RESULT_OK:
                                                        myLog("Json_RESULT_OK");
                                                        sendmessagetohandler(CGlobalHandlerTypes.Planning_data, answerstr);
                                                        break;
                                                    default:
                                                        myLog("get_card_info jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                                        sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                                }
                                            }
                                        }catch ( java.io.IOException ioException){
                                            myLog("getplannigdata  ioException = " + ioException.getLocalizedMessage() );
                                            sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                        }
                                        break;
                                    case get_card_info:
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ){

                                            }else {
                                                switch ( CToolHttp.jsonErrors ){
                                                    case Json_RESULT_OK:
                                                        myLog("Json_RESULT_OK");
                                                        // The card id is appended after a semicolon in the
                                                        // same string. Example: the answer {"a":1} with
                                                        // Card_id C7 gives {"a":1};C7. concat throws on a
                                                        // null Card_id, and that exception ends the worker
                                                        // through the outer catch.
                                                        answerstr = answerstr.concat( ";" ).concat( queuejsonitem.Card_id );
                                                        sendmessagetohandler(CGlobalHandlerTypes.Card_info,answerstr);
                                                        break;
                                                    default:
                                                        myLog("get_card_info jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                                        sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                                }
                                            }
                                        }catch ( java.io.IOException ioException){
                                            myLog("get_card_info  ioException = " + ioException.getLocalizedMessage() );
                                            sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                        }
                                        break;
                                    case getSimulationData:
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ){

                                            }else {
                                                switch ( CToolHttp.jsonErrors ){
                                                    case Json_RESULT_OK:
                                                        myLog("Json_RESULT_OK");
                                                        // Passes 0 as the SaveJsonStr code. The date comes
                                                        // from DecodeJsons, with the current UTC time passed
                                                        // as the receive time.
                                                        sendmessagetohandler(CGlobalHandlerTypes.Planning_simulation_data, 0 , CAccessories.calendarnowUTC(), answerstr , queuejsonitem.Card_id );
                                                        break;
                                                    default:
                                                        myLog("getSimulationData jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                                        sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                                }
                                            }
                                        }catch ( java.io.IOException ioException){
                                            myLog("getSimulationData  ioException = " + ioException.getLocalizedMessage() );
                                            sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                        }
                                        break;
                                    case get_prg_closed:
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ){

                                            }else {
                                                switch ( CToolHttp.jsonErrors ){
                                                    case Json_RESULT_OK:
                                                        myLog("Json_RESULT_OK");
                                                        // Same packing as getSimulationData: code 0, the
                                                        // current UTC time, the answer and the card id.
                                                        sendmessagetohandler(CGlobalHandlerTypes.Prg_closed_data, 0 ,CAccessories.calendarnowUTC(), answerstr , queuejsonitem.Card_id );
                                                        break;
                                                    default:
                                                        myLog("get_prg_closed jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                                        sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                                }
                                            }
                                        }catch ( java.io.IOException ioException){
                                            myLog("get_prg_closed  ioException = " + ioException.getLocalizedMessage() );
                                            sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                        }
                                        break;
                                    case validateemailaddress_for_jointocompany:
                                        try {
                                            myLog("validateemailaddress url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd );
                                            // Uses SendNoGZip instead of Send. Success posts
                                            // Join_to_company_registration without the answer;
                                            // failures are only logged.
                                            answerstr = CToolHttp.SendNoGZip(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ){
                                                myLog("validateemailaddress_for_jointocompany was unsuccessfull");
                                            }else {
                                                myLog("validateemailaddress_for_jointocompany answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                                sendmessagetohandler(CGlobalHandlerTypes.Join_to_company_registration);
                                            }
                                        } catch (java.io.IOException ioException) {
                                            myLog("validateemailaddress_for_jointocompany ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    case validateemailaddress:
                                        try {
                                            myLog("validateemailaddress url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd );
                                            answerstr = CToolHttp.SendNoGZip(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ){
                                                myLog("validateemailaddress was unsuccessfull");
                                            }else {
                                                myLog("validateemailaddress answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                                // On success, the registration data stored on the
                                                // item is posted through the CRegistrationdataStr
                                                // overload, instead of the answer.
                                                sendmessagetohandler(CGlobalHandlerTypes.SendingRegitrationData,queuejsonitem.registrationdata);
                                            }
                                        } catch (java.io.IOException ioException) {
                                            myLog("validateemailaddress ioException = " + ioException.getLocalizedMessage());
                                            // a refused address ends the registration with the refusal's code
                                            if (CToolHttp.jsonInterpretererrorcode != 0) sendmessagetohandler(CGlobalHandlerTypes.Registrationwassent,CToolHttp.jsonInterpretererrorcode);
                                        }
                                        break;
                                    case downloaderupload:
                                        try {
                                            // A transport error posts UploadWasUnsuccessfull, and
                                            // the break leaves the switch. Only RESULT_OK posts
                                            // success; other codes are only logged. An IOException
                                            // posts both the error code and the failure.
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                sendmessagetohandler(CGlobalHandlerTypes.UploadWasUnsuccessfull,queuejsonitem.Id);
                                                break;
                                            }
                                            myLog("answer = " + answerstr );
                                            switch ( CToolHttp.jsonErrors ){
                                                case Json_RESULT_OK:
                                                    myLog("Json_RESULT_OK");
                                                    sendmessagetohandler(CGlobalHandlerTypes.UploadWasSuccessfull,queuejsonitem.Id);
                                                    break;
                                                default:
                                                    myLog("jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                            }
                                        }catch ( java.io.IOException ioException){
                                            myLog("Json error = " + CToolHttp.jsonErrors.name() );
                                            sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                            sendmessagetohandler(CGlobalHandlerTypes.UploadWasUnsuccessfull,queuejsonitem.Id);
                                        }
                                        break;
                                    case GetVoice:
                                        try {
                                            // The item's object must be a VoiceStr. The cast runs
                                            // before the send, and a wrong type throws
                                            // ClassCastException, which no catch in this case
                                            // handles, so the worker ends.
                                            VoiceStr voiceStr = (VoiceStr) queuejsonitem.object;
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                break;
                                            }
                                            myLog("answer = " + answerstr );
                                            switch ( CToolHttp.jsonErrors ){
                                                case Json_RESULT_OK:
                                                    myLog("Json_RESULT_OK");
                                                    // The answer is written into the item's own
                                                    // VoiceStr, and that same object is posted. The
                                                    // receiver gets the request data with the voice
                                                    // filled in.
                                                    voiceStr.voice_base64EncodedString = answerstr;
                                                    sendmessagetohandler(CGlobalHandlerTypes.voice_data,voiceStr);
                                                    break;
                                                default:
                                                    myLog("GetVoice jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                                    sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                            }
                                        }catch ( java.io.IOException ioException){
                                            myLog("GetVoice  ioException = " + ioException.getLocalizedMessage() );
                                            sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                        }
                                        break;
                                    // Items of this type are never sent; they only post
                                    // NULLobjectToInternet.
                                    case NULL:
                                        sendmessagetohandler( CGlobalHandlerTypes.NULLobjectToInternet );
                                        break;
                                    // Fire and forget: the answer is neither checked nor posted,
                                    // and a failure is only printed.
                                    case Statistic:
                                        try {
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                        }catch ( java.io.IOException ioException){
                                            ioException.printStackTrace();
                                        }
                                        break;
                                    case getServerTime:
                                        // Catches every Exception, not only IOException, and posts
                                        // nothing on failure.
                                        try{
                                            myLog("GetServerTime");
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            myLog("getServerTime = " + answerstr);
                                            sendmessagetohandler( CGlobalHandlerTypes.ServerTime , answerstr  );
                                        }catch ( Exception ex ){

                                        }
                                        ;
                                        break;
                                    case LanguageIsChanged:
                                        try {
                                            myLog( "LanguageIsChanged url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd );
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            myLog( "LanguageIsChanged answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                        } catch (java.io.IOException ioException) {
                                            myLog("LanguageIsChanged ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    // Posts the answer whenever Send returns, without an isError
                                    // check. An IOException is only logged.
                                    case youtubeswitcher:
                                        try {
                                            myLog( "youtubeswitcher url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            myLog("youtubeswitcher answer = " + answerstr);
                                            myLog( "LanguageIsChanged answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            sendmessagetohandler(CGlobalHandlerTypes.YoutubeSwitcherIsReady,answerstr);
                                        } catch (java.io.IOException ioException) {
                                            myLog("LanguageIsChanged ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    // Success and IOException each post their own message. isError
                                    // is not read, so a transport error is still reported as
                                    // ready.
                                    case Check_join_to_company:
                                        try {
                                            myLog( "Check_join_to_company url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            myLog( "Check_join_to_company answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            sendmessagetohandler(CGlobalHandlerTypes.Check_join_to_company_ready, answerstr);
                                        } catch (java.io.IOException ioException) {
                                            myLog("Check_join_to_company ioException = " + ioException.getLocalizedMessage());
                                            sendmessagetohandler(CGlobalHandlerTypes.Check_join_to_company_fault);
                                        }
                                        break;
                                    // Whenever Send returns, SubscriptionInfoOk is posted without
                                    // the answer; the answer only reaches the log.
                                    case CheckCompanyWorkingterm:
                                        try {
                                            myLog( "CheckCompanyWorkingterm url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            myLog( "CheckCompanyWorkingterm answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            sendmessagetohandler(CGlobalHandlerTypes.SubscriptionInfoOk);
                                        } catch (java.io.IOException ioException) {
                                            myLog("CheckCompanyWorkingterm ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    case CheckVehicle_lastUpload_time:
                                        try {
                                            myLog( "CheckVehicle_lastUpload_time url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            // Posts the answer whenever Send returns; isError is
                                            // not checked, and an IOException is only logged.
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            myLog( "CheckVehicle_lastUpload_time answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            sendmessagetohandler(CGlobalHandlerTypes.Vehicle_lastUpload_time, answerstr);
                                        } catch (java.io.IOException ioException) {
                                            myLog("CheckVehicle_lastUpload_time ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    // A transport error posts DeviceChangeWasUnseccessful, and
                                    // success posts the answer. An IOException posts nothing.
                                    case devicechange:
                                        try {
                                            myLog( "devicechange url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                sendmessagetohandler(CGlobalHandlerTypes.DeviceChangeWasUnseccessful);
                                            }else {
                                                myLog( "devicechange answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                                sendmessagetohandler(CGlobalHandlerTypes.DeviceWasChanged,answerstr);
                                            }
                                        } catch (java.io.IOException ioException) {
                                            myLog("devicechange ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    case GetProducts:
                                        try {
                                            myLog( "GetProducts url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            // On a transport error, the break inside try leaves
                                            // the switch, and the item is still removed below. The
                                            // webshop cases that follow use the same SendNoGZip
                                            // pattern.
                                            answerstr = CToolHttp.SendNoGZip(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                myLog("GetProducts was unsuccessfull");
                                                break;
                                            }
                                            myLog( "GetProducts answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            sendmessagetohandler(CGlobalHandlerTypes.productreceived,answerstr);
                                        } catch (java.io.IOException ioException) {
                                            myLog("GetProducts ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    case upload_purchase:
                                        try {
                                            // Skips a purchase whose order id equals the one
                                            // handled last: the break leaves the switch, posts
                                            // nothing and lets the item be removed. Example: two
                                            // items for the same order in a row are sent once, but
                                            // the same order after a different purchase item is
                                            // sent again.
                                            if ( ( lastpurchase != null ) && ( lastpurchase.getOrderId().equals(queuejsonitem.purchase.getOrderId()) ) ){
                                                break;
                                            }
                                            // Stored before sending, so even a failed upload
                                            // causes an immediately following item for the same
                                            // order to be skipped.
                                            lastpurchase = queuejsonitem.purchase;
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                // A transport error posts the Purchase object
                                                // itself, so the receiver knows which purchase
                                                // failed.
                                                sendmessagetohandler(CGlobalHandlerTypes.PurchaseUploadWasUnsuccessfull,queuejsonitem.purchase);
                                                break;
                                            }
                                            myLog("answer = " + answerstr );
                                            switch ( CToolHttp.jsonErrors ){
                                                case Json_RESULT_OK:
                                                    myLog("Json_RESULT_OK");
                                                    sendmessagetohandler(CGlobalHandlerTypes.PurchaseUploadWasSuccessfull,queuejsonitem.purchase);
                                                    break;
                                                default:
                                                    sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                                    myLog("jsonErrors = " + CGlobalHandlerTypes.jsonErrors.name());
                                            }
                                        }catch ( java.io.IOException ioException){
                                            myLog("Json error = " + CToolHttp.jsonErrors.name() );
                                            sendmessagetohandler(CGlobalHandlerTypes.jsonErrors,CToolHttp.jsonErrors);
                                            sendmessagetohandler(CGlobalHandlerTypes.PurchaseUploadWasUnsuccessfull,queuejsonitem.purchase);
                                        }
                                        break;
                                    case GetPaymentMethods:
                                        try {
                                            myLog( "GetPaymentMethods url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.SendNoGZip(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                myLog("GetPaymentMethods was unsuccessfull");
                                                break;
                                            }
                                            myLog( "GetPaymentMethods answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            sendmessagetohandler(CGlobalHandlerTypes.paymentmethodreceived,answerstr);
                                        } catch (java.io.IOException ioException) {
                                            myLog("GetPaymentMethods ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    case GetWebShopUser:
                                        try {
                                            myLog( "GetWebShopUser url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.SendNoGZip(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                myLog("GetWebShopUser was unsuccessfull");
                                                break;
                                            }
                                            myLog( "GetWebShopUser answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            sendmessagetohandler(CGlobalHandlerTypes.webshopuserrequest,answerstr);
                                        } catch (java.io.IOException ioException) {
                                            myLog("GetWebShopUser ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    case Order:
                                        try {
                                            myLog( "Order url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.SendNoGZip(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                myLog("Order was unsuccessfull");
                                                break;
                                            }
                                            myLog( "Order answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            sendmessagetohandler(CGlobalHandlerTypes.orderrequest,answerstr);
                                        } catch (java.io.IOException ioException) {
                                            myLog("Order ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    case Get_community_tax_number:
                                        try {
                                            // Builds the log text from url.toString() before myLog
                                            // tests debug, so the item's url must be non-null here
                                            // even when logging is off.
                                            myLog( "Order url = " + queuejsonitem.url.toString() + " message_id = " + queuejsonitem.message_id + " Json = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.SendNoGZip(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                myLog("Get_community_tax_number was unsuccessfull");
                                                break;
                                            }
                                            myLog( "Get_community_tax_number answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            // The message id carried on the item is posted back
                                            // together with the answer in a
                                            // community_tax_numberStr, with null as its second
                                            // field.
                                            sendmessagetohandler(CGlobalHandlerTypes.community_tax_number_validated,new community_tax_numberStr(queuejsonitem.message_id , null , answerstr) );
                                        } catch (java.io.IOException ioException) {
                                            myLog("Get_community_tax_number ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    // The answer is only logged; no message is posted for this
                                    // type on any outcome.
                                    case GetSubscriptionInfoFromWebshop:
                                        try {
                                            myLog( "GetSubscriptionInfoFromWebshop url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.SendNoGZip(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                myLog("GetSubscriptionInfoFromWebshop was unsuccessfull");
                                                break;
                                            }
                                            myLog( "GetSubscriptionInfoFromWebshop answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                        } catch (java.io.IOException ioException) {
                                            myLog("GetSubscriptionInfoFromWebshop ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    // Posts the raw answer as Download_ddd_successfull whenever
                                    // there is no transport error.
                                    case getLastddd:
                                        try {
                                            myLog( "getLastddd url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                myLog("getLastddd was unsuccessfull");
                                                break;
                                            }
                                            myLog( "getLastddd answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            sendmessagetohandler(CGlobalHandlerTypes.Download_ddd_successfull,answerstr);
                                        } catch (java.io.IOException ioException) {
                                            myLog("getLastSimulationData ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    case getLastSimulationData:
                                        try {
                                            myLog( "getLastSimulationData url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.Send(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                myLog("getLastSimulationData was unsuccessfull");
                                                break;
                                            }
                                            myLog( "getLastSimulationData answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            // Uses the five-argument overload with code 0 and the
                                            // current UTC time, like the simulation-data cases.
                                            sendmessagetohandler(CGlobalHandlerTypes.LastSimulationResponse,0,CAccessories.calendarnowUTC(), answerstr,queuejsonitem.Card_id);
                                        } catch (java.io.IOException ioException) {
                                            myLog("getLastSimulationData ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    case getworktime:
                                        try {
                                            myLog( "getworktime url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.SendNoGZip(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                myLog("getworktime was unsuccessfull");
                                                break;
                                            }
                                            myLog( "getworktime answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            sendmessagetohandler(CGlobalHandlerTypes.Get_worktime_response,answerstr);

                                        } catch (java.io.IOException ioException) {
                                            myLog("getworktime ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    // Catches Exception rather than IOException, so any failure
                                    // while sending or posting is logged here instead of ending
                                    // the worker.
                                    case update_worktime:
                                        try {
                                            myLog( "update_worktime url = " + queuejsonitem.url.toString() + " Json = " + queuejsonitem.cmd);
                                            answerstr = CToolHttp.SendNoGZip(queuejsonitem.url,queuejsonitem.cmd, handler, true);
                                            if ( CToolHttp.isError ) {
                                                myLog("update_worktime was unsuccessfull");
                                                break;
                                            }
                                            myLog( "getworktime answer = " + answerstr + " jsonInterpretererrorcode = " + CToolHttp.jsonInterpretererrorcode );
                                            sendmessagetohandler(CGlobalHandlerTypes.Upload_worktime_response,answerstr);
                                        } catch (Exception ioException) {
                                            myLog("update_worktime ioException = " + ioException.getLocalizedMessage());
                                        }
                                        break;
                                    // Types with no case of their own do nothing and are removed
                                    // below.
                                    default:
                                        break;
                                }
                            }

                            // Runs after the case finishes and removes index 0 of the list the
                            // item came from. This takes the right item only while other threads
                            // append at the end and nothing else removes from the head. Removal
                            // happens on every outcome, so failed items are not retried here.
                            if ( isPriority ) {
                                QueueJsonHighPriority.remove( 0 );
                            }else{
                                if ( isLowPriority ){
                                    QueueJsonLowPriority.remove( 0 );
                                }else {
                                    QueueJson.remove( 0 );
                                }
                            }
                        }
                    }
                    // && binds tighter than ||, so this reads as (all three empty) or (network
                    // marked down). With items waiting and the network up, the loop moves straight
                    // to the next item without waiting.
                    if ( ( QueueJson.size() <= 0 ) && ( QueueJsonLowPriority.size() <= 0 ) && ( QueueJsonHighPriority.size() <= 0 ) || ( ! CGlobalDatas.InternetIsWorking ) ){
                        try {
                            // Waits up to 5 seconds or until a permit is released. The boolean
                            // result is ignored, so a timeout and a wake-up are treated alike.
                            Waitfornewdata.tryAcquire(5, TimeUnit.SECONDS);
                            // The flag is refreshed only when something is queued. Example: with
                            // the network marked down and two items waiting, each pass waits up to
                            // 5 s and re-reads connectivity. Sending resumes on the first pass
                            // where the network reports connected or connecting.
                            if ( ( QueueJson.size() > 0 ) || ( QueueJsonLowPriority.size() > 0 ) || ( QueueJsonHighPriority.size() > 0 )) {
                                ConnectivityManager conMgr = (ConnectivityManager) CGlobalDatas.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activenetwork = conMgr.getActiveNetworkInfo();
                                // getActiveNetworkInfo returns null when there is no active
                                // network, which counts as down; a network that is still
                                // connecting already counts as working.
                                CGlobalDatas.InternetIsWorking = ( ( activenetwork != null ) && ( activenetwork.isConnectedOrConnecting()));
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }catch ( Exception ex ){
                myLogAlways("QueueJsonHandler Thread exception = " + ex.getLocalizedMessage() );
            }
            myLog("QueueJsonHandler Thread stopped" );
        }
        /**
         * Every overload stores the message type as its enum ordinal in what, so the receiver must
         * decode with the same CGlobalHandlerTypes order; reordering that enum changes the meaning
         * of every message. obtainMessage takes a Message from the pool, already targeted at this
         * handler.
         */
        protected void sendmessagetohandler( CGlobalHandlerTypes actualmessage  ){
            Message msg = handler.obtainMessage();
            msg.what = actualmessage.ordinal();
            handler.sendMessage(msg);
        }
        /**
         * Passes the registration data object itself in obj, so the receiver works on the same
         * instance the item held.
         */
        protected void sendmessagetohandler( CGlobalHandlerTypes actualmessage, CRegistrationdataStr object  ){
            Message msg = handler.obtainMessage();
            msg.what = actualmessage.ordinal();
            msg.obj = object;
            handler.sendMessage(msg);
        }
        protected void sendmessagetohandler( CGlobalHandlerTypes actualmessage, String object  ){
            Message msg = handler.obtainMessage();
            msg.what = actualmessage.ordinal();
            msg.obj = object;
            handler.sendMessage(msg);
        }
        protected void sendmessagetohandler( CGlobalHandlerTypes actualmessage, community_tax_numberStr object  ){
            Message msg = handler.obtainMessage();
            msg.what = actualmessage.ordinal();
            msg.obj = object;
            handler.sendMessage(msg);
        }

        protected void sendmessagetohandler( CGlobalHandlerTypes actualmessage, Purchase object  ){
            Message msg = handler.obtainMessage();
            msg.what = actualmessage.ordinal();
            msg.obj = object;
            handler.sendMessage(msg);
        }
        protected void sendmessagetohandler( CGlobalHandlerTypes actualmessage, CJsonErrors object  ){
            Message msg = handler.obtainMessage();
            msg.what = actualmessage.ordinal();
            msg.obj = object;
            handler.sendMessage(msg);
        }
        protected void sendmessagetohandler( CGlobalHandlerTypes actualmessage, VoiceStr object  ){
            Message msg = handler.obtainMessage();
            msg.what = actualmessage.ordinal();
            msg.obj = object;
            handler.sendMessage(msg);
        }
        /**
         * Integer payloads go in arg1 and obj stays null; used for interpreter error codes.
         */
        protected void sendmessagetohandler( CGlobalHandlerTypes actualmessage, int code ){
            Message msg = handler.obtainMessage();
            msg.what = actualmessage.ordinal();
            msg.arg1 = code;
            handler.sendMessage(msg);
        }
        /**
         * Sets obj only for a non-null CardId, so receivers of SubscriptionFault must allow for a
         * null obj. The type and code are logged first when debug is on.
         */
        protected void sendmessagetohandler( CGlobalHandlerTypes actualmessage, int code, String CardId ){
            myLog("actualmessage = " + actualmessage.name() + " code = " + String.valueOf(code) );
            Message msg = handler.obtainMessage();
            msg.what = actualmessage.ordinal();
            msg.arg1 = code;
            if ( CardId != null ) {
                myLog(" CardId = " + CardId);
                msg.obj = CardId;
            }
            handler.sendMessage(msg);
        }
        /**
         * The Id is turned into its decimal string. Example: Id 17 is stored as the text 17 beside
         * the receive time in the SaveJsonStr.
         */
        protected void sendmessagetohandler( CGlobalHandlerTypes actualmessage, Calendar recievedtime, int Id ){
            Message msg = handler.obtainMessage();
            msg.what = actualmessage.ordinal();
            msg.obj = new SaveJsonStr(recievedtime,String.valueOf(Id));
            handler.sendMessage(msg);
        }
        /**
         * Pairs the receive time with the raw answer, as used for subscription and token info.
         */
        protected void sendmessagetohandler( CGlobalHandlerTypes actualmessage, Calendar recievedtime, String answerstr ){
            Message msg = handler.obtainMessage();
            msg.what = actualmessage.ordinal();
            msg.obj = new SaveJsonStr(recievedtime,answerstr);
            handler.sendMessage(msg);
        }
        /**
         * Both DecodeJsons calls run here on the worker thread, before posting. The date read from
         * the answer, with recievedtime passed in, and the created value are packed with the code,
         * the answer and the card id.
         */
        protected void sendmessagetohandler( CGlobalHandlerTypes actualmessage, int code, Calendar recievedtime, String answerstr, String Card_id ){
            Message msg = handler.obtainMessage();
            msg.what = actualmessage.ordinal();
            msg.obj = new SaveJsonStr(code , DecodeJsons.get_date_From_JsonResponse( answerstr , recievedtime ) , answerstr , Card_id , DecodeJsons.getCreated_From_JsonResponse(answerstr) );
            handler.sendMessage(msg);
        }
        /**
         * Wraps the time, a text and an error code; uploaddd uses it to report answer codes it has
         * no branch for, with an empty text.
         */
        protected void sendmessagetohandler(CGlobalHandlerTypes actualmessage, Calendar recievedtime, String str_voice_texts, CJsonErrors jsonErrors){
            Message msg = handler.obtainMessage();
            msg.what = actualmessage.ordinal();
            msg.obj = new SaveJsonStr(recievedtime,str_voice_texts,jsonErrors);
            handler.sendMessage(msg);

        }
    }
}
