/*
 * Declares a base type whose three hooks for single results, batch results and scan failures have
 * empty bodies, with failure codes 1 to 6 and an internal NO_ERROR of 0 in its companion.
 */
package io.fendetro.ncore.nble

abstract class hjBleScanCallback {
    companion object {
        internal val NO_ERROR: Int = 0
        val SCAN_FAILED_ALREADY_STARTED = 1
        val SCAN_FAILED_APPLICATION_REGISTRATION_FAILED = 2
        val SCAN_FAILED_INTERNAL_ERROR = 3
        val SCAN_FAILED_FEATURE_UNSUPPORTED = 4
        val SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES = 5
        val SCAN_FAILED_SCANNING_TOO_FREQUENTLY = 6
    }

    /**
     * These bodies are empty; a subclass overrides the ones it needs.
     */
    open fun onBatchScanResults(results: List<hjBleScanResult>) {}

    open fun onScanFailed(errorCode: Int) {}

    open fun onScanResult(callbackType: Int, result: hjBleScanResult) {}

}
