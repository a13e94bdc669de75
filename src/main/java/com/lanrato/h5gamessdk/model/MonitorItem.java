package com.lanrato.h5gamessdk.model;

/**
 * One step of a monitored business flow, with its timing (ms).
 */
public class MonitorItem {

    private String bizId = "";
    private String step = "";
    private String result = "";
    private String logInfo = "";
    private long startTime;
    private long endTime;

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setLogInfo(String logInfo) {
        this.logInfo = logInfo;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        endTime = 0;
    }

    public void end() {
        endTime = System.currentTimeMillis();
    }

    /**
     * @return end - start, or 0 while the item has not ended
     */
    public long getDuration() {
        return endTime == 0 ? 0 : endTime - startTime;
    }

    @Override
    public String toString() {
        return "bizId=" + bizId + ", step=" + step + ", result=" + result + ", logInfo=" + logInfo;
    }
}
