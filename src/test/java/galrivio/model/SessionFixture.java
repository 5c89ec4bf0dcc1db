/*
 * Builds the data shared by the session and export tests. init must run once per JVM before
 * session is called, because the dispatcher and the question types are set there. session sends
 * four questions through a new SentQuestionsTableModel and then feeds it answers, in send order,
 * from client records made by client. It fills a new ServerStudentQuestionTableModel with
 * questions and ratings from the same kind of records.
 */
package galrivio.model;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Locale;

import galrivio.net.ServerDispatcher;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.qtypes.lickert.LickertAnswer;
import galrivio.qtypes.lickert.LickertQuestion;
import galrivio.qtypes.mcq.MCQAnswer;
import galrivio.qtypes.mcq.MCQQuestion;
import galrivio.qtypes.rating.RatingAnswer;
import galrivio.qtypes.rating.RatingQuestion;
import galrivio.qtypes.truefalse.TrueFalseQuestion;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

/**
 * Test data for the session tests: a session with one sent question of each of the four types,
 * each answered by clients 1 and 2, and two rated student questions ("+2 (2)" and "-1 (1)").
 */
public class SessionFixture {
	/** The names of the sent questions: mcq, lickert, rating, true/false. */
	public static final String[] NAMES = { "Capital quiz", "Mood scale", "Lecture rating", "Flat earth" };
	public static final String[] STUDENT_QUESTIONS = { "Why is the sky blue?", "What is a monad?" };

	/** Sets up messages, the question types and the dispatcher (port 1981); once per JVM. */
	public static void init() throws IOException {
		Messages.setLocale(Locale.ENGLISH);
		QuestionTypeFactory.init(GlobalProperties.APP_SERVER);
		ServerStudentQuestionTableModel sqModel = new ServerStudentQuestionTableModel();
		// The connection listener is null, and the student question model is passed as both of the
		// last two arguments.
		ServerDispatcher.getInstance().init(null, new SentQuestionsTableModel(), sqModel, sqModel);
	}

	/** @return the record of a client at address 10.0.0.n */
	public static ClientRecord client(int n) throws IOException {
		// A numeric literal is parsed without a name lookup; an n outside 0–255 does not form such
		// a literal.
		final InetAddress address = InetAddress.getByName("10.0.0." + n);
		// The socket is never connected; only getInetAddress is overridden, so records differ only
		// by their address.
		return new ClientRecord(new Socket() {
			public InetAddress getInetAddress() {
				return address;
			}
		});
	}

	public static Session session(File openFile) throws IOException {
		MCQQuestion mcq = new MCQQuestion();
		mcq.setQuestionText("Capital of France?");
		mcq.setAnswer(0, "Paris");
		mcq.setAnswer(1, "Lyon");
		LickertQuestion lickert = new LickertQuestion();
		lickert.setQuestionText("How do you feel?");
		RatingQuestion rating = new RatingQuestion();
		rating.setCommentText("Rate the lecture");
		rating.setItemText(0, "Pace");
		rating.setItemText(1, "Slides");
		TrueFalseQuestion trueFalse = new TrueFalseQuestion();
		trueFalse.setQuestionText("The earth is flat");
		mcq.setName(NAMES[0]);
		lickert.setName(NAMES[1]);
		rating.setName(NAMES[2]);
		trueFalse.setName(NAMES[3]);

		SentQuestionsTableModel sent = new SentQuestionsTableModel();
		// Send order gives the indexes 0–3 that appear as the first argument of each answer below.
		sent.sendQuestion(mcq, false, 0, 0);
		sent.sendQuestion(lickert, false, 0, 0);
		sent.sendQuestion(rating, false, 0, 0);
		sent.sendQuestion(trueFalse, false, 0, 0);
		sent.answerReceived(new MCQAnswer(0, new boolean[] { true, false }), client(1));
		sent.answerReceived(new MCQAnswer(0, new boolean[] { true, true }), client(2));
		sent.answerReceived(new LickertAnswer(1, 4), client(1));
		sent.answerReceived(new LickertAnswer(1, 6), client(2));
		sent.answerReceived(new RatingAnswer(2, new int[] { 2, 5 }), client(1));
		sent.answerReceived(new RatingAnswer(2, new int[] { 4, 3 }), client(2));
		// The true/false question is answered with MCQAnswer; both clients pick the second option,
		// which gives the counter {0, 2} that SessionTest expects.
		sent.answerReceived(new MCQAnswer(3, new boolean[] { false, true }), client(1));
		sent.answerReceived(new MCQAnswer(3, new boolean[] { false, true }), client(2));

		ServerStudentQuestionTableModel students = new ServerStudentQuestionTableModel();
		students.studentQuestionReceived(new StudentQuestion(STUDENT_QUESTIONS[0]), client(1));
		students.studentQuestionReceived(new StudentQuestion(STUDENT_QUESTIONS[1]), client(2));
		// The questions take ids 0 and 1 in the order they were received; clients 2 and 3 each
		// rate question 0 with +1, giving "+2 (2)", and client 1 rates question 1 with -1, giving
		// "-1 (1)". Client 3 never asked a question.
		students.ratingReceived(new StudentQuestionRating(0, 1), client(2));
		students.ratingReceived(new StudentQuestionRating(0, 1), client(3));
		students.ratingReceived(new StudentQuestionRating(1, -1), client(1));
		// openFile may be null, as both the export test and the reset test pass it.
		return new Session(sent, students, openFile);
	}
}
