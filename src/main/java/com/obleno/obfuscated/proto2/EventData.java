/*
 * Holds one event record of fourteen fields and serializes it in protocol buffer nano form. Fields
 * 1 and 3 to 10 are always counted and written. Label (field 2) and x1, y1, x2, y2 (fields 11 to
 * 14) are gated by presenceBits, and mergeFrom sets each bit as it reads the field.
 * computeSerializedSize and writeTo test the same bits in the same order. emptyEventArray supplies
 * the shared zero-length array that AdRequest uses as the default for units.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * One entry in an event stream.  The label and the int fields 11-14 are
 * optional and only written when their presence bit is set.
 */
public final class EventData extends MessageNano {

    /**
     * Shared zero-length array created lazily; it is volatile so the double-checked initialisation
     * in emptyEventArray publishes it to other threads.
     */
    public static volatile EventData[] eventArrayCache;

    /**
     * Bits: 1 label, 2 x1, 4 y1, 8 x2, 16 y2; assigning one of these fields without setting its
     * bit leaves the value out of the output.
     */
    public int presenceBits;

    public int type;
    public String label;
    public boolean flag;
    public String source;
    public String target;
    public int    durationSeconds;
    public double startValue;
    public double endValue;
    public int    step;
    public double weight;

    public int x1;
    public int y1;
    public int x2;
    public int y2;

    /**
     * All bits start clear, so a fresh instance writes only fields 1 and 3 to 10, each at its
     * default.
     */
    public EventData() {
        this.presenceBits = 0;
        this.type    = 0;
        this.label   = "";
        this.flag    = false;
        this.source  = "";
        this.target  = "";
        this.durationSeconds = 0;
        this.startValue = 0.0;
        this.endValue   = 0.0;
        this.step       = 0;
        this.weight     = 0.0;
        this.x1 = 0;
        this.y1 = 0;
        this.x2 = 0;
        this.y2 = 0;
        this.cachedSize = -1;
    }

    /**
     * Double-checked lazy initialisation under the library's shared lock; every call after the
     * first returns the same array.
     */
    public static EventData[] emptyEventArray() {
        if (eventArrayCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (eventArrayCache == null) {
                    eventArrayCache = new EventData[0];
                }
            }
        }
        return eventArrayCache;
    }

    @Override
    public int computeSerializedSize() {
        int sz = super.computeSerializedSize();

        sz += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
        if ((this.presenceBits & 1) != 0) sz += CodedOutputByteBufferNano.computeStringSize(2, this.label);

        sz += CodedOutputByteBufferNano.computeBoolSize  (3, this.flag);
        sz += CodedOutputByteBufferNano.computeStringSize(4, this.source);
        sz += CodedOutputByteBufferNano.computeStringSize(5, this.target);
        sz += CodedOutputByteBufferNano.computeInt32Size (6, this.durationSeconds);
        // Each double costs a one-byte tag plus 8 fixed bytes, so fields 7, 8 and 10 together add
        // 27 bytes whatever their values.
        sz += CodedOutputByteBufferNano.computeDoubleSize(7, this.startValue);
        sz += CodedOutputByteBufferNano.computeDoubleSize(8, this.endValue);
        sz += CodedOutputByteBufferNano.computeInt32Size (9, this.step);
        sz += CodedOutputByteBufferNano.computeDoubleSize(10, this.weight);

        // Coordinates are counted only when their bit is set; the 0x10 below is the same bit 16
        // that writeTo and mergeFrom use.
        if ((this.presenceBits & 2) != 0) sz += CodedOutputByteBufferNano.computeInt32Size(11, this.x1);
        if ((this.presenceBits & 4) != 0) sz += CodedOutputByteBufferNano.computeInt32Size(12, this.y1);
        if ((this.presenceBits & 8) != 0) sz += CodedOutputByteBufferNano.computeInt32Size(13, this.x2);
        if ((this.presenceBits & 0x10) != 0) sz += CodedOutputByteBufferNano.computeInt32Size(14, this.y2);

        return sz;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tags combine field number and wire type: 57, 65 and 81 are fields 7, 8 and 10 read
            // as 64-bit fixed doubles, while the rest are varints or length-delimited strings.
            switch (tag) {
                case 0:
                    return this;
                case 8:  this.type = input.readInt32(); break;
                // Reading an optional field sets its bit, so parsed values are written back even
                // when they equal the default.
                case 18: this.label = input.readString(); this.presenceBits |= 1; break;
                case 24: this.flag = input.readBool(); break;
                case 34: this.source = input.readString(); break;
                case 42: this.target = input.readString(); break;
                case 48: this.durationSeconds = input.readInt32(); break;
                case 57: this.startValue = input.readDouble(); break;
                case 65: this.endValue   = input.readDouble(); break;
                case 72: this.step       = input.readInt32(); break;
                case 81: this.weight     = input.readDouble(); break;
                case 88: this.x1 = input.readInt32(); this.presenceBits |= 2; break;
                case 96: this.y1 = input.readInt32(); this.presenceBits |= 4; break;
                case 104: this.x2 = input.readInt32(); this.presenceBits |= 8; break;
                case 112: this.y2 = input.readInt32(); this.presenceBits |= 16; break;
                default:
                    // Unknown fields are skipped; false from parseUnknownField signals an
                    // end-group tag and ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                    break;
            }
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano out) throws IOException {
        // Write order follows field number and matches computeSerializedSize condition for
        // condition.
        out.writeInt32(1, this.type);
        if ((this.presenceBits & 1) != 0) out.writeString(2, this.label);

        out.writeBool  (3, this.flag);
        out.writeString(4, this.source);
        out.writeString(5, this.target);
        out.writeInt32 (6, this.durationSeconds);
        out.writeDouble(7, this.startValue);
        out.writeDouble(8, this.endValue);
        out.writeInt32 (9, this.step);
        out.writeDouble(10, this.weight);

        if ((this.presenceBits & 2) != 0) out.writeInt32(11, this.x1);
        if ((this.presenceBits & 4) != 0) out.writeInt32(12, this.y1);
        if ((this.presenceBits & 8) != 0) out.writeInt32(13, this.x2);
        if ((this.presenceBits & 16) != 0) out.writeInt32(14, this.y2);

        // The base class writes after all known fields.
        super.writeTo(out);
    }
}
