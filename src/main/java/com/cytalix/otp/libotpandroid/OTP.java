/*
 * Wraps a native library and keeps per-token state for one-time code generation. A caller first
 * passes an encoded token description to initialize, which hands it and this object to
 * initializeJNI and only then sets otpSet. Every getter, getOtpCode and getRotpCode throw an
 * Exception whose message starts with 1099.1 until that flag is true. The code generators pass the
 * stored length, life cycle, key, providerCode, svcCode and the current Unix time to native
 * functions, then copy the elapsed field back into the caller's array. The other public methods
 * skip the readiness check and forward their arguments unchanged to a native counterpart.
 */
package com.cytalix.otp.libotpandroid;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OTP {

    //region Fields

    static final String OTPCORE_ERRCODE_No = "1000.1";
    static final String OTPCORE_ERRCODE_VALIDOTP_OtpKeyHasExpired                 ="1001.0";
    static final String OTPCORE_ERRCODE_VALIDOTP_OtpInfoIsNull                    ="1001.1";
    static final String OTPCORE_ERRCODE_VALIDOTP_UnableToDecryptOtpInfo           ="1001.2";
    static final String OTPCORE_ERRCODE_VALIDOTP_OtpInfoLengthIsInvalid           ="1001.3";
    static final String OTPCORE_ERRCODE_VALIDOTP_InvalidFileVersionInOtpInfo      ="1001.4";
    static final String OTPCORE_ERRCODE_VALIDOTP_InvalidVendorCodeInOtpInfo       ="1001.5";
    static final String OTPCORE_ERRCODE_VALIDOTP_InvalidTokenTypeInOtpInfo        ="1001.6";
    static final String OTPCORE_ERRCODE_VALIDOTP_InvalidOtpAlgorithmInOtpInfo     ="1001.7";
    static final String OTPCORE_ERRCODE_VALIDOTP_InvalidOtpEncAlgorithmInOtpInfo  ="1001.8";
    static final String OTPCORE_ERRCODE_VALIDOTP_InvalidOtpMacAlgorithmInOtpInfo  ="1001.9";
    static final String OTPCORE_ERRCODE_VALIDOTP_InvalidKeyExpiredTimeFormat      ="1001.10";

    static final String OTPCORE_ERRCODE_GETOTPCODE_OtpInfoIsNull        ="1002.1";
    static final String OTPCORE_ERRCODE_GETOTPCODE_IpTokenIsNull        ="1002.2";
    static final String OTPCORE_ERRCODE_GETOTPCODE_PushIdIsNull         ="1002.3";
    static final String OTPCORE_ERRCODE_GETOTPCODE_InvalidTokenVersion  ="1002.4";
    static final String OTPCORE_ERRCODE_GETOTPCODE_IpTokenHasExpired    ="1002.5";

    static final String OTPCORE_ERRCODE_GETROTPCODE_OtpInfoIsNull                ="1003.1";
    static final String OTPCORE_ERRCODE_GETROTPCODE_PushIdIsNull                 ="1003.2";
    static final String OTPCORE_ERRCODE_GETROTPCODE_RotpInfoIsNull               ="1003.3";
    static final String OTPCORE_ERRCODE_GETROTPCODE_UnableToDecryptRotpInfo      ="1003.4";
    static final String OTPCORE_ERRCODE_GETROTPCODE_InvalidTokenVersion          ="1003.5";
    static final String OTPCORE_ERRCODE_GETROTPCODE_UnableToParseServiceToken    ="1003.6";

    /**
     * 1099.1 is the code every readiness check in this class throws, joined by one space to
     * OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull, so the code can be split off at the first space of the
     * message.
     */
    static final String OTPCORE_ERRCODE_GENERAL_OtpInfoIsNull            ="1099.1";
    static final String OTPCORE_ERRCODE_GENERAL_ParameterIsNull          ="1099.2";


    static final String OTPCORE_ERRCODE_AUTH_Greeting                    ="1100.6";

    static final String OTPCORE_ERRCODE_AUTH_FailedToRequest             ="1100.2";
    static final String OTPCORE_ERRCODE_AUTH_FailedToResponse            ="1100.3";
    static final String OTPCORE_ERRCODE_AUTH_BadResponse                 ="1100.4";
    static final String OTPCORE_ERRCODE_AUTH_ServerError                 ="1100.5";


    /**
     * Every network group from here down uses the same detail order: .1 connect, .2 request, .3
     * response, .4 bad response and .5 server error. Numbers above .5 name checks specific to that
     * operation.
     */
    static final String OTPCORE_ERRCODE_GETKEYFILE_FailedToConnect       ="1121.1";
    static final String OTPCORE_ERRCODE_GETKEYFILE_FailedToRequest       ="1121.2";
    static final String OTPCORE_ERRCODE_GETKEYFILE_FailedToResponse      ="1121.3";
    static final String OTPCORE_ERRCODE_GETKEYFILE_BadResponse           ="1121.4";
    static final String OTPCORE_ERRCODE_GETKEYFILE_ServerError           ="1121.5";


    static final String OTPCORE_ERRCODE_ADDSITE_FailedToConnect          ="1150.1";
    static final String OTPCORE_ERRCODE_ADDSITE_FailedToRequest          ="1150.2";
    static final String OTPCORE_ERRCODE_ADDSITE_FailedToResponse         ="1150.3";
    static final String OTPCORE_ERRCODE_ADDSITE_BadResponse              ="1150.4";
    static final String OTPCORE_ERRCODE_ADDSITE_ServerError              ="1150.5";


    static final String OTPCORE_ERRCODE_GETCORPLIST_FailedToConnect      ="1152.1";
    static final String OTPCORE_ERRCODE_GETCORPLIST_FailedToRequest      ="1152.2";
    static final String OTPCORE_ERRCODE_GETCORPLIST_FailedToResponse     ="1152.3";
    static final String OTPCORE_ERRCODE_GETCORPLIST_BadResponse          ="1152.4";
    static final String OTPCORE_ERRCODE_GETCORPLIST_ServerError          ="1152.5";


    static final String OTPCORE_ERRCODE_GETLOGLIST_FailedToConnect       ="1146.1";
    static final String OTPCORE_ERRCODE_GETLOGLIST_FailedToRequest       ="1146.2";
    static final String OTPCORE_ERRCODE_GETLOGLIST_FailedToResponse      ="1146.3";
    static final String OTPCORE_ERRCODE_GETLOGLIST_BadResponse           ="1146.4";
    static final String OTPCORE_ERRCODE_GETLOGLIST_ServerError           ="1146.5";


    static final String OTPCORE_ERRCODE_GETPUSHMESSAGE_FailedToConnect   ="1275.1";
    static final String OTPCORE_ERRCODE_GETPUSHMESSAGE_FailedToRequest   ="1275.2";
    static final String OTPCORE_ERRCODE_GETPUSHMESSAGE_FailedToResponse  ="1275.3";
    static final String OTPCORE_ERRCODE_GETPUSHMESSAGE_BadResponse       ="1275.4";
    static final String OTPCORE_ERRCODE_GETPUSHMESSAGE_ServerError       ="1275.5";


    static final String OTPCORE_ERRCODE_SETPUSHID_FailedToConnect        ="1148.1";
    static final String OTPCORE_ERRCODE_SETPUSHID_FailedToRequest        ="1148.2";
    static final String OTPCORE_ERRCODE_SETPUSHID_FailedToResponse       ="1148.3";
    static final String OTPCORE_ERRCODE_SETPUSHID_BadResponse            ="1148.4";
    static final String OTPCORE_ERRCODE_SETPUSHID_ServerError            ="1148.5";


    static final String OTPCORE_ERRCODE_ISREGISTEREDSERIAL_FailedToConnect  ="1314.1";
    static final String OTPCORE_ERRCODE_ISREGISTEREDSERIAL_FailedToRequest  ="1314.2";
    static final String OTPCORE_ERRCODE_ISREGISTEREDSERIAL_FailedToResponse ="1314.3";
    static final String OTPCORE_ERRCODE_ISREGISTEREDSERIAL_BadResponse      ="1314.4";
    static final String OTPCORE_ERRCODE_ISREGISTEREDSERIAL_ServerError      ="1314.5";


    static final String OTPCORE_ERRCODE_SIGNUP_FailedToConnect           ="1144.1";
    static final String OTPCORE_ERRCODE_SIGNUP_FailedToRequest           ="1144.2";
    static final String OTPCORE_ERRCODE_SIGNUP_FailedToResponse          ="1144.3";
    static final String OTPCORE_ERRCODE_SIGNUP_BadResponse               ="1144.4";
    static final String OTPCORE_ERRCODE_SIGNUP_ServerError               ="1144.5";


    static final String OTPCORE_ERRCODE_GETSERVICESERVERADDRESS_FailedToConnect    ="1500.1";
    static final String OTPCORE_ERRCODE_GETSERVICESERVERADDRESS_FailedToRequest    ="1500.2";
    static final String OTPCORE_ERRCODE_GETSERVICESERVERADDRESS_FailedToResponse   ="1500.3";
    static final String OTPCORE_ERRCODE_GETSERVICESERVERADDRESS_BadResponse        ="1500.4";
    static final String OTPCORE_ERRCODE_GETSERVICESERVERADDRESS_ServerError        ="1500.5";


    static final String OTPCORE_ERRCODE_GETCELL_FailedToConnect          ="1505.1";
    static final String OTPCORE_ERRCODE_GETCELL_FailedToRequest          ="1505.2";
    static final String OTPCORE_ERRCODE_GETCELL_FailedToResponse         ="1505.3";
    static final String OTPCORE_ERRCODE_GETCELL_BadResponse              ="1505.4";
    static final String OTPCORE_ERRCODE_GETCELL_ServerError              ="1505.5";


    static final String OTPCORE_ERRCODE_SETIP_FailedToConnect            ="1316.1";
    static final String OTPCORE_ERRCODE_SETIP_FailedToRequest            ="1316.2";
    static final String OTPCORE_ERRCODE_SETIP_FailedToResponse           ="1316.3";
    static final String OTPCORE_ERRCODE_SETIP_BadResponse                ="1316.4";
    static final String OTPCORE_ERRCODE_SETIP_ServerError                ="1316.5";
    static final String OTPCORE_ERRCODE_SETIP_UnableToDecryptIpToken     ="1316.6";
    static final String OTPCORE_ERRCODE_SETIP_InvalidIpTokenVersion      ="1316.7";
    static final String OTPCORE_ERRCODE_SETIP_IpTokenHasExpired          ="1316.8";
    static final String OTPCORE_ERRCODE_SETIP_UnableToEncryptPrivateIp   ="1316.9";


    static final String OTPCORE_ERRCODE_GETIPTOKEN_FailedToConnect       ="1315.1";
    static final String OTPCORE_ERRCODE_GETIPTOKEN_FailedToRequest       ="1315.2";
    static final String OTPCORE_ERRCODE_GETIPTOKEN_FailedToResponse      ="1315.3";
    static final String OTPCORE_ERRCODE_GETIPTOKEN_BadResponse           ="1315.4";
    static final String OTPCORE_ERRCODE_GETIPTOKEN_ServerError           ="1315.5";


    static final String OTPCORE_ERRCODE_GETROTPINFO_FailedToConnect      ="1284.1";
    static final String OTPCORE_ERRCODE_GETROTPINFO_FailedToRequest      ="1284.2";
    static final String OTPCORE_ERRCODE_GETROTPINFO_FailedToResponse     ="1284.3";
    static final String OTPCORE_ERRCODE_GETROTPINFO_BadResponse          ="1284.4";
    static final String OTPCORE_ERRCODE_GETROTPINFO_ServerError          ="1284.5";


    static final String OTPCORE_ERRCODE_USERAPPROVAL_FailedToConnect     ="1600.1";
    static final String OTPCORE_ERRCODE_USERAPPROVAL_FailedToRequest     ="1600.2";
    static final String OTPCORE_ERRCODE_USERAPPROVAL_FailedToResponse    ="1600.3";
    static final String OTPCORE_ERRCODE_USERAPPROVAL_BadResponse         ="1600.4";
    static final String OTPCORE_ERRCODE_USERAPPROVAL_ServerError         ="1600.5";


    static final String OTPCORE_ERRCODE_SENDUSERAPPROVALACTION_FailedToConnect  ="1611.1";
    static final String OTPCORE_ERRCODE_SENDUSERAPPROVALACTION_FailedToRequest  ="1611.2";
    static final String OTPCORE_ERRCODE_SENDUSERAPPROVALACTION_FailedToResponse ="1611.3";
    static final String OTPCORE_ERRCODE_SENDUSERAPPROVALACTION_BadResponse      ="1611.4";
    static final String OTPCORE_ERRCODE_SENDUSERAPPROVALACTION_ServerError      ="1611.5";
    static final String OTPCORE_ERRCODE_SENDUSERAPPROVALACTION_NoSuchActionType ="1611.6";


    static final String OTPCORE_ERRCODE_SENDUSERAPPROVALCANCEL_FailedToConnect  ="1612.1";
    static final String OTPCORE_ERRCODE_SENDUSERAPPROVALCANCEL_FailedToRequest  ="1612.2";
    static final String OTPCORE_ERRCODE_SENDUSERAPPROVALCANCEL_FailedToResponse ="1612.3";
    static final String OTPCORE_ERRCODE_SENDUSERAPPROVALCANCEL_BadResponse      ="1612.4";
    static final String OTPCORE_ERRCODE_SENDUSERAPPROVALCANCEL_ServerError      ="1612.5";


    static final String OTPCORE_ERRCODE_CHECKVERSION_FailedToConnect     ="1504.1";
    static final String OTPCORE_ERRCODE_CHECKVERSION_FailedToRequest     ="1504.2";
    static final String OTPCORE_ERRCODE_CHECKVERSION_FailedToResponse    ="1504.3";
    static final String OTPCORE_ERRCODE_CHECKVERSION_BadResponse         ="1504.4";
    static final String OTPCORE_ERRCODE_CHECKVERSION_ServerError         ="1504.5";



    static final String OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull ="otpinfo is null. first, call setOtpInfo or validOtpInfo";
    static final String OTPCORE_ERRMSG_GENERAL_ParameterIsNull ="param is null. put a value in the parameter";



    static final int USER_APPROVAL_ACTION_SEND_USER_OTP_WITH_PKI = 0;

    /**
     * Event values run from 101 to 108; sendUserApprovalEvent passes its int straight to the
     * native call without checking it against this range.
     */
    static final int USER_APPROVAL_EVENT_ABORT             =101;
    static final int USER_APPROVAL_EVENT_CONTINUE           =102;
    static final int USER_APPROVAL_EVENT_SEND_USER_OTP      =103;
    static final int USER_APPROVAL_EVENT_SEND_SERVICE_OTP   =104;
    static final int USER_APPROVAL_EVENT_SEND_TRANSACTION_OTP =105;
    static final int USER_APPROVAL_EVENT_ROLLBACK            =106;
    static final int USER_APPROVAL_EVENT_LOCK                =107;
    static final int USER_APPROVAL_EVENT_CANCEL              =108;



    /**
     * One formatter is shared by every instance, and SimpleDateFormat keeps mutable parse state
     * and is not thread-safe, so each use locks on it. The pattern expects eight digits: four for
     * the year, then two each for month and day.
     */
    static final SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd");
    static final int SINGUP_AUTOPASSWORD=0;


    /**
     * Gates every method that reads the token fields. It starts false and only initialize sets it
     * true.
     */
    boolean otpSet                =false;
    /**
     * These defaults of zero, null and the empty string remain until initialize succeeds. While
     * otpSet is false, no getter exposes them.
     */
    int     otpLength             =0;
    int     otpLifeCycle          =0;
    int     rotpLifeCycle         =0;
    byte[]  key                   =null;
    String  keyRemainingDay       ="";

    /**
     * No Java code in this class assigns these strings; initializeJNI receives this object, and
     * the getters read them afterwards. keyStartDate and keyEndDate must be yyyyMMdd text for the
     * date getters to parse them.
     */
    String keyStartDate;
    String keyEndDate;
    String serial;
    String phoneNum;
    String providerCode;
    String svcCode;
    String ipToken;
    String pushID;
    /**
     * Copied into the caller's elapsed array right after each getOtpCodeJNI or getOtpCodeTJNI
     * call, both of which receive this object as parent.
     */
    int    elapsed;


    //endregion


    static {
        // Runs once, when the class is first initialized and before any native method can run. If
        // the library cannot be found, UnsatisfiedLinkError is thrown and the class is unusable.
        System.loadLibrary("otpandroid");
    }

    //region Getter Methods
    public Date getKeyStartDate() throws Exception {
        // The date is parsed on every call, so text that does not match yyyyMMdd surfaces here as
        // a ParseException rather than during initialize.
        if(!otpSet)
        {
            throw new Exception(OTPCORE_ERRCODE_GENERAL_OtpInfoIsNull+" "+OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull);
        }

        // Locking on the shared static formatter serializes these parses across all instances and
        // threads.
        synchronized (dateFormat) {
            return dateFormat.parse(this.keyStartDate);
        }
    }

    public Date getKeyEndDate() throws Exception {
        if(!otpSet)
        {
            throw new Exception(OTPCORE_ERRCODE_GENERAL_OtpInfoIsNull+" "+OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull);
        }

        synchronized (dateFormat) {
            return dateFormat.parse(this.keyEndDate);
        }
    }

    /**
     * After the readiness check, these scalar getters return the stored value as is, with no
     * conversion.
     */
    public String getSerial() throws Exception {
        if(!otpSet)
        {
            throw new Exception(OTPCORE_ERRCODE_GENERAL_OtpInfoIsNull+" "+OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull);
        }
        return serial;
    }

    public String getPhoneNum() throws Exception {
        if(!otpSet)
        {
            throw new Exception(OTPCORE_ERRCODE_GENERAL_OtpInfoIsNull+" "+OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull);
        }
        return phoneNum;
    }

    public int getOtpLength() throws Exception {
        if(!otpSet)
        {
            throw new Exception(OTPCORE_ERRCODE_GENERAL_OtpInfoIsNull+" "+OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull);
        }
        return otpLength;
    }

    public int getOtpLifeCycle() throws Exception {
        if(!otpSet)
        {
            throw new Exception(OTPCORE_ERRCODE_GENERAL_OtpInfoIsNull+" "+OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull);
        }
        return otpLifeCycle;
    }

    public int getRotpLifeCycle() throws Exception {
        if(!otpSet)
        {
            throw new Exception(OTPCORE_ERRCODE_GENERAL_OtpInfoIsNull+" "+OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull);
        }
        return rotpLifeCycle;
    }

    //endregion

    //region getOtpCode
    public String getOtpCode(String pin,Integer[] elapsed) throws Exception {
        // Passes an empty offline time and RotpMode false, so the code is based on otpLifeCycle.
        return getOtpCode(pin,elapsed,false,"");
    }
    /**
     * The offline time string is forwarded as is; Java never parses it.
     */
    public String getOtpCode(String pin,Integer[] elapsed,String offlineTimeUnixtimeInSec) throws Exception {
        return getOtpCode(pin,elapsed,false,offlineTimeUnixtimeInSec);
    }
    /**
     * Both public wrappers reach here with RotpMode false. It checks readiness, checks that
     * elapsed has a slot, chooses the life cycle, takes the current time in whole seconds, asks
     * the native side for one code and copies elapsed back.
     */
    private String getOtpCode(String pin,Integer[] elapsed,boolean RotpMode,String offlineTimeUnixtimeInSec) throws Exception {
        if(!otpSet)
        {
            throw new Exception(OTPCORE_ERRCODE_GENERAL_OtpInfoIsNull+" "+OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull);
        }
        // The readiness check runs first, so an uninitialized object reports 1099.1 even if
        // elapsed is empty. An empty array gets the 503.11 message; a null array fails here with
        // NullPointerException.
        if(elapsed.length<=0)
        {
            throw new Exception("503.11 Integer array of elaped should be greter than 0");
        }

        String OTPCode="";


        // With RotpMode true the code uses rotpLifeCycle; otherwise it uses otpLifeCycle.
        Integer lifeCycleSeconds=RotpMode?rotpLifeCycle:otpLifeCycle;
        // Integer division truncates milliseconds to whole seconds: 1000999 ms becomes 1000. The
        // cast fits that value into the int parameter of the native signature.
        Integer currentTimeUnixtimeInSec = (int) (System.currentTimeMillis() / 1000);



        // The arguments are positional. pin fills the parameter declared pushId, providerCode
        // fills enterpriseID and svcCode fills corporationID.
        OTPCode=getOtpCodeJNI(otpLength,lifeCycleSeconds,key,currentTimeUnixtimeInSec,pin,providerCode,svcCode,offlineTimeUnixtimeInSec,RotpMode,this);
        // Only slot 0 is written; any further slots are left untouched.
        elapsed[0]=this.elapsed;

        return OTPCode;
    }


    /**
     * Returns maxMultipleOTP codes ordered newest first, and unlike the two-argument forms it lets
     * the caller choose RotpMode. A count of 0 returns an empty array and leaves elapsed
     * unchanged. A negative count throws NegativeArraySizeException when the array is created.
     */
    public String[] getOtpCode(String pin,Integer[] elapsed,boolean RotpMode,String offlineTimeUnixtimeInSec,int maxMultipleOTP) throws Exception {
        if(!otpSet)
        {
            throw new Exception(OTPCORE_ERRCODE_GENERAL_OtpInfoIsNull+" "+OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull);
        }
        if(elapsed.length<=0)
        {
            throw new Exception("503.11 Integer array of elaped should be greter than 0");
            //the parameter is an integer array so the elapsed value can be passed back to the caller
        }

        String[] otpCodeArray = new String[maxMultipleOTP];

        Integer lifeCycleSeconds=RotpMode?rotpLifeCycle:otpLifeCycle;
        Integer currentTimeUnixtimeInSec = (int)(System.currentTimeMillis() / 1000);
        // each further code belongs to the previous time step
        for (int i = 0; i < maxMultipleOTP; i++) {
            try
            {
            // Example: with a 30-second life cycle, a current time of 1000 and a count of 3, the
            // native call sees times 1000, 970 and 940. A life cycle of 0 repeats the same time
            // each time.
            otpCodeArray[i]=getOtpCodeJNI(otpLength,lifeCycleSeconds,key,currentTimeUnixtimeInSec,pin,providerCode,svcCode,offlineTimeUnixtimeInSec,RotpMode,this);
            // The value is overwritten on each pass, so after the loop slot 0 holds the value from
            // the last, oldest call.
            elapsed[0]=this.elapsed;
            currentTimeUnixtimeInSec-=lifeCycleSeconds;
            }catch (Exception e)
            {
                // Any failure inside the loop is rethrown with "503.2 " before the original
                // message. Codes already computed are discarded, and only the message text is
                // carried over.
                throw new Exception("503.2 "+e.getMessage());
            }
        }

        return otpCodeArray;
    }

    /**
     * Always uses otpLifeCycle with RotpMode false. This overload does not check the length of
     * elapsed, so an empty array fails at the write with ArrayIndexOutOfBoundsException after the
     * code has been computed.
     */
    public String getOtpCode(String pushId,int mode,String offlineTimeUnixtimeInSec,int tid,Integer[] elapsed) throws Exception {
        if(!otpSet)
        {
            throw new Exception(OTPCORE_ERRCODE_GENERAL_OtpInfoIsNull+" "+OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull);
        }
        String OTPCode="";
        Integer currentTimeUnixtimeInSec=(int)(System.currentTimeMillis() / 1000);

        // The arguments are positional. mode fills the parameter declared offlineTimeTickCode, tid
        // fills totpTimeInSeconds, and pushId fills pushId.
        OTPCode=getOtpCodeTJNI(otpLength,otpLifeCycle,key,currentTimeUnixtimeInSec,pushId,providerCode,svcCode,false,mode,offlineTimeUnixtimeInSec,tid,this);
        elapsed[0]=this.elapsed;

        return OTPCode;
    }

    //endregion

    //region getIpToken
    public String getIpToken(String address, int port, int timeout, String jsonParam) throws Exception {
        // Like every address, port, timeout and jsonParam wrapper below, this needs no initialize.
        // It returns whatever string the native call produces.
        return getIpTokenJNI(address,port,timeout,jsonParam);
    }

    //endregion

    //region setIp
    public String setIp(String address, int port, int timeout, String jsonParam) throws Exception {
        return setIpJNI(address,port,timeout,jsonParam);
    }

    //endregion

    //region initialize
    public void initialize(String otpInfo)  {
        // Set only once the native call has filled the key fields; a call that throws leaves it
        // false.
        otpSet=false;
        // On re-initialization the flag is cleared first. If the native call then fails, the old
        // field values stay in memory but every guarded getter refuses them.
        initializeJNI(otpInfo,this);
        otpSet=true;
    }


    //endregion

    //region getRotp info, Rotp Code
    public String getRotpInfo(String address, int port, int timeout, String jsonParam) {
        // Unlike the neighbouring wrappers it declares no checked exception, and it does not need
        // initialize.
        return getRotpInfoJNI(address,port,timeout,jsonParam);
    }

    public String getRotpCode(String pushID,String rotpInfo) throws Exception {
        if(!otpSet)
        {
            throw new Exception(OTPCORE_ERRCODE_GENERAL_OtpInfoIsNull+" "+OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull);
        }
        // Uses rotpLifeCycle instead of otpLifeCycle. No current time is passed from Java and no
        // elapsed value is read back, unlike the getOtpCode paths.
        return getRotpCodeJNI(pushID,otpLength,rotpLifeCycle,key,providerCode,svcCode,rotpInfo);
    }

    //endregion

    //region getKeyRemainingDay
    public String getKeyRemainingDay() throws Exception {
        if(!otpSet)
        {
            throw new Exception(OTPCORE_ERRCODE_GENERAL_OtpInfoIsNull+" "+OTPCORE_ERRMSG_GENERAL_OtpInfoIsNull);
        }
        // Starts as the empty string, and no Java code in this class changes it.
        return keyRemainingDay;
    }

    //endregion

    //region getServiceServerConnectionInfo
    public String getServiceServerConnectionInfo(String pushId, int ipMode, int wiconAPIVersion, String connectionInfo) {
        // connectionInfo fills the native parameter declared checksum.
        return getServiceServerConnectionInfoJNI(pushId, ipMode,wiconAPIVersion,connectionInfo);
    }
    //endregion

    //region sendUserApprovalEvent
    public void sendUserApprovalEvent(String address, int port, int timeout, int event
            ,String identifier,String identityCode, String message1, String message2, String message3, String message4)
    {
        // The arguments are positional. identifier fills authIdentifier, identityCode fills
        // approvalCode, and message1 to message4 fill sessionContext, callbackURI,
        // taskNameToNavigate and taskNameToCallcancel. No result comes back to the caller.
        sendUserApprovalEventJNI(address,port,timeout,event,identifier,identityCode,message1,message2,message3,message4);
    }

    //endregion

    //region getLoginFailureList
    public String getLoginFailureList(String pushId, int wiconAPIVersion, int elements)
    {
        // elements fills the native parameter declared requestVersion.
        return getLoginFailureListJNI(pushId,wiconAPIVersion,elements);
    }

    //endregion

    //region getCell
    public String getCell(String address, int port, int timeout, String jsonParam) throws Exception {
        return getCellJNI(address,port,timeout,jsonParam);
    }

    //endregion

    //region addSite
    public String addSite(String address, int port, int timeout, String jsonParam) throws Exception {
        return addSiteJNI(address,port,timeout,jsonParam);
    }

    //endregion

    //region signUp
    public String singUp(String address, int port, int timeout, String jsonParam) throws Exception {
        // Forwards to singUpJNI and shares that spelling. Like the other network wrappers, it can
        // run before initialize.
        return singUpJNI(address,port,timeout,jsonParam);
    }


    //endregion

    //region getCorplist
    public String getCorpList(String address, int port, int timeout, String jsonParam) throws Exception {
        return getCorpListJNI(address,port,timeout,jsonParam);
    }

    //endregion

    //region getLogList
    public String getLogList(String address, int port, int timeout, String jsonParam) throws Exception {
        return getLogListJNI(address,port,timeout,jsonParam);
    }

    //endregion

    //region setPushId
    public String setPushId(String address, int port, int timeout, String jsonParam) throws Exception {
        return setPushIdJNI(address,port,timeout,jsonParam);
    }

    //endregion

    //region getPushMessage
    public String getPushMessage(String address, int port, int timeout, String jsonParam) throws Exception {
        return getPushMessageJNI(address,port,timeout,jsonParam);
    }

    //endregion

    //region sendUserApprovalAction
    public String sendUserApprovalAction(String address, int port, int timeout, String jsonParam) throws Exception {
        return sendUserApprovalActionJNI(address,port,timeout,jsonParam);
    }

    //endregion

    //region sendUserApprovalCancel
    public String sendUserApprovalCancel(String address, int port, int timeout, String jsonParam) throws Exception {
        return sendUserApprovalCancelJNI(address,port,timeout,jsonParam);
    }

    //endregion

        //region checkVersion
    public String checkVersion(String address, int port, int timeout, String jsonParam) throws Exception {
        // Needs no token state; only the four arguments reach the native call.
        return checkVersionJNI(address,port,timeout,jsonParam);
    }

    //endregion

    //region isRegisteredSerial
    public String isRegisteredSerial(String address, int port, int timeout, String jsonParam) throws Exception {
        return isRegisteredSerialJNI(address,port,timeout,jsonParam);
    }



    //endregion

    //region validOtpTime
    public boolean validOtpTime(String wicon) throws Exception {
        // Reads no stored token fields and checks no readiness flag. The boolean comes only from
        // the wicon string.
        return validOtpTimeJNI(wicon);
    }
    //endregion


    //region JNI Methods
    native String addSiteJNI(String address, int port, int timeout, String jsonParam);

    native String checkVersionJNI(String address, int port, int timeout, String jsonParam);

    native String getCellJNI(String address, int port, int timeout, String jsonParam);

    native String getCorpListJNI(String address, int port, int timeout, String jsonParam);

    native String getIpTokenJNI(String address, int port, int timeout, String jsonParam);

    native String getLogListJNI(String address, int port, int timeout, String jsonParam);

    native String getLoginFailureListJNI(String pushId, int wiconAPIVersion, int requestVersion);

    /**
     * Instance methods are declared here so the native side is bound to an object. parent passes
     * that same object again explicitly so the native code can reach its fields.
     */
    native String getOtpCodeJNI(int otpCodeDigits, int timeCodeTick, byte[] otpKey, int currentTimeInUnixtimeSec, String pushId, String enterpriseID, String corporationID, String offlineTimeInUnixtimeSec, boolean RotpMode, OTP parent);

    /**
     * Differs from getOtpCodeJNI by two extra ints. Its offline time string comes after RotpMode
     * and offlineTimeTickCode, not before RotpMode.
     */
    native String getOtpCodeTJNI(int otpCodeDigits, int timeCodeTick,  byte[] otpKey, int currentTimeInUnixtimeSec, String pushId, String enterpriseID, String corporationID, boolean RotpMode,int offlineTimeTickCode,String offlineTimeUnixtimeInSec, int totpTimeInSeconds,OTP parent);

    native String getPushMessageJNI(String address, int port, int timeout, String jsonParam);

    native String getRotpCodeJNI(String pushID, int otpCodeDigits, int rOTPLifecycleSeconds, byte[] otpKey, String enterpriseID, String corporationID, String rotpInfo);

    native String getRotpInfoJNI(String address, int port, int timeout, String jsonParam);

    native String getServiceServerConnectionInfoJNI(String pushId, int ipMode, int wiconAPIVersion, String checksum);

    /**
     * Returns nothing. Whatever it produces must reach the Java side through the parent object,
     * which is why initialize passes this.
     */
    native void initializeJNI(String otpInfo, OTP parent);

    native String isRegisteredSerialJNI(String address, int port, int timeout, String jsonParam);

    native String sendUserApprovalActionJNI(String address, int port, int timeout, String jsonParam);

    native String sendUserApprovalCancelJNI(String address, int port, int timeout, String jsonParam);

    /**
     * Void, so sendUserApprovalEvent gets no status to return and declares no checked exception.
     */
    native void sendUserApprovalEventJNI(String address, int port, int timeout, int userApprovalEvent,String authIdentifier, String approvalCode, String sessionContext, String callbackURI, String taskNameToNavigate, String taskNameToCallcancel);

    native String setIpJNI(String address, int port, int timeout, String jsonParam);

    native String setPushIdJNI(String address, int port, int timeout, String jsonParam);

    native String singUpJNI(String address, int port, int timeout, String jsonParam);

    /**
     * Takes a single string and returns a plain boolean, with no object or key passed in.
     */
    native boolean validOtpTimeJNI(String wicon);

    //endregion
}
