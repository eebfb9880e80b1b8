package com.huawei.cloudsop.snb.sdk.diagnosis.log;

/**
 * 诊断的主实体
 * 
 * 
 */
public class BizInfo extends BizCommon {
    /**
     * bizStartSource
     */
    private String bizStartSource;

    /**
     * userId
     */
    private String userId;

    /**
     * userName
     */
    private String userName;

    /**
     * instanceId
     */
    private String instanceId;

    /**
     * nodeName
     */
    private String nodeName;

    /**
     * BizInfo
     * 
     * @param bizSeqId
     *            String
     * @param bizType
     *            String
     * @param bizStartSource
     *            String
     * @param userId
     *            String
     * @param userName
     *            String
     * @param instanceId
     *            String
     * @param nodeName
     *            String
     * @param nodeIp
     *            String
     */
    public BizInfo(String bizSeqId, String bizType, String bizStartSource, String userId, String userName,
            String instanceId, String nodeName, String nodeIp) {
        super();
        // bizSeqId, bizType and nodeIp are held by BizCommon, so they are set through its setters
        // after the no-argument super constructor.
        super.setBizSeqId(bizSeqId);
        super.setBizType(bizType);
        this.bizStartSource = bizStartSource;
        this.userId = userId;
        this.userName = userName;
        this.instanceId = instanceId;
        this.nodeName = nodeName;
        super.setNodeIp(nodeIp);
    }

    /**
     * BizInfo
     */
    public BizInfo() {
        // Leaves every field null. The Builder uses this and fills the fields one by one.
        super();
    }

    /**
     * getBizStartSource
     * 
     * @return String
     */
    public String getBizStartSource() {
        return bizStartSource;
    }

    /**
     * setBizStartSource
     * 
     * @param bizStartSource
     *            String
     */
    public void setBizStartSource(String bizStartSource) {
        this.bizStartSource = bizStartSource;
    }

    /**
     * getUserId
     * 
     * @return String
     */
    public String getUserId() {
        return userId;
    }

    /**
     * setUserId
     * 
     * @param userId
     *            String
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * getUserName
     * 
     * @return String
     */
    public String getUserName() {
        return userName;
    }

    /**
     * setUserName
     * 
     * @param userName
     *            String
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * getInstanceId
     * 
     * @return String
     */
    public String getInstanceId() {
        return instanceId;
    }

    /**
     * setInstanceId
     * 
     * @param instanceId
     *            String
     */
    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * getNodeName
     * 
     * @return String
     */
    public String getNodeName() {
        return nodeName;
    }

    /**
     * setNodeName
     * 
     * @param nodeName
     *            String
     */
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * Builder
     */
    public static class Builder {
        /**
         * The Builder fills a single BizInfo in place rather than collecting values until build.
         */
        private BizInfo bizInfo;

        /**
         * Builder
         */
        public Builder() {
            bizInfo = new BizInfo();
        }

        /**
         * setBizSeqId
         * 
         * @param bizSeqId
         *            String
         * @return Builder
         */
        public Builder setBizSeqId(String bizSeqId) {
            bizInfo.setBizSeqId(bizSeqId);
            return this;
        }

        /**
         * setBizType
         * 
         * @param bizType
         *            String
         * @return Builder
         */
        public Builder setBizType(String bizType) {
            bizInfo.setBizType(bizType);
            return this;
        }

        /**
         * setBizStartSource
         * 
         * @param bizStartSource
         *            String
         * @return Builder
         */
        public Builder setBizStartSource(String bizStartSource) {
            bizInfo.setBizStartSource(bizStartSource);
            return this;
        }

        /**
         * setUserId
         * 
         * @param userId
         *            String
         * @return Builder
         */
        public Builder setUserId(String userId) {
            bizInfo.setUserId(userId);
            return this;
        }

        /**
         * setUserName
         * 
         * @param userName
         *            String
         * @return Builder
         */
        public Builder setUserName(String userName) {
            bizInfo.setUserName(userName);
            return this;
        }

        /**
         * setInstanceId
         * 
         * @param instanceId
         *            String
         * @return Builder
         */
        public Builder setInstanceId(String instanceId) {
            bizInfo.setInstanceId(instanceId);
            return this;
        }

        /**
         * setNodeName
         * 
         * @param nodeName
         *            String
         * @return Builder
         */
        public Builder setNodeName(String nodeName) {
            bizInfo.setNodeName(nodeName);
            return this;
        }

        /**
         * setNodeIp
         * 
         * @param nodeIp
         *            String
         * @return Builder
         */
        public Builder setNodeIp(String nodeIp) {
            bizInfo.setNodeIp(nodeIp);
            return this;
        }

        /**
         * build
         * 
         * @return BizInfo
         */
        public BizInfo build() {
            // Returns the same instance each time, so a setter called after build changes the
            // object already handed out.
            return bizInfo;
        }
    }

    @Override
    public String toString() {
        // Only this class's own fields are printed. bizSeqId, bizType and nodeIp from BizCommon do
        // not appear.
        return "BizInfo [bizStartSource=" + bizStartSource + ", userId=" + userId + ", userName=" + userName
                + ", instanceId=" + instanceId + ", nodeName=" + nodeName + "]";
    }

    /**
     * custom
     * 
     * @return Builder
     */
    public static Builder custom() {
        // Entry point for chaining, as OperationUtil.createRecord does:
        // BizInfo.custom().setBizSeqId(id).setBizType(type).build().
        return new Builder();
    }
}
