/*
 * Encodes a location sample as a protobuf message with the nano runtime. It holds coordinates,
 * accuracy, altitude, a timestamp, speed, an optional bearing and provider, and a list of nested
 * Attributes messages. Fields 1 to 6 are always sized and written, even at 0, while bearing and
 * provider depend on presenceBits. Each non-null segment is written as a length-delimited field 9.
 * ReportEnvelope nests this message as its field 8.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class LocationReport extends MessageNano {
    /**
     * Bit 0x1 marks bearing and bit 0x2 marks provider as present; the other scalars have no bit.
     */
    public int presenceBits;
    public double latitude;
    public double longitude;
    public double accuracy;
    public double altitude;
    public long timestampMs;
    public double speed;
    public double bearing;
    public String provider;
    /**
     * Starts as the shared empty array from Attributes.emptyArray, so it is not null after
     * construction. A caller may still assign null, which sizing and writing both tolerate.
     */
    public Attributes[] segments;

    public LocationReport() {
        this.presenceBits = 0;
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.accuracy = 0.0;
        this.altitude = 0.0;
        this.timestampMs = 0L;
        this.speed = 0.0;
        this.bearing = 0.0;
        this.provider = "";
        this.segments = Attributes.emptyArray();
        // Marks the size as not yet computed.
        this.cachedSize = -1;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Each double costs 1 tag byte plus 8 fixed bytes, so fields 1 to 4 and 6 add 45 bytes
        // whatever their values. The int64 timestamp adds 1 tag byte plus a varint of 1 to 10
        // bytes.
        size += CodedOutputByteBufferNano.computeDoubleSize(1, this.latitude);
        size += CodedOutputByteBufferNano.computeDoubleSize(2, this.longitude);
        size += CodedOutputByteBufferNano.computeDoubleSize(3, this.accuracy);
        size += CodedOutputByteBufferNano.computeDoubleSize(4, this.altitude);
        size += CodedOutputByteBufferNano.computeInt64Size(5, this.timestampMs);
        size += CodedOutputByteBufferNano.computeDoubleSize(6, this.speed);
        if ((this.presenceBits & 0x1) != 0) {
            size += CodedOutputByteBufferNano.computeDoubleSize(7, this.bearing);
        }
        if ((this.presenceBits & 0x2) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(8, this.provider);
        }
        if (this.segments != null && this.segments.length > 0) {
            for (int i = 0; i < this.segments.length; ++i) {
                final Attributes element = this.segments[i];
                if (element != null) {
                    // Adds the tag, a varint length and the nested message's own serialized size,
                    // which Attributes computes and caches.
                    size += CodedOutputByteBufferNano.computeMessageSize(9, element);
                }
            }
        }
        return size;
    }

    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        do {
            int tag = input.readTag();
            switch (tag) {
                case 0: // End of message
                    return this;
                case 9: // Field 1, wire type 1 (double) -> tag = (1 << 3) | 1 = 9
                    this.latitude = input.readDouble();
                    break;
                case 17: // Field 2, wire type 1 (double) -> tag = (2 << 3) | 1 = 17
                    this.longitude = input.readDouble();
                    break;
                case 25: // Field 3, wire type 1 (double) -> tag = (3 << 3) | 1 = 25
                    this.accuracy = input.readDouble();
                    break;
                case 33: // Field 4, wire type 1 (double) -> tag = (4 << 3) | 1 = 33
                    this.altitude = input.readDouble();
                    break;
                case 40: // Field 5, wire type 0 (int64) -> tag = (5 << 3) | 0 = 40
                    this.timestampMs = input.readInt64();
                    break;
                case 49: // Field 6, wire type 1 (double) -> tag = (6 << 3) | 1 = 49
                    this.speed = input.readDouble();
                    break;
                case 57: // Field 7, wire type 1 (double) -> tag = (7 << 3) | 1 = 57
                    this.bearing = input.readDouble();
                    this.presenceBits |= 0x1;
                    break;
                case 66: // Field 8, wire type 2 (string) -> tag = (8 << 3) | 2 = 66
                    this.provider = input.readString();
                    this.presenceBits |= 0x2;
                    break;
                case 74: { // Field 9, wire type 2 (message) -> tag = (9 << 3) | 2 = 74
                    // Counts the run of consecutive field-9 tags and rewinds to the first message.
                    // Existing segments are kept and the new ones are appended, each parsed into a
                    // fresh Attributes.
                    final int length = WireFormatNano.getRepeatedFieldArrayLength(input, 74);
                    int curLength = ((this.segments == null) ? 0 : this.segments.length);
                    final Attributes[] newArray = new Attributes[curLength + length];
                    if (curLength != 0) {
                        System.arraycopy(this.segments, 0, newArray, 0, curLength);
                    }

                    while (curLength < newArray.length - 1) {
                        newArray[curLength] = new Attributes();
                        // readMessage reads the length prefix and parses exactly that many bytes
                        // into the new element through its mergeFrom.
                        input.readMessage(newArray[curLength]);
                        // Consumes the field-9 tag that precedes the next element in the run. The
                        // last element is read outside the loop, so the tag after it is left for
                        // the main loop.
                        input.readTag();
                        ++curLength;
                    }
                    newArray[curLength] = new Attributes();
                    input.readMessage(newArray[curLength]);
                    this.segments = newArray;
                    break;
                }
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
        // Written unconditionally, in the same order and cases that computeSerializedSize counts.
        output.writeDouble(1, this.latitude);
        output.writeDouble(2, this.longitude);
        output.writeDouble(3, this.accuracy);
        output.writeDouble(4, this.altitude);
        output.writeInt64(5, this.timestampMs);
        output.writeDouble(6, this.speed);
        if ((this.presenceBits & 0x1) != 0) {
            output.writeDouble(7, this.bearing);
        }
        if ((this.presenceBits & 0x2) != 0) {
            output.writeString(8, this.provider);
        }
        if (this.segments != null && this.segments.length > 0) {
            for (int i = 0; i < this.segments.length; ++i) {
                final Attributes element = this.segments[i];
                if (element != null) {
                    output.writeMessage(9, element);
                }
            }
        }
        super.writeTo(output);
    }
}
