/*
 * Holds a label string (field 1) and an optional boolean (field 2) and serializes them in protocol
 * buffer nano form. Bit 1 of presenceBits decides whether the boolean is counted and written.
 * emptyFlagArray hands out one shared zero-length array, which AdRequest uses as the default for
 * its entries field.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A labelled boolean flag.  The presence-bit field records whether the
 * enabled boolean has been explicitly set; it is only written when set.
 */
public final class BoolFlagMessage extends MessageNano {

    /**
     * Created lazily and then shared by every caller; it is volatile so the double-checked
     * initialisation in emptyFlagArray publishes the array to other threads.
     */
    public static volatile BoolFlagMessage[] flagArrayCache;

    /** Bitfield that records which optional fields are explicitly present. */
    public int presenceBits;

    public String label;
    public boolean enabled;

    public BoolFlagMessage() {
        this.presenceBits = 0;
        this.label = "";
        this.enabled = false;
        this.cachedSize = -1;
    }

    /**
     * Checks once without locking, then again under the library's shared lazy-init lock, so only
     * one array is ever stored.
     */
    public static BoolFlagMessage[] emptyFlagArray() {
        if (flagArrayCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (flagArrayCache == null) {
                    flagArrayCache = new BoolFlagMessage[0];
                }
            }
        }
        return flagArrayCache;
    }

    @Override
    public int computeSerializedSize() {
        int sz = super.computeSerializedSize();
        sz += CodedOutputByteBufferNano.computeStringSize(1, this.label);
        // A false enabled value is still counted when its bit is set, because the bit, not the
        // value, decides.
        return (this.presenceBits & 1) != 0
                ? sz + CodedOutputByteBufferNano.computeBoolSize(2, this.enabled)
                : sz;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) return this;
            if (tag == 10) { this.label = input.readString(); continue; }
            if (tag == 16) {
                this.enabled = input.readBool();
                // Setting the bit while parsing means a false value that was read is written back
                // on re-serialization.
                this.presenceBits |= 1;
                continue;
            }
            if (WireFormatNano.parseUnknownField(input, tag)) continue;
            return this;
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano out) throws IOException {
        out.writeString(1, this.label);
        if ((this.presenceBits & 1) != 0) {
            out.writeBool(2, this.enabled);
        }
        super.writeTo(out);
    }
}
