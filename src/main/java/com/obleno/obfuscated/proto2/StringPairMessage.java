/*
 * Holds a string key (field 1) and a string value (field 2) in protocol buffer nano form, serving
 * as AdRequest field 15; both are always counted and written, even when empty.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A key/value pair of strings (fields 1 and 2).
 */
public final class StringPairMessage extends MessageNano {

    public String key;
    public String value;

    /**
     * A cachedSize of -1 marks the serialized size as not yet computed.
     */
    public StringPairMessage() {
        this.key = "";
        this.value = "";
        this.cachedSize = -1;
    }

    @Override
    public int computeSerializedSize() {
        int sz = super.computeSerializedSize();
        sz += CodedOutputByteBufferNano.computeStringSize(1, this.key);
        return sz + CodedOutputByteBufferNano.computeStringSize(2, this.value);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // A repeated tag overwrites the earlier value; unknown fields are skipped, and an
        // end-group tag stops reading.
        while (true) {
            int tag = input.readTag();
            if (tag == 0) return this;
            if (tag == 10) { this.key = input.readString(); continue; }
            if (tag == 18) { this.value = input.readString(); continue; }
            if (WireFormatNano.parseUnknownField(input, tag)) continue;
            return this;
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano out) throws IOException {
        out.writeString(1, this.key);
        out.writeString(2, this.value);
        super.writeTo(out);
    }
}
