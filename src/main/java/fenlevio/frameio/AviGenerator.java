/*
 * Writes a Motion-JPEG AVI file in one pass. The constructor writes fixed-size RIFF, header-list,
 * stream and JUNK chunks and an empty movi list. addJpgImageData appends each JPEG as a '00db'
 * chunk and records an index entry. finishAVI appends the idx1 index and then fills in the RIFF
 * and movi sizes that were first written as zero. The calls must come in that order, and finishAVI
 * closes the file. Every multi-byte field passes through swapInt or swapShort and then intBytes or
 * shortBytes, which together emit little-endian bytes.
 */
package fenlevio.frameio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fenlevio.domain.Frame;

public class AviGenerator {
	/**
	 * Index given to the next Frame returned by addJpgImageData; it grows by one after each add.
	 */
	int index=0;
	int width = 0;
	int height = 0;
	double framerate = 0;
	/**
	 * Written into the avih and strh headers when the constructor runs; the headers are never
	 * rewritten with the number of frames actually added.
	 */
	int numFrames=0;
	File aviFile = null;
	RandomAccessFile aviOutput = null;
    FileChannel aviChannel = null;
    long riffOffset = 0;
    /**
     * File position of the movi LIST header. With the fixed chunk sizes it is 2036 (12 RIFF + 12
     * hdrl + 64 avih + 12 strl + 72 strh + 48 strf + 1816 JUNK). finishAVI overwrites the size
     * field 4 bytes after it.
     */
    long aviMovieOffset = 0;
    /**
     * Holds one entry per added frame in memory until finishAVI writes them all after the last
     * frame.
     */
    AVIIndexList indexlist = null;
    
    public AviGenerator(File aviFile, int width, int height, double receivedFrameRate, int receivedTotalFrames) throws Exception {
    	this.aviFile=aviFile;
    	this.width=width;
    	this.height=height;
    	this.framerate=receivedFrameRate;
    	this.numFrames=receivedTotalFrames;
    	// Creates any missing parent directories so that createNewFile and the RandomAccessFile
    	// open do not fail on a fresh path.
    	aviFile.getAbsoluteFile().getParentFile().mkdirs();
    	aviFile.createNewFile();
    	// Mode "rws" makes each write reach the storage device synchronously, for both content and
    	// metadata.
    	aviOutput = new RandomAccessFile(aviFile, "rws");
    	aviChannel = aviOutput.getChannel();
    	
        // The inner classes read width, height, framerate and numFrames from this instance, so
        // those fields must be set first. The hard-coded list sizes 200 (hdrl) and 124 (strl)
        // equal the byte lengths of the chunks written here, so resizing any header field means
        // updating them too.
        aviOutput.write(new RIFFHeader().toBytes());
        aviOutput.write(new AVIMainHeader().toBytes());
        aviOutput.write(new AVIStreamList().toBytes());
        aviOutput.write(new AVIStreamHeader().toBytes());
        aviOutput.write(new AVIStreamFormat().toBytes());
        aviOutput.write(new AVIJunk().toBytes());
        // Recorded before the movi header is written, so that finishAVI can find its size field at
        // this offset plus 4.
        aviMovieOffset = aviChannel.position();
        aviOutput.write(new AVIMovieList().toBytes());
        indexlist = new AVIIndexList();    	
    }
    
    /**
     * Appends the first numBytes of bytes as one chunk. The returned Frame holds the file position
     * of the JPEG data, just after the 8-byte chunk header, and its unpadded length, so a reader
     * can seek straight to the image. Once finishAVI has closed the file, this call fails with an
     * IOException.
     */
    public Frame addJpgImageData (byte[] bytes, int numBytes) throws IOException {
    	Frame frame = new Frame();
    	frame.setIndex(index);

        byte[] frameHdr = {'0','0','d','b'};
        // Absolute file position of the chunk's '00db' id; the index entry stores it as an int.
        long offset = aviChannel.position();
        int size = numBytes;
        // Example: offset 2048 and numBytes 1001 give (1001 + 2048) % 4 = 1, so size becomes 1002
        // and one zero byte follows the data. The padded size is what both the chunk header and
        // the index entry declare.
        int padding = (size + (int)offset) % 4;
        if (padding>0) size+=padding;
        indexlist.addAVIIndex((int)offset, size);

        aviOutput.write(frameHdr);
        aviOutput.write(AviGenerator.intBytes(AviGenerator.swapInt(size)));
        // Taken after the 8-byte id and size, so it points at the first JPEG byte rather than at
        // the chunk header.
        frame.setPosition(aviChannel.position());
        aviOutput.write(bytes, 0, numBytes);
        // The unpadded length, so the trailing zero bytes are not handed to a JPEG decoder.
        frame.setLength(numBytes);
        
        if (padding>0) {
        	for (int i=0; i<padding; i++) {
        		aviOutput.write(0);
        	}
        }
        index++;
        return frame;
    }
    
    /**
     * Must be called once, after the last frame, because it closes the output. The index bytes are
     * kept so their length can be subtracted from the movi size. The file is then reopened because
     * both size fields lie before the current write position.
     */
    public void finishAVI() throws Exception {
    	byte[] indexlistBytes = indexlist.toBytes();
    	aviOutput.write(indexlistBytes);
    	aviOutput.close();

    	// Read after close, so the length includes the idx1 chunk just written.
    	long fileLength = aviFile.length();
    	RandomAccessFile raFile = new RandomAccessFile(aviFile, "rws");

        // patch the RIFF size and the movi list size now that the file is complete
        raFile.seek(4);
        // The RIFF size excludes the 'RIFF' id and the size field itself. Example: a 3082-byte
        // file stores 3074.
        raFile.write(AviGenerator.intBytes(AviGenerator.swapInt((int)fileLength-8)));
        raFile.seek(aviMovieOffset + 4);
        // Counts from the 'movi' id through the last frame chunk. Example: offset 2036, one
        // 1010-byte frame chunk and a 24-byte index give fileLength 3082, so 3082 - 8 - 2036 - 24
        // = 1014 = 4 + 1010.
        raFile.write(AviGenerator.intBytes(AviGenerator.swapInt((int)(fileLength-8-aviMovieOffset-indexlistBytes.length))));
        raFile.close();
    }
    
    /**
     * Reverses the byte order: 0x12345678 becomes 0x78563412, and intBytes then emits {0x78, 0x56,
     * 0x34, 0x12}, which is 0x12345678 in little-endian.
     */
    public static int swapInt(int v) {
        return (v >>> 24) | (v << 24) |
        (v << 8 & 0x00FF0000) | (v >> 8 & 0x0000FF00);
    }
    
    /**
     * For the non-negative values passed here it swaps the two bytes: 24 (0x0018) becomes 0x1800,
     * and shortBytes then emits {0x18, 0x00}.
     */
    public static short swapShort(short v) {
        return (short) ((v >>> 8) | (v << 8));
    }

    /**
     * Big-endian: the most significant byte comes first.
     */
    public static byte[] intBytes(int v) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (v >>> 24);
        bytes[1] = (byte) ((v >>> 16) & 0xFF);
        bytes[2] = (byte) ((v >>> 8) & 0xFF);
        bytes[3] = (byte) (v & 0xFF);
        return bytes;
    }
    
    public static byte[] shortBytes(short v) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (v >>> 8);
        bytes[1] = (byte) (v & 0xFF);
        return bytes;
    }
    
    
    /**
     * 24 bytes. fileSize stays 0 here; finishAVI writes the real value at offset 4. listSize 200 =
     * 4 ('hdrl') + 64 (avih) + 8 + 124 (strl list).
     */
    private class RIFFHeader
    {
        public byte[] fcc = new byte[] { 'R', 'I', 'F', 'F' };
        public int fileSize = 0;
        public byte[] fcc2 = new byte[] { 'A', 'V', 'I', ' ' };
        public byte[] fcc3 = new byte[] { 'L', 'I', 'S', 'T' };
        public int listSize = 200;
        public byte[] fcc4 = new byte[] { 'h', 'd', 'r', 'l' };

        public byte[] toBytes() throws Exception
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(fcc);
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(fileSize)));
            os.write(fcc2);
            os.write(fcc3);
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(listSize)));
            os.write(fcc4);
            os.close();
            return os.toByteArray();
        }
    }

    /**
     * 64 bytes in all; cb = 56 counts only the fields after the size: ten ints plus four reserved
     * ints.
     */
    private class AVIMainHeader 
    {
        public byte[] fcc = new byte[] { 'a', 'v', 'i', 'h' };
        public int cb = 56;
        public int dwMicroSecPerFrame = 0;
        public int dwMaxBytesPerSec = 10000000;
        public int dwPaddingGranularity = 0;
        public int dwFlags = 0x10 | 0x10000;
        public int dwTotalFrames = 0;
        public int dwInitialFrames = 0;
        public int dwStreams = 1;
        public int dwSuggestedBufferSize = 0;
        public int dwWidth = 0;
        public int dwHeight = 0;
        public int[] dwReserved = new int[4];

        public AVIMainHeader()
        {
            // Truncated microseconds per frame: 25 fps gives 40000 and 30 fps gives 33333. A
            // framerate of 0 makes the quotient Infinity, which the int cast turns into
            // Integer.MAX_VALUE.
            dwMicroSecPerFrame = (int)((1.0 / framerate) * 1000000.0);
            dwWidth = width;
            dwHeight = height;
            dwTotalFrames = numFrames;
        }

        public byte[] toBytes() throws Exception
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(fcc);
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(cb)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwMicroSecPerFrame)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwMaxBytesPerSec)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwPaddingGranularity)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwFlags)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwTotalFrames)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwInitialFrames)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwStreams)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwSuggestedBufferSize)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwWidth)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwHeight)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwReserved[0])));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwReserved[1])));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwReserved[2])));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwReserved[3])));
            os.close();
            return os.toByteArray();
        }
    }

    /**
     * A 12-byte list header. size 124 = 4 ('strl') + 8 + 64 (strh) + 8 + 40 (strf).
     */
    private class AVIStreamList 
    {
        public byte[] fcc = new byte[] { 'L', 'I', 'S', 'T' };
        public int size = 4 + 8 + 64 + 8 + 40;
        public byte[] fcc2 = new byte[] { 's', 't', 'r', 'l' };

        public byte[] toBytes() throws Exception
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(fcc);
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(size)));
            os.write(fcc2);
            os.close();
            return os.toByteArray();
        }
    }

    /**
     * 72 bytes in all; cb = 64 covers the two fourccs, two shorts, ten ints and the four rectangle
     * ints.
     */
    private class AVIStreamHeader 
    {
        public byte[] fcc = new byte[] { 's', 't', 'r', 'h' };
        public int cb = 64;
        public byte[] fccType = new byte[] { 'v', 'i', 'd', 's' };
        public byte[] fccHandler = new byte[] { 'M', 'J', 'P', 'G' };
        public int dwFlags = 0;
        public short wPriority = 0;
        public short wLanguage = 0;
        public int dwInitialFrames = 0;
        public int dwScale = 0;
        public int dwRate = 1000000;
        public int dwStart = 0;
        public int dwLength = 0;
        public int dwSuggestedBufferSize = 0;
        public int dwQuality = -1;
        public int dwSampleSize = 0;
        public int left = 0;
        public int top = 0;
        public int right = 0;
        public int bottom = 0;

        public AVIStreamHeader()
        {
            // Readers take dwRate / dwScale as the frame rate: at 25 fps this is 1000000 / 40000 =
            // 25.
            dwScale = (int)(1.0 / framerate * 1000000.0);
            dwLength = numFrames;
        }

        public byte[] toBytes() throws Exception
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(fcc);
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(cb)));
            os.write(fccType);
            os.write(fccHandler);
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwFlags)));
            os.write(AviGenerator.shortBytes(AviGenerator.swapShort(wPriority)));
            os.write(AviGenerator.shortBytes(AviGenerator.swapShort(wLanguage)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwInitialFrames)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwScale)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwRate)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwStart)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwLength)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwSuggestedBufferSize)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwQuality)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwSampleSize)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(left)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(top)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(right)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(bottom)));
            os.close();
            return os.toByteArray();
        }
    }

    /**
     * 48 bytes: an 8-byte chunk header followed by a 40-byte bitmap info block, so cb and biSize
     * are both 40.
     */
    private class AVIStreamFormat 
    {
        public byte[] fcc = new byte[] { 's', 't', 'r', 'f' };
        public int cb = 40;
        public int biSize = 40;
        public int biWidth = 0;
        public int biHeight = 0;
        public short biPlanes = 1;
        public short biBitCount = 24;
        public byte[] biCompression = new byte[] { 'M', 'J', 'P', 'G' };      
        public int biSizeImage = 0;
        public int biXPelsPerMeter = 0;
        public int biYPelsPerMeter = 0;
        public int biClrUsed = 0;
        public int biClrImportant = 0;

        public AVIStreamFormat()
        {
            biWidth = width;
            biHeight = height;
            // Example: 640 x 480 gives 307200.
            biSizeImage = width*height;
        }

        public byte[] toBytes() throws Exception
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(fcc);
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(cb)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(biSize)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(biWidth)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(biHeight)));
            os.write(AviGenerator.shortBytes(AviGenerator.swapShort(biPlanes)));
            os.write(AviGenerator.shortBytes(AviGenerator.swapShort(biBitCount)));
            os.write(biCompression);
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(biSizeImage)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(biXPelsPerMeter)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(biYPelsPerMeter)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(biClrUsed)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(biClrImportant)));
            os.close();
            return os.toByteArray();
        }
    }

    /**
     * 1816 bytes with its header. The 1808 filler bytes make the movi list header end at byte
     * 2048, which is the position where AviReader starts scanning for frame chunks.
     */
    private class AVIJunk 
    {
        public byte[] fcc = new byte[] { 'J', 'U', 'N', 'K' };
        public int size = 1808;
        public byte[] data = new byte[size];

        public AVIJunk() {
        	Arrays.fill(data, (byte) 0);
        }

        public byte[] toBytes() throws Exception
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(fcc);
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(size)));
            os.write(data);
            os.close();
            return os.toByteArray();
        }
        
    }

    private class AVIMovieList 
    {
        public byte[] fcc = new byte[] { 'L', 'I', 'S', 'T' };
        /**
         * Written as 0 and later replaced by finishAVI, since the list's length is known only
         * after the last frame.
         */
        public int listSize = 0;
        public byte[] fcc2 = new byte[] { 'm', 'o', 'v', 'i' };

        public AVIMovieList()
        {
        }
        
        public byte[] toBytes() throws Exception
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(fcc);
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(listSize)));
            os.write(fcc2);
            os.close();
            return os.toByteArray();
        }
    }

    /**
     * The idx1 chunk holds 16 bytes per entry, so cb = 16 × count. Example: 3 frames give cb 48
     * and 56 bytes in all.
     */
    private class AVIIndexList 
    {
        public byte[] fcc = new byte[] { 'i', 'd', 'x', '1' };
        public int cb = 0;
        public List<AVIIndex> ind = new ArrayList<AVIIndex>();

        public AVIIndexList()
        {
        }

        public void addAVIIndex(AVIIndex index) {
        	ind.add(index);
        }

        public void addAVIIndex(int offset, int size) {
        	ind.add(new AVIIndex(offset, size));
        }
        
        public byte[] toBytes() throws Exception
        {
        	cb = 16*ind.size();
        	ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(fcc);
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(cb)));
            for (int i=0; i<ind.size(); i++) {
            	os.write(ind.get(i).toBytes());
            }
            os.close();
            return os.toByteArray();
        }
    }

    /**
     * One index entry: the same '00db' id as the frame chunks, flags, the absolute file offset of
     * the chunk header and the padded chunk size.
     */
    private class AVIIndex 
    {
        public byte[] fcc = new byte[] { '0', '0', 'd', 'b' };
        public int dwFlags = 0x10;
        public int dwOffset = 0;
        public int dwSize = 0;

        public AVIIndex(int offset, int size) {
        	this.dwOffset=offset;
        	this.dwSize=size;
        }
        public byte[] toBytes() throws Exception
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(fcc);
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwFlags)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwOffset)));
            os.write(AviGenerator.intBytes(AviGenerator.swapInt(dwSize)));
            os.close();
            return os.toByteArray();
        }
    }
}
