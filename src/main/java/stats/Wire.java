package stats;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Writes one message's fields in the protobuf wire format. A field at its default value (0, false,
 * "" or null) is left out, as proto3 does.
 */
final class Wire {

    interface Fields {
        void writeTo(Wire wire) throws IOException;
    }

    private final CodedOutputStream out;

    private Wire(CodedOutputStream out) {
        this.out = out;
    }

    static byte[] toByteArray(Fields fields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // CodedOutputStream buffers its writes; without the flush below the last fields would
            // not reach bytes.
            Wire wire = new Wire(CodedOutputStream.newInstance(bytes));
            fields.writeTo(wire);
            wire.out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e); // a ByteArrayOutputStream does not fail
        }
        return bytes.toByteArray();
    }

    Wire string(int field, String value) throws IOException {
        if (value != null && !value.isEmpty()) out.writeString(field, value);
        return this;
    }

    Wire int32(int field, int value) throws IOException {
        // A negative int32 takes a 10-byte varint, as the protobuf format encodes it.
        if (value != 0) out.writeInt32(field, value);
        return this;
    }

    Wire int64(int field, long value) throws IOException {
        if (value != 0) out.writeInt64(field, value);
        return this;
    }

    Wire float32(int field, float value) throws IOException {
        // -0.0 compares equal to 0 and is skipped; NaN is not equal and is written.
        if (value != 0) out.writeFloat(field, value);
        return this;
    }

    Wire bool(int field, boolean value) throws IOException {
        if (value) out.writeBool(field, true);
        return this;
    }

    /**
     * An embedded message: length-delimited, its own encoding as the bytes.
     */
    Wire message(int field, byte[] encoded) throws IOException {
        // An empty but non-null encoding is still written, as the tag plus a length of 0.
        if (encoded != null) out.writeByteArray(field, encoded);
        return this;
    }
}
