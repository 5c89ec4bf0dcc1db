/*
 * Checks how each question type's result counts answers and how its chart follows them. A
 * `SentQuestion` builds the result and `addAnswer` feeds it answers. The same `ClientRecord` is
 * passed each time; it is built once from a real loopback connection, because the record is made
 * from a `Socket`. The last test shows a result in its type's panel on the Swing thread, adds one
 * answer, and reads the first value of the chart's dataset.
 */
package galrivio.qtypes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

import javax.swing.SwingUtilities;

import galrivio.model.ClientRecord;
import galrivio.qtypes.lickert.LickertAnswer;
import galrivio.qtypes.lickert.LickertQuestion;
import galrivio.qtypes.lickert.LickertResult;
import galrivio.qtypes.mcq.MCQAnswer;
import galrivio.qtypes.mcq.MCQQuestion;
import galrivio.qtypes.mcq.MCQResult;
import galrivio.qtypes.rating.RatingAnswer;
import galrivio.qtypes.rating.RatingQuestion;
import galrivio.qtypes.rating.RatingResult;
import galrivio.qtypes.truefalse.TrueFalseQuestion;
import galrivio.qtypes.truefalse.TrueFalseResult;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

import org.jfree.chart.ChartPanel;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The counting rules of each type's result, and each type's result panel following a new answer.
 * The counting does not depend on who answered, so one client record serves every answer.
 */
public class ResultCountingTest {
	private static ClientRecord client;

	@BeforeClass
	public static void setUp() throws Exception {
		Messages.setLocale(Locale.ENGLISH);
		QuestionTypeFactory.init(GlobalProperties.APP_SERVER);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Port 0 lets the system choose a free port; the backlog is 1, for the single connection
		// made here. Both sockets are closed when the `try` ends, and only the record is kept.
		try (ServerSocket server = new ServerSocket(0, 1, loopback);
				Socket socket = new Socket(loopback, server.getLocalPort())) {
			client = new ClientRecord(socket);
		}
	}

	@Test
	public void mcqCountsTicksPerAnswerUpToAnswerCount() {
		MCQQuestion q = new MCQQuestion();
		q.setAnswer(0, "a");
		q.setAnswer(1, "b");
		q.setAnswer(2, "c");
		MCQResult result = (MCQResult) new SentQuestion(q, 1).getResult();
		// The mask has five entries but only three answers exist, and the next mask has two. The
		// counts per answer come to: first 1+1=2, second 0+1=1, third 1+0=1, which gives {2, 1,
		// 1}.
		result.addAnswer(new MCQAnswer(1, new boolean[] { true, false, true, true, true }), client);
		result.addAnswer(new MCQAnswer(1, new boolean[] { true, true }), client);
		assertArrayEquals(new int[] { 2, 1, 1 }, result.getAnswerCounter());
	}

	@Test
	public void lickertClampsValuesAndKeepsMeanAndDeviation() {
		LickertQuestion q = new LickertQuestion();
		q.setToValue(5);
		LickertResult result = (LickertResult) new SentQuestion(q, 1).getResult();
		// On a 1 to 5 scale, 0 counts as 1 and 9 as 5, so the counter is {1,0,1,0,1}. The mean is
		// (1+3+5)/3 = 3, and the population deviation is sqrt((4+0+4)/3) = sqrt(8/3).
		result.addAnswer(new LickertAnswer(1, 0), client);
		result.addAnswer(new LickertAnswer(1, 3), client);
		result.addAnswer(new LickertAnswer(1, 9), client);
		assertArrayEquals(new int[] { 1, 0, 1, 0, 1 }, result.getValueCounter());
		assertEquals(3.0, result.getStatsData().mean(), 1e-9);
		assertEquals(Math.sqrt(8.0 / 3), result.getStatsData().stddev(), 1e-9);
	}

	@Test
	public void ratingKeepsMeanPerItem() {
		RatingQuestion q = new RatingQuestion();
		q.setItemText(0, "x");
		q.setItemText(1, "y");
		RatingResult result = (RatingResult) new SentQuestion(q, 1).getResult();
		// There are two items, so the third value is not kept. The means are (1+3)/2 = 2 for the
		// first item and (4+2)/2 = 3 for the second.
		result.addAnswer(new RatingAnswer(1, new int[] { 1, 4, 6 }), client);
		result.addAnswer(new RatingAnswer(1, new int[] { 3, 2 }), client);
		assertEquals(2, result.getDatasets().length);
		assertEquals(2.0, result.getDatasets()[0].mean(), 1e-9);
		assertEquals(3.0, result.getDatasets()[1].mean(), 1e-9);
	}

	@Test
	public void trueFalseCountsPerAnswer() {
		TrueFalseResult result = (TrueFalseResult) new SentQuestion(new TrueFalseQuestion(), 1).getResult();
		// True/false takes an `MCQAnswer` with two entries, true first: two answers of true and
		// one of false give {2, 1}.
		result.addAnswer(new MCQAnswer(1, new boolean[] { true, false }), client);
		result.addAnswer(new MCQAnswer(1, new boolean[] { false, true }), client);
		result.addAnswer(new MCQAnswer(1, new boolean[] { true, false }), client);
		assertArrayEquals(new int[] { 2, 1 }, result.getAnswerCounter());
	}

	/** Each panel shows a result and, on the Swing thread, the first bar or mean after an answer. */
	@Test
	public void resultPanelsFollowNewAnswers() throws Exception {
		RatingQuestion rating = new RatingQuestion();
		rating.setItemText(0, "x");
		MCQQuestion mcq = new MCQQuestion();
		mcq.setAnswer(0, "a");
		Question[] questions = { mcq, new LickertQuestion(), rating, new TrueFalseQuestion() };
		Answer[] answers = { new MCQAnswer(1, new boolean[] { true }), new LickertAnswer(1, 1),
				new RatingAnswer(1, new int[] { 4 }), new MCQAnswer(1, new boolean[] { true, false }) };
		// The expected first value per type: one MCQ tick, one Lickert answer in the first bucket,
		// a rating mean of 4, and one true answer.
		double[] firstValues = { 1, 1, 4, 1 };
		for (int i = 0; i < questions.length; i++) {
			final Result result = new SentQuestion(questions[i], 1).getResult();
			final ResultPanel panel = questions[i].getType().getResultPanel();
			// `invokeAndWait` runs on the Swing thread and returns only when done, so the panel
			// shows the result before the answer is added.
			SwingUtilities.invokeAndWait(() -> panel.display(result));
			result.addAnswer(answers[i], client);
			// A one-element array, because a lambda cannot assign to a local variable.
			final double[] shown = new double[1];
			SwingUtilities.invokeAndWait(() -> shown[0] = ((ChartPanel) panel).getChart().getCategoryPlot()
					.getDataset().getValue(0, 0).doubleValue());
			// The type id is the failure message, so a failure names the type.
			assertEquals(questions[i].getType().getId(), firstValues[i], shown[0], 1e-9);
			// Detaches the panel from this result before the next type is tried.
			SwingUtilities.invokeAndWait(() -> panel.deregisterFromResult());
		}
	}
}
