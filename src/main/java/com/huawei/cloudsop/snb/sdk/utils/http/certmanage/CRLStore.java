package com.huawei.cloudsop.snb.sdk.utils.http.certmanage;

import com.huawei.bsp.ssl.impl.CertificateUtil;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.security.cert.CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * description CRLStore
 */
public class CRLStore {
    private static final OCLogger LOG = OCLoggerFactory.getLogger(CRLStore.class);
    /**
     * Null or empty means no CRLs are held, so size() reports 0 and isRevoked() reports false for
     * every chain.
     */
    private CRL[] CRLs;
    
    /**
     * description load CRL
     * param col CRL collection
     */
    public void load(Collection<CRL> col){
        if ( null != col ){
            // This takes a snapshot into a new array, so later changes to the passed collection do
            // not reach this store.
            this.CRLs = col.toArray(new CRL[col.size()]);
        }else{
            this.CRLs = null;
        }
    }
    
    public void clear(){
        load(null);
        LOG.warn("clear CRLStore finished.");
    }
    
    public int size(){
        if ( null != this.CRLs ){
            return this.CRLs.length;
        }else{
            return 0;
        }
    }
    
    /**
     * description check cert is revoked
     * param cert the cert chain
     * return true if the owner cert is revoked by any CRL
     */
    public boolean isRevoked(X509Certificate[] cert){
        if ( null != this.CRLs && this.CRLs.length != 0 ){
            // Only the owner certificate taken from the chain is checked, and the first CRL that
            // revokes it ends the loop.
            X509Certificate owner = CertificateUtil.findOwner(cert);
            for( CRL c : this.CRLs ){
                if (c.isRevoked(owner)) {
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }
        
    }

}
