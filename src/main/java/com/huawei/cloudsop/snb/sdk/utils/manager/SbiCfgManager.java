/*
 * Holds one shared Properties object, which getNbiConfigProp hands out for callers to fill, and
 * reads two boolean flags from it; a missing key counts as false.
 */
package com.huawei.cloudsop.snb.sdk.utils.manager;

import java.util.Properties;

public final class SbiCfgManager {
    private static Properties nbiConfigProp = new Properties();

    public static boolean isMoreInfo(){
        if(null ==nbiConfigProp){
            return false;
        }
        if(null == nbiConfigProp.get("isMoreInfo")){
            return false;
        }
        // Only the exact text "true" turns a flag on, so "TRUE" or " true" gives false; the same
        // rule holds for isCheckCertificate.
        return "true".equals(nbiConfigProp.get("isMoreInfo").toString())?true:false;
    }

    public static Properties getNbiConfigProp() {
        return nbiConfigProp;
    }
    public static boolean isCheckCertificate(){
        if(null ==nbiConfigProp){
            return false;
        }
        if(null == nbiConfigProp.get("isCheckCertificate")){
            return false;
        }
        return "true".equals(nbiConfigProp.get("isCheckCertificate").toString())?true:false;
    }

}
