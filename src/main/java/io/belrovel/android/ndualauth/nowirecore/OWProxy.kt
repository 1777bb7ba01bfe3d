package io.belrovel.android.ndualauth.nowirecore

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.belrovel.shopcareap.opentmgr.BuildConfig
import com.google.gson.Gson
import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import io.belrovel.android.ndualauth.nowirecore.nbasic.ext.decryptRSAToByteArray
import io.belrovel.android.ndualauth.nowirecore.nbasic.ext.hexString2ByteArray
import io.belrovel.android.ndualauth.nowirecore.nbasic.ext.keyBase64
import io.belrovel.android.ndualauth.nowirecore.nbasic.ext.toHexString
import io.belrovel.android.ndualauth.nowirecore.nbasic.ext.toPrivateKey
import io.belrovel.android.ndualauth.nowirecore.nble.hjBleAdvertiser
import io.belrovel.android.ndualauth.nowirecore.nble.hjBleScanner
import io.belrovel.android.ndualauth.nowirecore.nlog.log
import io.belrovel.android.ndualauth.nowirecore.nlog.loge
import io.belrovel.android.ndualauth.nowirecore.notp.hjOtp
import io.belrovel.android.ndualauth.nowirecore.nsecure.nSecure
import io.belrovel.android.ndualauth.nowirecore.nsensor.hjProximity
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import kotlin.concurrent.timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Holds one device's OTP registration, sends the current OTP as a BLE advertisement and scans for
 * other devices' advertisements. initialize must run before the other calls so that mRefData holds
 * the stored data.
 */
class OWProxy(
        var mOtpInfo: OWOtpGenInfo,
        var mContext: Context,
        var mUseProximity: Boolean = false
){
    val TAG = "[jdoe][OWProxy][acme]"

    /**
     * This is the same preferences file that isFirstRun and clearReference open by name.
     */
    private val mReference: SharedPreferences by lazy { mContext.getSharedPreferences(OWInfo.Ref.refDomain, Context.MODE_PRIVATE) }
    private val mBleAdvertiser: hjBleAdvertiser by lazy {
        log("$TAG lazy initialized - hjBleAdvertiser")
        hjBleAdvertiser(mContext)
    }

    private val mBleScanner: hjBleScanner by lazy {
        log("$TAG lazy initialized - mBleScanner")
        hjBleScanner(mContext)
    }
    private var mOtp: hjOtp? = null
    var mTimer:Timer? = null

    private val mSimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.KOREAN)

    /**
     * Proximity 서비스용 파라미터
     */
    private var mProximity: hjProximity?
    private var mIsNear: Boolean

    /**
     * Private Key 파라미터
     */
    private lateinit var mPrivateKey:String
    private lateinit var mPublicKey:String

    private var mRefData: OWRefData = OWRefData()
    private var mGson:Gson = Gson()

    init {
        log("$TAG -------------------------------------------------,")
        log("$TAG - ${javaClass.simpleName}: BuildConfig")
        log("$TAG -------------------------------------------------.")
        log("$TAG - debug          : ${BuildConfig.DEBUG}           ")
        log("$TAG - applicationId  : ${BuildConfig.APPLICATION_ID}  ")
        log("$TAG - buildType      : ${BuildConfig.BUILD_TYPE}      ")


        // Without the sensor, mIsNear starts true and nothing sets it false, so tagging results
        // are delivered on the first match.
        if (mUseProximity) {
            mIsNear = false
            mProximity = hjProximity(mContext)
        } else {
            // Proximity센서를 사용하지 않는다면, 항상 NEAR상태로 간주한다.
            mIsNear = true
            mProximity = null
        }
    }

    /**
     * Calling this has a side effect. The first call sets the flag, resets refdataid to an empty
     * string and returns true. Every later call returns false until clearReference removes the
     * flag.
     */
    fun isFirstRun():Boolean {
        var firstRun = false
        mContext.getSharedPreferences(OWInfo.Ref.refDomain, Context.MODE_PRIVATE).apply {
            firstRun = if (getBoolean(OWInfo.Ref.reffirstrunid, false)) {
                log("$TAG first not run")
                // already run before,
                false
            } else {
                edit().putBoolean(OWInfo.Ref.reffirstrunid, true).apply()
                edit().putString(OWInfo.Ref.refdataid, "").apply()
                log("$TAG first run")
                true
            }
        }
        return firstRun
    }

    /**
     * SDK가 보관하는 Reference 데이터를 완전히 삭제한다.
     *
     */
    fun clearReference() {
        // This also removes the first-run flag, so the next initialize treats the app as freshly
        // installed and writes default reference data again.
        mContext.getSharedPreferences(OWInfo.Ref.refDomain, Context.MODE_PRIVATE).edit().clear().apply()
    }

   /**
     * SDK가 보관하는 객체 정보를 조회한다.
     *
     * 객체 정보는 OTP키, OTP ID를 포함하는 정보이다.
     *
     * @return: return  null - 등록된 OTP 키가 없는 경우(Not exist OTP key)
     *                  OWKeyInfo - 등록된 객체 정보
     */
    fun getKeyInfo():OWKeyInfo?{
        // An empty otpKey means nothing is registered, and destroyTerminal resets it to empty.
        // Before initialize has run, mRefData holds defaults, so this returns null.
        return if(mRefData.otpKey.isEmpty())
            null
        else
            OWKeyInfo().apply{
                expireDt = mRefData.expireDt
                otpId = mRefData.otpId
                otpKey = mRefData.otpKey
                serviceName = mRefData.serviceName
            }
    }

    /**
     * 등록된 OTP 키 정보가 있는지 체크.
     *
     * @return: return  false - Not exist OTP key
     *                  true  - exist OTP key
     */
    private fun existkey():Boolean{
        return !mRefData.otpKey.isEmpty()
    }

    /**
     * SDK를 초기화한다.
     * 최초 실행 시 Reference 데이터를 저장하고, 저장된 Reference 데이터를 읽어온다.
     * 등록된 OTP 키가 없으면 공개키를 생성하여 결과에 포함한다.
     *
     * Throw exception - SDK 초기화 과정에서 에러 발생한 경우
     *
     * @return: 초기화 결과(공개키, OTP 키 존재 여부)
     *
     */
    fun initialize():OWResultInitialize{
        try {
            if (isFirstRun()) {
                log("$TAG referenceData: empty")
                // Replaces the empty string written by isFirstRun with the JSON of a default
                // OWRefData, so the read below has JSON to parse. apply() updates the in-memory
                // SharedPreferences at once, so getString sees this value even though the disk
                // write is asynchronous.
                mReference.edit().putString(OWInfo.Ref.refdataid, mGson.toJson(mRefData)).apply()
            }
            val refjson = mReference.getString(
                    OWInfo.Ref.refdataid,
                    "") ?: throw IllegalAccessException("refjson is null")
            mRefData = mGson.fromJson(
                    refjson,
                    OWRefData::class.java
            )
            log("$TAG -------------------------------------------------,")
            log("$TAG - ${javaClass.simpleName} - ReferenceData")
            log("$TAG -------------------------------------------------.")
            log("$TAG mRefData - serviceName: ${mRefData.serviceName}, otpId: ${mRefData.otpId}, expireDt: ${mRefData.expireDt}                    \n\n")


            return OWResultInitialize().apply{
                // A public key is created and returned only when no OTP key is registered, which
                // is the case where registerTerminal has to follow.
                if (mRefData.otpKey.isEmpty()) {
                    this.publicKey = this@OWProxy.getPublicKey()
                    existkey = false
                    log("$TAG OtpKey is not exist")
                } else {
                    existkey = true
                    log("$TAG OtpKey is exist")
                }
            }
        }catch (e:Exception){
            loge("$TAG exception: ${e.message}")
            throw e
        }
    }

    /**
     * 등록 프로세스를 진행한다. SDK초기화가 진행된 이후 호출해야 한다.
     * SDK초기화 과정에서 받은 공개 키값으로 암호화된 OTP key를 개인키로 복호화하여 저장한다.
     *
     * @param serviceName  OTP 서비스 명칭
     * @param otpId  OTP 서비스 ID 문자열
     * @param otpKey  공개 키값으로 암호화된 OTP Secret Key 문자열
     * @param keyExpire OTP 만료기간
     *
     * Throw exception - otp 등록 과정에서 에러 발생한 경우
     *
     * @return: 등록이 성공하면 true
     */
    fun registerTerminal(serviceName: String,
                         otpId:String,
                         otpKey:String,
                         keyExpire:Int):Boolean{
        // These three fields change in memory before decryption. If decryption throws, they keep
        // the new values, while otpKey and the stored JSON stay as they were.
        mRefData.serviceName = serviceName
        mRefData.otpId = otpId
        mRefData.expireDt = keyExpire
        try {
            // mPrivateKey is set only by getPublicKey on this same instance, so otpKey must be
            // encrypted with the public key this instance handed out. If getPublicKey was never
            // called, reading the lateinit property throws. The pair lives only in memory, so a
            // new OWProxy generates a different pair. The decrypted bytes are stored as hex and
            // turned back into bytes by startSendBleInternal.
            mRefData.otpKey = decryptRSAToByteArray(otpKey, mPrivateKey.toPrivateKey()).toHexString()
            mReference.edit().putString(OWInfo.Ref.refdataid, mGson.toJson(mRefData)).apply()
            log("$TAG refData: serviceName: ${mRefData.serviceName}, otpId: ${mRefData.otpId}, expireDt: ${mRefData.expireDt}")
            return true
        }catch (e:Exception){
            loge("$TAG exception: ${e.message}")
            throw e
        }
    }


    /**
     * 공개 키값을 반환한다. 생성된 키가 없으면 RSA 키쌍을 생성한다.
     *
     * @return: 생성된 공개키를 반환한다.
     *
     */
    fun getPublicKey():String{
        try {
            // The pair is made once per instance. Later calls return the same public key, also
            // after destroyTerminal.
            if (!::mPublicKey.isInitialized) {
                val keyPair = nSecure.RSA.generateKeyPair()
                mPublicKey = keyPair.public.keyBase64()
                mPrivateKey = keyPair.private.keyBase64()

                log("$TAG pubkey: ${mPublicKey}")
            }
            return mPublicKey
        }catch (e:Exception){
            loge("$TAG exception: ${e.message}")
            throw e
        }
    }

    /**
     * 등록한 OTP서비스를 해지하고, 저장된 키 값을 모두 제거한다.
     */
    fun destroyTerminal() {
        // Clears the registration in memory and in storage. The RSA pair stays, so getPublicKey
        // keeps returning the same key for a new registration.
        mRefData.otpKey = ""
        mRefData.otpId = ""
        mRefData.expireDt = 0
        mRefData.serviceName = ""
        mReference.edit().putString(OWInfo.Ref.refdataid, mGson.toJson(mRefData)).apply()
    }

    /**
     * 등록한 OTP 값을 OTP 생성 주기(timeStep)마다 생성하여, BLE 비콘 메시지로 송신한다.
     *
     * @param onResult 생성된 OTP 정보 문자열(generated otp data, broadcasted uuid etc.) 반환
     */
    fun startSendBle( onResult: ((String)->Unit)? = null ){
        // A running timer is cancelled first, so two timers never drive the advertiser at once.
        if (mTimer != null) {
            stopSendBle()
        }
        // Runs once right away, so advertising starts now instead of waiting up to timeStep
        // seconds for the next boundary.
        startSendBleInternal(onResult)
        mTimer = timer(initialDelay = 0, period = 1000) {
            val nowTimerMilli = System.currentTimeMillis()/1000
            // The timer ticks once per second, and nowTimerMilli holds whole seconds since the
            // epoch, not milliseconds. A new OTP is generated only on seconds divisible by
            // timeStep. With timeStep 30, the advertisement changes at :00 and :30 of every
            // minute, in step with the OTP window. timeStep must be positive, because zero makes
            // the modulo throw on the timer thread.
            if( nowTimerMilli % mOtpInfo.timeStep == 0L ){
                startSendBleInternal(onResult)
                log("${TAG} refreshOtpTimer - ms: ${nowTimerMilli}")
            }
        }
    }

    /**
     * 현재 생성중인 OTP값 생성을 중지하고, BLE Advertising 모드도 중지한다.
     */
    fun stopSendBle(){
        try {
            mTimer?.cancel()
            mTimer?.purge()
            // startSendBle checks for a null mTimer to decide whether a previous run must be
            // stopped.
            mTimer = null

            // mBleAdvertiser is lazy, so calling stop before any send creates the advertiser
            // first.
            mBleAdvertiser.stop()
        }catch (e:Exception){
            loge("$TAG exception: ${e.message}")
            throw e
        }
    }

    /**
     * 등록한 OTP 값을 생성하여, BLE 비콘 메시지로 송신한다.
     *
     * @param onResult 생성된 OTP 정보 문자열(generated otp data, broadcasted uuid etc.) 반환
     */
    private fun startSendBleInternal(onResult:((String)->Unit)?=null){
        try {
            // This when is an expression and must stay exhaustive. A new OWHmacAlgo value needs a
            // branch here.
            val otpalgo: HmacAlgorithm = when(mOtpInfo.algo){
                OWHmacAlgo.SHA1 -> HmacAlgorithm.SHA1
                OWHmacAlgo.SHA256 -> HmacAlgorithm.SHA256
                OWHmacAlgo.SHA512 -> HmacAlgorithm.SHA512
            }
            val otpkey = mRefData.otpKey.hexString2ByteArray()

            hjOtp(otpkey, algo = otpalgo, timeStep = mOtpInfo.timeStep).generate().let {
                // The service UUID is built from otpId and the current OTP, so it changes every
                // time step.
                OWHelper.makeOWireServiceUuid(mRefData.otpId, it).let { serviceUuid ->
                    var str = "${mGson.toJson(mOtpInfo)}, ${it},  " +
                            "${mRefData.serviceName}, ${serviceUuid}"
                    log("startSendBle - ${mGson.toJson(mOtpInfo)}, ${it},  ${mRefData.serviceName}, ${serviceUuid}")
                    // Each call carries a new UUID, so the previous advertisement is stopped
                    // before the new one starts.
                    mBleAdvertiser.stop()
                    mBleAdvertiser.start(mRefData.serviceName, serviceUuid)
                    // The timer body runs on the Timer's background thread, so onResult is posted
                    // to the main thread where callers can touch the UI.
                    CoroutineScope(Dispatchers.Main).launch {
                        onResult?.invoke(str)
                    }
                }
            }
        }catch (e:Exception){

            loge("exception: ${e.message}")
            throw e
        }
    }

    /**
     * 지정된 서비스 명칭(taggedServiceName)과 일치하는 서비스 OTP 값을 전달한 단말의 목록을 제공한다.
     *
     * @param taggedServiceName 서비스 명칭
     * @param duration 리스트를 취합하기 위한 검색 시간
     * @param onResult 검색된 단말 목록을 반환한다.
     */
    private fun getTerminalsInternal(taggedServiceName:String,
                                     duration:Int,
                                     onResult:(data:OWResultGetTerminals)->Unit){
        try {
            mBleScanner.startTimer(duration, taggedServiceName) {
                val otpResultGetTerminalsData = OWResultGetTerminals().apply {
                    // result becomes true only when at least one entry was found. An empty scan
                    // delivers the object with its default result.
                    it.entries.forEach { bleData ->

                        val info = OWHelper.parseOWireInfo(bleData.value)

                        list.add(OWResultTerminalsData(
                                info.otpId,
                                info.otp,
                                info.rssi
                        ))
                        result = true
                    }
                }

                // onResult always runs on the main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    onResult.invoke(otpResultGetTerminalsData)
                }
            }
        }catch (e:Exception) {
            Log.e("getTerminalsInternal", e.message.toString())
            throw e
        }
    }

    fun getTerminals(serviceName:String,
                     duration:Int,
                     onResult:(data:OWResultGetTerminals)->Unit){
        // An empty name falls back to the registered service name.
        if (serviceName.isEmpty())
            getTerminalsInternal(mRefData.serviceName, duration, onResult)
        else
            getTerminalsInternal(serviceName, duration, onResult)
    }

    fun getTerminals(duration:Int,
                     onResult:(data:OWResultGetTerminals)->Unit){
        getTerminalsInternal(mRefData.serviceName, duration, onResult)
    }


    /**
     * 지정된 서비스 명칭(taggedServiceName)과 일치하는 서비스 OTP 값을 전달한 단말의 정보를 제공한다.
     * Proximity 센서를 사용하는 경우 Near 상태일 때만 결과를 반환한다.
     *
     * @param taggedServiceName 서비스 명칭
     * @param taggedRssi RSSI 임계값
     * @param onResult 태깅된 단말 정보를 반환한다.
     */
    private fun startTaggingContinueInternal(taggedServiceName:String,
                                             taggedRssi:Int = -55,
                                             onResult:(data:OWResultGetTaggingTerminal)->Unit){
        try {
            // Updates mIsNear from the sensor. The value is not reset when tagging stops, so a
            // later tagging starts with the last known state.
            mProximity?.start {
                when (it) {
                    hjProximity.Proximity.Near -> {
                        log("$TAG Near")
                        mIsNear = true
                    }
                    hjProximity.Proximity.Far -> {
                        log("$TAG far")
                        mIsNear = false
                    }
                }
            }

            mBleScanner.startTagging(
                    taggedRssi, hjBleScanner.ScanMode.TaggedContinue, taggedServiceName) { _, result ->
                val info = OWHelper.parseOWireInfo(result)
                val resultData = OWResultGetTaggingTerminal()
                resultData.otpId = info.otpId
                resultData.otp = info.otp
                resultData.result = true


                // While far, matches are dropped without stopping the scan, so a later
                // advertisement can still be delivered once the sensor reports near.
                if (mIsNear) {
                    log("$TAG Tagged and senssing")
                    // Scanner and sensor are stopped before onResult runs, so a tagging started
                    // from inside the callback is not stopped right after. onResult runs on the
                    // scanner's callback thread here, not posted to the main thread.
                    stopTagging()
                    onResult.invoke(resultData)
                }
            }
        }catch (e:Exception) {
            loge("$TAG exception: ${e.message}")
            throw e
        }
    }

    private fun startTaggingContinueInternal(taggedServiceName:String,
                                             taggedRssi:Int = -55,
                                             isUseProximityMode :Boolean,
                                             onResult:(data:OWResultGetTaggingTerminal)->Unit){
        log("$TAG startTaggingContinueInternal, isUseProximityMode : $isUseProximityMode")
        try {
            // The sensor is started only in proximity mode. With isUseProximityMode false, mIsNear
            // is ignored and the first match is delivered.
            if ( isUseProximityMode )
            {
                mProximity?.start {
                    when (it) {
                        hjProximity.Proximity.Near -> {
                            log("$TAG Near")
                            mIsNear = true
                        }
                        hjProximity.Proximity.Far -> {
                            log("$TAG far")
                            mIsNear = false
                        }
                    }
                }
            }

            mBleScanner.startTagging(
                taggedRssi, hjBleScanner.ScanMode.TaggedContinue, taggedServiceName) { _, result ->
                    log("$TAG Tagged startTaggingContinueInternal")
                    val info = OWHelper.parseOWireInfo(result)
                    val resultData = OWResultGetTaggingTerminal()
                    resultData.otpId = info.otpId
                    resultData.otp = info.otp
                    resultData.result = true

                    if( isUseProximityMode )
                    {
                        if (mIsNear) {
                            log("$TAG Tagged and senssing")
                            stopTagging()
                            onResult.invoke(resultData)
                        }
                    }else{
                        log("$TAG Tagged and senssing")
                        stopTagging()
                        onResult.invoke(resultData)
                    }
                }
        }catch (e:Exception) {
            loge("$TAG exception: ${e.message}")
            throw e
        }
    }

    /**
     * 등록된 서비스 명칭과 일치하는 서비스 OTP 값을 전달한 단말의 정보를 제공한다.
     *
     * @param taggedRssi RSSI 임계값
     * @param onResult 태깅된 단말 정보를 반환한다.
     */
    fun startTagging(taggedRssi: Int = -55,
                     onResult:(data:OWResultGetTaggingTerminal)->Unit){
        startTaggingContinueInternal(mRefData.serviceName, taggedRssi, onResult)
    }

    /**
     * 지정된 서비스 명칭(serviceName)과 일치하는 서비스 OTP 값을 전달한 단말의 정보를 제공한다.
     *
     * @param serviceName 서비스 명칭(비어 있으면 등록된 서비스 명칭을 사용한다)
     * @param taggedRssi RSSI 임계값
     * @param onResult 태깅된 단말 정보를 반환한다.
     */
    fun startTagging(serviceName:String, taggedRssi:Int = -55,
                     onResult:(data:OWResultGetTaggingTerminal)->Unit){
        if (serviceName.isEmpty())
            startTaggingContinueInternal(mRefData.serviceName,taggedRssi , onResult)
        else
            startTaggingContinueInternal(serviceName,taggedRssi ,  onResult)
    }

    fun startTagging(serviceName:String, taggedRssi:Int = -55, isUseProximityMode :Boolean,
                     onResult:(data:OWResultGetTaggingTerminal)->Unit){
        if (serviceName.isEmpty())
            startTaggingContinueInternal(mRefData.serviceName,taggedRssi , isUseProximityMode , onResult)
        else
            startTaggingContinueInternal(serviceName,taggedRssi , isUseProximityMode  , onResult)
    }

    /**
     * 지정된 OTP Id(OTP id)과 일치하는 서비스 OTP 값을 전달한 단말의 정보를 제공한다.
     *
     * @param otpId OTP 서비스 ID
     * @param taggedRssi RSSI 임계값
     * @param onResult 태깅된 단말 정보를 반환한다.
     */
    fun startTaggingWithOtpId(otpId:String, taggedRssi: Int = -55,
                              onResult:(data:OWResultGetTaggingTerminal)->Unit){
        // Passes an empty service name, not the registered one that startTaggingWithUuid uses.
        startTaggingWithOtpIdInternal("", otpId, taggedRssi, onResult)
    }

    /**
     * 지정된 OTP Id(OTP id)과 일치하는 서비스 OTP 값을 전달한 단말의 정보를 제공한다.
     *
     * @param serviceName 서비스 명칭
     * @param otpId OTP 서비스 ID
     * @param taggedRssi RSSI 임계값
     * @param onResult 태깅된 단말 정보를 반환한다.
     */
    fun startTaggingWithOtpId(serviceName:String, otpId:String, taggedRssi: Int = -55,
                              onResult:(data:OWResultGetTaggingTerminal)->Unit){
        startTaggingWithOtpIdInternal(serviceName, otpId, taggedRssi, onResult)
    }

    fun startTaggingWithOtpId(serviceName:String, otpId:String, taggedRssi: Int = -55, isUseProximityMode :Boolean,
                              onResult:(data:OWResultGetTaggingTerminal)->Unit){
        startTaggingWithOtpIdInternal(serviceName, otpId, taggedRssi, isUseProximityMode,onResult)
    }

    fun startTaggingWithUuid(uuid:String, taggedRssi: Int = -55,
                             onResult:(data:OWResultGetTaggingTerminal)->Unit){
        startTaggingWithUuidInternal(mRefData.serviceName, uuid, taggedRssi, onResult)
    }

    fun startTaggingWithUuid(serviceName:String, uuid:String, taggedRssi: Int = -55,
                             onResult:(data:OWResultGetTaggingTerminal)->Unit){
        startTaggingWithUuidInternal(serviceName, uuid, taggedRssi, onResult)
    }

    /**
     * 지정된 OTP Id(OTP id)과 일치하는 서비스 OTP 값을 전달한 단말의 정보를 제공한다.
     *
     * @param taggedServiceName 서비스 명칭
     * @param otpId OTP 서비스 ID
     * @param taggedRssi RSSI 임계값
     * @param onResult 태깅된 단말 정보를 반환한다.
     */
    private fun startTaggingWithOtpIdInternal(taggedServiceName:String, otpId:String, taggedRssi: Int = -55,
                                              onResult:(data:OWResultGetTaggingTerminal)->Unit){
        try {
            mBleScanner.starTaggingWithOtpId(otpId, taggedRssi, taggedServiceName) { _, result ->
                    log("$TAG Tagged with otpId")
                    val info = OWHelper.parseOWireInfo(result)
                    val resultData = OWResultGetTaggingTerminal()
                    resultData.otpId = info.otpId
                    resultData.otp = info.otp
                    resultData.result = true

                    stopTagging()
                    onResult.invoke(resultData)
            }
        }catch (e:Exception){
            loge("$TAG exception: ${e.message}")
            throw e
        }
    }

    /**
     * 지정된 OTP Id(OTP id)과 일치하는 서비스 OTP 값을 전달한 단말의 정보를 제공한다.
     *
     * @param taggedServiceName 서비스 명칭
     * @param otpId OTP 서비스 ID
     * @param taggedRssi RSSI 임계값
     * @param isUseProximityMode Proximity 센서가 Near 상태일 때만 결과를 반환할지 여부
     * @param onResult 태깅된 단말 정보를 반환한다.
     */
    private fun startTaggingWithOtpIdInternal(taggedServiceName:String, otpId:String, taggedRssi: Int = -55,
            isUseProximityMode :Boolean, onResult:(data:OWResultGetTaggingTerminal)->Unit){
        log("$TAG startTaggingWithOtpIdInternal, isUseProximityMode : $isUseProximityMode")
        try {
            if ( isUseProximityMode )
            {
                mProximity?.start {
                    when (it) {
                        hjProximity.Proximity.Near -> {
                            log("$TAG Near")
                            mIsNear = true
                        }
                        hjProximity.Proximity.Far -> {
                            log("$TAG far")
                            mIsNear = false
                        }
                    }
                }
            }

            mBleScanner.starTaggingWithOtpId(otpId, taggedRssi, taggedServiceName) {  _, result ->
                log("$TAG Tagged startTaggingWithOtpIdInternal")
                val info = OWHelper.parseOWireInfo(result)
                val resultData = OWResultGetTaggingTerminal()
                resultData.otpId = info.otpId
                resultData.otp = info.otp
                resultData.result = true
                if( isUseProximityMode )
                {
                    if (mIsNear) {
                        log("$TAG Tagged and senssing")
                        stopTagging()
                        onResult.invoke(resultData)
                    }
                }else{
                    log("$TAG Tagged and senssing")
                    stopTagging()
                    onResult.invoke(resultData)
                }
            }
        }catch (e:Exception){
            loge("$TAG exception: ${e.message}")
            throw e
        }
    }

    /**
     * 지정된 uuid와 일치하는 서비스 OTP 값을 전달한 단말의 정보를 제공한다.
     *
     * @param taggedServiceName 서비스 명칭
     * @param uuid 검색할 uuid
     * @param taggedRssi RSSI 임계값
     * @param onResult 태깅된 단말 정보를 반환한다.
     */
    private fun startTaggingWithUuidInternal(taggedServiceName:String, uuid:String, taggedRssi: Int = -55,
                                              onResult:(data:OWResultGetTaggingTerminal)->Unit){
        try {
            mBleScanner.starTaggingWithUuid(uuid, taggedRssi, taggedServiceName) { _, result ->
                log("$TAG Tagged with uuid")
                val info = OWHelper.parseOWireInfo(result)
                val resultData = OWResultGetTaggingTerminal()
                resultData.otpId = info.otpId
                resultData.otp = info.otp
                resultData.result = true
                stopTagging()
                onResult.invoke(resultData)
            }
        }catch (e:Exception){
            loge("$TAG exception: ${e.message}")
            throw e
        }
    }

    /**
     * 지정된 서비스 명칭(taggedServiceName)과 일치하는 서비스 OTP 값을 전달한 단말의 정보를 제공한다.
     *
     * @param taggedServiceName 서비스 명칭
     * @param mode 태깅 방식
     * @param taggedRssi RSSI 임계값
     * @param onResult 태깅된 단말 정보를 반환한다.
     */
    private fun startTagging(taggedServiceName:String, mode:Tagging,
                             taggedRssi: Int = -55,
                             onResult:(data:OWResultGetTaggingTerminal)->Unit){
        try {
            // RssiNProximity goes through the registered service name; taggedServiceName is used
            // only in the Rssi branch.
            if (mode == Tagging.RssiNProximity)
                startTagging(taggedRssi, onResult)
            else {
                mBleScanner.startTagging(
                        taggedRssi, hjBleScanner.ScanMode.Tagging, taggedServiceName) { _, result ->
                    val info = OWHelper.parseOWireInfo(result)
                    val resultData = OWResultGetTaggingTerminal()
                    resultData.otpId = info.otpId
                    resultData.otp = info.otp
                    resultData.result = true

                    log("$TAG tagged")
                    stopTagging()
                    onResult.invoke(resultData)
                }
            }
        }catch (e:Exception) {
            loge("$TAG exception: ${e.message}")
            throw e
        }
    }

    /**
     * 등록된 서비스 명칭과 일치하는 서비스 OTP 값을 전달한 단말의 정보를 제공한다.
     *
     * @param mode 태깅 방식
     * @param taggedRssi RSSI 임계값
     * @param onResult 태깅된 단말 정보를 반환한다.
     */
    private fun startTagging(mode:Tagging,
                             taggedRssi: Int = -55,
                             onResult:(data:OWResultGetTaggingTerminal)->Unit){
        startTagging(mRefData.serviceName,
                mode,
                taggedRssi,
                onResult)
    }

    fun stopTagging(){
        try {
            mUseProximity = false
            mBleScanner.stop()
            mProximity?.stop()
        }catch (e:Exception) {
            loge("$TAG exception: ${e.message}")
            throw e
        }
    }

    enum class Tagging{
        Rssi,
        RssiNProximity
    }

    /**
     * Get Terminal Information
     *
     * @param uri 요청 uri
     * @param requestData uri 뒤에 URL 인코딩하여 붙일 요청 데이터
     * @param onResult 응답 JSON을 extra에 담아 반환한다.
     */
    fun searchTerminalList(uri:String, requestData:String, onResult:(data:OWResultGetTaggingTerminal)->Unit){
        log("${TAG} searchTerminalList() >>> uri = ${uri}, requestData = ${ requestData }")

        var resData = ""
        val resultParam = OWResultGetTaggingTerminal()

        // requestData is form-encoded and appended to uri as it is, so uri must already end where
        // the value goes. For example, "a b&c" is appended as "a+b%26c".
        val url = uri + getURLEncoding(requestData)
        log("${TAG} searchTerminalList() >>> url = ${ url }")
        val request: Request = Request.Builder().url(url)
            .build()

        val client = OkHttpClient.Builder()
            .build()

        // OkHttp runs these callbacks on its own background thread, so onResult here is not on the
        // main thread.
        client.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                call.cancel()
                log("${TAG} searchTerminalList() return false >>> onFailure: ${e.message}")
                resultParam.result = false
                onResult.invoke(resultParam)
            }

            override fun onResponse(call: Call, response: Response) {
                val resp = response.body()!!.string()
                log("${TAG} searchTerminalList() >>> onResponse = $resp")

                if ( response.isSuccessful && !resp.isNullOrEmpty() ) {
                    try{
                        // Parsing checks that the body is a JSON object. An array or plain text
                        // throws and is reported with result false. extra receives the
                        // re-serialised object.
                        val jsonObject = JSONObject(resp)
                        resData = jsonObject.toString()
                        resultParam.extra = resData
                        resultParam.result = true
                        log("${TAG} searchTerminalList() return >>> resData = ${resData}")
                        onResult.invoke(resultParam)
                    }catch (e: Exception){
                        e.printStackTrace()
                        loge("${TAG} searchTerminalList() >>> exception: ${e.message}")
                        resultParam.result = false
                        onResult.invoke(resultParam)
                    }
                } else {
                    resultParam.result = false
                    onResult.invoke(resultParam)
                }
            }
        })
    }

    /**
     * UTF-8 is a charset every JVM must support, so the empty-string fallback is not expected to
     * be reached.
     */
    private fun getURLEncoding(src: String): String {
        try {
            return URLEncoder.encode(src, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return ""
    }
}
