package com.belrovel.shopcareap.opentmgr.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfirmCodeRegex {
    private static final String KEYWORD = "인증번호 [\\\\d+]*";

    public static String getConfirmCode(String message){
        String code = "";
        Pattern pattern = Pattern.compile("인증번호 \\[(.*?)\\]");
        Matcher matcher = pattern.matcher(message);
        while(matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }
    /**
     * Check if sms contains "인증번호".
     *
     * @param message sms message body.
     * @return true if found.
     */
    public static boolean isMyConfirmCode(String message) {
        Pattern p = Pattern.compile(KEYWORD, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(message);
        return m.find();
    }
}
