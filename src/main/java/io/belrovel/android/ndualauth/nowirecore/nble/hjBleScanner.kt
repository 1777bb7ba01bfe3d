/*
 * Runs BLE scans through one shared ScanCallback whose behaviour is chosen by mScanMode. Each
 * list-based start method first calls stop(), then sets the mode, clears mScanMap, sets
 * mTaggedRssi and the listener, and starts the platform scan; the name-based overloads only build
 * settings and filters and then delegate to them. Single forwards every result. Timer collects
 * results into mScanMap, keyed by an 18-character UUID prefix, until a java.util.Timer fires. The
 * tagging modes forward results at or above an RSSI threshold and stop after the first match,
 * except TaggedContinue. stop() clears the listeners and cancels the timer but leaves mScanMode,
 * mOtpId and mScanMap unchanged.
 */
package io.belrovel.android.ndualauth.nowirecore.nble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import android.util.Log

import io.belrovel.android.ndualauth.nowirecore.nbasic.ext.hexString2Uuid
import io.belrovel.android.ndualauth.nowirecore.nbasic.ext.toHexString
import io.belrovel.android.ndualauth.nowirecore.nlog.log
import io.belrovel.android.ndualauth.nowirecore.nlog.loge
import io.belrovel.android.ndualauth.nowirecore.nlog.logw

import java.nio.charset.Charset
import java.util.Arrays
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.Vector

class hjBleScanner(context: Context) {
    companion object {
        private const val PERMISSIONS = 100

        private const val TAG = "hjBleAdvertiser"

        // Advertising data type codes.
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
         * Formats a result's scan record for logging; a null scan record makes the !! throw
         * NullPointerException. The map fields go through hjBleUtils.toString, and the TX power is
         * printed as fixed text instead of being read.
         */
        fun toString(result : ScanResult) : String {
            val scanRecord = result.scanRecord!!
            val sb = StringBuilder()
            sb.append("ScanRecord [")
            sb.append("mAdvertiseFlags=" + scanRecord.advertiseFlags)
            sb.append(", serviceUuids=" + scanRecord.serviceUuids)
            sb.append(", manufacturerSpecificData=" + hjBleUtils.toString(scanRecord.manufacturerSpecificData))
            sb.append(", serviceData=" + hjBleUtils.toString(scanRecord.serviceData))
            sb.append(", txPowerLevel=Not support, ")
            sb.append("deviceName=" + scanRecord.deviceName)
            sb.append("]")
            return sb.toString()
        }
        // otpId + otp + "00000000", read as a hex UUID
        fun makeOWireServiceUuid(otpId: String,otp: String): UUID {
            // For example, otpId "123456789abcdef012" and otp "345678" give
            // "123456789abcdef01234567800000000", which is 32 hex digits, the length of a UUID
            // written without hyphens.
            val uuid = "${otpId}${otp}00000000"
            return uuid.hexString2Uuid()
        }

        /**
         * Returns the first 18 hex digits of the first advertised service UUID:
         * 12345678-9abc-def0-1234-56789abcdef0 becomes 123456789abcdef0123456789abcdef0 and then
         * 123456789abcdef012.
         */
        fun parseOtpId(scanResult: ScanResult): String{
            var serviceUuid: ParcelUuid? = null
            val scanRecord = scanResult.scanRecord
            if (scanRecord != null) {
                // A record with an empty service UUID list throws here from first(); a null list
                // throws NullPointerException.
                serviceUuid = scanRecord.serviceUuids.first()
            }
            // With a null scan record serviceUuid is still null, and this !! throws.
            val uuid = serviceUuid!!.uuid.toString()

            val stripped = uuid.replace("-", "")
            val oid = stripped.substring(0, 18) // OTP Id
            return oid
        }
    }

    init {
        initialize(context)
    }

    enum class ScanMode {
        Single,
        Timer,
        Tagging,
        TaggedContinue,
        TaggingWithUuid,
        TaggingWithOtpId
    }

    private var mBleAdapter: BluetoothAdapter? = null
    private lateinit var mBleScanner: BluetoothLeScanner

    /**
     * Listener for Single and the tagging modes; stop() sets it to null, which is what limits the
     * stopping tagging modes to their first match.
     */
    var mOnScanResult: ((Int, ScanResult) -> Unit)? = null
    /**
     * Receives mScanMap when a Timer-mode scan ends.
     */
    var mOnScanResultTimer: ((Map<String, ScanResult>) -> Unit)? = null

    /**
     * Holds the Timer of the current Timer-mode scan so that stop() can cancel it.
     */
    private var mTimer: Timer? = null

    /**
     * Results are keyed by the hyphen-free UUID prefix, so a later result with the same key
     * replaces the earlier one. The map is written by scan callbacks and read by the timer task,
     * which runs on the Timer's own thread.
     */
    var mScanMap: MutableMap<String, ScanResult> = mutableMapOf<String, ScanResult>()
    /**
     * RSSI threshold in dBm: a result passes when its rssi is at least this value, so against -99
     * a result at -70 passes and one at -100 fails.
     */
    var mTaggedRssi: Int = -99
    var mScanMode = ScanMode.Single
    /**
     * Compared with parseOtpId() of each result in TaggingWithOtpId mode; stop() does not reset
     * it.
     */
    var mOtpId: String = ""

    /**
     * Manufacturer ID for the second filter that the name-based overloads build; it starts at 0
     * and nothing in this class changes it.
     */
    var fManufacturerId: Int = 0

    /**
     * The platform matches stopScan() to the instance given to startScan(), so every start and
     * stop here uses this one object.
     */
    private var mScanCallback: ScanCallback = object : ScanCallback() {
        val TAG = "mScanCallback"

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)

            // Any exception in the branches below, including those from !!, first() and
            // copyOfRange, is logged by the catch, and only that result is dropped; scanning goes
            // on.
            try {
                when(mScanMode) {
                    ScanMode.Single -> {
                        // Results without a scan record are skipped.
                        result.scanRecord ?: return
                        if (result.scanRecord != null) {
                            mOnScanResult?.invoke(callbackType, result)
                        }
                    }
                    ScanMode.Timer -> {
                        val key: String

                        val scanRecord = result.scanRecord
                        scanRecord ?: return

                        // The key is the first service UUID's text, or, when there are no service
                        // UUIDs, the hex of bytes 11 to 26 of the first manufacturer data entry.
                        // copyOfRange pads an entry shorter than 27 bytes with zeros and throws if
                        // it is shorter than 11.
                        if(scanRecord.serviceUuids != null) {
                            key = scanRecord.serviceUuids.first().uuid.toString()
                        } else {
                            val uuidData = Arrays.copyOfRange(scanRecord!!.manufacturerSpecificData.valueAt(0), 11, 11 + 16)
                            key = uuidData.toHexString()
                        }

                        // Removing hyphens and cutting to 18 characters gives the same form
                        // parseOtpId() returns; for example 12345678-9abc-def0-... becomes
                        // 123456789abcdef012.
                        var keyNoHyphen = key.replace("-", "")
                        if(keyNoHyphen!!.length > 18) {
                            keyNoHyphen = keyNoHyphen.substring(0, 18)
                        }

                        // Results are only stored here; nothing reaches a listener until the timer
                        // fires.
                        mScanMap[keyNoHyphen] = result
                    }
                    ScanMode.Tagging -> {
                        val scanRecord = result.scanRecord
                        val deviceName = scanRecord?.deviceName
                        val uuid: String

                        scanRecord ?: return

                        // In this branch the uuid and the device name only feed the log line; the
                        // decision rests on rssi alone.
                        if(scanRecord.serviceUuids != null) {
                            uuid = scanRecord.serviceUuids.first().uuid.toString()
                        } else {
                            val uuidData = Arrays.copyOfRange(scanRecord!!.manufacturerSpecificData.valueAt(0), 11, 11 + 16)
                            uuid = uuidData.toHexString()
                        }
                        val rssi = result.rssi

                        val resultString = String.format("name: %s, uuid: %s, rssi: %d\n", deviceName, uuid, rssi)

                        // A passing result is delivered, and stop() then ends the scan and clears
                        // the listener, so results already queued find no listener.
                        if (mTaggedRssi <= rssi) {
                            log("result(tagging) - $resultString")
                            mOnScanResult?.invoke(callbackType, result)
                            stop()
                        }
                    }
                    ScanMode.TaggingWithUuid -> {
                        val scanRecord = result.scanRecord
                        val deviceName = scanRecord?.deviceName
                        val uuid:String

                        scanRecord ?: return

                        if(scanRecord.serviceUuids != null) {
                            uuid = scanRecord.serviceUuids.first().uuid.toString()
                        } else {
                            val uuidData = Arrays.copyOfRange(scanRecord!!.manufacturerSpecificData.valueAt(0), 11, 11 + 16)
                            uuid = uuidData.toHexString()
                        }
                        val rssi = result.rssi

                        // The service UUID is filtered by the ScanFilter that starTaggingWithUuid
                        // builds; here only the RSSI is checked.
                        val resultString = String.format("name: " + deviceName + ", uuid: " + uuid + ", rssi: " + rssi + ", uuid: " + uuid + "\n")

                        if (mTaggedRssi <= rssi) {
                            log("result(taggingWithUuid) - $resultString")
                            mOnScanResult?.invoke(callbackType, result)
                            stop()
                        }
                    }
                    ScanMode.TaggingWithOtpId -> {
                        val scanRecord = result.scanRecord
                        val deviceName = scanRecord?.deviceName
                        val uuid: String
                        val rssi = result.rssi

                        scanRecord ?: return

                        if(scanRecord.serviceUuids != null) {
                            uuid = scanRecord.serviceUuids.first().uuid.toString()
                        } else {
                            val uuidData = Arrays.copyOfRange(scanRecord!!.manufacturerSpecificData.valueAt(0), 11, 11 + 16)
                            uuid = uuidData.toHexString()
                        }

                        // parseOtpId() needs a service UUID, so a record that carries only
                        // manufacturer data makes it throw and is dropped by the catch, even
                        // though uuid was found above.
                        val otpId = parseOtpId(result)

                        val resultString = String.format("name: " + deviceName + ", uuid: " + uuid + ", rssi: " + rssi + ", otpid: " + otpId + "\n")
                        // Both the threshold and an exact string match must hold; UUID.toString()
                        // gives lowercase hex, so mOtpId must be lowercase to match.
                        if (mTaggedRssi <= result.rssi && mOtpId==otpId) {
                            log("result(taggingWithotpid) - $resultString")
                            mOnScanResult?.invoke(callbackType, result)
                            stop()
                        }
                    }
                    ScanMode.TaggedContinue -> {
                        val scanRecord = result.scanRecord
                        val deviceName = scanRecord?.deviceName
                        val uuid: String
                        val rssi = result.rssi

                        scanRecord ?: return

                        if(scanRecord.serviceUuids != null) {
                            uuid = scanRecord.serviceUuids.first().uuid.toString()
                        } else {
                            val uuidData = Arrays.copyOfRange(scanRecord!!.manufacturerSpecificData.valueAt(0), 11, 11 + 16)
                            uuid = uuidData.toHexString()
                        }
                        val resultString = String.format("name: %s, uuid: %s, rssi: %d\n", deviceName, uuid, rssi)
                        // No stop() follows, so every passing result is delivered until the caller
                        // stops the scan.
                        if (mTaggedRssi <= result.rssi) {
                            log("result(taggingContinue, taggingRssi:$mTaggedRssi, scanRssi:${result.rssi}) - $resultString")
                            mOnScanResult?.invoke(callbackType, result)
                        }
                    }
                }
            } catch (e: Exception) {
                loge(e)
            }
        }

        override fun onBatchScanResults(results: List<ScanResult>) {
            super.onBatchScanResults(results)
            // Batched results, which the platform sends when the settings use a report delay, are
            // only counted in the log and reach no listener.
            log("${results.size}")
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            loge("${errorCode}")

            // A registration failure is rethrown as SecurityException inside the callback; any
            // other code is only logged.
            if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                throw SecurityException("Need ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to get scan results")
            }
        }
    }

    /**
     * Returns false without scanning only when mBleAdapter is null.
     */
    fun start(filters: List<ScanFilter>, settings: ScanSettings, onScanResult: ((Int, ScanResult) -> Unit)): Boolean {
        if(mBleAdapter == null) {
            logw("Bluetooth adapter is off")
            return false
        }

        // The shared callback must not be in use when startScan is called, because a second
        // startScan with the same callback fails with SCAN_FAILED_ALREADY_STARTED.
        stop()

        mScanMode = ScanMode.Single
        mScanMap.clear()
        mTaggedRssi = -99
        mOnScanResult = onScanResult

        // Failures arrive later in onScanFailed, so true only means the scan was requested.
        mBleScanner.startScan(filters, settings, mScanCallback)

        return true
    }

    /**
     * duration is in seconds: 5 gives a delay of 5000 ms; values above 2147483 overflow the Int
     * product before toLong().
     */
    fun startTimer(duration: Int, filters: List<ScanFilter>, settings: ScanSettings, onScanResultTimer: ((Map<String, ScanResult>) -> Unit)): Boolean {
        if(mBleAdapter == null) {
            logw("Bluetooth adapter is off")
            return false
        }

        stop()

        mScanMode = ScanMode.Timer
        mScanMap.clear()
        mTaggedRssi = -99
        mOnScanResultTimer = onScanResultTimer

        mBleScanner.startScan(filters, settings, mScanCallback)

        // A new Timer, with its own thread, is made on each call and kept in mTimer so that stop()
        // can cancel it.
        Timer().also { mTimer = it }.schedule(object : TimerTask() {
            override fun run() {
                // Scanning is stopped before the map is handed over.
                mBleScanner.stopScan(mScanCallback)

                val scanCount = mScanMap.size
                val scanMap = mScanMap
                Log.d("scanMapCheck ", "scanMap : " + scanMap)
                log("Time's up! - scan count : $scanCount")
                // The listener gets the live mScanMap, not a copy; the next start clears it, so a
                // caller that keeps the map must copy it first.
                mOnScanResultTimer?.invoke(mScanMap)

                // stop() clears the listeners and cancels this Timer; since the call comes from
                // inside its own task, the current run still finishes.
                stop()
            }
        }, (duration * 1000).toLong())

        return true
    }

    /**
     * tagginMode picks the callback branch that runs; taggedRssi becomes the threshold those
     * branches compare against.
     */
    fun startTagging(taggedRssi: Int, tagginMode: ScanMode, filters: List<ScanFilter>, settings: ScanSettings, onScanResult: ((Int, ScanResult) -> Unit)): Boolean {
        if(mBleAdapter == null) {
            logw("Bluetooth adapter is off")
            return false
        }

        stop()

        mScanMode = tagginMode
        mScanMap.clear()
        mTaggedRssi = taggedRssi
        mOnScanResult = onScanResult

        mBleScanner.startScan(filters, settings, mScanCallback)

        return true
    }

    /**
     * Builds two filters, one on the advertised name and one on manufacturer data under
     * fManufacturerId, whose bytes are the name in UTF-8; the platform reports a result that
     * matches either filter. A null deviceName throws NullPointerException when the second filter
     * is built.
     */
    fun start(deviceName: String? = null, scanMode: Int = ScanSettings.SCAN_MODE_LOW_LATENCY, callbackMode: Int = ScanSettings.CALLBACK_TYPE_ALL_MATCHES, onScanResult: ((Int, ScanResult) -> Unit)): Boolean {
        val settings = ScanSettings.Builder()
            .setScanMode(scanMode)
            .setCallbackType(callbackMode)
            .build()

        val filterVector = Vector<ScanFilter>()
        filterVector.add(ScanFilter.Builder()
            .setDeviceName(deviceName)
            .build())
        filterVector.add(ScanFilter.Builder()
            .setManufacturerData(fManufacturerId, deviceName!!.toByteArray(charset = Charset.forName("UTF-8")))
            .build())

        val mScanFilters: List<ScanFilter> = filterVector

        return start(mScanFilters, settings, onScanResult)
    }

    /**
     * Builds the same pair of filters as the name-based start(), then delegates to the list-based
     * startTagging().
     */
    fun startTagging(taggedRssi: Int, tagginMode: ScanMode, deviceName: String? = null, scanMode: Int = ScanSettings.SCAN_MODE_LOW_LATENCY, callbackMode: Int = ScanSettings.CALLBACK_TYPE_ALL_MATCHES, onScanResult: ((Int, ScanResult) -> Unit)): Boolean {
        val settings = ScanSettings.Builder()
            .setScanMode(scanMode)
            .setCallbackType(callbackMode)
            .build()

        val filterVector = Vector<ScanFilter>()
        filterVector.add(ScanFilter.Builder()
            .setDeviceName(deviceName)
            .build())
        filterVector.add(ScanFilter.Builder()
            .setManufacturerData(fManufacturerId, deviceName!!.toByteArray(charset = Charset.forName("UTF-8")))
            .build())

        val mScanFilters: List<ScanFilter> = filterVector

        return startTagging(taggedRssi, tagginMode, mScanFilters, settings, onScanResult)
    }

    fun starTaggingWithOtpId(otpId: String, taggedRssi: Int, deviceName: String? = null,
                             scanMode: Int = ScanSettings.SCAN_MODE_LOW_LATENCY,
                             callbackMode: Int = ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                             onScanResult: ((Int, ScanResult) -> Unit)): Boolean{

        val settings = ScanSettings.Builder()
                .setScanMode(scanMode)
                .setCallbackType(callbackMode)
                .build()
        // Setting mScanMode here changes little, because startTagging() sets the same mode again;
        // mOtpId survives its stop() call and is what the callback compares against.
        mScanMode = ScanMode.TaggingWithOtpId
        mOtpId = otpId

        val filterVector = Vector<ScanFilter>()
        filterVector.add(ScanFilter.Builder()
                .setDeviceName(deviceName)
                .build())
        filterVector.add(ScanFilter.Builder()
                .setManufacturerData(fManufacturerId, deviceName!!.toByteArray(charset = Charset.forName("UTF-8")))
                .build())

        val mScanFilters: List<ScanFilter> = filterVector

        return startTagging(taggedRssi, ScanMode.TaggingWithOtpId, mScanFilters, settings, onScanResult)
    }

    fun starTaggingWithUuid(uuid: String, taggedRssi: Int, deviceName: String? = null,
                             scanMode: Int = ScanSettings.SCAN_MODE_LOW_LATENCY,
                             callbackMode: Int = ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                             onScanResult: ((Int, ScanResult) -> Unit)): Boolean{

        val settings = ScanSettings.Builder()
                .setScanMode(scanMode)
                .setCallbackType(callbackMode)
                .build()
        // uuid must be in hyphenated form, or UUID.fromString throws IllegalArgumentException
        // before any scan starts.
        mScanMode = ScanMode.TaggingWithUuid

        val filterVector = Vector<ScanFilter>()
        // One filter matching both the service UUID and the device name
        val scanFilter = ScanFilter.Builder()
                .setServiceUuid(ParcelUuid(UUID.fromString(uuid)))
                .setDeviceName(deviceName)
                .build()
        filterVector.add(scanFilter)
        filterVector.add(ScanFilter.Builder()
                .setManufacturerData(fManufacturerId, deviceName!!.toByteArray(charset = Charset.forName("UTF-8")))
                .build())

        val mScanFilters: List<ScanFilter> = filterVector

        return startTagging(taggedRssi, ScanMode.TaggingWithUuid, mScanFilters, settings, onScanResult)
    }

    /**
     * Builds the same name and manufacturer-data filters as the other overloads, then delegates to
     * the list-based startTimer().
     */
    fun startTimer(duration: Int, deviceName: String? = null, scanMode: Int = ScanSettings.SCAN_MODE_LOW_LATENCY, callbackMode: Int = ScanSettings.CALLBACK_TYPE_ALL_MATCHES, onScanResultTimer: ((Map<String, ScanResult>) -> Unit)): Boolean {
        val settings = ScanSettings.Builder()
            .setScanMode(scanMode)
            .setCallbackType(callbackMode)
            .build()

        val filterVector = Vector<ScanFilter>()
        filterVector.add(ScanFilter.Builder()
            .setDeviceName(deviceName)
            .build())
        filterVector.add(ScanFilter.Builder()
            .setManufacturerData(fManufacturerId, deviceName!!.toByteArray(charset = Charset.forName("UTF-8")))
            .build())

        val mScanFilters: List<ScanFilter> = filterVector

        return startTimer(duration, mScanFilters, settings, onScanResultTimer)
    }

    /**
     * Each Int keeps only its low 8 bits, so 0x1FF becomes -1.
     */
    private fun byteArrayOfInts(vararg ints: Int) = ByteArray(ints.size) { pos -> ints[pos].toByte() }

    /**
     * The listeners are cleared before stopScan, so any result that arrives before the stop takes
     * effect finds no listener.
     */
    fun stop() {
        mOnScanResult = null
        mOnScanResultTimer = null
        mTaggedRssi = -99
        mBleScanner.stopScan(mScanCallback)

        // cancel() drops the pending timer task, and purge() then removes cancelled tasks from the
        // Timer's queue.
        mTimer?.cancel()
        mTimer?.purge()
    }

    /**
     * With no BluetoothManager it returns before setting either handle. With the adapter off it
     * keeps the adapter and scanner it fetched, logs a warning and returns false; the constructor
     * ignores the result.
     */
    private fun initialize(context: Context): Boolean {
        val manager = context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager? ?: return false
        mBleAdapter = manager.adapter
        mBleScanner = mBleAdapter!!.bluetoothLeScanner
        if (mBleAdapter!!.isEnabled) {
            log("Bluetooth scanning is ready.")
        } else {
            logw("Bluetooth adapter is off.")
            return false
        }
        return true
    }
}
