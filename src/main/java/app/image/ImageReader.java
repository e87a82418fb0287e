/*
 * Reads an image's type, EXIF-style orientation and decoded bitmap from either a file descriptor
 * or an input stream, choosing the source through two nested implementations of one interface.
 * Each reader wraps its source in a Glide rewinder and rewinds before every read. This lets
 * getImageType, getOrientation and decode be called in any order and more than once on the same
 * source, for example type, then orientation, then decode. Header parsing goes through Glide's
 * ImageHeaderParserUtils with the supplied parser list and byte array pool. Decoding goes through
 * BitmapFactory with caller-supplied options.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.util.Preconditions;

interface ImageReader {
    Bitmap decode(BitmapFactory.Options options) throws IOException;

    ImageHeaderParser.ImageType getImageType() throws IOException;

    int getOrientation() throws IOException;

    void close();

    /**
     * Reader over a ParcelFileDescriptor; every read starts from the beginning of the file through
     * the descriptor rewinder.
     */
    final class FileDescriptorImageReader implements ImageReader {
        private final ArrayPool arrayPool;
        private final List<ImageHeaderParser> parsers;
        private final ParcelFileDescriptorRewinder rewinder;

        FileDescriptorImageReader(ParcelFileDescriptor fileDescriptor, List<ImageHeaderParser> parsers,
                                  ArrayPool byteArrayPool) {
            // The pool and parser list are null-checked here, so a bad argument fails at
            // construction rather than at the first read.
            this.arrayPool = Preconditions.checkNotNull(byteArrayPool);
            this.parsers = Preconditions.checkNotNull(parsers);
            this.rewinder = new ParcelFileDescriptorRewinder(fileDescriptor);
        }

        @Override
        public Bitmap decode(BitmapFactory.Options options) throws IOException {
            // Rewinding first matters because a previous header parse has moved the descriptor's
            // offset; outPadding is passed as null.
            return BitmapFactory.decodeFileDescriptor(this.rewinder.rewindAndGet().getFileDescriptor(), null, options);
        }

        @Override
        public ImageHeaderParser.ImageType getImageType() throws IOException {
            // The rewinder itself, not a rewound descriptor, is handed to the utility, so the
            // utility can rewind as it tries each parser.
            return com.bumptech.glide.load.ImageHeaderParserUtils.getType(this.parsers, this.rewinder, this.arrayPool);
        }

        @Override
        public int getOrientation() throws IOException {
            return com.bumptech.glide.load.ImageHeaderParserUtils.getOrientation(this.parsers, this.rewinder, this.arrayPool);
        }

        /**
         * Nothing to release here; the descriptor is not closed by this reader, so its owner still
         * has to close it.
         */
        @Override
        public void close() {
        }
    }

    /**
     * Reader over an InputStream; the stream is buffered by an InputStreamRewinder so later reads
     * can return to the start.
     */
    final class StreamImageReader implements ImageReader {
        private final ArrayPool arrayPool;
        private final List<ImageHeaderParser> parsers;
        /**
         * Shares the same byte array pool as the parsers, so its buffers come from and return to
         * that pool.
         */
        private final InputStreamRewinder streamReader;

        StreamImageReader(InputStream stream, List<ImageHeaderParser> parsers, ArrayPool byteArrayPool) {
            this.arrayPool = Preconditions.checkNotNull(byteArrayPool);
            this.parsers = Preconditions.checkNotNull(parsers);
            this.streamReader = new InputStreamRewinder(stream, byteArrayPool);
        }

        @Override
        public int getOrientation() throws IOException {
            // Gets a stream reset to the start before parsing, so a prior decode or type check
            // does not leave it mid-file.
            return com.bumptech.glide.load.ImageHeaderParserUtils.getOrientation(this.parsers, this.streamReader.rewindAndGet(), this.arrayPool);
        }

        @Override
        public Bitmap decode(BitmapFactory.Options options) throws IOException {
            return BitmapFactory.decodeStream(this.streamReader.rewindAndGet(), null, options);
        }

        @Override
        public void close() {
            // Only the rewinder's mark limits are adjusted; the wrapped stream is not closed, so
            // whoever supplied it must still close it.
            this.streamReader.fixMarkLimits();
        }

        @Override
        public ImageHeaderParser.ImageType getImageType() throws IOException {
            return com.bumptech.glide.load.ImageHeaderParserUtils.getType(this.parsers, this.streamReader.rewindAndGet(), this.arrayPool);
        }
    }
}
