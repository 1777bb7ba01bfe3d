package io.belrovel.android.ndualauth.nowirecore.nble

/**
 * The failure codes 1–6 match the values of android.bluetooth.le.ScanCallback, so platform error
 * codes can be passed through unchanged.
 */
abstract class hjBleScanCallback {
    companion object {
        /**
         * Fails to start scan as BLE scan with the same settings is already started by the app.
         */
        val SCAN_FAILED_ALREADY_STARTED = 1

        /**
         * Fails to start scan as app cannot be registered.
         */
        val SCAN_FAILED_APPLICATION_REGISTRATION_FAILED = 2

        /**
         * Fails to start scan due to an internal error.
         */
        val SCAN_FAILED_INTERNAL_ERROR = 3

        /**
         * Fails to start power optimized scan as this feature is not supported.
         */
        val SCAN_FAILED_FEATURE_UNSUPPORTED = 4

        /**
         * Fails to start scan as it is out of hardware resources.
         */
        val SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES = 5

        /**
         * Fails to start scan as application tries to scan too frequently.
         */
        val SCAN_FAILED_SCANNING_TOO_FREQUENTLY = 6

        /**
         * 0 means no failure. It is kept internal so the public codes are only failures.
         */
        internal val NO_ERROR = 0
    }

    open fun onScanResult(callbackType: Int, result: hjBleScanResult) {}
    open fun onBatchScanResults(results: List<hjBleScanResult>) {}
    open fun onScanFailed(errorCode: Int) {}
}
