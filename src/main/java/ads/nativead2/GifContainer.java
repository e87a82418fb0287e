/*
 * Picks one of two view-based GIF renderers when constructed, based on API level, and exposes it
 * through getRenderer. Callers pass raw GIF bytes to setGifBytes before calling render, because
 * both renderers throw UninitializedPropertyAccessException when no bytes were set. On API 28 and
 * later, the bytes are written to a temp file and decoded by ImageDecoder into a Drawable. That
 * Drawable is shown in an image view and started on the main thread. Older devices decode a Movie
 * and redraw it on every frame, choosing the frame from elapsed wall-clock time.
 */
package ads.nativead2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class GifContainer {
    private GifRenderer renderer;

    public GifContainer(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // ImageDecoder is only available from API 28; older devices fall back to Movie.
        this.renderer = Build.VERSION.SDK_INT >= 28 ? new DecoderGifView(context) : new MovieGifView(context);
    }

    public final GifRenderer getRenderer() {
        return this.renderer;
    }

    /**
     * Renderer for API 28 and later that shows the decoded Drawable in the view itself. getWidth
     * and getHeight are read at render time, so the view's current layout size feeds the drawable
     * bounds.
     */
    private final class DecoderGifView extends AppCompatImageView implements GifRenderer {
        /**
         * Null until setGifBytes is called, and render throws while it is null.
         */
        private byte[] gifBytes;

        public DecoderGifView(Context context) {
            super(context);
            Intrinsics.checkNotNullParameter(context, "context");
            // Lets the image view resize to keep the drawable's aspect ratio.
            setAdjustViewBounds(true);
        }

        @Override
        public void setGifBytes(final byte[] array) {
            Intrinsics.checkNotNullParameter(array, "byteArray");
            this.gifBytes = array;
        }

        @Override
        public void render() {
            File tempFile = null;
            FileOutputStream outputStream = null;
            try {
                // The ImageDecoder source here is built from a File, so the bytes are staged in a
                // temp file first. The suffix is passed without a dot.
                tempFile = File.createTempFile("tmp", "gif");
                outputStream = new FileOutputStream(tempFile);
                final FileOutputStream fileOutputStream = outputStream;
                byte[] gifBytes;
                // Throws UninitializedPropertyAccessException when setGifBytes was never called.
                // The finally block still closes the stream before the exception leaves render.
                if ((gifBytes = this.gifBytes) == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gifArray");
                    gifBytes = null;
                }
                fileOutputStream.write((byte[])gifBytes);
            }
            catch (IOException exception) {
                // Write failures are only logged, and decoding below still runs if the file
                // exists.
                exception.printStackTrace();
            }
            finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    }
                    catch (IOException exception) {
                        // A failed close is rethrown unchanged through sneakyThrow, so it escapes
                        // render unchecked.
                        throw sneakyThrow(exception);
                    }
                }
            }
            // tempFile stays null when createTempFile threw, and then nothing is shown.
            if (tempFile != null) {
                if (!tempFile.exists()) {
                    return;
                }
                final ImageDecoder.Source source = ImageDecoder.createSource(tempFile);
                Intrinsics.checkNotNullExpressionValue(source, "createSource(tempFile)");
                Drawable drawable = null;
                try {
                    // Decode failures are logged and leave drawable null, which ends render with
                    // the view unchanged.
                    drawable = ImageDecoder.decodeDrawable(source);
                }
                catch (IOException exception2) {
                    exception2.printStackTrace();
                }
                if (drawable == null) {
                    return;
                }
                final int width = this.getWidth();
                final int height = this.getHeight();
                drawable.setBounds(0, 0, (int)((float)width / drawable.getIntrinsicWidth()) * width, (int)((float)height / drawable.getIntrinsicHeight()) * height);
                this.setImageDrawable(drawable);
                // decodeDrawable has already returned the decoded Drawable, so the staged file is
                // removed here.
                tempFile.delete();
                final Drawable d = drawable;
                // start is posted to the main looper, so the animation begins on the UI thread
                // whichever thread called render.
                new Handler(Looper.getMainLooper()).post(() -> startAnimation(d));
            }
        }

        /**
         * Only an AnimatedImageDrawable can play; any other Drawable is shown as a still image.
         */
        private static final void startAnimation(final Drawable drawable) {
            Intrinsics.checkNotNullParameter(drawable, "$finalImgDrawable");
            if (drawable instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable)drawable).start();
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Renderer for devices below API 28 that draws a Movie itself in onDraw. The movie is
     * stretched to whatever size the view is laid out at.
     */
    private final class MovieGifView extends View implements GifRenderer {
        private byte[] gifBytes;
        /**
         * Null until render decodes. onDraw draws nothing while it is null, including when
         * decodeByteArray returned null.
         */
        private Movie movie;
        /**
         * Wall-clock time of the first draw. A value of 0 means it is not set yet, so frame timing
         * starts from the first onDraw.
         */
        private long startTime;

        public MovieGifView(Context context) {
            super(context);
        }

        @Override
        public void setGifBytes(final byte[] array) {
            Intrinsics.checkNotNullParameter(array, "byteArray");
            this.gifBytes = array;
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            Intrinsics.checkNotNullParameter(canvas, "canvas");
            final long currentTimeMillis = System.currentTimeMillis();
            if (this.startTime == 0L) {
                this.startTime = currentTimeMillis;
            }
            if (this.movie != null) {
                Intrinsics.checkNotNull(this.movie);
                int duration = ((Movie)this.movie).duration();
                if (duration == 0) {
                    // A movie reporting zero duration loops as if it lasted 1000 ms, which also
                    // keeps the modulo below from dividing by zero.
                    duration = 1000;
                }
                // Position within the loop. For example, 2500 ms after the first draw, a 1000 ms
                // movie gives frame time 500.
                final int n = (int)((currentTimeMillis - this.startTime) % duration);
                Intrinsics.checkNotNull(this.movie);
                ((Movie)this.movie).setTime(n);
                final int width = this.getWidth();
                final int height = this.getHeight();
                final Movie movie = this.movie;
                Intrinsics.checkNotNull(movie);
                final int width2 = movie.width();
                final Movie movie2 = this.movie;
                Intrinsics.checkNotNull(movie2);
                // Stretches the movie to fill the view. For example, a 100x50 movie in a 300x200
                // view scales by 3 horizontally and 4 vertically.
                canvas.scale(width / (float)width2, height / (float)movie2.height());
                final Movie movie3 = this.movie;
                Intrinsics.checkNotNull(movie3);
                // Drawn at offset 1,1 in the scaled canvas coordinates.
                movie3.draw(canvas, 1.0f, 1.0f);
                // Requesting another draw from inside onDraw keeps frames coming for as long as a
                // movie is set.
                this.invalidate();
            }
        }

        @Override
        public void render() {
            byte[] gifBytes;
            if ((gifBytes = this.gifBytes) == null) {
                Intrinsics.throwUninitializedPropertyAccessException("gifArray");
                gifBytes = null;
            }
            byte[] gifBytes2;
            if ((gifBytes2 = this.gifBytes) == null) {
                Intrinsics.throwUninitializedPropertyAccessException("gifArray");
                gifBytes2 = null;
            }
            // Decodes the whole array. Each read of gifBytes throws if setGifBytes was not called
            // first.
            this.movie = Movie.decodeByteArray(gifBytes, 0, gifBytes2.length);
            // Triggers onDraw, which sets startTime and begins the redraw loop.
            this.invalidate();
        }
    }

    /**
     * Shared surface of both renderers, where bytes must be set before render is called.
     */
    public interface GifRenderer
    {
        void setGifBytes(final byte[] byteArray);

        void render();
    }
}
