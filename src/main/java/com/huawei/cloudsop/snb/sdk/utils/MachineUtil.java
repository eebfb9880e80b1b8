/*
 * Reports facts about the local host: its name, addresses resolved from that name, the current
 * process's address from the deployment library, and MAC addresses for site-local IPs.
 * getLocalHostIps and getLocalHostIpMacs both resolve the name from getHostName and keep only
 * site-local addresses. When resolution fails they log the error and return an empty list.
 * getMacByByte formats the hardware bytes found for each kept address.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import com.huawei.bsp.deploy.model.IpPortPair;
import com.huawei.bsp.deploy.util.AppVersionUtil;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * machine info.
 *
 */
public class MachineUtil {
    private static final OCLogger LOG = OCLoggerFactory.getLogger(MachineUtil.class);

    /**
     * get local machine hostname.
     * @return hostname
     */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            LOG.error("UnknownHostException", e);
        }

        // A failed lookup gives an empty string, not null. Passed to InetAddress.getAllByName, an
        // empty name resolves to loopback, which the site-local filters below then drop.
        return "";
    }

    /**
     * get the ip of hostname.
     * @param hostname hostname
     * @return host ip
     */
    public static String getIpByHostName(String hostname) {
        InetAddress inetAddress = null;
        String ip = "";

        try {
            inetAddress = InetAddress.getByName(hostname);
            ip = inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            LOG.error("UnknownHostException {}", hostname);
        }

        // Stays empty when the name cannot be resolved; the error log carries only the host name.
        return ip;
    }

    /**
     * get the ip of the current process, falling back to the float server name.
     * @return String.
     */
    public static String getLocalHostIp() {
        IpPortPair ipPort = AppVersionUtil.getInstance()
                .getProcessIRAddress(AppVersionUtil.getProcessName());
        // A missing pair and a pair with an empty IP both fall through to the float server name.
        String nodeIp = null != ipPort ? ipPort.getIp() : "";
        if (StringUtils.isNotEmpty(nodeIp)) {
            return nodeIp;
        }
        return DefaultEnvUtil.getLocalHostFloatServerName();
    }

    /**
     * get all local machine ip addresses.
     * @return ipList
     */
    public static List<String> getLocalHostIps() {
        InetAddress[] ipAddresses;
        try {
            ipAddresses = InetAddress.getAllByName(getHostName());
            List<String> ipList = new ArrayList<>(ipAddresses.length);

            for (InetAddress ipAddress : ipAddresses) {
                if (ipAddress.isSiteLocalAddress()) {
                    ipList.add(ipAddress.getHostAddress());
                }
            }

            return ipList;
        } catch (UnknownHostException e) {
            LOG.error("UnknownHostException", e);
        }
        return new ArrayList<>(0);
    }

    /**
     * get all local ip and mac address.
     * @return ipMacList
     */
    public static List<String[]> getLocalHostIpMacs() {
        InetAddress[] ipAddresses;
        try {
            ipAddresses = InetAddress.getAllByName(getHostName());
            List<String[]> ipMacList = new ArrayList<>(ipAddresses.length);
            for (InetAddress ipaddr : ipAddresses) {
                if (ipaddr.isSiteLocalAddress()) {
                    String ip = ipaddr.getHostAddress();
                    NetworkInterface network = NetworkInterface.getByInetAddress(ipaddr);
                    // No local interface, or one without a hardware address, gives an empty MAC.
                    byte[] macBytes = null == network ? null : network.getHardwareAddress();
                    String macString = null == macBytes ? "" : getMacByByte(macBytes);
                    // Each entry is a two-element array, with the IP at index 0 and the formatted
                    // MAC, or "", at index 1.
                    ipMacList.add(new String[] {ip, macString});
                }
            }
            return ipMacList;
        } catch (UnknownHostException e) {
            LOG.error("UnknownHostException", e);
        } catch (SocketException e) {
            LOG.error("SocketException", e);
        }
        return new ArrayList<>(0);
    }

    /**
     * Joins the bytes as two-digit uppercase hex separated by dashes, e.g. {0x00, 0x1A, 0xFF}
     * gives "00-1A-FF"; an empty array gives "".
     */
    private static String getMacByByte(byte[] macBytes) {
        int low8bits = 0xFF;
        StringBuilder macString = new StringBuilder();
        for (int i = 0; i < macBytes.length; i++) {
            if (i != 0) {
                macString.append('-');
            }
            // mac地址是一个字节，转为整数
            int num = macBytes[i] & low8bits;
            String str = Integer.toHexString(num);
            // Single hex digits get a leading zero: 10 becomes "a" and then "0a".
            macString.append(str.length() == 1 ? 0 + str : str);
        }
        return macString.toString().toUpperCase(Locale.getDefault());
    }

}
