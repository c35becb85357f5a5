/*
 * JPA entity holding how the frames of an examination data item are shown: frame rate, contrast,
 * saturation, brightness, a strobe filtering flag and a clip rectangle kept as text.
 * isIdenticalTransformation compares two such settings objects field by field.
 */
package fenlevio.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import fenlevio.ui.ProportionalRectangle;

@Entity
@Table(name = "IMAGE_DATA_PROCESSING")
public class ImageDataProcessing {
    @Id
    @Column(name = "ID")
    @GeneratedValue
    private Long id;

    /**
     * Nullable so an unset rate can be told apart; getFramesPerSec turns null into 25.
     */
    @Column(name = "FRAMES_PER_SEC")
    private Integer framesPerSec;

    @Column(name = "CONTRAST")
    private int contrast;

    @Column(name = "SATURATION")
    private int saturation;

    @Column(name = "BRIGHTNESS")
    private int brightness;

    @Column(name = "STROBO_FILTERING")
    private boolean stroboFiltering;

    /**
     * Holds the text from ProportionalRectangle.toString, which loadClipRect parses back through
     * its String constructor.
     */
    @Column(name = "CLIP_RECT")
    private String clipRect;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public boolean isStroboFiltering() {
        return stroboFiltering;
    }

    public void setStroboFiltering(boolean stroboFiltering) {
        this.stroboFiltering = stroboFiltering;
    }

    /**
     * Returns a new object on each call; changing it has no effect here unless it is passed to
     * setClipRect.
     */
    public ProportionalRectangle loadClipRect() {
        return new ProportionalRectangle(clipRect);
    }

    public void setClipRect(ProportionalRectangle clipRect) {
        this.clipRect = clipRect.toString();
    }

    /**
     * Stops at the first differing setting; frame rates go through the getter, so a null rate on
     * either side compares as 25.
     */
    public boolean isIdenticalTransformation(ImageDataProcessing imageDataProcessing) {
        if (imageDataProcessing.contrast != contrast)
            return false;
        if (imageDataProcessing.stroboFiltering != stroboFiltering)
            return false;
        if (imageDataProcessing.brightness != brightness)
            return false;
        if (imageDataProcessing.saturation != saturation)
            return false;
        if (imageDataProcessing.getFramesPerSec() != getFramesPerSec())
            return false;
        // A null clip text on either object is replaced by an empty string and kept, so this check
        // also changes both objects.
        if (imageDataProcessing.clipRect == null)
            imageDataProcessing.clipRect = new String();
        if (clipRect == null)
            clipRect = new String();
        if (!imageDataProcessing.loadClipRect().isIdenticalTo(loadClipRect()))
            return false;
        return true;
    }

    public int getFramesPerSec() {
        if (framesPerSec == null) {
            framesPerSec = 25;
        }
        return framesPerSec;
    }

    public void setFramesPerSec(int framesPerSec) {
        this.framesPerSec = framesPerSec;
    }
}
