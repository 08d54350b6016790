/*
 * Lets a panel expose the Paginado that drives its page bar.
 */
package jalralio.smodulos.util;

public interface IPanelPaginado {

    Paginado getPaginado();
}
