/*
 * Holds one ad request as a protocol buffer nano message and converts it to and from the wire
 * format. Fields 1 to 7 are always counted and written. The scalar fields 8 to 10, 17, 18 and 20
 * to 26 are counted and written only when their bit in presenceBits is set. The nested messages 11
 * to 16 and 19 appear only when non-null, and the repeated fields 27 and 28 appear once per
 * non-null array element. mergeFrom sets a presence bit whenever it reads one of those scalars, so
 * a caller that assigns such a field directly must also set its bit or the value is dropped on
 * output. computeSerializedSize and writeTo test identical conditions, which keeps the reported
 * size equal to the bytes written.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Ad request.
 */
public final class AdRequest extends MessageNano {
    /**
     * Field 16, where null means absent; mergeFrom creates the instance the first time the field
     * is seen and merges any later occurrence into that same instance.
     */
    public AdRequestInfo clientInfo;
    public String campaignId;
    public String clientTag;
    public String clientVersion;
    public StringPairMessage extra;
    public ContainerMessage session;
    public String sourceName;
    public long timestampMillis;
    public String adUnit;
    public FlagsTextMessage device;
    public String slotId;
    public String requestId;
    /** Bitfield that records which optional fields are explicitly present. */
    public int presenceBits;
    public NumberTextMessage placement;
    public MetricsRecord geo;
    public int priority;
    public boolean test;
    public double bid;
    public String currency;
    public AmountFlagMessage audio;
    public int retries;
    public String userAgent;
    public String referrer;
    public String sdkVersion;
    public String countryCode;
    public String language;
    public String ipAddress;
    /**
     * Repeated field 27. It starts as the shared empty array from EventData, and mergeFrom
     * replaces it with a larger copy for each run of entries rather than growing it in place, so
     * the array reference changes on every such read.
     */
    public EventData[] units;
    /**
     * Repeated field 28, defaulting to the shared empty array from BoolFlagMessage and replaced by
     * a larger copy on each run read by mergeFrom.
     */
    public BoolFlagMessage[] entries;

    /**
     * Every string starts empty, every nested message null and every presence bit clear, so a
     * fresh instance writes only fields 1 to 7 at their defaults; a cachedSize of -1 marks the
     * serialized size as not yet computed.
     */
    public AdRequest() {
        this.presenceBits = 0;
        this.requestId = "";
        this.test = false;
        this.adUnit = "";
        this.slotId = "";
        this.priority = 0;
        this.sourceName = "";
        this.timestampMillis = 0L;
        this.campaignId = "";
        this.clientVersion = "";
        this.clientTag = "";
        this.geo = null;
        this.placement = null;
        this.session = null;
        this.device = null;
        this.extra = null;
        this.clientInfo = null;
        this.bid = 0.0d;
        this.currency = "";
        this.audio = null;
        this.retries = 0;
        this.userAgent = "";
        this.referrer = "";
        this.sdkVersion = "";
        this.countryCode = "";
        this.language = "";
        this.ipAddress = "";
        this.units = EventData.emptyEventArray();
        this.entries = BoolFlagMessage.emptyFlagArray();
        this.cachedSize = -1;
    }

    @Override
    public int computeSerializedSize() {
        // Fields 1 to 7 are counted unconditionally, so an empty requestId or a zero timestamp
        // still costs its tag and value bytes; this must stay in step with the unconditional
        // writes at the top of writeTo.
        int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeStringSize(1, this.requestId) + CodedOutputByteBufferNano.computeBoolSize(2, this.test) + CodedOutputByteBufferNano.computeStringSize(3, this.adUnit) + CodedOutputByteBufferNano.computeStringSize(4, this.slotId) + CodedOutputByteBufferNano.computeInt32Size(5, this.priority) + CodedOutputByteBufferNano.computeStringSize(6, this.sourceName) + CodedOutputByteBufferNano.computeInt64Size(7, this.timestampMillis);
        // Each bit guards one scalar: 1 campaignId, 2 clientVersion, 4 clientTag, 8 bid, 16
        // currency, 32 retries, 64 userAgent, 128 referrer, 256 sdkVersion, 512 countryCode, 1024
        // language, 2048 ipAddress. For example, presenceBits of 5 counts fields 8 and 10 but not
        // 9.
        if ((this.presenceBits & 1) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(8, this.campaignId);
        }
        if ((this.presenceBits & 2) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(9, this.clientVersion);
        }
        if ((this.presenceBits & 4) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(10, this.clientTag);
        }
        // Nested messages use null rather than a bit to mean absent; computeMessageSize adds the
        // tag, a length prefix and the nested message's own size.
        if (this.geo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(11, this.geo);
        }
        if (this.placement != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(12, this.placement);
        }
        if (this.session != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(13, this.session);
        }
        if (this.device != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(14, this.device);
        }
        if (this.extra != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(15, this.extra);
        }
        if (this.clientInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(16, this.clientInfo);
        }
        if ((this.presenceBits & 8) != 0) {
            // Field 17 has a two-byte tag because 17 shifted left by three is 136, which exceeds
            // one varint byte; with the eight fixed bytes of a double, a present bid adds 10
            // bytes.
            size += CodedOutputByteBufferNano.computeDoubleSize(17, this.bid);
        }
        if ((this.presenceBits & 16) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(18, this.currency);
        }
        if (this.audio != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(19, this.audio);
        }
        if ((this.presenceBits & 32) != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(20, this.retries);
        }
        if ((this.presenceBits & 64) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(21, this.userAgent);
        }
        if ((this.presenceBits & 128) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(22, this.referrer);
        }
        if ((this.presenceBits & 256) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(23, this.sdkVersion);
        }
        if ((this.presenceBits & 512) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(24, this.countryCode);
        }
        if ((this.presenceBits & 1024) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(25, this.language);
        }
        if ((this.presenceBits & 2048) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(26, this.ipAddress);
        }
        // Each non-null element counts as a separate field-27 entry; null slots are skipped here
        // and in writeTo alike, and a null or empty array adds nothing.
        if (this.units != null && this.units.length > 0) {
            for (int i = 0; i < this.units.length; i++) {
                EventData element = this.units[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(27, element);
                }
            }
        }
        if (this.entries != null && this.entries.length > 0) {
            for (int i2 = 0; i2 < this.entries.length; i2++) {
                BoolFlagMessage element2 = this.entries[i2];
                if (element2 != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(28, element2);
                }
            }
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Reads tags until end of input (tag 0) or an end-group tag. Scalars and strings are
        // overwritten and nested messages are merged, so calling this on a populated instance
        // layers the new data over the old.
        int arrayLength;
        while (true) {
            int tag = input.readTag();
            // Each case label is the wire tag, which is the field number shifted left by three
            // plus the wire type. For example, 10 is field 1 length-delimited, 16 is field 2
            // varint, and 137 is field 17 as a 64-bit fixed double.
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.requestId = input.readString();
                    break;
                case 16:
                    this.test = input.readBool();
                    break;
                case 26:
                    this.adUnit = input.readString();
                    break;
                case 34:
                    this.slotId = input.readString();
                    break;
                case 40:
                    this.priority = input.readInt32();
                    break;
                case 50:
                    this.sourceName = input.readString();
                    break;
                case 56:
                    this.timestampMillis = input.readInt64();
                    break;
                case 66:
                    // Reading an optional scalar also sets its presence bit, so a parsed value
                    // survives a round trip through writeTo even when it equals the default.
                    this.campaignId = input.readString();
                    this.presenceBits |= 1;
                    break;
                case 74:
                    this.clientVersion = input.readString();
                    this.presenceBits |= 2;
                    break;
                case 82:
                    this.clientTag = input.readString();
                    this.presenceBits |= 4;
                    break;
                case 90:
                    // The nested message is created only if absent, so a second occurrence of tag
                    // 90 merges into the existing instance instead of replacing it.
                    if (this.geo == null) {
                        this.geo = new MetricsRecord();
                    }
                    input.readMessage(this.geo);
                    break;
                case 98:
                    if (this.placement == null) {
                        this.placement = new NumberTextMessage();
                    }
                    input.readMessage(this.placement);
                    break;
                case 106:
                    if (this.session == null) {
                        this.session = new ContainerMessage();
                    }
                    input.readMessage(this.session);
                    break;
                case 114:
                    if (this.device == null) {
                        this.device = new FlagsTextMessage();
                    }
                    input.readMessage(this.device);
                    break;
                case 122:
                    if (this.extra == null) {
                        this.extra = new StringPairMessage();
                    }
                    input.readMessage(this.extra);
                    break;
                case 130:
                    if (this.clientInfo == null) {
                        this.clientInfo = new AdRequestInfo();
                    }
                    input.readMessage(this.clientInfo);
                    break;
                case 137:
                    this.bid = input.readDouble();
                    this.presenceBits |= 8;
                    break;
                case 146:
                    this.currency = input.readString();
                    this.presenceBits |= 16;
                    break;
                case 154:
                    if (this.audio == null) {
                        this.audio = new AmountFlagMessage();
                    }
                    input.readMessage(this.audio);
                    break;
                case 160:
                    this.retries = input.readInt32();
                    this.presenceBits |= 32;
                    break;
                case 170:
                    this.userAgent = input.readString();
                    this.presenceBits |= 64;
                    break;
                case 178:
                    this.referrer = input.readString();
                    this.presenceBits |= 128;
                    break;
                case 186:
                    this.sdkVersion = input.readString();
                    this.presenceBits |= 256;
                    break;
                case 194:
                    this.countryCode = input.readString();
                    this.presenceBits |= 512;
                    break;
                case 202:
                    this.language = input.readString();
                    this.presenceBits |= 1024;
                    break;
                case 210:
                    this.ipAddress = input.readString();
                    this.presenceBits |= 2048;
                    break;
                case 218:
                    // getRepeatedFieldArrayLength counts how many consecutive field-27 entries
                    // follow without consuming them, so the array is resized once per run instead
                    // of once per element.
                    arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 218);
                    // New elements are appended after any already held; for example, 2 existing
                    // units and a run of 3 give a 5-slot array, and reads go into slots 2, 3 and
                    // 4.
                    int i = this.units == null ? 0 : this.units.length;
                    EventData[] newArray = new EventData[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.units, 0, newArray, 0, i);
                    }
                    // After each element except the last, the next tag is read and discarded
                    // because it is known to be 218; the last element leaves the tag that follows
                    // the run for the outer loop to read.
                    while (i < newArray.length - 1) {
                        newArray[i] = new EventData();
                        input.readMessage(newArray[i]);
                        input.readTag();
                        i++;
                    }
                    newArray[i] = new EventData();
                    input.readMessage(newArray[i]);
                    this.units = newArray;
                    break;
                case 226:
                    // Same append-and-read pattern as field 27, applied to the entries array with
                    // tag 226.
                    arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 226);
                    int i2 = this.entries == null ? 0 : this.entries.length;
                    BoolFlagMessage[] newArray2 = new BoolFlagMessage[(arrayLength + i2)];
                    if (i2 != 0) {
                        System.arraycopy(this.entries, 0, newArray2, 0, i2);
                    }
                    while (i2 < newArray2.length - 1) {
                        newArray2[i2] = new BoolFlagMessage();
                        input.readMessage(newArray2[i2]);
                        input.readTag();
                        i2++;
                    }
                    newArray2[i2] = new BoolFlagMessage();
                    input.readMessage(newArray2[i2]);
                    this.entries = newArray2;
                    break;
                default:
                    // Unknown fields are skipped and parsing continues; parseUnknownField returns
                    // false on an end-group tag, which ends this message.
                    if (WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Fields are written in ascending field number under the same conditions
        // computeSerializedSize uses, so fields 1 to 7 are always written even when empty or zero.
        output.writeString(1, this.requestId);
        output.writeBool(2, this.test);
        output.writeString(3, this.adUnit);
        output.writeString(4, this.slotId);
        output.writeInt32(5, this.priority);
        output.writeString(6, this.sourceName);
        output.writeInt64(7, this.timestampMillis);
        // Optional scalars are written only when their bit has been set, so an unset field never
        // reaches the output, whatever value it holds.
        if ((this.presenceBits & 1) != 0) {
            output.writeString(8, this.campaignId);
        }
        if ((this.presenceBits & 2) != 0) {
            output.writeString(9, this.clientVersion);
        }
        if ((this.presenceBits & 4) != 0) {
            output.writeString(10, this.clientTag);
        }
        if (this.geo != null) {
            output.writeMessage(11, this.geo);
        }
        if (this.placement != null) {
            output.writeMessage(12, this.placement);
        }
        if (this.session != null) {
            output.writeMessage(13, this.session);
        }
        if (this.device != null) {
            output.writeMessage(14, this.device);
        }
        if (this.extra != null) {
            output.writeMessage(15, this.extra);
        }
        if (this.clientInfo != null) {
            output.writeMessage(16, this.clientInfo);
        }
        if ((this.presenceBits & 8) != 0) {
            output.writeDouble(17, this.bid);
        }
        if ((this.presenceBits & 16) != 0) {
            output.writeString(18, this.currency);
        }
        if (this.audio != null) {
            output.writeMessage(19, this.audio);
        }
        if ((this.presenceBits & 32) != 0) {
            output.writeInt32(20, this.retries);
        }
        if ((this.presenceBits & 64) != 0) {
            output.writeString(21, this.userAgent);
        }
        if ((this.presenceBits & 128) != 0) {
            output.writeString(22, this.referrer);
        }
        if ((this.presenceBits & 256) != 0) {
            output.writeString(23, this.sdkVersion);
        }
        if ((this.presenceBits & 512) != 0) {
            output.writeString(24, this.countryCode);
        }
        if ((this.presenceBits & 1024) != 0) {
            output.writeString(25, this.language);
        }
        if ((this.presenceBits & 2048) != 0) {
            output.writeString(26, this.ipAddress);
        }
        // Writes one field-27 entry per non-null element, in array order.
        if (this.units != null && this.units.length > 0) {
            for (int i = 0; i < this.units.length; i++) {
                EventData element = this.units[i];
                if (element != null) {
                    output.writeMessage(27, element);
                }
            }
        }
        if (this.entries != null && this.entries.length > 0) {
            for (int i2 = 0; i2 < this.entries.length; i2++) {
                BoolFlagMessage element2 = this.entries[i2];
                if (element2 != null) {
                    output.writeMessage(28, element2);
                }
            }
        }
        // The base class writes after all the known fields.
        super.writeTo(output);
    }
}
