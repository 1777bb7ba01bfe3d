/*
 * Holds the library's shared constants and static helpers: product and auth-type codes,
 * action-type numbers that tag each server request, error codes grouped by core, server and
 * library origin, and the JSON keys of push messages. A raw server reply goes through
 * getOtpServerResult, which splits the status word from the body; for errors it turns the code
 * into a localized message through getServerErrorInfo and getErrorMsg, and getLibErrorInfo builds
 * the per-action library errors. getPushEventInfo parses push payloads, and getEncryptAES and
 * getDecryptAES take both key and IV from the push ID. setTimeoutDicision writes the static
 * decision-window fields that displayDicisionInfo reads, so it has to run first.
 */
package com.belrovel.otplibrary.LibCommon;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.belrovel.otplibrary.R;
import com.belrovel.otplibrary.info.ErrorInfo;
import com.belrovel.otplibrary.info.KeyValueInfo;
import com.belrovel.otplibrary.info.PushEventInfo;
import com.belrovel.otplibrary.libotp.OTP;
import com.belrovel.otplibrary.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class LCommon {
	/**
	 * Library version string, kept as text; nothing in this class parses or compares it.
	 */
	public static final String LIB_OTP_VERSION = "1.0.11";
	/**
	 * Product codes kept as dotted strings; none of them is read inside this class.
	 */
	public static final String APP_PRODUCT_CODE_FILIINGPASSWORD = "0.0.0";    //파일링패스워드
	public static final String APP_PRODUCT_CODE_AUTOPASSWORD = "4.0.0";       //오토패스워드
	public static final String APP_PRODUCT_CODE_AUTOPASSWORD_ENTERPRISE = "5.0.0";       //오토패스워드 Enterprise
	public static final String APP_PRODUCT_CODE_TRUEPASS =	"9.0.0"; //트루패스

	// 앱 상품설정
	public static final int APP_SIGHUP_TYPE = 1;

	/**
	 * A static final boolean literal is a compile-time constant, so any branch on it is fixed when
	 * the code is built.
	 */
	public static final boolean FLAG_ENABLED_KEYSTORE_PKI = true;

	/**
	 * A literal placeholder word, not a hostname.
	 */
	public static final String DEFAULT_DOMAIN = "defaultDomain";
	// AuthType
	public static final int AUTH_TYPE_NONE = 10000;
	/**
	 * Auth-type codes are plain ints. AUTH_TYPE_NONE has the same value, 10000, as
	 * ERR_CODE_SUCCESS, so these values only mean something next to the constant names they are
	 * compared with.
	 */
	public static final int AUTH_TYPE_PIN = 11100;
	public static final int AUTH_TYPE_NFILTER_DEVICE = 11200;
	public static final int AUTH_TYPE_NFILTER_SERVER = 11300;
	public static final int AUTH_TYPE_FINGERPRINT_DEVICE = 12100;
	public static final int AUTH_TYPE_FINGERPRINT_FIDO = 12200;


	/**
	 * Not read inside this class; its unit is whatever the code that reads it assumes.
	 */
	public final static int timeout   = 10;

	// Error Code Info
	public static final int INDEX_ERR_CODE = 0;
	/**
	 * Slot indexes into the two-element String arrays returned by getCoreErrorInfo and
	 * getServerErrorInfo: the code is at 0 and the message at 1.
	 */
	public static final int INDEX_ERR_MSG = 1;
	/**
	 * Status words that open a raw server reply. getOtpServerResult compares the text before the
	 * first space against these exactly, case included.
	 */
	public static final String SERVER_RET_OK = "+OK";
	public static final String SERVER_RET_ERROR = "-ERR";
	/**
	 * Not compared anywhere in this class, so a reply that starts with this marker falls into
	 * getOtpServerResult's unknown-flag path.
	 */
	public static final String SERVER_RET_EXCEPTION = "OTP_RESULT_EXCEPTION";
	// Lib
	public static final int ERR_TYPE_CORE = 0;
	/**
	 * Error origins passed to getErrorMsg as errorType: 0 is core, 1 is server and 2 is library.
	 * Any other value gets an empty message.
	 */
	public static final int ERR_TYPE_SERVER = 1;
	public static final int ERR_TYPE_LIB = 2;

	// Lib Error Code
	public static final int ERR_CODE_SUCCESS = 		10000;
	/**
	 * 11000 and 11001 are also used by ERROR_CODE_SIGNUP_FAILED and
	 * ERROR_CODE_FAILED_RETRIEVE_KEYCONTAINER below, so the constant name, not the number, carries
	 * the meaning.
	 */
	public static final int ERR_CODE_SERVER_CONNECTION_FAIL = 	11000; //서버 연결 실패
	public static final int ERR_CODE_DICISION_TIMEOUT = 11001;     //결재승인 대기시간 초과

	// Lib Action Type
	public static final int LIB_ACTION_TYPE_REGISTER_ACCOUNT = 		1; //계정 생성
	/**
	 * Action types number each server request from 1 to 21. getLibErrorInfo switches on them to
	 * pick an action-specific error code, and any value outside this set leaves its result null.
	 */
	public static final int LIB_ACTION_TYPE_SET_PUSHID = 			2; //pushId 수신서버 등록
	public static final int LIB_ACTION_TYPE_CHECK_VERSION = 		3; //도메인 버전정보
	public static final int LIB_ACTION_TYPE_GETIPTOKEN = 			4; //IP토큰 정보 요청
	public static final int LIB_ACTION_TYPE_GETROTP = 				5; //회사별 rOTP 정보 요청
	public static final int LIB_ACTION_TYPE_GETROTPINFO = 			6; //승인 대기
	public static final int LIB_ACTION_TYPE_GETOTPCODE = 			7; //개인 OTP Code 요청
	public static final int LIB_ACTION_TYPE_GETROTPCODE = 			8; //회사별 OTP Code 요청
	public static final int LIB_ACTION_TYPE_REQUESTSERVICEOTP = 	9; //승인 요청 > 회사OTP 발송
	public static final int LIB_ACTION_TYPE_REQUESTUSEROTP = 		10; //승인 요청 > 개인OTP 발송
	public static final int LIB_ACTION_TYPE_SENDUSERAPPROVALACTION = 11; //사용자 승인정보 전송
	public static final int LIB_ACTION_TYPE_SENDUSERAPPROVALEVENT = 12; //사용자 승인 Event 전송
	public static final int LIB_ACTION_TYPE_GETPUSHMESSAGE = 		13; //요청 승인 setting 정보 요청
	public static final int LIB_ACTION_TYPE_CHECK_REGISTERD_SERIAL = 14; //등록된 단말인지 판별
	public static final int LIB_ACTION_TYPE_GETEXPIREDATE = 		15; //서비스 만료일 요청
	public static final int LIB_ACTION_TYPE_GETCELL = 				16; //Cell 도메인 요청
	public static final int LIB_ACTION_TYPE_REGISTER_SITE = 		17; //Corp 사이트 등록 요청
	public static final int LIB_ACTION_TYPE_ADD_SITE =				18; //Cell 등록 요청
	public static final int LIB_ACTION_TYPE_GETCORPLIST = 			19; //Corp 리스트 요청
	public static final int LIB_ACTION_TYPE_SYNCSITEPLIST = 		20; //Cell 리스트 요청
	public static final int LIB_ACTION_TYPE_GETLOGLIST = 			21; //결재사용기록 요청

	// Index Receive Server
	public static final int INDEX_ROTPEVENT_SERVER_TYPE = 0;
	/**
	 * Positions of fields in a '|'-separated approval event as split by getParseRotpEvent. They
	 * run from 0 to 11, so reading every field needs at least 12 parts.
	 */
	public static final int INDEX_ROTPEVENT_PUSH_TYPE = 1;
	public static final int INDEX_ROTPEVENT_USER_NAME = 2;
	public static final int INDEX_ROTPEVENT_SERVICE_NAME = 3;
	public static final int INDEX_ROTPEVENT_SERVICE_TYPE = 4;
	public static final int INDEX_ROTPEVENT_DATE = 5;
	public static final int INDEX_ROTPEVENT_TIME = 6;
	public static final int INDEX_ROTPEVENT_COMPANY = 7;
	public static final int INDEX_ROTPEVENT_TRY_CNT = 8;
	public static final int INDEX_ROTPEVENT_SERVER_NAME = 9;
	public static final int INDEX_ROTPEVENT_SERVICE_DOMAIN = 10;
	public static final int INDEX_ROTPEVENT_OTPMOBILE_DOMAIN = 11;

	// Lib Error Code Length
	public static final int LIB_ERR_CODE_LENGTH = 7;

	// User Approved event
	public static final int USER_APPROVAL_EVENT_ABORT = 	101;
	/**
	 * User approval event codes are consecutive ints from 101 to 108; only their names tell them
	 * apart.
	 */
	public static final int USER_APPROVAL_EVENT_CONTINUE = 	102;
	public static final int USER_APPROVAL_EVENT_SEND_USER_OTP = 103;
	public static final int USER_APPROVAL_EVENT_SEND_SERVICE_OTP = 	104;
	public static final int USER_APPROVAL_EVENT_SEND_TRANSACTION_OTP = 	105;
	public static final int USER_APPROVAL_EVENT_ROLLBACK = 	106;
	public static final int USER_APPROVAL_EVENT_LOCK = 	107;
	public static final int USER_APPROVAL_EVENT_CANCEL = 	108;

	// Fcm 푸시 메시지 결재 타입
	public static final int OTP_TYPE_PRIVATE = 		01; //개인 OTP
	/**
	 * A leading zero makes these octal literals in Java. 01 and 02 still equal 1 and 2, but a
	 * literal like 08 would not compile.
	 */
	public static final int OTP_TYPE_SERVICE = 		02; //회사 OTP

	// OTP Result
	public static final int OTP_RESULT_SUCCESS = 		0;
	/**
	 * Zero means success and the failure codes are negative, so a single result < 0 test separates
	 * them.
	 */
	public static final int OTP_RESULT_ERROR =	-1;
	public static final int OTP_RESULT_EXCEPTION = 		-2;

	// User Agent
	public static final String MOBILE_VENDER_ANDROID = "0";

	// Error Code
	public static final int ERROR_CODE_SUCCESS = 0; //성공
	/**
	 * These run from 11000 upward, except UNKOWN_ERROR, which sits at 10001.
	 */
	public static final int ERROR_CODE_SIGNUP_FAILED = 11000; //가입실패
	public static final int ERROR_CODE_FAILED_RETRIEVE_KEYCONTAINER = 11001; //KeyContainer 읽기오류(OTP ID 확인 불가)
	public static final int ERROR_CODE_FAILED_GET_INIT_DATA = 11002;
	public static final int ERROR_CODE_INVALID_PARAMS = 11003; //파라메타 오류
	public static final int ERROR_CODE_FAILED_GENERATE_OTP = 11004; //OTP 정보 생성 오류
	public static final int ERROR_CODE_DICISION_TIMEOUT = 11005; 	// 결재승인 대기시간 초과
	public static final int ERROR_CODE_UNKOWN_ERROR = 10001; 	// 알 수 없는 에러


	// Error Message
	public static final String CORE_ERR_CODE_VALIDOTP_OtpKeyIsExpired = "1001.0"; //만료된 인증서 입니다.
	/**
	 * Core codes are 'function.detail' strings. getErrorMsg matches every code in the '100' group
	 * exactly, and 1001.1 through 1001.10 all share one forged-or-altered-and-reissue message,
	 * while 1001.0 has its own expired message.
	 */
	public static final String CORE_ERR_CODE_VALIDOTP_OtpInfoIsNull= "1001.1"; //위조 또는 변조된 인증서 입니다. (재발급 해주세요)
	public static final String CORE_ERR_CODE_VALIDOTP_UnableToDecryptOtpInfo= "1001.2"; //위조 또는 변조된 인증서 입니다. (재발급 해주세요)
	public static final String CORE_ERR_CODE_VALIDOTP_OtpInfoLengthIsInvalid= "1001.3"; //위조 또는 변조된 인증서 입니다. (재발급 해주세요)
	public static final String CORE_ERR_CODE_VALIDOTP_InvalidFileVersionInOtpInfo= "1001.4"; //위조 또는 변조된 인증서 입니다. (재발급 해주세요)
	public static final String CORE_ERR_CODE_VALIDOTP_InvalidVendorCodeInOtpInfo= "1001.5"; //위조 또는 변조된 인증서 입니다. (재발급 해주세요)
	public static final String CORE_ERR_CODE_VALIDOTP_InvalidTokenTypeInOtpInfo= "1001.6"; //위조 또는 변조된 인증서 입니다. (재발급 해주세요)
	public static final String CORE_ERR_CODE_VALIDOTP_InvalidOtpAlgorithmInOtpInfo= "1001.7"; //위조 또는 변조된 인증서 입니다. (재발급 해주세요)
	public static final String CORE_ERR_CODE_VALIDOTP_InvalidOtpEncAlgorithmInOtpInfo= "1001.8"; //위조 또는 변조된 인증서 입니다. (재발급 해주세요)
	public static final String CORE_ERR_CODE_VALIDOTP_InvalidOtpMacAlgorithmInOtpInfo= "1001.9"; //위조 또는 변조된 인증서 입니다. (재발급 해주세요)
	public static final String CORE_ERR_CODE_VALIDOTP_InvalidKeyRemainingTimeFormat= "1001.10"; //위조 또는 변조된 인증서 입니다. (재발급 해주세요)
	/**
	 * getErrorMsg gives the 1002.x and 1003.x codes several different messages. For example,
	 * 1003.2 and 1003.4 get the reinstall text, 1003.1 and 1003.3 get the cannot-load text, and
	 * 1002.2 and 1002.5 both get the invalid-time text.
	 */
	public static final String CORE_ERR_CODE_GETOTPCODE_OtpInfoIsNull= "1002.1"; //인증 정보를 불러오지 못했습니다.
	public static final String CORE_ERR_CODE_GETOTPCODE_InvalidOtpTime= "1002.2"; //시각정보가 올바르지 않습니다.
	public static final String CORE_ERR_CODE_GETOTPCODE_PushIdIsNull= "1002.3"; //잘못된 행위입니다(앱 재시작)
	public static final String CORE_ERR_CODE_GETOTPCODE_InvalidTokenVersion= "1002.4"; //잘못된 행위입니다(앱 재시작)
	public static final String CORE_ERR_CODE_GETOTPCODE_IpTokenHasEexpired= "1002.5"; //시각정보가 올바르지 않습니다.
	public static final String CORE_ERR_CODE_GETOTPCODE_JNIObjectIsNull= "1002.6"; //잘못된 행위입니다(앱 재시작)
	public static final String CORE_ERR_CODE_GETROTPCODE_OtpInfoIsNull= "1003.1"; //인증 정보를 불러오지 못했습니다.
	public static final String CORE_ERR_CODE_GETROTPCODE_PushIdIsNull= "1003.2"; //위조 또는 변조된 인증서 입니다. (재설치)
	public static final String CORE_ERR_CODE_GETROTPCODE_RotpInfoIsNull= "1003.3"; //인증 정보를 불러오지 못했습니다.
	public static final String CORE_ERR_CODE_GETROTPCODE_UnableToDecryptRotpInfo= "1003.4"; //위조 또는 변조된 인증서 입니다. (재설치)
	public static final String CORE_ERR_CODE_GETROTPCODE_InvalidTokenVersion= "1003.5"; //잘못된 행위입니다(앱 재시작)
	public static final String CORE_ERR_CODE_GETROTPCODE_UnableToParseServiceToken= "1003.6"; //잘못된 행위입니다(앱 재시작)
	public static final String CORE_ERR_CODE_GETROTPINFO_InvalidRotpInfo= "1004.1"; //위조 또는 변조된 인증서 입니다. (재설치)
	public static final String CORE_ERR_CODE_GETROTPINFO_UnableToDecryptRotpInfo= "1004.2"; //위조 또는 변조된 인증서 입니다. (재설치)
	public static final String CORE_ERR_CODE_GETROTPINFO_InvalidTokenVersion= "1004.3"; //잘못된 행위입니다(앱 재시작)
	/**
	 * The 1316.x, 1611.6 and 1100.6 codes do not start with '100' and none of them ends in .1 to
	 * .5. That is what lets them pass getErrorMsg's suffix checks and reach their own exact-match
	 * branches.
	 */
	public static final String CORE_ERR_CODE_SETIP_UnableToDecryptIpToken= "1316.6"; //네트워크/서버의 불안정합니다. (재시도)
	public static final String CORE_ERR_CODE_SETIP_InvalidIpTokenVersion= "1316.7"; //위조 또는 변조된 인증서 입니다. (재설치)
	public static final String CORE_ERR_CODE_SETIP_IpTokenHasExpired= "1316.8"; //시각정보가 올바르지 않습니다.
	public static final String CORE_ERR_CODE_SETIP_UnableToEncryptPrivateIp= "1316.9"; //위조 또는 변조된 인증서 입니다. (재설치)
	public static final String CORE_ERR_CODE_SENDUSERAPPROVALACTION_NoSuchActionType= "1611.6"; //잘못된 행위입니다(앱 재시작)
	public static final String CORE_ERR_CODE_AUTH_Greeting= "1100.6";

	// Core
	public static final String CORE_ERR_CODE_ENDS_FAIL_TO_CONNECT = ".1"; // 네트워크/서버의 불안정합니다. (재시도)
	/**
	 * getErrorMsg tests these suffixes with endsWith for core codes outside the '100' group. Any
	 * such code ending '.1', for example '1200.1', gets the network message whatever its prefix.
	 */
	public static final String CORE_ERR_CODE_ENDS_FAIL_TO_REQUEST = ".2"; // 네트워크/서버의 불안정합니다. (재시도)
	public static final String CORE_ERR_CODE_ENDS_FAIL_TO_RESPONSE = ".3"; // 네트워크/서버의 불안정합니다. (재시도)
	public static final String CORE_ERR_CODE_ENDS_BAD_RESPONSE = ".4"; // 네트워크/서버의 불안정합니다. (재시도)
	/**
	 * getCoreErrorInfo treats a core code ending in '.5' as a wrapped server error whose real code
	 * is inside the message text.
	 */
	public static final String CORE_ERR_CODE_ENDS_SERVER_ERROR = ".5"; // 에러가 발생하였습니다. 관리자에게 문의하세요.

	// Server
	public static final String SERVER_ERR_CODE_ENDS_Unkown_Error = "00.1"; //잘못된 행위입니다(앱 재시작)
	/**
	 * getErrorMsg checks these server suffixes with endsWith before any exact server code. None of
	 * the exact codes below ends in '00.1' to '00.8', which is what keeps them reachable; '700.1',
	 * however, would match the first suffix.
	 */
	public static final String SERVER_ERR_CODE_ENDS_Server_Error = "00.2";  //네트워크/서버의 불안정합니다. (재시도)
	public static final String SERVER_ERR_CODE_ENDS_Timeout = "00.3"; //네트워크/서버의 불안정합니다. (재시도)
	public static final String SERVER_ERR_CODE_ENDS_Invalid_Disconnect = "00.4"; //네트워크/서버의 불안정합니다. (재시도)
	public static final String SERVER_ERR_CODE_ENDS_Auth_Protocol_Error = "00.5"; //잘못된 행위입니다(앱 재시작)
	public static final String SERVER_ERR_CODE_ENDS_Parameter_Error = "00.6";  //잘못된 행위입니다(앱 재시작)
	public static final String SERVER_ERR_CODE_ENDS_Failed_Socket_Connect = "00.7"; //네트워크/서버의 불안정합니다. (재시도)
	public static final String SERVER_ERR_CODE_ENDS_Failed_Http_Connect = "00.8"; //네트워크/서버의 불안정합니다. (재시도)

	/**
	 * Two different codes both mean the serial is unregistered, and getErrorMsg gives both the
	 * same reissue message.
	 */
	public static final String SERVER_ERR_CODE_Unregistered_Serial_1 = "711.1"; //인증정보를 찾을 수 없습니다. (재발급 요청)
	public static final String SERVER_ERR_CODE_Unregistered_Serial_2 = "301.9";  //인증정보를 찾을 수 없습니다. (재발급 요청)
	/**
	 * '301.10' is matched with equals, so it cannot be confused with a code such as '301.1'.
	 */
	public static final String SERVER_ERR_CODE_Failed_Decryption = "301.10";   //앱이 위조 또는 변조 되었습니다. (재설치)

	/**
	 * Phone, password and SMS-code failures each have their own message in getErrorMsg.
	 */
	public static final String SERVER_ERR_CODE_Unregistered_Phone = "710.5"; //등록되지 않은 전화번호 입니다.(발급요청)
	public static final String SERVER_ERR_CODE_Invalid_Password = "710.6";  //비밀번호가 틀렸습니다(등록코드)
	public static final String SERVER_ERR_CODE_Invalid_Temp_Password = "710.7"; //인증번호가 틀렸습니다(sms)
	public static final String SERVER_ERR_CODE_Registered_Phone = "710.9"; //이미 사용중인 전화번호 입니다. (다시발급)

	public static final String SERVER_ERR_CODE_Pki_error = "720.1";  //앱이 위조 또는 변조 되었습니다. (재설치)
	/**
	 * The push-ID and PKI failures share getErrorMsg's app-forged-or-altered-and-reinstall message
	 * with 301.10.
	 */
	public static final String SERVER_ERR_CODE_Invalid_PishId = "720.2";  //앱이 위조 또는 변조 되었습니다. (재설치)

	public static final String SERVER_ERR_CODE_Invalid_Personal_Code = "810.5"; //잘못된 개인 코드 입니다.
	/**
	 * 810.4 and 810.5 are different codes. 810.5 and 630.3 both map to the invalid-personal-code
	 * message.
	 */
	public static final String SERVER_ERR_CODE_Ip_Info_Error = "810.4"; //접속한 회선으로 IP를 식별할 수 없습니다. 다른 회선으로 시도 바랍니다.

	public static final String SERVER_ERR_CODE_Already_Completed_Action = "711.7";  //이미 처리된 결재요청 입니다.
	/**
	 * getErrorMsg reuses the push-data-not-found message for 711.8.
	 */
	public static final String SERVER_ERR_CODE_No_rotiinfo = "711.8";  //결재 요청 정보가 없습니다.

	public static final String SERVER_ERR_CODE_Invalid_Personal_Code_Timeout = "630.3"; //잘못된 개인 코드 입니다.
	/**
	 * 631.8 gets the not-allowed-app message, while A10.2 gets the more general access-not-allowed
	 * message.
	 */
	public static final String SERVER_ERR_CODE_Invalid_App = "631.8";   //허용되지 않은 앱 입니다.

	/**
	 * A letter prefix does not change the handling; these are plain strings matched exactly.
	 */
	public static final String SERVER_ERR_CODE_Unregistered_App = "A10.2";  //등록되지 않은 앱 입니다.(디렉토리 서비스 접근불가)
	public static final String SERVER_ERR_CODE_Invalid_Domain = "A10.3";  //등록된 회사가 이닙니다.
	public static final String SERVER_ERR_CODE_Not_found_push_data = "A10.5";  //푸시 데이터를 찾을 수 없습니다.

	/**
	 * Mapped to the same invalid-action message as the '00.1' suffix.
	 */
	public static final String SERVER_ERR_CODE_Service_Server_ConnectionError = "510.1";  //잘못된 행위입니다(앱 재시작)

	// Corp Event Type
	public static final int PUSH_VALUE_EVENT_TYPE_AUTHDATA = 00; //인증 데이터 전송
	/**
	 * 'type' and 'format' values are octal literals equal to 0, 1 and 2. getPushEventInfo uses -1
	 * when a key is missing, and -1 matches none of them.
	 */
	public static final int PUSH_VALUE_EVENT_TYPE_ACTION = 	01; //결/승인 관련
	public static final String PUSH_KEY_EVENT_TYPE =  		"type";

	// Corp Event Format
	public static final int PUSH_VALUE_EVENT_FORMAT_OK = 		00; //승/결재 진행
	/**
	 * 01 and 02 are again octal literals with the plain values 1 and 2.
	 */
	public static final int PUSH_VALUE_EVENT_FORMAT_CANCEL = 	01; //결재 취소
	public static final int PUSH_VALUE_EVENT_FORMAT_DEL_ACCOUNT = 	02; //계정 삭제 요청
	public static final String PUSH_KEY_EVENT_FORMAT =  		"format";

	// Corp Event Data
	public static final String PUSH_KEY_EVENT_DATA =  			"data";
	/**
	 * Keys read from the push 'data' object in getPushEventInfo. A missing key becomes an empty
	 * string there, never null.
	 */
	public static final String PUSH_KEY_EVENT_DATA_USER_NAME = 	"userName"; 	//사용자 계정 아이디
	public static final String PUSH_KEY_EVENT_DATA_CORP_DOMAIN ="corpDomain"; //회사코드
	public static final String PUSH_KEY_EVENT_DATA_CELL_DOMAIN ="cellDomain"; //부서 회사코드
	public static final String PUSH_KEY_EVENT_DATA_TITLE_1 = 	"title1"; 	//결재서비스 타이틀1(서비스명칭)
	public static final String PUSH_KEY_EVENT_DATA_TITLE_2 = 	"title2"; 	//결재서비스 타이틀2
	public static final String PUSH_KEY_EVENT_DATA_PASSWORD = 	"password"; //계정 암호
	public static final String PUSH_KEY_EVENT_DATA_CORP_CODE = 	"corpCode"; //서비스 사이트 코드 (세팅)
	/**
	 * The wire key is 'signText'; the spelling of the constant name does not affect it.
	 */
	public static final String PUSH_KEY_EVENT_DATA_SIGN_TETXT = "signText";
	/**
	 * Decision-window state shared as statics by every caller. setTimeoutDicision writes the start
	 * and deadline in epoch milliseconds and the term in seconds, and each stays 0 until that
	 * method has run.
	 */
	public static long dicisionTimeoutMilliseconds = 0;
	public static long dicisionStartMilliseconds = 0;
	public static long dicisionTermSeconds = 0;
	/**
	 * Starts empty; nothing in this class writes it.
	 */
	public static String requestedSessionID = "";

	/**
	 * Encodes the string's bytes in the platform default charset. Base64.DEFAULT breaks long
	 * output into lines and adds a trailing newline, unlike the NO_WRAP output of the AES helpers.
	 */
	public static String getStringToBase64(String data)
	{
		return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
	}

	/**
	 * Null in gives null out. Otherwise it decodes with DEFAULT and builds the text in the
	 * platform default charset, so output from getStringToBase64 round-trips.
	 */
	public static String getBase64ToString(String data)
	{
		if(data == null)
			return null;

		return new String(Base64.decode(data, Base64.DEFAULT));
	}

	/**
	 * Turns percent-escapes back into UTF-8 characters and '+' into a space. Null in gives null
	 * out, and null is also returned if UTF-8 were reported unsupported.
	 */
	public static String getURLDecodeToString(String encoded){
		if(encoded == null)
			return null;

		String strDecoded = null;
		try {
			// A malformed escape such as '%zz' throws IllegalArgumentException, which this catch
			// does not cover, so it reaches the caller.
			strDecoded = URLDecoder.decode(encoded, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			L.e("getURLDecodeToString Exception : " + e1.getMessage());
			e1.printStackTrace();
		}
		return strDecoded;
	}

	/**
	 * Form-encodes with UTF-8, so 'a b&c' becomes 'a+b%26c'. Null in gives null out.
	 */
	public static String getURLEncode(String decoded){
		if(decoded == null)
			return null;

		String strEncoded  = null;
		try {
			strEncoded  = URLEncoder.encode(decoded, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			L.e("getURLDecodeToString Exception : " + e1.getMessage());
			e1.printStackTrace();
		}
		return strEncoded  ;
	}

	/**
	 * Returns a random UUID with its hyphens removed: the 36-character lowercase form becomes 32
	 * hex characters.
	 */
	public static String getUUID() {
		UUID uuid = UUID.randomUUID();
		// replace removes all four hyphens, not just the first.
		String randomUUIDString = uuid.toString().replace("-", "");
		return randomUUIDString;
	}

	/**
	 * Builds one JSON object from the list in order. A repeated key keeps the last value because
	 * put replaces it, and an empty list yields '{}'. Any exception, including one from a null
	 * list or null key, is logged and gives null.
	 */
	public static String getParamsToJsonString(ArrayList<KeyValueInfo> params){
		JSONObject params_json = new JSONObject();

		try {
			for(int i=0;i<params.size();i++){
				// A null string value selects the numeric value, so every pair produces some value
				// and none is written as JSON null.
				if(params.get(i).getStrValue() == null){
					params_json.put(params.get(i).getKey(), params.get(i).getnValue());
				}else {
					params_json.put(params.get(i).getKey(), params.get(i).getStrValue());
				}

			}
		} catch (Exception e) {
			L.e("getParamsData(), Exception : " + e.getMessage());
			e.printStackTrace();
			return null;
		}

		return params_json.toString();
	}

	/**
	 * Parses a reply of the form 'FLAG body', split at the first space. '+OK {...}' succeeds and
	 * carries both the body text and its parsed JSON. '-ERR 710.6 text' is split again, giving
	 * code '710.6' and a localized message followed by ' (710.6)'. A reply with no space, any
	 * other flag, or an '+OK' body that is not a JSON object returns the action's parse-error
	 * result from getLibErrorInfo.
	 */
	public static ErrorInfo getOtpServerResult(Context context, int actionType, String result)
	{
		//	응답 형식: "+OK 메시지" 또는 "-ERR 에러코드 에러메시지"
		int result_index = result.indexOf(" ");
		// A reply with no space, for example a bare '+OK', cannot be split into flag and body.
		if(result_index < 0)
			return getLibErrorInfo(context, actionType, ErrorInfo.LIB_ERR_RESULT_PARSE_ERROR[0]);
		String responseSuccessFlag = result.substring(0, result_index);
		// Everything after the first space, inner spaces included, is the body.
		String responseMsg = result.substring(result_index + 1, result.length());
		ErrorInfo errorInfo;

		try {
			if(responseSuccessFlag.equals(SERVER_RET_OK))
			{
				L.e("SERVER_RET_OK");
				// An '+OK' body that is not a JSON object throws here and falls to the catch,
				// which reports a parse error.
				JSONObject response = new JSONObject(responseMsg);
				errorInfo = new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS, responseMsg, response);
			}
			else if(responseSuccessFlag.equals(SERVER_RET_ERROR))
			{
				String[] serverErrorInfo = getServerErrorInfo(responseMsg);
				// The server's own message text in slot 1 is not used; the shown text comes from
				// getErrorMsg. An unmapped code therefore gives just ' (code)'. An '-ERR' body
				// with no second space throws inside getServerErrorInfo and ends in the
				// parse-error path.
				errorInfo = new ErrorInfo(false, serverErrorInfo[INDEX_ERR_CODE], getErrorMsg(context, ERR_TYPE_SERVER, serverErrorInfo[INDEX_ERR_CODE]) + " (" + serverErrorInfo[INDEX_ERR_CODE] + ")");
			}
			else
			{
				L.e("OTP_RESULT_EXCEPTION");
				// Any other flag, including the exception marker, is treated as a parse error.
				errorInfo = getLibErrorInfo(context,actionType, ErrorInfo.LIB_ERR_RESULT_PARSE_ERROR[0]);
			}
		} catch (Exception e) {
			L.e("Exception");
			e.printStackTrace();
			errorInfo = getLibErrorInfo(context, actionType, ErrorInfo.LIB_ERR_RESULT_PARSE_ERROR[0]);
		}
		return errorInfo;
	}
	/**
	 * Turns a library error category into an action-specific ErrorInfo. For the parse-error and
	 * bad-response categories it switches on actionType, so action 5 with the parse category
	 * yields LIB_ERR_GETROTP_RESULT_PARSE_ERROR[0] and the shared localized message followed by
	 * '(code)'. The timeout and invalid-due categories ignore actionType. Any other errCode, or an
	 * action outside 1 to 21, returns null.
	 */
	public static ErrorInfo getLibErrorInfo(Context context, int actionType, String errCode)
	{
		L.i("getLibErrorInfo() >>> actionType : " + actionType + ", errorCode : " + errCode);

		ErrorInfo errorInfo = null;
		// Only element 0 of each ErrorInfo array, the code string, is compared or used here.
		if(errCode.equals(ErrorInfo.LIB_ERR_RESULT_PARSE_ERROR[0]))
		{
			switch (actionType) {
				case LIB_ACTION_TYPE_REGISTER_ACCOUNT:
					// Messages built here put '(code)' directly after the text with no space,
					// unlike the ' (code)' form that getOtpServerResult and getCoreErrorInfo
					// produce.
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_REGISTERACCOUNT_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_REGISTERACCOUNT_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_SET_PUSHID:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_SETPUSHID_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_SETPUSHID_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_CHECK_VERSION:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_CHECKVERSION_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_CHECKVERSION_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETIPTOKEN:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETIPTOKEN_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_GETIPTOKEN_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETROTP:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETROTP_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_GETROTP_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETROTPINFO:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETROTPINFO_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_GETROTPINFO_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETOTPCODE:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETOTPCODE_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_GETOTPCODE_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETROTPCODE:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETROTPCODE_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_GETROTPCODE_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_REQUESTSERVICEOTP:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_REQUESTSERVICEOTP_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_REQUESTSERVICEOTP_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_REQUESTUSEROTP:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_REQUESTUSEROTP_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_REQUESTUSEROTP_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_SENDUSERAPPROVALACTION:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_SENDUSERAPPROVALACTION_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_SENDUSERAPPROVALACTION_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_SENDUSERAPPROVALEVENT:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_SENDUSERAPPROVALEVENT_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_SENDUSERAPPROVALEVENT_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETPUSHMESSAGE:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETPUSHMESSAGE_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_GETPUSHMESSAGE_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_CHECK_REGISTERD_SERIAL:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_ISREGISTEREDSERIAL_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_ISREGISTEREDSERIAL_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETEXPIREDATE:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETEXPIREDATE_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_GETEXPIREDATE_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETCELL:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETCELL_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_GETCELL_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_REGISTER_SITE:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_REGISTERSITE_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_REGISTERSITE_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_ADD_SITE:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_ADDSITE_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_ADDSITE_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_SYNCSITEPLIST:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_SYNCSITEPLIST_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_SYNCSITEPLIST_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETCORPLIST:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETCORPLIST_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_GETCORPLIST_RESULT_PARSE_ERROR[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETLOGLIST:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETLOGLIST_RESULT_PARSE_ERROR[0], context.getString(R.string.err_msg_lib_result_parse_error) + "(" + ErrorInfo.LIB_ERR_GETLOGLIST_RESULT_PARSE_ERROR[0] + ")");
					break;
			}
		}
		else if(errCode.equals(ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0])){
			// The same action-to-code mapping as above, using the bad-response codes and message
			// instead. setTimeoutDicision reaches this path with action 6 when no approval info is
			// stored.
			switch (actionType) {
				case LIB_ACTION_TYPE_REGISTER_ACCOUNT:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_REGISTERACCOUNT_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_REGISTERACCOUNT_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_SET_PUSHID:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_SETPUSHID_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_SETPUSHID_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_CHECK_VERSION:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_CHECKVERSION_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_CHECKVERSION_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETIPTOKEN:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETIPTOKEN_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_GETIPTOKEN_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETROTP:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETROTP_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_GETROTP_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETROTPINFO:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETROTPINFO_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_GETROTPINFO_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETOTPCODE:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETOTPCODE_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_GETOTPCODE_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETROTPCODE:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETROTPCODE_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_GETROTPCODE_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_REQUESTSERVICEOTP:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_REQUESTSERVICEOTP_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_REQUESTSERVICEOTP_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_REQUESTUSEROTP:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_REQUESTUSEROTP_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_REQUESTUSEROTP_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_SENDUSERAPPROVALACTION:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_SENDUSERAPPROVALACTION_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_SENDUSERAPPROVALACTION_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_SENDUSERAPPROVALEVENT:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_SENDUSERAPPROVALEVENT_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_SENDUSERAPPROVALEVENT_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETPUSHMESSAGE:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETPUSHMESSAGE_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_GETPUSHMESSAGE_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_CHECK_REGISTERD_SERIAL:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_ISREGISTEREDSERIAL_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_ISREGISTEREDSERIAL_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETEXPIREDATE:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETEXPIREDATE_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_GETEXPIREDATE_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETCELL:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETCELL_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_GETCELL_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_REGISTER_SITE:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_REGISTERSITE_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_REGISTERSITE_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_ADD_SITE:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_ADDSITE_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_ADDSITE_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_SYNCSITEPLIST:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_SYNCSITEPLIST_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_SYNCSITEPLIST_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETCORPLIST:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETCORPLIST_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_GETCORPLIST_BAD_RESPONSE_DATA[0] + ")");
					break;
				case LIB_ACTION_TYPE_GETLOGLIST:
					errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETLOGLIST_BAD_RESPONSE_DATA[0], context.getString(R.string.err_msg_lib_bad_response) + "(" + ErrorInfo.LIB_ERR_GETLOGLIST_BAD_RESPONSE_DATA[0] + ")");
					break;
			}
		}
		else if(errCode.equals(ErrorInfo.LIB_ERR_GETROTPINFO_DICISION_TIMEOUT[0])) {
			// The timeout category always uses the GETROTPINFO timeout code, whatever action was
			// passed.
			errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_GETROTPINFO_DICISION_TIMEOUT[0], context.getString(R.string.err_msg_lib_dicision_timeout) + "(" + ErrorInfo.LIB_ERR_GETROTPINFO_DICISION_TIMEOUT[0] + ")");
		}
		else if(errCode.equals(ErrorInfo.LIB_ERR_INVALID_OTPDUE[0])) {
			// Uses the decision-timeout message text but keeps its own code in the result and in
			// the parentheses.
			errorInfo = new ErrorInfo(false, ErrorInfo.LIB_ERR_INVALID_OTPDUE[0], context.getString(R.string.err_msg_lib_dicision_timeout) + "(" + ErrorInfo.LIB_ERR_INVALID_OTPDUE[0] + ")");
		}
		return errorInfo;
	}

	/**
	 * Loads the stored approval info for the push ID and sets the shared window. start =
	 * serviceStartSeconds × 1000, deadline = start + serviceSessionTerm (already in milliseconds)
	 * and term = serviceSessionTerm / 1000. With start 100 s and term '30000', start is 100000 ms,
	 * the deadline is 130000 ms and the term is 30 s. Returns success up to the deadline, the
	 * timeout error after it, and the bad-response error when no info is stored.
	 */
	public static ErrorInfo setTimeoutDicision(Context context, String pushId)
	{
		L.d("setTimeoutDicision()");
		ErrorInfo errorInfo = null;

		// Reads through the static helper on OTP, so that field must be non-null when this runs.
		LOtpHelper.RotpInfo rotpInfo = OTP.mOtpHelper.getRotpInfo(context, pushId);
		if(rotpInfo == null)
			return getLibErrorInfo(context, LIB_ACTION_TYPE_GETROTPINFO, ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]);
		// The stored term text is parsed as milliseconds; a non-numeric value throws
		// NumberFormatException out of this method.
		long dicisionSessionTERM = Long.parseLong(rotpInfo.serviceSessionTerm);
		// The long literal keeps this multiplication in long arithmetic whatever integer type the
		// seconds field has.
		dicisionStartMilliseconds = rotpInfo.serviceStartSeconds * 1000L;
		dicisionTimeoutMilliseconds = dicisionStartMilliseconds + dicisionSessionTERM;
		// Integer division truncates, so a 1500 ms term gives 1 second.
		dicisionTermSeconds = dicisionSessionTERM / 1000;
		long current = getCurrentMiliseconds();

		// Logs the window just computed, so it must come after the field assignments above.
		displayDicisionInfo();

		// The test is strictly greater than, so at exactly the deadline the decision is still
		// open.
		if(current > dicisionTimeoutMilliseconds)
			errorInfo = getLibErrorInfo(context, LIB_ACTION_TYPE_GETROTPINFO, ErrorInfo.LIB_ERR_GETROTPINFO_DICISION_TIMEOUT[0]);
		else
			errorInfo = new ErrorInfo(true, ErrorInfo.LIB_ERR_SUCCESS);

		return errorInfo;
	}

	/**
	 * Logs the start, the deadline and now as 'yyyy.MM.dd HH:mm:ss' in the device's default time
	 * zone, plus the whole seconds since the start. If setTimeoutDicision has not run, both window
	 * times print as the epoch.
	 */
	public static void displayDicisionInfo()
	{
		SimpleDateFormat dicisionDeadlineDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		String start = dicisionDeadlineDateFormat.format(new Date(dicisionStartMilliseconds));
		String end = dicisionDeadlineDateFormat.format(new Date(dicisionTimeoutMilliseconds));
		long now = getCurrentTimeMilliseconds();
		String cur = dicisionDeadlineDateFormat.format(new Date(now));
		L.d("startTime : " + start + ", endTime : " + end);
		// The elapsed value is measured from the start, not the deadline, and getDiffTimeSeconds
		// truncates it.
		L.d("current : " + cur + ", diff : " + getDiffTimeSeconds(dicisionStartMilliseconds, now));
	}

	/**
	 * Returns the same wall-clock value as getCurrentTimeMilliseconds, so changing the device
	 * clock moves the timeout check.
	 */
	public static long getCurrentMiliseconds()
	{
		return getCurrentTimeMilliseconds();
	}

	public static long getCurrentTimeMilliseconds()
	{
		Date date_now = new Date();
		return date_now.getTime();
	}

	/**
	 * Truncates toward zero: start 1000 and finish 2999 give 1. A finish before the start gives a
	 * negative value.
	 */
	public static long getDiffTimeSeconds(long startMillisecond, long finishMillisecond)
	{
		return (finishMillisecond-startMillisecond) / 1000;
	}

	/**
	 * Raw difference, which is negative when finish is earlier than start.
	 */
	public static long getDiffTimeMilliseconds(long startMillisecond, long finishMillisecond)
	{
		return (finishMillisecond-startMillisecond);
	}

	/**
	 * Builds a new formatter on each call and uses the device's default time zone, so the same
	 * value can print differently on devices in different zones.
	 */
	public static String getLongToStringFormat(long timeMillisecond)
	{
		SimpleDateFormat dicisionDeadlineDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		return dicisionDeadlineDateFormat.format(new Date(timeMillisecond));
	}

	/**
	 * Splits an approval event on the literal '|'. Null or empty input gives null.
	 */
	public static String[] getParseRotpEvent(String rotpEvent) {
		if(rotpEvent == null)
			return null;
		if(rotpEvent.isEmpty())
			return null;

		// The bar is escaped because split takes a regex. split also drops trailing empty fields,
		// so 'a|b||' yields two parts, and code indexing with INDEX_ROTPEVENT_* must check the
		// length first.
		return rotpEvent.split("\\|");
	}

	/**
	 * Parses a push payload. 'type' and 'format' fall back to -1. A missing 'data', or one that is
	 * not an object, gives the two-field PushEventInfo; otherwise every data field defaults to an
	 * empty string. Null or non-JSON text returns null.
	 */
	public static PushEventInfo getPushEventInfo(String pushEventMessage)
	{
		PushEventInfo pushEventInfo;

		try {
			JSONObject remoteMessage = new JSONObject(pushEventMessage);
			// optInt returns -1 when the key is absent or its value cannot be read as a number.
			int type = remoteMessage.optInt(PUSH_KEY_EVENT_TYPE, -1);
			int format = remoteMessage.optInt(PUSH_KEY_EVENT_FORMAT, -1);

			// optJSONObject returns null when 'data' is missing or holds something other than an
			// object, such as a string.
			JSONObject data = remoteMessage.optJSONObject(PUSH_KEY_EVENT_DATA);

			if(data == null){
				// This short form carries only type and format, with no user or domain fields.
				pushEventInfo = new PushEventInfo(type, format);
			}
			else {
				String userName = data.optString(PUSH_KEY_EVENT_DATA_USER_NAME, "");
				String corpDomain = data.optString(PUSH_KEY_EVENT_DATA_CORP_DOMAIN, "");
				String cellDomain = data.optString(PUSH_KEY_EVENT_DATA_CELL_DOMAIN, "");
				String title_1 = data.optString(PUSH_KEY_EVENT_DATA_TITLE_1, "");
				String title_2 = data.optString(PUSH_KEY_EVENT_DATA_TITLE_2, "");
				String corpCode = data.optString(PUSH_KEY_EVENT_DATA_CORP_CODE, "");
				String signText = data.optString(PUSH_KEY_EVENT_DATA_SIGN_TETXT, "");
				String password = data.optString(PUSH_KEY_EVENT_DATA_PASSWORD, "");
				// The log line masks only the password; every other field is written to the log as
				// received.
				L.d("userName : " + userName + ", corpDomain : " + corpDomain + ", cellDomain : " + cellDomain + ", title_1 : " + title_1 + ", title_2 : " + title_2 + ", corpCode : " + corpCode + ", signText : " + signText + ", password : ****");

				pushEventInfo  = new PushEventInfo(type, format, userName, corpDomain, cellDomain, title_1, title_2, corpCode, signText, password);
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.e("getPushEventInfo() Exception : " + e.getMessage());
			pushEventInfo = null;
		}

		return pushEventInfo;
	}

	/**
	 * The AES key is the 16-character form of the push ID, turned into bytes in the platform
	 * default charset. Sixteen ASCII characters make a 128-bit key, but non-ASCII characters
	 * produce more bytes and a different key length.
	 */
	public static byte[] getKeyForAES128(Context context, String pushId)
	{
		String key = getPushIdParts16(context, pushId);
		L.d("getKeyForAES128>>>key : " + (key == null ? "null" : "****"));
		if(key == null)
			return null;
		return  key.getBytes();
	}

	/**
	 * The IV is the same 16-character string as the key, and the context is not used to derive
	 * either.
	 */
	public static String getIVForAES128(Context context, String pushId)
	{
		return getPushIdParts16(context, pushId);
	}

	/**
	 * Brings the push ID to exactly 16 characters. 'abc' becomes 'abc' followed by thirteen '0's,
	 * and a 20-character ID keeps its first 16. Null gives null, and an empty string gives sixteen
	 * '0's.
	 */
	private static String getPushIdParts16(Context context, String pushId) {

		if(pushId == null)
			return null;

		String strPartPushId = null;
		// The loop appends one '0' at a time until the length reaches 16.
		if (pushId.length() < 16) {
			int cnt = 16 - pushId.length();
			strPartPushId = pushId;
			for (int i = 0; i < cnt; i++)
				strPartPushId = strPartPushId + "0";
		} else if (pushId.length() >= 16) {
			// An ID of exactly 16 characters comes back unchanged.
			strPartPushId = pushId.substring(0, 16);
		}
		return strPartPushId;
	}

	/**
	 * Encrypts UTF-8 text with AES/CBC/PKCS5Padding under the push-ID key and IV and returns
	 * one-line Base64. Because the IV is fixed per push ID, the same text and push ID always
	 * produce the same output. Returns null for a null push ID or on any exception; getDecryptAES
	 * with the same push ID reverses it.
	 */
	public static String getEncryptAES(Context context, String plain, String pushId)
	{
		byte[] strKey = getKeyForAES128(context, pushId);
		String strIV = getIVForAES128(context, pushId);
		L.d("strIV : " + (strIV == null ? "null" : "****"));

		String strEncrypedData = null;

		// Key and IV come from the same push ID, so they are null together.
		if(strKey == null || strIV == null)
			return strEncrypedData;

		try {
			// The "AES" algorithm name paired with the 16-byte key array gives AES-128.
			SecretKeySpec keySpec = new SecretKeySpec(strKey, "AES");

			//암호화. CBC 모드로 암호화 함.
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

			//CBC 모드시 필요함.
			c.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(strIV.getBytes()));

			//평문(plaintext)를 암호화하여 결과를 얻음.
			byte[] result = c.doFinal(plain.getBytes("UTF-8"));

			// NO_WRAP keeps the ciphertext on one line with no trailing newline.
			strEncrypedData = Base64.encodeToString(result, Base64.NO_WRAP);

		} catch (Exception e) {
			strEncrypedData = null;
			e.printStackTrace();
		}

		return strEncrypedData;
	}

	/**
	 AES128으로 암호화된 결과물을 디코딩한다.
	 @param context Activity의 context
	 @param encrypted 암호화된 스트링
	 @param pushId push ID
	 @return 복호화된 string 또는 null 반환
	 */
	public static String getDecryptAES(Context context, String encrypted, String pushId)
	{
		// Uses the same push-ID key and IV as getEncryptAES, so text only decrypts with the push
		// ID that encrypted it. Invalid Base64, a wrong push ID (which usually fails on padding)
		// or any other exception gives null.
		byte[] strKey = getKeyForAES128(context, pushId);
		String strIV = getIVForAES128(context, pushId);

		String strDecrypedData = null;

		if(strKey == null || strIV == null)
			return strDecrypedData;

		try {
			SecretKeySpec keySpec = new SecretKeySpec(strKey, "AES");
			//Decrypt. CBC 모드로 복호화 함.
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			//CBC 모드시 필요함.
			c.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(strIV.getBytes("UTF-8")));
			//암호화된 암호문(encrypted)을 복호화하여 결과를 얻음.
			byte[] decodeEncrypted = Base64.decode(encrypted, Base64.NO_WRAP);

			// The plaintext bytes are read back as UTF-8, matching the encoding used when
			// encrypting.
			strDecrypedData = new String(c.doFinal(decodeEncrypted), "UTF-8");

		} catch (Exception e) {
			strDecrypedData = null;
			e.printStackTrace();
		}
		return strDecrypedData;
	}

	/**
	 * Computes HMAC-SHA1 over the UTF-8 bytes of data and returns it as one-line Base64. The
	 * 20-byte MAC becomes 28 Base64 characters.
	 */
	public static String getSignatureForHmacSha1(String data, String key)
	{
		byte[] retMac = null;
		try{
			// The key bytes use the platform default charset, while the data is encoded as UTF-8
			// explicitly.
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(keySpec);

			retMac = mac.doFinal(data.getBytes("UTF-8"));
		} catch (Exception e) {
			L.e(Log.getStackTraceString(e));
			e.printStackTrace();
		}

		return Base64.encodeToString(retMac,Base64.NO_WRAP);
	}

	/**
	 * Splits a core error of the form 'CODE message' at its first space, so errorParam must
	 * contain a space. Codes starting with '100', and other codes not ending '.5', are looked up
	 * as core errors. A '.5' code is treated as a wrapped server error, and the server's code
	 * replaces the core one in the result. Returns [code, message + ' (code)'].
	 */
	public static String[] getCoreErrorInfo(Context context, String errorParam)
	{
		// errorInfo holds the raw code and message; retInfo is the array returned, with the code
		// appended to the message.
		String[] errorInfo = new String[2]; //[0]:errCode, [1]:errMsg
		String[] retInfo = new String[2];
		int divider_index = errorParam.indexOf(" ");
		String errCode = errorParam.substring(0, divider_index);
		String errMsg = errorParam.substring(divider_index+1, errorParam.length());

		L.d("errCode : " + errCode + ", errMsg : " + errMsg);
		// The '100' test runs first, so a code such as '1001.5' stays a core error even though it
		// ends in '.5'.
		if(errCode.startsWith("100"))
		{
			L.d("core function error");
			errorInfo[INDEX_ERR_CODE] = errCode;
			errorInfo[INDEX_ERR_MSG] = getErrorMsg(context, ERR_TYPE_CORE, errorInfo[INDEX_ERR_CODE]);
		}
		else if(errCode.endsWith(".5"))
		{
			L.d("core server error");
			// "server:" 위치에서 13자 뒤부터 서버 에러 정보
			String severError = errMsg.substring(errMsg.indexOf("server:")+13,errMsg.length());

			L.d("serverError : " + severError);

			// getServerErrorInfo splits again at the first space, so the extracted text must
			// itself have the form 'CODE message'.
			String[] serverErrorInfo = getServerErrorInfo(severError);
			errorInfo[INDEX_ERR_CODE] = serverErrorInfo[INDEX_ERR_CODE];
			errorInfo[INDEX_ERR_MSG] = getErrorMsg(context, ERR_TYPE_SERVER, errorInfo[INDEX_ERR_CODE]);
		}
		else
		{
			L.d("core error");
			errorInfo[INDEX_ERR_CODE] = errCode;
			errorInfo[INDEX_ERR_MSG] = getErrorMsg(context, ERR_TYPE_CORE, errorInfo[INDEX_ERR_CODE]);

		}

		// For code '1002.2' the message becomes the localized text followed by ' (1002.2)'. An
		// unmapped code leaves only ' (code)' after 'null' or an empty string.
		retInfo[INDEX_ERR_CODE] = errorInfo[INDEX_ERR_CODE];
		retInfo[INDEX_ERR_MSG] = errorInfo[INDEX_ERR_MSG]+" ("+ errorInfo[INDEX_ERR_CODE]+")";

		L.e("[getCoreErrorInfo] retInfo : " + retInfo[INDEX_ERR_MSG]);
		return retInfo;
	}

	/**
	 * Splits 'CODE message' at the first space, so '710.6 wrong password' gives ['710.6', 'wrong
	 * password']. Text with no space makes substring throw StringIndexOutOfBoundsException.
	 */
	public static String[] getServerErrorInfo(String severError)
	{
		String[] serverErrorInfo = new String[2]; //[0]:errCode, [1]:errMsg
		int divider_index = severError.indexOf(" ");
		serverErrorInfo[INDEX_ERR_CODE] = severError.substring(0, divider_index);
		serverErrorInfo[INDEX_ERR_MSG] = severError.substring(divider_index+1, severError.length());

		L.d("[getServerErrorInfo] errInfo[INDEX_ERR_CODE] : " + serverErrorInfo[INDEX_ERR_CODE] + ", errInfo[INDEX_ERR_MSG] : " + serverErrorInfo[INDEX_ERR_MSG]);
		return serverErrorInfo;
	}

	/**
	 * Maps a code to a string from the library's resources, choosing the rule set by errorType.
	 * Inside each set the earlier checks win. An unmatched code or an unknown type returns an
	 * empty string, and callers then show only the ' (code)' suffix.
	 */
	public static String getErrorMsg(Context context, int errorType, String errorCode)
	{
		L.d("getErrorMsg() >>> errType : " + errorType + ", errCode : " + errorCode);
		String msg = "";

		if(errorType == ERR_TYPE_CORE)
		{
			// Codes in the '100' group are only matched exactly. An unlisted one such as '1002.9'
			// keeps an empty message instead of falling through to the suffix rules.
			if(errorCode.startsWith("100"))
			{
				if(errorCode.equals(CORE_ERR_CODE_VALIDOTP_OtpKeyIsExpired)) {
					msg = context.getString(R.string.err_msg_core_certificate_expired);
				}  else if(errorCode.equals(CORE_ERR_CODE_VALIDOTP_OtpInfoIsNull)
						|| errorCode.equals(CORE_ERR_CODE_VALIDOTP_UnableToDecryptOtpInfo)
						|| errorCode.equals(CORE_ERR_CODE_VALIDOTP_OtpInfoLengthIsInvalid)
						|| errorCode.equals(CORE_ERR_CODE_VALIDOTP_InvalidFileVersionInOtpInfo)
						|| errorCode.equals(CORE_ERR_CODE_VALIDOTP_InvalidVendorCodeInOtpInfo)
						|| errorCode.equals(CORE_ERR_CODE_VALIDOTP_InvalidTokenTypeInOtpInfo)
						|| errorCode.equals(CORE_ERR_CODE_VALIDOTP_InvalidOtpAlgorithmInOtpInfo)
						|| errorCode.equals(CORE_ERR_CODE_VALIDOTP_InvalidOtpEncAlgorithmInOtpInfo)
						|| errorCode.equals(CORE_ERR_CODE_VALIDOTP_InvalidOtpMacAlgorithmInOtpInfo)
						|| errorCode.equals(CORE_ERR_CODE_VALIDOTP_InvalidKeyRemainingTimeFormat))  {

					msg = context.getString(R.string.err_msg_core_certificate_forged_or_altered_and_reissue);

				} else if(errorCode.equals(CORE_ERR_CODE_GETOTPCODE_OtpInfoIsNull)
						|| errorCode.equals(CORE_ERR_CODE_GETROTPCODE_OtpInfoIsNull)
						|| errorCode.equals(CORE_ERR_CODE_GETROTPCODE_RotpInfoIsNull)) {

					msg = context.getString(R.string.err_msg_core_cannot_load_authentication_info);

				} else if(errorCode.equals(CORE_ERR_CODE_GETOTPCODE_InvalidOtpTime)) {
					msg = context.getString(R.string.err_msg_core_invalid_time_info);

				} else if(errorCode.equals(CORE_ERR_CODE_GETOTPCODE_PushIdIsNull)) {

					msg = context.getString(R.string.err_msg_core_invalid_action_and_retry);

				} else if(errorCode.equals(CORE_ERR_CODE_GETROTPCODE_PushIdIsNull)
						|| errorCode.equals(CORE_ERR_CODE_GETROTPCODE_UnableToDecryptRotpInfo)) {
					msg = context.getString(R.string.err_msg_core_certificate_forged_or_altered_and_reinstall);

				} else if(errorCode.equals(CORE_ERR_CODE_GETROTPCODE_InvalidTokenVersion)
						|| errorCode.equals(CORE_ERR_CODE_GETOTPCODE_JNIObjectIsNull)
						|| errorCode.equals(CORE_ERR_CODE_GETOTPCODE_InvalidTokenVersion)
						|| errorCode.equals(CORE_ERR_CODE_GETROTPCODE_UnableToParseServiceToken)) {
					msg = context.getString(R.string.err_msg_core_invalid_action_and_retry);

				} else if(errorCode.equals(CORE_ERR_CODE_GETOTPCODE_IpTokenHasEexpired)){
					msg = context.getString(R.string.err_msg_core_invalid_time_info);
				} else if(errorCode.equals(CORE_ERR_CODE_GETROTPINFO_InvalidRotpInfo)){
					msg = context.getString(R.string.err_msg_core_certificate_forged_or_altered_and_reinstall);
				} else if(errorCode.equals(CORE_ERR_CODE_GETROTPINFO_UnableToDecryptRotpInfo)) {
					msg = context.getString(R.string.err_msg_core_certificate_forged_or_altered_and_reinstall);
				} else if(errorCode.equals(CORE_ERR_CODE_GETROTPINFO_InvalidTokenVersion)) {
					msg = context.getString(R.string.err_msg_core_invalid_action_and_retry);
				}

			}
			else if(errorCode.endsWith(CORE_ERR_CODE_ENDS_FAIL_TO_CONNECT) //.1
					|| errorCode.endsWith(CORE_ERR_CODE_ENDS_FAIL_TO_REQUEST) //.2
					|| errorCode.endsWith(CORE_ERR_CODE_ENDS_FAIL_TO_RESPONSE) //.3
					|| errorCode.endsWith(CORE_ERR_CODE_ENDS_BAD_RESPONSE)) //.4
			{ 
				// Any core code outside the '100' group that ends in .1 to .4 stops here, before
				// the exact 1316.x checks. For example, '1200.3' gets the
				// network-or-server-unstable message.
				msg = context.getString(R.string.err_msg_core_network_or_server_unstable_and_retry);
			}
			else if(errorCode.endsWith(CORE_ERR_CODE_ENDS_SERVER_ERROR))//.5
			{
				// getCoreErrorInfo redirects '.5' codes to the server rules before reaching here,
				// so this branch only applies when a '.5' core code is passed to getErrorMsg
				// directly.
				msg = context.getString(R.string.err_msg_core_error_server_and_contact_admin);
			}
			else if(errorCode.equals(CORE_ERR_CODE_AUTH_Greeting))
			{
				// '1100.6' ends in '.6', so it passes the suffix checks and is matched here
				// exactly.
				msg = context.getString(R.string.err_msg_core_network_or_server_unstable_and_retry);

			}
			else if(errorCode.equals(CORE_ERR_CODE_SETIP_UnableToDecryptIpToken))
			{
				// An IP-token decryption failure gets the retry-style network message, unlike the
				// other 1316.x codes.
				msg = context.getString(R.string.err_msg_core_network_or_server_unstable_and_retry);
			}
			else if(errorCode.equals(CORE_ERR_CODE_SETIP_InvalidIpTokenVersion))
			{
				msg = context.getString(R.string.err_msg_core_certificate_forged_or_altered_and_reinstall);
			}
			else if(errorCode.equals(CORE_ERR_CODE_SETIP_IpTokenHasExpired))
			{
				msg = context.getString(R.string.err_msg_core_invalid_time_info);
			}
			else if(errorCode.equals(CORE_ERR_CODE_SETIP_UnableToEncryptPrivateIp))
			{
				msg = context.getString(R.string.err_msg_core_certificate_forged_or_altered_and_reinstall);

			}
			else if(errorCode.equals(CORE_ERR_CODE_SENDUSERAPPROVALACTION_NoSuchActionType))
			{
				msg = context.getString(R.string.err_msg_core_invalid_action_and_retry);
			}
		}
		else if(errorType == ERR_TYPE_SERVER)
		{
			// The '00.x' suffix rules come before the exact server codes, so for example '300.2'
			// gets the server-unstable message.
			if(errorCode.endsWith(SERVER_ERR_CODE_ENDS_Unkown_Error)) //.1
			{
				msg = context.getString(R.string.err_msg_server_invalid_action_and_retry);
			}
			else if(errorCode.endsWith(SERVER_ERR_CODE_ENDS_Server_Error)) //.2
			{
				msg = context.getString(R.string.err_msg_server_server_unstable_and_retry);
			}
			else if(errorCode.endsWith(SERVER_ERR_CODE_ENDS_Timeout)) //.3
			{
				msg = context.getString(R.string.err_msg_server_server_unstable_and_retry);
			}
			else if(errorCode.endsWith(SERVER_ERR_CODE_ENDS_Invalid_Disconnect)) //.4
			{
				msg = context.getString(R.string.err_msg_server_server_unstable_and_retry);
			}
			else if(errorCode.endsWith(SERVER_ERR_CODE_ENDS_Auth_Protocol_Error)) //.5
			{
				msg = context.getString(R.string.err_msg_server_invalid_action_and_retry);
			}
			else if(errorCode.endsWith(SERVER_ERR_CODE_ENDS_Parameter_Error)) //.6
			{
				msg = context.getString(R.string.err_msg_server_invalid_action_and_retry);
			}
			else if(errorCode.endsWith(SERVER_ERR_CODE_ENDS_Failed_Socket_Connect)) //.7
			{
				msg = context.getString(R.string.err_msg_server_server_unstable_and_retry);
			}
			else if(errorCode.endsWith(SERVER_ERR_CODE_ENDS_Failed_Http_Connect)) //.8
			{
				msg = context.getString(R.string.err_msg_server_server_unstable_and_retry);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Invalid_App)) {
				// Exact server codes, matched with equals.
				msg = context.getString(R.string.err_msg_server_access_not_allowed_app);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Invalid_Domain)) {
				msg = context.getString(R.string.err_msg_server_invalid_domain);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Unregistered_App)) {
				msg = context.getString(R.string.err_msg_server_access_not_allowed);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Unregistered_Serial_1)) {
				msg = context.getString(R.string.err_msg_server_cannot_find_certification_info_and_reissue);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Already_Completed_Action)) {
				msg = context.getString(R.string.err_msg_server_already_completed);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Service_Server_ConnectionError)) {
				msg = context.getString(R.string.err_msg_server_invalid_action_and_retry);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Unregistered_Serial_2)) {
				msg = context.getString(R.string.err_msg_server_cannot_find_certification_info_and_reissue);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Failed_Decryption)) {
				msg = context.getString(R.string.err_msg_server_app_forged_or_altered_and_reinstall);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Unregistered_Phone)) {
				msg = context.getString(R.string.err_msg_server_phone_number_not_registered_issued);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Invalid_Password)) {
				msg = context.getString(R.string.err_msg_server_incorrect_registration_code);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Not_found_push_data)) {
				msg = context.getString(R.string.err_msg_server_not_found_push_data);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Invalid_Personal_Code)) {
				msg = context.getString(R.string.err_msg_server_invalid_personal_code);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Invalid_PishId)) {
				msg = context.getString(R.string.err_msg_server_app_forged_or_altered_and_reinstall);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Pki_error)) {
				msg = context.getString(R.string.err_msg_server_app_forged_or_altered_and_reinstall);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Invalid_Temp_Password)) {
				msg = context.getString(R.string.err_msg_server_incorrect_verification_code_sms);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Registered_Phone)) {
				msg = context.getString(R.string.err_msg_server_phone_number_use_and_reissue);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Ip_Info_Error)) {
				msg = context.getString(R.string.err_msg_server_cannot_identify_ip_and_retry);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_Invalid_Personal_Code_Timeout)) {
				msg = context.getString(R.string.err_msg_server_invalid_personal_code);
			}
			else if(errorCode.equals(SERVER_ERR_CODE_No_rotiinfo)) {
				msg = context.getString(R.string.err_msg_server_not_found_push_data);
			}
		}
		else if(errorType == ERR_TYPE_LIB)
		{
			// Only the generic bad-response code has a library message here, and it is built from
			// a fixed English label rather than a resource string.
			if(errorCode.equals(ErrorInfo.LIB_ERR_BAD_RESPONSE_DATA[0]))
			{
				msg = "LIB_ERR_BAD_RESPONSE_DATA" + " (" + errorCode + ")";
			}
		}
		// Empty string, never null, when nothing matched.
		return msg;
	}
}
