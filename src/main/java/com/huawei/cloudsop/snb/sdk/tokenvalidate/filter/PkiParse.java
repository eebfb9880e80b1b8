/*
 * Verifies a CMS signed token against a PEM signing certificate and returns its embedded content
 * as text. decodeToken Base64-decodes the token into signed data, builds an RSA signer verifier
 * from the first PEM object in the certificate, and returns the content only when at least one
 * signer verifies. Empty input, a missing PEM object, a failed signature, non-byte content and
 * CMS, operator or I/O exceptions all end in a logged null result.
 */
package com.huawei.cloudsop.snb.sdk.tokenvalidate.filter;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collection;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.bc.BcRSASignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

public class PkiParse {
    private static final OssLog LOGGER = OssLogFactory.getLogger(PkiParse.class);

    /**
     * Decode Token.
     * 
     * @param token token
     * @param signingCert sign cert
     * @return String
     */
    public static String decodeToken(String token, String signingCert) {
        LOGGER.debug("decodeToken enter.");

        if (StringUtils.isEmpty(token)) {
            LOGGER.error("token is empty.");
            return null;
        }

        if (StringUtils.isEmpty(signingCert)) {
            LOGGER.error("signingCert is empty.");
            return null;
        }

        try {
            // Signed data is parsed before the certificate is read, so a malformed token fails
            // with CMSException even when the certificate is also bad.
            CMSSignedData lSignedData = getSignedDataFromRawToken(token);
            SignerInformationVerifier lVerifier = createTokenVerifier(signingCert);

            // A null verifier, returned when the certificate text holds no PEM object, counts as
            // an invalid token rather than an error.
            boolean isValidToken = null != lVerifier ? isValidTokenSignature(lSignedData, lVerifier) : false;
            if (isValidToken) {
                return getTokenContentAsString(lSignedData);
            } else {
                LOGGER.error("token is invalid token.");
            }
        } catch (CMSException e) {
            LOGGER.error("token is invalid.", e);
        } catch (OperatorCreationException e) {
            LOGGER.error("token is invalid.", e);
        } catch (IOException e) {
            LOGGER.error("token is invalid.", e);
        }

        return null;
    }

    private static SignerInformationVerifier createTokenVerifier(String aInSigningCertificate)
            throws IOException, OperatorCreationException {
        PemObject lPemObj = null;
        try (Reader lCertBufferedReader = new BufferedReader(new InputStreamReader(
                new ByteArrayInputStream(aInSigningCertificate.getBytes("UTF-8")), "UTF-8"))) {
            try (PemReader pemReader = new PemReader(lCertBufferedReader)) {
                // Only the first PEM object is read; any later blocks in the certificate text are
                // ignored.
                lPemObj = pemReader.readPemObject();
                if (lPemObj == null) {
                    LOGGER.error("PEM object is null.");
                    return null;
                }

                // The verifier checks signatures with the RSA public key from the certificate;
                // X509CertificateHolder throws IOException if the PEM content is not a valid
                // certificate.
                return new BcRSASignerInfoVerifierBuilder(
                        new DefaultCMSSignatureAlgorithmNameGenerator(),
                        new DefaultSignatureAlgorithmIdentifierFinder(), new DefaultDigestAlgorithmIdentifierFinder(),
                        new BcDigestCalculatorProvider())
                        .build(new X509CertificateHolder(lPemObj.getContent()));
            }
        } catch (IOException exception) {
            // Logged here and rethrown so decodeToken turns it into a null result.
            LOGGER.error("get pemObject exception.");
            throw exception;
        }
    }

    private static CMSSignedData getSignedDataFromRawToken(String lRawKeystoneToken) throws CMSException {
        // Dashes become slashes before decoding, so a token such as ab-c is decoded as ab/c in
        // standard Base64.
        String lRealTokenData = lRawKeystoneToken.replace("-", "/");
        byte[] lData = null;
        try {
            // Commons Codec skips characters outside the Base64 alphabet instead of failing, so
            // bad input usually surfaces as a CMSException from the CMSSignedData constructor.
            lData = Base64.decodeBase64(lRealTokenData.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Mapped to CMSException so it fits the catch clauses in decodeToken.
            throw new CMSException("unsupported encoding");
        }

        return new CMSSignedData(lData);
    }

    private static String getTokenContentAsString(CMSSignedData aInSignedData) {
        // Content becomes UTF-8 text only when the signed content is held as a byte array; any
        // other representation yields null.
        Object lObj = aInSignedData.getSignedContent().getContent();
        if (lObj instanceof byte[]) {
            return new String((byte[]) lObj, Charset.forName("UTF-8"));
        } else {
            return null;
        }
    }

    private static boolean isValidTokenSignature(CMSSignedData aInSignedData,
            SignerInformationVerifier aInVerifier) throws CMSException {
        SignerInformationStore lSignerInfo = aInSignedData.getSignerInfos();
        Collection lSigners = lSignerInfo.getSigners();
        // One verifying signer is enough; entries that are not SignerInformation are skipped, and
        // an empty signer set gives false.
        for (Object lObj : lSigners) {
            if (lObj instanceof SignerInformation) {
                SignerInformation lSigner = (SignerInformation) lObj;
                boolean lIsValid = lSigner.verify(aInVerifier);
                if (lIsValid) {
                    return true;
                }
            }
        }
        return false;
    }
}
