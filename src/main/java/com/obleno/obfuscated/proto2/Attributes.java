/*
 * Holds a protobuf message of optional single strings plus two repeated string lists, encoded and
 * decoded with the nano runtime. Each single string has a bit in presenceBits. mergeFrom sets that
 * bit when it reads the field, and computeSerializedSize and writeTo test it, so a string is
 * counted and written only when its bit is set. The repeated lists, keywords and extraValues, have
 * no bit: every non-null element is emitted. computeSerializedSize must count exactly what writeTo
 * writes, because that size becomes the length prefix when this message is nested in
 * LocationReport.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Attributes extends MessageNano {
    /**
     * Shared zero-length array handed out by emptyArray. It is volatile so that a thread which
     * reads it as non-null also sees the fully built array.
     */
    public static volatile Attributes[] emptyArrayCache;
    /**
     * One bit per optional single string: 0x1 name, 0x2 value, 0x4 label, 0x8 category, 0x10
     * description, 0x20 url, 0x40 imageUrl, 0x80 iconUrl, 0x100 tag, 0x200 source, 0x400 brand,
     * 0x800 store. Assigning a field directly does not set its bit, so a caller must also OR the
     * bit in for the value to be serialized.
     */
    public int presenceBits;
    public String name;
    public String value;
    public String label;
    public String category;
    public String description;
    public String url;
    public String imageUrl;
    public String iconUrl;
    public String tag;
    public String source;
    /**
     * Repeated field 12. Each non-null element is written under its own tag, and null elements are
     * skipped both when sizing and when writing.
     */
    public String[] keywords;
    public String brand;
    public String store;
    /**
     * Repeated field 15, sized, written and parsed the same way as keywords.
     */
    public String[] extraValues;

    public Attributes() {
        this.presenceBits = 0;
        this.name = "";
        this.value = "";
        this.label = "";
        this.category = "";
        this.description = "";
        this.url = "";
        this.imageUrl = "";
        this.iconUrl = "";
        this.tag = "";
        this.source = "";
        this.keywords = WireFormatNano.EMPTY_STRING_ARRAY;
        this.brand = "";
        this.store = "";
        this.extraValues = WireFormatNano.EMPTY_STRING_ARRAY;
        // -1 marks the serialized size as not yet computed, so the runtime computes it before
        // first use.
        this.cachedSize = -1;
    }

    /**
     * Uses double-checked locking on the runtime's shared lock, so only one array is created and
     * every caller gets the same instance. LocationReport's constructor is one such caller.
     */
    public static Attributes[] emptyArray() {
        if (Attributes.emptyArrayCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                // Checked again inside the lock because another thread may have created the array
                // between the first check and acquiring the lock.
                if (Attributes.emptyArrayCache == null) {
                    Attributes.emptyArrayCache = new Attributes[0];
                }
            }
        }
        return Attributes.emptyArrayCache;
    }

    @Override
    public int computeSerializedSize() {
        // Starts from the base class's count, then adds each field in the same order and under the
        // same conditions that writeTo uses. For example, name = "abc" with bit 0x1 set adds 1 tag
        // byte, 1 length byte and 3 UTF-8 bytes, so 5.
        int size = super.computeSerializedSize();
        if ((this.presenceBits & 0x1) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
        }
        if ((this.presenceBits & 0x2) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
        }
        if ((this.presenceBits & 0x4) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.label);
        }
        if ((this.presenceBits & 0x8) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.category);
        }
        if ((this.presenceBits & 0x10) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.description);
        }
        if ((this.presenceBits & 0x20) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.url);
        }
        if ((this.presenceBits & 0x40) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(8, this.imageUrl);
        }
        if ((this.presenceBits & 0x80) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(9, this.iconUrl);
        }
        if ((this.presenceBits & 0x100) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(10, this.tag);
        }
        if ((this.presenceBits & 0x200) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(11, this.source);
        }
        if (this.keywords != null && this.keywords.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.keywords.length; ++i) {
                final String element = this.keywords[i];
                if (element != null) {
                    ++dataCount;
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                }
            }
            // Tags 98 and 122 each fit in one varint byte, so each non-null element costs one tag
            // byte plus its length-prefixed data. For keywords {"ab", null, "cde"} the data is
            // (1+2) + (1+3) = 7 bytes, plus 2 tag bytes, adding 9.
            size = size + dataSize + 1 * dataCount;
        }
        if ((this.presenceBits & 0x400) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(13, this.brand);
        }
        if ((this.presenceBits & 0x800) != 0) {
            size += CodedOutputByteBufferNano.computeStringSize(14, this.store);
        }
        if (this.extraValues != null && this.extraValues.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.extraValues.length; ++i) {
                final String element = this.extraValues[i];
                if (element != null) {
                    ++dataCount;
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                }
            }
            size = size + dataSize + 1 * dataCount;
        }
        return size;
    }

    /**
     * Reads tags until tag 0 or an end-group tag; parseUnknownField reports an end-group tag by
     * returning false. A single string overwrites any earlier value and sets its bit. Repeated
     * strings are appended to what the arrays already hold, so merging two encodings concatenates
     * their lists.
     */
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        do {
            int tag = input.readTag();
            switch (tag) {
                case 0: // End of message
                    return this;
                case 10: // Field 1, wire type 2 (string)
                    this.name = input.readString();
                    this.presenceBits |= 0x1;
                    break;
                case 18: // Field 2, wire type 2 (string)
                    this.value = input.readString();
                    this.presenceBits |= 0x2;
                    break;
                case 26: // Field 3, wire type 2 (string)
                    this.label = input.readString();
                    this.presenceBits |= 0x4;
                    break;
                case 34: // Field 4, wire type 2 (string)
                    this.category = input.readString();
                    this.presenceBits |= 0x8;
                    break;
                case 42: // Field 5, wire type 2 (string)
                    this.description = input.readString();
                    this.presenceBits |= 0x10;
                    break;
                case 58: // Field 7, wire type 2 (string)
                    this.url = input.readString();
                    this.presenceBits |= 0x20;
                    break;
                case 66: // Field 8, wire type 2 (string)
                    this.imageUrl = input.readString();
                    this.presenceBits |= 0x40;
                    break;
                case 74: // Field 9, wire type 2 (string)
                    this.iconUrl = input.readString();
                    this.presenceBits |= 0x80;
                    break;
                case 82: // Field 10, wire type 2 (string)
                    this.tag = input.readString();
                    this.presenceBits |= 0x100;
                    break;
                case 90: // Field 11, wire type 2 (string)
                    this.source = input.readString();
                    this.presenceBits |= 0x200;
                    break;
                case 98: { // Field 12 (repeated string), wire type 2
                    // getRepeatedFieldArrayLength counts the run of consecutive field-12 tags,
                    // including the one just read, and leaves the input back at the first value.
                    // With 2 existing keywords and 3 incoming, newArray has length 5 and the old 2
                    // are copied. The loop reads slots 2 and 3, consuming the tag after each. Slot
                    // 4 is read last without taking a further tag, because the main loop reads the
                    // next tag.
                    final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 98);
                    int i = ((this.keywords == null) ? 0 : this.keywords.length);
                    final String[] newArray = new String[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.keywords, 0, newArray, 0, i);
                    }
                    while (i < newArray.length - 1) {
                        newArray[i] = input.readString();
                        input.readTag();
                        ++i;
                    }
                    newArray[i] = input.readString();
                    this.keywords = newArray;
                    break;
                }
                case 106: // Field 13, wire type 2 (string)
                    this.brand = input.readString();
                    this.presenceBits |= 0x400;
                    break;
                case 114: // Field 14, wire type 2 (string)
                    this.store = input.readString();
                    this.presenceBits |= 0x800;
                    break;
                case 122: { // Field 15 (repeated string), wire type 2
                    // Same append scheme as field 12, applied to extraValues.
                    final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 122);
                    int i = ((this.extraValues == null) ? 0 : this.extraValues.length);
                    final String[] newArray = new String[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.extraValues, 0, newArray, 0, i);
                    }
                    while (i < newArray.length - 1) {
                        newArray[i] = input.readString();
                        input.readTag();
                        ++i;
                    }
                    newArray[i] = input.readString();
                    this.extraValues = newArray;
                    break;
                }
                default:
                    // Skips the value of a field this class does not handle. A false result means
                    // an end-group tag, which ends this message.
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
        // Writes fields in ascending field number, matching computeSerializedSize. A set bit
        // writes the field even when its string is empty.
        if ((this.presenceBits & 0x1) != 0) {
            output.writeString(1, this.name);
        }
        if ((this.presenceBits & 0x2) != 0) {
            output.writeString(2, this.value);
        }
        if ((this.presenceBits & 0x4) != 0) {
            output.writeString(3, this.label);
        }
        if ((this.presenceBits & 0x8) != 0) {
            output.writeString(4, this.category);
        }
        if ((this.presenceBits & 0x10) != 0) {
            output.writeString(5, this.description);
        }
        if ((this.presenceBits & 0x20) != 0) {
            output.writeString(7, this.url);
        }
        if ((this.presenceBits & 0x40) != 0) {
            output.writeString(8, this.imageUrl);
        }
        if ((this.presenceBits & 0x80) != 0) {
            output.writeString(9, this.iconUrl);
        }
        if ((this.presenceBits & 0x100) != 0) {
            output.writeString(10, this.tag);
        }
        if ((this.presenceBits & 0x200) != 0) {
            output.writeString(11, this.source);
        }
        if (this.keywords != null && this.keywords.length > 0) {
            for (int i = 0; i < this.keywords.length; ++i) {
                final String element = this.keywords[i];
                if (element != null) {
                    output.writeString(12, element);
                }
            }
        }
        if ((this.presenceBits & 0x400) != 0) {
            output.writeString(13, this.brand);
        }
        if ((this.presenceBits & 0x800) != 0) {
            output.writeString(14, this.store);
        }
        if (this.extraValues != null && this.extraValues.length > 0) {
            for (int i = 0; i < this.extraValues.length; ++i) {
                final String element = this.extraValues[i];
                if (element != null) {
                    output.writeString(15, element);
                }
            }
        }
        // Called after the known fields, so whatever the base class emits comes last.
        super.writeTo(output);
    }
}
