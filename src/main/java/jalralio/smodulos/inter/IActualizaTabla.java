/*
 * Called by a controller after each load so the view redraws its table.
 */
package jalralio.smodulos.inter;

public interface IActualizaTabla {

    void actualizaTabla();
}
