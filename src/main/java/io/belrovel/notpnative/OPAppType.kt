/*
 * Maps each app variant to a three-part dotted code string, where each iOS and Android pair shares
 * its first two parts.
 */
package io.belrovel.notpnative

enum class OPAppType(val code: String) {
    /**
     * iOS codes end in .1 and the Android codes below end in .0, so IosDualCheck is 1.2.1 and
     * AndroidDualCheck is 1.2.0.
     */
    IosFileOtp("0.0.1"),
    IosFileOtpPackage("0.1.1"),
    IosDualOtp("1.0.1"),
    IosDualCheck("1.2.1"),
    IosDualLogin("1.3.1"),
    IosTruePass("2.0.1"),
    IosOneIdPassword("3.0.1"),
    IosAutoPasswordB2C("4.0.1"),
    IosAutoPasswordEnt("5.0.1"),
    IosTruePassWisehub("9.0.1"),

    AndroidFileOtp("0.0.0"),
    AndroidFileOtpPackage("0.1.0"),
    AndroidDualOtp("1.0.0"),
    AndroidDualCheck("1.2.0"),
    AndroidDualLogin("1.3.0"),
    AndroidTruePass("2.0.0"),
    AndroidOneIdPassword("3.0.0"),
    AndroidAutoPasswordB2C("4.0.0"),
    AndroidAutoPasswordEnt("5.0.0"),
    AndroidTruePassWisehub("9.0.0");

}
