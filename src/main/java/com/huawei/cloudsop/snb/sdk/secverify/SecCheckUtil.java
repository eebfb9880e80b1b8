package com.huawei.cloudsop.snb.sdk.secverify;

import com.huawei.cloudsop.snb.sdk.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections.CollectionUtils;

/**
 * Compares configuration values against a baseline and grades the risk. The element list, each
 * exValue map and each config list are changed in place.
 */
public class SecCheckUtil {
    /**
     * BINARY_* values are bit flags that are OR-ed across items, while the plain levels are what
     * getFinalRisk reports. For example, flags 1 | 4 = 5 give HIGH_RISK (3).
     */
    public static final int BINARY_HIGH_RISK = 4;
    public static final int BINARY_MEDIUM_RISK = 2;
    public static final int BINARY_LOW_RISK = 1;
    public static final int BINARY_NO_RISK = 0;

    public static final int HIGH_RISK = 3;
    public static final int MEDIUM_RISK = 2;
    public static final int LOW_RISK = 1;
    public static final int NO_RISK = 0;
    public static final int INVALID_RISK = -1;

    /**
     * Only elements that still carry risk stay in configElementList, so the caller's list holds
     * just the findings afterwards.
     */
    public static Map<String, Object> checkConfigRisk(List<SecConfigElement> configElementList, HashMap<String, List> inBaseLine) {
        int iWholeRiskResult = 0;
        Iterator<SecConfigElement> itor = configElementList.iterator();
        while (itor.hasNext()) {
            List<String> riskDetailList = new ArrayList<String>();
            SecConfigElement configElement = itor.next();
            int singleItemRisk = getRisk(inBaseLine, configElement, riskDetailList);
            // if security risk level is none, remove it from configElementList
            if (SecCheckUtil.NO_RISK == singleItemRisk) {
                // Removing through the iterator avoids ConcurrentModificationException while
                // walking the list.
                itor.remove();
            } else {
                // overwrite the value of detail, appending the risk descriptions
                iWholeRiskResult = singleItemRisk | iWholeRiskResult;
                // The detail becomes, for example, "name: [desc1, desc2]", with one description
                // per config that falls outside the baseline.
                String oneItemDetail = configElement.getDetail() + ": " + riskDetailList.toString();
                configElement.setDetail(oneItemDetail);
            }
        }

        Map<String, Object> resp = new HashMap<String, Object>();
        // An empty or fully compliant list ORs nothing, so the result is NO_RISK.
        resp.put("result", getFinalRisk(iWholeRiskResult));
        resp.put("detail", JsonUtil.getJson(configElementList));

        return resp;
    }

    public static int getRisk(HashMap<String, List> inBaseLine, SecConfigElement configElement, List<String> riskDetailList) {
        int singleItemRisk = SecCheckUtil.NO_RISK;
        Map<String, SecConfigModel> exValue = configElement.getExValue();
        Iterator<Entry<String, SecConfigModel>> itor = exValue.entrySet().iterator();
        while (itor.hasNext()) {
            // Each call consumes exactly one entry from itor, which is what moves this loop
            // forward. An empty exValue gives NO_RISK.
            singleItemRisk = getSingleItemRisk(itor, inBaseLine, riskDetailList, singleItemRisk);
        }
        return singleItemRisk;
    }

    private static int getSingleItemRisk(Iterator<Entry<String, SecConfigModel>> itor, HashMap<String, List> inBaseLine,
            List<String> riskDetailList, int singleItemRisk) {
        Entry<String, SecConfigModel> entry = itor.next();
        String configName = entry.getKey();
        List<String> configValue = entry.getValue().getConfig();
        int risk = entry.getValue().getRiskLevel();
        String desc = entry.getValue().getDescription();
        List<String> baseLine = inBaseLine.getOrDefault(configName, new ArrayList<String>());

        // Only the values absent from the baseline remain (all of them when the name has no
        // baseline), and the model's own list is modified.
        configValue.removeAll(baseLine);
        /*
         * The configElement items that are not in the baseline are included in the result. 
         * As long as one risk item is found, the current configuration item risk must be recorded.
         */

        if (CollectionUtils.isEmpty(configValue)) {
            // Entries fully covered by the baseline are dropped from exValue, so they are left out
            // of the reported detail.
            itor.remove();
        } else {
            riskDetailList.add(desc);
            singleItemRisk = singleItemRisk | risk;
        }
        return singleItemRisk;
    }

    /**
     * The highest set bit wins: 6 (medium and high) gives HIGH_RISK, and 3 (low and medium) gives
     * MEDIUM_RISK.
     */
    public static int getFinalRisk(int iWholeRiskResult) {
        // get final risk, compare BINARY_HIGH_RISK(100), BINARY_MEDIUM_RISK(010),
        // BINARY_LOW_RISK(001) and NO_RISK(000)

        if ((iWholeRiskResult & BINARY_HIGH_RISK) == BINARY_HIGH_RISK) {
            return HIGH_RISK;
        } else if ((iWholeRiskResult & BINARY_MEDIUM_RISK) == BINARY_MEDIUM_RISK) {
            return MEDIUM_RISK;
        } else if ((iWholeRiskResult & BINARY_LOW_RISK) == BINARY_LOW_RISK) {
            return LOW_RISK;
        } else {
            return NO_RISK;
        }
    }

    public static Map<String, Object> buildNoRiskResp(String detail) {
        Map<String, Object> resp = new HashMap<String, Object>();
        resp.put("result", NO_RISK);
        resp.put("detail", detail);
        return resp;
    }

    public static Map<String, Object> buildInvalidRiskResp(String detail) {
        Map<String, Object> resp = new HashMap<String, Object>();
        resp.put("result", INVALID_RISK);
        resp.put("detail", detail);
        return resp;
    }
}
