/*
 * Stand-in for the platform's remote-service ExceptionArgs: the arguments of an error's
 * description, reason and advice texts.
 */
package com.huawei.bsp.remoteservice.exception;

/**
 * Description, reason and advice arguments of a {@link ServiceException}.
 */
public class ExceptionArgs {
    private String[] descArgs;

    private String[] reasonArgs;

    private String[] adviceArgs;

    public String[] getDescArgs() {
        return descArgs;
    }

    public void setDescArgs(String[] descArgs) {
        this.descArgs = descArgs;
    }

    public String[] getReasonArgs() {
        return reasonArgs;
    }

    public void setReasonArgs(String[] reasonArgs) {
        this.reasonArgs = reasonArgs;
    }

    public String[] getAdviceArgs() {
        return adviceArgs;
    }

    public void setAdviceArgs(String[] adviceArgs) {
        this.adviceArgs = adviceArgs;
    }
}
