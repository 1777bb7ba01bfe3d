/*
 * Maps each protocol command to a code string made of C and three digits, with None holding C000.
 */
package io.belrovel.notpnative

enum class OPCommand(val command: String) {

    None("C000"),
    CheckVersion("C501"), CheckVersionWithNotice("C502"),

    CheckAuth("C100"), GetKeyFile("C121"), SignUpNotUsed("C125"),
    GetIpToken("C315"), SetIp("C316"), GetRotpInfo("C284"),


    Cancel("C603"), SetUserOtp("C610"), SetTranOtp("C630"),
    ExpireSession("C640"), LockIp("C650"),

    GetCell("C505"), AddNewUser("C142"), AddSite("C150"),
    GetCorpList("C152"), GetLogList("C151"),

    SignUp("C144"),


    SetPushId("C148"), GetPushMessage("C275"),


    //User Approval
    SendUserApprovalAction("C611"), SendUserApprovalCancel("C612"),

    /**
     * CheckVersion2 has its own code, C504, distinct from CheckVersion (C501) and
     * CheckVersionWithNotice (C502).
     */
    CheckVersion2("C504"), IsRegisteredSerial("C314"),

}
