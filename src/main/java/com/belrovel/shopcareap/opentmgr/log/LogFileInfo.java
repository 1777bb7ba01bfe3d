package com.belrovel.shopcareap.opentmgr.log;

/**
 * One log file: its name and its path.
 */
public class LogFileInfo {

    String fileName;
    String filePath;

    public LogFileInfo(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
