package com.belrovel.otplibrary.info;

/**
 * One named parameter carrying a String, boolean or int value. The constructor used decides which
 * value is meaningful.
 */
public class KeyValueInfo {

    String key;
    String strValue;
    boolean bValue;
    int nValue;

    /**
     * Only strValue is set; bValue is false and nValue is -1.
     */
    public KeyValueInfo(String key, String strValue)
    {
        this.key = key;
        this.strValue = strValue;

        this.bValue = false;
        this.nValue = -1;
    }

    public KeyValueInfo(String key, boolean bValue)
    {
        this.key = key;
        this.strValue = null;

        this.bValue = bValue;
        this.nValue = -1;
    }

    /**
     * nValue of -1 is also the default of the other forms, so -1 cannot be told apart from "not an
     * int".
     */
    public KeyValueInfo(String key, int nValue)
    {
        this.key = key;
        this.strValue = null;

        this.bValue = false;
        this.nValue = nValue;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public boolean isbValue() {
        return bValue;
    }

    public void setbValue(boolean bValue) {
        this.bValue = bValue;
    }

    public int getnValue() {
        return nValue;
    }

    public void setnValue(int nValue) {
        this.nValue = nValue;
    }
}
