package com.belrovel.shopcareap.opentmgr.utils;

import java.util.Date;

public class Timespan extends Times {
    public Timespan(Date version, Date end)
    {
        super();
        times = end.getTime() - version.getTime();
    }

    public static long getCurrentTimeMilliseconds(){
        Date currentTime = new Date();
        return currentTime.getTime();

    }

    public static long getDiffTimeSeconds(long timeMilliseconds, long result){
        return  (result - timeMilliseconds) / 1000;
    }

    public static long getDiffTimeMilliseconds(long timeMilliseconds, long result){
       return (result - timeMilliseconds);
    }

}
