/*
 * Builds and runs a BLE advertisement on the device's adapter. Callers queue extra service UUIDs
 * and UTF-8 service data with addServiceUuid and addServiceData. start() then checks the adapter
 * state and sets the adapter name. It merges its own service UUID with the queued entries into one
 * packet and hands that packet to the advertiser together with mAdvCallback. stop() empties both
 * queues and stops advertising through that same callback object, so entries must be added again
 * before the next start. createManufactureData and createAdvertiseData separately lay out a
 * 23-byte beacon payload as manufacturer-specific data.
 */
package io.fendetro.ncore.nble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.ParcelUuid
import io.fendetro.ncore.nlog.loge
import io.fendetro.ncore.nlog.log
import io.fendetro.ncore.nlog.logw
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.util.UUID

/**
 * Holds one adapter, scanner and advertiser, taken from the application context when constructed.
 * If no BluetoothManager is available, the adapter stays unset and any later call that reads it
 * throws UninitializedPropertyAccessException. With Bluetooth off the platform gives no advertiser;
 * start() fetches it once Bluetooth is on.
 */
class hjBleAdvertiser(val mContext: Context) {
    private lateinit var mBleAdapter: BluetoothAdapter
    private var mBleAdvertiser: BluetoothLeAdvertiser? = null
    private var mBleScanner: BluetoothLeScanner? = null

    /**
     * Holds one byte array per UUID, so a second addServiceData call with the same UUID replaces
     * the earlier data instead of adding an entry.
     */
    val mServiceData = HashMap<ParcelUuid, ByteArray>()
    /**
     * Unlike mServiceData, this list keeps duplicates, so adding the same UUID twice puts it into
     * the packet twice.
     */
    var mServiceUuids = ArrayList<ParcelUuid>()


    /**
     * Property initializers and init blocks run in declaration order, so this runs before
     * mAdvCallback below is assigned and initialize must not use that callback. The Boolean that
     * initialize returns is discarded here.
     */
    init {
        initialize(mContext)
    }

    fun addServiceUuid(uuid: String) {
        // UUID.fromString throws IllegalArgumentException for text not in hyphenated hex form, and
        // nothing here catches it.
        val parcelUuid = ParcelUuid(UUID.fromString(uuid))
        mServiceUuids.add(parcelUuid)
    }

    fun addServiceData(uuid: String, data: String) {
        val parcelUuid = ParcelUuid(UUID.fromString(uuid))
        // The text is stored as its UTF-8 bytes through buildDataPacket; for example "AB" becomes
        // the two bytes 0x41 0x42.
        mServiceData[parcelUuid] = buildDataPacket(data)
    }


    /**
     * Returns false without advertising when Bluetooth is off, LE is unsupported or multiple
     * advertisement is unsupported, checked in that order. A true result only means the packet was
     * handed over; whether advertising actually started is reported later to mAdvCallback.
     */
    fun start(deviceName: String,
              serviceUuid: UUID,
              advertiseMode: Int = AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY,
              advertiseTxPower: Int = AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM,
              connectable: Boolean = false): Boolean {
        if (!mBleAdapter.isEnabled) {
            // TODO: notify user that BT must be ON; the enable request is built but not launched
            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            return false
        }
        if (!mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // TODO: fix this to notify user that bt le support is required
            logw("No Bluetooth LE Support.")
            return false
        }
        if (!mBleAdapter.isMultipleAdvertisementSupported) {
            // TODO: fix this to notify user that device does't support mulitple advertising
            logw("No Advertising Support.")
            return false
        }

        // Set custom device name for bluetooth advertising
        mBleAdapter.name = deviceName

        // Create advertising settings
        val settingsBuilder = AdvertiseSettings.Builder()
        // advertiseMode and advertiseTxPower are passed through unchecked and are expected to be
        // AdvertiseSettings constants, as the defaults are.
        settingsBuilder.setAdvertiseMode(advertiseMode)
        settingsBuilder.setTxPowerLevel(advertiseTxPower)
        settingsBuilder.setConnectable(connectable)
        settingsBuilder.setTimeout(0) // 0 for advertising without time limit
        val settings = settingsBuilder.build()


        // Create advertising data packet
        val dataBuilder = AdvertiseData.Builder()
        // The serviceUuid argument goes in first, followed by every queued UUID and service-data
        // entry; nothing checks whether a queued UUID equals serviceUuid.
        dataBuilder.addServiceUuid(ParcelUuid(serviceUuid))
        // The included name is the adapter name set just above from deviceName, so it shares the
        // packet with the service UUIDs and data.
        dataBuilder.setIncludeDeviceName(true)
        dataBuilder.setIncludeTxPowerLevel(false)
        mServiceUuids.forEach { dataBuilder.addServiceUuid(it) }
        mServiceData.forEach { (uuid, bytes) -> dataBuilder.addServiceData(uuid, bytes) }
        val data = dataBuilder.build()

        try {
            // If the adapter still yields no advertiser, the safe call skips startAdvertising and
            // start() still returns true.
            if (mBleAdvertiser == null) mBleAdvertiser = mBleAdapter.bluetoothLeAdvertiser
            mBleAdvertiser?.startAdvertising(settings, data, mAdvCallback)
        } catch (e: IllegalStateException) {
            loge(e)
        }

        return true
    }

    fun stop() {
        // Because the queues are cleared here, the next start() advertises only its serviceUuid
        // plus whatever is added afterwards.
        mServiceUuids.clear()
        mServiceData.clear()

        // The platform identifies the advertising by the callback instance, so this must be the
        // same mAdvCallback object that was given to startAdvertising. The call is skipped if no
        // advertiser was ever obtained.
        mBleAdvertiser?.stopAdvertising(mAdvCallback)
    }

    /**
     * Only logs results, and start() does not wait for them. Error codes other than the five
     * listed below produce no log line.
     */
    private var mAdvCallback: AdvertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            super.onStartSuccess(settingsInEffect)
            log("LE Advertise Started.")
        }

        override fun onStartFailure(errorCode: Int) {
            when (errorCode) {
                ADVERTISE_FAILED_FEATURE_UNSUPPORTED -> {
                    logw("LE Advertise Failed: " + "ADVERTISE_FAILED_FEATURE_UNSUPPORTED" + "(" + errorCode + ")")
                }
                ADVERTISE_FAILED_INTERNAL_ERROR -> {
                    logw("LE Advertise Failed: " + "ADVERTISE_FAILED_INTERNAL_ERROR" + "(" + errorCode + ")")
                }
                ADVERTISE_FAILED_ALREADY_STARTED -> {
                    logw("LE Advertise Failed: " + "ADVERTISE_FAILED_ALREADY_STARTED" + "(" + errorCode + ")")
                }
                ADVERTISE_FAILED_TOO_MANY_ADVERTISERS -> {
                    logw("LE Advertise Failed: " + "ADVERTISE_FAILED_TOO_MANY_ADVERTISERS" + "(" + errorCode + ")")
                }
                ADVERTISE_FAILED_DATA_TOO_LARGE -> {
                    logw("LE Advertise Failed: " + "ADVERTISE_FAILED_DATA_TOO_LARGE" + "(" + errorCode + ")")
                }
            }
            super.onStartFailure(errorCode)
        }
    }

    /**
     * Wraps the bytes from createManufactureData as manufacturer-specific data under
     * manufactureId; the returned AdvertiseData carries no device name or service UUIDs.
     */
    fun createAdvertiseData(
            manufactureId: Int = 76,
            proximityUuid: UUID,
            major: Int,
            minor: Int,
            txPower: Byte
    ): AdvertiseData {
        val builder = AdvertiseData.Builder()
        builder.addManufacturerData(manufactureId, createManufactureData(proximityUuid, major, minor, txPower))
        return builder.build()
    }

    fun createManufactureData(
            proximityUuid: UUID,
            major: Int,
            minor: Int,
            txPower: Byte
    ): ByteArray {
        // 23 bytes = 1 type byte + 1 length byte + 16 UUID bytes + 2 major + 2 minor + 1 tx power.
        // The length byte 0x15 (21) counts the bytes that follow it.
        val manufactureData = ByteArray(23)
        val buffer = ByteBuffer.wrap(manufactureData)
        // Big-endian order writes each multi-byte field most significant byte first. toShort keeps
        // only the low 16 bits of major and minor, so 70000 is written as 4464 (70000 - 65536).
        buffer.order(ByteOrder.BIG_ENDIAN)
        buffer.put(0x02.toByte())   // Identifies an iBeacon (one byte)
        buffer.put(0x15.toByte())   // Length = 21 (one byte)
        // Uuid = 16 bytes in total
        buffer.putLong(proximityUuid.mostSignificantBits)
        buffer.putLong(proximityUuid.leastSignificantBits)
        // major = 2 byte, network order
        buffer.putShort(major.toShort())
        // minor = 2 byte, network order
        buffer.putShort(minor.toShort())
        // txPower = 1 byte in (two's complement form)
        buffer.put(txPower)
        // The buffer wraps this array, so its puts have already filled the returned bytes.
        return manufactureData
    }

    /**
     * The adapter, scanner and advertiser are assigned before the enabled check, so they are set
     * even when this returns false; only a missing BluetoothManager leaves them unset.
     */
    private fun initialize(context: Context): Boolean {
        // bluetooth adapter
        val bluetoothManager = context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
                ?: return false
        mBleAdapter = bluetoothManager.adapter
        mBleScanner = mBleAdapter.bluetoothLeScanner
        mBleAdvertiser = mBleAdapter.bluetoothLeAdvertiser
        // ensure bluetooth is on
        if (!mBleAdapter.isEnabled) {
            loge("Bluetooth Adapter is off.")
            return false
        }
        if (!mBleAdapter.isMultipleAdvertisementSupported) {
            loge("Bluetooth Advertisements are not supported.")
            return false
        }
        return true
    }

    companion object {
        private const val TAG = "hjBleAdvertiser"

        private const val PERMISSIONS = 100
        /**
         * These codes are written in decimal here, while hjBleScanner holds the same values in
         * hex; for example 22 here is 0x16 there.
         */
        private const val DATA_TYPE_FLAGS = 1
        private const val DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 2
        private const val DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 3
        private const val DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 4
        private const val DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE = 5
        private const val DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 6
        private const val DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 7
        private const val DATA_TYPE_LOCAL_NAME_SHORT = 8
        private const val DATA_TYPE_LOCAL_NAME_COMPLETE = 9
        private const val DATA_TYPE_TX_POWER_LEVEL = 10
        private const val DATA_TYPE_SERVICE_DATA_16_BIT = 22
        private const val DATA_TYPE_SERVICE_DATA_32_BIT = 32
        private const val DATA_TYPE_SERVICE_DATA_128_BIT = 33
        private const val DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 255

        /**
         * Returns the raw UTF-8 bytes with no length or type prefix; an empty string gives an
         * empty array.
         */
        fun buildDataPacket(data: String): ByteArray {
            val byteValues = data.toByteArray(Charset.forName("UTF-8"))
            return byteValues
        }

        /**
         * Always returns the same two zero bytes; nothing is read to fill them.
         */
        fun buildTempPacket(): ByteArray {
            // temperature integer and decimal part
            return byteArrayOf(0, 0)
        }

    }

}
