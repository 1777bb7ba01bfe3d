/*
 * Builds and reads OTP-bearing BLE service identifiers. makeOWireServiceUuid packs an OTP id and
 * OTP into a UUID. parseOWireInfo fills an OWScanInfo from a scan result, taking the first service
 * UUID, or else manufacturer bytes, and splitting that into otpId and otp.
 */
package io.belrovel.android.ndualauth.nowirecore

import android.bluetooth.le.ScanResult
import io.belrovel.android.ndualauth.nowirecore.nbasic.ext.hexString2Uuid
import io.belrovel.android.ndualauth.nowirecore.nbasic.ext.toHexString
import java.util.UUID

object OWHelper {

    fun makeOWireServiceUuid(otpId: String, otp: String): UUID {

        // Eight zero characters are appended, so an 18-character otpId plus a 6-character otp
        // gives 32 characters, a UUID's hex length.
        val otpHexData = otpId + otp + "00000000"
        return otpHexData.hexString2Uuid()
    }
    fun parseOWireInfo(scanResult: ScanResult): OWScanInfo {

        val owInfo = OWScanInfo()

        // #1. 기기의 이름을 리턴
        val scanRecord = scanResult.scanRecord
        if (scanRecord?.deviceName == null) {

            owInfo.deviceName = "Unknown device"

        } else {

            owInfo.deviceName = scanRecord.deviceName!!
        }

        // @note 기기의 서비스 ID(OnetimePasswordID) 를 리턴
        //  - 서비스 uuid 가 없으면 제조사 데이터의 11번째(0x0b) 부터 16bytes 를 사용

        val serviceUuids = scanRecord?.serviceUuids
        if (!serviceUuids.isNullOrEmpty()) {

            // - 등록된 Service UUID
            owInfo.serviceName = serviceUuids.first().uuid.toString()

        } else {

            val manufacturerData = scanRecord?.manufacturerSpecificData
            // Only the first manufacturer entry is read. The size check stops valueAt(0) from
            // reading an empty array.
            val packetBase = if (manufacturerData != null && manufacturerData.size() > 0) {
                manufacturerData.valueAt(0)
            } else {
                null
            }
            // The packet needs at least 27 bytes so that bytes 11 through 26 exist. Shorter
            // packets leave serviceName unset.
            if (packetBase != null && packetBase.size >= 11 + 16) {
                val key = packetBase.copyOfRange(11, 11 + 16)

                owInfo.serviceName = key.toHexString()
            }
        }

        // #2. 기기의 rssi 리턴
        owInfo.rssi = scanResult.rssi

        // #3. OTID 와 일정 관리를 위한 OTP
        val serviceArr = owInfo.serviceName.replace("-", "")
        // Dashes are stripped so a UUID string yields 32 hex characters. The first 18 become otpId
        // and the next 6 become otp, mirroring makeOWireServiceUuid.
        if (serviceArr.length >= 18 + 6) {
            owInfo.otpId = serviceArr.substring(0, 18)
            owInfo.otp = serviceArr.substring(18, 18 + 6)
        }

        return owInfo
    }
}
