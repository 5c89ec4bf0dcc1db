/*
 * Both tests build the fixture session after a single SessionFixture.init. The first test attaches
 * sorters, tables, a listener and a result panel to the session's models. It then saves the
 * session with SessionManager to a temporary file, loads it, and checks results, answering
 * clients, student questions, ratings and the open file. The second test clears the dirty flag and
 * resets the session, then checks that answers and ratings are gone, that the questions remain,
 * and that the same clients can answer and rate again.
 */
package galrivio.model;

import static galrivio.model.SessionFixture.client;
import static org.junit.Assert.*;

import java.io.File;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import galrivio.qtypes.Result;
import galrivio.qtypes.lickert.LickertResult;
import galrivio.qtypes.mcq.MCQAnswer;
import galrivio.qtypes.mcq.MCQResult;
import galrivio.qtypes.rating.RatingResult;
import galrivio.qtypes.truefalse.TrueFalseResult;
import galrivio.util.TableSorter;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Session > Backup and Restore through SessionManager, and Session > Reset.
 */
public class SessionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUpClass() throws Exception {
		SessionFixture.init();
	}

	/**
	 * A session watched by the GUI (sorted tables, a listener, a result panel) is written and read
	 * back with its results, answering clients, student questions, ratings and open file.
	 */
	@Test
	public void backupAndRestoreKeepTheData() throws Exception {
		File openFile = tmp.newFile("questions.iez");
		Session session = SessionFixture.session(openFile);
		TableModel[] models = { session.getSentTableModel(), session.getStudentQuestionModel() };
		for (int i = 0; i < models.length; i++) {
			// The sorter, the table and the lambda all register as listeners on the models, so the
			// save below runs on models that GUI objects are watching.
			TableSorter sorter = new TableSorter(true);
			sorter.setTableModel(models[i]);
			new JTable(sorter);
			models[i].addTableModelListener(e -> { });
		}
		Result mcqResult = session.getSentTableModel().getQuestionAt(0).getResult();
		// Displaying the MCQ result in its type's result panel means the result is watched by GUI
		// code as well.
		session.getSentTableModel().getQuestionAt(0).getType().getResultPanel().display(mcqResult);

		File file = tmp.newFile("session.iesn");
		SessionManager.saveSession(file, session);
		assertFalse(session.isDirty());
		assertTrue(SessionManager.isSessionFile(file));
		// The question file is not taken for a session file.
		assertFalse(SessionManager.isSessionFile(openFile));

		Session restored = SessionManager.loadSession(file);
		assertEquals(openFile, restored.getOpenFile());
		SentQuestionsTableModel sent = restored.getSentTableModel();
		assertEquals(4, sent.getRowCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(SessionFixture.NAMES[i], sent.getValueAt(i, SentQuestionsTableModel.COL_NAME));
			// "2/0" for every question: each one was answered by clients 1 and 2.
			assertEquals("2/0", sent.getValueAt(i, SentQuestionsTableModel.COL_ANSWERS));
			assertSame(sent.getQuestionAt(i), sent.getQuestion(i));
		}
		// The lickert answers 4 and 6 land in slots 3 and 5 of a six-slot counter.
		assertArrayEquals(new int[] { 0, 0, 0, 1, 0, 1 },
				((LickertResult) sent.getQuestionAt(1).getResult()).getValueCounter());
		// Dataset 1 holds the second item's values 5 and 3, so the mean is (5 + 3) / 2 = 4.0.
		assertEquals(4.0, ((RatingResult) sent.getQuestionAt(2).getResult()).getDatasets()[1].mean(), 1e-9);
		assertArrayEquals(new int[] { 0, 2 }, ((TrueFalseResult) sent.getQuestionAt(3).getResult()).getAnswerCounter());
		// the answering clients are kept: client 1 answers again in vain, client 3 counts
		sent.answerReceived(new MCQAnswer(0, new boolean[] { false, true }), client(1));
		sent.answerReceived(new MCQAnswer(0, new boolean[] { false, true }), client(3));
		// The first option was picked 2 times and the second 1 time (client 2); client 3 adds 1 to
		// the second option, giving {2, 2}, and client 1's second answer adds nothing.
		assertArrayEquals(new int[] { 2, 2 }, ((MCQResult) sent.getQuestionAt(0).getResult()).getAnswerCounter());

		ServerStudentQuestionTableModel students = restored.getStudentQuestionModel();
		List questions = students.getQuestionList();
		assertEquals(2, questions.size());
		assertEquals(SessionFixture.STUDENT_QUESTIONS[0], ((StudentQuestion) questions.get(0)).getQuestionText());
		assertEquals("+2 (2)", ((StudentQuestion) questions.get(0)).getRatingString());
		// ratings still find their question by id, and its raters are kept
		students.ratingReceived(new StudentQuestionRating(1, -1), client(1));
		// Question 1 had -1 from client 1; client 1's repeat is ignored and client 2 adds -1,
		// giving "-2 (2)".
		students.ratingReceived(new StudentQuestionRating(1, -1), client(2));
		assertEquals("-2 (2)", ((StudentQuestion) questions.get(1)).getRatingString());
	}

	/**
	 * Reset deletes all answers and ratings but keeps the questions; the same clients may then
	 * answer and rate again.
	 */
	@Test
	public void resetDeletesAnswersAndRatings() throws Exception {
		Session session = SessionFixture.session(null);
		// wasSaved clears the dirty flag, so isDirty after the reset shows that the reset set it.
		session.wasSaved();
		session.reset();
		assertTrue(session.isDirty());
		SentQuestionsTableModel sent = session.getSentTableModel();
		assertEquals(4, sent.getRowCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(0, sent.getQuestionAt(i).getResult().getAnswerCount());
		}
		assertArrayEquals(new int[] { 0, 0 }, ((MCQResult) sent.getQuestionAt(0).getResult()).getAnswerCounter());
		ServerStudentQuestionTableModel students = session.getStudentQuestionModel();
		assertEquals(2, students.getRowCount());
		assertEquals("+0 (0)", ((StudentQuestion) students.getQuestionList().get(0)).getRatingString());

		sent.answerReceived(new MCQAnswer(0, new boolean[] { true, false }), client(1));
		// Client 2 rated question 0 before the reset and may rate it again afterwards.
		students.ratingReceived(new StudentQuestionRating(0, 1), client(2));
		assertArrayEquals(new int[] { 1, 0 }, ((MCQResult) sent.getQuestionAt(0).getResult()).getAnswerCounter());
		// Column 0 of the student question model shows the new rating count of 1.
		assertEquals(Integer.valueOf(1), students.getValueAt(0, 0));
	}
}
