/*
 * Implements OkHttp's trust root index by calling, through reflection, a lookup method on an
 * X509TrustManager. The method maps a certificate to its TrustAnchor, and this class returns that
 * anchor's certificate. Two finders are equal when both the manager and the method are equal.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.TrustRootIndex;

public final class TrustAnchorFinder implements TrustRootIndex {
    public final Method findIssuerMethod;
    public final X509TrustManager trustManager;

    public TrustAnchorFinder(X509TrustManager trustManager, Method findByIssuerAndSignatureMethod) {
        this.findIssuerMethod = findByIssuerAndSignatureMethod;
        this.trustManager = trustManager;
    }

    @Override
    public final X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        try {
            TrustAnchor trustAnchor =
                    (TrustAnchor) findIssuerMethod.invoke(trustManager, cert);
            // A null anchor means no issuer matched, and this is reported as null.
            return (trustAnchor != null) ? trustAnchor.getTrustedCert() : null;
        } catch (IllegalAccessException e) {
            throw new AssertionError("unable to get issues and signature", e);
        } catch (InvocationTargetException e) {

            // An exception thrown inside the invoked method counts as no match instead of being
            // passed on.
            return null;
        }
    }
	@Override public final boolean equals(Object o){
		if (o == this) {
			return true;
		}

		if (!(o instanceof TrustAnchorFinder)) {
			return false;
		}
		TrustAnchorFinder trustAnchorFinder = (TrustAnchorFinder) o;
		return trustManager.equals(trustAnchorFinder.trustManager) && findIssuerMethod.equals(
                trustAnchorFinder.findIssuerMethod);
	}
	@Override public final int hashCode(){
		int result = trustManager.hashCode();
		// For example, a method hash of 2 and a manager hash of 5 give 31 * 2 + 5 = 67.
		result = 31 * findIssuerMethod.hashCode() + result;
		return result;
	}

}
