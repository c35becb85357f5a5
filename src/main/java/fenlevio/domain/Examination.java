/*
 * JPA entity for one patient examination. It ties a required patient id, a description, a type and
 * a date to one raw ExaminationData item and to a list of extracted ones, each kept in its own
 * join table. Every persistence operation cascades from the examination to the linked data, and
 * both links load together with it. isEmpty asks the raw data whether it holds any file path.
 */
package fenlevio.domain;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * Class represents examination.
 * An examination is represented by a set of images and corresponding infos (like description, date of recording)
 */
@Entity()
@Table(name = "EXAMINATION")
public class Examination {
    /**
     * Assigned by the persistence provider when the row is inserted; null on a new, unsaved
     * examination.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue
    private Long id;

    /**
     * Bean validation rejects an examination without a patient id; the patient is referenced only
     * by this number, not by an entity relation.
     */
    @NotNull
    @Column(name = "PATIENT_ID")
    private Long patientId;

    @Column(name = "DESCRIPTION", length = 1024 * 4)
    private String description;

    @ManyToOne(fetch = FetchType.EAGER)
    @Cascade(CascadeType.ALL)
    @JoinTable(name = "EXAMINATION___RAW_DATA",
            joinColumns = @JoinColumn(name = "EXAM_ID"),
            inverseJoinColumns = @JoinColumn(name = "EXAM_DATA_ID"))
    private ExaminationData rawExaminationData;

    @Column(name = "EXAM_TYPE")
    private ExaminationType examinationType;

    @Column(name = "EXAM_DATE")
    private Date date;

    /**
     * LazyCollection FALSE makes this list load together with the examination even though
     * OneToMany defaults to lazy.
     */
    @OneToMany
    @Cascade(CascadeType.ALL)
    @LazyCollection(LazyCollectionOption.FALSE)
    @JoinTable(name = "EXAMINATION___EXTRACTED_DATA",
            joinColumns = @JoinColumn(name = "EXAM_ID"),
            inverseJoinColumns = @JoinColumn(name = "EXAM_DATA_ID"))
    private List<ExaminationData> extractedExaminationData;

    public void setExtractedExaminationData(List<ExaminationData> extractedExaminationData) {
        this.extractedExaminationData = extractedExaminationData;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public ExaminationData getRawExaminationData() {
        return rawExaminationData;
    }

    public void setRawExaminationData(ExaminationData rawExaminationData) {
        this.rawExaminationData = rawExaminationData;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPatientId() {
        return patientId;
    }

    public void setPatientId(Long patientId) {
        this.patientId = patientId;
    }

    /**
     * True when there is no raw data at all, or when the raw data reports itself empty, meaning no
     * path on it or on any descendant.
     */
    public boolean isEmpty() {
        if (getRawExaminationData() == null)
            return true;

        if (getRawExaminationData().isEmpty())
            return true;

        return false;
    }

    public ExaminationType getExaminationType() {
        return examinationType;
    }

    public void setExaminationType(ExaminationType type) {
        this.examinationType = type;
    }


}
