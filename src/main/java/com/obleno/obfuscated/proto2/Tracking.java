/*
 * Holds a start time, a label and an end time as protobuf fields 1 to 3 and converts them to and
 * from wire format. All three are always sized and written, so even a default Tracking produces
 * three fields of output. Parsing assigns each field from its tag, so a repeated tag leaves the
 * last value read.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Tracking extends MessageNano {
    public long startMillis;
    public String label;
    public long endMillis;

    public Tracking() {
        this.startMillis = 0L;
        this.label = "";
        this.endMillis = 0L;
        this.cachedSize = -1;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public int computeSerializedSize() {
        int i = super.computeSerializedSize();
        int computeInt64Size =
                i + CodedOutputByteBufferNano.computeInt64Size(1, this.startMillis);
        int computeStringSize =
                computeInt64Size + CodedOutputByteBufferNano.computeStringSize(2, this.label);
        // The sum matches the three unconditional writes in writeTo; a field added here must be
        // added there too.
        return computeStringSize + CodedOutputByteBufferNano.computeInt64Size(3, this.endMillis);
    }

    @Override // com.google.protobuf.nano.MessageNano
    public MessageNano mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws
            IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag == 0) {
                return this;
            }
            // 8 = 1 << 3 | 0 and 24 = 3 << 3 | 0 are varints, while 18 = 2 << 3 | 2 is the
            // length-delimited label. Unknown fields are skipped, and a false skip result ends
            // parsing.
            if (readTag == 8) {
                this.startMillis = codedInputByteBufferNano.readInt64();
            } else if (readTag == 18) {
                this.label = codedInputByteBufferNano.readString();
            } else if (readTag == 24) {
                this.endMillis = codedInputByteBufferNano.readInt64();
            } else if (!WireFormatNano.parseUnknownField(codedInputByteBufferNano, readTag)) {
                return this;
            }
        }
    }

    @Override // com.google.protobuf.nano.MessageNano
    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        // Written in field order with no default check, matching computeSerializedSize.
        codedOutputByteBufferNano.writeInt64(1, this.startMillis);
        codedOutputByteBufferNano.writeString(2, this.label);
        codedOutputByteBufferNano.writeInt64(3, this.endMillis);
        super.writeTo(codedOutputByteBufferNano);
    }
}
