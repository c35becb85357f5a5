/*
 * Records camera frames to a video file while an examination runs, driven only by events from the
 * shared event aggregator. An EXAMINATION_IN_PROGRESS event creates a new examination and opens a
 * writer at its data file path. FRAME events are appended only while recording is on.
 * EXAMINATION_COMPLETED finishes the writer and hands the resulting frame list to the data
 * manager. The start flag and the writer are shared between these events, so frames that arrive
 * before a start event or after completion are dropped.
 */
package fenlevio.frameio;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.event.EventListener;
import fenlevio.patient.DataManager;

@Component
public class ImagesSaver implements EventListener {

    @Autowired
    private EventAggregator eventAggregator;
    @Autowired
    private DataManager manager;
    /**
     * Gates FRAME handling; it is set only after the writer exists and is cleared on completion.
     */
    private boolean start = false;
    /**
     * Replaced on each start event and kept after completion.
     */
    private AsynchronousAVIWriter gen;
    private Logger log = LogManager.getLogger();

    @PostConstruct
    private void init() {
        // Subscribes to the three events that onEventOccurred dispatches on.
        eventAggregator.addEventListener(Event.FRAME, this);
        eventAggregator.addEventListener(Event.EXAMINATION_IN_PROGRESS, this);
        eventAggregator.addEventListener(Event.EXAMINATION_COMPLETED, this);
    }

    @Override
    public void onEventOccurred(Event evt, Object eventParameter) {
        if (evt == Event.FRAME) {
            if (start) {
                BufferedImage img = (BufferedImage) eventParameter;
                // A failure on one frame is logged, and recording continues with the next frame.
                try {
                    gen.addImage(img);
                } catch (Throwable t) {
                    log.error("Can't save frame: " + img, t);
                }
            }
        } else if (evt == Event.EXAMINATION_IN_PROGRESS) {
            manager.createNewExamination();
            // createNewExamination runs first, so the selected-examination path read here belongs
            // to the new examination.
            File f = new File(manager.getSelectedExaminationDataFilePath());
            gen = new AsynchronousAVIWriter(f.getAbsolutePath());
            start = true;
            log.info("start recording to: " + f.getAbsolutePath());
        } else if (evt == Event.EXAMINATION_COMPLETED) {
            try {
                if (gen != null) {
                    List frames = gen.finish();
                    manager.saveFramesForSelectedExaminationData(frames);
                }
            } catch (Exception ex) {
                log.error("Can't save the frames of the recording", ex);
            }
            // Recording stops even if finishing or saving failed.
            start = false;
        }
    }
}
