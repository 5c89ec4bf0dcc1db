/*
 * Checks `TableSorter` between a table model and a `JTable`. The tests read rows through
 * `getValueAt` in view order and map rows with `modelIndex` and `viewIndex`. They also capture the
 * sorter's own `TableModelEvent`s to check that changes in the wrapped model are reported at view
 * rows. Sorting status is set either by header clicks or directly with `setSortingStatus`.
 */
package galrivio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import galrivio.model.EditQuestionTableModel;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.qtypes.lickert.LickertQuestion;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TableSorter as the question tables use it: header clicks, index mapping while the wrapped model
 * changes, and the two-column sort of the student questions dialog.
 */
public class TableSorterTest {

	@BeforeClass
	public static void init() {
		Messages.setLocale(Locale.ENGLISH);
		QuestionTypeFactory.init(GlobalProperties.APP_SERVER);
	}

	/** Header clicks cycle ascending, descending, unsorted; the selected row stays selected. */
	@Test
	public void headerClickCyclesSortingAndKeepsSelection() {
		TableSorter sorter = new TableSorter(true);
		JTable table = new JTable(sorter);
		sorter.setTableModel(model(new Object[][] { { "b", 1 }, { "C", 2 }, { "a", 3 } }));
		sorter.setTableHeader(table.getTableHeader());
		assertEquals("columns come with the model", 2, table.getColumnCount());
		// Starting from model order b, C, a.
		table.setRowSelectionInterval(1, 1); // "C"

		click(table.getTableHeader());
		// "C" sorts after "b", so text compares without regard to case; the selected "C" moves to
		// view row 2.
		assertColumn(sorter, 0, "a", "b", "C");
		assertEquals(2, table.getSelectedRow());
		click(table.getTableHeader());
		assertColumn(sorter, 0, "C", "b", "a");
		assertEquals(0, table.getSelectedRow());
		click(table.getTableHeader());
		assertColumn(sorter, 0, "b", "C", "a");
		assertEquals(1, table.getSelectedRow());

		// -1, as `JTable` reports when nothing is selected, maps to -1 both ways.
		assertEquals(-1, sorter.modelIndex(-1));
		assertEquals(-1, sorter.viewIndex(-1));
	}

	/** Inserts, order-changing updates and deletes of a sorted model arrive at the right rows. */
	@Test
	public void followsChangesOfSortedModel() {
		EditQuestionTableModel model = new EditQuestionTableModel();
		model.addQuestion(named("b"));
		model.addQuestion(named("d"));
		TableSorter sorter = new TableSorter(true);
		sorter.setTableModel(model);
		sorter.setSortingStatus(0, 1);
		final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
		sorter.addTableModelListener(e -> events.add(e));

		Question c = named("c");
		// The model returns the new model row; in the sorted view, "c" lands between "b" and "d".
		int row = model.addQuestion(c);
		assertEquals(1, sorter.viewIndex(row));
		assertEquals(row, sorter.modelIndex(1));
		assertEvent(events, TableModelEvent.INSERT, 1, 1);
		assertColumn(sorter, 0, "b", "c", "d");

		c.setName("a"); // the row moves: all rows are reported updated
		assertEvent(events, TableModelEvent.UPDATE, 0, 2);
		assertEquals(0, sorter.viewIndex(row));
		assertColumn(sorter, 0, "a", "b", "d");

		model.deleteQuestion(0); // "b", shown in row 1
		// After the delete the model holds d, c, and the view shows a then d, so view row 0 is
		// model row 1.
		assertEvent(events, TableModelEvent.DELETE, 1, 1);
		assertColumn(sorter, 0, "a", "d");
		assertEquals(1, sorter.modelIndex(0));
	}

	/** Rating descending, then text ascending, as ServerStudentQuestionsDialog sets it. */
	@Test
	public void sortsBySeveralColumns() {
		TableSorter sorter = new TableSorter(true);
		sorter.setTableModel(model(new Object[][] { { 2, "b" }, { 10, "z" }, { 2, "A" }, { 10, "a" } }));
		// The column set first takes priority. The ratings descending put model rows 3 (10, a) and
		// 1 (10, z) first, and then rows 2 (2, A) and 0 (2, b), with text ascending inside each
		// tie.
		sorter.setSortingStatus(0, -1);
		sorter.setSortingStatus(1, 1);
		int[] order = new int[4];
		for (int i = 0; i < 4; i++)
			order[i] = sorter.modelIndex(i);
		assertArrayEquals(new int[] { 3, 1, 2, 0 }, order);

		sorter.setSortingStatus(0, 0); // text alone; equal texts keep the model's order
		assertColumn(sorter, 1, "A", "a", "b", "z");
		// "A" (model 2) and "a" (model 3) compare equal, so model row 2 comes first.
		assertEquals(2, sorter.modelIndex(0));
	}

	private static DefaultTableModel model(Object[][] rows) {
		return new DefaultTableModel(rows, new Object[] { "x", "y" }) {
			public Class<?> getColumnClass(int c) {
				// Takes the class from row 0, so the first column sorts as `Integer`, with 10
				// after 2; an empty model would fail here.
				return getValueAt(0, c).getClass();
			}
		};
	}

	private static Question named(String name) {
		// A Lickert question serves only as a concrete `Question` that can carry a name.
		Question q = new LickertQuestion();
		q.setName(name);
		return q;
	}

	private static void click(JTableHeader header) {
		// A single left click at (5, 5) falls on the header of column 0.
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	private static void assertColumn(TableSorter sorter, int column, Object... values) {
		assertEquals(values.length, sorter.getRowCount());
		for (int i = 0; i < values.length; i++)
			assertEquals(values[i], sorter.getValueAt(i, column));
	}

	/**
	 * Exactly one event must have come since the last check; removing it leaves the list empty for
	 * the next check.
	 */
	private static void assertEvent(List<TableModelEvent> events, int type, int first, int last) {
		assertEquals(1, events.size());
		TableModelEvent e = events.remove(0);
		assertEquals(type, e.getType());
		assertEquals(first, e.getFirstRow());
		assertEquals(last, e.getLastRow());
	}
}
