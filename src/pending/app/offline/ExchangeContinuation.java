package app.offline;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONException;

/**
 * Coroutine continuation state for {@link OfflineSdkManager#activate}.
 */
public final class ExchangeContinuation extends ContinuationImpl {
    public OfflineSdkManager L$0;
    public Object L$1;
    public String L$2;
    public int label;
    public Object result;
    public final OfflineSdkManager owner;

    public ExchangeContinuation(OfflineSdkManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells activate that this is a resume, so it continues from label and the L$
        // fields.
        this.label |= Integer.MIN_VALUE;
        return owner.activate(this);
    }
}
