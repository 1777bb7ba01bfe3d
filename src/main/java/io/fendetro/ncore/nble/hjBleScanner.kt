/*
 * Runs BLE scans through one BluetoothLeScanner and one ScanCallback, whose handling depends on
 * mScanMode. Each convenience start variant builds ScanSettings and a single ScanFilter, then
 * calls start, startTimer or startTagging. These three stop any running scan, reset mScanMode,
 * mScanMap, mTaggedRssi and the caller's callback, and then begin scanning. Timer mode gathers
 * results into mScanMap keyed by first service UUID and hands the map over when a java.util.Timer
 * fires. The tagging modes compare RSSI against mTaggedRssi, and the otp-id mode also matches
 * mOtpId; all of them except TaggedContinue deliver one qualifying result and stop.
 */
package io.fendetro.ncore.nble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import io.fendetro.ncore.nbasic.ext.hexString2Uuid
import io.fendetro.ncore.nlog.log
import io.fendetro.ncore.nlog.loge
import io.fendetro.ncore.nlog.logw
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.Vector

class hjBleScanner(context: Context) {
    companion object {
        private const val PERMISSIONS = 100
        private const val TAG = "hjBleAdvertiser"

        private const val DATA_TYPE_FLAGS = 0x01
        private const val DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0x02
        private const val DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 0x03
        private const val DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 0x04
        private const val DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE = 0x05
        private const val DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 0x06
        private const val DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07
        private const val DATA_TYPE_LOCAL_NAME_SHORT = 0x08
        private const val DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09
        private const val DATA_TYPE_TX_POWER_LEVEL = 0x0A
        private const val DATA_TYPE_SERVICE_DATA_16_BIT = 0x16
        private const val DATA_TYPE_SERVICE_DATA_32_BIT = 0x20
        private const val DATA_TYPE_SERVICE_DATA_128_BIT = 0x21
        private const val DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF
        /**
         * Formats the record's flags, service UUIDs, manufacturer data, service data and name. The
         * !! throws NullPointerException when the result has no scan record, and tx power is
         * always printed as fixed text.
         */
        fun toString(result: ScanResult): String {
            val scanRecord: ScanRecord? = result.scanRecord

            val builder = StringBuilder()
            builder.append("ScanRecord [")
                .append("mAdvertiseFlags=").append(scanRecord!!.advertiseFlags)
                .append(", serviceUuids=").append(scanRecord.serviceUuids)
                .append(", manufacturerSpecificData=").append(hjBleUtils.toString(scanRecord.manufacturerSpecificData))
                .append(", serviceData=").append(hjBleUtils.toString(scanRecord.serviceData))
                .append(", txPowerLevel=").append("Not support")
                .append(", deviceName=").append(scanRecord.deviceName)
                .append("]")

            return builder.toString()
        }
        /**
         * The string is otpId, then otp, then eight zero digits, passed to hexString2Uuid. To fill
         * the 32 hex digits of a UUID, otpId and otp must total 24 characters; with an 18-digit id
         * like the one parseOtpId returns, otp takes 6.
         */
        fun makeOWireServiceUuid(otpId: String, otp: String): UUID {
            val strUuid: String = otpId + otp + "00000000"
            return strUuid.hexString2Uuid()
        }

        /**
         * Reads only the first advertised service UUID. It throws when there is no scan record
         * (the !!) and when the UUID list is empty or null; inside the scan callback the
         * surrounding catch logs these errors.
         */
        fun parseOtpId(scanResult: ScanResult): String {
            val result = scanResult.scanRecord!!
            val uuid = result.serviceUuids.first()
            val strUuid = uuid.uuid.toString()

            // With hyphens removed the UUID is 32 hex digits: the first 18 are returned as the otp
            // id.
            val otpId = strUuid.replace("-", "").substring(0, 18)
            // For 12345678-9abc-def0-1234-56789abcdef0 the result is 123456789abcdef012, and
            // letters stay lowercase as UUID.toString produces them.
            return otpId

        }
    }
    /**
     * Single forwards every result and Timer collects until the timer fires. Tagging,
     * TaggingWithUuid and TaggingWithOtpId deliver the first result at or above the threshold and
     * stop, while TaggedContinue forwards every such result without stopping.
     */
    enum class ScanMode {
        Single, Timer, Tagging, TaggedContinue, TaggingWithUuid, TaggingWithOtpId
    }
    /**
     * Threshold in dBm, tested as mTaggedRssi <= rssi: with -60, a result at -55 passes and one at
     * -70 does not. stop() and the non-tagging starts set it back to -99.
     */
    var mTaggedRssi = -99
    /**
     * Both lateinit fields are set only when a BluetoothManager exists. stop() reads mBleScanner
     * directly, so calling it on an instance that found no manager throws
     * UninitializedPropertyAccessException; the start functions check the adapter first for that
     * reason.
     */
    private lateinit var mBleScanner: BluetoothLeScanner
    private lateinit var mBleAdapter: BluetoothAdapter
    /**
     * stop() sets this to null, so any code that delivers a result must call it before stop().
     */
    var mOnScanResult: ((callbackType : Int, result: ScanResult)->Unit)? = null
    var mOnScanResultTimer: ((mScanMap: MutableMap<String, ScanResult>)->Unit)? = null
    private var mTimer: Timer? = null
    /**
     * Keyed by the first service UUID as text, so a later result with the same UUID replaces the
     * earlier one. The timer callback receives this same live map, which the next start clears.
     */
    var mScanMap: MutableMap<String, ScanResult> = mutableMapOf()
    var mScanMode : ScanMode = ScanMode.Single
    /**
     * Only the TaggingWithOtpId branch reads this. Neither stop() nor any start function resets
     * it, so it must be set before startTagging runs.
     */
    var mOtpId: String = ""

    fun start(
        filters: List<ScanFilter>,
        settings: ScanSettings,
        onScanResult: (callbackType : Int, result: ScanResult)->Unit
    ): Boolean {
        // This only guards against a missing BluetoothManager; an adapter that was off at
        // construction still passes the check.
        if (!::mBleAdapter.isInitialized) {
            logw("Bluetooth adapter is off")
            return false
        }
        // stop() runs before the new state is stored because it nulls both callbacks and resets
        // mTaggedRssi; calling it later would wipe what this call sets.
        stop()
        mScanMode = ScanMode.Single
        mScanMap.clear()
        mTaggedRssi = -99
        mOnScanResult = onScanResult
        mBleScanner.startScan(filters, settings, mScanCallback)
        return true
    }

    fun startTimer(
        duration: Int,
        filters: List<ScanFilter>,
        settings: ScanSettings,
        onScanResultTimer: (mScanMap: MutableMap<String, ScanResult>)->Unit
    ): Boolean {
        if (!::mBleAdapter.isInitialized) {
            logw("Bluetooth adapter is off")
            return false
        }
        stop()
        mScanMode = ScanMode.Timer
        mScanMap.clear()
        mTaggedRssi = -99
        mOnScanResultTimer = onScanResultTimer
        mBleScanner.startScan(filters, settings, mScanCallback)
        // A new Timer is created for each run. Its task runs on the Timer's own background thread,
        // so onScanResultTimer is called off the thread that started the scan.
        mTimer = Timer()
        mTimer?.schedule(object: TimerTask() {
            override fun run() {
                // The callback runs before stop() because stop() sets mOnScanResultTimer to null.
                // stop() then repeats stopScan and cancels the Timer whose task is running, which
                // ends that Timer once this task returns.
                mBleScanner.stopScan(mScanCallback)
                val scanSize = mScanMap.size
                log("Time's up! - scan count : $scanSize")
                mOnScanResultTimer?.invoke(mScanMap)
                stop()
            }
        }, (duration * 1000).toLong())
        return true
    }

    fun startTagging(
        taggedRssi: Int,
        tagginMode: ScanMode,
        filters: List<ScanFilter>,
        settings: ScanSettings,
        onScanResult: (callbackType : Int, result: ScanResult)->Unit
    ): Boolean {
        if (!::mBleAdapter.isInitialized) {
            logw("Bluetooth adapter is off")
            return false
        }
        stop()
        mScanMode = tagginMode
        mScanMap.clear()
        // Unlike start() and startTimer(), this keeps the caller's threshold instead of resetting
        // it to -99.
        mTaggedRssi = taggedRssi
        mOnScanResult = onScanResult
        mBleScanner.startScan(filters, settings, mScanCallback)
        return true
    }

    fun start(
        deviceName: String? = null,
        scanMode: Int = ScanSettings.SCAN_MODE_LOW_LATENCY,
        callbackMode: Int = ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
        onScanResult: (callbackType : Int, result: ScanResult) -> Unit
    ): Boolean {
        // Builds one filter from deviceName; a null deviceName sets no name condition on the
        // filter.
        val settings = ScanSettings.Builder()
            .setScanMode(scanMode)
            .setCallbackType(callbackMode)
            .build()
        val filters = Vector<ScanFilter>()
        val filter = ScanFilter.Builder()
            .setDeviceName(deviceName)
            .build()
        filters.add(filter)
        return start(filters, settings, onScanResult)
    }

    fun startTagging(
        taggedRssi: Int,
        tagginMode: ScanMode,
        deviceName: String? = null,
        scanMode: Int = ScanSettings.SCAN_MODE_LOW_LATENCY,
        callbackMode: Int = ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
        onScanResult: (callbackType : Int, result: ScanResult) -> Unit
    ): Boolean {
        val settings = ScanSettings.Builder()
            .setScanMode(scanMode)
            .setCallbackType(callbackMode)
            .build()
        val filters = Vector<ScanFilter>()
        val filter = ScanFilter.Builder()
            .setDeviceName(deviceName)
            .build()
        filters.add(filter)
        return startTagging(taggedRssi, tagginMode, filters, settings, onScanResult)
    }

    fun starTaggingWithOtpId(
        otpId: String,
        taggedRssi: Int,
        deviceName: String? = null,
        scanMode: Int = ScanSettings.SCAN_MODE_LOW_LATENCY,
        callbackMode: Int = ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
        onScanResult: (callbackType : Int, result: ScanResult) -> Unit
    ): Boolean {
        val settings = ScanSettings.Builder()
            .setScanMode(scanMode)
            .setCallbackType(callbackMode)
            .build()

        // startTagging sets the mode again after its own stop(). mOtpId survives that stop(), so
        // the callback compares results against this id.
        mScanMode = ScanMode.TaggingWithOtpId
        mOtpId = otpId
        val filters = Vector<ScanFilter>()
        val filter = ScanFilter.Builder()
            .setDeviceName(deviceName)
            .build()

        filters.add(filter)
        return startTagging(taggedRssi, ScanMode.TaggingWithOtpId, filters, settings, onScanResult)
    }

    fun starTaggingWithUuid(
        uuid: String,
        taggedRssi: Int,
        deviceName: String? = null,
        scanMode: Int = ScanSettings.SCAN_MODE_LOW_LATENCY,
        callbackMode: Int = ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
        onScanResult: (callbackType : Int, result: ScanResult) -> Unit
    ): Boolean {
        val settings = ScanSettings.Builder()
            .setScanMode(scanMode)
            .setCallbackType(callbackMode)
            .build()

        mScanMode = ScanMode.TaggingWithUuid
        val filters = Vector<ScanFilter>()
        // The platform filter does the service-UUID matching; the callback itself checks only RSSI
        // in this mode.
        val filter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid(UUID.fromString(uuid)))
            .setDeviceName(deviceName)
            .build()
        filters.add(filter)
        return startTagging(taggedRssi, ScanMode.TaggingWithUuid, filters, settings, onScanResult)
    }

    fun startTimer(duration: Int,
                   deviceName: String? = null,
                   scanMode: Int = ScanSettings.SCAN_MODE_LOW_LATENCY,
                   callbackMode: Int = ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                   onScanResultTimer: (mScanMap: MutableMap<String, ScanResult>) -> Unit
    ): Boolean {
        val settings = ScanSettings.Builder()
            .setScanMode(scanMode)
            .setCallbackType(callbackMode)
            .build()
        val filters = Vector<ScanFilter>()
        val filter = ScanFilter.Builder()
            .setDeviceName(deviceName)
            .build()
        filters.add(filter)
        return startTimer(duration, filters, settings, onScanResultTimer)

    }

    /**
     * Leaves mScanMap and mScanMode untouched, so the collected map stays readable until the next
     * start.
     */
    fun stop() {
        mOnScanResult = null
        mOnScanResultTimer = null
        mTaggedRssi = -99
        mBleScanner.stopScan(mScanCallback)
        // When no timer was started, mTimer is null and both calls are skipped. mTimer is not
        // reset, so a later stop() cancels the same Timer again, which has no further effect.
        mTimer?.cancel()
        mTimer?.purge()
    }

    /**
     * One instance is shared by every mode and passed to both startScan and stopScan, so stopScan
     * identifies the scan by this object. Each branch reads serviceUuids.first(), which throws on
     * a record without service UUIDs; the catch at the end logs the error and that result is
     * dropped.
     */
    private var mScanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            try {
                when (mScanMode) {
                    ScanMode.Single -> {
                        // A result with no scan record returns here. Because this expression reads
                        // serviceUuids.first(), records without service UUIDs also leave through
                        // the catch and never reach mOnScanResult.
                        result.scanRecord?.let {
                            "name: ${it.deviceName}, uuid: ${it.serviceUuids.first()}, rssi: ${result.rssi}\n"
                        } ?: return

                        result.scanRecord?.let {
                            mOnScanResult?.invoke(callbackType, result)
                        }
                    }

                    ScanMode.Timer -> {
                        result.scanRecord?.let {
                            val logStr = "name: ${it.deviceName}, uuid: ${it.serviceUuids.first()}, rssi: ${result.rssi}\n"
                            val uuid = it.serviceUuids.first().uuid.toString()
                            log("result(timer) - $logStr")
                            // Results only accumulate here; nothing is forwarded until the timer
                            // task hands over mScanMap.
                            mScanMap[uuid] = result
                        } ?: return
                    }

                    ScanMode.Tagging -> {
                        result.scanRecord?.let {
                            val logStr = "name: ${it.deviceName}, uuid: ${it.serviceUuids.first()}, rssi: ${result.rssi}\n"
                            // The result is forwarded before stop() because stop() nulls
                            // mOnScanResult. The mode stays Tagging afterwards, so any later
                            // qualifying result is only logged.
                            if (mTaggedRssi <= result.rssi) {
                                log("result(tagging) - $logStr")
                                mOnScanResult?.invoke(callbackType, result)
                                stop()
                            }
                        } ?: return
                    }

                    ScanMode.TaggedContinue -> {
                        result.scanRecord?.let {
                            val logStr = "name: ${it.deviceName}, uuid: ${it.serviceUuids.first()}, rssi: ${result.rssi}\n"
                            // Uses the same threshold as Tagging but never calls stop(), so each
                            // qualifying advertisement is forwarded, repeats from one device
                            // included, until stop() or another start.
                            if (mTaggedRssi <= result.rssi) {
                                log("result(taggingContinue, taggingRssi:$mTaggedRssi, scanRssi:${result.rssi}) - $logStr")
                                mOnScanResult?.invoke(callbackType, result)
                            }
                        } ?: return
                    }

                    ScanMode.TaggingWithUuid -> {
                        result.scanRecord?.let {
                            val strUuid = it.serviceUuids.first().uuid.toString()
                            val logStr = "name: ${it.deviceName}, uuid: $strUuid, rssi: ${result.rssi}, uuid: $strUuid\n"
                            if (mTaggedRssi <= result.rssi) {
                                log("result(taggingWithUuid) - $logStr")
                                mOnScanResult?.invoke(callbackType, result)
                                stop()
                            }
                        } ?: return
                    }
                    ScanMode.TaggingWithOtpId -> {
                        result.scanRecord?.let {
                            val strUuid = it.serviceUuids.first().uuid.toString()
                            val otpId = parseOtpId(result)
                            val logStr = "name: ${it.deviceName}, uuid: $strUuid, rssi: ${result.rssi}, otpid: $otpId\n"
                            // Both conditions must hold. mOtpId must equal the exact 18-character
                            // lowercase string from parseOtpId, so an id with uppercase letters or
                            // hyphens never matches.
                            if (mTaggedRssi <= result.rssi && mOtpId == otpId) {
                                log("result(taggingWithotpid) - $logStr")
                                mOnScanResult?.invoke(callbackType, result)
                                stop()
                            }
                        } ?: return

                    }
                }
            } catch (e: Exception) {
                loge(e)
            }
        }

        override fun onBatchScanResults(results: List<ScanResult>) {
            super.onBatchScanResults(results)
            // Only the size of a batch is logged; batch results are neither stored nor forwarded
            // in any mode.
            log("" + results.size)
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            loge("" + errorCode)
            // Only the registration failure throws, and it does so from inside the platform
            // callback; every other code is only logged.
            if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                throw SecurityException("Need ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to get scan results")
            }
        }
    }

    /**
     * 초기화
     *
     * @param context 컨텍스트
     * @return 성공 true, false otherwise
     */
    private fun initialize(context: Context): Boolean {
        // If the manager is missing, both lateinit fields stay unset and the start functions
        // return false. An adapter that is off is still assigned, and only the log message
        // differs; init discards the returned Boolean.
        val bleManager: BluetoothManager? = context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        if (bleManager != null) {
            mBleAdapter = bleManager.adapter
            mBleScanner = mBleAdapter.bluetoothLeScanner

            return if (mBleAdapter.isEnabled) {
                log("Bluetooth scanning is ready.")
                true
            } else {
                logw("Bluetooth adapter is off.")
                false
            }
        }
        return false
    }

    /**
     * Declared last, so every property above, mScanCallback included, is initialized before
     * initialize runs.
     */
    init {
        initialize(context)
    }
}
