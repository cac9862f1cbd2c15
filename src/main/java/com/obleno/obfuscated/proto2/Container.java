/*
 * Wraps two optional ParameterList messages, primary as field 1 and secondary as field 2, and
 * reads and writes them in protobuf wire format. A null list is left out of both the size and the
 * output. Parsing creates a list only when its tag appears, and it merges repeated occurrences
 * into the same object.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Container extends MessageNano {
    public ParameterList primary;
    public ParameterList secondary;

    public Container() {
        // Both lists start null, so a fresh Container serializes to nothing beyond the superclass
        // share.
        this.primary = null;
        this.secondary = null;
        this.cachedSize = -1;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public int computeSerializedSize() {
        int i = super.computeSerializedSize();
        ParameterList parameterList = this.primary;
        if (parameterList != null) {
            i += CodedOutputByteBufferNano.computeMessageSize(1, parameterList);
        }
        ParameterList parameterList2 = this.secondary;
        // The secondary term is added only when non-null, under the same condition writeTo uses.
        return parameterList2 != null
                ? i + CodedOutputByteBufferNano.computeMessageSize(2, parameterList2)
                : i;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public MessageNano mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws
            IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag == 0) {
                return this;
            }
            // Tag 10 = 1 << 3 | 2. An existing list is reused, so a second occurrence merges into
            // it instead of replacing it; its repeated items then append.
            if (readTag == 10) {
                ParameterList parameterList = this.primary;
                if (parameterList == null) {
                    parameterList = new ParameterList();
                }
                this.primary = parameterList;
                codedInputByteBufferNano.readMessage(parameterList);
            } else if (readTag == 18) {
                ParameterList parameterList2 = this.secondary;
                if (parameterList2 == null) {
                    parameterList2 = new ParameterList();
                }
                this.secondary = parameterList2;
                codedInputByteBufferNano.readMessage(parameterList2);
            } else if (!WireFormatNano.parseUnknownField(codedInputByteBufferNano, readTag)) {
                return this;
            }
        }
    }

    @Override // com.google.protobuf.nano.MessageNano
    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        ParameterList parameterList = this.primary;
        if (parameterList != null) {
            codedOutputByteBufferNano.writeMessage(1, parameterList);
        }
        ParameterList parameterList2 = this.secondary;
        if (parameterList2 != null) {
            codedOutputByteBufferNano.writeMessage(2, parameterList2);
        }
        super.writeTo(codedOutputByteBufferNano);
    }
}
