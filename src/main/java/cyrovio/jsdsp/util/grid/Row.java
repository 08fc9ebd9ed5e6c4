/*
 * Holds a fixed-length array of cells created together with the row. A size of zero or less leaves
 * the array null, so getCell returns null for every index.
 */
package cyrovio.jsdsp.util.grid;

public class Row {
    
    /**
     * A negative size is stored but, like zero, creates no array.
     */
    public Row(int size) {
        this.size = size;
        if (this.size > 0) {
            cells = new Cell[this.size];
            for (int i = 0; i < this.size; i++)
                cells[i] = new Cell();
        }
    }
    
    int size;
    
    public int getSize() {
        return size;
    }
    
    Cell[] cells;
    
    public Cell getCell(int index) {
        if (cells == null)
            return null;
        return index < cells.length ? cells[index] : null;
    }
    
    /**
     * Any change in size discards all existing cells; a negative value throws when the array is
     * built.
     */
    public void setSize(int value) {
        if (size != value) {
            size = value;
            if (size == 0)
                cells = null;
            else {
                cells = new Cell[size];
                for (int i = 0; i < size; i++)
                    cells[i] = new Cell();
            }
        }
    }
}
