/*
 * Encodes four optional int64 values, startTime, endTime, duration and offset, as protobuf fields
 * 1 to 4 with the nano runtime. Each is sized and written only when its presenceBits bit is set,
 * either by mergeFrom or by the caller.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class MetricsRecord extends MessageNano {
    /**
     * 0x1 startTime, 0x2 endTime, 0x4 duration, 0x8 offset. A value assigned without its bit is
     * not written.
     */
    public int presenceBits;
    public long startTime;
    public long endTime;
    public long duration;
    public long offset;

    public MetricsRecord() {
        this.presenceBits = 0;
        this.startTime = 0L;
        this.endTime = 0L;
        this.duration = 0L;
        this.offset = 0L;
        this.cachedSize = -1;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if ((this.presenceBits & 0x1) != 0) {
            // Each present field costs 1 tag byte plus a varint. The value 300 takes 2 varint
            // bytes, so 3 in all, while any negative value takes 10, so 11.
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.startTime);
        }
        if ((this.presenceBits & 0x2) != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.endTime);
        }
        if ((this.presenceBits & 0x4) != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, this.duration);
        }
        if ((this.presenceBits & 0x8) != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, this.offset);
        }
        return size;
    }

    /**
     * A later occurrence of a field overwrites the earlier one. Tags without a case are skipped
     * through parseUnknownField, and an end-group tag stops parsing.
     */
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        do {
            int tag = input.readTag();
            switch (tag) {
                case 0: // End of message
                    return this;
                case 8: // Field 1, wire type 0 (Int64)
                    this.startTime = input.readInt64();
                    this.presenceBits |= 0x1;
                    break;
                case 16: // Field 2, wire type 0 (Int64)
                    this.endTime = input.readInt64();
                    this.presenceBits |= 0x2;
                    break;
                case 24: // Field 3, wire type 0 (Int64)
                    this.duration = input.readInt64();
                    this.presenceBits |= 0x4;
                    break;
                case 32: // Field 4, wire type 0 (Int64)
                    this.offset = input.readInt64();
                    this.presenceBits |= 0x8;
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                // skip unknown field
            }
        } while (true);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Mirrors computeSerializedSize field for field, so the cached size matches the bytes
        // written.
        if ((this.presenceBits & 0x1) != 0) {
            output.writeInt64(1, this.startTime);
        }
        if ((this.presenceBits & 0x2) != 0) {
            output.writeInt64(2, this.endTime);
        }
        if ((this.presenceBits & 0x4) != 0) {
            output.writeInt64(3, this.duration);
        }
        if ((this.presenceBits & 0x8) != 0) {
            output.writeInt64(4, this.offset);
        }
        super.writeTo(output);
    }
}
