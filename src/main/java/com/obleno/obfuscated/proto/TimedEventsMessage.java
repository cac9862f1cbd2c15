/*
 * Protocol Buffers nano message holding two repeated lists of TimedEvent submessages, field 1 in
 * primaryEvents and field 2 in secondaryEvents. TimedEvent carries six scalar fields and is
 * encoded the same way: writeTo emits only non-default values, computeSerializedSize sums the
 * sizes of exactly those same fields, and mergeFrom decodes tags back into fields, skipping
 * unknown ones. Any field added or renumbered must be changed in all three methods together, or
 * the size computed ahead of writing will not match the bytes written.
 */
package com.obleno.obfuscated.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class TimedEventsMessage extends MessageNano {

    public static final class TimedEvent extends MessageNano {
        /**
         * Shared zero-length array used as the default for both repeated fields; volatile plus the
         * second check inside the lock keeps it created once across threads.
         */
        public static volatile TimedEvent[] EMPTY_ARRAY;
        public double endValue = 0.0d;
        public boolean enabled = false;
        public double level = 0.0d;
        public long offsetMillis = 0;
        public double startValue = 0.0d;
        public int kind = 0;

        public static TimedEvent[] emptyArray() {
            if (EMPTY_ARRAY == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (EMPTY_ARRAY == null) {
                        EMPTY_ARRAY = new TimedEvent[0];
                    }
                }
            }
            return EMPTY_ARRAY;
        }

        public TimedEvent() {
            // -1 marks the serialized size as not yet computed, per the MessageNano convention.
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano cOut) throws IOException {
            // Fields equal to their default (0, false) are omitted; a reader gets the same
            // defaults back, so omission loses nothing.
            if (kind != 0) {
                cOut.writeInt32(1, kind);
            }
            if (enabled) {
                cOut.writeBool(2, enabled);
            }
            if (offsetMillis != 0) {
                cOut.writeInt64(3, offsetMillis);
            }
            // Doubles are compared by bit pattern, so -0.0 and NaN count as non-default and are
            // written, while only positive zero is skipped.
            if (Double.doubleToLongBits(startValue) != Double.doubleToLongBits(0.0d)) {
                cOut.writeDouble(4, startValue);
            }
            if (Double.doubleToLongBits(endValue) != Double.doubleToLongBits(0.0d)) {
                cOut.writeDouble(5, endValue);
            }
            if (Double.doubleToLongBits(level) != Double.doubleToLongBits(0.0d)) {
                cOut.writeDouble(6, level);
            }
            super.writeTo(cOut);
        }

        public MessageNano mergeFrom(CodedInputByteBufferNano cIn) throws IOException {
            while (true) {
                // Each tag is the field number shifted left by three plus the wire type: 8, 16, 24
                // are varints for fields 1 to 3, and 33, 41, 49 are 64-bit fixed values for the
                // doubles in fields 4 to 6. A tag of 0 means end of input.
                int tag = cIn.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 8) {
                    this.kind = cIn.readInt32();
                } else if (tag == 16) {
                    this.enabled = cIn.readBool();
                } else if (tag == 24) {
                    this.offsetMillis = cIn.readInt64();
                } else if (tag == 33) {
                    this.startValue = cIn.readDouble();
                } else if (tag == 41) {
                    this.endValue = cIn.readDouble();
                } else if (tag != 49) {
                    if (!WireFormatNano.parseUnknownField(cIn, tag)) {
                        return this;
                    }
                } else {
                    this.level = cIn.readDouble();
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            int computeSerializedSize = super.computeSerializedSize();
            if (this.kind != 0) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(1, this.kind);
            }
            if (this.enabled) {
                computeSerializedSize += CodedOutputByteBufferNano.computeBoolSize(2, this.enabled);
            }
            if (this.offsetMillis != 0) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt64Size(3, this.offsetMillis);
            }
            if (Double.doubleToLongBits(this.startValue) != Double.doubleToLongBits(0.0d)) {
                computeSerializedSize += CodedOutputByteBufferNano.computeDoubleSize(4, this.startValue);
            }
            if (Double.doubleToLongBits(this.endValue) != Double.doubleToLongBits(0.0d)) {
                computeSerializedSize += CodedOutputByteBufferNano.computeDoubleSize(5, this.endValue);
            }
            // The last field is folded into the return; it must test level the same way writeTo
            // does.
            return Double.doubleToLongBits(this.level) != Double.doubleToLongBits(0.0d) ? computeSerializedSize + CodedOutputByteBufferNano.computeDoubleSize(6, this.level) : computeSerializedSize;
        }
    }

    /**
     * Never null after clear(); a null array set by a caller is treated as empty when writing and
     * sizing.
     */
    public TimedEvent[] primaryEvents;
    public TimedEvent[] secondaryEvents;

    public TimedEventsMessage() {
        clear();
    }

    /**
     * Resets both lists to the shared empty array and invalidates the cached size; returns this
     * for chaining.
     */
    public TimedEventsMessage clear() {
        this.primaryEvents = TimedEvent.emptyArray();
        this.secondaryEvents = TimedEvent.emptyArray();
        this.cachedSize = -1;
        return this;
    }

    public MessageNano mergeFrom(CodedInputByteBufferNano cIn) throws IOException {
        while (true) {
            int tag = cIn.readTag();
            if (tag == 0) {
                return this;
            }
            // Tag 10 is field 1 and tag 18 is field 2, both length-delimited submessages.
            if (tag != 10) {
                if (tag != 18) {
                    if (!WireFormatNano.parseUnknownField(cIn, tag)) {
                        return this;
                    }
                } else {
                    // Counts how many consecutive field-2 entries follow at the current position,
                    // this one included, without consuming them, so the array is grown once. New
                    // entries are appended after any existing ones, so merging twice concatenates.
                    int repeatedFieldArrayLength = WireFormatNano.getRepeatedFieldArrayLength(cIn, 18);
                    TimedEvent[] timedEventArr = this.secondaryEvents;
                    int length = timedEventArr == null ? 0 : timedEventArr.length;
                    TimedEvent[] timedEventArr2 = new TimedEvent[(repeatedFieldArrayLength + length)];
                    if (length != 0) {
                        System.arraycopy(timedEventArr, 0, timedEventArr2, 0, length);
                    }
                    // Every entry but the last is read and followed by readTag to consume the next
                    // repeated tag; the last one is read without it, because the outer loop reads
                    // the following tag. Example: one existing entry and a run of 3 give a
                    // length-4 array, the loop fills indexes 1 and 2, and index 3 is read after
                    // it.
                    while (length < timedEventArr2.length - 1) {
                        timedEventArr2[length] = new TimedEvent();
                        cIn.readMessage(timedEventArr2[length]);
                        cIn.readTag();
                        length++;
                    }
                    timedEventArr2[length] = new TimedEvent();
                    cIn.readMessage(timedEventArr2[length]);
                    this.secondaryEvents = timedEventArr2;
                }
            } else {
                // Same append-and-grow scheme as above, for field 1.
                int repeatedFieldArrayLength2 = WireFormatNano.getRepeatedFieldArrayLength(cIn, 10);
                TimedEvent[] timedEventArr3 = this.primaryEvents;
                int length2 = timedEventArr3 == null ? 0 : timedEventArr3.length;
                TimedEvent[] timedEventArr4 = new TimedEvent[(repeatedFieldArrayLength2 + length2)];
                if (length2 != 0) {
                    System.arraycopy(timedEventArr3, 0, timedEventArr4, 0, length2);
                }
                while (length2 < timedEventArr4.length - 1) {
                    timedEventArr4[length2] = new TimedEvent();
                    cIn.readMessage(timedEventArr4[length2]);
                    cIn.readTag();
                    length2++;
                }
                timedEventArr4[length2] = new TimedEvent();
                cIn.readMessage(timedEventArr4[length2]);
                this.primaryEvents = timedEventArr4;
            }
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano cOut) throws IOException {
        TimedEvent[] timedEventArr = this.primaryEvents;
        // Null array elements are skipped here and in computeSerializedSize alike, keeping the two
        // in step.
        if (timedEventArr != null && timedEventArr.length > 0) {
            int i = 0;
            while (true) {
                TimedEvent[] timedEventArr2 = this.primaryEvents;
                if (i >= timedEventArr2.length) {
                    break;
                }
                TimedEvent timedEvent = timedEventArr2[i];
                if (timedEvent != null) {
                    cOut.writeMessage(1, timedEvent);
                }
                i++;
            }
        }
        TimedEvent[] timedEventArr3 = this.secondaryEvents;
        if (timedEventArr3 != null && timedEventArr3.length > 0) {
            int i2 = 0;
            while (true) {
                TimedEvent[] timedEventArr4 = this.secondaryEvents;
                if (i2 >= timedEventArr4.length) {
                    break;
                }
                TimedEvent timedEvent2 = timedEventArr4[i2];
                if (timedEvent2 != null) {
                    cOut.writeMessage(2, timedEvent2);
                }
                i2++;
            }
        }
        super.writeTo(cOut);
    }

    @Override
    public int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        TimedEvent[] timedEventArr = this.primaryEvents;
        if (timedEventArr != null && timedEventArr.length > 0) {
            int i = 0;
            while (true) {
                TimedEvent[] timedEventArr2 = this.primaryEvents;
                if (i >= timedEventArr2.length) {
                    break;
                }
                TimedEvent timedEvent = timedEventArr2[i];
                if (timedEvent != null) {
                    computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(1, timedEvent);
                }
                i++;
            }
        }
        TimedEvent[] timedEventArr3 = this.secondaryEvents;
        if (timedEventArr3 == null || timedEventArr3.length <= 0) {
            return computeSerializedSize;
        }
        int i2 = 0;
        while (true) {
            TimedEvent[] timedEventArr4 = this.secondaryEvents;
            if (i2 >= timedEventArr4.length) {
                return computeSerializedSize;
            }
            TimedEvent timedEvent2 = timedEventArr4[i2];
            if (timedEvent2 != null) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(2, timedEvent2);
            }
            i2++;
        }
    }
}
