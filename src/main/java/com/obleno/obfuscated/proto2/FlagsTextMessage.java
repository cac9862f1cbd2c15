package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Nested message of Report.device and AdRequest.device. The code sets none of its fields, so it declares none;
 * fields read from the wire are skipped.
 */
public final class FlagsTextMessage extends MessageNano {

    public FlagsTextMessage() {
        this.cachedSize = -1;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) return this;
            if (WireFormatNano.parseUnknownField(input, tag)) continue;
            return this;
        }
    }
}
