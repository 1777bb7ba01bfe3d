/*
 * Wraps one OTP object from the otpandroid native library and forwards each request to it along
 * with a stored server endpoint. initialize, or the four-argument constructor, records a
 * provisioning and a cell domain and port. singUp sends to the cell endpoint, and the other server
 * calls send to the provisioning endpoint. initKeyData loads key data into the OTP object, then
 * copies its phone number and serial into properties that callers can only read. A shared instance
 * in the companion object is created after the native library is loaded.
 */
package io.belrovel.notpnative

import com.cytalix.otp.libotpandroid.OTP

class OPOtpProxy {
    companion object {
        /**
         * This runs before instance below is assigned, so the otpandroid library is loaded before
         * the shared object constructs its OTP.
         */
        init{
            System.loadLibrary("otpandroid")
        }
        /**
         * Built with the no-argument constructor, so its endpoints stay empty with port -1 until
         * initialize is called on it; as a var it can be replaced.
         */
        var instance: OPOtpProxy = OPOtpProxy()
    }

    private val mOtp = OTP()

    /**
     * These stay empty and -1 until initialize or the four-argument constructor sets them, and
     * every request reads them at call time.
     */
    private var mProvDomain: String = ""
    private var mProvPort: Int = -1
    private var mCellDomain: String = ""
    private var mCellPort: Int = -1

    /**
     * Copied from the OTP object by initKeyData; they stay empty until that call and can only be
     * set inside this class.
     */
    var phoneNumber: String = ""
        private set
    var serialNumber: String = ""
        private set

    enum class SingUpType {
        autoPassword,
        filingPassword,
    }

    constructor() {
        initialize("", -1, "", -1)
    }

    constructor(provDomain: String, provPort: Int,
                cellDomain: String, cellPort: Int) {

        initialize(provDomain, provPort, cellDomain, cellPort)
    }

    /**
     * Only stores the endpoints and sends nothing, so calling it again redirects all later
     * requests.
     */
    fun initialize(provDomain: String, provPort: Int,
                   cellDomain: String, cellPort: Int) {

        mProvDomain = provDomain
        mProvPort = provPort
        mCellDomain = cellDomain
        mCellPort = cellPort
    }

    fun deinit() {

    }

    /////////////////////////////////////////////////////////////////
    // SDK Interface
    /////////////////////////////////////////////////////////////////
    fun initKeyData(keyData: String) {
        mOtp.initialize(keyData)

        // These are read after initialize, so they reflect the key data that was just loaded.
        phoneNumber = mOtp.phoneNum
        serialNumber = mOtp.serial
    }

    fun singUp(jsonParam:  String): String {
        // Uses the cell endpoint; the other server calls in this class use the provisioning
        // endpoint.
        return mOtp.singUp(mCellDomain, mCellPort, 10, jsonParam)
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
        // Reads keyRemainingDay from the OTP object directly, with no endpoint passed.
        return mOtp.keyRemainingDay
    }
}
