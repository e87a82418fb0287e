package app.zip;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

final class ZipReader {

    static class CentralDirectory {
        long size;
        long offset;
    }

    /**
     * The checksum covers only the central directory bytes, not the entry data.
     */
    static long readCrc(File apk) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            CentralDirectory dir = findEndRecord(raf);
            return computeCrc(raf, dir);
        } finally {
            raf.close();
        }

    }

    static long computeCrc(RandomAccessFile raf, CentralDirectory dir)
            throws IOException {
        CRC32 crc = new CRC32();
        long size = dir.size;
        raf.seek(dir.offset);
        // Each read is capped by the bytes left in the directory, so the CRC covers exactly that
        // range. End of file (-1) stops it early.
        int readSize = (int) Math.min(16384L, size);
        byte[] buffer = new byte[16384];
        int length = raf.read(buffer, 0, readSize);
        while (length != -1) {
            crc.update(buffer, 0, length);
            size -= length;
            if (size == 0) {
                break;
            }
            length = raf.read(buffer, 0, (int) Math.min(16384L, size));
        }
        return crc.getValue();
    }

    static CentralDirectory findEndRecord(RandomAccessFile raf) throws IOException, ZipException {
        // Scan back, looking for the End Of Central Directory field. If the zip file doesn't
        // have an overall comment (unrelated to any per-entry comments), we'll hit the EOCD
        // on the first try.
        long scanOffset = raf.length() - 22;
        if (scanOffset < 0) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }

        // The signature is stored little-endian, but readInt reads big-endian, so the constant is
        // byte-swapped and compared as read.
        int endSig = Integer.reverseBytes(0x06054b50);

        // A trailing zip comment is at most 65535 bytes, so the search never goes further back
        // than that.
        long stopOffset = scanOffset - 65536;
        if (stopOffset < 0) {
            stopOffset = 0;
        }

        while (true) {
            raf.seek(scanOffset);
            if (raf.readInt() == endSig) {
                break;
            }

            if (--scanOffset < stopOffset) {
                throw new ZipException("End Of Central Directory signature not found");
            }
        }

        // Read the End Of Central Directory. ECOD is 22 bytes, plus file comment length.
        raf.skipBytes(2);    // diskNumber
        raf.skipBytes(2);    // diskWithCentralDir
        raf.skipBytes(2);    // numEntries
        raf.skipBytes(2);    // totalNumEntries
        CentralDirectory dir = new CentralDirectory();
        // Size and offset are unsigned little-endian 32-bit fields. The mask keeps values above
        // 2^31 from turning negative.
        dir.size = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
        dir.offset = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
        return dir;
    }
}
