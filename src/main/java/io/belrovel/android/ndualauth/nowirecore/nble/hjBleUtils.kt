package io.belrovel.android.ndualauth.nowirecore.nble

import android.os.ParcelUuid
import android.util.SparseArray

/**
 * Text forms of a scan record's manufacturer data and service data, for logs.
 */
object hjBleUtils {
    fun toString(array: SparseArray<ByteArray>?): String {
        if (array == null) return "null"
        return (0 until array.size()).joinToString(", ", "{", "}") {
            "${array.keyAt(it)}=${array.valueAt(it)?.contentToString()}"
        }
    }

    fun toString(map: Map<ParcelUuid, ByteArray>?): String {
        if (map == null) return "null"
        return map.entries.joinToString(", ", "{", "}") { "${it.key}=${it.value.contentToString()}" }
    }
}
