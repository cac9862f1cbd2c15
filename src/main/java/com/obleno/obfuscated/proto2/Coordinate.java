/*
 * Holds a position fix (latitude, longitude, accuracy, timestamp, a cache flag and an optional
 * zoom) as protobuf fields 1 to 6. Fields 1 to 5 are always sized and written. Zoom is emitted
 * only when bit 1 of presentFlags is set, which mergeFrom does on reading field 6. emptyArray
 * hands out one shared zero-length array for the initial value of repeated Coordinate fields.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Coordinate extends MessageNano {
    /**
     * Shared zero-length array, created lazily. It is volatile so the double-checked
     * initialisation in emptyArray publishes it to other threads.
     */
    public static volatile Coordinate[] _emptyArray;
    public double accuracy;
    public boolean fromCache;
    public double latitude;
    public double longitude;
    /**
     * Bit 1 records that zoom is present. Assigning zoom directly without setting this bit leaves
     * it out of the size and the output.
     */
    public int presentFlags;
    public long timestamp;
    public int zoom;

    public Coordinate() {
        this.latitude = 0.0d;
        this.longitude = 0.0d;
        this.accuracy = 0.0d;
        this.timestamp = 0L;
        this.fromCache = false;
        this.zoom = 0;
        this.presentFlags = 0;
        this.cachedSize = -1;
    }

    /**
     * The first check skips the lock once the array exists. The second, taken under the runtime's
     * shared lock, makes sure only one array is stored when threads race.
     */
    public static Coordinate[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new Coordinate[0];
                }
            }
        }
        return _emptyArray;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public int computeSerializedSize() {
        int i = super.computeSerializedSize();
        int computeDoubleSize =
                i + CodedOutputByteBufferNano.computeDoubleSize(1, this.latitude);
        int computeDoubleSize2 =
                computeDoubleSize + CodedOutputByteBufferNano.computeDoubleSize(2, this.longitude);
        int computeDoubleSize3 =
                computeDoubleSize2 + CodedOutputByteBufferNano.computeDoubleSize(3, this.accuracy);
        int computeInt64Size =
                computeDoubleSize3 + CodedOutputByteBufferNano.computeInt64Size(4, this.timestamp);
        int computeBoolSize =
                computeInt64Size + CodedOutputByteBufferNano.computeBoolSize(5, this.fromCache);
        // Only the zoom term depends on presentFlags. A zoom of 0 with the bit set still adds its
        // one-byte tag and one byte of value.
        return (this.presentFlags & 1) != 0 ? computeBoolSize + CodedOutputByteBufferNano.computeInt32Size(6, this.zoom) : computeBoolSize;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public MessageNano mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws
            IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag == 0) {
                return this;
            }
            // 9 = 1 << 3 | 1, a fixed 64-bit double. 17 and 25 carry fields 2 and 3 in the same
            // eight-byte format.
            if (readTag == 9) {
                this.latitude = codedInputByteBufferNano.readDouble();
            } else if (readTag == 17) {
                this.longitude = codedInputByteBufferNano.readDouble();
            } else if (readTag == 25) {
                this.accuracy = codedInputByteBufferNano.readDouble();
            } else if (readTag == 32) {
                this.timestamp = codedInputByteBufferNano.readInt64();
            } else if (readTag == 40) {
                this.fromCache = codedInputByteBufferNano.readBool();
            } else if (readTag == 48) {
                // Reading zoom marks it present, so a parsed message writes it back out even when
                // its value is 0.
                this.zoom = codedInputByteBufferNano.readInt32();
                this.presentFlags |= 1;
            } else if (!WireFormatNano.parseUnknownField(codedInputByteBufferNano, readTag)) {
                return this;
            }
        }
    }

    @Override // com.google.protobuf.nano.MessageNano
    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        // Fields 1 to 5 are written unconditionally in number order, so each double costs a
        // one-byte tag plus eight bytes even when it is 0.0.
        codedOutputByteBufferNano.writeDouble(1, this.latitude);
        codedOutputByteBufferNano.writeDouble(2, this.longitude);
        codedOutputByteBufferNano.writeDouble(3, this.accuracy);
        codedOutputByteBufferNano.writeInt64(4, this.timestamp);
        codedOutputByteBufferNano.writeBool(5, this.fromCache);
        if ((this.presentFlags & 1) != 0) {
            codedOutputByteBufferNano.writeInt32(6, this.zoom);
        }
        super.writeTo(codedOutputByteBufferNano);
    }
}
