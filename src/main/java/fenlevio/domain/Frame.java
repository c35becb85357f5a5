/*
 * JPA entity for one recorded frame, stored in table FRAME with a generated id. It locates the
 * frame's JPEG bytes inside a recording by offset and length. It ties the frame to its examination
 * data through a plain id column, not through a mapped relation.
 */
package fenlevio.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One JPEG frame of a recording: its index, and where its bytes lie in the AVI file.
 */
@Entity
@Table(name = "FRAME")
public class Frame {
    @Id
    @Column(name = "ID")
    @GeneratedValue
    private Long id;

    /**
     * Plain key value with no JPA relation mapped, so it must be set through its setter before
     * saving.
     */
    @Column(name = "EXAMINATION_DATA_ID")
    private Long examinationDataId;

    @Column(name = "FRAME_INDEX")
    private Integer index;

    /**
     * Byte offset of the frame in the AVI file. Together with length it bounds the frame's JPEG
     * bytes.
     */
    @Column(name = "FRAME_POSITION")
    private Long position;

    @Column(name = "FRAME_LENGTH")
    private Integer length;

    @Column(name = "SCORE")
    private Integer score;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getExaminationDataId() {
        return examinationDataId;
    }

    public void setExaminationDataId(Long examinationDataId) {
        this.examinationDataId = examinationDataId;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }
}
