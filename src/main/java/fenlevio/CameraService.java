/*
 * Polls the video devices on a maximum-priority daemon thread and opens a capture session on the
 * first device whose name contains a recognised camera string. While an examination is running, it
 * pushes each raw frame to the registered RawImageListeners on that thread. Examination events
 * switch grabbing on and off, and availability listeners hear when the device appears or
 * disappears. shutdown() ends the polling loop after its current pass.
 */
package fenlevio;

import com.garvivia.jvideoinput.Device;
import com.garvivia.jvideoinput.VideoFrame;
import com.garvivia.jvideoinput.VideoInput;

import java.util.HashSet;

import javax.annotation.PostConstruct;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.event.EventListener;

@Component
public class CameraService implements EventListener {
    private Logger log = LogManager.getLogger();
    private HashSet<CameraAvailabilityListener> cameraAvailabilityListeners = new HashSet<>();
    private HashSet<RawImageListener> rawImageListeners = new HashSet<RawImageListener>();
    private volatile boolean grabFrames = false;
    private boolean detected = false;
    private int frameRate = 25;
    private int frameWidth = 640, frameHeight = 480;
    @Autowired
    private EventAggregator eventAggregator;
    private volatile boolean shutdown = false;
    private String recognizableCameras[] = {"USB 2861 Device"};
    private VideoInput videoInput;

    @PostConstruct
    private void initialize() {
        eventAggregator.addEventListener(Event.EXAMINATION_STARTED, this);
        eventAggregator.addEventListener(Event.EXAMINATION_COMPLETED, this);
        eventAggregator.addEventListener(Event.EXAMINATION_CANCELLED, this);

        Thread thread = new Thread("USB 2861 Device camera service daemon thread") {
            @Override
            public void run() {


                // Each operate() call is one poll pass; a Throwable from it is logged and the loop
                // tries again, so only shutdown or interruption ends the thread.
                while (!shutdown && !isInterrupted())
                    try {
                        operate();
                    } catch (Throwable t) {
                        log.error("can't operate", t);
                    }
                log.info("Video grabber thread shutdown completed");
            }
        };
        thread.setDaemon(true);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    private void operate() throws Throwable {
        long sleepTime = 0;
        long time = System.currentTimeMillis();
        boolean foundOnce = false;
        // The device list is re-read on every pass so that unplugging and replugging are noticed.
        for (Device device : VideoInput.getVideoDevices()) {
            String deviceName = device.getNameStr().trim();
            for (String recognizableCamera : recognizableCameras)
                if (deviceName.contains(recognizableCamera)) {
                    foundOnce = true;
                    if (!detected) {
                        detected = true;
                        webcamFound();
                        // A name containing "SMI" switches the capture size to 720x480; the size
                        // is kept in the fields, so frameReceived reports it to the listeners.
                        if (deviceName.contains("SMI")) {
                            frameWidth = 720;
                            frameHeight = 480;
                        }
                        videoInput = new VideoInput(frameWidth, frameHeight, frameRate, device);
                    }
                }
        }

        // At most one frame is read per pass, and only after an examination has started.
        if (detected && grabFrames) {
            VideoFrame frame = videoInput.getNextFrame(null);
            System.out.print(".");
            if (frame != null)
                frameReceived(frame.getRawData());
        }
        // waits for the rest of the frame period
        try {
            time = System.currentTimeMillis() - time;
            // Paces passes to the frame rate: 1000 / 25 = 40 ms per pass minus the elapsed time
            // and a 5 ms margin, so a 12 ms pass sleeps 23 ms and a pass of 35 ms or more does not
            // sleep.
            sleepTime = 1000 / frameRate;
            sleepTime -= time + 5;
            if (sleepTime > 0)
                Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // A device that was detected but is absent from this enumeration is reported gone and its
        // session stopped. Its next appearance opens a new VideoInput.
        if (!foundOnce && detected) {
            detected = false;
            webcamGone();
            videoInput.stopSession();
        }
    }

    protected void webcamGone() {
        log.info("WEBCAM GONE");
        for (CameraAvailabilityListener cameraAvailabilityListener : cameraAvailabilityListeners)
            cameraAvailabilityListener.webcamGone();
    }

    private void webcamFound() {
        log.info("WEBCAM FOUND");
        for (CameraAvailabilityListener cameraAvailabilityListener : cameraAvailabilityListeners)
            cameraAvailabilityListener.webcamFound();
    }

    /**
     * A listener added after detection is told about the camera at once, so it does not miss an
     * earlier webcamFound.
     */
    public void addCameraAvailabilityListener(CameraAvailabilityListener cameraAvailabilityListener) {
        this.cameraAvailabilityListeners.add(cameraAvailabilityListener);
        if (detected)
            cameraAvailabilityListener.webcamFound();

    }

    /**
     * Runs on the grabber thread, so time spent in listeners delays the next poll.
     */
    private void frameReceived(byte[] rawData) {
        for (RawImageListener rawImageListener : rawImageListeners) {
            rawImageListener.processFrame(rawData, frameWidth, frameHeight);
        }
    }

    public void addRawImageListener(RawImageListener rawImageListener) {
        rawImageListeners.add(rawImageListener);
    }

    @Override
    public void onEventOccurred(Event event, Object data) {
        // Cancellation and completion both stop grabbing; only EXAMINATION_STARTED enables it.
        switch (event) {
            case EXAMINATION_CANCELLED:
            case EXAMINATION_COMPLETED:
                grabFrames = false;
                break;
            case EXAMINATION_STARTED:
                grabFrames = true;
                break;
        }
    }

    public void shutdown() {
        log.info("Shutting down video grabber");
        grabFrames = false;
        this.shutdown = true;
        // Errors from stopping the session are ignored, including the case where no camera was
        // ever detected and videoInput is still null.
        try {videoInput.stopSession();} catch (Throwable e){}
    }

    @Override
    protected void finalize() throws Throwable {
        shutdown();
        super.finalize();
    }
}
