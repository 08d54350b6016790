package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * A tag; status 1 is active and -1 deleted. Its children and articles are read with it, so a
 * loaded tag needs no open EntityManager.
 */
@Entity
public class Tag implements Serializable {

    @Id
    @GeneratedValue
    private Integer tagId;
    private String nombre;
    /**
     * Deleting leaves the row with -1, so existeTag can still find the tag by name.
     */
    private int status;
    @ManyToOne
    @JoinColumn(name = "PADRE")
    private Tag tag;
    /**
     * Inverse side: a child is linked by setting its tag, not by adding it to this list.
     */
    @OneToMany(mappedBy = "tag", fetch = FetchType.EAGER)
    private List<Tag> tagList;
    /**
     * Read only from this side; links are stored through Articulo.tagList.
     */
    @ManyToMany(mappedBy = "tagList", fetch = FetchType.EAGER)
    private List<Articulo> articuloList;

    public Tag() {
    }

    /**
     * Pass a null id for a tag that is not stored yet.
     */
    public Tag(Integer tagId, String nombre, int status) {
        this.tagId = tagId;
        this.nombre = nombre;
        this.status = status;
    }

    public Integer getTagId() {
        return tagId;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    public void setTagList(List<Tag> tagList) {
        this.tagList = tagList;
    }

    public List<Articulo> getArticuloList() {
        return articuloList;
    }

    // Stored tags are equal by id; unsaved ones (null id) only to themselves, as PTags finds a new
    // tag in lists with indexOf.
    @Override
    public boolean equals(Object o) {
        return o == this || (tagId != null && o instanceof Tag && tagId.equals(((Tag) o).tagId));
    }

    @Override
    public int hashCode() {
        // Agrees with equals. A tag gets an id only when stored, which changes its hash, so one
        // put in a hash set before saving is lost there.
        return tagId != null ? tagId.hashCode() : System.identityHashCode(this);
    }
}
