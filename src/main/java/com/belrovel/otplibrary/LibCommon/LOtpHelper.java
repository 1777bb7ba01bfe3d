/*
 * Wraps one OTP engine instance behind per-operation methods. Each method reads per-domain
 * settings (serial number, server address and port, key data, session id, ROTP info) from the
 * LSPManager preference store, builds a JSON request body from KeyValueInfo lists, calls the
 * engine with LCommon.timeout, and turns the outcome into an ErrorInfo, a string or a boolean.
 * Null replies are mapped to bad-response errors, and exception messages go through
 * LCommon.getCoreErrorInfo. Instance state links the calls: setIpToken or requestUpdateIpToken
 * must set the IP address and token before getOtpCode or getRotpCode produce a code.
 * requestUpdateRotp stores the ROTP info that getRotpCode, getRotpInfo and the approval methods
 * read, and a shutdown flag gates one of the event senders.
 */
package com.belrovel.otplibrary.LibCommon;

import android.content.Context;

import com.belrovel.otplibrary.info.ErrorInfo;
import com.belrovel.otplibrary.info.KeyValueInfo;
import com.belrovel.otplibrary.sharedpreferences.LSPManager;
import com.belrovel.otplibrary.utils.L;
import com.cytalix.otp.libotpandroid.OTP;

import java.util.ArrayList;

import org.json.JSONObject;

public class LOtpHelper {
	/**
	 * Candidate values for RotpInfo.serviceType; getRotpInfo stores the parsed integer as it
	 * stands without comparing it to these.
	 */
	public static final int SERVICE_TYPE_WEB = 0;
	public static final int SERVICE_TYPE_APP = 1;

	public static class RotpInfo {
		public long serviceStartSeconds;
		public int serviceType;
		public String serviceServerIpAddress;
		public String serviceSessionID;
		public String serviceClientIpAddress;
		public String serviceSessionTerm;
	}

	/**
	 * Device address captured by setIpToken through LUtils.getIPAddress(true) before any
	 * validation; getOtpCode hands it to the engine, and getRotpCode refuses to produce a code
	 * when the current address differs from it.
	 */
	private String ipAddress;
	/**
	 * Null until setIpToken or requestUpdateIpToken assigns it; while it is null or empty,
	 * getOtpCode and getRotpCode return null without touching the engine.
	 */
	private String ipToken = null;

	/**
	 * Shared by every method; those needing key material call initialize with a domain's key data
	 * first, so the engine holds whatever key the most recent initialize call loaded.
	 */
	private OTP otp = new OTP();
	/**
	 * Single-slot holder passed into otp.getOtpCode on each call, so the same array reaches the
	 * engine every time; it is public so code outside this class can read slot 0.
	 */
	public Integer elapsed[] = new Integer[1];
	public Integer transactionElapsed[] = new Integer[1];

	/**
	 * Volatile so that a shutdown() call on one thread is seen by another thread running the
	 * six-argument sendUserApprovalEvent, the only method that checks it.
	 */
	private volatile boolean shutdownRequested = false;

	/**
	 * Clears the flag so the six-argument sendUserApprovalEvent sends again after an earlier
	 * shutdown().
	 */
	public void startup() {
		shutdownRequested = false;
	}

	/**
	 * Only sets the flag; a request already inside the engine is not interrupted, and the flag is
	 * read once, before the ROTP info lookup in the six-argument sendUserApprovalEvent.
	 */
	public void shutdown() {
		shutdownRequested = true;
	}

	/**
	 * OTP validate
	 *
	 * @param ctx
	 * @param keyData
	 * @return
	 */
	public ErrorInfo validOTP(Context ctx, String keyData) {
		// Initializes the engine with the caller's key data (not read from preferences) and
		// returns the engine's serial as the message of a successful ErrorInfo; the engine stays
		// loaded with this key afterwards.
		try {
			otp.initialize(keyData);
			String serial = otp.getSerial();
			L.d("validOTP() >>> SUCCCESS, serial : " + serial);
			return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, serial);
		} catch (Exception e) {
			L.e("validOTP() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			// getCoreErrorInfo maps the exception message to an array read at INDEX_ERR_CODE and
			// INDEX_ERR_MSG, which become the failed ErrorInfo's code and message.
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
	}

	/**
	 * 인증서 만료일 체크
	 *
	 * @param ctx
	 * @param domain
	 * @return
	 */
	public ErrorInfo getExpireDate(Context ctx, String domain) {
		// Loads the domain's stored key, asks the engine for the remaining key days as text and
		// returns it as JSON; a reply of "30" yields {"remainDay":30}.
		try {
			L.d("request >>> otp.initialize()");
			otp.initialize(LSPManager.getInstance(ctx).getKeyData(domain));
			L.d("response >>> otp.initialize()");
			L.d("request >>> otp.getKeyRemainingDay()");
			String ret = otp.getKeyRemainingDay();
			L.d("response >>> otp.getKeyRemainingDay(), ret : " + ret);
			if (ret != null && !ret.isEmpty()) {
				long remainDay = Long.parseLong(ret);

				JSONObject jsonData = new JSONObject();
				jsonData.put("remainDay", remainDay);

				L.d("getExpireDate() >>> SUCCCESS, jsonObject : " + jsonData.toString());
				return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, jsonData);
			}

			// Reached when the engine returns null or an empty string, reported as bad response
			// data under the GETEXPIREDATE action type.
			return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_GETEXPIREDATE, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
		} catch (NumberFormatException e) {
			L.e("getExpireDate() >>> Exception : " + e.getMessage());
			e.printStackTrace();

			return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_GETEXPIREDATE, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
		} catch (Exception e) {
			L.e("getExpireDate() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
	}

	/**
	 * IP_Token validate
	 * @param ctx
	 * @param ipToken
	 * @param domain
	 * @return
	 */
	public ErrorInfo setIpToken(Context ctx, String ipToken, String domain) {
		// Stores the device IP and token, decrypts the token into a due value, checks it with the
		// engine, then sends the IP encrypted under that due value, along with the serial, to the
		// domain's OTP mobile server. Success means only that nothing threw; the setIp reply is
		// not inspected.
		L.w("========================= setIpToken() =============================");

		String serialNumber = LSPManager.getInstance(ctx).getSerialNumber(domain);
		String address = LSPManager.getInstance(ctx).getOtpMobileAddr(domain);
		int port = LSPManager.getInstance(ctx).getOtpMobilePort(domain);


		// Both fields are assigned before the due check, so they remain set even when this method
		// returns an error.
		this.ipAddress = LUtils.getIPAddress(true);
		this.ipToken = ipToken;
		L.e("setIpToken()");
		// The token is decrypted with the device UUID; the result is used twice below, as the AES
		// key for the IP and as the value the engine validates.
		String otpDue = getOtpDue(ctx, ipToken);
		L.d("ipAddress : " + ipAddress);
		String encryptedPrivateIp = LCommon.getEncryptAES(ctx, ipAddress, otpDue);
		L.d("encryptedPrivateIp : " + encryptedPrivateIp);
		try {
			// An invalid due value stops here with LIB_ERR_INVALID_OTPDUE, before any network
			// request is made.
			if (!otp.validOtpTime(otpDue)) {
				L.e("invalid otpdue");
				return LCommon.getLibErrorInfo(ctx, 0, ErrorInfo.LIB_ERR_INVALID_OTPDUE[0]);
			}
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("encryptedPrivateIp", encryptedPrivateIp));
			params.add(new KeyValueInfo("mSerial", serialNumber));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("jsonParam : " + jsonParam);
			L.d("request >>> otp.setIp()" + ", serverAddr : " + address + ", serverPort : " + port);
			// The engine's setIp result is not captured; only an exception turns this call into a
			// failure.
			otp.setIp(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.setIp()");
			L.d("otp.setIp >>> return");
		} catch (Exception e) {
			L.e("setIpToken() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("setIpToken() >>> SUCCCESS");
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS);
	}

	/**
	 * Decrypts the token with the device UUID read from preferences; the caller relies on the
	 * result being both the IP encryption key and the value for validOtpTime.
	 */
	private String getOtpDue(Context ctx, String ipToken) {
		String uuid = LSPManager.getInstance(ctx).getUUID();
		String otpDue = LCommon.getDecryptAES(ctx, ipToken, uuid);

		return otpDue;
	}

	/**
	 * Generated OTP Number
	 * @param ctx
	 * @param domain
	 * @return
	 */
	public String getOtpCode(Context ctx, String domain) {
		// Returns a generated code, or null when no IP token has been set, when the domain has no
		// key data, or when the engine throws; no error detail reaches the caller.
		L.w("========================= getOtpCode() =============================");

		String keyData = LSPManager.getInstance(ctx).getKeyData(domain);

		// The token check runs before the engine is initialized, so a helper that has not yet run
		// setIpToken never loads a key here.
		if (ipToken == null || ipToken.isEmpty())
			return null;
		if (keyData.isEmpty())
			return null;


		String sessionId = LSPManager.getInstance(ctx).getSessionId();

		String code = null;
		try {
			L.d("request >>> otp.initialize()");
			otp.initialize(keyData);
			L.d("response >>> otp.initialize()");
			// The stored session id is written by getRotpCode and deleted at its start; when it is
			// present, the session-bound engine overload is used so the code is tied to that ROTP
			// session.
			if(sessionId == null || sessionId.isEmpty()) {
				L.d("request >>> otp.getOtpCode(), ipAddress : " + ipAddress + ", elapsed : " + elapsed);
				code = otp.getOtpCode(ipAddress, elapsed);
			} else {
				L.d("request >>> otp.getOtpCode(), ipAddress : " + ipAddress + ", elapsed : " + elapsed);
				code = otp.getOtpCode(ipAddress, elapsed, sessionId);
			}
			L.d("response >>> otp.getOtpCode()");
		} catch (Exception e) {
			L.e("getOtpCode() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			return null;
		}
		L.d("getOtpCode() >>> SUCCCESS");
		return code;
	}

	/**
	 * Generated ROTP
	 * @param ctx
	 * @param domain
	 * @return
	 */
	public String getRotpCode(Context ctx, String domain) {
		// Produces a response code from the stored ROTP info. Returns null on a missing token, key
		// or ROTP info, a changed device IP, a malformed info string or an engine exception.
		L.w("========================= getRotpCode() =============================");
		String keyData = LSPManager.getInstance(ctx).getKeyData(domain);
		String rotpInfo = LSPManager.getInstance(ctx).getRotpInfo();
		// Deleting the session id before any check means every early return leaves no session
		// stored, so a later getOtpCode takes the sessionless path.
		LSPManager.getInstance(ctx).delSessionId();

		if (ipToken == null || ipToken.isEmpty())
			return null;

		if (keyData.isEmpty())
			return null;
		if (rotpInfo.isEmpty())
			return null;
		String code = null;
		try {
			// The current address must match the one recorded by setIpToken; after the device
			// address changes, this returns null until setIpToken runs again.
			if (!this.ipAddress.equals(LUtils.getIPAddress(true)))
				return null;
			L.d("request >>> otp.initialize()");
			otp.initialize(keyData);
			L.d("response >>> otp.initialize()");
			if (rotpInfo == null)
				return null;
			String infos[] = rotpInfo.split("-");
			if (infos == null || infos.length != 5) {
				L.e("Invalid ROTP Info");
				return null;
			}

			String sessionId = infos[2];
			// Stored before the engine call, so the session id survives even if getRotpCode
			// throws, and getOtpCode will use the session overload.
			LSPManager.getInstance(ctx).setSessionId(sessionId);

			L.d("request >>> otp.getRotpCode()");
			code = otp.getRotpCode(rotpInfo, sessionId);
			L.d("response >>> otp.getRotpCode()");
		} catch (Exception e) {
			L.e("getRotpCode() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			return null;
		}
		L.d("getRotpCode() >>> SUCCCESS");
		return code;
	}

	/**
	 * Parses the stored ROTP string into a RotpInfo. Returns null on missing key data or info, a
	 * wrong shape, non-numeric fields or any engine exception; the engine is initialized with the
	 * domain key before parsing.
	 */
	public RotpInfo getRotpInfo(Context ctx, String domain) {
		L.w("========================= getRotpInfo() =============================");
		String keyData = LSPManager.getInstance(ctx).getKeyData(domain);
		String rotpInfo = LSPManager.getInstance(ctx).getRotpInfo();

		if (keyData.isEmpty())
			return null;
		if (rotpInfo.isEmpty())
			return null;
		try {
			L.d("request >>> otp.initialize()");
			otp.initialize(keyData);
			L.d("response >>> otp.initialize()");
			if (rotpInfo == null)
				return null;
			// Exactly one space is required: "1700 1-h-S1-c-60" splits into "1700" and
			// "1-h-S1-c-60", and the second part must then split into five dash fields.
			String info[] = rotpInfo.split(" ");
			if (info == null || info.length != 2) {
				L.e("Invalid ROTP Info");
				return null;
			}
			String infos2[] = info[1].split("-");
			if (infos2 == null || infos2.length != 5) {
				L.e("Invalid ROTP Info");
				return null;
			}
			RotpInfo ri = new RotpInfo();
			// A non-numeric seconds or type field throws NumberFormatException, which the general
			// catch below turns into a null result.
			ri.serviceStartSeconds = Long.parseLong(info[0]);
			ri.serviceType = Integer.parseInt(infos2[0]);
			ri.serviceServerIpAddress = infos2[1];
			ri.serviceSessionID = infos2[2];
			ri.serviceClientIpAddress = infos2[3];
			ri.serviceSessionTerm = infos2[4];
			L.d("getRotpInfo() >>> SUCCCESS");
			return ri;
		} catch (Exception e) {
			L.e("getRotpInfo() >>> Exception : " + e.getMessage());
			e.printStackTrace();
		}
		L.d("getRotpInfo() >>> return null");

		return null;
	}

	/**
	 * setIpToken method for libLOtpHelper
	 *
	 * @param ctx
	 * @return ErrorInfo
	 */
	public ErrorInfo requestUpdateIpToken(Context ctx, String domain) {
		// Asks the OTP mobile server for a fresh IP token using the domain serial.
		// getOtpServerResult judges the reply, the token is read from its JSON, and the method
		// then delegates to setIpToken, so success needs both server exchanges.
		L.w("========================== requestUpdateIpToken() =========================");
		String serialNumber = LSPManager.getInstance(ctx).getSerialNumber(domain);
		String address = LSPManager.getInstance(ctx).getOtpMobileAddr(domain);
		int port = LSPManager.getInstance(ctx).getOtpMobilePort(domain);

		try {
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("mSerial", serialNumber));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("request >>> otp.getIpToken(), serverAddr : " + address + ", serverPort : " + port
					+ ", params : " + jsonParam);
			String strRet = otp.getIpToken(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.getIpToken()");
			// getOtpServerResult turns the raw reply into an ErrorInfo whose JSON data holds the
			// fields read below when isResult() is true.
			ErrorInfo errorInfo = LCommon.getOtpServerResult(ctx, LCommon.LIB_ACTION_TYPE_GETIPTOKEN, strRet);
			if (!errorInfo.isResult()) {
				L.e("requestUpdateIpToken >>>>> getOtpServerResult() failed >>>>> result : false" + ", ErrCode : "
						+ errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
				return errorInfo;
			} else {
				JSONObject jsonData = errorInfo.getJsonData();
				// The default of "" means a missing field gives an empty string, not an exception;
				// the field is overwritten before the check, so an empty reply also clears any
				// earlier token and blocks code generation.
				ipToken = jsonData.optString("ipToken", "");

				if (ipToken == null || ipToken.isEmpty()) {
					L.e("ipToken is null or empty");
					return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_GETIPTOKEN, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
				}
			}
		} catch (Exception e) {
			L.e("requestUpdateIpToken() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("requestUpdateIpToken() >>> SUCCCESS, try setIpToken >>> domain : " + domain);

		// Called outside the try block; setIpToken converts its own failures into ErrorInfo, and
		// its result becomes this method's result.
		return setIpToken(ctx, ipToken, domain);
	}

	/**
	 * Replaces the stored ROTP info with a fresh one from the server. The old value is deleted
	 * first, so a failed request leaves no info from earlier calls.
	 */
	public ErrorInfo requestUpdateRotp(Context ctx, String domain) {
		L.w("========================= requestUpdateRotp() =============================");
		LSPManager.getInstance(ctx).delRotpInfo();

		String serialNumber = LSPManager.getInstance(ctx).getSerialNumber(domain);
		String address = LSPManager.getInstance(ctx).getOtpMobileAddr(domain);
		int port = LSPManager.getInstance(ctx).getOtpMobilePort(domain);

		try {
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("mSerial", serialNumber));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("request >>> otp.getRotpInfo(), serverAddr : " + address + ", serverPort : " + port
					+ ", params : " + jsonParam);
			String strRet = otp.getRotpInfo(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.getRotpInfo(), strRet : " + strRet);
			// The reply is checked with the GETROTP action type; its JSON must carry a
			// non-negative "type" and a non-empty "rotpInfo".
			ErrorInfo errorInfo = LCommon.getOtpServerResult(ctx, LCommon.LIB_ACTION_TYPE_GETROTP, strRet);
			if (!errorInfo.isResult()) {
				L.e("requestUpdateIpToken >>>>> getOtpServerResult() failed >>>>> result : false" + ", ErrCode : "
						+ errorInfo.getErrCode() + ", ErrMsg : " + errorInfo.getErrMsg());
				return errorInfo;
			} else {
				JSONObject jsonData = errorInfo.getJsonData();
				// A missing type defaults to -1, which the check below rejects together with an
				// empty info string.
				int type = jsonData.optInt("type", -1);
				String rotpInfo = jsonData.optString("rotpInfo", "");

				if (rotpInfo == null || rotpInfo.isEmpty() || type < 0) {
					return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_GETROTP, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
				}

				String regId = "";
				// Type 0, the same value as SERVICE_TYPE_WEB, decrypts with the push registration
				// id; any other non-negative type, such as 1, decrypts with the device UUID.
				if (type == 0) { // 웹용
					regId = LSPManager.getInstance(ctx).getRegistrationId();
				} else { // 앱용
					regId = LSPManager.getInstance(ctx).getUUID();
				}

				// The decrypted text is stored without checking its format; getRotpCode and
				// getRotpInfo validate its shape when they read it.
				String decRotpInfo = LCommon.getDecryptAES(ctx, rotpInfo, regId);
				LSPManager.getInstance(ctx).setRotpInfo(decRotpInfo);
				L.d("requestUpdateRotp() >>> SUCCCESS");
				return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS);
			}
		} catch (Exception e) {
			L.e("requestUpdateRotp() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
	}

	/**
	 * OTP Validate Event Send UserApproval
	 * @param ctx
	 * @param domain
	 * @param eventCode
	 * @param otp
	 * @return
	 */
	public ErrorInfo sendUserApprovalEvent(Context ctx, String domain, int eventCode, String otp, String company) {
		// Sends an approval event to the domain's OTP mobile server with the ROTP server IP,
		// serial and stored session id, and an empty client IP. The engine's return value is
		// ignored; success means nothing threw.
		L.w("========================= sendUserApprovalEvent() =============================");

		String serialNumber = LSPManager.getInstance(ctx).getSerialNumber(domain);
		String address = LSPManager.getInstance(ctx).getOtpMobileAddr(domain);
		int port = LSPManager.getInstance(ctx).getOtpMobilePort(domain);
		String sessionId = LSPManager.getInstance(ctx).getSessionId();
		// getRotpInfo reinitializes the shared engine with this domain's key as a side effect,
		// before the event is sent.
		RotpInfo info = this.getRotpInfo(ctx, domain);
		try {
			L.d("request >>> otp.sendUserApprovalEvent(), serverAddr : " + address + ", serverPort : " + port
					+ ", eventCode : " + eventCode + ", company : " + company + ", info.serviceServerIpAddress : "
					+ info.serviceServerIpAddress + ", serialNumber : " + serialNumber);
			// The String parameter named otp shadows the engine field, so in this method the
			// engine is reached only as this.otp, and a bare otp is the code string.
			this.otp.sendUserApprovalEvent(address, port, LCommon.timeout, eventCode, company, info.serviceServerIpAddress,
					serialNumber, sessionId, otp, "");
			L.d("response >>> otp.sendUserApprovalEvent()");
		} catch (Exception e) {
			L.e("sendUserApprovalEvent() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("sendUserApprovalEvent() >>> SUCCCESS");
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS);
	}

	/**
	 * OTP Generated Event Send UserApproval
	 *
	 * @param ctx
	 * @param domain
	 * @param eventCode
	 * @param otp
	 * @return
	 */
	public boolean sendUserApprovalEvent(Context ctx, String domain, int eventCode, String otp, String company,
			String clientIp) {
		// Boolean twin of the method above that also forwards a client IP. It returns false on an
		// empty serial, a pending shutdown or any exception, and true otherwise.
		L.w("========================= sendUserApprovalEvent() =============================");
		String serialNumber = LSPManager.getInstance(ctx).getSerialNumber(domain);
		if (serialNumber.isEmpty())
			return false;

		String address = LSPManager.getInstance(ctx).getOtpMobileAddr(domain);
		int port = LSPManager.getInstance(ctx).getOtpMobilePort(domain);
		String sessionId = LSPManager.getInstance(ctx).getSessionId();

		// Checked after the preference reads but before getRotpInfo and the network call, so a
		// shutdown requested by then prevents both the engine reinitialization and the request.
		if (shutdownRequested) {
			return false;
		}

		RotpInfo info = this.getRotpInfo(ctx, domain);

		try {
			L.d("request >>> otp.sendUserApprovalEvent(), serverAddr : " + address + ", serverPort : " + port
					+ ", eventCode : " + eventCode + ", company : " + company + ", info.serviceServerIpAddress : "
					+ info.serviceServerIpAddress + ", serialNumber : " + serialNumber + ", clientIp : " + clientIp);
			this.otp.sendUserApprovalEvent(address, port, LCommon.timeout, eventCode, company, info.serviceServerIpAddress,
					serialNumber, sessionId, otp, clientIp);
			L.d("response >>> otp.sendUserApprovalEvent()");
		} catch (Exception e) {
			L.e("sendUserApprovalEvent() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			L.d("sendUserApprovalEvent() >>> return false");
			return false;
		}
		L.d("sendUserApprovalEvent() >>> SUCCCESS, return true");
		return true;
	}

	/**
	 * @param ctx
	 * @param domain
	 * @param company
	 * @return
	 */
	public ErrorInfo sendUserApprovalCancel(Context ctx, String domain, String company) {
		// Asks the server to cancel the approval for the stored session, identified by company,
		// ROTP server IP, serial and session id. The raw reply becomes the message of a successful
		// ErrorInfo, and a null reply is reported under the SENDUSERAPPROVALEVENT action type.
		L.w("========================= sendUserApprovalEvent() =============================");

		String serialNumber = LSPManager.getInstance(ctx).getSerialNumber(domain);
		String address = LSPManager.getInstance(ctx).getOtpMobileAddr(domain);
		int port = LSPManager.getInstance(ctx).getOtpMobilePort(domain);
		String sessionId = LSPManager.getInstance(ctx).getSessionId();

		String strRet = null;
		RotpInfo info = this.getRotpInfo(ctx, domain);
		try {
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("corpCode", company));
			params.add(new KeyValueInfo("serverId", info.serviceServerIpAddress));
			params.add(new KeyValueInfo("mSerial", serialNumber));
			params.add(new KeyValueInfo("sessionId", sessionId));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("request >>> otp.sendUserApprovalCancel(), serverAddr : " + address + ", serverPort : " + port);
			// Unlike the event senders, this request carries its fields as a JSON body rather than
			// as separate engine arguments.
			strRet = this.otp.sendUserApprovalCancel(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.sendUserApprovalCancel(), ret : " + strRet);

			if (strRet == null) {
				L.e("sendUserApprovalCancel(), return data is null");
				return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_SENDUSERAPPROVALEVENT, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
			}
		} catch (Exception e) {
			L.e("sendUserApprovalCancel() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("sendUserApprovalCancel() >>> SUCCCESS, ret : " + strRet);
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, strRet);
	}

	/**
	 * PKI 인증을 위한 로그인 콜백 전송 메소드
	 *
	 * @param ctx
	 * @param domain
	 * @param otp
	 * @param company
	 * @return
	 */
	public ErrorInfo sendUserApprovalEventForPki(Context ctx, String domain, String otp, String company, String sign) {
		// Same request shape as sendUserApprovalCancel, plus the code, a signature and a type
		// field, sent through sendUserApprovalAction. The raw reply is returned unparsed, and a
		// null reply is reported under the SENDUSERAPPROVALACTION action type.
		L.w("========================= sendUserApprovalEventForPki() =============================");

		String serialNumber = LSPManager.getInstance(ctx).getSerialNumber(domain);
		String address = LSPManager.getInstance(ctx).getOtpMobileAddr(domain);
		int port = LSPManager.getInstance(ctx).getOtpMobilePort(domain);
		String sessionId = LSPManager.getInstance(ctx).getSessionId();

		String strRet = null;
		RotpInfo info = this.getRotpInfo(ctx, domain);
		try {
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("corpCode", company));
			params.add(new KeyValueInfo("serverId", info.serviceServerIpAddress));
			params.add(new KeyValueInfo("mSerial", serialNumber));
			params.add(new KeyValueInfo("sessionId", sessionId));
			params.add(new KeyValueInfo("otp", otp));
			params.add(new KeyValueInfo("sign", sign));
			// The type is added as the string "0", whereas getPushData and getLogList add their
			// type fields as integers.
			params.add(new KeyValueInfo("type", "0"));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("request >>> otp.sendUserApprovalAction(), serverAddr : " + address + ", serverPort : " + port);
			strRet = this.otp.sendUserApprovalAction(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.sendUserApprovalAction(), ret : " + strRet);

			if (strRet == null) {
				L.e("sendUserApprovalEventForPki(), return data is null");
				return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_SENDUSERAPPROVALACTION, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
			}
		} catch (Exception e) {
			L.e("sendUserApprovalEventForPki() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("sendUserApprovalEventForPki() >>> SUCCCESS, ret : " + strRet);
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, strRet);
	}

	/**
	 * Version Check
	 *
	 * @param ctx
	 * @return
	 */
	public ErrorInfo checkVersion(Context ctx, String address, int port, String appType, String appVersion) {
		// Takes the server address and port from the caller instead of the per-domain preferences,
		// and returns the server's raw reply string for the caller to interpret.
		L.w("========================= checkVersion() =============================");
		String strRet = null;
		try {
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("appType", appType));
			params.add(new KeyValueInfo("appVersion", appVersion));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("request >>> otp.checkVersion(), serverAddr : " + address + ", serverPort : " + port
					+ ", params : " + jsonParam);
			strRet = otp.checkVersion(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.checkVersion(), ret : " + strRet);

			if (strRet == null) {
				L.e("checkVersion(), return data is null");
				return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_CHECK_VERSION, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
			}
		} catch (Exception e) {
			L.e("checkVersion() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("checkVersion() >>> SUCCCESS, ret : " + strRet);
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, strRet);
	}

	/**
	 * Registed Serial Check
	 *
	 * @param ctx
	 * @param domain
	 * @return
	 */
	public ErrorInfo checkRegisteredSerial(Context ctx, String domain) {
		// Asks the domain's OTP mobile server whether the stored serial is registered. The reply
		// string is returned unparsed, and a null reply becomes a bad-response error.
		L.w("========================= checkRegisteredSerial() =============================");

		String serialNumber = LSPManager.getInstance(ctx).getSerialNumber(domain);
		String address = LSPManager.getInstance(ctx).getOtpMobileAddr(domain);
		int port = LSPManager.getInstance(ctx).getOtpMobilePort(domain);
		String strRet = null;
		try {
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("mSerial", serialNumber));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("request >>> otp.isRegisteredSerial(), serverAddr : " + address + ", serverPort : " + port
					+ ", params : " + jsonParam);
			strRet = this.otp.isRegisteredSerial(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.isRegisteredSerial(), ret : " + strRet);

			if (strRet == null) {
				L.e("isRegisteredSerial(), return data is null");
				return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_CHECK_REGISTERD_SERIAL, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
			}
		} catch (Exception e) {
			L.e("checkRegisteredSerial() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("checkRegisteredSerial() >>> SUCCCESS, ret : " + strRet);
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, strRet);
	}

	/**
	 * Register Account
	 *
	 * @param ctx
	 * @param address
	 * @param port
	 * @param phoneNumber
	 * @param smsPassword
	 * @param passCode
	 */
	public ErrorInfo registerAccount(Context ctx, String address, int port, String phoneNumber, String smsPassword,
									 String passCode, String uaidVal, String publicKey) {
		// Signs up an account with the caller's phone number, SMS password and pass code, adding
		// the push registration id and app product code from preferences. mobileVender is fixed to
		// "0".
		L.w("========================= registerAccount() =============================");

		String registrationId = LSPManager.getInstance(ctx).getRegistrationId();
		String appNum = LSPManager.getInstance(ctx).getAppProductCode();

		String strRet = null;
		try {
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("mobileNumber", phoneNumber));
			params.add(new KeyValueInfo("smsPassword", smsPassword));
			params.add(new KeyValueInfo("userPassword", passCode));
			params.add(new KeyValueInfo("pushId", registrationId));
			params.add(new KeyValueInfo("mobileVender", "0"));
			params.add(new KeyValueInfo("appType", appNum));
			params.add(new KeyValueInfo("uaid", uaidVal));
			params.add(new KeyValueInfo("pkiPublicKey", publicKey));

			String jsonParam = LCommon.getParamsToJsonString(params);
			// params hold passwords, so they are not logged
			L.d("request >>> otp.singUp(), serverAddr : " + address + ", serverPort : " + port);
			strRet = otp.singUp(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.singUp(), ret : " + strRet);

			if (strRet == null) {
				L.e("registerAccount(), return data is null");
				return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_REGISTER_ACCOUNT, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
			}
		} catch (Exception e) {
			L.e("registerAccount() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("registerAccount() >>> SUCCCESS, ret : " + strRet);
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, strRet);
	}

	/**
	 * @param ctx
	 * @param address
	 * @param port
	 * @param siteUniquekey
	 * @param domain
	 * @return
	 */
	public ErrorInfo registerSite(Context ctx, String address, int port, String siteUniquekey, String domain,
								  String uaidVal, String publicKey) {
		// Uses the same singUp engine call as registerAccount, but the body carries a site key and
		// corporate domain instead of phone number and passwords; this request body is logged in
		// full.
		L.w("========================= registerSite() =============================");

		String registrationId = LSPManager.getInstance(ctx).getRegistrationId();
		String appNum = LSPManager.getInstance(ctx).getAppProductCode();

		String strRet = null;
		try {
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("siteUniqueKey", siteUniquekey));
			params.add(new KeyValueInfo("corpDomain", domain));
			params.add(new KeyValueInfo("pushId", registrationId));
			params.add(new KeyValueInfo("mobileVender", "0"));
			params.add(new KeyValueInfo("appType", appNum));
			params.add(new KeyValueInfo("uaid", uaidVal));
			params.add(new KeyValueInfo("pkiPublicKey", publicKey));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("request >>> otp.singUp(), serverAddr : " + address + ", serverPort : " + port + ", params : "
					+ jsonParam);
			strRet = otp.singUp(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.singUp(), ret : " + strRet);

			if (strRet == null) {
				L.e("registerSite(), return data is null");
				return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_REGISTER_SITE, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
			}
		} catch (Exception e) {
			L.e("registerSite() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("registerSite() >>> SUCCCESS, ret : " + strRet);
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, strRet);
	}

	/**
	 * @param ctx
	 * @param address
	 * @param port
	 * @param siteUniquekey
	 * @param domain
	 * @return
	 */
	public ErrorInfo addSite(Context ctx, String address, int port, String siteUniquekey, String domain,
							 String serial, String otpCode) {
		// Every field comes from the caller, and nothing is read from preferences; the serial and
		// user code go to the server with the site key and domain.
		L.w("========================= addSite() =============================");


		String strRet = null;
		try {
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("siteUniqueKey", siteUniquekey));
			params.add(new KeyValueInfo("corpDomain", domain));
			params.add(new KeyValueInfo("mSerial", serial));
			params.add(new KeyValueInfo("userOtp", otpCode));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("request >>> otp.addSite(), serverAddr : " + address + ", serverPort : " + port);
			strRet = otp.addSite(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.addSite(), ret : " + strRet);

			if (strRet == null) {
				L.e("addSite(), return data is null");
				return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_ADD_SITE, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
			}
		} catch (Exception e) {
			L.e("addSite() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("addSite() >>> SUCCCESS, ret : " + strRet);
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, strRet);
	}

	/**
	 * Set Registration Push Id value
	 *
	 * @param ctx
	 * @param address
	 * @param port
	 * @param uaid       UUID value
	 * @param pushId     Change push id
	 * @param oldPushId  Old push id
	 * @param publicKey PKI_PublicKey
	 */
	public ErrorInfo setPushId(Context ctx, String address, int port, String uaid, String pushId, String oldPushId,
							   String publicKey) {
		// Sends the new and previous push ids together, with the device id and PKI public key, so
		// the server receives both values in one request.
		L.w("========================= setPushId() =============================");
		String strRet = null;
		try {
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("uaid", uaid));
			params.add(new KeyValueInfo("pushId", pushId));
			params.add(new KeyValueInfo("oldPushId", oldPushId));
			params.add(new KeyValueInfo("pkiPublicKey", publicKey));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("request >>> otp.setPushId(), serverAddr : " + address + ", serverPort : " + port + ", params : "
					+ jsonParam);
			strRet = otp.setPushId(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.setPushId(), ret : " + strRet);

			if (strRet == null) {
				L.e("setPushId(), return data is null");
				return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_SET_PUSHID, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
			}
		} catch (Exception e) {
			L.e("setPushId() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("setPushId() >>> SUCCCESS, ret : " + strRet);
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, strRet);
	}

	/**
	 * Push Data select
	 *
	 * @param ctx
	 * @param address
	 * @param port
	 * @param uaid
	 * @param hash
	 * @return
	 */
	public ErrorInfo getPushData(Context ctx, String address, int port, String uaid, String hash) {
		// Fetches push data by device id and hash; the type field is added as the integer 1, and
		// the raw reply is returned for the caller to parse.
		L.w("========================= getPushData() =============================");
		String strRet = null;
		try {
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("uaid", uaid));
			params.add(new KeyValueInfo("type", 1));
			params.add(new KeyValueInfo("hash", hash));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("request >>> otp.getPushMessage(), serverAddr : " + address + ", serverPort : " + port
					+ ", params : " + jsonParam);
			strRet = otp.getPushMessage(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.getPushMessage(), ret : " + strRet);

			if (strRet == null) {
				L.e("getPushData(), return data is null");
				return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_GETPUSHMESSAGE, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
			}
		} catch (Exception e) {
			L.e("getPushData() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("getPushData() >>> SUCCCESS, ret : " + strRet);
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, strRet);
	}

	/**
	 * Cell List Select
	 *
	 * @param ctx
	 * @param domain
	 * @return
	 */
	public ErrorInfo getCell(Context ctx, String domain) {
		// Queries the provisioning server, read from preferences rather than the per-domain OTP
		// mobile server, for the cell list of one corporate domain.
		L.w("========================= getCell() =============================");
		String address = LSPManager.getInstance(ctx).getProvisionAddr();
		int port = LSPManager.getInstance(ctx).getProvisionPort();
		String strRet = null;
		try {
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("corpDomain", domain));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("request >>> otp.getCell(), serverAddr : " + address + ", serverPort : " + port + ", params : "
					+ jsonParam);
			strRet = this.otp.getCell(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.getCell(), ret : " + strRet);

			if (strRet == null) {
				L.e("getCell(), return data is null");
				return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_GETCELL, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
			}
		} catch (Exception e) {
			L.e("getCell() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("getCell() >>> SUCCCESS, ret : " + strRet);
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, strRet);
	}

	/**
	 * 사용자가 등록한 기관/기업의 목록을 조회한다.
	 *
	 * @param ctx
	 * @return
	 */
	public ErrorInfo getCorpList(Context ctx) {
		// Also targets the provisioning server, keyed only by the device UUID sent as uaid; the
		// raw reply string is returned.
		L.w("========================= getCorpList() =============================");
		String address = LSPManager.getInstance(ctx).getProvisionAddr();
		int port = LSPManager.getInstance(ctx).getProvisionPort();
		String strRet = null;

		String uuid = LSPManager.getInstance(ctx).getUUID();
		try {
			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("uaid", uuid));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("request >>> otp.getCorpList(), serverAddr : " + address + ", serverPort : " + port
					+ ", params : " + jsonParam);
			strRet = this.otp.getCorpList(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.getCorpList(), ret : " + strRet);

			if (strRet == null) {
				L.e("getCorpList(), return data is null");
				return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_GETCORPLIST, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
			}
		} catch (Exception e) {
			L.e("getCorpList() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("getCorpList() >>> SUCCCESS, ret : " + strRet);
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, strRet);
	}

	/**
	 * Queries the log server for one page of entries between two dates; pageNo and cpp pass
	 * through unchanged, and corpDomain is always sent as an empty string.
	 */
	public ErrorInfo getLogList(Context ctx, int pageNo, int cpp, String fromDate, String toDate, int cellType) {
		L.w("========================= getLogList() =============================");
		String address = LSPManager.getInstance(ctx).getLogAddr();
		int port = LSPManager.getInstance(ctx).getLogPort();
		String strRet = null;

		String uuid = LSPManager.getInstance(ctx).getUUID();
		try {
			// Eight-character dates gain dashes, so "12345678" becomes "1234-56-78"; strings of
			// any other length, including ones already dashed, are sent as given.
			if (fromDate.length() == 8)
				fromDate = fromDate.substring(0, 4) + "-" + fromDate.substring(4, 6) + "-" + fromDate.substring(6, 8);

			if (toDate.length() == 8)
				toDate = toDate.substring(0, 4) + "-" + toDate.substring(4, 6) + "-" + toDate.substring(6, 8);

			ArrayList<KeyValueInfo> params = new ArrayList<KeyValueInfo>();
			params.add(new KeyValueInfo("uaid", uuid));
			params.add(new KeyValueInfo("corpDomain", ""));
			params.add(new KeyValueInfo("cpp", cpp));
			params.add(new KeyValueInfo("pageNo", pageNo));
			params.add(new KeyValueInfo("startDt", fromDate));
			params.add(new KeyValueInfo("endDt", toDate));
			params.add(new KeyValueInfo("type", cellType));

			String jsonParam = LCommon.getParamsToJsonString(params);
			L.d("request >>> otp.getLogList(), serverAddr : " + address + ", serverPort : " + port + ", params : "
					+ jsonParam);
			strRet = this.otp.getLogList(address, port, LCommon.timeout, jsonParam);
			L.d("response >>> otp.getLogList(), ret : " + strRet);

			if (strRet == null) {
				L.e("getLogList(), return data is null");
				return LCommon.getLibErrorInfo(ctx, LCommon.LIB_ACTION_TYPE_GETLOGLIST, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
			}
		} catch (Exception e) {
			L.e("getLogList() >>> Exception : " + e.getMessage());
			e.printStackTrace();
			String[] strErrors = LCommon.getCoreErrorInfo(ctx, e.getMessage());
			return new ErrorInfo(false, strErrors[LCommon.INDEX_ERR_CODE], strErrors[LCommon.INDEX_ERR_MSG]);
		}
		L.d("getLogList() >>> SUCCCESS, ret : " + strRet);
		return new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, strRet);
	}
}
