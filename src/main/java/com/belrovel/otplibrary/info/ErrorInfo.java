/*
 * Carries the outcome of a library call: a success flag, a code and message, and an optional
 * payload as a plain String or a JSONObject. The static String arrays are the known code and
 * message pairs, each holding the code at index 0 and the message at index 1. The array-taking
 * constructors copy the pair out in that order. Getters and setters expose every field and check
 * no values.
 */
package com.belrovel.otplibrary.info;

import org.json.JSONObject;

public class ErrorInfo {

	/**
	 * Codes are strings, not numbers, so "10000.1" and "10000.10" stay distinct; parsing them as
	 * decimals would make them equal. These arrays are static and not final, so assigning to one
	 * changes what every later ErrorInfo built from it receives.
	 */
	public static String[] LIB_ERR_SUCCESS                                          = {"10000.1", "success"};
	public static String[] LIB_ERR_INVALID_INIT_DATA                                = {"10000.2", "invalid init data"};
	public static String[] LIB_ERR_BAD_RESPONSE_DATA                                = {"10000.3", "bad response data"};
	public static String[] LIB_ERR_RESULT_PARSE_ERROR                               = {"10000.4", "result parse error"};
	public static String[] LIB_ERR_FAILED_LOAD_KEYSTORE                             = {"10000.5", "failed to load Keystore"};
	public static String[] LIB_ERR_FAILED_CREATE_KEYSTORE_RSA_KEY                   = {"10000.6", "failed to create Keystore RSA key"};
	public static String[] LIB_ERR_FAILED_LOAD_KEYSTORE_RSA_KEY                     = {"10000.7", "failed to load Keystore RSA key"};
	public static String[] LIB_ERR_INVALID_ROTPINFO                                 = {"10000.8", "invalid rotpInfo"};
	public static String[] LIB_ERR_INVALID_PUSHDATA                                 = {"10000.9", "invalid pushData"};
	public static String[] LIB_ERR_NOT_REGISTERED_AT_APP                            = {"10000.10", "not registered at app"};
	public static String[] LIB_ERR_NOT_REGISTERED_AT_SERVER                         = {"10000.11", "not registered at server"};
	public static String[] LIB_ERR_INVALID_OTPDUE                                   = {"10000.12", "invalid otpdue"};

	/**
	 * From here on, each group of codes shares the part before the dot and reuses the same "bad
	 * response data" and "result parse error" messages, so only errCode, not errMsg, tells which
	 * group reported a failure.
	 */
	public static String[] LIB_ERR_REGISTERACCOUNT_BAD_RESPONSE_DATA                = {"10001.1", "bad response data"};
	public static String[] LIB_ERR_REGISTERACCOUNT_RESULT_PARSE_ERROR               = {"10001.2", "result parse error"};

	public static String[] LIB_ERR_SETPUSHID_BAD_RESPONSE_DATA                      = {"10002.1", "bad response data"};
	public static String[] LIB_ERR_SETPUSHID_RESULT_PARSE_ERROR                     = {"10002.2", "result parse error"};

	public static String[] LIB_ERR_CHECKVERSION_BAD_RESPONSE_DATA                   = {"10003.1", "bad response data"};
	public static String[] LIB_ERR_CHECKVERSION_RESULT_PARSE_ERROR                  = {"10003.2", "result parse error"};

	public static String[] LIB_ERR_GETIPTOKEN_BAD_RESPONSE_DATA                     = {"10004.1", "bad response data"};
	public static String[] LIB_ERR_GETIPTOKEN_RESULT_PARSE_ERROR                    = {"10004.2", "result parse error"};

	public static String[] LIB_ERR_GETROTP_BAD_RESPONSE_DATA                        = {"10005.1", "bad response data"};
	public static String[] LIB_ERR_GETROTP_RESULT_PARSE_ERROR                       = {"10005.2", "result parse error"};

	public static String[] LIB_ERR_GETROTPINFO_BAD_RESPONSE_DATA                    = {"10006.1", "bad response data"};
	public static String[] LIB_ERR_GETROTPINFO_RESULT_PARSE_ERROR                   = {"10006.2", "result parse error"};
	/**
	 * This group has a third case beyond the usual two.
	 */
	public static String[] LIB_ERR_GETROTPINFO_DICISION_TIMEOUT                     = {"10006.3", "dicision timeout"};

	public static String[] LIB_ERR_GETOTPCODE_BAD_RESPONSE_DATA                     = {"10007.1", "bad response data"};
	public static String[] LIB_ERR_GETOTPCODE_RESULT_PARSE_ERROR                    = {"10007.2", "result parse error"};

	public static String[] LIB_ERR_GETROTPCODE_BAD_RESPONSE_DATA                    = {"10008.1", "bad response data"};
	public static String[] LIB_ERR_GETROTPCODE_RESULT_PARSE_ERROR                   = {"10008.2", "result parse error"};

	public static String[] LIB_ERR_REQUESTSERVICEOTP_BAD_RESPONSE_DATA              = {"10009.1", "bad response data"};
	public static String[] LIB_ERR_REQUESTSERVICEOTP_RESULT_PARSE_ERROR             = {"10009.2", "result parse error"};

	public static String[] LIB_ERR_REQUESTUSEROTP_BAD_RESPONSE_DATA                 = {"10010.1", "bad response data"};
	public static String[] LIB_ERR_REQUESTUSEROTP_RESULT_PARSE_ERROR                = {"10010.2", "result parse error"};

	public static String[] LIB_ERR_SENDUSERAPPROVALACTION_BAD_RESPONSE_DATA         = {"10011.1", "bad response data"};
	public static String[] LIB_ERR_SENDUSERAPPROVALACTION_RESULT_PARSE_ERROR        = {"10011.2", "result parse error"};

	public static String[] LIB_ERR_SENDUSERAPPROVALEVENT_BAD_RESPONSE_DATA          = {"10012.1", "bad response data"};
	public static String[] LIB_ERR_SENDUSERAPPROVALEVENT_RESULT_PARSE_ERROR         = {"10012.2", "result parse error"};

	public static String[] LIB_ERR_GETPUSHMESSAGE_BAD_RESPONSE_DATA                 = {"10013.1", "bad response data"};
	public static String[] LIB_ERR_GETPUSHMESSAGE_RESULT_PARSE_ERROR                = {"10013.2", "result parse error"};

	public static String[] LIB_ERR_REQUESTSERVICEOTPPUSHDATA_BAD_RESPONSE_DATA      = {"10014.1", "bad response data"};
	public static String[] LIB_ERR_REQUESTSERVICEOTPPUSHDATA_RESULT_PARSE_ERROR     = {"10014.2", "result parse error"};

	public static String[] LIB_ERR_ISREGISTEREDSERIAL_BAD_RESPONSE_DATA             = {"10015.1", "bad response data"};
	public static String[] LIB_ERR_ISREGISTEREDSERIAL_RESULT_PARSE_ERROR            = {"10015.2", "result parse error"};
	public static String[] LIB_ERR_ISREGISTEREDSERIAL_NOT_EXIST_SERIAL              = {"10015.3", "result parse error"};

	public static String[] LIB_ERR_GETEXPIREDATE_BAD_RESPONSE_DATA                  = {"10016.1", "bad response data"};
	public static String[] LIB_ERR_GETEXPIREDATE_RESULT_PARSE_ERROR                 = {"10016.2", "result parse error"};

	public static String[] LIB_ERR_GETCELL_BAD_RESPONSE_DATA                        = {"10017.1", "bad response data"};
	public static String[] LIB_ERR_GETCELL_RESULT_PARSE_ERROR                       = {"10017.2", "result parse error"};

	public static String[] LIB_ERR_REGISTERSITE_BAD_RESPONSE_DATA                   = {"10018.1", "bad response data"};
	public static String[] LIB_ERR_REGISTERSITE_RESULT_PARSE_ERROR                  = {"10018.2", "result parse error"};

	public static String[] LIB_ERR_ADDSITE_BAD_RESPONSE_DATA                        = {"10019.1", "bad response data"};
	public static String[] LIB_ERR_ADDSITE_RESULT_PARSE_ERROR                       = {"10019.2", "result parse error"};

	public static String[] LIB_ERR_GETCORPLIST_BAD_RESPONSE_DATA                    = {"10020.1", "bad response data"};
	public static String[] LIB_ERR_GETCORPLIST_RESULT_PARSE_ERROR                   = {"10020.2", "result parse error"};

	public static String[] LIB_ERR_SYNCSITEPLIST_BAD_RESPONSE_DATA                  = {"10021.1", "bad response data"};
	public static String[] LIB_ERR_SYNCSITEPLIST_RESULT_PARSE_ERROR                 = {"10021.2", "result parse error"};

	public static String[] LIB_ERR_GETLOGLIST_BAD_RESPONSE_DATA                     = {"10022.1", "bad response data"};
	public static String[] LIB_ERR_GETLOGLIST_RESULT_PARSE_ERROR                    = {"10022.2", "result parse error"};


	/**
	 * The fields are package-private, so classes in the same package can read and write them
	 * directly without the setters.
	 */
	boolean result;
	String errCode;
	String errMsg;
	/**
	 * data and jsonData are separate payload slots; each constructor sets the slot it does not
	 * take to null, and only the last constructor fills both.
	 */
	String data;
	JSONObject jsonData;
	
	/**
	 * The constructors that take errCode and errMsg as separate strings let a caller report a code
	 * that has no constant here.
	 */
	public ErrorInfo(boolean result, String errCode, String errMsg) {
		super();
		this.result = result;
		this.errCode = errCode;
		this.errMsg = errMsg;

		this.data = null;
		this.jsonData = null;
	}
	public ErrorInfo(boolean result, String errCode, String errMsg, String data) {
		super();
		this.result = result;
		this.errCode = errCode;
		this.errMsg = errMsg;
		this.data = data;

		this.jsonData = null;
	}
	public ErrorInfo(boolean result, String errCode, String errMsg, JSONObject jsonData) {
		super();
		this.result = result;
		this.errCode = errCode;
		this.errMsg = errMsg;
		this.data = null;
		this.jsonData = jsonData;
	}
	/**
	 * errCodeMsg needs at least two elements: a shorter array throws
	 * ArrayIndexOutOfBoundsException, a null one throws NullPointerException, and any extra
	 * elements are ignored. For example, new ErrorInfo(true, LIB_ERR_SUCCESS) gives errCode
	 * "10000.1" and errMsg "success".
	 */
	public ErrorInfo(boolean result, String[] errCodeMsg) {
		super();
		this.result = result;
		this.errCode = errCodeMsg[0];
		this.errMsg = errCodeMsg[1];

		this.data = null;
		this.jsonData = null;
	}
	/**
	 * Same pair unpacking, with a String payload; jsonData stays null.
	 */
	public ErrorInfo(boolean result, String[] errCodeMsg, String data) {
		super();
		this.result = result;
		this.errCode = errCodeMsg[0];
		this.errMsg = errCodeMsg[1];
		this.data = data;

		this.jsonData = null;
	}
	/**
	 * Same pair unpacking, with a JSON payload; data stays null.
	 */
	public ErrorInfo(boolean result, String[] errCodeMsg, JSONObject jsonData) {
		super();
		this.result = result;
		this.errCode = errCodeMsg[0];
		this.errMsg = errCodeMsg[1];
		this.data = null;
		this.jsonData = jsonData;
	}
	/**
	 * The only constructor that sets both payloads.
	 */
	public ErrorInfo(boolean result, String[] errCodeMsg, String data, JSONObject jsonData) {
		super();
		this.result = result;
		this.errCode = errCodeMsg[0];
		this.errMsg = errCodeMsg[1];
		this.data = data;
		this.jsonData = jsonData;
	}


	/**
	 * The flag is stored independently of errCode, and the constructors accept any combination of
	 * the two.
	 */
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public String getErrCode() {
		return errCode;
	}
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	/**
	 * Returns null whenever the chosen constructor did not set this payload and setData has not
	 * been called since.
	 */
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public JSONObject getJsonData() {
		return jsonData;
	}
	public void setJsonData(JSONObject jsonData) {
		this.jsonData = jsonData;
	}
	
	
}
