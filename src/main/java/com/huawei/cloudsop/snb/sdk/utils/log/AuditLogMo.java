/*
 * Data record for one security log entry, sent by AuditLogUtils.securityLog as JSON. Lombok @Data
 * supplies the getters, equals, hashCode and toString. The hand-written setters replace Lombok's
 * void setters and return the instance, so a caller can build an entry in one chained expression
 * and pass it straight on. The nested LevelEnum carries the entry's severity. ResultEnum carries
 * the outcome and can render it as a display label for a given locale code.
 */
package com.huawei.cloudsop.snb.sdk.utils.log;

import lombok.Data;

/**
 * 安全日志数据类
 */
@Data
public class AuditLogMo
{
    private long                sn = 0;               // 专业服务记录序列号
    private long                dateTime = 0;         // 日期时间，即日志的产生时间
    private String              dateFormat = null;    // 日期格式
    /**
     * Starts null, so a caller must set it before any code that switches on the level, such as
     * AuditLogUtils.getLogSeverity. A switch on a null enum throws NullPointerException.
     */
    private LevelEnum           level = null;                  // 安全级别
    /**
     * An entry whose result is never set is reported as a failure, not as a success.
     */
    private ResultEnum          result = ResultEnum.FAILURE;              // 操作结果
    private String              operation = null;               // 操作，日志的操作描述信息，具体字段值由专业服务定义
    private String              operationSecond = null;         // 操作再描述,补充日志的操作描述信息，具体字段值由专业服务定义
    private String              targetObj = null;               // 操作对象
    private String              targetObjSecond = null;         // 操作对象再描述
    private String              userId = null;// 用户ID，即触发该日志产生的用户ID，若为系统自动产生，此项为“system”
    private String              terminal = null;                // 操作终端，触发该日志的操作终端信息，如用户的IP；若为系统自动触发日志，此项为“”
    private String              detail = null;// 详细描述,详细描述日志产生的原因，具体字段值由专业服务定义
    private String              detailSecond = null;// 详细再描述,补充详细描述日志产生的原因，具体字段值由专业服务定义
    private String              source = null;                  // 日志来源:由APS或专业服务定义

    /**
     * Every setter below follows the same pattern and returns this to allow chaining, for example
     * new AuditLogMo().setSn(1).setLevel(LevelEnum.RISK).
     */
    public AuditLogMo setSn(long sn) {
        this.sn = sn;
        return this;
    }

    public AuditLogMo setDateTime(long dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    public AuditLogMo setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
        return this;
    }

    public AuditLogMo setLevel(LevelEnum level) {
        this.level = level;
        return this;
    }

    
    public AuditLogMo setResult(ResultEnum result) {
        this.result = result;
        return this;
    }

    
    public AuditLogMo setOperation(String operation) {
        this.operation = operation;
        return this;
    }

    
    public AuditLogMo setOperationSecond(String operationSecond) {
        this.operationSecond = operationSecond;
        return this;
    }

    
    public AuditLogMo setTargetObj(String targetObj) {
        this.targetObj = targetObj;
        return this;
    }

    
    public AuditLogMo setTargetObjSecond(String targetObjSecond) {
        this.targetObjSecond = targetObjSecond;
        return this;
    }

    
    public AuditLogMo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    
    public AuditLogMo setTerminal(String terminal) {
        this.terminal = terminal;
        return this;
    }

    
    public AuditLogMo setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    
    public AuditLogMo setDetailSecond(String detailSecond) {
        this.detailSecond = detailSecond;
        return this;
    }

    
    public AuditLogMo setSource(String source) {
        this.source = source;
        return this;
    }

    /**
     * 安全日志级别枚举值
     */
    public static enum LevelEnum
    {
        WARNING,
        MINOR,
        RISK
    }

    /**
     * 安全日志中的操作结果
     */
    public static enum ResultEnum
    {
        SUCCESSFUL,
        FAILURE,
        PARTIAL_SUCCESS;
        
        /**
         * Gives a Chinese label for "zh_CN" and an English label for "en_US". Any other code,
         * including null, falls back to name(). For example, PARTIAL_SUCCESS.toString("fr_FR")
         * returns "PARTIAL_SUCCESS". The literal-first equals calls mean a null code does not
         * throw.
         */
        public String toString(String languageCode) {
            if("zh_CN".equals(languageCode)) {
                switch(this){
                case SUCCESSFUL:
                    return "成功";
                case FAILURE:
                    return "失败";
                case PARTIAL_SUCCESS:
                    return "部分成功";
                default:
                    return "失败";
                }
            } else if("en_US".equals(languageCode)) {
                switch(this){
                case SUCCESSFUL:
                    return "Successful";
                case FAILURE:
                    return "Failure";
                case PARTIAL_SUCCESS:
                    return "Partial Success";
                default:
                    return "Failure";
                }
            } else {
                return this.name();
            }
        }
    }    

}
