/*
 * Sends tagged log messages to the Android log and, separately, appends them to one text file per
 * day under a configurable root folder, while pruning older daily files. All settings are static
 * fields shared by every caller: an enable flag, a level bitmask, a tag, a prefix, the maximum
 * chunk length and the file root. Each of e, w, i and d splits the first argument's text into
 * chunks and prefixes the first chunk with the caller's file, method and line. Those methods hand
 * every chunk to appendToFile, which first runs deleteExceptFile and then appends a timestamped
 * line.
 */
package com.belrovel.otplibrary.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class L
{
    public static final String LOG_FILE_ROOT_NAME = "log_";
    /**
     * Each level is a distinct bit, so several levels can be combined in m_nLevel with bitwise OR.
     */
    public static int LOG_LEVEL_DEBUG = 0x1;
    public static int LOG_LEVEL_INFO = 0x2;
    public static int LOG_LEVEL_WARNING = 0x4;
    public static int LOG_LEVEL_ERROR = 0x8;
    /**
     * Equals 0xF (15); setLogLevel(LOG_LEVEL_ERROR | LOG_LEVEL_WARNING), i.e. 12, would keep only
     * error and warning output on the Android log.
     */
    public static int LOG_LEVEL_ALL = LOG_LEVEL_DEBUG | LOG_LEVEL_INFO | LOG_LEVEL_WARNING | LOG_LEVEL_ERROR;
    private static String PREFIX = "";
    private static String TAG = "belroVel";

    /**
     * Multiplied into milliseconds by deleteExceptFile to find the newest file day that gets
     * deleted.
     */
    private static final long mDeleteDay = 4;    // 로그파일 유지일수

    /**
     * Gates only the Android log calls; file output is controlled by m_bWriteLog and a non-empty
     * root path instead.
     */
    private static Boolean m_isEnabled = false;    // 디버깅 활성화 여부
    private static Boolean m_bPrintFunction = true;    // 함수명 출력 여부
    private static Boolean m_bWriteLog = true;
    /**
     * Used as both the cut length and the step when splitting a message; a 5000-character message
     * becomes chunks of 2048, 2048 and 904.
     */
    private static int m_nMaxLength = 2048; // 한번에 출력되는 최대 문자열 길이
    private static int m_nLevel = LOG_LEVEL_ALL;
    /**
     * Null or empty means appendToFile and deleteExceptFile return at once, so nothing is written
     * to disk until setRootFilePath is given a folder.
     */
    private static String mRootFilePath = null;

    /**
     * error 레벨 로그를 기록
     * @param   msg 출력할 메시지
     */
    public static void e(Object... msg)
    {
        String strLog, strMsg;
        // Frame 0 of a fresh exception is this method itself, so index 1 is the method that called
        // e, which supplies the file, method and line in the header.
        StackTraceElement ste = (new Exception()).getStackTrace()[1];

        // Only msg[0] is turned into text; with no arguments the string is empty and the loop
        // below logs nothing.
        if (msg.length == 0) { strMsg = ""; }
        else { strMsg = msg[0].toString(); }

        boolean bFirstPrint = true;
        // Each pass emits one chunk, then shortens strMsg or sets it to null, so the loop ends
        // after ceil(length / m_nMaxLength) passes.
        while (strMsg != null && strMsg.length() > 0)
        {
            if (strMsg.length() > m_nMaxLength) { strLog = strMsg.substring(0, m_nMaxLength); }
            else { strLog = strMsg; }

            if (bFirstPrint)
            {
                // Only the first chunk gets the header, e.g. PREFIX + "[MainActivity:onCreate:42]"
                // + text, with the method part dropped when m_bPrintFunction is false.
                strLog = PREFIX + "[" + ste.getFileName().replace(".java", "") + ":" +
                        (m_bPrintFunction?ste.getMethodName() + ":":"") + ste.getLineNumber() + "]" + strLog;

                // Masking with LOG_LEVEL_ERROR and comparing to it is true only when that bit is
                // set in m_nLevel.
                if (m_isEnabled && (m_nLevel & LOG_LEVEL_ERROR) == LOG_LEVEL_ERROR) { Log.e(TAG, strLog); }
                // The file receives the chunk whether or not logging is enabled or the level bit
                // is set.
                if (getWriteLogFile()) appendToFile(strLog);
            }
            else
            {
                // Continuation chunks carry ">> " on the Android log only; the file copy gets the
                // bare chunk.
                if (m_isEnabled && (m_nLevel & LOG_LEVEL_ERROR) == LOG_LEVEL_ERROR) { Log.e(TAG, ">> " + strLog); }
                if (getWriteLogFile()) appendToFile(strLog);
            }

            if (strMsg.length() > m_nMaxLength) { strMsg = strMsg.substring(m_nMaxLength, strMsg.length()); }
            else { strMsg = null; }
            bFirstPrint = false;
        }
    }

    /**
     * Warning 레벨 로그를 기록
     * @param   msg 출력할 메시지
     */
    public static void w(Object... msg)
    {
        String strLog, strMsg;
        // Same flow as e, with the warning bit and Log.w.
        StackTraceElement ste = (new Exception()).getStackTrace()[1];

        if (msg.length == 0) { strMsg = ""; }
        else { strMsg = msg[0].toString(); }

        boolean bFirstPrint = true;
        while (strMsg != null && strMsg.length() > 0)
        {
            if (strMsg.length() > m_nMaxLength) { strLog = strMsg.substring(0, m_nMaxLength); }
            else { strLog = strMsg; }

            if (bFirstPrint)
            {
                strLog = PREFIX + "[" + ste.getFileName().replace(".java", "") + ":" +
                        (m_bPrintFunction?ste.getMethodName() + ":":"") + ste.getLineNumber() + "]" + strLog;

                if (m_isEnabled && (m_nLevel & LOG_LEVEL_WARNING) == LOG_LEVEL_WARNING) { Log.w(TAG, strLog); }
                if (getWriteLogFile()) appendToFile(strLog);
            }
            else
            {
                if (m_isEnabled && (m_nLevel & LOG_LEVEL_WARNING) == LOG_LEVEL_WARNING) { Log.w(TAG, ">> " + strLog); }
                if (getWriteLogFile()) appendToFile(strLog);
            }

            if (strMsg.length() > m_nMaxLength) { strMsg = strMsg.substring(m_nMaxLength, strMsg.length()); }
            else { strMsg = null; }
            bFirstPrint = false;
        }
    }

    /**
     * Info 레벨 로그를 기록
     * @param   msg 출력할 메시지
     */
    public static void i(Object... msg)
    {
        String strLog, strMsg;
        // Same flow as e, with the info bit and Log.i.
        StackTraceElement ste = (new Exception()).getStackTrace()[1];

        if (msg.length == 0) { strMsg = ""; }
        else { strMsg = msg[0].toString(); }

        boolean bFirstPrint = true;
        while (strMsg != null && strMsg.length() > 0)
        {
            if (strMsg.length() > m_nMaxLength) { strLog = strMsg.substring(0, m_nMaxLength); }
            else { strLog = strMsg; }

            if (bFirstPrint)
            {
                strLog = PREFIX + "[" + ste.getFileName().replace(".java", "") + ":" +
                        (m_bPrintFunction?ste.getMethodName() + ":":"") + ste.getLineNumber() + "]" + strLog;

                if (m_isEnabled && (m_nLevel & LOG_LEVEL_INFO) == LOG_LEVEL_INFO) { Log.i(TAG, strLog); }
                if (getWriteLogFile()) appendToFile(strLog);
            }
            else
            {
                if (m_isEnabled && (m_nLevel & LOG_LEVEL_INFO) == LOG_LEVEL_INFO) { Log.i(TAG, ">> " + strLog); }
                if (getWriteLogFile()) appendToFile(strLog);
            }

            if (strMsg.length() > m_nMaxLength) { strMsg = strMsg.substring(m_nMaxLength, strMsg.length()); }
            else { strMsg = null; }
            bFirstPrint = false;
        }
    }

    /**
     * Debug 레벨 로그를 기록
     * @param   msg 출력할 메시지
     */
    public static void d(Object... msg)
    {
        String strLog, strMsg;
        // Same flow as e, with the debug bit and Log.d.
        StackTraceElement ste = (new Exception()).getStackTrace()[1];

        if (msg.length == 0) { strMsg = ""; }
        else { strMsg = msg[0].toString(); }

        boolean bFirstPrint = true;
        while (strMsg != null && strMsg.length() > 0)
        {
            if (strMsg.length() > m_nMaxLength) { strLog = strMsg.substring(0, m_nMaxLength); }
            else { strLog = strMsg; }

            if (bFirstPrint)
            {
                strLog = PREFIX + "[" + ste.getFileName().replace(".java", "") + ":" +
                        (m_bPrintFunction?ste.getMethodName() + ":":"") + ste.getLineNumber() + "]" + strLog;

                if (m_isEnabled && (m_nLevel & LOG_LEVEL_DEBUG) == LOG_LEVEL_DEBUG) { Log.d(TAG, strLog); }
                if (getWriteLogFile()) appendToFile(strLog);
            }
            else
            {
                if (m_isEnabled && (m_nLevel & LOG_LEVEL_DEBUG) == LOG_LEVEL_DEBUG) { Log.d(TAG, ">> " + strLog); }
                if (getWriteLogFile()) appendToFile(strLog);
            }

            if (strMsg.length() > m_nMaxLength) { strMsg = strMsg.substring(m_nMaxLength, strMsg.length()); }
            else { strMsg = null; }
            bFirstPrint = false;
        }
    }

    /**
     * 문자열이 한번에 출력되는 최대 길이를 반환한다.
     * @return  최대 출력 문자열 길이
     */
    public static int getMaxLength() {
        return m_nMaxLength;
    }

    public static String getPosition()
    {
        // Index 1 is the caller of getPosition; unlike the log header, the ".java" suffix is kept
        // here.
        StackTraceElement ste = (new Exception()).getStackTrace()[1];
        return "[" + ste.getFileName() + "][" + ste.getMethodName() + " " + ste.getLineNumber() + "]";
    }

    /* 현재 라인 넘버를 리턴한다. */
    public static String getLineNumber()
    {
        // Passing 2 skips getLineNumber(int) at frame 0 and this method at frame 1, so the result
        // is the line in the code that called getLineNumber().
        return getLineNumber(2);
    }

    public static String getLineNumber(int nStep)
    {
        // nStep counts frames up from this method; 1 is its direct caller.
        return "" + (new Exception()).getStackTrace()[nStep].getLineNumber();
    }

    public static String getFunctionName()
    {
        return getFunctionName(2);
    }

    public static String getFunctionName(int nStep)
    {
        return (new Exception()).getStackTrace()[nStep].getMethodName();
    }

    public static String getFileName()
    {
        return getFileName(2);
    }

    public static String getFileName(int nStep)
    {
        // Strips ".java" to match the file names shown in log headers.
        return (new Exception()).getStackTrace()[nStep].getFileName().replace(".java", "");
    }

    public static void printStackTrace() { (new Exception()).printStackTrace(); }

    /* 디버깅 레벨을 설정한다. */
    public static void setLogLevel(int nLevel) { m_nLevel = nLevel; }

    /* 한번에 출력될 최대 문자열 길이를 설정한다. */
    public static void setMaxLength(int nMaxLength) { m_nMaxLength = nMaxLength; }

    /* 디버깅 태그를 설정한다. */
    public static void setTag(String strTag) { TAG = strTag; }

    /* 각 로그 앞에 붙일 프리픽스를 설정한다. */
    public static void setPrefix(String strPrefix) { PREFIX = strPrefix; }

    /* 로그 출력시 함수명 출력 여부를 설정한다. */
    public static void printFunction(boolean bPrintFunction) { m_bPrintFunction = bPrintFunction; }

    /* 디버깅 활성화 여부를 설정한다. */
    public static void enable(Boolean isEnabled) { m_isEnabled = isEnabled; }

    /* 디버깅 활성화 여부를 반환한다. */
    public static boolean getEnable() { return m_isEnabled; }

    /* 로그 파일이 저장될 루트 경로를 설정한다. */
    public static void setRootFilePath(String strRootPath) { mRootFilePath = strRootPath; }

    /* 로그 파일이 저장될 루트 경로를 반환한다. */
    public static String getRootFilePath() { return (mRootFilePath == null || mRootFilePath.isEmpty()?"":mRootFilePath); }

    /* 로그파일 출력 여부를 설정한다. */
    public static void enabledWriteLogFile(boolean bWriteFlag) { m_bWriteLog = bWriteFlag; }

    /* 로그파일이 출력되도록 셋팅 되었는지 유무 */
    public static boolean getWriteLogFile() { return m_bWriteLog; }

    /* 현재 날자를 스트링으로 반환한다. */
    private static String getCurrentDate() {
        // yyyyMMdd gives the same day string used in the file name, and as a number it orders days
        // chronologically, which deleteExceptFile relies on.
        SimpleDateFormat oDateFormat = new SimpleDateFormat("yyyyMMdd");
        long lNow = System.currentTimeMillis();

        return oDateFormat.format(new Date(lNow));
    }

    /* 현재 날자와 시간을 '년.월.일 시:분:초.밀리초' 형태로 반환한다. */
    private static String getCurrentDateAndTime() {
        // A new formatter is built on every call, so no formatter instance is shared between
        // threads.
        SimpleDateFormat oDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
        long lNow = System.currentTimeMillis();

        return oDateFormat.format(new Date(lNow));
    }

    /* 당일 날자 파일 이름으로 오늘 로그를 남긴다. */
    public static synchronized void appendToFile(String strLog)
    {
        // Checked again here because appendToFile is public and may be called directly, not only
        // from the log methods.
        String strRootPath = getRootFilePath();
        if (strRootPath == null || strRootPath.isEmpty()) return;

        try
        {
            // Pruning runs before every single write, so each logged chunk lists and scans the
            // whole folder.
            deleteExceptFile();
            // One file per calendar day, e.g. "log_" + yyyyMMdd + ".txt"; the first write of a new
            // day starts a new file.
            String strTodayFileName = LOG_FILE_ROOT_NAME + getCurrentDate() + ".txt";    // 로그 파일 네임
            File oFile = new File(strRootPath, strTodayFileName);
            if (!oFile.exists()) { oFile.createNewFile(); }

            // Opened in append mode and closed after one line, so no writer stays open between
            // calls; synchronized keeps concurrent lines from interleaving.
            BufferedWriter buf = new BufferedWriter(new FileWriter(oFile, true));
            buf.append("[" + getCurrentDateAndTime() + "]" + strLog); // 로그 출력 시간을 앞에 붙입니다.
            // CRLF ends each line no matter which platform reads the file.
            buf.append("\r\n");
            buf.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "appendToFile Exception : " + e.getMessage());
        }
    }

    /* mDeleteDay일 이전 날자의 로그 파일 삭제 */
    private static void deleteExceptFile()
    {
        String strRootPath = getRootFilePath();
        if (strRootPath == null || strRootPath.isEmpty()) return;

        // 월/년 경계를 넘어도 올바르도록 실제 날자 계산으로 기준일을 구한다.
        long lLimitDay = Long.parseLong(new SimpleDateFormat("yyyyMMdd")
                .format(new Date(System.currentTimeMillis() - mDeleteDay * 24L * 60 * 60 * 1000)));
        // listFiles returns every entry in the folder; only names starting with the log prefix are
        // considered below.
        File oPath = new File(strRootPath);
        File oFile[] = oPath.listFiles();

        try
        {
            for (int i = 0; i < oFile.length; i++)
            {
                // The day is taken by stripping "log_" and ".txt" from the name and parsing the
                // rest; a file is removed when that day is on or before the date mDeleteDay days
                // ago, so with 4 the current day and the three before it are kept.
                if (oFile[i].getName().startsWith(LOG_FILE_ROOT_NAME) &&
                        lLimitDay >= Long.parseLong(oFile[i].getName().replace(LOG_FILE_ROOT_NAME, "").replace(".txt", "")))
                {
                    // The boolean result of delete is ignored; a file that cannot be removed is
                    // simply tried again on the next write.
                    oFile[i].delete();
                }
            }
        }
        catch (Exception e)
        {
            // Any parse or file error ends the scan for this call and is reported on the Android
            // log under the current tag.
            e.printStackTrace();
            Log.e(TAG, "deleteExceptFile Exception : " + e.getMessage());
        }
    }
}
