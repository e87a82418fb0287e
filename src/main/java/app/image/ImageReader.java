package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import u0.k_2;
import u0.m_2;
import x0.b_2;

/**
 * Reads one image source for Glide-style decoding: header type, EXIF orientation and the bitmap
 * itself, then close() releases what the reader holds.
 */
interface ImageReader {
    Bitmap decode(BitmapFactory.Options options) throws IOException;

    ImageHeaderParser.ImageType getImageType() throws IOException;

    int getOrientation() throws IOException;

    void close();

    /**
     * Reader over a ParcelFileDescriptor; each read goes through the rewinder so header parsing
     * and decoding can run on the same descriptor.
     */
    final class FileDescriptorImageReader implements ImageReader {
        private final b_2 arrayPool;
        private final List<ImageHeaderParser> parsers;
        private final m_2 rewinder;

        FileDescriptorImageReader(ParcelFileDescriptor fileDescriptor, List<ImageHeaderParser> parsers,
                                  b_2 byteArrayPool) {
            this.arrayPool = q1.j_2.d(byteArrayPool);
            this.parsers = q1.j_2.d(parsers);
            this.rewinder = new m_2(fileDescriptor);
        }

        @Override
        public Bitmap decode(BitmapFactory.Options options) throws IOException {
            // Decodes from the descriptor the rewinder hands back, so a header read beforehand
            // does not leave the decode starting mid-file.
            return BitmapFactory.decodeFileDescriptor(this.rewinder.a().getFileDescriptor(), null, options);
        }

        @Override
        public ImageHeaderParser.ImageType getImageType() throws IOException {
            return com.bumptech.glide.load.ImageHeaderParserUtils.getType(this.parsers, this.rewinder, this.arrayPool);
        }

        @Override
        public int getOrientation() throws IOException {
            return com.bumptech.glide.load.ImageHeaderParserUtils.getOrientation(this.parsers, this.rewinder, this.arrayPool);
        }

        @Override
        public void close() {
        }
    }

    /**
     * Reader over an InputStream wrapped with the array pool so header parsers and the decoder can
     * each start from the stream's beginning.
     */
    final class StreamImageReader implements ImageReader {
        private final b_2 arrayPool;
        private final List<ImageHeaderParser> parsers;
        private final k_2 streamReader;

        StreamImageReader(InputStream stream, List<ImageHeaderParser> parsers, b_2 byteArrayPool) {
            this.arrayPool = q1.j_2.d(byteArrayPool);
            this.parsers = q1.j_2.d(parsers);
            this.streamReader = new k_2(stream, byteArrayPool);
        }

        @Override
        public int getOrientation() throws IOException {
            // Orientation is read from the same wrapped stream the decoder later uses, so the
            // parser must not consume past what the wrapper can rewind.
            return com.bumptech.glide.load.ImageHeaderParserUtils.getOrientation(this.parsers, this.streamReader.a(), this.arrayPool);
        }

        @Override
        public Bitmap decode(BitmapFactory.Options options) throws IOException {
            return BitmapFactory.decodeStream(this.streamReader.a(), null, options);
        }

        @Override
        public void close() {
            // Releases the wrapped stream's pooled buffer; call once decoding is finished.
            this.streamReader.c();
        }

        @Override
        public ImageHeaderParser.ImageType getImageType() throws IOException {
            return com.bumptech.glide.load.ImageHeaderParserUtils.getType(this.parsers, this.streamReader.a(), this.arrayPool);
        }
    }
}
