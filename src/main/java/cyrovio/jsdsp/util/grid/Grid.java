/*
 * Builds a fixed table of rows, each holding cellsPerRow cells, and lets callers resize it.
 * Changing the row count replaces every row with fresh, empty cells, and changing the cells per
 * row resizes each existing row the same way, so either change discards stored values.
 */
package cyrovio.jsdsp.util.grid;

public class Grid {

    /**
     * A row count of zero leaves an empty array here, whereas setRowCount(0) sets rows to null; a
     * negative count throws.
     */
    public Grid(int rowCount, int cellsPerRow) {
        this.rowCount = rowCount;
        this.cellsPerRow = cellsPerRow;
        rows = new Row[rowCount];
        for (int i = 0; i < rowCount; i++)
            rows[i] = new Row(cellsPerRow);
    }

    Row[] rows;
    int cellsPerRow;
    int rowCount;

    private void applyCellsPerRow() {
        for (int i = 0; i < rowCount; i++)
            rows[i].setSize(cellsPerRow);
    }

    /**
     * Indexes past the end give null; a negative index throws.
     */
    public Row getRow(int index) {
        if (rows == null)
            return null;
        return index < rows.length ? rows[index] : null;
    }

    public void setRowCount(int value) {
        if (rowCount != value) {
            rowCount = value;
            if (rowCount == 0)
                rows = null;
            else {
                rows = new Row[rowCount];
                for (int i = 0; i < rowCount; i++) {
                    rows[i] = new Row(cellsPerRow);
                }
                applyCellsPerRow();
            }
        }
    }

    /**
     * Rows whose size changes get new cells, losing their old values.
     */
    public void setCellsPerRow(int value) {
        if (cellsPerRow != value) {
            cellsPerRow = value;
            applyCellsPerRow();
        }
    }
}
