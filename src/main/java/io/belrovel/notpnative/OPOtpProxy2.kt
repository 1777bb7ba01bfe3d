/*
 * A single shared object that wraps one OTP instance from the otpandroid native library and
 * forwards requests to it. initialize stores the provisioning and cell domains and ports. Every
 * server call, including singUp, passes the provisioning domain and port. initKeyData must run
 * before phoneNumber and serialNumber hold values, because it copies them from the OTP object
 * after loading the key data.
 */
package io.belrovel.notpnative

import com.cytalix.otp.libotpandroid.OTP

object OPOtpProxy2 {
    /**
     * Object initialization runs this block before mOtp below is created, so the native library is
     * loaded first.
     */
    init{
        System.loadLibrary("otpandroid")
    }
    private val mOtp = OTP()

    private var mProvDomain: String = ""
    private var mProvPort: Int = -1
    private var mCellDomain: String = ""
    private var mCellPort: Int = -1

    var phoneNumber: String = ""
        private set
    var serialNumber: String = ""
        private set

    enum class SingUpType {
        autoPassword,
        filingPassword,
    }

    /**
     * Call this before any request; until then each call passes an empty domain and port -1.
     */
    fun initialize(provDomain: String, provPort: Int,
                   cellDomain: String, cellPort: Int) {

        mProvDomain = provDomain
        mProvPort = provPort
        mCellDomain = cellDomain
        mCellPort = cellPort
    }

    /////////////////////////////////////////////////////////////////
    // SDK Interface
    /////////////////////////////////////////////////////////////////
    fun initKeyData(keyData: String) {
        mOtp.initialize(keyData)

        // These are read after initialize, so they match the key data that was just loaded.
        phoneNumber = mOtp.phoneNum
        serialNumber = mOtp.serial
    }

    fun singUp(jsonParam:  String): String {
        // Sent to the provisioning endpoint, like the other server calls in this object.
        return mOtp.singUp(mProvDomain, mProvPort, 10, jsonParam)
    }

    fun getCell(corpDomain: String): String {
        return mOtp.getCell(mProvDomain, mProvPort, 10, corpDomain)
    }

    fun getCorpList(corpDomain: String): String {
        return mOtp.getCorpList(mProvDomain, mProvPort, 10, corpDomain)
    }

    fun getLogList(corpDomain: String): String {
        return mOtp.getLogList(mProvDomain, mProvPort, 10, corpDomain)
    }

    fun getPushMessage(corpDomain: String): String {
        return mOtp.getPushMessage(mProvDomain, mProvPort, 10, corpDomain)
    }

    fun syncServerData(corpDomain: String): String {
        return mOtp.getCell(mProvDomain, mProvPort, 10, corpDomain)
    }

    fun getKeyFile(corpDomain: String): String {
        return mOtp.getCell(mProvDomain, mProvPort, 10, corpDomain)
    }

    fun checkVersion(jsonString: String): String {
        return mOtp.checkVersion(mProvDomain, mProvPort, 10, jsonString)
    }

    fun isRegisteredSerial(jsonString: String): String {
        return mOtp.isRegisteredSerial(mProvDomain, mProvPort, 10, jsonString)
    }

    fun getKeyRemainingTime(): String {
        // This is a local read from the OTP object, with no endpoint involved.
        return mOtp.keyRemainingDay
    }
}
