/*
 * Abstract base combining ZigZag decoding, coded-input construction, a 64-byte-block XOR
 * keystream, and a mapping from some error singletons to an AccessGate. Encryption runs through
 * encryptStream, which calls keystreamBlock once per block starting from counter. keystreamBlock
 * in turn depends on the subclass's expandState and getNonceLength.
 */
package app.offline;

import app.ai.AccessGate;
import app.crypto.ChaCha20Core;
import app.keyboard.util.AppUtils;
import com.google.crypto.tink.shaded.protobuf.E;
import com.google.crypto.tink.shaded.protobuf.i_2;
import com.google.crypto.tink.shaded.protobuf.k_2;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;

public abstract class ChaCha20Cipher {
    public Object label;
    public int counter;

    public ChaCha20Cipher(String label, int counter) {
        this.label = label;
        this.counter = counter;
    }

    /**
     * Undoes ZigZag encoding: 4 gives 2 and 3 gives -2. The unsigned shift keeps large inputs such
     * as 0xFFFFFFFE from turning negative.
     */
    public static int decodeZigZag32(int value) {
        var decoded = -(value & 1) ^ value >>> 1;
        return decoded;
    }

    public static long decodeZigZag64(long value) {
        var decoded = -(value & 1L) ^ value >>> 1;
        return decoded;
    }

    /**
     * A checked E raised while setting up the new input is rethrown as IllegalArgumentException.
     */
    public static k_2 newCodedInput(byte[] buffer, int offset, int length, boolean immutable) {
        k_2 input = new k_2(buffer, offset, length, immutable);
        try {
            input.m(length);
            return input;
        }
        catch(E e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The subclass builds the state from counter and the nonce words, and doubleRound mixes a
     * clone. The untouched state is then added back word by word, which is why the clone is needed
     * to keep the original.
     */
    public ByteBuffer keystreamBlock(int counter, byte[] nonce) {
        int[] state = expandState(counter, ChaCha20Core.bytesToWords(nonce));
        int[] working = (int[]) state.clone();
        ChaCha20Core.doubleRound(working);
        for (int i = 0; i < state.length; i++) {
            state[i] += working[i];
        }
        // Byte order is set before asIntBuffer because the view takes the order current at its
        // creation; the block's own position stays at 0.
        ByteBuffer block = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        block.asIntBuffer().put(state, 0, 16);
        return block;
    }

    public void encryptStream(byte[] nonce, ByteBuffer out, ByteBuffer in) throws GeneralSecurityException {
        if (nonce.length != this.getNonceLength()) {
            throw new GeneralSecurityException("The nonce length (in bytes) must be " + this.getNonceLength());
        }
        int remaining = in.remaining();
        int fullBlocks = remaining / 64;
        // Runs fullBlocks + 1 times: 150 bytes give blocks of 64, 64 and 150 % 64 = 22 bytes, and
        // at an exact multiple of 64 the last pass has length 0.
        for (int block = 0; block <= fullBlocks; ++block) {
            ByteBuffer keystream = this.keystreamBlock(this.counter + block, nonce);
            if (block == fullBlocks) {
                AppUtils.xorBuffers(out, in, keystream, remaining % 64);
            }
            else {
                AppUtils.xorBuffers(out, in, keystream, 64);
            }
        }
    }

    public abstract int readTag(int value) throws E;

    public abstract boolean isEmpty();

    public abstract i_2 getPayload();

    public abstract float getScale();

    public abstract long getTotal();

    public abstract double getRatio();

    public abstract int getVersion();

    public abstract long getDeadline();

    public abstract void setBlockCounter(int value);

    public abstract long getTimestamp();

    public abstract int getKeyVersion();

    public abstract long getSeed();

    public abstract void setCounter(int value) throws E;

    public abstract String getIssuer();

    public abstract int[] expandState(int counter, int[] nonce);

    public abstract int getOffset();

    public abstract int getLength();

    public abstract int getCount();

    public abstract int getNonceLength();

    public abstract String getSecretName();

    public abstract int getFlags();

    /**
     * SignedOutError or AccountChangedError gives LOGIN, an ExpiredError whose source is
     * IconView.LICENSE gives MEMBERSHIP, and anything else gives null.
     */
    public AccessGate getAccountType() {
        AccessGate gate = null;
        if (!this.equals(SignedOutError.INSTANCE) && !this.equals(AccountChangedError.INSTANCE)) {
            if ((this instanceof ExpiredError) && ((ExpiredError) this).source == IconView.LICENSE) {
                gate = AccessGate.MEMBERSHIP;
            }
        }
        else {
            gate = AccessGate.LOGIN;
        }
        return gate;
    }

    public abstract long getMarker();

    public abstract int getSize();

    public abstract int getBlockSize();

    public abstract boolean isFinished();

    public ChaCha20Cipher() {}
}
