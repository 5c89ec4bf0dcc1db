package galrivio.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another table model sorted by columns; columns and values
 * come from the wrapped model. Rows of this model are view rows: {@link #modelIndex(int)} and
 * {@link #viewIndex(int)} convert them. A column is unsorted (0), ascending (1) or descending (-1);
 * several may sort at once, the one set first being the primary key, and rows equal in all keep
 * the model's order. Strings compare case-insensitively (collator of the default locale), other
 * values of one Comparable class by <code>compareTo</code>, the rest by <code>toString</code>;
 * <code>null</code> comes first. Inserts and deletes of the wrapped model are reported at their
 * view rows, updates too unless they change the order: then all rows are reported updated and the
 * table of the header keeps its selected rows. While no column sorts, events pass unchanged.
 */
public class TableSorter extends AbstractTableModel {

	/** Collator for strings; secondary strength ignores case. */
	private static final Collator collator = Collator.getInstance();

	static {
		// Case differences are tertiary and so ignored. Accent differences are secondary and still
		// count: "e" and "é" stay apart.
		collator.setStrength(Collator.SECONDARY);
	}

	/** whether a click on the table header changes the sorting */
	private final boolean sortableByHeader;

	/** the wrapped model, <code>null</code> until {@link #setTableModel(TableModel)} */
	private TableModel tableModel;

	/** the header given to {@link #setTableHeader(JTableHeader)}, may be <code>null</code> */
	private JTableHeader tableHeader;

	/** the sorting columns as {column, status} pairs, the primary one first */
	private final List<int[]> sortingColumns = new ArrayList<int[]>();

	/** view row to model row and back; both <code>null</code> while no column sorts */
	private int[] viewToModel, modelToView;

	/** follows the changes of the wrapped model */
	private final TableModelListener modelListener = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			int first = e.getFirstRow(), last = e.getLastRow();
			// Passing first and last on as they are is right here: unsorted view rows equal model
			// rows, and the other cases cover the whole table.
			if (viewToModel == null || first == TableModelEvent.HEADER_ROW
					|| last == Integer.MAX_VALUE) {
				// unsorted, or a change of the structure or of all data: pass it on
				sort();
				fireTableChanged(new TableModelEvent(TableSorter.this, first, last, e.getColumn(),
						e.getType()));
			} else if (e.getType() == TableModelEvent.INSERT) {
				sort();
				// Mapped after sort, as inserted rows exist only in the new mapping. Ascending
				// one-row events leave each earlier insert below the later ones.
				int[] viewRows = viewIndexes(first, last);
				for (int i = 0; i < viewRows.length; i++)
					fireTableRowsInserted(viewRows[i], viewRows[i]);
			} else if (e.getType() == TableModelEvent.DELETE) {
				// Mapped before sort, since deleted rows have no place in the new mapping.
				// Descending order keeps each removal from shifting rows still to be reported.
				int[] viewRows = viewIndexes(first, last);
				sort();
				for (int i = viewRows.length - 1; i >= 0; i--)
					fireTableRowsDeleted(viewRows[i], viewRows[i]);
			} else {
				// Taken as model rows before sorting, because the view rows move.
				int[] selected = selectedModelRows();
				int[] oldOrder = viewToModel;
				sort();
				// If an update moved any row, a single row-update event would point at the wrong
				// place, so all rows are reported instead.
				if (!Arrays.equals(oldOrder, viewToModel)) {
					reorder(selected);
					return;
				}
				int[] viewRows = viewIndexes(first, last);
				for (int i = 0; i < viewRows.length; i++)
					fireTableChanged(new TableModelEvent(TableSorter.this, viewRows[i], viewRows[i],
							e.getColumn()));
			}
		}
	};

	/** cycles the sorting of the clicked column */
	private final MouseAdapter headerListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			int viewColumn = tableHeader.columnAtPoint(e.getPoint());
			// columnAtPoint gives -1 for a click beyond the last column.
			if (viewColumn < 0)
				return;
			// Sorting keys are model columns, so a column dragged elsewhere keeps its sorting.
			int column = tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
			int[] entry = sortingEntry(column);
			int status = (entry == null) ? 0 : entry[1];
			// ascending -> descending -> unsorted -> ascending; the clicked column sorts alone
			int next = (status == 0) ? 1 : (status == 1) ? -1 : 0;
			int[] selected = selectedModelRows();
			// A click replaces any sorting set by setSortingStatus, including other columns.
			sortingColumns.clear();
			if (next != 0)
				sortingColumns.add(new int[] { column, next });
			reorder(selected);
		}
	};

	/**
	 * Creates a sorter without a wrapped model.
	 * 
	 * @param sortableByHeader
	 *            whether clicks on the header given to {@link #setTableHeader(JTableHeader)} change
	 *            the sorting; if not, only {@link #setSortingStatus(int, int)} does
	 */
	public TableSorter(boolean sortableByHeader) {
		this.sortableByHeader = sortableByHeader;
	}

	/**
	 * Sets the model whose rows are shown. Tables showing this sorter get the columns of the new
	 * model; the sorting columns stay as they are.
	 */
	public void setTableModel(TableModel model) {
		if (tableModel != null)
			tableModel.removeTableModelListener(modelListener);
		tableModel = model;
		if (tableModel != null)
			tableModel.addTableModelListener(modelListener);
		sort();
		fireTableStructureChanged();
	}

	/**
	 * Sets the header (may be <code>null</code>) whose clicks change the sorting, if the sorter is
	 * sortable by header clicks; its table keeps its selected rows when they are reordered.
	 */
	public void setTableHeader(JTableHeader header) {
		if (tableHeader != null)
			tableHeader.removeMouseListener(headerListener);
		tableHeader = header;
		if (tableHeader != null && sortableByHeader)
			tableHeader.addMouseListener(headerListener);
	}

	/**
	 * Sets how a column sorts: 1 ascending, -1 descending, 0 unsorted. A column that did not sort
	 * before becomes the last sorting column.
	 */
	public void setSortingStatus(int column, int status) {
		int[] selected = selectedModelRows();
		int[] entry = sortingEntry(column);
		// remove(null) for a column that was not sorting changes nothing. Removal works because
		// entry is the same array object held in the list.
		if (status == 0)
			sortingColumns.remove(entry);
		else if (entry != null)
			entry[1] = (status > 0) ? 1 : -1;
		else
			sortingColumns.add(new int[] { column, (status > 0) ? 1 : -1 });
		reorder(selected);
	}

	/** Returns the row of the wrapped model shown in a view row; -1 for -1. */
	public int modelIndex(int viewRow) {
		if (viewRow < 0)
			return -1;
		return (viewToModel == null) ? viewRow : viewToModel[viewRow];
	}

	/** Returns the view row showing a row of the wrapped model; -1 for -1. */
	public int viewIndex(int modelRow) {
		if (modelRow < 0)
			return -1;
		return (modelToView == null) ? modelRow : modelToView[modelRow];
	}

	public int getRowCount() {
		return (tableModel == null) ? 0 : tableModel.getRowCount();
	}

	public int getColumnCount() {
		return (tableModel == null) ? 0 : tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		// This and the following delegations need a non-null wrapped model; only the row and
		// column counts handle null.
		return tableModel.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	public boolean isCellEditable(int row, int column) {
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	private int[] sortingEntry(int column) {
		for (int[] entry : sortingColumns)
			if (entry[0] == column)
				return entry;
		return null;
	}

	/** Computes the row mapping from the wrapped model as it is now. */
	private void sort() {
		if (sortingColumns.isEmpty() || tableModel == null) {
			viewToModel = modelToView = null;
			return;
		}
		int n = tableModel.getRowCount();
		// Boxed, since the comparator form of Arrays.sort takes objects.
		Integer[] rows = new Integer[n];
		for (int i = 0; i < n; i++)
			rows[i] = Integer.valueOf(i);
		// a stable sort: rows equal in all sorting columns keep the order of the model
		Arrays.sort(rows, new Comparator<Integer>() {
			public int compare(Integer row1, Integer row2) {
				for (int[] entry : sortingColumns) {
					int c = compareValues(tableModel.getValueAt(row1.intValue(), entry[0]),
							tableModel.getValueAt(row2.intValue(), entry[0]));
					if (c != 0)
						return entry[1] * c;
				}
				return 0;
			}
		});
		viewToModel = new int[n];
		modelToView = new int[n];
		for (int i = 0; i < n; i++) {
			viewToModel[i] = rows[i].intValue();
			// The inverse mapping: viewToModel {2, 0, 1} gives modelToView {1, 2, 0}.
			modelToView[viewToModel[i]] = i;
		}
	}

	@SuppressWarnings("unchecked")
	private static int compareValues(Object o1, Object o2) {
		if (o1 == null || o2 == null)
			return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
		if (o1 instanceof String && o2 instanceof String)
			return collator.compare(o1, o2);
		// Same class only, so compareTo never gets a foreign type. Integer 10 against Long 9 falls
		// back to strings, and "10" sorts before "9".
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
			return ((Comparable) o1).compareTo(o2);
		return collator.compare(o1.toString(), o2.toString());
	}

	/** Returns the view rows of the given model rows in ascending order. */
	private int[] viewIndexes(int firstModelRow, int lastModelRow) {
		int[] viewRows = new int[lastModelRow - firstModelRow + 1];
		for (int i = 0; i < viewRows.length; i++)
			viewRows[i] = viewIndex(firstModelRow + i);
		Arrays.sort(viewRows);
		return viewRows;
	}

	/** Returns the model rows selected in the table of the header. */
	private int[] selectedModelRows() {
		JTable table = (tableHeader == null) ? null : tableHeader.getTable();
		// A header whose table shows another model has no selection this sorter could keep.
		if (table == null || table.getModel() != this)
			return new int[0];
		int[] rows = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++)
			rows[i] = modelIndex(rows[i]);
		return rows;
	}

	/**
	 * Sorts again, reports all rows updated and selects the given model rows at their new places.
	 */
	private void reorder(int[] selectedModelRows) {
		sort();
		// Skipped for an empty model, where the range would be 0..-1.
		if (getRowCount() > 0)
			fireTableRowsUpdated(0, getRowCount() - 1);
		if (selectedModelRows.length == 0)
			return;
		int[] viewRows = new int[selectedModelRows.length];
		for (int i = 0; i < viewRows.length; i++)
			viewRows[i] = viewIndex(selectedModelRows[i]);
		Arrays.sort(viewRows);
		// A non-empty selection is only ever taken from this header's table, so both exist here.
		JTable table = tableHeader.getTable();
		// An unchanged selection fires no selection events.
		if (Arrays.equals(viewRows, table.getSelectedRows()))
			return;
		// one final selection event: listeners that skip adjusting events see only the result
		ListSelectionModel selection = table.getSelectionModel();
		selection.setValueIsAdjusting(true);
		selection.clearSelection();
		for (int i = 0; i < viewRows.length; i++)
			selection.addSelectionInterval(viewRows[i], viewRows[i]);
		selection.setValueIsAdjusting(false);
	}
}
