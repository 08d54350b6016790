/*
 * Maps an article only far enough to hold its tag links. As owner of the ARTICULO_TAG join table,
 * setting tagList and persisting the article is what writes the links that Tag reads back through
 * articuloList.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

/**
 * An article, here only for its links to tags, which it owns.
 */
@Entity
public class Articulo implements Serializable {

    @Id
    @GeneratedValue
    private Integer articuloId;
    @ManyToMany
    @JoinTable(name = "ARTICULO_TAG", joinColumns = @JoinColumn(name = "ARTICULO_ID"),
            inverseJoinColumns = @JoinColumn(name = "TAG_ID"))
    private List<Tag> tagList;

    public void setTagList(List<Tag> tagList) {
        this.tagList = tagList;
    }
}
