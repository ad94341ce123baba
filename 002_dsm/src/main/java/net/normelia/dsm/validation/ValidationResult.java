/*
 * Collects the outcome of a signature check as certificates and signed attributes. Each add method
 * creates its collection on first use, so a fresh instance holds nulls until something is added.
 */
package net.normelia.dsm.validation;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ValidationResult {

    private List<X509Certificate> certificateList;

    private Map<String,Object> signedAttributeMap;


    public Boolean addCertificate(X509Certificate certificate){
        if(certificateList==null){
            certificateList = new ArrayList<>();
        }
        certificateList.add(certificate);
        return true;
    }


    public Boolean addSignedAttribute(String key, Object value){
        if(signedAttributeMap == null){
            signedAttributeMap = new HashMap<>();
        }

        // A repeated key replaces the earlier value.
        signedAttributeMap.put(key,value);
        return true;

    }





}
