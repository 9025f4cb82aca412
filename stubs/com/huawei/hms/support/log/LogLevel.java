// Stand-in for Huawei Mobile Services (HMS), not on this machine: log level of HMSDebugger.
package com.huawei.hms.support.log;

public enum LogLevel {
    DEBUG
}
