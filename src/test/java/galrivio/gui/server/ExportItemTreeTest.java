package galrivio.gui.server;

import static org.junit.Assert.*;

import java.util.Locale;

import galrivio.model.StudentQuestion;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.qtypes.SentQuestion;
import galrivio.qtypes.mcq.MCQQuestion;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Export to PDF: items move between the available and the export tree (selected ones, all, back);
 * a selected group node is never moved as an item.
 */
public class ExportItemTreeTest {
	private final ExportItemTree available = new ExportItemTree();
	private final ExportItemTree export = new ExportItemTree();
	/**
	 * JUnit makes a new instance per test, so each test starts with empty trees and fresh items.
	 */
	private final SentQuestion a = sent("A", 0);
	private final SentQuestion b = sent("B", 1);
	private final StudentQuestion s = new StudentQuestion("Why?");

	@BeforeClass
	public static void setUpClass() {
		Messages.setLocale(Locale.ENGLISH);
		QuestionTypeFactory.init(GlobalProperties.APP_SERVER);
	}

	@Test
	public void itemsMoveBetweenTheTrees() {
		// Rows: 0 survey questions, 1 a, 2 b, 3 student questions, 4 s; rows 2 and 4 are b and s.
		available.setTreeData(new SentQuestion[] { a, b }, new StudentQuestion[] { s });
		// rows: 0 survey questions, 1 a, 2 b, 3 student questions, 4 s
		available.setSelectionRows(new int[] { 2, 4 });
		export.addItems(available.removeSelectedItems());
		assertArrayEquals(new Object[] { a }, available.getAllItems());
		assertArrayEquals(new Object[] { b, s }, export.getAllItems());

		export.addItems(available.removeAllItems());
		// a joins after b, and sent questions stay before student questions, giving b, a, s.
		assertArrayEquals(new Object[] { b, a, s }, export.getAllItems());
		assertArrayEquals(new SentQuestion[] { b, a }, export.getSentQuestions());
		assertEquals(0, available.getAllItems().length);

		available.addItems(export.removeAllItems());
		assertArrayEquals(new Object[] { b, a, s }, available.getAllItems());
		assertEquals(0, export.getAllItems().length);
	}

	/** The group nodes, the empty one a leaf itself, stay where they are; only the item moves. */
	@Test
	public void groupNodesAreNotMoved() {
		available.setTreeData(new SentQuestion[] { a }, new StudentQuestion[0]);
		// rows: 0 survey questions, 1 a, 2 the empty student questions group
		available.setSelectionRows(new int[] { 2 });
		// The empty student questions group is a leaf but not an item, so nothing moves.
		Object[] moved = available.removeSelectedItems();
		assertEquals(0, moved.length);
		export.addItems(moved);
		assertEquals(3, available.getRowCount());

		// Of all three rows only a moves; both group nodes stay, leaving 2 rows.
		available.setSelectionRows(new int[] { 0, 1, 2 });
		export.addItems(available.removeSelectedItems());
		assertArrayEquals(new Object[] { a }, export.getAllItems());
		assertEquals(2, available.getRowCount());
	}

	private static SentQuestion sent(String name, int id) {
		MCQQuestion question = new MCQQuestion();
		question.setName(name);
		return new SentQuestion(question, id);
	}
}
