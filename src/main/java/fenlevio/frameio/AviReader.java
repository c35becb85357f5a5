/*
 * Plays frames from an MJPEG AVI, or from a single .jpg, to registered ImageListener objects. The
 * frame list comes either from supplied Frame records or, when none are given, from a scan of the
 * file's '00db' chunks starting at byte 2048. play starts one AviPlayer thread that, on each tick,
 * seeks to the current frame, reads and decodes its bytes and notifies listeners. pause, stop,
 * playRange and the range fields only change state that the thread reads on its next tick. A null
 * image with frame number -1 tells listeners that playback has ended.
 */
package fenlevio.frameio;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import fenlevio.domain.Frame;
import fenlevio.tools.JPEGTools;

public class AviReader {
	private Logger log = LogManager.getLogger();
	private AviPlayer player;
    private File aviFile;
    private List<AviFrame> aviFrames;
    // The player thread tells these while the event thread adds more.
    private List<ImageListener> listeners = new CopyOnWriteArrayList<ImageListener>();
    /**
     * Inclusive frame indices. An empty frame list leaves rangeStop at -1, which makes the player
     * send its blank image instead of a frame.
     */
    private int rangeStart;
    private int rangeStop;
    /**
     * Tick rate of the player loop: 20 gives one tick every 50 ms.
     */
    private int framesPerSec = 20;
    private String name;
    /**
     * Set by the player thread once a single-frame range has been decoded; while true, the loop
     * re-sends the cached image instead of reading the file.
     */
    boolean isStillImage = false;

    public AviReader(File aviFile, List<Frame> frames, String name)
			throws IOException {
		this.aviFile = aviFile;
		this.name = name;
		if (frames == null || frames.isEmpty()) {
			log.warn("No frames for file: " + aviFile.getAbsolutePath());
			aviFrames = readFrames();
		} else {
			// A single map is passed to every AviFrame built here, so all frames of this reader
			// share it.
			LinkedHashMap<Integer, BufferedImage> frameBuffer = new LinkedHashMap<Integer, BufferedImage>();
			aviFrames = new ArrayList<AviFrame>(frames.size());
			for (Frame frame : frames) {
				AviFrame aviFrame = new AviFrame(frameBuffer, aviFile,
						frame.getPosition(), frame.getLength(), frame.getIndex());
				aviFrames.add(aviFrame);
			}
		}

		rangeStart = 0;
		rangeStop = aviFrames.size() - 1;
	}

    public List<AviFrame> getFrames() {
    	return aviFrames;
    }
    
    
    /**
     * A null or missing file yields an empty, modifiable list, while a successful scan returns an
     * unmodifiable one.
     */
    private List<AviFrame> readFrames() throws IOException {
    	List<AviFrame> frames = new LinkedList<AviFrame>();
    	if (aviFile == null) {
    		log.warn("Avi file is null");
    		return frames;
    	}
    	if (!aviFile.exists()) {
    		log.warn("Avi doesn't exist");
    		return frames;
    	}
    	FileInputStream is = new FileInputStream(aviFile);
    	try {
	    	// A .jpg file becomes one frame covering the whole file; the position of a newly
	    	// opened stream is 0.
	    	if (aviFile.getName().endsWith(".jpg")) {
	    		LinkedHashMap<Integer, BufferedImage> frameBuffer = new LinkedHashMap<Integer, BufferedImage>();
	    		int i=0;
		    	int length = (int) aviFile.length();
			    long offset = is.getChannel().position();
	    		frames.add(new AviFrame(frameBuffer, aviFile, offset, length, i));
	    	} else {
	    		LinkedHashMap<Integer, BufferedImage> frameBuffer = new LinkedHashMap<Integer, BufferedImage>();
	    		// Byte 2048 is where AviGenerator's fixed headers end and the first frame chunk
	    		// begins.
	    		is.skip(2048);
	    		int i=0;
	    		// Each chunk is a 4-byte id, a 4-byte little-endian size and then the data. At end
	    		// of file read() returns -1, which as a byte fails the id check and ends the loop.
	    		while (is.available() > 0) {
	    			byte[] chunkBytes = new byte[4];
	    			chunkBytes[0] = (byte)is.read();
	    			chunkBytes[1] = (byte)is.read();
	    			chunkBytes[2] = (byte)is.read();
	    			chunkBytes[3] = (byte)is.read();
	    			// stop at the first chunk that is not "00db"
	    			if (chunkBytes[0]!=0x30 || chunkBytes[1]!=0x30 || chunkBytes[2]!=0x64 || chunkBytes[3]!=0x62) {
	    				break;
		    		}
			    	is.read(chunkBytes);
			    	// bytesInt reads big-endian and swapInt reverses it. Example: {0xEA, 0x03, 0,
			    	// 0} becomes 0xEA030000, then 1002. For files written by AviGenerator this
			    	// declared size includes the padding bytes.
			    	int length = swapInt(bytesInt(chunkBytes));
			    	long offset = is.getChannel().position();
		    		frames.add(new AviFrame(frameBuffer, aviFile, offset, length, i));
		    		is.skip(length);
		    		i++;
	    		}
	    	}
    	} catch(IOException e) {
    		throw e;
    	} finally {
    		is.close();
    	}
		return Collections.unmodifiableList(frames);
	}

	/**
	 * The first call creates the thread and sets play before starting it, so the first tick
	 * already plays; later calls only set play again.
	 */
	public void play() {
        if (player == null) {
            player = new AviPlayer();
            player.aviPlay();
            player.start();
        }
        player.aviPlay();
    }
    
    /**
     * Has no effect until play has created the player thread; the same holds for stop and seek.
     */
    public void pause() {
    	if (player != null)
    		player.aviPause();
    }
    
    public void stop() {
    	if (player != null) 
    		player.aviStop();
    }

    public void seek(int position) {
    	if (player != null) 
    		player.aviSeek(position);
    }

    public long size() {
    	return aviFrames.size();
    }
    
    public static byte[] intBytes(int v) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (v >>> 24);
        bytes[1] = (byte) ((v >>> 16) & 0xFF);
        bytes[2] = (byte) ((v >>> 8) & 0xFF);
        bytes[3] = (byte) (v & 0xFF);
        return bytes;
    }
    
    public static int bytesInt(byte[] bytes) {
    	return ((bytes[0] & 0xFF) << 24) |
				((bytes[1] & 0xFF) << 16) |
				((bytes[2] & 0xFF) << 8) |
				((bytes[3] & 0xFF));
    }
    public static int swapInt(int v) {
        return (v >>> 24) | (v << 24) |
        (v << 8 & 0x00FF0000) | (v >> 8 & 0x0000FF00);
    }

    
    
    /**
     * Each listener is called inside its own try block, so one that throws neither stops the
     * others nor kills the player thread. The total frame count is passed along with each image.
     */
    private void notifyFrame(BufferedImage image, int frameNum) {
    	for (ImageListener l : listeners) {
    		try {
    			l.processFrame(image, frameNum, aviFrames.size());
    		} catch(Throwable t) {
    			t.printStackTrace();
    		}
    	}
    }
    
    public void addAviListener(ImageListener l) {
    	listeners.add(l);
    }
    
    /**
     * Stops the player thread and sends the end signal; when the thread exits its loop it sends
     * null and -1 again, so listeners may receive it twice.
     */
    public void dispose() {
    	if (player != null)
    		player.dispose();
    	notifyFrame(null, -1);
    }
    
	public File getAviFile() {
		return aviFile;
	}

	/**
	 * Requires play to have been called, since the player is created there.
	 */
	public int currentFrameNum() {
		return player.currentFrameNum();
	}

	/**
	 * Only the stop index is clamped to the last frame. Equal start and stop make the player show
	 * a still image.
	 */
	public void playRange(int frameStart, int frameStop) {
		isStillImage = false;
		rangeStart = frameStart;
		rangeStop = frameStop;
		if (frameStop >= getFrames().size()) {
			rangeStop = getFrames().size() - 1;
		}
		play();
	}
	
	/**
	 * rangeStart and the current frame are kept, so playback runs to the last frame and then wraps
	 * back to rangeStart.
	 */
	public void playFullFromCurrentPos() {
		rangeStop = aviFrames.size()-1;
		play();
	}

    /**
     * Passing null frames makes the constructor scan the file, so this prints each chunk found.
     */
    public static void main(String args[]) throws IOException {
		AviReader reader = new AviReader(
				new File("C:\\Recordings\\00000000000\\sample_recording.avi"), null, null);
		List<AviFrame> frames = reader.getFrames();
		for (AviFrame frame: frames) {
			System.out.println(frame);
		}
	}
	
	
	public int getFramesPerSec() {
		return framesPerSec;
	}

	public void setFramesPerSec(int framesPerSec) {
		this.framesPerSec = framesPerSec;
	}



	/**
	 * One thread per reader; play and dispose are volatile so that changes made on other threads
	 * are seen by the loop.
	 */
	private class AviPlayer extends Thread {
        
        private volatile boolean play;
        private volatile boolean dispose = false;
        private FileInputStream fis = null;
        private int frameNum;
        
        public AviPlayer() {
            setName("AVIReader:"+name+": "+aviFile.getName());
        }
        
        @Override
        public void run() {
			// A 400 × 400 dark gray image, sent with frame number -1 whenever either range index
			// is negative.
			BufferedImage availableFramesImage = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = (Graphics2D) availableFramesImage.getGraphics();
			g2d.setFont(new Font("Arial", Font.BOLD, 40));
			g2d.setColor(Color.DARK_GRAY);
			g2d.fillRect(0, 0, availableFramesImage.getWidth(), availableFramesImage.getHeight());
			g2d.setColor(Color.CYAN.darker());
			frameNum = rangeStart;
			try {
				if (!aviFile.exists()) {
					notifyFrame(null, -1);
					return;
				}
				fis = new FileInputStream(aviFile);
				BufferedImage imageToDisplay = null;
				while (!dispose) {
					long start = System.currentTimeMillis();
					// Brings frameNum up to rangeStart after stop or seek has set it below the
					// range.
					if (frameNum < rangeStart)
						frameNum = rangeStart;
					if (play && !isStillImage) {
						if (rangeStart < 0 || rangeStop < 0) {
							notifyFrame(availableFramesImage, -1);
						} else {
							// Wraps to the start of the range: with range 3..5, the tick after
							// frame 5 shows frame 3.
							if (frameNum > rangeStop) {
								frameNum = rangeStart;
							}
							AviFrame frame = aviFrames.get(frameNum);
							
							fis.getChannel().position(frame.getPosition());
							int length = frame.getLength();
							byte[] imageBytes = new byte[length];
							int n, numRead = 0;
							// read may return fewer bytes than asked, so the loop runs until
							// length bytes are read; it stops early only at end of file.
							while ((n = fis.read(imageBytes, numRead, length - numRead)) > 0) {
								numRead += n;
							}
							imageToDisplay = JPEGTools.decompressJpeg(imageBytes);
							notifyFrame(imageToDisplay, frameNum);
		
							frameNum++;

						}
					}
					// When start equals stop, the first tick decodes the frame. Later ticks
					// re-send the cached image, that frame, without reading the file again.
					if (rangeStart == rangeStop && rangeStart >= 0) {
						if (isStillImage) {
							notifyFrame(imageToDisplay, rangeStart);
						}
						isStillImage = true;
					} else {
						isStillImage = false;
					}
					long end = System.currentTimeMillis();
					try {
						// At 20 fps the tick is 50 ms, so a 30 ms decode leaves a 20 ms sleep. A
						// framesPerSec of 0 throws ArithmeticException, which the outer catch
						// takes, and the thread then ends.
						long sleepTime = 1000 / framesPerSec - (end - start);
						if (sleepTime > 0) {
							sleep(sleepTime);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				notifyFrame(null, -1);
			} catch (Throwable t) {
				// dispose closes fis, which can make a pending read or seek throw; the stack trace
				// is printed only when that was not the cause.
				if (!dispose)
					t.printStackTrace();
			}
        }
        
		public void aviPlay() {
            play = true;
        }
		
        public void aviStop() {
            // Resets to frame 0; the loop then raises it to rangeStart if the range starts later.
            frameNum = 0;
            play = false;
        }
        
        public void aviPause() {
            play = false;
        }
        
        /**
         * Decodes on the caller's thread through readImage and notifies listeners from there, then
         * leaves frameNum set so the player continues from this frame. An index outside the list
         * throws IndexOutOfBoundsException from get.
         */
        public void aviSeek(int frameNum) {
            this.frameNum = frameNum;
            AviFrame frame = aviFrames.get(frameNum);
            BufferedImage image = frame.readImage();
            notifyFrame(image, frameNum);
        }
        
        /**
         * Closing the stream makes any blocked read fail, so the thread leaves its loop without
         * waiting for the current tick to finish.
         */
        public void dispose() {
            play = false;
            dispose = true;
            try {
                if (fis != null)
                    fis.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        
		public int currentFrameNum() {
			return frameNum;
		}
        
    }
}
