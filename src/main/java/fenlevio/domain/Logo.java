/*
 * JPA entity for a logo: image bytes in a Blob, an HTML text and a default-choice flag. Creation
 * and update times are filled in by a persist callback, and loadImage hands decoding over to
 * LogoService.
 */
package fenlevio.domain;

import java.awt.image.BufferedImage;
import java.sql.Blob;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import fenlevio.service.LogoService;

/**
 * Represent a Logo entity
 */
@Entity
@Table(name = "LOGO")
public class Logo {
    @Column(name = "CREATED_AT")
    private Date createdAt;

    @Column(name = "UPDATED_AT")
    private Date updatedAt;

    @Id
    @Column(name = "ID")
    @GeneratedValue
    private Long id;

    /**
     * Large-object column holding the image data; loadImage asks LogoService to turn this entity
     * into a BufferedImage.
     */
    @Lob
    @Column(name = "IMAGE_DATA")
    private Blob image;

    @Column(name = "LOGO_HTML")
    private String text;

    @Column(name = "DEFAULT_CHOOSE")
    private boolean defaultChoose;

    /**
     * Called only before persist: the first time it sets createdAt, and a persist of an object
     * that already has createdAt sets updatedAt instead.
     */
    @PrePersist
    private void prePersist() {
        if (createdAt == null) {
            createdAt = new Date();
        } else {
            updatedAt = new Date();
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Blob getImageData() {
        return image;
    }

    public void setImageData(Blob image) {
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isDefaultChoose() {
        return defaultChoose;
    }

    public void setDefaultChoose(boolean state) {
        this.defaultChoose = state;
    }

    public BufferedImage loadImage() {
        return LogoService.getLogoImage(this);
    }
}
