/*
 * Task types, each tied to a lowercase string, with a reverse lookup from that string back to the
 * constant.
 */
package com.huawei.cloudsop.snb.sdk.constant;

import java.util.HashMap;
import java.util.Map;

public enum TaskType {
    INIT("init"),
    START("start"),
    NORTHBOUND("northbound"),
    INTERIM("interim"),
    FINAL ( "final"),
    INVAID ( "invalid"),
    TRACINGOFF ( "tracingoff");

    private final String type;
    private static Map<String, TaskType> typeMap = new HashMap<String, TaskType>();

    static {
        for (TaskType task : TaskType.values()){
            typeMap.put(task.type, task);
        }
    }
    public static TaskType getOpsStatus(String type){
        return typeMap.get(type);
    }

    TaskType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
