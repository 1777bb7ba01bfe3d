package io.fendetro.ncore.nble

import android.bluetooth.le.ScanResult

/**
 * A platform scan result as hjBleScanCallback hands it on.
 */
class hjBleScanResult(val scanResult: ScanResult)
