/*
 * Flat set of protocol names that other code can switch on.
 */
package com.huawei.cloudsop.snb.sdk.utils.http.protocol;

/**
 * 协议名称枚举
 * 
 * <p>Title: ProtocolType</p>
 */
public enum ProtocolType { 
	HTTP, JDBC, LDAP,
	FTP, SFTP, FTPS,
	EMPTY, SNMP,
	FSOHTTPS,
	ITSMHTTPS,
	SQLJDBC,IR,BER
}
