/*
 * Holds two repeated lists of Parameter messages, fields 1 and 2, and converts them to and from
 * protobuf wire format. Sizing and writing skip null arrays and null elements, and they must stay
 * in step so the length prefix a parent writes matches the bytes emitted. Parsing appends: each
 * run of consecutive same-tag entries grows the matching array once and reads one new Parameter
 * per entry, keeping the entries already held.
 */
package com.obleno.obfuscated.proto2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ParameterList extends MessageNano {
    public Parameter[] primaryItems;
    public Parameter[] secondaryItems;

    /**
     * Both lists start as Parameter's shared empty array. The loops below also accept a null array
     * in case a caller assigns one.
     */
    public ParameterList() {
        this.primaryItems = Parameter.emptyArray();
        this.secondaryItems = Parameter.emptyArray();
        this.cachedSize = -1;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public int computeSerializedSize() {
        int i = super.computeSerializedSize();
        Parameter[] parameterArr = this.primaryItems;
        // Each non-null entry costs a tag, a length prefix and its body. For example, three items
        // with one null add two message sizes.
        if (parameterArr != null && parameterArr.length > 0) {
            int i2 = 0;
            while (true) {
                Parameter[] parameterArr2 = this.primaryItems;
                if (i2 >= parameterArr2.length) {
                    break;
                }
                Parameter parameter = parameterArr2[i2];
                if (parameter != null) {
                    i += CodedOutputByteBufferNano.computeMessageSize(1, parameter);
                }
                i2++;
            }
        }
        Parameter[] parameterArr3 = this.secondaryItems;
        if (parameterArr3 != null && parameterArr3.length > 0) {
            int i3 = 0;
            while (true) {
                Parameter[] parameterArr4 = this.secondaryItems;
                if (i3 >= parameterArr4.length) {
                    break;
                }
                Parameter parameter2 = parameterArr4[i3];
                if (parameter2 != null) {
                    i += CodedOutputByteBufferNano.computeMessageSize(2, parameter2);
                }
                i3++;
            }
        }
        return i;
    }

    @Override // com.google.protobuf.nano.MessageNano
    public MessageNano mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws
            IOException {
        int length;
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag == 0) {
                return this;
            }
            if (readTag == 10) {
                // Tag 10 = 1 << 3 | 2. getRepeatedFieldArrayLength counts this entry plus the
                // directly following field-1 entries and leaves the input where it was, so the
                // array is sized once for the run.
                int repeatedFieldArrayLength =
                        WireFormatNano.getRepeatedFieldArrayLength(codedInputByteBufferNano, 10);
                Parameter[] parameterArr = this.primaryItems;
                int length2 = parameterArr == null ? 0 : parameterArr.length;
                // Existing entries stay first. With one stored item and a run of two, the new
                // length is 3 and indexes 1 and 2 are filled.
                Parameter[] parameterArr2 = new Parameter[length2 + repeatedFieldArrayLength];
                if (length2 != 0) {
                    System.arraycopy(parameterArr, 0, parameterArr2, 0, length2);
                }
                // Every entry but the last is followed by readTag to consume the next, already
                // counted, tag. The last leaves the next tag to the outer loop. Tracing length2 =
                // 1 and length 2: index 1 is read and a tag consumed, then index 2 is read and the
                // array stored.
                while (true) {
                    length = parameterArr2.length - 1;
                    if (length2 >= length) {
                        parameterArr2[length2] = new Parameter();
                        codedInputByteBufferNano.readMessage(parameterArr2[length2]);
                        // The field is replaced only after the whole run is read, so an
                        // IOException midway leaves the previous array in place.
                        this.primaryItems = parameterArr2;
                        break;
                    } else {
                        parameterArr2[length2] = new Parameter();
                        codedInputByteBufferNano.readMessage(parameterArr2[length2]);
                        codedInputByteBufferNano.readTag();
                        length2++;
                    }
                }
            } else if (readTag == 18) {
                // 18 = 2 << 3 | 2. secondaryItems grows by the same run method as primaryItems.
                int repeatedFieldArrayLength2 =
                        WireFormatNano.getRepeatedFieldArrayLength(codedInputByteBufferNano, 18);
                Parameter[] parameterArr3 = this.secondaryItems;
                int length3 = parameterArr3 == null ? 0 : parameterArr3.length;
                Parameter[] parameterArr4 = new Parameter[length3 + repeatedFieldArrayLength2];
                if (length3 != 0) {
                    System.arraycopy(parameterArr3, 0, parameterArr4, 0, length3);
                }
                while (true) {
                    length = parameterArr4.length - 1;
                    if (length3 >= length) {
                        parameterArr4[length3] = new Parameter();
                        codedInputByteBufferNano.readMessage(parameterArr4[length3]);
                        this.secondaryItems = parameterArr4;
                        break;
                    } else {
                        parameterArr4[length3] = new Parameter();
                        codedInputByteBufferNano.readMessage(parameterArr4[length3]);
                        codedInputByteBufferNano.readTag();
                        length3++;
                    }
                }
            } else if (!WireFormatNano.parseUnknownField(codedInputByteBufferNano, readTag)) {
                return this;
            }
        }
    }

    @Override // com.google.protobuf.nano.MessageNano
    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        // All field-1 entries are written before any field-2 entries, each in array order, so a
        // round trip keeps the order within each list.
        Parameter[] parameterArr = this.primaryItems;
        if (parameterArr != null && parameterArr.length > 0) {
            int i = 0;
            while (true) {
                Parameter[] parameterArr2 = this.primaryItems;
                if (i >= parameterArr2.length) {
                    break;
                }
                Parameter parameter = parameterArr2[i];
                if (parameter != null) {
                    codedOutputByteBufferNano.writeMessage(1, parameter);
                }
                i++;
            }
        }
        Parameter[] parameterArr3 = this.secondaryItems;
        if (parameterArr3 != null && parameterArr3.length > 0) {
            int i2 = 0;
            while (true) {
                Parameter[] parameterArr4 = this.secondaryItems;
                if (i2 >= parameterArr4.length) {
                    break;
                }
                Parameter parameter2 = parameterArr4[i2];
                if (parameter2 != null) {
                    codedOutputByteBufferNano.writeMessage(2, parameter2);
                }
                i2++;
            }
        }
        super.writeTo(codedOutputByteBufferNano);
    }
}
