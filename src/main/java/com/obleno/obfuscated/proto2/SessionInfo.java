/*
 * Encodes app, device, user-agent, platform, session, timestamp and locale values as protobuf
 * fields 1 to 8 with the nano runtime. No field has presence tracking, so computeSerializedSize
 * and writeTo include all eight, even at their empty or zero defaults. Both must keep the same
 * fields and order for the cached size to match the bytes written. mergeFrom overwrites each field
 * it meets and skips tags it has no case for.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class SessionInfo extends MessageNano {
    public String appId;
    public boolean optedOut;
    public String deviceId;
    public String userAgent;
    public int platformType;
    public String sessionId;
    public long timestamp;
    public String locale;

    public SessionInfo() {
        this.appId = "";
        this.optedOut = false;
        this.deviceId = "";
        this.userAgent = "";
        this.platformType = 0;
        this.sessionId = "";
        this.timestamp = 0L;
        this.locale = "";
        this.cachedSize = -1;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // With every field at its default, each string adds 2 bytes (tag and zero length), the
        // bool adds 2 and each varint field adds 2. An empty SessionInfo therefore sizes to 16
        // plus whatever the base class counts.
        size += CodedOutputByteBufferNano.computeStringSize(1, this.appId);
        size += CodedOutputByteBufferNano.computeBoolSize(2, this.optedOut);
        size += CodedOutputByteBufferNano.computeStringSize(3, this.deviceId);
        size += CodedOutputByteBufferNano.computeStringSize(4, this.userAgent);
        // A negative platformType is sign-extended to a 10-byte varint, so with its tag it costs
        // 11 bytes.
        size += CodedOutputByteBufferNano.computeInt32Size(5, this.platformType);
        size += CodedOutputByteBufferNano.computeStringSize(6, this.sessionId);
        size += CodedOutputByteBufferNano.computeInt64Size(7, this.timestamp);
        size += CodedOutputByteBufferNano.computeStringSize(8, this.locale);
        return size;
    }

    /**
     * Reads until tag 0 or an end-group tag. If a field occurs more than once, the last value is
     * kept.
     */
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        do {
            int tag = input.readTag();
            switch (tag) {
                case 0: // End of message
                    return this;
                case 10: // Field 1, wire type 2 (String) -> tag = (1 << 3) | 2 = 10
                    this.appId = input.readString();
                    break;
                case 16: // Field 2, wire type 0 (Bool) -> tag = (2 << 3) | 0 = 16
                    this.optedOut = input.readBool();
                    break;
                case 26: // Field 3, wire type 2 (String) -> tag = (3 << 3) | 2 = 26
                    this.deviceId = input.readString();
                    break;
                case 34: // Field 4, wire type 2 (String) -> tag = (4 << 3) | 2 = 34
                    this.userAgent = input.readString();
                    break;
                case 40: // Field 5, wire type 0 (Int32) -> tag = (5 << 3) | 0 = 40
                    this.platformType = input.readInt32();
                    break;
                case 50: // Field 6, wire type 2 (String) -> tag = (6 << 3) | 2 = 50
                    this.sessionId = input.readString();
                    break;
                case 56: // Field 7, wire type 0 (Int64) -> tag = (7 << 3) | 0 = 56
                    this.timestamp = input.readInt64();
                    break;
                case 66: // Field 8, wire type 2 (String) -> tag = (8 << 3) | 2 = 66
                    this.locale = input.readString();
                    break;
                default:
                    // parseUnknownField skips the value and returns false only for an end-group
                    // tag, which ends this message.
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
        output.writeString(1, this.appId);
        output.writeBool(2, this.optedOut);
        output.writeString(3, this.deviceId);
        output.writeString(4, this.userAgent);
        output.writeInt32(5, this.platformType);
        output.writeString(6, this.sessionId);
        output.writeInt64(7, this.timestamp);
        output.writeString(8, this.locale);
        // Called last, so whatever the base class emits follows the known fields.
        super.writeTo(output);
    }
}
