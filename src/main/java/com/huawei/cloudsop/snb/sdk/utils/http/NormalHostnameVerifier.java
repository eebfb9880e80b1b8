/*
 * Checks that a TLS peer certificate names the host being connected to, as a javax.net.ssl
 * HostnameVerifier. The session-level verify takes the first peer certificate and passes it to the
 * certificate-level verify. That method reads the subject alternative names (SANs). If any DNS or
 * IP entry exists, it matches only against those entries, chosen by the host's kind: IPv4 by exact
 * text, IPv6 after normalising both sides, and DNS names by wildcard-aware matching. Otherwise it
 * falls back to the subject's CN. Each failed match throws SSLException, which the session-level
 * verify logs and turns into false, and an optional PublicSuffixMatcher fixed at construction adds
 * a domain-root check to DNS and CN matching.
 */
package com.huawei.cloudsop.snb.sdk.utils.http;

import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

import org.apache.hc.client5.http.psl.DomainType;
import org.apache.hc.client5.http.psl.PublicSuffixMatcher;
import org.apache.hc.core5.net.InetAddressUtils;

/**
*@Doc   主机名校验器：证书存在SAN字段时按SAN中的DNS/IP字段匹配，否则按证书主题中的CN字段匹配
*/
public class NormalHostnameVerifier implements HostnameVerifier
    {
	
	private static final OCLogger LOG = OCLoggerFactory.getLogger(NormalHostnameVerifier.class);
        
	/**
	 * Null when built with the no-argument constructor, which turns off the domain-root check in
	 * matchIdentity; otherwise DNS and CN matches must also fall under the root this matcher
	 * derives from the certificate name.
	 */
	private final PublicSuffixMatcher suffixMatcher;
	
	/**主机名类型
	 *     IPV4：IP类型的主机名
	 *     IPV6：IPV6格式主机名，可能带有方括号,通过括号判断
	 *     DNS：域名
	 */
	enum HostNameType {
	    /**
	     * IPV4 and IPV6 share code 7, the iPAddress tag that
	     * X509Certificate.getSubjectAlternativeNames uses, and DNS uses 2, the dNSName tag; the
	     * match methods compare each SAN entry's type against these codes.
	     */
	    IPV4(7),
	    IPV6(7),
	    DNS(2) ;
	    
	    final int hostType;
	    
	    HostNameType( int hostType ) {
		this.hostType = hostType;
	    }
	}
	
        /**
         * Keeps the given matcher, which may be null.
         */
        public NormalHostnameVerifier( final PublicSuffixMatcher suffixMatcher ) {
            super();
            this.suffixMatcher = suffixMatcher;
        }

        public NormalHostnameVerifier( ) {
            this( null );
        }

	/**
	*@Doc     证书验证实现
	*@param   hostname，待验证的主机名
	*@param   sslSession，SSL连接的session
	*@return  true， 表示CN字段或者DNS/IP字段中的某一项与hostname匹配成功；验证通过；false，表示匹配失败，不通过
	*/
        @Override
        public boolean verify(final String hostname, final SSLSession sslSession) {
	    try
		{
		    // getPeerCertificates throws SSLPeerUnverifiedException, an SSLException, when the
		    // peer was not authenticated, so that case also ends in false below; the peer's own
		    // certificate is at index 0.
		    Certificate[] certs = sslSession.getPeerCertificates();
		    X509Certificate x509Cert = null;
		    // A certificate that isn't X.509 leaves x509Cert null, which the next call rejects
		    // with SSLException, so the result is false rather than a cast error.
		    if(certs[0] instanceof X509Certificate)
		    {
			x509Cert = (X509Certificate)certs[0];
		    }
		    // A mismatch surfaces as an SSLException, so reaching the return means some name
		    // matched.
		    verify(hostname, x509Cert);
		    return true;
		}catch (SSLException ex)
		{
		    LOG.error("function=verify, occur SSLException, exception is: {}", ex.getMessage());
		    return false;
		}
        }

	/**
	*@Doc     证书验证处理函数
	*@param   host， 字符串，表示待验证的主机名
	*@param   certificate，X509Certifiacte类型，表示SSLSession带过来的证书
	*/
        public void verify(final String host, final X509Certificate certificate) throws SSLException {
            if ((host == null) || (certificate == null))
		throw new SSLException("Certificate verify error, host or cert is null");
            
            // The host's kind decides which SAN entries are compared: an IPv4 host only against IP
            // entries by exact text, an IPv6 host only against IP entries after normalisation, and
            // anything else only against DNS entries.
            final HostNameType hostType = getHostFormat(host);
            final List<SubjectName> subjectAlts = getSubjectAltNames(certificate);
            
            // Once the certificate has any DNS or IP SAN entry the CN is not consulted, even if no
            // entry has the host's kind; for example an IPv4 host against a certificate with only
            // DNS entries fails here.
            if ((subjectAlts != null) && !subjectAlts.isEmpty()) {
                switch (hostType) {
                    case IPV4:
                        matchIPAddress(host, subjectAlts);
                        break;
                    case IPV6:
                        matchIPv6Address(host, subjectAlts);
                        break;
                    default:
                        matchDNSName(host, subjectAlts, this.suffixMatcher);
                        break;
                }
            } else {
                final X500Principal subjectPrincipal = certificate.getSubjectX500Principal();
                // The subject is rendered in RFC 2253 form so that LdapName in extractCN can parse
                // it.
                final String cn = extractCN(subjectPrincipal.getName("RFC2253"));
                if (cn == null)
		    throw new SSLException("Certificate subject for <" + host
                            + "> doesn't contain a common name and does not have alternative names");

                // The CN goes through the same lower-casing and strict wildcard rules as a SAN DNS
                // entry.
                matchCN(host, cn, this.suffixMatcher);
                
            }
            
        }
	
	/**
	*@Doc     证书验证实现:将IPV4主机名与证书SAN中的IP字段匹配
	*@param   hostname，字符串，表示待验证的主机名
	*@param   subjectAltNames，证书中的SAN字段列表
	*/
        static void matchIPAddress(final String hostname, final List<SubjectName> subjectAltNames) throws SSLException {
            // Case-sensitive text comparison with no normalisation; the first equal type-7 entry
            // ends the method, and failure is thrown only after the whole list is tried.
            for (int i = 0; i < subjectAltNames.size(); i++) {
                final SubjectName subjectAltName = subjectAltNames.get(i);
                if ((subjectAltName.getType() == HostNameType.IPV4.hostType) && hostname.equals(subjectAltName.getValue())) {
                    return;
                }
            }
            throw new SSLPeerUnverifiedException("Certificate for <" + hostname
                    + "> doesn't match any of the subject alternative names: " + subjectAltNames);
        }

	/**
	*@Doc     证书验证实现:将IPV6主机名与证书SAN中的IP字段标准化后匹配
	*
	*@param   hostname，字符串，表示待验证的主机名
	*@param   subjectAltNames ，证书中的SAN字段列表
	*/
        static void matchIPv6Address(final String hostname, final List<SubjectName> subjectAltNames) throws SSLException {
	    // Normalising turns differently written forms into one text, e.g. '::1', '[::1]' and
	    // '0:0:0:0:0:0:0:1' all become '0:0:0:0:0:0:0:1', so they compare equal below.
	    final String normalisedHostName = normaliseAddress( hostname );
	    for (int i = 0; i < subjectAltNames.size(); i++) {
		final SubjectName subjectAltName = subjectAltNames.get(i);
		if (subjectAltName.getType() == HostNameType.IPV6.hostType) {
		    final String normalizedSubjectAltName = normaliseAddress(subjectAltName.getValue());
		    if ( normalisedHostName.equals( normalizedSubjectAltName ) ) {
			return;
		    }
		}
	    }
	    throw new SSLPeerUnverifiedException("Certificate for <" + hostname
                    + "> doesn't match any of the subject alternative names: " + subjectAltNames);
        }
	/**
	*@Doc     证书验证实现:将域名与证书SAN中的DNS字段匹配
	*
	*@param   hostname，字符串，表示待验证的主机名
	*@param   subjectAltNames ，证书中的SAN字段列表
	*@param   publicSuffixMatcher，后缀匹配对象
	*/
	 static void matchDNSName(final String hostname, final List<SubjectName> subjectAltNames,
			final PublicSuffixMatcher publicSuffixMatcher) throws SSLException {
		// Both sides are lower-cased with Locale.ROOT so matching ignores case independent of the
		// default locale; only type-2 entries take part.
		final String normalizedHostName = hostname.toLowerCase(Locale.ROOT);
		for (int i = 0; i < subjectAltNames.size(); i++) {
		    final SubjectName subjectAltName = subjectAltNames.get(i);
		    if (subjectAltName.getType() == HostNameType.DNS.hostType) {
			final String normalizedSubjectAltName = subjectAltName.getValue().toLowerCase(Locale.ROOT);
			if (matchIdentityStrict(normalizedHostName, normalizedSubjectAltName, publicSuffixMatcher)) {
			    return;
			}
		    }
		}
		throw new SSLPeerUnverifiedException("Certificate for <" + hostname
			+ "> doesn't match any of the subject alternative names: " + subjectAltNames);
	 }
	 
	/**
	*@Doc     证书验证实现:将主机名与证书的CN字段匹配
	*
	*@param   hostname，字符串，表示待验证的主机名
	*@param   commonName，证书的CN字段
	*@param   publicSuffixMatcher，后缀匹配对象
	*/
        static void matchCN(final String hostname, final String commonName,
                final PublicSuffixMatcher publicSuffixMatcher) throws SSLException {
            // Same normalisation as matchDNSName; a mismatch throws SSLPeerUnverifiedException
            // naming the CN.
            final String normalizedHostName = hostname.toLowerCase(Locale.ROOT);
            final String normalizedCommonName = commonName.toLowerCase(Locale.ROOT);
            if (!matchIdentityStrict(normalizedHostName, normalizedCommonName, publicSuffixMatcher)) {
                throw new SSLPeerUnverifiedException("Certificate for <" + hostname
                        + "> doesn't match common name of the certificate subject: " + commonName);
            }
        }

	/**
	 * True when hostname equals the root or ends with it at a label boundary: with root
	 * 'example.com', 'a.example.com' passes because the character before the 11-character suffix
	 * is '.', while 'badexample.com' fails because that character is 'd'. A null root yields
	 * false.
	 */
	static boolean matchDomainRoot(final String hostname, final String domainRootName) {
            if (domainRootName == null) {
                return false;
            }
            return hostname.endsWith( domainRootName )
                && (hostname.length() == domainRootName.length()
                        || hostname.charAt(hostname.length() - domainRootName.length() - 1) == '.');
        }
	/**
	*@Doc    域名&IP字段验证具体函数
	*@param  hostname，字符串，表示待验证的主机名
	*@param  identityName，证书的CN字段或者DNS字段
	*@param  publicSuffixMatcher，后缀匹配对象
	*@param  isStrictVerify，true表示需要严格验证
	*@return true表示验证成功
	*/
	private static boolean matchIdentity(final String hostname, final String identityName, final PublicSuffixMatcher publicSuffixMatcher, final boolean isStrictVerify )
	{
           
            // The domain-root check runs only with a matcher and a dotted host, so a single-label
            // host such as 'localhost' skips it.
            if ((publicSuffixMatcher != null) && hostname.contains(".")) {
		/// 主机名须属于证书名称的公共后缀根域
		if (!matchDomainRoot(hostname, publicSuffixMatcher.getDomainRoot(identityName, DomainType.ICANN))) {
		    return false;
		}
	    }

            // Only the first '*' acts as a wildcard; any later '*' stays literal inside the suffix
            // compared with endsWith.
            final int prefixWildcard = identityName.indexOf('*');
            if (prefixWildcard != -1) { 
              /// 通配符前后的部分分别匹配
                final String prefix = identityName.substring(0, prefixWildcard);
                final String suffix = identityName.substring(prefixWildcard + 1);
               
                if (!prefix.isEmpty() && !hostname.startsWith(prefix)) {
                    return false;
                }
               
                if (!suffix.isEmpty() && !hostname.endsWith(suffix)) {
                    return false;
                }
                // In strict mode the text the wildcard covers may not contain a dot:
                // '*.example.com' matches 'a.example.com' (remainder 'a') but not
                // 'a.b.example.com' (remainder 'a.b'); in non-strict mode both match.
                if (isStrictVerify) {
                    final String remainder = hostname.substring(prefix.length(),
                            hostname.length() - suffix.length());
                    if (remainder.contains(".")) {
                        return false;
                    }
                }
            } else {
		// Without '*' the whole identity must equal the host ignoring case, with IPv6 literals
		// normalised first.
		return verifyHost(hostname, identityName);
            }
            return true;
	}

	private static boolean verifyHost(String hostname, String identityName) 
	{
	    // An IPv6 host compared against an IPv6 literal is normalised on both sides, so
	    // differently written forms of one address match. Any other name is compared as text.
	    if (HostNameType.IPV6 == getHostFormat(hostname) && HostNameType.IPV6 == getHostFormat(identityName))
	    {
		return normaliseAddress(hostname).equalsIgnoreCase(normaliseAddress(identityName));
	    }

	    return hostname.equalsIgnoreCase(identityName);
	}
	
	/**
	 * Non-strict overload: a wildcard may cover several dot-separated labels.
	 */
	static boolean matchIdentity(final String hostname, final String identityName, final PublicSuffixMatcher publicSuffixMatcher) {
	    
	    return matchIdentity(hostname, identityName, publicSuffixMatcher, false);
	}

	/**
	 * Passes no matcher, so only the wildcard and equality rules apply, in non-strict mode.
	 */
	static boolean matchIdentity(final String hostname, final String identityName) {
	    
	    return matchIdentity(hostname, identityName, null, false);
	}

        /**
         * Strict overload used by matchDNSName and matchCN: the wildcard's share of the host may
         * not contain a dot.
         */
        static boolean matchIdentityStrict(final String hostname, final String identityName,
                final PublicSuffixMatcher publicSuffixMatcher) {
	    
	    return matchIdentity(hostname, identityName, publicSuffixMatcher, true);
        }

        /**
         * Strict matching without the domain-root check.
         */
        static boolean matchIdentityStrict(final String hostname, final String identityName) {
	    
            return matchIdentity(hostname, identityName, null, true);
        }

	/**
	*@Doc    证书的主题字段找到名称为CN的字段，并返回该字段内容，如果存在多个名称为CN的字段，则找到的是最后一个
	*
	*@param  subjectPrincipalName，主题名称
	*@return CN字段内容，不存在时返回null
	*/
        static String extractCN(final String subjectPrincipalName) throws SSLException {
            // A null subject yields null, which verify reports as a certificate with neither CN
            // nor alternative names.
            if (subjectPrincipalName == null) {
                return null;
            }
            try {
                final LdapName subjectLdapName = new LdapName(subjectPrincipalName);
                final List<Rdn> rdns = subjectLdapName.getRdns();
                // LdapName indexes RDNs from right to left, so counting down from the top index
                // walks the RFC 2253 string from its leftmost RDN; the first CN met is returned,
                // e.g. 'CN=a,OU=x,CN=b' gives 'a'.
                for (int i = rdns.size() - 1; i >= 0; i--) {
                    final Rdn rds = rdns.get(i);
                    final Attributes attributes = rds.toAttributes();
                    final Attribute cn = attributes.get("cn");
                    if (cn != null) {
                        // A CN whose value can't be read or is null is skipped and the scan moves
                        // on to the next RDN.
                        try {
                            final Object value = cn.get();
                            if (value != null) {
                                return value.toString();
                            }
                        } catch (final NoSuchElementException ignore) {
                        } catch (final NamingException ignore) {
                        }
                    }
                }
                return null;
            } catch (final InvalidNameException e) {
                 // An unparseable subject aborts verification with SSLException rather than being
                 // treated as lacking a CN.
                 throw new SSLException(subjectPrincipalName + " is not a valid X500 distinguished name");
            }
        }
		
	/**
	*@Doc    从hostname中判断是IP格式还是域名格式，如果是IP格式则判断是IPV4还是IPV6
	*
	*@param  hostname，主机名
	*@return  普通域名格式、IPV4、IPV6格式
	*/
	static HostNameType getHostFormat( final String hostname )
	{
	    if ( InetAddressUtils.isIPv4Address( hostname ) )
	    {
		return HostNameType.IPV4;
	    }
	    String hostnameTemp = hostname;
	    
	     // 处理IPV6地址的格式，可能存在方括号
            if (hostnameTemp.startsWith("[") && hostnameTemp.endsWith("]")) {
		hostnameTemp = hostname.substring(1, hostname.length() - 1);
            }
	    
	    if ( InetAddressUtils.isIPv6Address( hostnameTemp ) )
	    {
		return HostNameType.IPV6;
	    }  

	    // Everything else, including text that isn't a valid hostname, counts as DNS.
	    return HostNameType.DNS;
	}
	/**
	*@Doc    从证书中拿到SAN字段
	*@param  x509Certificate
	*@return  证书中的SAN字段
	*/
        static List<SubjectName> getSubjectAltNames(final X509Certificate x509Certificate) {
            try {
		/// 从证书中获取SubjectAlternativeNames,SAN字段
                final Collection<List<?>> subjectAlternativeNames = x509Certificate.getSubjectAlternativeNames();
                // A certificate without the SAN extension gives null here; the empty list makes
                // verify fall back to the CN.
                if (subjectAlternativeNames == null)
		{
		    return Collections.emptyList();
		}
		/// 利用SubjectName标准化SAN，只保留DNS(2)和IP(7)类型
                final List<SubjectName> result = new ArrayList<SubjectName>();
                for(List<?> subjectAlternativeName : subjectAlternativeNames){
                    // Each entry is a list with the Integer type tag first and the value second;
                    // entries shorter than two items or with a non-Integer tag are skipped.
                    Object tempType = subjectAlternativeName.size() >= 2  ? subjectAlternativeName.get(0) : null;
                    if (null == tempType)
                    {
                        continue;
                    }
                    
                    Integer hostType = null;
                    if (tempType instanceof Integer)
                    {
                        hostType  = (Integer)tempType;
                    }
		    
                    // Only dNSName (2) and iPAddress (7) entries whose value is a String are kept;
                    // other tags such as email or URI are dropped.
                    if((hostType !=null) && ((hostType == 2) || (hostType == 7))){
                        Object value = subjectAlternativeName.get(1);
                        if ( value instanceof String)
                        {
                            result.add(new SubjectName((String)value, hostType));
                        }
                    }
                }
                return result;
            } catch (final CertificateParsingException cpe) {
                // A parse failure is treated like having no SANs, so verification falls back to
                // the CN.
                return Collections.emptyList();
            }
        }
	
	/**
	*@Doc    IPV6地址可能带方括号，也可能不带方括号
	*        统一转换为标准格式
	*
	*@param  host，输入的IPV6地址，可以仅有裸的IP地址，也可能是带方括号的
	*@return 返回格式标准化的IPV6地址
	*/
	static String  normaliseAddress(final String host) {
		// Null is passed back unchanged.
		if (host == null) {
			return host;
		}

		try {
			// For an address literal InetAddress.getByName parses the text without a lookup and
			// getHostAddress prints it in one fixed form; text it can't resolve is returned
			// unchanged and so still compares as raw text.
			InetAddress inetAddress = InetAddress.getByName(host);
			return inetAddress.getHostAddress();
		} catch (UnknownHostException unknownHostException) {
			return host;
		}
	}
}
