/*
 * Holds a key, a value and an optional boolean flag as protobuf fields 1 to 3. Key and value are
 * always sized and written. The flag is included only when bit 1 of presentFlags is set, which
 * mergeFrom does on reading field 3. As a result, a parsed false flag survives a round trip, while
 * a flag left at its default is omitted.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Parameter extends MessageNano {
    /**
     * Shared zero-length array used by ParameterList as the initial value of both of its lists. It
     * is volatile for the double-checked initialisation in emptyArray.
     */
    public static volatile Parameter[] _emptyArray;
    public boolean flag;
    public String key;
    /**
     * Bit 1 marks the flag as present. Setting flag without this bit leaves it unwritten.
     */
    public int presentFlags;
    public String value;

    public Parameter() {
        this.key = "";
        this.value = "";
        this.flag = false;
        this.presentFlags = 0;
        this.cachedSize = -1;
    }

    /**
     * Checks once without the lock and again inside it, so at most one array is ever stored.
     */
    public static Parameter[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new Parameter[0];
                }
            }
        }
        return _emptyArray;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public int computeSerializedSize() {
        int i = super.computeSerializedSize();
        int computeStringSize = i + CodedOutputByteBufferNano.computeStringSize(1, this.key);
        int computeStringSize2 =
                computeStringSize + CodedOutputByteBufferNano.computeStringSize(2, this.value);
        // A present flag adds a one-byte tag and one byte of value, whether it is true or false.
        return (this.presentFlags & 1) != 0 ? computeStringSize2 + CodedOutputByteBufferNano.computeBoolSize(3, this.flag) : computeStringSize2;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public MessageNano mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws
            IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag == 0) {
                return this;
            }
            if (readTag == 10) {
                this.key = codedInputByteBufferNano.readString();
            } else if (readTag == 18) {
                this.value = codedInputByteBufferNano.readString();
            } else if (readTag == 24) {
                this.flag = codedInputByteBufferNano.readBool();
                this.presentFlags |= 1;
            } else if (!WireFormatNano.parseUnknownField(codedInputByteBufferNano, readTag)) {
                return this;
            }
        }
    }

    @Override // com.google.protobuf.nano.MessageNano
    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        codedOutputByteBufferNano.writeString(1, this.key);
        codedOutputByteBufferNano.writeString(2, this.value);
        if ((this.presentFlags & 1) != 0) {
            codedOutputByteBufferNano.writeBool(3, this.flag);
        }
        super.writeTo(codedOutputByteBufferNano);
    }
}
