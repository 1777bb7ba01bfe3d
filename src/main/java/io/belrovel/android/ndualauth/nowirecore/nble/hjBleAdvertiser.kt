/*
 * Builds and runs one BLE advertisement from the local adapter. Callers queue extra service UUIDs
 * and UTF-8 service data with addServiceUuid() and addServiceData(). start() then checks the
 * adapter, renames it, merges the queued entries behind a primary service UUID and hands the
 * settings, the data and the shared mAdvCallback to the platform, which reports the outcome there
 * later. stop() empties both queues and stops advertising through that same callback object, so
 * entries must be added again before the next start(). createAdvertiseData() and
 * createManufactureData() build a separate manufacturer-data payload and leave the queued state
 * alone.
 */
package io.belrovel.android.ndualauth.nowirecore.nble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context
import android.content.pm.PackageManager
import android.os.ParcelUuid
import io.belrovel.android.ndualauth.nowirecore.nlog.log
import io.belrovel.android.ndualauth.nowirecore.nlog.loge
import io.belrovel.android.ndualauth.nowirecore.nlog.logw
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.util.UUID

/**
 * Wraps one BluetoothAdapter's LE advertiser. The handles are set by initialize() during
 * construction, and the constructor does not check its result. With Bluetooth off the platform
 * gives no advertiser; start() fetches it once Bluetooth is on.
 */
class hjBleAdvertiser constructor(val mContext: Context) {

    /**
     * Service UUID List
     */
    var mServiceUuids = ArrayList<ParcelUuid>()

    /**
     * Service Data List
     */
    val mServiceData = HashMap<ParcelUuid, ByteArray>()

    /**
     * Assigned only by initialize(); start() reads it for its enabled and advertising-support
     * checks and to set the device name.
     */
    private lateinit var mBleAdapter: BluetoothAdapter
    private var mBleScanner: BluetoothLeScanner? = null
    private var mBleAdvertiser: BluetoothLeAdvertiser? = null

    /**
     * UUID.fromString needs the hyphenated text form and throws IllegalArgumentException
     * otherwise; adding the same UUID twice puts it in the list twice, and start() passes both
     * copies to the builder.
     */
    fun addServiceUuid(uuid: String) {
        val newUuid = ParcelUuid(UUID.fromString(uuid))
        mServiceUuids.add(newUuid)
    }

    /**
     * Add the service data
     *
     * @param uuid The UUID
     * @param data The data string
     */
    fun addServiceData(uuid: String, data: String) {
        val newUuid = ParcelUuid(UUID.fromString(uuid))
        // Entries are keyed by UUID, so a second call with the same UUID replaces the earlier
        // bytes; the text is stored as UTF-8, so "abc" takes 3 bytes.
        mServiceData[newUuid] = buildDataPacket(data)
    }

    /**
     * Start advertising
     */
    fun start(deviceName: String, serviceUuid: UUID,
              advertiseMode: Int = AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY,
              advertiseTxPower: Int = AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM,
              connectable: Boolean = false): Boolean {

        // This check runs before any feature lookups and returns false without logging anything.
        if (!mBleAdapter.isEnabled) {
            return false
        }

        // Check if the device supports Bluetooth LE
        if (!mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            logw("No Bluetooth LE Support.")
            return false
        }

        // Check if Bluetooth LE advertising is available
        if (!mBleAdapter.isMultipleAdvertisementSupported) {
            logw("No Advertising Support.")
            return false
        }


        // Renames the local adapter itself, not only this advertisement; stop() does not restore
        // the old name. The settings below use a timeout of 0, so advertising runs until
        // stopAdvertising is called.
        mBleAdapter.name = deviceName

        // Set up Bluetooth LE Advertise mode
        val builder = AdvertiseSettings.Builder()
            .setAdvertiseMode(advertiseMode)
            .setConnectable(connectable)
            .setTimeout(0)
            .setTxPowerLevel(advertiseTxPower)

        // Build advertise settings
        val settings = builder.build()

        // Set up advertise Data
        val data = AdvertiseData.Builder()
            .addServiceUuid(ParcelUuid(serviceUuid))
            .setIncludeDeviceName(true)
            .setIncludeTxPowerLevel(false)
            .apply { mServiceUuids.forEach { addServiceUuid(it) } }
            .apply { mServiceData.forEach { (uuid, bytes) -> addServiceData(uuid, bytes) } }
            .build()


        // Everything above goes into one legacy payload of 31 bytes; a 128-bit service UUID with
        // its 2-byte header already takes 18, so extra UUIDs, service data and the device name can
        // lead to ADVERTISE_FAILED_DATA_TOO_LARGE in mAdvCallback.
        try {
            if (mBleAdvertiser == null) mBleAdvertiser = mBleAdapter.bluetoothLeAdvertiser
            // The outcome arrives later in mAdvCallback; if the adapter still gives no advertiser,
            // the safe call does nothing.
            mBleAdvertiser?.startAdvertising(settings, data, mAdvCallback)
        } catch (e: IllegalStateException) {
            loge(e)
        }
        // true only means the checks passed and the request was made, not that advertising
        // started.
        return true
    }

    /**
     * Stop advertising
     */
    fun stop() {
        // After this, the next start() advertises only its primary service UUID unless entries are
        // queued again.
        mServiceUuids.clear()
        mServiceData.clear()
        // The platform finds the advertising set to stop by the callback instance, so this must be
        // the same object that start() passed.
        mBleAdvertiser?.stopAdvertising(mAdvCallback)
    }

    /**
     * Advertise callback
     */
    private var mAdvCallback: AdvertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            super.onStartSuccess(settingsInEffect)
            log("LE Advertise Started.")
        }

        override fun onStartFailure(errorCode: Int) {
            // Only these five codes get a log line; any other code passes silently.
            when (errorCode) {
                ADVERTISE_FAILED_DATA_TOO_LARGE -> {
                    logw("LE Advertise Failed: ADVERTISE_FAILED_DATA_TOO_LARGE($errorCode)")
                }
                ADVERTISE_FAILED_TOO_MANY_ADVERTISERS -> {
                    logw("LE Advertise Failed: ADVERTISE_FAILED_TOO_MANY_ADVERTISERS($errorCode)")
                }
                ADVERTISE_FAILED_ALREADY_STARTED -> {
                    logw("LE Advertise Failed: ADVERTISE_FAILED_ALREADY_STARTED($errorCode)")
                }
                ADVERTISE_FAILED_INTERNAL_ERROR -> {
                    logw("LE Advertise Failed: ADVERTISE_FAILED_INTERNAL_ERROR($errorCode)")
                }
                ADVERTISE_FAILED_FEATURE_UNSUPPORTED -> {
                    logw("LE Advertise Failed: ADVERTISE_FAILED_FEATURE_UNSUPPORTED($errorCode)")
                }
            }
            super.onStartFailure(errorCode)
        }
    }

    /**
     * Runs after the field initializers above it, so the handles that initialize() assigns are not
     * reset by their = null initializers.
     */
    init {
        initialize(mContext)
    }

    fun createAdvertiseData(manufactureId: Int = 0x004C,
                            proximityUuid: UUID,
                            major: Int,
                            minor: Int,
                            txPower: Byte): AdvertiseData {
        // The result holds only manufacturer data under manufactureId; start() does not use it, so
        // the caller must advertise it separately.
        val builder = AdvertiseData.Builder()
        builder.addManufacturerData(manufactureId, createManufactureData(proximityUuid, major, minor, txPower))
        return builder.build()
    }

    fun createManufactureData(proximityUuid: UUID, major: Int, minor: Int, txPower: Byte): ByteArray {
        // 23 bytes in all: 2 fixed header bytes, 16 UUID bytes, 2 for major, 2 for minor and 1 for
        // txPower.
        val manufacturerData = ByteArray(23)
        val byteBuffer = ByteBuffer.wrap(manufacturerData)
        byteBuffer.order(ByteOrder.BIG_ENDIAN)
        byteBuffer.put(0x02)
        byteBuffer.put(0x15)
        // Writing both halves as big-endian longs puts the UUID's bytes in the same order as its
        // text form.
        byteBuffer.putLong(proximityUuid.mostSignificantBits)
        byteBuffer.putLong(proximityUuid.leastSignificantBits)
        // toShort() keeps the low 16 bits, so 70000 becomes 4464, and 40000 becomes -25536, stored
        // as the bytes 0x9C 0x40.
        byteBuffer.putShort(major.toShort())
        byteBuffer.putShort(minor.toShort())
        byteBuffer.put(txPower)
        return manufacturerData
    }

    /**
     * Initialize BluetoothAdapter, BT LE Scanner and BT LE Advertiser
     *
     * @param context The context
     */
    private fun initialize(context: Context) : Boolean {
        // Returning here leaves the adapter handle unset, and start() or stop() then throws
        // UninitializedPropertyAccessException.
        val manager = context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager? ?: return false
        // The scanner and advertiser are fetched here; with Bluetooth off the platform gives null
        // for both.
        mBleAdapter = manager.adapter

        // Bluetooth LE Scanner
        mBleScanner = mBleAdapter.bluetoothLeScanner

        // Bluetooth LE Advertiser
        mBleAdvertiser = mBleAdapter.bluetoothLeAdvertiser
        // The enabled check is tested first, so with Bluetooth off the advertising-support check
        // is never reached.
        return when {
            !mBleAdapter.isEnabled -> {
                loge("Bluetooth Adapter is off.")
                false
            }
            !mBleAdapter.isMultipleAdvertisementSupported -> {
                loge("Bluetooth Advertisements are not supported.")
                false
            }
            else -> true
        }
    }

    companion object {
        private const val TAG = "hjBleAdvertiser"

        private val PERMISSIONS = 100

        // Advertise Data Type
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
         * Returns a new two-byte array of zeros on each call.
         */
        fun buildTempPacket(): ByteArray {
            // 2 Bytes
            val data = ByteArray(2)
            data[0] = 0
            data[1] = 0
            return data
        }

        /**
         * UTF-8 uses one byte per ASCII character and two to four for others, so the result can be
         * longer than the string.
         */
        fun buildDataPacket(data: String) : ByteArray {
            val charset = Charset.forName("UTF-8")
            return data.toByteArray(charset)
        }
    }
}
