/*
 * JPA entity for one node in a tree of examination data: a file path, its frames, a description,
 * prescriptions and image processing settings, with child nodes linked back through the parent id
 * column. Creation time is set in milliseconds when the object is built. The collection and
 * settings getters replace null with a new empty list or default settings and keep it, so callers
 * never get null and additions through the returned object stay on the entity. isEmpty walks the
 * tree looking for any path.
 */
package fenlevio.domain;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity()
@Table(name = "EXAMINATION_DATA")
public class ExaminationData {
    @Id
    @Column(name = "ID")
    @GeneratedValue
    private Long id;

    /**
     * The childs mapping below is mappedBy this property, so children are matched to their parent
     * through this id value.
     */
    @Column(name = "PARENT_EXAMDATA_ID")
    private Long parentExamDataId;

    @Column(name = "PATH")
    private String path;

    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, mappedBy = "examinationDataId")
    private List<Frame> frames;

    @Column(name = "CREATED_AT")
    private Long createdAt;

    @Column(name = "DESCRIPTION", length = 1024 * 4)
    private String description;

    @Column(name = "PRESCRIPTIONS", length = 1024 * 4)
    private String prescriptions;

    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private ImageDataProcessing imageDataProcessing;

    /**
     * Eager fetching applies at every level, so loading one node also loads all of its
     * descendants.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, mappedBy = "parentExamDataId")
    private List<ExaminationData> childs;

    {
        // Runs for every instance, including ones the persistence provider creates when loading,
        // where the stored value then replaces it.
        createdAt = System.currentTimeMillis();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrescriptions() {
        return prescriptions;
    }

    public void setPrescriptions(String prescriptions) {
        this.prescriptions = prescriptions;
    }

    public List<ExaminationData> getChilds() {
        if (childs == null) {
            childs = new LinkedList<ExaminationData>();
        }
        return childs;
    }

    public void setChilds(List<ExaminationData> childs) {
        this.childs = childs;
    }

    public Long getParentExamDataId() {
        return parentExamDataId;
    }

    public void setParentExamDataId(Long parentExamDataId) {
        this.parentExamDataId = parentExamDataId;
    }

    /**
     * Example: a node with a null path and two children, one of which has its path set, returns
     * false; a null path and no children returns true.
     */
    public boolean isEmpty() {
        if (getPath() != null)
            return false;

        for (ExaminationData data : getChilds()) {
            if (!data.isEmpty())
                return false;
        }

        return true;
    }

    public List<Frame> getFrames() {
        if (frames == null) {
            frames = new LinkedList<Frame>();
        }
        return frames;
    }

    public void setFrames(List<Frame> frames) {
        this.frames = frames;
    }

    public ImageDataProcessing getImageDataProcessing() {
        if (imageDataProcessing == null) {
            imageDataProcessing = new ImageDataProcessing();
        }
        return imageDataProcessing;
    }

    public void setImageDataProcessing(ImageDataProcessing imageDataProcessing) {
        this.imageDataProcessing = imageDataProcessing;
    }
}
