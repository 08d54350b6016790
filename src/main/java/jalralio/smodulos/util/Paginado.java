package jalralio.smodulos.util;

import java.beans.PropertyChangeListener;

/**
 * What a controller offers a page bar. Each move loads that page and redraws the table; pages
 * count from 1.
 */
public interface Paginado {

    /**
     * The page shown, from 1 to getTotalPaginas.
     */
    int getPagina();

    int getTotalPaginas();

    void primeraPagina();

    void anteriorPagina();

    void siguientePagina();

    void ultimaPagina();

    /**
     * The listener hears every load.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);
}
