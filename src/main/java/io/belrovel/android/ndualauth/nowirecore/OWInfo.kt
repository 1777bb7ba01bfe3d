package io.belrovel.android.ndualauth.nowirecore

object OWInfo {

    object Env {

    }

    /**
     * Fixed identifiers for reference data and the first-run check.
     */
    object Ref {

        // 레퍼런스 데이터의 도메인
        val refDomain = "io.belrovel.android.owirewrap.referenceDataId"

        // 최초 동작 확인을 위한 키 ID 값
        val reffirstrunid = "reffirstrunid"

        // 레퍼런스 데이터의 키 ID 값
        val refdataid = "refdataid"
    }
}
