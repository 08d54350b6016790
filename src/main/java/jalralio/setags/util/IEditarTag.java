/*
 * Receives a tag right after the tree table model renames it.
 */
package jalralio.setags.util;

import jalralio.smodulos.jpa.Tag;

public interface IEditarTag {

    void editarTag(Tag t);
}
