/*
 * Defines the AdInfo message for the protocol buffers nano runtime, with two nested message types,
 * KeyValue and Creative, each held in a repeated field of AdInfo. All three classes follow the
 * same cycle: the constructor sets defaults, computeSerializedSize totals the encoded bytes,
 * writeTo emits the fields in ascending field-number order, and mergeFrom reads tags from an input
 * buffer and assigns scalar fields or appends to the repeated fields. A field holding its default
 * (empty string, zero, false, positive-zero float) is skipped by both size and write, except
 * version, which is written unconditionally. The size and write methods must test identical
 * conditions, because a byte count that disagrees with the bytes written corrupts the length
 * prefix an enclosing message puts before each nested one.
 */
package com.obleno.obfuscated.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Top-level message; each public field maps to one protobuf field number, numbered 1 to 29 in the
 * order the fields are declared.
 */
public final class AdInfo extends MessageNano {

    /**
     * Nested message with two string fields, used as the element type of the entries array (field
     * 5 of AdInfo).
     */
    public static final class KeyValue extends MessageNano {

        /**
         * Holds the zero-length array that getCache hands out; volatile so a thread that sees it
         * non-null also sees the fully built array.
         */
        public static volatile KeyValue[] _emptyArray;
        

        
        /**
         * Field 1; the empty string counts as unset and is neither sized nor written.
         */
        public String key;
        
        
        /**
         * Field 2; like key, an empty value is left out of the encoding, so a decoded empty value
         * and a missing one look the same.
         */
        public String value;

        /**
         * Defaults match the "unset" tests in computeSerializedSize and writeTo, so a freshly
         * built KeyValue encodes to zero bytes; cachedSize of -1 marks the size as not yet
         * computed.
         */
        public KeyValue() {
            this.key = "";
            this.value = "";
            super.cachedSize = -1;
        }

        /**
         * Returns one shared zero-length array, created on first call; a zero-length array has no
         * slots to change, so every message can start from the same instance.
         */
        public static KeyValue[] getCache() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating their own array.
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new KeyValue[0];
                    }
                }
            }
            return _emptyArray;
        }

        @Override
        public int computeSerializedSize() {
            // Starts from the base class contribution, then adds each non-default field. Example:
            // key "ab" and value "" give 1 tag byte + 1 length byte + 2 bytes = 4; adding value
            // "xyz" adds 1 + 1 + 3 = 5, for 9 in total.
            int size = super.computeSerializedSize();
            
            
            // Computes the number of bytes required to encode 'key'
            // field
            if (!this.key.equals("")) {
                // computeStringSize counts the tag, the varint length prefix and the UTF-8 bytes
                // of the string.
                size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
            }
            
            
            // Computes the number of bytes required to encode 'value'
            // field
            if (!this.value.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
            }
            
            // The result must equal exactly what writeTo emits for the same field values.
            return size;
        }

        
        /**
         * Reads tags until the input ends or a group ends; a repeated occurrence of a field
         * overwrites the earlier value, so the last one wins.
         */
        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            int tag;
            while (true) {
                // A tag is the field number times 8 plus the wire type; readTag returns 0 at the
                // end of the input or of the current length limit.
                tag = input.readTag();
                switch (tag) {
                    case 0: {
                        // Tag 0 means no more data for this message, so parsing stops with the
                        // fields merged so far.
                        return this;
                    }
                    default: {
                        // Unknown tags are skipped so data with fields this class does not know
                        // still parses; a false return means the tag closed a group, which ends
                        // this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // 10 = field 1 * 8 + wire type 2 (length-delimited), the encoding of key.
                    case 10: {
                        this.key = input.readString();
                        break;
                    }
                    // 18 = field 2 * 8 + wire type 2, the encoding of value.
                    case 18: {
                        this.value = input.readString();
                        break;
                    }
                }
            }
        }
        
        /**
         * Writes fields in field-number order under the same conditions computeSerializedSize
         * uses, so the byte count it reported stays accurate.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {

             {
                 
            // 'key' field
                 
                 if (!this.key.equals("")) {
                     output.writeString(1, this.key);
                 }
            }

             {
                 
            // 'value' field
                 
                 if (!this.value.equals("")) {
                     output.writeString(2, this.value);
                 }
            }
            
            // Runs after the known fields, so any output from the base class follows them.
            super.writeTo(output);
        }
        

    }

    /**
     * Nested message with fourteen scalar fields, used as the element type of the creatives array
     * (field 12 of AdInfo).
     */
    public static final class Creative extends MessageNano {

        /**
         * Shared zero-length array returned by getCache, published through a volatile field as in
         * KeyValue.
         */
        public static volatile Creative[] _emptyArray;
        

        
        public String label;
        
        
        public boolean active;
        
        
        public String token;
        
        
        public int width;
        
        
        public String path;
        
        
        public int height;
        
        
        /**
         * Field 7, encoded as a 4-byte fixed32 float; the fields weight (8) and volume (11) use
         * the same encoding.
         */
        public float score;
        
        
        public float weight;
        
        
        public int startMs;
        
        
        public int endMs;
        
        
        public float volume;
        
        
        public int bitrate;
        
        
        public int codecId;
        
        
        /**
         * Field 14; computeSerializedSize declares a local variable also named size, so this field
         * must be read there as this.size.
         */
        public int size;

        /**
         * Every default here is a value the size and write checks treat as unset, so a new
         * Creative encodes to zero bytes until a field is changed.
         */
        public Creative() {
            this.label = "";
            this.active = false;
            this.token = "";
            this.width = 0;
            this.path = "";
            this.height = 0;
            this.score = 0F;
            this.weight = 0F;
            this.startMs = 0;
            this.endMs = 0;
            this.volume = 0F;
            this.bitrate = 0;
            this.codecId = 0;
            this.size = 0;
            super.cachedSize = -1;
        }

        /**
         * Same lazy, lock-guarded creation of one shared zero-length array as KeyValue.getCache.
         */
        public static Creative[] getCache() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Creative[0];
                    }
                }
            }
            return _emptyArray;
        }

        @Override
        public int computeSerializedSize() {
            // The local size shadows the field size; only the explicit this.size reads the field,
            // while plain size is the running byte count.
            int size = super.computeSerializedSize();
            
            
            // Computes the number of bytes required to encode 'label'
            // field
            if (!this.label.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.label);
            }
            
            
            // Computes the number of bytes required to encode 'active'
            // field
            if (this.active) {
                // A true bool costs 2 bytes: 1 tag byte and 1 varint byte; false is the default
                // and is left out.
                size += CodedOutputByteBufferNano.computeBoolSize(2, this.active);
            }
            
            
            // Computes the number of bytes required to encode 'token'
            // field
            if (!this.token.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.token);
            }
            
            
            // Computes the number of bytes required to encode 'width'
            // field
            if (this.width != 0) {
                // computeInt32Size sign-extends negative values, so a negative width costs 1 + 10
                // = 11 bytes, while 300 costs 1 + 2 = 3.
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.width);
            }
            
            
            // Computes the number of bytes required to encode 'path'
            // field
            if (!this.path.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.path);
            }
            
            
            // Computes the number of bytes required to encode 'height'
            // field
            if (this.height != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, this.height);
            }
            
            
            // Computes the number of bytes required to encode 'score'
            // field
            if (Float.floatToIntBits(this.score) != Float.floatToIntBits(0F)) {
                // Comparing bit patterns instead of using != means -0.0f, whose bits differ from
                // 0.0f, is still written; any NaN is written as well. A written float costs 1 tag
                // byte + 4 bytes = 5.
                size += CodedOutputByteBufferNano.computeFloatSize(7, this.score);
            }
            
            
            // Computes the number of bytes required to encode 'weight'
            // field
            if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(0F)) {
                size += CodedOutputByteBufferNano.computeFloatSize(8, this.weight);
            }
            
            
            // Computes the number of bytes required to encode 'startMs'
            // field
            if (this.startMs != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(9, this.startMs);
            }
            
            
            // Computes the number of bytes required to encode 'endMs'
            // field
            if (this.endMs != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(10, this.endMs);
            }
            
            
            // Computes the number of bytes required to encode 'volume'
            // field
            if (Float.floatToIntBits(this.volume) != Float.floatToIntBits(0F)) {
                size += CodedOutputByteBufferNano.computeFloatSize(11, this.volume);
            }
            
            
            // Computes the number of bytes required to encode 'bitrate'
            // field
            if (this.bitrate != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(12, this.bitrate);
            }
            
            
            // Computes the number of bytes required to encode 'codecId'
            // field
            if (this.codecId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(13, this.codecId);
            }
            
            
            // Computes the number of bytes required to encode 'size'
            // field
            if (this.size != 0) {
                // this.size is the field; without the this prefix the test would read the running
                // total instead.
                size += CodedOutputByteBufferNano.computeInt32Size(14, this.size);
            }
            
            return size;
        }

        
        /**
         * Same tag loop as KeyValue.mergeFrom; each case number is field * 8 + wire type, and a
         * duplicate field overwrites the earlier value.
         */
        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            int tag;
            while (true) {
                tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.label = input.readString();
                        break;
                    }
                    // 16 = field 2 * 8 + wire type 0 (varint), for active.
                    case 16: {
                        this.active = input.readBool();
                        break;
                    }
                    case 26: {
                        this.token = input.readString();
                        break;
                    }
                    case 32: {
                        this.width = input.readInt32();
                        // 32 = field 4 * 8 + 0; width and the other int fields are read as
                        // varints.
                        break;
                    }
                    case 42: {
                        this.path = input.readString();
                        break;
                    }
                    case 48: {
                        this.height = input.readInt32();
                        break;
                    }
                    // 61 = field 7 * 8 + wire type 5 (fixed32), the float encoding of score.
                    case 61: {
                        this.score = input.readFloat();
                        break;
                    }
                    // 69 = field 8 * 8 + 5, the float weight.
                    case 69: {
                        this.weight = input.readFloat();
                        break;
                    }
                    case 72: {
                        this.startMs = input.readInt32();
                        break;
                    }
                    case 80: {
                        this.endMs = input.readInt32();
                        break;
                    }
                    // 93 = field 11 * 8 + 5, the float volume.
                    case 93: {
                        this.volume = input.readFloat();
                        break;
                    }
                    case 96: {
                        this.bitrate = input.readInt32();
                        break;
                    }
                    case 104: {
                        this.codecId = input.readInt32();
                        break;
                    }
                    // 112 = field 14 * 8 + 0; assigns the field size, not any local variable.
                    case 112: {
                        this.size = input.readInt32();
                        break;
                    }
                }
            }
        }
        
        /**
         * Emits fields 1 to 14 in order with the same skip rules as computeSerializedSize.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {

             {
                 
            // 'label' field
                 
                 if (!this.label.equals("")) {
                     output.writeString(1, this.label);
                 }
            }

             {
                 
            // 'active' field
                 
                 if (this.active) {
                     output.writeBool(2, this.active);
                 }
            }

             {
                 
            // 'token' field
                 
                 if (!this.token.equals("")) {
                     output.writeString(3, this.token);
                 }
            }

             {
                 
            // 'width' field
                 
                 if (this.width != 0) {
                     output.writeInt32(4, this.width);
                 }
            }

             {
                 
            // 'path' field
                 
                 if (!this.path.equals("")) {
                     output.writeString(5, this.path);
                 }
            }

             {
                 
            // 'height' field
                 
                 if (this.height != 0) {
                     output.writeInt32(6, this.height);
                 }
            }

             {
                 
            // 'score' field
                 
                 if (Float.floatToIntBits(this.score) != Float.floatToIntBits(0F)) {
                     // Uses the same bit-pattern test as the size method, so a -0.0f score is both
                     // counted and written.
                     output.writeFloat(7, this.score);
                 }
            }

             {
                 
            // 'weight' field
                 
                 if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(0F)) {
                     output.writeFloat(8, this.weight);
                 }
            }

             {
                 
            // 'startMs' field
                 
                 if (this.startMs != 0) {
                     output.writeInt32(9, this.startMs);
                 }
            }

             {
                 
            // 'endMs' field
                 
                 if (this.endMs != 0) {
                     output.writeInt32(10, this.endMs);
                 }
            }

             {
                 
            // 'volume' field
                 
                 if (Float.floatToIntBits(this.volume) != Float.floatToIntBits(0F)) {
                     output.writeFloat(11, this.volume);
                 }
            }

             {
                 
            // 'bitrate' field
                 
                 if (this.bitrate != 0) {
                     output.writeInt32(12, this.bitrate);
                 }
            }

             {
                 
            // 'codecId' field
                 
                 if (this.codecId != 0) {
                     output.writeInt32(13, this.codecId);
                 }
            }

             {
                 
            // 'size' field
                 
                 if (this.size != 0) {
                     output.writeInt32(14, this.size);
                 }
            }
            
            // Called after the known fields, matching KeyValue.writeTo.
            super.writeTo(output);
        }
        

    }

    /**
     * Field 1; unlike every other field it is sized and written even when 0, costing 2 bytes (tag
     * plus a one-byte varint) at the default.
     */
    public int version;

    
    public String title;
    
    
    public String url;
    
    
    public String source;
    
    
    /**
     * Repeated field 5; starts as the shared empty array, a null array or null elements are
     * skipped when sizing and writing, and mergeFrom appends to it.
     */
    public KeyValue[] entries;
    
    
    public String region;
    
    
    public String campaign;
    
    
    public String device;
    
    
    public boolean enabled;
    
    
    public String language;
    
    
    public String country;
    
    
    /**
     * Repeated field 12, handled exactly like entries: shared empty default, null elements
     * skipped, parsed elements appended.
     */
    public Creative[] creatives;
    
    
    /**
     * Field 13, a fixed32 float whose zero test compares bit patterns.
     */
    public float ratio;
    
    
    public String category;
    
    
    public int priority;
    
    
    /**
     * Field 16; from this field on, tags are at least 128 and so take 2 varint bytes instead of 1.
     */
    public String brand;
    
    
    public String locale;
    
    
    public boolean tracked;
    
    
    public String deviceId;
    
    
    public String timezone;
    
    
    public String appVersion;
    
    
    public String os;
    
    
    public int duration;
    
    
    public String channel;
    
    
    public int limit;
    
    
    public String label;
    
    
    public String note;
    
    
    public String extra;
    
    
    /**
     * Field 29, the highest field number; its tag is 29 * 8 + 2 = 234.
     */
    public String trailer;
    /**
     * Sets every field to the value the encoders treat as unset, except version, which is still
     * written as 0.
     */
    public AdInfo() {
        this.version = 0;
        this.title = "";
        this.url = "";
        this.source = "";
        // Both repeated fields start as the shared zero-length arrays, so code can read length
        // without a null check until someone assigns null.
        this.entries = KeyValue.getCache();
        this.region = "";
        this.campaign = "";
        this.device = "";
        this.enabled = false;
        this.language = "";
        this.country = "";
        this.creatives = Creative.getCache();
        this.ratio = 0F;
        this.category = "";
        this.priority = 0;
        this.brand = "";
        this.locale = "";
        this.tracked = false;
        this.deviceId = "";
        this.timezone = "";
        this.appVersion = "";
        this.os = "";
        this.duration = 0;
        this.channel = "";
        this.limit = 0;
        this.label = "";
        this.note = "";
        this.extra = "";
        this.trailer = "";
        super.cachedSize = -1;
    }

    
    @Override
    public int computeSerializedSize() {
        // Starts from the base class contribution and adds each field in turn; version is added
        // without a test because writeTo always writes it.
        int size = super.computeSerializedSize();
        
            
        // Computes the number of bytes required to encode 'version'
        // field
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.version);
        
        
        // Computes the number of bytes required to encode 'title'
        // field
        if (!this.title.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.title);
        }
        
        
        // Computes the number of bytes required to encode 'url'
        // field
        if (!this.url.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.url);
        }
        
        
        // Computes the number of bytes required to encode 'source'
        // field
        if (!this.source.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.source);
        }
        
        
        // Computes the number of bytes required to encode 'entries'
        // field
        if (this.entries != null && this.entries.length > 0) {
            // Each non-null element is counted as its own tagged, length-prefixed record, which is
            // how writeTo emits them.
            for (int i = 0; i < this.entries.length; i++) {
                KeyValue value = this.entries[i];
                if (value != null) {
                    // computeMessageSize adds the tag, a varint length prefix and the element's
                    // own serialized size. Example: a KeyValue of 4 bytes costs 1 + 1 + 4 = 6.
                    size += CodedOutputByteBufferNano.computeMessageSize(5, value);
                }
            }
        }
        
        
        // Computes the number of bytes required to encode 'region'
        // field
        if (!this.region.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.region);
        }
        
        
        // Computes the number of bytes required to encode 'campaign'
        // field
        if (!this.campaign.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.campaign);
        }
        
        
        // Computes the number of bytes required to encode 'device'
        // field
        if (!this.device.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(8, this.device);
        }
        
        
        // Computes the number of bytes required to encode 'enabled'
        // field
        if (this.enabled) {
            // A true enabled costs 2 bytes; false adds nothing.
            size += CodedOutputByteBufferNano.computeBoolSize(9, this.enabled);
        }
        
        
        // Computes the number of bytes required to encode 'language'
        // field
        if (!this.language.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(10, this.language);
        }
        
        
        // Computes the number of bytes required to encode 'country'
        // field
        if (!this.country.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(11, this.country);
        }
        
        
        // Computes the number of bytes required to encode 'creatives'
        // field
        if (this.creatives != null && this.creatives.length > 0) {
            for (int i = 0; i < this.creatives.length; i++) {
                Creative value = this.creatives[i];
                if (value != null) {
                    // Each Creative is sized the same way as an entry, using
                    // Creative.computeSerializedSize for the body.
                    size += CodedOutputByteBufferNano.computeMessageSize(12, value);
                }
            }
        }
        
        
        // Computes the number of bytes required to encode 'ratio'
        // field
        if (Float.floatToIntBits(this.ratio) != Float.floatToIntBits(0F)) {
            // Counts 5 bytes when ratio is written, including for -0.0f and NaN.
            size += CodedOutputByteBufferNano.computeFloatSize(13, this.ratio);
        }
        
        
        // Computes the number of bytes required to encode 'category'
        // field
        if (!this.category.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(14, this.category);
        }
        
        
        // Computes the number of bytes required to encode 'priority'
        // field
        if (this.priority != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(15, this.priority);
        }
        
        
        // Computes the number of bytes required to encode 'brand'
        // field
        if (!this.brand.equals("")) {
            // The tag for field 16 is 130, a two-byte varint, so brand "x" costs 2 + 1 + 1 = 4
            // bytes.
            size += CodedOutputByteBufferNano.computeStringSize(16, this.brand);
        }
        
        
        // Computes the number of bytes required to encode 'locale'
        // field
        if (!this.locale.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(17, this.locale);
        }
        
        
        // Computes the number of bytes required to encode 'tracked'
        // field
        if (this.tracked) {
            // Field 18 with a two-byte tag, so a true tracked costs 3 bytes.
            size += CodedOutputByteBufferNano.computeBoolSize(18, this.tracked);
        }
        
        
        // Computes the number of bytes required to encode 'deviceId'
        // field
        if (!this.deviceId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(19, this.deviceId);
        }
        
        
        // Computes the number of bytes required to encode 'timezone'
        // field
        if (!this.timezone.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(20, this.timezone);
        }
        
        
        // Computes the number of bytes required to encode 'appVersion'
        // field
        if (!this.appVersion.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(21, this.appVersion);
        }
        
        
        // Computes the number of bytes required to encode 'os'
        // field
        if (!this.os.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(22, this.os);
        }
        
        
        // Computes the number of bytes required to encode 'duration'
        // field
        if (this.duration != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(23, this.duration);
        }
        
        
        // Computes the number of bytes required to encode 'channel'
        // field
        if (!this.channel.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(24, this.channel);
        }
        
        
        // Computes the number of bytes required to encode 'limit'
        // field
        if (this.limit != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(25, this.limit);
        }
        
        
        // Computes the number of bytes required to encode 'label'
        // field
        if (!this.label.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(26, this.label);
        }
        
        
        // Computes the number of bytes required to encode 'note'
        // field
        if (!this.note.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(27, this.note);
        }
        
        
        // Computes the number of bytes required to encode 'extra'
        // field
        if (!this.extra.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(28, this.extra);
        }
        
        
        // Computes the number of bytes required to encode 'trailer'
        // field
        if (!this.trailer.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(29, this.trailer);
        }
        
        // Returned without storing it; the value must match writeTo byte for byte.
        return size;
    }

    
    /**
     * Decodes tags until the input ends or a group closes; scalars take the last value seen, while
     * the two repeated fields grow by every element read.
     */
    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        int tag;
        while (true) {
            tag = input.readTag();
            switch (tag) {
                case 0: {
                    return this;
                }
                default: {
                    // Unknown tags are skipped so data with extra fields still decodes; false
                    // signals an end-group tag and stops the merge.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    // Case 8 is field 1 with wire type 0; version decodes like any other int
                    // field.
                    this.version = input.readInt32();
                    break;
                }
                case 18: {
                    this.title = input.readString();
                    break;
                }
                case 26: {
                    this.url = input.readString();
                    break;
                }
                case 34: {
                    this.source = input.readString();
                    break;
                }
                case 42: {
                    // Counts how many field-5 records follow one after another, starting with the
                    // one whose tag was just read, then rewinds the input, so the array is grown
                    // once per run. The result is at least 1.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                     // Starts writing after any entries already present, which turns a merge into
                     // an append; a null array counts as empty.
                     int i = this.entries == null ?
                           0 : this.entries.length;
                     // Example: 2 existing entries and a run of 3 records give an array of 5, with
                     // the new ones at indexes 2, 3 and 4.
                     KeyValue[] newArray = new KeyValue[i + arrayLength];
                     if (i != 0) {
                         // Keeps the existing elements in front, in their original order.
                         System.arraycopy(this.entries, 0, newArray, 0, i);
                     }
                     // Every element but the last is followed by the tag of the next record in the
                     // run; readTag consumes it so the next readMessage starts at the length
                     // prefix.
                     for (; i < newArray.length - 1; i++) {
                         newArray[i] = new KeyValue();
                         input.readMessage(newArray[i]);
                         input.readTag();
                     }
                     // Last one without readTag.
                     newArray[i] = new KeyValue();
                     // The last element is read without consuming a tag, so the outer loop's
                     // readTag sees whatever field comes next.
                     input.readMessage(newArray[i]);
                     // Replaces the array only after all elements are read, so an exception
                     // part-way leaves the old array in place.
                     this.entries = newArray;
                    break;
                }
                case 50: {
                    this.region = input.readString();
                    break;
                }
                case 58: {
                    this.campaign = input.readString();
                    break;
                }
                case 66: {
                    this.device = input.readString();
                    break;
                }
                case 72: {
                    this.enabled = input.readBool();
                    break;
                }
                case 82: {
                    this.language = input.readString();
                    break;
                }
                case 90: {
                    this.country = input.readString();
                    break;
                }
                case 98: {
                    // Same run-counting append as for entries, keyed on tag 98 (field 12, wire
                    // type 2).
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 98);
                     int i = this.creatives == null ?
                           0 : this.creatives.length;
                     Creative[] newArray = new Creative[i + arrayLength];
                     if (i != 0) {
                         System.arraycopy(this.creatives, 0, newArray, 0, i);
                     }
                     // Consumes the repeated tag 98 between elements; in the example of 2 existing
                     // and 3 new, this loop fills indexes 2 and 3.
                     for (; i < newArray.length - 1; i++) {
                         newArray[i] = new Creative();
                         input.readMessage(newArray[i]);
                         input.readTag();
                     }
                     // Last one without readTag.
                     newArray[i] = new Creative();
                     // Fills the final index without reading another tag, leaving it for the outer
                     // loop.
                     input.readMessage(newArray[i]);
                     this.creatives = newArray;
                    break;
                }
                case 109: {
                    // Case 109 is field 13 * 8 + 5, a fixed32 float.
                    this.ratio = input.readFloat();
                    break;
                }
                case 114: {
                    this.category = input.readString();
                    break;
                }
                case 120: {
                    this.priority = input.readInt32();
                    break;
                }
                case 130: {
                    // Case 130 is the two-byte tag of field 16.
                    this.brand = input.readString();
                    break;
                }
                case 138: {
                    this.locale = input.readString();
                    break;
                }
                case 144: {
                    // Case 144 is field 18 * 8 + 0, read as a bool varint.
                    this.tracked = input.readBool();
                    break;
                }
                case 154: {
                    this.deviceId = input.readString();
                    break;
                }
                case 162: {
                    this.timezone = input.readString();
                    break;
                }
                case 170: {
                    this.appVersion = input.readString();
                    break;
                }
                case 178: {
                    this.os = input.readString();
                    break;
                }
                case 184: {
                    // Case 184 is field 23 * 8 + 0, an int32 varint.
                    this.duration = input.readInt32();
                    break;
                }
                case 194: {
                    this.channel = input.readString();
                    break;
                }
                case 200: {
                    this.limit = input.readInt32();
                    break;
                }
                case 210: {
                    this.label = input.readString();
                    break;
                }
                case 218: {
                    this.note = input.readString();
                    break;
                }
                case 226: {
                    this.extra = input.readString();
                    break;
                }
                case 234: {
                    // Case 234 is field 29 * 8 + 2, the last known field.
                    this.trailer = input.readString();
                    break;
                }
            }
        }
    }
    
    /**
     * Writes version first and unconditionally, then the other fields in ascending number order
     * under the same tests as computeSerializedSize; changing a test in one method without the
     * other breaks the size contract.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {

         {
             
        // 'version' field
             output.writeInt32(1, this.version);
        }

         {
             
        // 'title' field
             
             if (!this.title.equals("")) {
                 output.writeString(2, this.title);
             }
        }

         {
             
        // 'url' field
             
             if (!this.url.equals("")) {
                 output.writeString(3, this.url);
             }
        }

         {
             
        // 'source' field
             
             if (!this.source.equals("")) {
                 output.writeString(4, this.source);
             }
        }

         {
             
        // 'entries' field
             
             if (this.entries != null && this.entries.length > 0) {
                 // Writes one tagged record per non-null element, in array order, which is the
                 // same run mergeFrom later reads back as one batch.
                 for (int i = 0; i < this.entries.length; i++) {
                     KeyValue element = this.entries[i];
                     if (element != null) {
                         // The length prefix written before each element comes from that element's
                         // size, so KeyValue's size and write methods must agree.
                         output.writeMessage(5, element);
                     }
                 }
             }
        }

         {
             
        // 'region' field
             
             if (!this.region.equals("")) {
                 output.writeString(6, this.region);
             }
        }

         {
             
        // 'campaign' field
             
             if (!this.campaign.equals("")) {
                 output.writeString(7, this.campaign);
             }
        }

         {
             
        // 'device' field
             
             if (!this.device.equals("")) {
                 output.writeString(8, this.device);
             }
        }

         {
             
        // 'enabled' field
             
             if (this.enabled) {
                 output.writeBool(9, this.enabled);
             }
        }

         {
             
        // 'language' field
             
             if (!this.language.equals("")) {
                 output.writeString(10, this.language);
             }
        }

         {
             
        // 'country' field
             
             if (!this.country.equals("")) {
                 output.writeString(11, this.country);
             }
        }

         {
             
        // 'creatives' field
             
             if (this.creatives != null && this.creatives.length > 0) {
                 for (int i = 0; i < this.creatives.length; i++) {
                     Creative element = this.creatives[i];
                     if (element != null) {
                         // Each Creative is written as its own length-prefixed record under field
                         // 12.
                         output.writeMessage(12, element);
                     }
                 }
             }
        }

         {
             
        // 'ratio' field
             
             if (Float.floatToIntBits(this.ratio) != Float.floatToIntBits(0F)) {
                 // The bit-pattern test matches the size method, so -0.0f is emitted here as it
                 // was counted there.
                 output.writeFloat(13, this.ratio);
             }
        }

         {
             
        // 'category' field
             
             if (!this.category.equals("")) {
                 output.writeString(14, this.category);
             }
        }

         {
             
        // 'priority' field
             
             if (this.priority != 0) {
                 output.writeInt32(15, this.priority);
             }
        }

         {
             
        // 'brand' field
             
             if (!this.brand.equals("")) {
                 // Written with the two-byte tag 130, matching the 2 bytes computeSerializedSize
                 // counted.
                 output.writeString(16, this.brand);
             }
        }

         {
             
        // 'locale' field
             
             if (!this.locale.equals("")) {
                 output.writeString(17, this.locale);
             }
        }

         {
             
        // 'tracked' field
             
             if (this.tracked) {
                 // tracked uses field 18 and is emitted only when true.
                 output.writeBool(18, this.tracked);
             }
        }

         {
             
        // 'deviceId' field
             
             if (!this.deviceId.equals("")) {
                 output.writeString(19, this.deviceId);
             }
        }

         {
             
        // 'timezone' field
             
             if (!this.timezone.equals("")) {
                 output.writeString(20, this.timezone);
             }
        }

         {
             
        // 'appVersion' field
             
             if (!this.appVersion.equals("")) {
                 output.writeString(21, this.appVersion);
             }
        }

         {
             
        // 'os' field
             
             if (!this.os.equals("")) {
                 output.writeString(22, this.os);
             }
        }

         {
             
        // 'duration' field
             
             if (this.duration != 0) {
                 output.writeInt32(23, this.duration);
             }
        }

         {
             
        // 'channel' field
             
             if (!this.channel.equals("")) {
                 output.writeString(24, this.channel);
             }
        }

         {
             
        // 'limit' field
             
             if (this.limit != 0) {
                 output.writeInt32(25, this.limit);
             }
        }

         {
             
        // 'label' field
             
             if (!this.label.equals("")) {
                 output.writeString(26, this.label);
             }
        }

         {
             
        // 'note' field
             
             if (!this.note.equals("")) {
                 output.writeString(27, this.note);
             }
        }

         {
             
        // 'extra' field
             
             if (!this.extra.equals("")) {
                 output.writeString(28, this.extra);
             }
        }

         {
             
        // 'trailer' field
             
             if (!this.trailer.equals("")) {
                 // The highest-numbered field, written last to keep ascending order.
                 output.writeString(29, this.trailer);
             }
        }
        
        // Called after all known fields, as in both nested classes.
        super.writeTo(output);
    }
    

}
