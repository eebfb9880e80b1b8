package com.huawei.cloudsop.snb.sdk.diagnosis.log;

/**
 * 诊断的BC
 * 
 */
public class BizCompoundInfo {
    /**
     * bizSeqTemp
     */
    private BizSeqTemp bizSeqTemp;

    /**
     * bizInfo
     */
    private BizInfo bizInfo;

    /**
     * BizCompoundInfo
     * 
     * @param bizSeqTemp
     *            可选实体
     * @param bizInfo
     *            主实体
     */
    public BizCompoundInfo(BizSeqTemp bizSeqTemp, BizInfo bizInfo) {
        // Either part may be null. Nothing here checks them, and toString prints null for a
        // missing part.
        super();
        this.bizSeqTemp = bizSeqTemp;
        this.bizInfo = bizInfo;
    }

    /**
     * getBizSeqTemp
     * 
     * @return BizSeqTemp
     */
    public BizSeqTemp getBizSeqTemp() {
        return bizSeqTemp;
    }

    /**
     * setBizSeqTemp
     * 
     * @param bizSeqTemp
     *            BizSeqTemp
     */
    public void setBizSeqTemp(BizSeqTemp bizSeqTemp) {
        this.bizSeqTemp = bizSeqTemp;
    }

    /**
     * getBizInfo
     * 
     * @return BizInfo
     */
    public BizInfo getBizInfo() {
        return bizInfo;
    }

    /**
     * setBizInfo
     * 
     * @param bizInfo
     *            BizInfo
     */
    public void setBizInfo(BizInfo bizInfo) {
        this.bizInfo = bizInfo;
    }

    @Override
    public String toString() {
        // DiagLogUtil serializes this wrapper with fastjson through its getters, so the log holds
        // the two parts as nested objects. This toString is not used there.
        return "BizCompoundInfo [bizSeqTemp=" + bizSeqTemp + ", bizInfo=" + bizInfo + "]";
    }
}
