/*
 * Holds a report record of scalar fields and several embedded messages and converts it to and from
 * protobuf wire format as fields 1 to 17. Fields 1 to 7 are always sized and written, and embedded
 * messages only when non-null. Duration, ratio, priority and payload go out only when their
 * presentFlags bit is set, which mergeFrom does on reading each field. computeSerializedSize and
 * writeTo follow the same order and conditions, and must stay aligned whenever a field changes.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Report extends MessageNano {
    public String campaign;
    public Container container;
    public ContainerMessage creative;
    public FlagsTextMessage device;
    public int duration;
    public int errorCode;
    public String eventName;
    public String message;
    public AmountFlagMessage placement;
    public int priority;
    /**
     * Presence bits: 1 duration, 2 ratio, 4 priority, 8 payload. Assigning one of these fields
     * does not set its bit, so the value stays unwritten until the bit is ORed in too.
     */
    public int presentFlags;
    public double ratio;
    public NumberTextMessage session;
    public boolean silent;
    public String source;
    public long timestamp;
    public Tracking tracking;
    public String payload;

    /**
     * Embedded messages start null and cost nothing until set or parsed. Payload starts empty but
     * is written only once bit 8 is set.
     */
    public Report() {
        this.eventName = "";
        this.silent = false;
        this.source = "";
        this.campaign = "";
        this.errorCode = 0;
        this.message = "";
        this.timestamp = 0L;
        this.device = null;
        this.duration = 0;
        this.placement = null;
        this.session = null;
        this.creative = null;
        this.tracking = null;
        this.ratio = 0.0d;
        this.priority = 0;
        this.container = null;
        this.payload = "";
        this.presentFlags = 0;
        this.cachedSize = -1;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public int computeSerializedSize() {
        int i = super.computeSerializedSize();
        // Fields 1 to 7 are counted even at their defaults because writeTo writes them
        // unconditionally.
        int computeStringSize = i + CodedOutputByteBufferNano.computeStringSize(1, this.eventName);
        int computeBoolSize =
                computeStringSize + CodedOutputByteBufferNano.computeBoolSize(2, this.silent);
        int computeStringSize2 =
                computeBoolSize + CodedOutputByteBufferNano.computeStringSize(3, this.source);
        int computeStringSize3 =
                computeStringSize2 + CodedOutputByteBufferNano.computeStringSize(4, this.campaign);
        int computeInt32Size =
                computeStringSize3 + CodedOutputByteBufferNano.computeInt32Size(5, this.errorCode);
        int computeStringSize4 =
                computeInt32Size + CodedOutputByteBufferNano.computeStringSize(6, this.message);
        int computeInt64Size =
                computeStringSize4 + CodedOutputByteBufferNano.computeInt64Size(7, this.timestamp);
        // A null embedded message adds nothing. A non-null one adds its tag, a length prefix and
        // its own serialized size.
        FlagsTextMessage flagsTextMessage = this.device;
        if (flagsTextMessage != null) {
            computeInt64Size += CodedOutputByteBufferNano.computeMessageSize(8, flagsTextMessage);
        }
        // Counted only under bit 1, so a parsed duration of 0 still costs a one-byte tag and one
        // byte of value.
        if ((this.presentFlags & 1) != 0) {
            computeInt64Size += CodedOutputByteBufferNano.computeInt32Size(9, this.duration);
        }
        AmountFlagMessage amountFlagMessage = this.placement;
        if (amountFlagMessage != null) {
            computeInt64Size += CodedOutputByteBufferNano.computeMessageSize(10, amountFlagMessage);
        }
        NumberTextMessage numberTextMessage = this.session;
        if (numberTextMessage != null) {
            computeInt64Size += CodedOutputByteBufferNano.computeMessageSize(11, numberTextMessage);
        }
        ContainerMessage containerMessage = this.creative;
        if (containerMessage != null) {
            computeInt64Size += CodedOutputByteBufferNano.computeMessageSize(12, containerMessage);
        }
        Tracking tracking = this.tracking;
        if (tracking != null) {
            computeInt64Size += CodedOutputByteBufferNano.computeMessageSize(13, tracking);
        }
        // Under bit 2, a ratio costs a one-byte tag plus eight fixed bytes, whatever its value.
        if ((this.presentFlags & 2) != 0) {
            computeInt64Size += CodedOutputByteBufferNano.computeDoubleSize(14, this.ratio);
        }
        if ((this.presentFlags & 4) != 0) {
            computeInt64Size += CodedOutputByteBufferNano.computeInt32Size(15, this.priority);
        }
        Container container = this.container;
        if (container != null) {
            computeInt64Size += CodedOutputByteBufferNano.computeMessageSize(16, container);
        }
        // Field 17 needs a two-byte tag, because 17 << 3 | 2 = 138 exceeds the 127 that a one-byte
        // varint holds.
        return (this.presentFlags & 8) != 0 ? computeInt64Size + CodedOutputByteBufferNano.computeStringSize(17, this.payload) : computeInt64Size;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public MessageNano mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws
            IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            // Each case is field number << 3 | wire type. For example, 66 = 8 << 3 | 2 for device
            // and 72 = 9 << 3 | 0 for duration.
            switch (readTag) {
                case 0:
                    return this;
                case 10:
                    this.eventName = codedInputByteBufferNano.readString();
                    break;
                case 16:
                    this.silent = codedInputByteBufferNano.readBool();
                    break;
                case 26:
                    this.source = codedInputByteBufferNano.readString();
                    break;
                case 34:
                    this.campaign = codedInputByteBufferNano.readString();
                    break;
                case 40:
                    this.errorCode = codedInputByteBufferNano.readInt32();
                    break;
                case 50:
                    this.message = codedInputByteBufferNano.readString();
                    break;
                case 56:
                    this.timestamp = codedInputByteBufferNano.readInt64();
                    break;
                case 66:
                    // An existing device is reused, so repeated occurrences merge into one object.
                    // The other embedded fields below follow the same rule.
                    if (this.device == null) {
                        this.device = new FlagsTextMessage();
                    }
                    codedInputByteBufferNano.readMessage(this.device);
                    break;
                case 72:
                    this.duration = codedInputByteBufferNano.readInt32();
                    // Reading duration marks it present, so it is written back even when 0.
                    this.presentFlags |= 1;
                    break;
                case 82:
                    if (this.placement == null) {
                        this.placement = new AmountFlagMessage();
                    }
                    codedInputByteBufferNano.readMessage(this.placement);
                    break;
                case 90:
                    if (this.session == null) {
                        this.session = new NumberTextMessage();
                    }
                    codedInputByteBufferNano.readMessage(this.session);
                    break;
                case 98:
                    if (this.creative == null) {
                        this.creative = new ContainerMessage();
                    }
                    codedInputByteBufferNano.readMessage(this.creative);
                    break;
                case 106:
                    if (this.tracking == null) {
                        this.tracking = new Tracking();
                    }
                    codedInputByteBufferNano.readMessage(this.tracking);
                    break;
                // 113 = 14 << 3 | 1, a fixed 64-bit double. Reading it sets presence bit 2.
                case 113:
                    this.ratio = codedInputByteBufferNano.readDouble();
                    this.presentFlags |= 2;
                    break;
                case 120:
                    this.priority = codedInputByteBufferNano.readInt32();
                    this.presentFlags |= 4;
                    break;
                // 130 = 16 << 3 | 2. readTag returns the decoded number, so this two-byte tag is
                // matched like any other.
                case 130:
                    if (this.container == null) {
                        this.container = new Container();
                    }
                    codedInputByteBufferNano.readMessage(this.container);
                    break;
                case 138:
                    this.payload = codedInputByteBufferNano.readString();
                    this.presentFlags |= 8;
                    break;
                default:
                    // Unknown fields are skipped. A false result ends parsing early, keeping the
                    // fields read so far.
                    if (WireFormatNano.parseUnknownField(codedInputByteBufferNano, readTag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }

    @Override // com.google.protobuf.nano.MessageNano
    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        // Writes fields 1 to 7 even at their defaults, in the same order sizing counted them.
        codedOutputByteBufferNano.writeString(1, this.eventName);
        codedOutputByteBufferNano.writeBool(2, this.silent);
        codedOutputByteBufferNano.writeString(3, this.source);
        codedOutputByteBufferNano.writeString(4, this.campaign);
        codedOutputByteBufferNano.writeInt32(5, this.errorCode);
        codedOutputByteBufferNano.writeString(6, this.message);
        codedOutputByteBufferNano.writeInt64(7, this.timestamp);
        FlagsTextMessage flagsTextMessage = this.device;
        if (flagsTextMessage != null) {
            codedOutputByteBufferNano.writeMessage(8, flagsTextMessage);
        }
        // Each optional scalar is written under the same bit test used when sizing, which keeps
        // the byte count and the output equal.
        if ((this.presentFlags & 1) != 0) {
            codedOutputByteBufferNano.writeInt32(9, this.duration);
        }
        AmountFlagMessage amountFlagMessage = this.placement;
        if (amountFlagMessage != null) {
            codedOutputByteBufferNano.writeMessage(10, amountFlagMessage);
        }
        NumberTextMessage numberTextMessage = this.session;
        if (numberTextMessage != null) {
            codedOutputByteBufferNano.writeMessage(11, numberTextMessage);
        }
        ContainerMessage containerMessage = this.creative;
        if (containerMessage != null) {
            codedOutputByteBufferNano.writeMessage(12, containerMessage);
        }
        Tracking tracking = this.tracking;
        if (tracking != null) {
            codedOutputByteBufferNano.writeMessage(13, tracking);
        }
        if ((this.presentFlags & 2) != 0) {
            codedOutputByteBufferNano.writeDouble(14, this.ratio);
        }
        if ((this.presentFlags & 4) != 0) {
            codedOutputByteBufferNano.writeInt32(15, this.priority);
        }
        Container container = this.container;
        if (container != null) {
            codedOutputByteBufferNano.writeMessage(16, container);
        }
        if ((this.presentFlags & 8) != 0) {
            codedOutputByteBufferNano.writeString(17, this.payload);
        }
        // Superclass output comes last, after field 17.
        super.writeTo(codedOutputByteBufferNano);
    }
}
