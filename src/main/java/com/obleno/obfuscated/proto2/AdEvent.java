/*
 * Holds one event record (session, URL, user agent, platform, version, start and end times, and
 * two lists of Coordinate messages) and converts it to and from protobuf wire format through the
 * nano runtime. computeSerializedSize and writeTo walk fields 1 to 10 in the same order under the
 * same conditions. They must count exactly the bytes that get written, because a parent embedding
 * this message writes its length prefix from the computed size. mergeFrom reads tags until the
 * input ends. It overwrites scalars and appends to both lists, so parsing into a used instance
 * adds to what it already holds.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class AdEvent extends MessageNano {
    public String sessionId;
    public boolean enabled;
    public String url;
    public String userAgent;
    /**
     * Travels as int32 field 5. Under protobuf varint rules a negative value is sign-extended and
     * takes ten bytes on the wire.
     */
    public int platform;
    public String version;
    public long startTime;
    public long endTime;
    /**
     * Repeated field 9. Each non-null element becomes its own length-delimited entry, and null
     * elements are skipped when sizing and writing.
     */
    public Coordinate[] locations;
    /**
     * Repeated field 10, handled exactly like locations but under its own field number.
     */
    public Coordinate[] extras;

    /**
     * Strings start empty rather than null because sizing and writing use them with no null check.
     * Both lists share one zero-length array, and cachedSize -1 marks the size as not yet
     * computed.
     */
    public AdEvent() {
        this.sessionId = "";
        this.enabled = false;
        this.url = "";
        this.userAgent = "";
        this.platform = 0;
        this.version = "";
        this.startTime = 0L;
        this.endTime = 0L;
        this.locations = Coordinate.emptyArray();
        this.extras = Coordinate.emptyArray();
        this.cachedSize = -1;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public int computeSerializedSize() {
        // Starts from the superclass share, then adds every scalar field even at its default
        // value, to match writeTo, which also writes them all.
        int i = super.computeSerializedSize();
        int computeStringSize = i + CodedOutputByteBufferNano.computeStringSize(1, this.sessionId);
        int computeBoolSize =
                computeStringSize + CodedOutputByteBufferNano.computeBoolSize(2, this.enabled);
        int computeStringSize2 =
                computeBoolSize + CodedOutputByteBufferNano.computeStringSize(3, this.url);
        int computeStringSize3 =
                computeStringSize2 + CodedOutputByteBufferNano.computeStringSize(4, this.userAgent);
        int computeInt32Size =
                computeStringSize3 + CodedOutputByteBufferNano.computeInt32Size(5, this.platform);
        int computeStringSize4 =
                computeInt32Size + CodedOutputByteBufferNano.computeStringSize(6, this.version);
        int computeInt64Size =
                computeStringSize4 + CodedOutputByteBufferNano.computeInt64Size(7, this.startTime);
        int computeInt64Size2 =
                computeInt64Size + CodedOutputByteBufferNano.computeInt64Size(8, this.endTime);
        // Each non-null location adds its tag, a length prefix and its body. For example, an array
        // of two entries plus a null adds two message sizes.
        Coordinate[] coordinateArr = this.locations;
        if (coordinateArr != null && coordinateArr.length > 0) {
            int i2 = 0;
            while (true) {
                Coordinate[] coordinateArr2 = this.locations;
                if (i2 >= coordinateArr2.length) {
                    break;
                }
                Coordinate coordinate = coordinateArr2[i2];
                if (coordinate != null) {
                    computeInt64Size2 += CodedOutputByteBufferNano.computeMessageSize(9, coordinate);
                }
                i2++;
            }
        }
        // Same accumulation as above for field 10. The running total keeps its earlier name only
        // because the sums are chained.
        Coordinate[] coordinateArr3 = this.extras;
        if (coordinateArr3 != null && coordinateArr3.length > 0) {
            int i3 = 0;
            while (true) {
                Coordinate[] coordinateArr4 = this.extras;
                if (i3 >= coordinateArr4.length) {
                    break;
                }
                Coordinate coordinate2 = coordinateArr4[i3];
                if (coordinate2 != null) {
                    computeInt64Size2 +=
                            CodedOutputByteBufferNano.computeMessageSize(10, coordinate2);
                }
                i3++;
            }
        }
        return computeInt64Size2;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public MessageNano mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws
            IOException {
        int length;
        while (true) {
            // readTag returns 0 at end of input, which returns the message as filled so far. Each
            // case is field number << 3 | wire type, so 10 is field 1 length-delimited and 16 is
            // field 2 as a varint.
            int readTag = codedInputByteBufferNano.readTag();
            switch (readTag) {
                case 0:
                    return this;
                case 10:
                    this.sessionId = codedInputByteBufferNano.readString();
                    break;
                case 16:
                    this.enabled = codedInputByteBufferNano.readBool();
                    break;
                case 26:
                    this.url = codedInputByteBufferNano.readString();
                    break;
                case 34:
                    this.userAgent = codedInputByteBufferNano.readString();
                    break;
                case 40:
                    this.platform = codedInputByteBufferNano.readInt32();
                    break;
                case 50:
                    this.version = codedInputByteBufferNano.readString();
                    break;
                case 56:
                    this.startTime = codedInputByteBufferNano.readInt64();
                    break;
                case 64:
                    this.endTime = codedInputByteBufferNano.readInt64();
                    break;
                // 74 = 9 << 3 | 2. getRepeatedFieldArrayLength counts this entry and the same-tag
                // entries directly after it without consuming them, so the array grows once per
                // run instead of once per entry.
                case 74:
                    int repeatedFieldArrayLength =
                            WireFormatNano.getRepeatedFieldArrayLength(codedInputByteBufferNano,
                                    74);
                    Coordinate[] coordinateArr = this.locations;
                    int length2 = coordinateArr == null ? 0 : coordinateArr.length;
                    // Existing elements are kept and new ones are appended. For example, two
                    // stored locations and a run of three entries give a length-5 array with
                    // indexes 2 to 4 to fill.
                    Coordinate[] coordinateArr2 = new Coordinate[length2 + repeatedFieldArrayLength];
                    if (length2 != 0) {
                        System.arraycopy(coordinateArr, 0, coordinateArr2, 0, length2);
                    }
                    // readTag between entries consumes the repeated tag already counted. The last
                    // entry skips it so the outer loop reads the next tag itself. Tracing length2
                    // = 2 and length 4: indexes 2 and 3 are read, each followed by a tag, then
                    // index 4 is read and the array stored.
                    while (true) {
                        length = coordinateArr2.length - 1;
                        if (length2 >= length) {
                            coordinateArr2[length2] = new Coordinate();
                            codedInputByteBufferNano.readMessage(coordinateArr2[length2]);
                            this.locations = coordinateArr2;
                            break;
                        } else {
                            coordinateArr2[length2] = new Coordinate();
                            codedInputByteBufferNano.readMessage(coordinateArr2[length2]);
                            codedInputByteBufferNano.readTag();
                            length2++;
                        }
                    }
                    break;
                // 82 = 10 << 3 | 2. extras grows by the same run-at-a-time method as locations.
                case 82:
                    int repeatedFieldArrayLength2 =
                            WireFormatNano.getRepeatedFieldArrayLength(codedInputByteBufferNano,
                                    82);
                    Coordinate[] coordinateArr3 = this.extras;
                    int length3 = coordinateArr3 == null ? 0 : coordinateArr3.length;
                    Coordinate[] coordinateArr4 = new Coordinate[length3 + repeatedFieldArrayLength2];
                    if (length3 != 0) {
                        System.arraycopy(coordinateArr3, 0, coordinateArr4, 0, length3);
                    }
                    while (true) {
                        length = coordinateArr4.length - 1;
                        if (length3 >= length) {
                            coordinateArr4[length3] = new Coordinate();
                            codedInputByteBufferNano.readMessage(coordinateArr4[length3]);
                            this.extras = coordinateArr4;
                            break;
                        } else {
                            coordinateArr4[length3] = new Coordinate();
                            codedInputByteBufferNano.readMessage(coordinateArr4[length3]);
                            codedInputByteBufferNano.readTag();
                            length3++;
                        }
                    }
                    break;
                default:
                    // Unknown fields are skipped so input with extra fields still parses. A false
                    // result, as for an end-group tag, stops parsing and keeps what was read.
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
        // Writes fields in ascending number order with no default check, so an empty string or a
        // zero still costs its tag and value bytes.
        codedOutputByteBufferNano.writeString(1, this.sessionId);
        codedOutputByteBufferNano.writeBool(2, this.enabled);
        codedOutputByteBufferNano.writeString(3, this.url);
        codedOutputByteBufferNano.writeString(4, this.userAgent);
        codedOutputByteBufferNano.writeInt32(5, this.platform);
        codedOutputByteBufferNano.writeString(6, this.version);
        codedOutputByteBufferNano.writeInt64(7, this.startTime);
        codedOutputByteBufferNano.writeInt64(8, this.endTime);
        // Null arrays and null elements are skipped here just as computeSerializedSize skips them,
        // keeping the two byte counts equal.
        Coordinate[] coordinateArr = this.locations;
        if (coordinateArr != null && coordinateArr.length > 0) {
            int i = 0;
            while (true) {
                Coordinate[] coordinateArr2 = this.locations;
                if (i >= coordinateArr2.length) {
                    break;
                }
                Coordinate coordinate = coordinateArr2[i];
                if (coordinate != null) {
                    codedOutputByteBufferNano.writeMessage(9, coordinate);
                }
                i++;
            }
        }
        Coordinate[] coordinateArr3 = this.extras;
        if (coordinateArr3 != null && coordinateArr3.length > 0) {
            int i2 = 0;
            while (true) {
                Coordinate[] coordinateArr4 = this.extras;
                if (i2 >= coordinateArr4.length) {
                    break;
                }
                Coordinate coordinate2 = coordinateArr4[i2];
                if (coordinate2 != null) {
                    codedOutputByteBufferNano.writeMessage(10, coordinate2);
                }
                i2++;
            }
        }
        // Superclass output goes after all known fields, matching where computeSerializedSize
        // counted it.
        super.writeTo(codedOutputByteBufferNano);
    }
}
