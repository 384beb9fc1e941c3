/*
 * Prints accepted priorities to the console through PrinterUtils. The level list starts empty, so
 * nothing is printed until setLogLevels is called.
 */
package com.fentaria.loglib.strategy.log;

import com.fentaria.loglib.utils.PrinterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogcatLogStrategy implements ILogStrategy{

    private List<String> mLogLevels = new ArrayList<>();

    @Override
    public void log(String priority, String tag, String message) {
        if(mLogLevels.contains(priority)){
            // Locks the same class object as DiskLogStrategy, so console and file output are
            // serialized together.
            synchronized(DiskLogStrategy.class){
                PrinterUtils.printConsole( priority,tag,message);
            }
        }
    }

    public LogcatLogStrategy setLogLevels(String... logLevels) {
        setLogLevels(Arrays.asList(logLevels));
        return this;
    }

    public LogcatLogStrategy setLogLevels(List<String> logLevels)
        {
            // Stores the caller's list itself, so later changes the caller makes to that list
            // change which priorities pass the filter.
            mLogLevels = logLevels;
            return this;
        }





}
