/*
 * Carries six fields nested under field 16 of AdRequest, strings 1 to 4 and 6 plus int32 field 5,
 * and converts them to and from the protocol buffer wire format. Every field is always counted and
 * written with no presence tracking, so empty strings and a zero count still appear in the output.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Optional sub-record embedded in an {@link AdRequest}.
 */
public final class AdRequestInfo extends MessageNano {

    public String appName;
    public String bundleId;
    public String platform;
    public String osVersion;
    public int count;
    public String locale;

    /**
     * Strings default to empty and count to zero; a cachedSize of -1 marks the serialized size as
     * not computed yet.
     */
    public AdRequestInfo() {
        this.appName = "";
        this.bundleId = "";
        this.platform = "";
        this.osVersion = "";
        this.count = 0;
        this.locale = "";
        this.cachedSize = -1;
    }

    @Override
    public int computeSerializedSize() {
        // Sums the tag and value sizes of all six fields unconditionally, matching writeTo field
        // for field.
        int sz = super.computeSerializedSize();
        sz += CodedOutputByteBufferNano.computeStringSize(1, this.appName);
        sz += CodedOutputByteBufferNano.computeStringSize(2, this.bundleId);
        sz += CodedOutputByteBufferNano.computeStringSize(3, this.platform);
        sz += CodedOutputByteBufferNano.computeStringSize(4, this.osVersion);
        sz += CodedOutputByteBufferNano.computeInt32Size(5, this.count);
        return sz + CodedOutputByteBufferNano.computeStringSize(6, this.locale);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Tag 0 ends input and a repeated tag overwrites the earlier value. Unknown fields are
        // skipped, and an end-group tag stops the loop.
        while (true) {
            int tag = input.readTag();
            if (tag == 0) return this;
            if (tag == 10) { this.appName = input.readString(); continue; }
            if (tag == 18) { this.bundleId = input.readString(); continue; }
            if (tag == 26) { this.platform = input.readString(); continue; }
            if (tag == 34) { this.osVersion = input.readString(); continue; }
            if (tag == 40) { this.count = input.readInt32(); continue; }
            if (tag == 50) { this.locale = input.readString(); continue; }
            if (WireFormatNano.parseUnknownField(input, tag)) continue;
            return this;
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano out) throws IOException {
        out.writeString(1, this.appName);
        out.writeString(2, this.bundleId);
        out.writeString(3, this.platform);
        out.writeString(4, this.osVersion);
        out.writeInt32(5, this.count);
        out.writeString(6, this.locale);
        super.writeTo(out);
    }
}
