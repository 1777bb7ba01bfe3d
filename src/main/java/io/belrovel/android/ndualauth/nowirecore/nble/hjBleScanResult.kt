package io.belrovel.android.ndualauth.nowirecore.nble

import android.bluetooth.le.ScanResult

/**
 * A platform scan result as hjBleScanCallback hands it on.
 */
class hjBleScanResult(val scanResult: ScanResult)
