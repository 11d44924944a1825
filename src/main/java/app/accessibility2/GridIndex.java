/*
 * Maps a flat list of cells, split into groups, onto a grid with a fixed column count where each
 * group starts on a fresh row. The constructor builds prefix sums of rows and cells per group.
 * indexOf uses them to turn a row and column into a flat cell index, and rowOf turns a flat cell
 * index into the number of the group that holds it. Both return -1 for positions outside the grid
 * or past a group's last cell.
 */
package app.accessibility2;

public final class GridIndex {

    // cellStarts[i]: index of the first cell of group i
    public final int[] cellStarts;
    public final int columns;
    public final int[] rowSizes;
    // rowStarts[i]: first grid row of group i
    public final int[] rowStarts;
    public final int totalRows;

    public GridIndex(int cols, int[] rowSizes) {
        super();
        this.columns = cols;
        this.rowSizes = rowSizes;
        // Both arrays get one extra slot that holds the totals, so group i spans from starts[i] up
        // to, but not including, starts[i+1].
        this.rowStarts = new int[rowSizes.length + 1];
        this.cellStarts = new int[rowSizes.length + 1];
        if (cols >= 2) {
            int totalRows = 0;
            int totalCells = 0;
            int count = rowSizes.length;
            int i = 0;
            while (i < count) {
                this.rowStarts[i] = totalRows;
                this.cellStarts[i] = totalCells;
                // This is ceiling division. With cols 4, a group of 9 cells takes (9+3)/4 = 3
                // rows, and an empty group takes 0 rows.
                totalRows = totalRows + (rowSizes[i] + cols - 1) / cols;
                totalCells = totalCells + rowSizes[i];
                i = i + 1;
            }
            this.rowStarts[rowSizes.length] = totalRows;
            this.cellStarts[rowSizes.length] = totalCells;
            this.totalRows = totalRows;
            return;
        }
        // Only column counts below 2 reach this point, and they are rejected with
        // IllegalArgumentException.
        StringBuilder message = new StringBuilder();
        message.append("cols=");
        message.append(cols);
        message.append("");

        throw new IllegalArgumentException(message.toString().toString());
    }

    public final int indexOf(int row, int col) {
        if (col < 0 || col >= this.columns) {
            return -1;
        }
        int count = this.rowSizes.length;
        int group = 0;
        // Linear scan for the first group whose end row lies past row. Negative rows or rows at
        // totalRows and beyond fall through to -1.
        while (true) {
            if (group >= count) {
                group = -1;
                break;
            } else {
                if (row >= 0 && row < this.totalRows && row < this.rowStarts[group + 1]) {
                    break;
                }

                ++group;
            }

        }
        if (group < 0) {
            return -1;
        }
        int cell = this.rowSizes[group];
        if (cell == 0) {
            return -1;
        }

        // Example: cols 4 and groups {9, 2} give rowStarts {0,3,4} and cellStarts {0,9,11}. Row 3,
        // col 1 lies in group 1, its offset is (3-3)*4+1 = 1 < 2, so the result is 1+9 = 10. Col 3
        // would give 3, which is at least 2, so the result is -1.
        cell = (row - this.rowStarts[group]) * this.columns + col;
        if(cell < this.rowSizes[group]) {
            cell += this.cellStarts[group];
        } else {
            cell = -1;
        }
        return cell;
    }

    public final int rowOf(int cell) {
        // Valid cells run from 0 up to the total cell count. With cellStarts {0,9,11}, cell 9
        // returns group 1 and cell 11 returns -1.
        if (cell >= 0 && cell < this.cellStarts[this.rowSizes.length]) {
            int count = this.rowSizes.length;
            for(int group = 0; group < count; ++group) {
                if (cell < this.cellStarts[group + 1]) {
                    return group;
                }
            }

        }
        return -1;
    }

}
