/*
 * Saves questions of the four types into temporary files and opens them again through
 * FileIoHandler, checking every field, the question dates and that output is repeatable. Opening
 * broken, foreign or missing files is also tested: a partial read reports
 * PartialFileAccessException, and a total failure reports plain FileAccessException without
 * changing the model. The last test follows the dirty flag and table events as a question changes
 * after addQuestion, storeInDocument and deleteQuestion. Each test builds its own
 * EditQuestionTableModel; the locale and the question types are set once for the class.
 */
package galrivio.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.event.TableModelEvent;

import galrivio.qtypes.QuestionTypeFactory;
import galrivio.qtypes.lickert.LickertQuestion;
import galrivio.qtypes.mcq.MCQQuestion;
import galrivio.qtypes.rating.RatingQuestion;
import galrivio.qtypes.truefalse.TrueFalseQuestion;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Question files (.iez): saving and opening questions of all four types through
 * EditQuestionTableModel and FileIoHandler, the error paths of opening, and how question changes
 * mark the model dirty.
 */
public class QuestionFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void init() {
		Messages.setLocale(Locale.ENGLISH);
		// Registered once for the whole class, before any test builds or reads a question.
		QuestionTypeFactory.init(GlobalProperties.APP_SERVER);
	}

	/** Every field of every type, names and dates survive Save and Open. */
	@Test
	public void saveAndOpenKeepsEveryField() throws Exception {
		EditQuestionTableModel model = new EditQuestionTableModel();
		MCQQuestion mcq = new MCQQuestion();
		// The name mixes XML special characters, quotes and a non-ASCII letter, so the file must
		// escape and encode them for the name to come back equal.
		mcq.setName("Capitals <&> \"é\"");
		// A newline and a double space check that whitespace inside the text is kept.
		mcq.setQuestionText("Which are capitals?\nTick  all & only those.");
		for (int i = 0; i < 5; i++)
			mcq.setAnswer(i, "answer " + i + " <b>");
		mcq.setHasSingleAnswer(false);
		// Five mask entries, one for each of the five answers set above; the alternating pattern
		// shows that each position is stored separately.
		mcq.setCorrectMask(new boolean[] { true, false, true, false, true });
		LickertQuestion lickert = new LickertQuestion();
		lickert.setName("Pace");
		lickert.setQuestionText("How fast?");
		// A negative lower bound checks that signed values survive.
		lickert.setFromValue(-2);
		lickert.setToValue(9);
		RatingQuestion rating = new RatingQuestion();
		rating.setName("Course");
		rating.setCommentText("Rate these & those");
		rating.setFromValue(0);
		rating.setToValue(10);
		for (int i = 0; i < 5; i++)
			rating.setItemText(i, "item " + i);
		TrueFalseQuestion tf = new TrueFalseQuestion();
		tf.setName("Earth");
		tf.setQuestionText("The earth is flat & round?");
		tf.setCorrectMask(new boolean[] { false, true });
		model.addQuestion(mcq);
		model.addQuestion(lickert);
		model.addQuestion(rating);
		model.addQuestion(tf);
		assertTrue(model.hasDirtyData());

		File file = tmp.newFile("q.iez");
		FileIoHandler.storeToFile(model, file);
		assertFalse("saving clears the dirty flag", model.hasDirtyData());

		EditQuestionTableModel opened = new EditQuestionTableModel();
		FileIoHandler.readFromFile(file, opened);
		assertFalse(opened.hasDirtyData());
		assertEquals(4, opened.getRowCount());
		for (int row = 0; row < 4; row++) {
			// Column 0 holds the name (row 7 below reads "Earth" from it); both shown columns must
			// match for each row.
			assertEquals(model.getValueAt(row, 0), opened.getValueAt(row, 0));
			assertEquals(model.getValueAt(row, 1), opened.getValueAt(row, 1));
			// Equal dates show that the dates are read from the file and not set again when the
			// file is opened.
			assertEquals(model.getQuestionAt(row).getCreateDate(), opened.getQuestionAt(row).getCreateDate());
			assertEquals(model.getQuestionAt(row).getModifyDate(), opened.getQuestionAt(row).getModifyDate());
		}
		MCQQuestion mcq2 = (MCQQuestion) opened.getQuestionAt(0);
		assertEquals(mcq.getQuestionText(), mcq2.getQuestionText());
		assertFalse(mcq2.hasSingleAnswer());
		for (int i = 0; i < 5; i++)
			assertEquals(mcq.getAnswer(i), mcq2.getAnswer(i));
		assertArrayEquals(new boolean[] { true, false, true, false, true }, mcq2.getCorrectMask());
		LickertQuestion lickert2 = (LickertQuestion) opened.getQuestionAt(1);
		assertEquals("How fast?", lickert2.getQuestionText());
		assertEquals(-2, lickert2.getFromValue());
		assertEquals(9, lickert2.getToValue());
		RatingQuestion rating2 = (RatingQuestion) opened.getQuestionAt(2);
		assertEquals("Rate these & those", rating2.getCommentText());
		assertEquals(0, rating2.getFromValue());
		assertEquals(10, rating2.getToValue());
		assertEquals(5, rating2.getItemCount());
		for (int i = 0; i < 5; i++)
			assertEquals("item " + i, rating2.getItemText(i));
		TrueFalseQuestion tf2 = (TrueFalseQuestion) opened.getQuestionAt(3);
		assertEquals(tf.getQuestionText(), tf2.getQuestionText());
		assertArrayEquals(new boolean[] { false, true }, tf2.getCorrectMask());

		// saved again, the opened questions give the very same file (dates to the millisecond)
		File again = tmp.newFile("again.iez");
		FileIoHandler.storeToFile(opened, again);
		// A field dropped or reformatted on opening would show up here as a byte difference.
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(again.toPath()));

		// Append adds the file's questions after those already there
		FileIoHandler.readFromFile(file, opened);
		// The 4 rows already open plus the 4 read again make 8; row 7 is the last one appended,
		// the true/false question.
		assertEquals(8, opened.getRowCount());
		assertEquals("Earth", opened.getValueAt(7, 0));
	}

	/** A question of an unknown type or with broken data is left out; the rest is added. */
	@Test
	public void unknownTypeLoadsTheRestAndReports() throws Exception {
		// Three questions: one of an unknown type, a lickert whose upper bound "x" is not a
		// number, and a valid true/false question that lists only answer 0.
		File file = write("<lim-data>"
				+ "<question type=\"essay\" name=\"Essay\"><question>?</question></question>"
				+ "<question type=\"lickert\" name=\"Broken\" from=\"1\" to=\"x\"><question>?</question></question>"
				+ "<question type=\"truefalse\" name=\"Kept\"><question>Sky is blue</question>"
				+ "<answer number=\"0\" isCorrect=\"true\">True</answer></question>"
				+ "</lim-data>");
		EditQuestionTableModel model = new EditQuestionTableModel();
		// One question is already present, so the expected 2 rows are that question plus "Kept".
		model.addQuestion(new LickertQuestion());
		try {
			FileIoHandler.readFromFile(file, model);
			fail("partial failure not reported");
		} catch (FileIoHandler.PartialFileAccessException e) {
			// The exception comes after the good question has been added, as the row checks below
			// show.
			assertEquals(Messages.getString("FileIoHandler.someQuestionsNotRead"), e.getMessage());
		}
		assertEquals(2, model.getRowCount());
		assertEquals("Kept", model.getValueAt(1, 0));
		assertEquals("Sky is blue", model.getQuestionAt(1).getQuestionText());
		// Only answer 0 is marked correct in the file; the unlisted answer 1 comes back false in a
		// mask of length 2.
		assertArrayEquals(new boolean[] { true, false }, model.getQuestionAt(1).getCorrectMask());
	}

	/** A file that is no question file, no XML or missing adds nothing and says why. */
	@Test
	public void notAQuestionFileChangesNothing() throws Exception {
		EditQuestionTableModel model = new EditQuestionTableModel();
		model.addQuestion(new MCQQuestion());
		// storeInDocument clears the dirty flag, so the final assertFalse shows that rejected
		// opens leave it clear.
		model.storeInDocument();
		// The root element is session instead of lim-data.
		assertRejected(write("<session><question type=\"mcq\"/></session>"), model,
				Messages.getString("FileIoHandler.notQuestionFile"));
		assertRejected(write("not <xml"), model, Messages.getString("FileIoHandler.notXmlFile"));
		// The message for a missing file is not fixed, so null makes assertRejected check only
		// that one is present.
		assertRejected(new File(tmp.getRoot(), "missing.iez"), model, null);
		assertEquals(1, model.getRowCount());
		assertFalse(model.hasDirtyData());

		try {
			// A folder as target must fail with a full FileAccessException, not a partial one.
			FileIoHandler.storeToFile(model, tmp.getRoot());
			fail("writing onto a folder not reported");
		} catch (FileIoHandler.FileAccessException e) {
			assertFalse(e instanceof FileIoHandler.PartialFileAccessException);
		}
	}

	/** A change marks the model dirty; only a name change updates the row. */
	@Test
	public void questionChangeMarksDirtyAndUpdatesRowOnlyForName() {
		EditQuestionTableModel model = new EditQuestionTableModel();
		MCQQuestion mcq = new MCQQuestion();
		model.addQuestion(new TrueFalseQuestion());
		model.addQuestion(mcq);
		model.storeInDocument();
		final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
		// Added after storeInDocument, so only the events of the changes below are recorded.
		model.addTableModelListener(e -> events.add(e));

		// An answer change is type-specific: it marks the model dirty but fires no table event.
		mcq.setAnswer(2, "x");
		assertTrue(model.hasDirtyData());
		assertTrue("type specific change updated the row", events.isEmpty());

		model.storeInDocument();
		mcq.setName("Renamed");
		assertTrue(model.hasDirtyData());
		assertEquals(1, events.size());
		assertEquals(TableModelEvent.UPDATE, events.get(0).getType());
		// The MCQ question is row 1 because the true/false question was added first.
		assertEquals(1, events.get(0).getFirstRow());
		assertEquals(1, events.get(0).getLastRow());
		assertEquals("Renamed", model.getValueAt(1, 0));

		// a deleted question no longer reaches the model
		model.deleteQuestion(1);
		model.storeInDocument();
		events.clear();
		mcq.setName("Gone");
		assertFalse(model.hasDirtyData());
		assertTrue(events.isEmpty());
	}

	/**
	 * Writes the XML as UTF-8 into a new file with a generated name in the test folder.
	 */
	private File write(String xml) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Expects a full FileAccessException; with a null message, only the presence of a message is
	 * checked.
	 */
	private static void assertRejected(File file, EditQuestionTableModel model, String message) {
		try {
			FileIoHandler.readFromFile(file, model);
			fail("not rejected: " + file);
		} catch (FileIoHandler.FileAccessException e) {
			assertFalse(e instanceof FileIoHandler.PartialFileAccessException);
			assertNotNull(e.getMessage());
			if (message != null)
				assertEquals(message, e.getMessage());
		}
	}
}
